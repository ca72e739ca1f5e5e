/*
 * Stand-in for the native server (which can't be had): the "ClientCounter" service of the
 * stand-in server. The client opens it once its startup is complete.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

/**
 * Counts a client as started when it opens the channel.
 */
public class ClientCounterService implements Service {

    private StubServer server = null;

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        server.log("ClientCounter", "event", "client started");
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
        // the server accepts, so this never comes
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        server.log("ClientCounter", "in", Language.bytesToString(channel.recv()));
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        // StubServer logs the close
    }
}
