/*
 * Holds the state of one channel of a multiplexed connection and turns the connection's incoming
 * frames into listener calls. Outgoing calls (send, close, accept, reject) check and change the
 * state under the connection's lock and hand frames to SSIPConnection.queueFrame. Calls from the
 * connection (messageArrived, accepted, closed) only post events. post and runEvents keep those
 * events in a per-channel queue that at most one pool thread drains at a time, so one channel's
 * listener calls never overlap and keep their arrival order.
 */
package com.lannovan.net;

import com.lannovan.gui.Messager;

import java.util.LinkedList;

/** One channel of an {@link SSIPConnection}: a two-way stream of
    messages for one named service.  A channel is opened by either
    side ({@link SSIPConnection#connect}) and answered by the other
    ({@link #accept(byte[])} or {@link #reject(String)}).  Messages may
    be sent before the answer comes; after the channel closed they are
    dropped.  The events of a channel reach its listener one after
    another on a thread of their own. */
public class SSIPChannel
{
    static final int OPENING = 0; // opened here, not yet answered
    static final int REQUESTED = 1; // opened by the peer, not yet answered
    static final int OPEN = 2;
    static final int CLOSED = 3;

    SSIPConnection connection;
    int id; // even if the client opened it, odd if the server did
    String service;
    SSIPChannelListener listener;
    int state; // guarded by the connection

    LinkedList<byte[]> incoming = new LinkedList<byte[]>(); // messages not yet taken by recv()
    LinkedList<Runnable> events = new LinkedList<Runnable>(); // events not yet run
    boolean eventsRunning = false; // whether a thread is running events

    SSIPChannel(SSIPConnection _connection, int _id, String _service, SSIPChannelListener l, int _state)
    {
	connection = _connection;
	id = _id;
	service = _service;
	listener = l;
	state = _state;
    }

    /** Send one message over this channel. */
    public void send(byte data[])
    {
	send(data, 0, data.length);
    }

    /** Send {@code len} bytes of {@code data} from {@code off} as one
	message over this channel. */
    public void send(byte data[], int off, int len)
    {
	synchronized(connection)
	{
	    if (state != CLOSED)
		connection.queueFrame(SSIPConnection.frame(id, SSIPConnection.DATA, data, off, len), false);
	}
    }

    /** Take the oldest message that arrived on this channel; null if
	there is none. */
    public byte[] recv()
    {
	synchronized(incoming)
	{
	    if (incoming.isEmpty())
		return null;
	    return incoming.removeFirst();
	}
    }

    public SSIPConnection getConnection()
    {
	return connection;
    }

    public String getService()
    {
	return service;
    }

    /** Close this channel; the peer's listener is told the reason,
	this side's is not. */
    public void close(String reason)
    {
	synchronized(connection)
	{
	    if (state != CLOSED)
	    {
		state = CLOSED;
		// Removed from the connection's map, so frames the peer still sends for this id are
		// ignored by SSIPConnection.frameIncoming.
		connection.channels.remove(id);
		connection.queueFrame(SSIPConnection.frame(id, SSIPConnection.CLOSE,
							   SSIPConnection.text(reason)), false);
	    }
	}
    }

    /** Accept this channel that the peer opened, sending {@code
	acceptData} (may be null). */
    public void accept(byte acceptData[])
    {
	synchronized(connection)
	{
	    if (state == REQUESTED)
	    {
		state = OPEN;
		connection.queueFrame(SSIPConnection.frame(id, SSIPConnection.ACCEPT,
							   (acceptData == null) ? new byte[0] : acceptData), false);
	    }
	}
    }

    /** Refuse this channel that the peer opened. */
    public void reject(String reason)
    {
	synchronized(connection)
	{
	    if (state == REQUESTED)
		close(reason);
	}
    }

    /** Set the listener that gets the events of this channel; with
	none, messages are dropped. */
    public void setListener(SSIPChannelListener l)
    {
	listener = l;
    }

    /** A message arrived from the peer. */
    void messageArrived(byte data[])
    {
	synchronized(incoming)
	{
	    incoming.addLast(data);
	}
	post(new Runnable()
	    {
		public void run()
		{
		    SSIPChannelListener l = listener;
		    // Without a listener the message is taken and dropped here, so incoming does not keep
		    // growing with messages nobody reads.
		    if (l == null)
			recv();
		    else
			l.channelMessageIncoming(SSIPChannel.this);
		}
	    });
    }

    /** The peer accepted this channel. */
    void accepted(final byte acceptData[])
    {
	post(new Runnable()
	    {
		public void run()
		{
		    SSIPChannelListener l = listener;
		    if (l != null)
			l.channelAccepted(SSIPChannel.this, acceptData);
		}
	    });
    }

    /** This channel was closed by the peer or with its connection. */
    void closed(final String reason)
    {
	post(new Runnable()
	    {
		public void run()
		{
		    SSIPChannelListener l = listener;
		    if (l != null)
			l.channelClosed(SSIPChannel.this, reason);
		}
	    });
    }

    /** Run {@code event} after the events posted before it, on a
	thread of the connection's pool. */
    void post(Runnable event)
    {
	synchronized(events)
	{
	    events.addLast(event);
	    // A drainer that is already running will pick this event up, so no second task is started
	    // and the channel's events stay in order.
	    if (eventsRunning)
		return;
	    eventsRunning = true;
	}
	SSIPConnection.eventThreads.execute(new Runnable()
	    {
		public void run()
		{
		    runEvents();
		}
	    });
    }

    void runEvents()
    {
	while (true)
	{
	    Runnable event;
	    synchronized(events)
	    {
		// The flag is cleared under the same lock that post checks, so an event added after this
		// point starts a new drainer instead of being left in the queue.
		if (events.isEmpty())
		{
		    eventsRunning = false;
		    return;
		}
		event = events.removeFirst();
	    }
	    try
	    {
		event.run();
	    }
	    catch(Throwable t)
	    {
		Messager.println("SSIP channel "+service+": listener failed: "+t);
		Messager.debug(t);
	    }
	}
    }
}
