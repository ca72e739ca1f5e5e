/*
 * Tests SSIPConnection's handshake, framing and channel protocol against an in-process server.
 * Before each test, a daemon thread accepts loopback sockets and wraps each one in a server-side
 * SSIPConnection with password "pw". Its handler accepts only "echo" channels and sends each
 * message back. A shared Recorder collects server-side events as text lines, so tests can check
 * their order with timed polls. One test writes raw frames to check that a frame split over
 * several writes, or several frames in one write, are both parsed; the others use a client
 * SSIPConnection.
 */
package com.lannovan.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SSIPConnectionTest {

    /** Records a channel's events as lines. */
    static class Recorder implements SSIPChannelListener {
        /**
         * Events are added from connection threads and taken by the test thread; the blocking
         * queue keeps their order and lets next wait for them.
         */
        BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        String prefix;

        Recorder(String prefix) {
            this.prefix = prefix;
        }

        public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
            events.add(prefix + "accepted " + Language.bytesToString(acceptData));
        }

        public void channelMessageIncoming(SSIPChannel channel) {
            events.add(prefix + "message " + Language.bytesToString(channel.recv()));
        }

        public void channelClosed(SSIPChannel channel, String reason) {
            events.add(prefix + "closed " + reason);
        }

        String next() throws InterruptedException {
            // Returns null if no event comes within 5 seconds, so a missing event fails the
            // assertEquals instead of hanging the test.
            return events.poll(5, TimeUnit.SECONDS);
        }
    }

    /** A server with password "pw" that accepts service "echo" and sends each message back. */
    ServerSocket serverSocket;
    Recorder server = new Recorder("server ");

    @BeforeEach
    void startServer() throws IOException {
        // Backlog 5 on the loopback address with a system-chosen port; the tests read the port
        // back with getLocalPort.
        serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final SSIPServiceHandler handler = new SSIPServiceHandler() {
            public void channelRequested(SSIPChannel channel, String service, byte[] openData) {
                if (!service.equals("echo")) {
                    channel.reject("unknown service " + service);
                    return;
                }
                // The per-channel listener writes into the shared server recorder, not its own
                // queue, so tests read all server events in one place; sending the bytes back is
                // what gives the client its echo.
                channel.setListener(new Recorder("server ") {
                    public void channelMessageIncoming(SSIPChannel c) {
                        byte[] data = c.recv();
                        server.events.add("server message " + Language.bytesToString(data));
                        c.send(data);
                    }

                    public void channelClosed(SSIPChannel c, String reason) {
                        server.events.add("server closed " + reason);
                    }
                });
                // setListener runs before accept, so the listener is in place before the client
                // can send on the channel; "hello" is the accept data the client records as
                // "accepted hello".
                channel.accept(Language.stringToBytes("hello"));
            }

            public void connectionClosed(SSIPConnection connection, String reason) {
            }
        };
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    // Each accepted socket gets its own server-side connection, which is left
                    // running; the loop ends only when accept throws after stopServer closes the
                    // socket.
                    new SSIPConnection(serverSocket.accept(), handler,
                                       new MasterAuthenticator(Language.stringToBytes("pw")));
                }
            }
            catch (IOException e) {
                // server socket closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @AfterEach
    void stopServer() throws IOException {
        serverSocket.close();
    }

    SSIPConnection client(String password) throws IOException {
        return new SSIPConnection("localhost", serverSocket.getLocalPort(), null,
                                  new MasterAuthenticator(Language.stringToBytes(password)));
    }

    @Test
    void handshakeAcceptsRightPasswordOnly() throws IOException {
        SSIPConnection right = client("pw");
        assertTrue(right.waitForLiveConnection());
        assertFalse(right.isServer());
        right.close("done");
        // With a wrong password the handshake fails, and waitForLiveConnection returns false
        // rather than throwing.
        assertFalse(client("wrong").waitForLiveConnection());
    }

    static byte[] open(int id, String service) {
        byte[] s = Language.stringToBytes(service);
        ByteBuffer payload = ByteBuffer.allocate(4 + s.length).putInt(s.length).put(s);
        return SSIPConnection.frame(id, SSIPConnection.OPEN, payload.array());
    }

    static byte[] data(int id, String text) {
        return SSIPConnection.frame(id, SSIPConnection.DATA, Language.stringToBytes(text));
    }

    @Test
    void framesArriveSplitOrSeveralInOneRead() throws Exception {
        try (Socket raw = new Socket(InetAddress.getLoopbackAddress(), serverSocket.getLocalPort())) {
            DataInputStream in = new DataInputStream(raw.getInputStream());
            OutputStream out = raw.getOutputStream();
            // The first frame is the server's challenge: a length that counts the two header ints
            // and the payload, then channel 0, then the type. A length of 24, for example, leaves
            // 16 challenge bytes.
            byte[] challenge = new byte[in.readInt() - 8];
            assertEquals(0, in.readInt());
            assertEquals(SSIPConnection.CHALLENGE, in.readInt());
            in.readFully(challenge);
            byte[] response = new MasterAuthenticator(Language.stringToBytes("pw")).generateResponse(challenge);

            // response, open and two messages in one write
            ByteBuffer several = ByteBuffer.allocate(1000);
            several.put(SSIPConnection.frame(0, SSIPConnection.RESPONSE, response));
            several.put(open(2, "echo")).put(data(2, "one")).put(data(2, "two"));
            out.write(several.array(), 0, several.position());
            out.flush();
            assertEquals("server message one", server.next());
            assertEquals("server message two", server.next());

            // one message in odd pieces
            byte[] split = data(2, "three");
            // Cuts at 1, 3, 7 and 12 bytes fall inside the length and header fields. The sleeps
            // let each piece arrive as its own read, so the reader must keep a partial frame until
            // the rest comes.
            int[] cuts = {1, 3, 7, 12, split.length};
            int from = 0;
            for (int cut : cuts) {
                out.write(split, from, cut - from);
                out.flush();
                Thread.sleep(20);
                from = cut;
            }
            assertEquals("server message three", server.next());
        }
    }

    @Test
    void channelOpenAcceptRefuseDataAndClose() throws Exception {
        SSIPConnection c = client("pw");
        Recorder echo = new Recorder("");
        // sent before the accept comes
        SSIPChannel channel = c.connect("echo", null, echo);
        channel.send(Language.stringToBytes("ping"));
        assertEquals("accepted hello", echo.next());
        assertEquals("message ping", echo.next());
        assertEquals("server message ping", server.next());

        Recorder refused = new Recorder("");
        // The handler rejects every service but echo, and the reject reason reaches the client's
        // listener as the close reason.
        c.connect("nothing", Language.stringToBytes("x"), refused);
        assertEquals("closed unknown service nothing", refused.next());

        channel.close("done");
        assertEquals("server closed done", server.next());

        // closing the connection closes its channels on both sides
        Recorder second = new Recorder("");
        c.connect("echo", second);
        assertEquals("accepted hello", second.next());
        // The reason given to the connection's close reaches the channelClosed of each open
        // channel, on both ends.
        c.close("bye");
        assertEquals("closed bye", second.next());
        assertEquals("server closed bye", server.next());
    }
}
