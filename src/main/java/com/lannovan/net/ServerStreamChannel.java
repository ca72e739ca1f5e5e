/*
 * Turns the message callbacks of an SSIPChannel into a blocking InputStream and a buffered
 * OutputStream. channelMessageIncoming queues each message on incomingMessages, whose monitor also
 * guards channel and wakes waiting readers. channelClosed sets channel to null, which both streams
 * treat as closed, and stores an exception when the close is abnormal. Reads return -1 after a
 * normal close and throw the stored exception otherwise.
 */
package com.lannovan.net;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

/** An InputStream and OutputStream for an SSIPChannel.  If the
 * channel closes abnormally, methods on the streams throw IOExceptions. */
public class ServerStreamChannel implements SSIPChannelListener
{
    /** Create a ServerStreamChannel for the specified service */
    public ServerStreamChannel(SSIPConnection connection, String service, byte[] openData)
    {
	// The lock keeps channelClosed from clearing 'channel' before it is set here.
	synchronized(incomingMessages)
	{
	    channel = connection.connect(service, openData, this);
	}
    }

    SSIPChannel channel = null;

    private class ChannelInputStream extends InputStream
    {
	byte incomingMessage[] = null;
	int incomingPos = 0;

	public int available() throws IOException
	{
	    return avail;
	}

	public int read() throws IOException
	{
	    synchronized(incomingMessages)
	    {
		// Zero-length messages are skipped. The loop waits only while the channel is open and the
		// queue holds nothing usable.
		while (incomingMessage == null)
		{
		    while (!incomingMessages.isEmpty() && (incomingMessage == null))
		    {
			incomingMessage = (byte[])incomingMessages.removeFirst();
			if (incomingMessage.length == 0)
			    incomingMessage = null;
			else
			    incomingPos = 0;
		    }
		    if (incomingMessage != null)
			continue;
		    if (channel == null)
			break;
		    try
		    {
			incomingMessages.wait();
		    }
		    catch (InterruptedException ie)
		    {
			// ignored
		    }
		    // A wakeup that leaves the queue empty, such as the one from channelClosed, ends the
		    // wait, so the read gives -1 or the stored exception.
		    if (incomingMessages.isEmpty())
		    {
			break;
		    }
		}
		if (incomingMessage != null)
		{
		    int c = incomingMessage[incomingPos]&0xFF;
		    incomingPos++;
		    // avail counts unread bytes across all queued messages. It grows by each message's
		    // length on arrival and drops by one for each byte read.
		    avail--;
		    if (incomingPos >= incomingMessage.length)
		    {
			incomingMessage = null;
		    }
		    return c;
		}
		else if (exception != null)
		    throw exception;
		else
		    return -1;
	    }
	}

    }

    InputStream inputStream = null;
    public InputStream getInputStream()
    {
	// Double-checked creation, so every caller shares one stream and its unread position.
	if (inputStream == null)
	{
	    synchronized(this)
	    {
		if (inputStream == null)
		    inputStream = new ChannelInputStream();
	    }
	}
	return inputStream;
    }

    private class ChannelOutputStream extends OutputStream
    {
	private final static int BUFFER_SIZE = 2048;
	byte buffer[] = new byte[BUFFER_SIZE];
	int pos = 0;
	/**
	 * Closing only flushes pending bytes; the channel itself stays open.
	 */
	public void close() throws IOException
	{
	    flush();
	}

	public synchronized void write(int b) throws IOException
	{
	    if (channel != null)
	    {
		// Bytes collect in a 2048-byte buffer and go out as one channel message when the buffer
		// fills or on flush.
		buffer[pos++] = (byte)b;
		if (pos == BUFFER_SIZE)
		    flush();
	    }
	    else if (exception != null)
		throw exception;
	    else
		throw new IOException("Channel is closed");
	}

	public synchronized void flush() throws IOException
	{
	    if (pos > 0)
	    {
		if (channel == null)
		{
		    if (exception != null)
			throw exception;
		    throw new IOException("Channel is closed");
		}
		channel.send(buffer, 0, pos);
		pos = 0;
	    }
	}
    }

    OutputStream outputStream = null;
    public OutputStream getOutputStream()
    {
	if (outputStream == null)
	{
	    synchronized(this)
	    {
		if (outputStream == null)
		    outputStream = new ChannelOutputStream();
	    }
	}
	return outputStream;
    }

    /** The exception to report after the channel closed for a reason
	other than end of file; 'null' otherwise. */
    IOException exception = null;

    LinkedList incomingMessages = new LinkedList();

    int avail = 0;

    public void channelAccepted(SSIPChannel c, byte openResponseData[]) 
    { 
	// nothing to do
    }

    public void channelMessageIncoming(SSIPChannel c)
    {
	byte msg[] = c.recv();

	synchronized(incomingMessages)
	{
	    incomingMessages.addLast(msg);
	    avail += msg.length;
	    incomingMessages.notifyAll();
	}
    }

    public void channelClosed(SSIPChannel c, String reason)
    {
	// "end of file" leaves exception null, so reads end with -1. "file not found" maps to
	// FileNotFoundException, and any other reason becomes an IOException carrying that reason.
	if (!reason.equalsIgnoreCase("end of file"))
	{
	    if (reason.equalsIgnoreCase("file not found"))
	    {
		exception = new FileNotFoundException();
	    }
	    else
	    {
		exception = new IOException(reason);
	    }
	}

	synchronized(incomingMessages)
	{
	    channel = null;
	    incomingMessages.notifyAll();
	}
    }
}
