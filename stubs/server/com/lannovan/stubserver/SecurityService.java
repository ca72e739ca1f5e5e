/*
 * Stand-in for the native server (which can't be had): its "Security" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

/**
 * Stand-in for the server's "Security" service (see client.Security): the session
 * of every client is accepted, and no licensed class is enabled (empty accept data).
 */
public class SecurityService implements Service {

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        server.log("Security", "in", "session of " + Language.bytesToString(openData) + " accepted, no class enabled");
        return new byte[0];
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        channel.recv();
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
