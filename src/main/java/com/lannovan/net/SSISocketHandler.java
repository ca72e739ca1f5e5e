package com.lannovan.net;

/** An SSISocketHandler processes the various events that can occur on
    an SSISocket.  Instances are set on an SSISocket using
    SSISocket.setHandler(). */
public interface SSISocketHandler
{
    /** Get data to be sent over the specified {@link SSISocket}. */
    byte[] socketGetSendData(SSISocket socket);

    /** Data is available to be read from the specified {@link
	SSISocket} in its receive queue. */
    void socketDataIncoming(SSISocket socket);

    /** The specified {@link SSISocket} was closed. */
    void socketClosed(SSISocket socket, String reason);
}
