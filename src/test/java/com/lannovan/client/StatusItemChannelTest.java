/*
 * Tests StatusItemChannel against a new StubServer for each test. Each test opens a live SSIP
 * connection with the server's password, wraps it in a channel, and closes both after the test.
 * Status items record their callbacks in a queue, so a test can wait for each update in turn.
 */
package com.lannovan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StatusItemChannelTest {

    /**
     * A new server per test, made in connect and stopped in close, so log checks see only this
     * test's lines.
     */
    private StubServer server;
    private SSIPConnection connection;
    private StatusItemChannel channel;

    /** A status item that queues "key=value" or "key cleared". */
    private static class Item implements StatusItem {
        /**
         * next waits up to 5 s and returns null on a timeout, so a missing update fails the
         * equality check instead of hanging; a direct poll checks that nothing more is queued.
         */
        BlockingQueue<String> got = new LinkedBlockingQueue<String>();
        public void updateStatus(String key, String value) {
            got.add(key + "=" + value);
        }
        public void clearStatus(String key) {
            got.add(key + " cleared");
        }
        String next() throws InterruptedException {
            return got.poll(5, TimeUnit.SECONDS);
        }
    }

    @BeforeEach
    void connect() throws Exception {
        // Port 0 takes a free port, and "stub" is the password the authenticator below sends.
        server = new StubServer(0, "stub", new File("resources"), new Properties());
        server.start();
        connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        assertTrue(connection.waitForLiveConnection());
        // The channel is built only after the connection is live.
        channel = new StatusItemChannel(connection);
    }

    @AfterEach
    void close() {
        connection.close("test over");
        server.stop();
    }

    @Test
    void valuesReachRegisteredItemsBothWays() throws Exception {
        Item first = new Item();
        Item second = new Item();
        // Two items under one key both receive each server value; the server logs the registration
        // as "R" followed by the key.
        channel.registerStatusItem("tool", first);
        channel.registerStatusItem("tool", second);
        assertTrue(server.waitForLog("StatusItem in R\\ntool", 5000));

        server.command("status tool zoom");
        assertEquals("tool=zoom", first.next());
        assertEquals("tool=zoom", second.next());

        // a client value reaches the server, which hands it back to the local items
        channel.updateStatus("tool", "pan");
        assertTrue(server.waitForLog("StatusItem in U\\ntool\\npan", 5000));
        assertEquals("tool=pan", first.next());

        // an unregistered item gets nothing more
        channel.unRegisterStatusItem("tool", second);
        server.command("clear tool");
        assertEquals("tool cleared", first.next());
        // The "pan" value from before the unregister is still queued for second, but the clear
        // sent afterwards never reaches it.
        assertEquals("tool=pan", second.next());
        assertNull(second.got.poll());
    }

    @Test
    void licenceStaysUnlicensed() throws Exception {
        Item licence = new Item();
        Item fence = new Item();
        channel.registerStatusItem("licensed", licence);
        channel.registerStatusItem("fence", fence);
        // Registering under "licensed" gives an immediate false value.
        assertEquals("licensed=false", licence.next());

        // Setting, clearing and a license.* key all target the licence status, and none of them
        // may reach the licence item.
        server.command("status licensed true");
        server.command("clear licensed");
        server.command("status license.draw true");
        server.command("status fence up");
        // the fence value comes after anything the refused commands could have sent
        assertEquals("fence=up", fence.next());
        assertNull(licence.got.poll());
        assertTrue(server.waitForLog("StatusItem refused the licence status license.draw", 1000));
    }
}
