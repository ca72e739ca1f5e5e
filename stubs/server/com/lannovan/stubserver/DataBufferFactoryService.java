/*
 * Stand-in for the native server (which can't be had): the "DataBufferFactory" service of the
 * stand-in server, the server side of data/DataBufferFactory.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataBufferFactory;
import com.lannovan.data.DataValue;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.util.ParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the server's copies of the client's data buffers in the project's own DataBufferFactory,
 * run in server mode on the client's channel (its buffers are named server_N). A buffer the client
 * releases is stored with its value and then grabbed, which ends the client's release. The command
 * "release <value>" releases a buffer to the newest client: the value is DataValue text, named
 * after the buffer (a new server_N buffer when it has no name).
 */
public class DataBufferFactoryService implements Service {

    private static final String SERVICE = "DataBufferFactory";
    private static final String RELEASE = "RELEASE:";
    private static final String GRAB = "GRAB:";

    /** The factory of each open channel. */
    private static Map<SSIPChannel, DataBufferFactory> factories = new HashMap<SSIPChannel, DataBufferFactory>();

    private StubServer server = null;
    private DataBufferFactory factory = null;

    static void register(final StubServer server) {
        server.addCommand("release", rest -> release(server, rest));
    }

    private static void release(StubServer server, String text) {
        DataBufferFactory factory;
        synchronized (factories) {
            factory = factories.get(server.channel(SERVICE));
        }
        if (factory == null) {
            server.log(SERVICE, "error", "no client");
            return;
        }
        try {
            DataValue value = DataValue.parseString(text);
            DataBuffer buffer;
            if (value.getName() == null) {
                buffer = factory.create();
                value = DataValue.parseString(buffer.getName() + "=" + text);
            }
            else {
                buffer = factory.create(value.getName());
            }
            buffer.setDataValue(value);
            factory.sendReleaseMessage(buffer);
            server.log(SERVICE, "out", RELEASE + value);
        }
        catch (ParseException e) {
            server.log(SERVICE, "error", "release: " + e.getMessage());
        }
    }

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        // In server mode the factory joins the channel the client opened.
        factory = new DataBufferFactory(channel.getConnection());
        synchronized (factories) {
            factories.put(channel, factory);
        }
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
        // the server accepts, so this never comes
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        String msg = Language.bytesToString(channel.recv());
        server.log(SERVICE, "in", msg);
        if (msg.startsWith(RELEASE)) {
            try {
                DataValue value = DataValue.parseString(msg.substring(RELEASE.length()));
                DataBuffer buffer = factory.create(value.getName());
                buffer.setDataValue(value);
                factory.sendGrabMessage(buffer);
                server.log(SERVICE, "out", GRAB + buffer.getName());
            }
            catch (ParseException e) {
                server.log(SERVICE, "error", "RELEASE: " + e.getMessage());
            }
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        synchronized (factories) {
            factories.remove(channel);
        }
    }
}
