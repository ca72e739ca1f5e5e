/*
 * Stand-in for the native server (which can't be had): its "ClientServerSync" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the server's "ClientServerSync" service (see client.ClientServerSync):
 * the command <code>sync</code> sends <code>SYNC\nid</code> to the newest client, and
 * its answer (once the client's event thread has caught up) is logged.
 */
public class ClientServerSyncService implements Service {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private StubServer server;

    public static void register(final StubServer server) {
        server.addCommand("sync", rest -> {
            SSIPChannel channel = server.channel("ClientServerSync");
            if (channel != null) {
                String message = "SYNC\n" + nextId.getAndIncrement();
                server.log("ClientServerSync", "out", message);
                channel.send(Language.stringToBytes(message));
            }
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
            server.log("ClientServerSync", "in", Language.bytesToString(data));
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
