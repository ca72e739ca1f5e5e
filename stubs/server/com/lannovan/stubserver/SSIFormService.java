/*
 * Stand-in for the native server (which can't be had): its "SSIForm" service, for the stand-in
 * server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the server's "SSIForm" service (see gui.SSIFormChannel): accepts the channel and
 * logs the <code>RESULT id status values</code> of the forms the client ends. The command
 * <code>form formName [values]</code> opens a server-driven form on the newest client
 * (<code>OPEN id formName values</code>, values as DataValue text); <code>formclose id</code>
 * closes it again (<code>CLOSE id</code>) without its values.
 */
public class SSIFormService implements Service {

    private static final String SERVICE = "SSIForm";

    private static final AtomicInteger nextForm = new AtomicInteger(1);

    private StubServer server;

    public static void register(final StubServer server) {
        server.addCommand("form", rest -> {
            String[] words = rest.trim().split("\\s+", 2);
            SSIPChannel channel = server.channel(SERVICE);
            if (channel == null || words[0].length() == 0) {
                server.log(SERVICE, "error", "no client or no form for: form " + rest);
                return;
            }
            String message = "OPEN\n" + nextForm.getAndIncrement() + "\n" + words[0] + "\n"
                + (words.length > 1 ? words[1] : "");
            server.log(SERVICE, "out", message);
            channel.send(Language.stringToBytes(message));
        });
        server.addCommand("formclose", rest -> {
            SSIPChannel channel = server.channel(SERVICE);
            if (channel == null || !rest.trim().matches("\\d+")) {
                server.log(SERVICE, "error", "no client or no form id for: formclose " + rest);
                return;
            }
            String message = "CLOSE\n" + rest.trim();
            server.log(SERVICE, "out", message);
            channel.send(Language.stringToBytes(message));
        });
    }

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data != null) {
            server.log(SERVICE, "in", Language.bytesToString(data));
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
