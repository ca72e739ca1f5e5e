/*
 * Stand-in for the native server (which can't be had): one service of the stand-in server
 * StubServer. Each service is one class of this package, registered by name in StubServer's
 * service table.
 */
package com.lannovan.stubserver;

import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;

/**
 * The server side of one channel that a client opens. StubServer makes one Service for each
 * channel; after open() it gets the channel's events.
 */
public interface Service extends SSIPChannelListener {

    /**
     * Called when the client opens the channel; return the accept data, or throw
     * IllegalArgumentException(reason) to refuse.
     */
    byte[] open(StubServer server, SSIPChannel channel, byte[] openData);
}
