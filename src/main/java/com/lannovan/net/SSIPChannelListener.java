package com.lannovan.net;

/** An SSIPChannelListener receives the events of one {@link
    SSIPChannel}.  The events of a channel arrive one after another on
    a thread of their own, never on the socket's reader thread; an
    exception thrown by a listener is logged and does not end the
    channel. */
public interface SSIPChannelListener
{
    /** The peer accepted the specified channel, sending {@code
	acceptData} (empty if it sent none). */
    void channelAccepted(SSIPChannel channel, byte acceptData[]);

    /** A message arrived on the specified channel; {@link
	SSIPChannel#recv()} returns it. */
    void channelMessageIncoming(SSIPChannel channel);

    /** The specified channel was closed by the peer or with its
	connection, or was refused before it was accepted. */
    void channelClosed(SSIPChannel channel, String reason);
}
