/*
 * Opens a live connection to a new StubServer, builds a DataBufferFactory on it, and passes a
 * buffer in each direction. Each transfer is checked through the server's log and through the
 * factory's lookup by name. The finally block closes the connection and stops the server whatever
 * the outcome.
 */
package com.lannovan.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;

import java.io.File;
import java.time.Duration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class DataBufferTransferTest {

    @Test
    void releasedBufferArrivesWithItsValue() throws Exception {
        StubServer server = new StubServer(0, "stub", new File("resources"), new Properties());
        server.start();
        SSIPConnection connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        try {
            assertTrue(connection.waitForLiveConnection());
            DataBufferFactory factory = new DataBufferFactory(connection);
            // Server commands are sent only after the factory's channel has been accepted.
            assertTrue(server.waitForLog("DataBufferFactory accept", 5000));

            // server to client: a new buffer, named by the factory in server mode
            server.command("release {s=\"x\"}");

            // client to server: the release ends when the server grabs the buffer, which comes
            // after the server's release on the same channel
            DataBuffer buffer = factory.create();
            buffer.setIntegerValue("n", 5);
            // The release waits for the server to grab the buffer, so the 10 s timeout keeps a
            // lost grab from hanging the test.
            assertTimeoutPreemptively(Duration.ofSeconds(10), buffer::releaseOwnership);
            // The log writes the buffer with a literal backslash-n and a two-space indent before
            // each value.
            assertTrue(server.waitForLog("DataBufferFactory in RELEASE:" + buffer.getName() + "={\\n  n=5}", 1000));

            // The server's own release is logged under a server_ name followed by digits; looking
            // that name up in the factory must give the buffer holding s = "x".
            Matcher m = Pattern.compile("out RELEASE:(server_\\d+)=").matcher(String.join("\n", server.getLog()));
            assertTrue(m.find());
            assertEquals("x", factory.create(m.group(1)).getStringValue("s"));
        }
        finally {
            connection.close("test over");
            server.stop();
        }
    }
}
