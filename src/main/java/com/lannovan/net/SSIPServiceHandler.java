package com.lannovan.net;

/** An SSIPServiceHandler answers the channels that the peer of an
    {@link SSIPConnection} opens (in practice: the server side of a
    connection). */
public interface SSIPServiceHandler
{
    /** The peer opened {@code channel} for {@code service}.  The
	handler answers with {@link SSIPChannel#accept(byte[])} (after
	{@link SSIPChannel#setListener(SSIPChannelListener)}) or {@link
	SSIPChannel#reject(String)}.  Called on the channel's own event
	thread. */
    void channelRequested(SSIPChannel channel, String service, byte openData[]);

    /** The specified connection ended for {@code reason}. */
    void connectionClosed(SSIPConnection connection, String reason);
}
