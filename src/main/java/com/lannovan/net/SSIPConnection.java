/*
 * Runs the SSI protocol over one SSISocket: the socket calls socketDataIncoming when data arrives,
 * which cuts the byte stream into frames and dispatches them through frameIncoming, and it pulls
 * outgoing frames from socketGetSendData. Outgoing frames go through queueFrame into sendQueue, or
 * into heldFrames while live is false; verify or goLive then appends the held frames behind the
 * handshake. end is the single path to shutdown: it marks the connection closed, closes every
 * channel and informs the service handler. The connection's own monitor guards the queues, flags
 * and channel map, and its notifyAll wakes the writer, waitForLiveConnection and close.
 */
package com.lannovan.net;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** A connection of the SSI protocol: one {@link SSISocket} that
    carries any number of {@link SSIPChannel}s, each for a named
    service.

    <p>Every frame is {@code [int len][int channel][int type][payload]},
    big-endian, {@code len} counting the bytes after it.  Channel 0 is
    the connection itself: the server sends CHALLENGE, the client
    answers RESPONSE, the server sends LIVE or REFUSED(reason), and
    BYE(reason) ends the connection from either side.  On a channel,
    OPEN carries {@code [int n][service][open data]} and is answered
    by ACCEPT(data) or CLOSE(reason); DATA carries one message and
    CLOSE(reason) ends the channel.  The side that opens a channel
    picks its number: even from 2 for the client, odd for the
    server. */
public class SSIPConnection implements SSISocketHandler
{
    static final int CHALLENGE = 1;
    static final int RESPONSE = 2;
    static final int LIVE = 3;
    static final int REFUSED = 4;
    static final int OPEN = 5;
    static final int ACCEPT = 6;
    static final int DATA = 7;
    static final int CLOSE = 8;
    static final int BYE = 9;

    /** How long waitForLiveConnection() waits, in milliseconds. */
    static final long LIVE_TIMEOUT = 30000;

    /** The threads that run the events of all channels. */
    static ExecutorService eventThreads = Executors.newCachedThreadPool(new ThreadFactory()
	{
	    public Thread newThread(Runnable r)
	    {
		Thread t = new Thread(r, "SSIP events");
		t.setDaemon(true);
		return t;
	    }
	});

    SSISocket socket;
    SSIPServiceHandler serviceHandler; // answers peer-opened channels; may be null
    Authenticator authenticator;
    byte challenge[]; // server: the challenge sent to the client

    boolean live = false; // authentication passed
    volatile boolean closed = false; // the connection ended
    boolean socketClosed = false; // the socket is closed
    boolean outputEnded = false; // the writer has written all it will
    String closeReason = null;

    int nextChannelId; // the number of the next channel this side opens
    HashMap<Integer, SSIPChannel> channels = new HashMap<Integer, SSIPChannel>(); // channels not closed
    LinkedList<byte[]> sendQueue = new LinkedList<byte[]>(); // frames for the writer thread
    LinkedList<byte[]> heldFrames = new LinkedList<byte[]>(); // client: channel frames waiting for LIVE

    /** Connect as a client to the server at {@code host:port}; {@code
	a} answers the server's challenge.  Returns at once: see {@link
	#waitForLiveConnection()}. */
    public SSIPConnection(String host, int port, SSIPServiceHandler h, Authenticator a)
	throws UnknownHostException, IOException
    {
	serviceHandler = h;
	authenticator = a;
	nextChannelId = 2;
	socket = new SSISocket(host, port);
	socket.setHandler(this);
    }

    /** Serve a client on an accepted socket: send it a challenge from
	{@code a} and check its response with {@code a}; {@code h}
	answers the channels the client opens. */
    public SSIPConnection(Socket s, SSIPServiceHandler h, Authenticator a) throws IOException
    {
	serviceHandler = h;
	authenticator = a;
	// Server channel numbers are odd from 1 and the client's are even from 2, so ids opened by the
	// two sides never clash.
	nextChannelId = 1;
	socket = new SSISocket(s);
	challenge = a.generateChallenge();
	// Queued before the handler is set, so the challenge is the first frame the writer sends.
	sendQueue.add(frame(0, CHALLENGE, challenge));
	socket.setHandler(this);
    }

    /** Wait until the server accepted this client (true), refused it,
	the connection ended or 30 seconds passed (false). */
    public synchronized boolean waitForLiveConnection()
    {
	long end = System.currentTimeMillis()+LIVE_TIMEOUT;
	long left;
	// left is recomputed on each pass, so spurious wakeups or notifies for other reasons do not
	// stretch the 30 s; an interrupt stops the wait and the current state is returned.
	while (!live && !closed && ((left = end-System.currentTimeMillis()) > 0))
	{
	    try
	    {
		wait(left);
	    }
	    catch (InterruptedException e)
	    {
		break;
	    }
	}
	return live && !closed;
    }

    public SSIPChannel connect(String service, SSIPChannelListener l)
    {
	return connect(service, null, l);
    }

    /** Open a channel for {@code service}, sending {@code openData} (may
	be null); {@code l} (may be null) gets its events.  Returns at
	once, before the peer answers; if the connection has ended, the
	channel is closed at once with the connection's reason.

	<p>On a server, a channel the client opened for {@code service}
	and not yet answered is joined instead: it gets the listener
	and is returned.  So an object that opens its channel itself,
	such as DataBufferFactory, can serve the client's channel. */
    public SSIPChannel connect(String service, byte openData[], SSIPChannelListener l)
    {
	SSIPChannel channel;
	synchronized(this)
	{
	    if (isServer())
	    {
		SSIPChannel requested = null;
		// Of several unanswered requests for the same service, the one with the highest id, the
		// most recent, is joined; it stays REQUESTED, so accept or reject still applies to it.
		for (SSIPChannel c : channels.values())
		{
		    if ((c.state == SSIPChannel.REQUESTED) && c.service.equals(service)
			&& ((requested == null) || (c.id > requested.id)))
			requested = c;
		}
		if (requested != null)
		{
		    requested.setListener(l);
		    return requested;
		}
	    }
	    channel = new SSIPChannel(this, nextChannelId, service, l, SSIPChannel.OPENING);
	    // The id is used up even when the connection has ended and the channel is never
	    // registered.
	    nextChannelId += 2;
	    if (!closed)
	    {
		channels.put(channel.id, channel);
		byte serviceBytes[] = text(service);
		byte data[] = (openData == null) ? new byte[0] : openData;
		ByteBuffer payload = ByteBuffer.allocate(4+serviceBytes.length+data.length);
		payload.putInt(serviceBytes.length);
		payload.put(serviceBytes);
		payload.put(data);
		queueFrame(frame(channel.id, OPEN, payload.array()), false);
		return channel;
	    }
	    channel.state = SSIPChannel.CLOSED;
	}
	// Called outside the lock; the listener gets the reason through the channel's event queue, as
	// with any other close.
	channel.closed(closeReason);
	return channel;
    }

    /** End this connection: the peer is told the reason, and every
	channel's listener on both sides gets it. */
    public void close(String reason)
    {
	end(reason, frame(0, BYE, text(reason)));
	// What was queued, the BYE last, is written before close returns (2 s at most), so a
	// client that exits next still tells the server.
	long until = System.currentTimeMillis()+2000;
	synchronized(this)
	{
	    while (!outputEnded && (System.currentTimeMillis() < until))
	    {
		try
		{
		    // At least 1 ms, since wait(0) would wait with no time limit.
		    wait(Math.max(1, until-System.currentTimeMillis()));
		}
		catch (InterruptedException e)
		{
		    break;
		}
	    }
	}
    }

    public boolean isServer()
    {
	return !socket.client;
    }

    /** Mark this connection ended, send {@code lastFrame} (may be null)
	after what is queued, and close every channel. */
    void end(final String reason, byte lastFrame[])
    {
	ArrayList<SSIPChannel> closing;
	synchronized(this)
	{
	    // Makes end run only once, whether it is reached by close, by a BYE or REFUSED from the
	    // peer, by a bad frame or by the socket closing.
	    if (closed)
		return;
	    closed = true;
	    closeReason = reason;
	    // Held channel frames are dropped, and lastFrame goes straight onto sendQueue because
	    // queueFrame would drop it now that closed is set.
	    heldFrames.clear();
	    if (lastFrame != null)
		sendQueue.addLast(lastFrame);
	    closing = new ArrayList<SSIPChannel>(channels.values());
	    channels.clear();
	    for (SSIPChannel c : closing)
		c.state = SSIPChannel.CLOSED;
	    notifyAll();
	}
	// Listener and handler calls run on event threads, started after the lock is released.
	for (SSIPChannel c : closing)
	    c.closed(reason);
	if (serviceHandler != null)
	{
	    eventThreads.execute(new Runnable()
		{
		    public void run()
		    {
			try
			{
			    serviceHandler.connectionClosed(SSIPConnection.this, reason);
			}
			catch(Throwable t)
			{
			    Messager.println("SSIP: service handler failed: "+t);
			}
		    }
		});
	}
    }

    /** Queue a frame for sending.  Before LIVE, a client holds back
	all but the {@code direct} frames of the handshake. */
    synchronized void queueFrame(byte frame[], boolean direct)
    {
	if (closed)
	    return;
	// The hold applies whenever live is false, on either side; only handshake frames with direct
	// set skip it.
	if (!live && !direct)
	    heldFrames.addLast(frame);
	else
	    sendQueue.addLast(frame);
	notifyAll();
    }

    static byte[] frame(int id, int type, byte data[])
    {
	return frame(id, type, data, 0, data.length);
    }

    static byte[] frame(int id, int type, byte data[], int off, int len)
    {
	// For example, a DATA frame with 5 payload bytes is 17 bytes long and starts with 13, the
	// count of bytes after the length field; ByteBuffer writes big-endian by default.
	ByteBuffer frame = ByteBuffer.allocate(12+len);
	frame.putInt(8+len);
	frame.putInt(id);
	frame.putInt(type);
	frame.put(data, off, len);
	return frame.array();
    }

    static byte[] text(String s)
    {
	// A null reason is sent as an empty text.
	return Language.stringToBytes((s == null) ? "" : s);
    }

    /** Blocks until a frame is queued; once the connection ended and
	all is sent, closes the sending half of the socket (the peer
	then closes it) and stops the writer. */
    public byte[] socketGetSendData(SSISocket s)
    {
	synchronized(this)
	{
	    // The writer sleeps here until queueFrame, end or goLive notifies; an interrupt does not
	    // end the wait.
	    while (sendQueue.isEmpty() && !closed)
	    {
		try
		{
		    wait();
		}
		catch (InterruptedException e)
		{
		    // keep waiting
		}
	    }
	    if (!sendQueue.isEmpty())
		return sendQueue.removeFirst();
	    outputEnded = true;
	    notifyAll();
	    if (socketClosed)
		return null;
	}
	try
	{
	    s.socket.shutdownOutput();
	}
	catch (IOException e)
	{
	    // already closed
	}
	return null;
    }

    /** Parse the complete frames in the socket's receive queue.  Locks
	the socket, as SSISocket.setHandler() does before calling this,
	so that frames are taken one at a time and in order. */
    public void socketDataIncoming(SSISocket s)
    {
	synchronized(s)
	{
	    while (!closed && (s.available() >= 4))
	    {
		int n = s.getInt(0);
		// A length below 8 cannot hold the channel and type fields, so the stream cannot be framed
		// any further and the connection ends.
		if (n < 8)
		{
		    end("bad frame", null);
		    s.close("bad frame");
		    return;
		}
		// For example, a length of 13 needs 17 bytes in the queue; with fewer, the loop stops and
		// the frame is parsed when more data arrives.
		if (s.available() < 4+n)
		    break;
		int id = s.getInt(4);
		int type = s.getInt(8);
		byte payload[] = s.getBytes(12, n-8);
		s.consume(4+n);
		frameIncoming(s, id, type, payload);
	    }
	}
    }

    public void socketClosed(SSISocket s, String reason)
    {
	synchronized(this)
	{
	    // Set before end, so the writer, once it has drained, sees the socket gone and skips
	    // shutdownOutput.
	    socketClosed = true;
	    notifyAll();
	}
	end(reason, null);
    }

    void frameIncoming(SSISocket s, int id, int type, byte payload[])
    {
	if (id == 0)
	{
	    // Handshake frames are honoured only from the role that may send them; REFUSED and BYE end
	    // the connection whichever side sends them.
	    if ((type == CHALLENGE) && !isServer())
		respond(payload);
	    else if ((type == RESPONSE) && isServer())
		verify(payload);
	    else if ((type == LIVE) && !isServer())
		goLive();
	    else if ((type == REFUSED) || (type == BYE))
	    {
		String reason = Language.bytesToString(payload);
		if (type == REFUSED)
		    Messager.println("The server refused the connection: "+reason);
		end(reason, null);
		s.close(reason);
	    }
	    else
		Messager.debug("SSIP: unexpected frame type "+type);
	    return;
	}
	synchronized(this)
	{
	    // Channel frames that arrive before authentication passes are discarded, not queued.
	    if (!live)
	    {
		Messager.debug("SSIP: channel frame before authentication dropped");
		return;
	    }
	}
	if (type == OPEN)
	    openIncoming(id, payload);
	else if (type == ACCEPT)
	{
	    SSIPChannel c;
	    synchronized(this)
	    {
		c = channels.get(id);
		// An ACCEPT for an unknown channel, or for one not awaiting an answer (already open, or
		// opened by the peer), is ignored.
		if ((c == null) || (c.state != SSIPChannel.OPENING))
		    return;
		c.state = SSIPChannel.OPEN;
	    }
	    c.accepted(payload);
	}
	else if (type == DATA)
	{
	    SSIPChannel c;
	    synchronized(this)
	    {
		c = channels.get(id);
	    }
	    if (c != null)
		c.messageArrived(payload);
	}
	else if (type == CLOSE)
	{
	    SSIPChannel c;
	    synchronized(this)
	    {
		// Removing the channel first makes a second CLOSE for the same id do nothing.
		c = channels.remove(id);
		if (c == null)
		    return;
		c.state = SSIPChannel.CLOSED;
	    }
	    c.closed(Language.bytesToString(payload));
	}
	else
	    Messager.debug("SSIP: unexpected frame type "+type);
    }

    /** Client: answer the challenge on a thread of its own, as the
	authenticator may ask the user. */
    void respond(final byte challenge[])
    {
	Thread t = new Thread("SSIP authentication")
	    {
		public void run()
		{
		    // A missing or failing authenticator still produces a RESPONSE, an empty one, so the
		    // server can decide.
		    byte response[] = new byte[0];
		    try
		    {
			if (authenticator != null)
			    response = authenticator.generateResponse(challenge);
		    }
		    catch(Throwable t)
		    {
			Messager.println("SSIP: authenticator failed: "+t);
		    }
		    // Sent as direct, so the response passes the hold that applies before live.
		    queueFrame(frame(0, RESPONSE, response), true);
		}
	    };
	t.setDaemon(true);
	t.start();
    }

    /** Server: check the client's response, then send LIVE, or refuse
	and end the connection. */
    void verify(byte response[])
    {
	boolean ok = false;
	try
	{
	    ok = authenticator.verifyResponse(challenge, response);
	}
	catch(Throwable t)
	{
	    Messager.println("SSIP: authenticator failed: "+t);
	}
	if (ok)
	{
	    // LIVE is queued before the held frames are appended, all under one lock, so the peer sees
	    // LIVE before any channel frame from this side.
	    synchronized(this)
	    {
		live = true;
		queueFrame(frame(0, LIVE, new byte[0]), true);
		sendQueue.addAll(heldFrames);
		heldFrames.clear();
	    }
	}
	else
	{
	    // REFUSED goes out as the last frame; end then closes all channels and informs the service
	    // handler.
	    end("authentication failed", frame(0, REFUSED, text("authentication failed")));
	}
    }

    /** Client: the server accepted; send what was held back. */
    synchronized void goLive()
    {
	live = true;
	sendQueue.addAll(heldFrames);
	heldFrames.clear();
	notifyAll();
    }

    /** The peer opened a channel: let the service handler answer it on
	the channel's event thread, or refuse it if there is none. */
    void openIncoming(int id, byte payload[])
    {
	// The payload is [int n][n bytes of service][open data]; with a payload of 4 + n + k bytes,
	// openData gets the last k bytes.
	int n = ByteBuffer.wrap(payload).getInt();
	final String service = Language.bytesToString(payload, 4, n);
	final byte openData[] = new byte[payload.length-4-n];
	System.arraycopy(payload, 4+n, openData, 0, openData.length);
	final SSIPChannel channel;
	synchronized(this)
	{
	    // Registered before the handler runs, so DATA frames that arrive in the meantime are kept
	    // in the channel's incoming list.
	    channel = new SSIPChannel(this, id, service, null, SSIPChannel.REQUESTED);
	    channels.put(id, channel);
	}
	if (serviceHandler == null)
	{
	    channel.reject("unknown service "+service);
	    return;
	}
	// Posted on the channel's own queue, so channelRequested runs before the listener calls for
	// any messages that arrive after it.
	channel.post(new Runnable()
	    {
		public void run()
		{
		    serviceHandler.channelRequested(channel, service, openData);
		}
	    });
    }
}
