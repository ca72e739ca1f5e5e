package com.lannovan.data;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;
import com.lannovan.util.ParseException;

import java.util.Hashtable;

/**
 * The <code>DataBufferFactory</code> class is a SSIP channel listener to
 * create data buffers and keep them synchronised over the channel.
 *
 * @connects com.lannovan.data.DataBuffer fctBuffer 1 N - buffers
 *
 */
public class DataBufferFactory implements SSIPChannelListener {

	private static final String RELEASE	= "RELEASE:";
	private static final String GRAB	= "GRAB:";
	private static final String SYNC	= "SYNC:";

	private SSIPChannel channel			= null;
	private Hashtable	buffers			= new Hashtable();
	/**
	 * Static, so numbering is shared by every factory in the process. The server_/client_ prefix
	 * keeps names made on the server side apart from those made on a client.
	 */
	private static int	bufferNumber	= 0;

	public DataBufferFactory(SSIPConnection connection) {
		channel = connection.connect("DataBufferFactory", this);
	}

	/**
	 * Create a new data buffer with an automatically assigned name.
	 *
	 * @return the data buffer
	 */
	public DataBuffer create() {
		// For example, the third auto-named buffer in a client process is "client_3".
		String name = (channel.getConnection().isServer() ? "server_" : "client_") + (++bufferNumber);
		DataBuffer buffer = new DataBuffer(this, name);
		this.buffers.put(name, buffer);
		return (buffer);
	}

	/**
	 * Create a new data buffer with the specified name (or return
	 * an existing one).  Ownership of the buffer is automatically
	 * grabbed.
	 *
	 * @param name name of buffer to return
	 * @return the data buffer
	 */
	public DataBuffer create(String name) {
		// Reuses an existing buffer of that name, so there is one entry per name.
		DataBuffer buffer	= (DataBuffer)this.buffers.get(name);
		if (buffer == null) {
			buffer = new DataBuffer(this, name);
			this.buffers.put(name, buffer);
		}
		buffer.grabOwnership();
		return (buffer);
	}

	/**
	 * Process a connection accept message from the <code>SSIPChannel</code>.
	 *
	 * @param channel the channel being accepted
	 * @param acceptData data sent with the accept
	 */
	public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
	}

	/**
	 * Process incoming messages from the <code>SSIPChannel</code>.
	 *
	 * @param channel the channel with incoming data
	 */
	public void channelMessageIncoming(SSIPChannel channel) {
		// Parse message
		String msg = Language.bytesToString(channel.recv());

		// A RELEASE message carries the sender's whole root value, whose name picks the local
		// buffer. That buffer becomes owner and adopts the value. An unknown name registers a new
		// buffer under that name with the value.
		if (msg.startsWith(RELEASE)) {
			// Decode release message
			try {
				DataValue value = DataValue.parseString(msg.substring(RELEASE.length()));
				DataBuffer buffer = (DataBuffer)this.buffers.get(value.getName());
				if (buffer != null) {
					buffer.setOwner(true);
					buffer.setDataValue(value);
				}
				else {
					buffer = new DataBuffer(this, value.getName());
					buffer.setDataValue(value);
					this.buffers.put(value.getName(), buffer);
				}
			}
			catch (ParseException e) {
				// Malformed messages are logged and otherwise dropped.
				Messager.debug(this, "Error parsing DataBuffer value");
			}
		}
		else if (msg.startsWith(GRAB)) {
			// Decode grab message
			DataBuffer buffer = (DataBuffer)this.buffers.get(msg.substring(GRAB.length()));
			// A GRAB message carries only the buffer name. Names with no local buffer are ignored.
			if (buffer != null) {
				synchronized (buffer.owner_lock) { buffer.owner_lock.notifyAll(); }
			}
		}
	}

	/**
	 * Process channel closure.
	 *
	 * @param channel the channel being closed
	 * @param reason reason for channel closure
	 */
	public void channelClosed(SSIPChannel channel, String reason) {
		channel = null;
	}

	/**
	 * Send a message to the <code>SSIPChannel</code> to release the specified
	 * <code>DataBuffer</code> and synchronise with the network.
	 *
	 * @param dataBuffer the <code>DataBuffer</code> to release
	 */
	public void sendReleaseMessage(DataBuffer dataBuffer) {
		// The payload is the text form of the root value, which DataValue.parseString reads back
		// on the receiving side.
		channel.send(Language.stringToBytes(RELEASE + dataBuffer.getDataValue().toString()));
	}

	/**
	 * Send a message to the <code>SSIPChannel</code> to grab the specified
	 * <code>DataBuffer</code> and synchronise with the network.
	 *
	 * @param dataBuffer the <code>DataBuffer</code> to grab
	 */
	public void sendGrabMessage(DataBuffer dataBuffer) {
		channel.send(Language.stringToBytes(GRAB + dataBuffer.getName()));
	}

	/**
	 * Dispose of the specified <code>DataBuffer</code>.
	 *
	 * @param dataBuffer the <code>DataBuffer</code> to dispose
	 */
	public void dispose(DataBuffer dataBuffer) {
		// This only unregisters the buffer; no message is sent over the channel.
		this.buffers.remove(dataBuffer.getName());
	}

}
