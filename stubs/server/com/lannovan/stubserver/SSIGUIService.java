/*
 * Stand-in for the native server (which can't be had): its "SSIGUI" service, for the stand-in
 * server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server's "SSIGUI" service (see client.ClientSSIGUIChannel). Messages are
 * <code>id\ntype\nargs</code> both ways. It logs what the client sends (menu selections, apply,
 * assist, viewer, cancel, abort, help, the SIO view messages, keys); a <code>MENU SELECT</code>
 * of <code>EXIT</code> is logged as the client leaving. <code>RUN APP</code>
 * (<code>req\nname\nvalue</code>) runs the server application of that name from the table on
 * the parameters and is answered <code>APP RESULT</code> <code>req\nresult</code>; an unknown
 * one answers -1.
 * <p>
 * Commands: <code>tcl script</code> sends EVAL, <code>cmd "type" "value" ["options"]</code>
 * sends COMMAND, <code>gui type|args</code> sends a raw message, "\n" in args standing for a
 * line break (e.g. <code>gui PUSH CANCEL|7</code>).
 */
public class SSIGUIService implements Service {

    private static final String SERVICE = "SSIGUI";

    /**
     * A server application: reads its parameters and returns its result.
     */
    public interface App {
        int run(StubServer server, DataBuffer parameters);
    }

    /** The server applications, by name. */
    public static final Map<String, App> APPS = new ConcurrentHashMap<String, App>();

    static {
        APPS.put("RECALL ANY FILE", FileFunctions::recallAnyFile);
        APPS.put("RENAME PLANE", FileFunctions::renamePlane);
        APPS.put("SETTINGS", SettingsFunctions::settings);
    }

    private StubServer server;

    public static void register(final StubServer server) {
        server.addCommand("tcl", rest -> send(server, "EVAL", rest));
        server.addCommand("cmd", rest -> send(server, "COMMAND", rest));
        server.addCommand("gui", rest -> {
            int bar = rest.indexOf('|');
            String type = (bar < 0) ? rest : rest.substring(0, bar);
            String args = (bar < 0) ? "" : rest.substring(bar + 1).replace("\\n", "\n");
            send(server, type.trim(), args);
        });
    }

    private static void send(StubServer server, String type, String args) {
        SSIPChannel channel = server.channel(SERVICE);
        if (channel == null) {
            server.log(SERVICE, "error", "no client for " + type);
            return;
        }
        String message = "0\n" + type + "\n" + args;
        server.log(SERVICE, "out", message);
        channel.send(Language.stringToBytes(message));
    }

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        server.log(SERVICE, "open", openData == null ? "" : Language.bytesToString(openData));
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        String message = Language.bytesToString(data);
        server.log(SERVICE, "in", message);
        String[] fields = message.split("\n", 3);
        if (fields.length < 2) {
            return;
        }
        String type = fields[1];
        String args = (fields.length > 2) ? fields[2] : "";
        if (type.equals("MENU SELECT") && args.split("\n", 2)[0].equals("EXIT")) {
            server.log(SERVICE, "info", "client leaving");
        } else if (type.equals("RUN APP")) {
            runApp(channel, args);
        }
    }

    private void runApp(SSIPChannel channel, String args) {
        String[] f = args.split("\n", 3);
        int result = -1;
        try {
            App app = APPS.get(f[1]);
            if (app != null) {
                DataBuffer parameters = (f.length > 2 && f[2].trim().length() > 0 && !f[2].trim().equals("null"))
                    ? DataBuffer.parseString(f[2]) : new DataBuffer();
                result = app.run(server, parameters);
            }
        } catch (Exception e) {
            server.log(SERVICE, "error", "RUN APP " + args + ": " + e);
        }
        String reply = "0\nAPP RESULT\n" + f[0] + "\n" + result;
        server.log(SERVICE, "out", reply);
        channel.send(Language.stringToBytes(reply));
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        server.log(SERVICE, "closed", reason);
    }
}
