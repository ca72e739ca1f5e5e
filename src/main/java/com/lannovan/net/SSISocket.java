/*
 * Wraps a connected java.net.Socket. A daemon reader thread appends incoming bytes to a growable
 * receive queue (inBuffer/inLength), and a writer thread, started by setHandler, pulls outgoing
 * data from the handler. The handler learns of new data through socketDataIncoming and reads it
 * with getBytes, getString, getInt, available and consume. All of these are synchronized on the
 * socket, so they see a consistent queue. When the reader ends it calls close, which shuts the
 * streams and socket once and reports socketClosed to the handler at most once.
 */
package com.lannovan.net;

import com.lannovan.mlt.Language;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/** A TCP socket for the SSI.  This class is similar to
    java.net.Socket but has somewhat different semantics.  The main
    difference is that data sending and receiving is done in threads
    separate from the threads to which the SSISocket belongs, so thread
    blocking is not an issue. SSISocket instances are both client and
    server sockets (i.e. there is no separate client and server classes). */
public class SSISocket
{
    void diagnostic(String msg)
    {
    }
    Socket socket; // the socket used for communication
    SSISocketHandler handler; // handler for this socket 
    InputStream is; // input stream of this socket
    OutputStream os; // output stream of this socket
    Thread readerThread;
    Thread writerThread;
    Writer writer = new Writer();
    byte inBuffer[]; // buffer for incoming data
    int inLength; // length of data in inBuffer
    boolean client; // whether socket is client/server
    int receiveBufferSize;

    boolean closed = true; // socket was closed
    String closeReason = "not opened"; // close reason

    /**
     * Runs on the reader thread until the stream ends or fails. A failed read counts as end of
     * stream, and either way the loop exits into close("socket closed").
     */
    class Reader implements Runnable
    {
	public void run()
	{
	    byte buf[] = new byte[receiveBufferSize];
	    while ((is != null) && !closed)
	    {
		int nread;
		try
		{
		    nread = is.read(buf, 0, buf.length);
		}
		catch (IOException e)
		{
		    nread = -1;
		}

		// A zero-byte read changes nothing and the loop reads again.
		if (nread > 0)
		{
		    synchronized(SSISocket.this)
		    {
			// The copy always fits because the queue keeps at least receiveBufferSize free bytes
			// before each read.
			System.arraycopy(buf, 0, inBuffer, inLength, nread);
			inLength += nread;
		    }

		    if (handler != null)
		    {
			try
			{
			    // Called outside the lock so the handler can use the synchronized accessors. Any
			    // exception it throws is swallowed so the reader keeps running.
			    handler.socketDataIncoming(SSISocket.this);
			}
			catch(Throwable t)
			{
			    diagnostic("incoming: EXCEPTION "+t);
			}
		    }

		    synchronized(SSISocket.this)
		    {
			// Restores the free-space rule. For example, with receiveBufferSize 2048 and a
			// 2048-byte queue holding 100 bytes, only 1948 bytes are free, so the queue doubles to
			// 4096.
			if ((inBuffer.length-inLength) < receiveBufferSize)
			{
			    byte oldInBuffer[] = inBuffer;
			    inBuffer = new byte[2*inBuffer.length];
			    System.arraycopy(oldInBuffer, 0, inBuffer, 0, inLength);
			}
		    }
		}
		else if (nread < 0)
		    
		{
		    synchronized(SSISocket.this)
		    {
			try
			{
			    is.close();
			}
			catch(IOException e)
			{
			    e.printStackTrace();
			}
		    }
                    break;
		}
	    }
	    SSISocket.this.close("socket closed");
	}
    }

    /**
     * Runs on the writer thread and sends each array the handler returns. A null array, a missing
     * handler or a write error ends the thread, and a write error also closes the output stream.
     */
    class Writer implements Runnable
    {
	public void run()
	{
	    while ((os != null) && !closed)
	    {
		// Reading the field once into a local means a concurrent setHandler(null) between the
		// check and the call cannot cause a null dereference.
		SSISocketHandler h = handler;
		if (h == null)
		    break;
		byte data[] = h.socketGetSendData(SSISocket.this);
		if (data == null)
		    break;
		try
		{
		    os.write(data);
		}
		catch(IOException e)
		{
		    diagnostic("write exception: "+e);
		    synchronized(SSISocket.this)
		    {
			try
			{
			    os.close();
			}
			catch(IOException ioe)
			{
			    ioe.printStackTrace();
			}
		    }
		    break;
		}
	    }
	}
    }

    /** Create a client socket. */
    public SSISocket(String hostName, int port) throws 
	UnknownHostException, IOException
    {
	// client is set only here, and the reader thread is already running by this point.
	this(new Socket(hostName, port));
	client = true;
    }

    /** Create a socket for the result of a socket accept on a
	ServerSocket. */
    public SSISocket(Socket _socket) throws IOException
    {
	socket = _socket;
	is = socket.getInputStream();
	os = socket.getOutputStream();
	// The platform receive buffer size, raised to at least 2048, fixes both the reader's chunk
	// size and the initial queue size.
	receiveBufferSize = socket.getReceiveBufferSize();
	if (receiveBufferSize < 2048)
	    receiveBufferSize = 2048;
	inBuffer = new byte[receiveBufferSize];
	inLength = 0;
	closed = false;
	closeReason = null;

	// Incoming data starts queuing immediately, before any handler is set; setHandler later
	// announces whatever has built up.
	readerThread = new Thread(new Reader());
	readerThread.setDaemon(true);
	readerThread.setPriority(Thread.MAX_PRIORITY);
	readerThread.start();
    }

    /** Close this socket immediately for the specified reason.  Send
	no more notifications for this socket after closing. */
    synchronized void close(String reason)
    {
	diagnostic("Closing: "+reason);
	// The closed flag makes repeated calls, whether from the reader thread or the owner, do
	// nothing.
	if (!closed)
	{
	    closed = true;
	    closeReason = reason;
	    if (is != null)
	    {
		try
		{
		    is.close();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
	    }

	    if (os != null)
	    {
		try
		{
		    os.close();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
	    }

	    if (socket != null)
	    {
		try
		{
		    socket.close();
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
	    }
	    if (handler != null)
	    {
		// handler is cleared before notifying, so no further notifications reach it and
		// socketClosed runs at most once.
		SSISocketHandler savedHandler = handler;
		handler = null;
		savedHandler.socketClosed(this, closeReason);
	    }
	}
    }

    /** Get {@code len} bytes from data currently in socket read queue
	starting at receive queue offset {@code off}.  An {@link
	IllegalArgumentException} is thrown if {@code off < 0} or if
	{@code off+len > available()}. */
    synchronized byte[] getBytes(int off, int len)
    {
	if ((off < 0) || (off+len > inLength))
	    throw new IllegalArgumentException();
	byte result[] = new byte[len];
	System.arraycopy(inBuffer, off, result, 0, len);
	return result;
    }

  /** Get {@code len} bytes from data currently in socket read queue
      starting at receive queue offset {@code off} and return it as a
      Java string.  An {@link IllegalArgumentException} is thrown if
      {@code off < 0} or if {@code off+len > available()}. */
    synchronized String getString(int off, int len)
    {
	if ((off < 0) || (off+len > inLength))
	    throw new IllegalArgumentException();
	return Language.bytesToString(inBuffer, off, len);
    }

    /** Get 4 bytes from data currently in socket read queue
	starting at receive queue offset {@code off} and return them as a
	big-endian integer.  An {@link IllegalArgumentException} is thrown
	if {@code off < 0} or if {@code off+4 > available()}. */
    synchronized int getInt(int off)
    {
	if ((off < 0) || (off+4 > inLength))
	    throw new IllegalArgumentException();
	// Combines four bytes most significant first, so 00 00 01 02 gives 258. Masking with 0xFF
	// stops negative bytes from sign-extending.
	return (((inBuffer[off]&0xFF)<<24) |
		((inBuffer[off+1]&0xFF)<<16) |
		((inBuffer[off+2]&0xFF)<<8) |
		(inBuffer[off+3]&0xFF));
    }

    /** Get the number of available bytes in this socket's receive queue */
    synchronized int available()
    {
	return inLength;
    }

    /** Remove {@code n} bytes from this socket's receive queue. */
    synchronized void consume(int n)
    {
	diagnostic("Consuming "+n+" bytes");
	// The remaining bytes shift to the front of the queue. For example, consuming 4 of 10 bytes
	// moves bytes 4..9 to 0..5 and leaves inLength at 6.
	if ((n < 0) || (n > inLength))
	    throw new IllegalArgumentException();
	inLength -= n;
	if (inLength > 0)
	    System.arraycopy(inBuffer, n, inBuffer, 0, inLength);
    }
    
    /** Set this socket's handler to the specified value.  If there is
	already a handler for this socket, remove it. */
    synchronized void setHandler(SSISocketHandler h)
    {
	if (h != handler)
	{
	    // Clearing the field lets the old writer see null at the top of its loop and stop. The
	    // join waits at most 5000 ms for that.
	    if (handler != null)
	    {
		handler = null;
		try
		{
		    writerThread.join(5000);
		}
		catch (InterruptedException e)
		{
		}
	    }
	    handler = h;
	    if (handler!=null)
	    {
		writerThread = new Thread(writer);
		readerThread.setPriority(Thread.MAX_PRIORITY);
		writerThread.setDaemon(true);
		diagnostic("starting write thread");
		writerThread.start();
		// Data that arrived before this handler was set is announced at once, and a socket that
		// has already closed is reported to the new handler straight away, so a late handler
		// misses neither.
		if (inLength > 0)
		{
		    diagnostic("before calling incoming");
		    handler.socketDataIncoming(this);
		    diagnostic("after calling incoming");
		}
		if (closed)
		{
		    SSISocketHandler savedHandler = handler;
		    handler = null;
		    savedHandler.socketClosed(this, closeReason);
		}
	    }
	}
    }

    /** Get the handler for this socket. */
    SSISocketHandler getHandler()
    {
	return handler;
    }

    public String getHostName()
    {
	return socket.getInetAddress().getHostName();
    }
}
