package com.lannovan.client;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;

import java.io.IOException;
import java.util.HashMap;

/**
 * A server application (a command of the server such as "RECALL ANY FILE" or
 * "SETTINGS") run with parameters. It is asked for on the GUI channel:
 * <code>RUN APP</code> with the arguments <code>req\nname\nvalue</code> (value: the
 * parameters as DataValue text), and the server answers, when the application has
 * ended, <code>APP RESULT</code> with <code>req\nresult</code>, the result being a
 * number.
 */
public class ServerApp {

    private static final String RUN_APP = "RUN APP";
    private static final String APP_RESULT = "APP RESULT";

    private static int nextRequest = 1;
    // the results awaited by exec, by request
    private static final HashMap<Integer, String[]> waiting = new HashMap<Integer, String[]>();
    // the GUI channel that holds the result handler
    private static ClientSSIGUIChannel handlerChannel = null;

    private final String name;
    private final DataBuffer parameters = new DataBuffer();

    public ServerApp(String name) {
        this.name = name;
    }

    public void setParamValue(String key, String value) {
        parameters.setStringValue(key, value);
    }

    /**
     * Start the application without waiting for its end.
     */
    public void invoke() {
        request(name, parameters, null);
    }

    /**
     * Run an application without parameters and wait for its end.
     * @return its result
     */
    public static String exec(String name) {
        return exec(name, new DataBuffer());
    }

    /**
     * Run an application with the values of the buffer as parameters and wait for its
     * end.
     * @return its result, "-1" when it could not be started or the GUI channel closed first
     */
    public static String exec(String name, DataBuffer buffer) {
        String[] result = new String[1];
        if (!request(name, buffer, result)) {
            return "-1";
        }
        synchronized (result) {
            while (result[0] == null) {
                try {
                    result.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return "-1";
                }
            }
        }
        return result[0];
    }

    /**
     * Send the request; result, when not null, is filled in by the reply.
     * @return whether the request was sent
     */
    private static boolean request(String name, DataBuffer buffer, String[] result) {
        ClientSSIGUIChannel channel = ClientManager.getSSIGUIChannel();
        if (channel == null) {
            return false;
        }
        int req;
        synchronized (waiting) {
            if (handlerChannel != channel) {
                channel.addMessageHandler(new ResultHandler());
                handlerChannel = channel;
            }
            req = nextRequest++;
            if (result != null) {
                waiting.put(req, result);
            }
        }
        try {
            channel.send(0, RUN_APP, req + "\n" + name + "\n" + buffer.getDataValue().toString());
        } catch (IOException e) {
            Messager.debug("ServerApp " + name + " not sent: " + e);
            synchronized (waiting) {
                waiting.remove(req);
            }
            return false;
        }
        return true;
    }

    /**
     * The GUI channel closed: no result comes for the requests awaited, whose exec returns "-1".
     */
    static void channelClosed() {
        synchronized (waiting) {
            for (String[] result : waiting.values()) {
                synchronized (result) {
                    result[0] = "-1";
                    result.notifyAll();
                }
            }
            waiting.clear();
        }
    }

    /**
     * Takes the APP RESULT messages of the GUI channel.
     */
    private static class ResultHandler implements ClientSSIGUIChannel.MessageHandler {
        public boolean processMessage(String type, String args) {
            if (!type.equals(APP_RESULT)) {
                return false;
            }
            String[] fields = args.split("\n", 2);
            String[] result;
            synchronized (waiting) {
                try {
                    result = waiting.remove(Integer.valueOf(fields[0].trim()));
                } catch (NumberFormatException e) {
                    result = null;
                }
            }
            if (result != null) {
                synchronized (result) {
                    result[0] = (fields.length > 1) ? fields[1].trim() : "-1";
                    result.notifyAll();
                }
            }
            return true;
        }
    }
}
