/*
 * Keeps one lazily made instance bound to the shared ClientManager connection. Each exec gets a
 * fresh id and a Call record, sends the request, and blocks on the record until one of three
 * things happens: the listener fills it from the matching reply, the channel closes, or the
 * timeout runs out. The id counter and the table of waiting calls are guarded by the instance's
 * lock, and each Call is guarded by its own monitor.
 */
package com.lannovan.client;

import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;
import com.lannovan.util.TimedOutException;

import java.util.HashMap;

/**
 * Calls a function of the server with the values of a data buffer, over the
 * "ExecServerFunction" channel, opened on the first call. The buffer's contents travel
 * with the call, and the values of the reply replace them in the same buffer object,
 * so buffers made with new DataBuffer() work as well as named ones. When the channel
 * closes, the calls waiting answer -1 and the next call opens it again.
 * <p>
 * Messages, fields separated by '\n', the DataValue text last:
 * C&rarr;S <code>id fn value</code>; S&rarr;C <code>id rc value</code>.
 */
public class ExecServerFunction implements SSIPChannelListener {

    // how long a call waits for its reply, in milliseconds
    static long timeout = 30000;

    /**
     * Cleared by channelClosed, so the next exec connects again with a new instance.
     */
    private static ExecServerFunction instance = null;

    private SSIPChannel channel;
    private boolean closed = false;
    private int nextId = 1;
    // the calls waiting for their reply, by id
    private final HashMap<Integer, Call> calls = new HashMap<Integer, Call>();

    /**
     * A call waiting for its reply.
     */
    private static class Call {
        boolean done = false;
        int rc = -1;
        String value = null;
    }

    private ExecServerFunction(SSIPConnection connection) {
        channel = connection.connect("ExecServerFunction", this);
    }

    private static synchronized ExecServerFunction getInstance() {
        if (instance == null) {
            instance = new ExecServerFunction(
                    ClientManager.getSharedInstance().getConnection());
        }
        return instance;
    }

    /**
     * Call a server function.
     * @param fn the function's name
     * @param buffer the arguments; on return it holds the values of the reply
     * @return the function's return code, &gt;= 0 on success; -1 when the channel
     *         closes or is refused
     * @throws TimedOutException when the server doesn't answer in time
     */
    public static int exec(String fn, DataBuffer buffer) throws TimedOutException {
        return getInstance().call(fn, buffer);
    }

    private int call(String fn, DataBuffer buffer) throws TimedOutException {
        Call call = new Call();
        int id;
        synchronized (this) {
            // A call that reaches an instance after it has closed answers -1 without sending.
            if (closed) {
                return -1;
            }
            id = nextId++;
            // The call is registered before sending, so a reply that arrives before this thread
            // starts waiting still finds its Call.
            calls.put(id, call);
        }
        channel.send(Language.stringToBytes(id + "\n" + fn + "\n"
                + buffer.getDataValue().toString()));

        synchronized (call) {
            // The deadline is fixed here and the remaining time is recomputed after every wake-up,
            // so early wake-ups don't stretch the wait beyond timeout.
            long end = System.currentTimeMillis() + timeout;
            long left = timeout;
            while (!call.done && left > 0) {
                try {
                    call.wait(left);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with the flag restored, and a call that hasn't
                    // finished then ends in TimedOutException too.
                    Thread.currentThread().interrupt();
                    break;
                }
                left = end - System.currentTimeMillis();
            }
        }
        synchronized (this) {
            // The call is removed whatever the outcome, so a late reply to a timed-out id finds no
            // Call and is dropped.
            calls.remove(id);
        }
        if (!call.done) {
            throw new TimedOutException("server function " + fn + " timed out");
        }
        // A reply with no value field leaves the buffer as it was. A value that fails to parse is
        // logged and the buffer is kept as well, while rc is still returned.
        if (call.value != null) {
            try {
                buffer.setDataValue(DataValue.parseString(call.value));
            } catch (Exception e) {
                Messager.debug("ExecServerFunction: bad reply to " + fn + ": " + e);
            }
        }
        return call.rc;
    }

    private void finish(Call call, int rc, String value) {
        synchronized (call) {
            call.rc = rc;
            call.value = value;
            call.done = true;
            call.notifyAll();
        }
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        // For example, 7, 0 and a value on three lines give id 7, rc 0 and the value text. A
        // missing rc field, or an id or rc that isn't a number, raises a RuntimeException that
        // drops the message.
        String[] fields = Language.bytesToString(data).split("\n", 3);
        Call call;
        int rc;
        try {
            rc = Integer.parseInt(fields[1].trim());
            synchronized (this) {
                call = calls.get(Integer.valueOf(fields[0]));
            }
        } catch (RuntimeException e) {
            Messager.debug("ExecServerFunction: bad reply " + fields[0]);
            return;
        }
        // A reply whose id is no longer waiting is ignored.
        if (call != null) {
            finish(call, rc, fields.length > 2 ? fields[2] : null);
        }
    }

    /**
     * The calls still waiting answer -1; the next call opens the channel again.
     */
    public void channelClosed(SSIPChannel channel, String reason) {
        Messager.debug("ExecServerFunction channel closed: " + reason);
        // The instance is forgotten only if it is still this one, so an older instance's close
        // can't drop a newer instance.
        synchronized (ExecServerFunction.class) {
            if (instance == this) {
                instance = null;
            }
        }
        HashMap<Integer, Call> open;
        synchronized (this) {
            closed = true;
            // Waiting calls are copied under the lock and finished outside it, so no Call monitor
            // is taken while this lock is held.
            open = new HashMap<Integer, Call>(calls);
        }
        for (Call call : open.values()) {
            finish(call, -1, null);
        }
    }
}
