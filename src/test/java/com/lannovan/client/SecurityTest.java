/*
 * Connects to a StubServer serving the project's resources directory and checks that a session is
 * accepted with no class enabled. It then checks that ClientServerSync registers with the server
 * and reaches its synced state after the server's sync command.
 */
package com.lannovan.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;

import java.io.File;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class SecurityTest {

    @Test
    void sessionIsAcceptedWithNoClassEnabled() throws Exception {
        StubServer server = new StubServer(0, "stub", new File("resources"), new Properties());
        server.start();
        SSIPConnection connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        try {
            assertTrue(connection.waitForLiveConnection());
            Security security = new Security(connection);
            assertTrue(security.isOK());
            assertFalse(security.classEnabled("DraftSight Connector"));

            // the server waits for the client's event thread
            new ClientServerSync(connection);
            // Constructing ClientServerSync is enough for the server to log that it accepted it;
            // the test waits on the server's log rather than on the client.
            assertTrue(server.waitForLog("ClientServerSync accept", 5000));
            server.command("sync");
            assertTrue(server.waitForLog("ClientServerSync in SYNC\\n1", 5000));
        }
        finally {
            connection.close("test over");
            server.stop();
        }
    }
}
