/*
 * Drives ReportGenerator through StubServer commands, using a temporary directory as the server's
 * file root. The generator is built on a live connection and then waits for the server's report
 * command. The test checks the CSV it writes and the server's log. The log patterns use escaped
 * newlines to match a reply of OK, or NO followed by a reason.
 */
package com.lannovan.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportGeneratorTest {

    @TempDir
    Path root;

    @Test
    void reportIsWrittenInTheAskedFormat() throws Exception {
        // The comma in the file name makes the CSV writer quote it; "hello" is 5 bytes, the size
        // expected in the third line.
        Files.writeString(root.resolve("a,b.txt"), "hello");
        StubServer server = new StubServer(0, "stub", root.toFile(), new Properties());
        server.start();
        SSIPConnection connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        try {
            assertTrue(connection.waitForLiveConnection());
            // The log line shows the generator was accepted by the server, which must happen
            // before report commands reach it.
            new ReportGenerator(connection);
            assertTrue(server.waitForLog("ReportGenerator accept", 5000));

            server.command("report .csv reports/files.csv");
            assertTrue(server.waitForLog("\\nOK", 5000));
            List<String> lines = Files.readAllLines(root.resolve("reports/files.csv"));
            assertEquals("Files of " + root.toFile().getName(), lines.get(0));
            assertEquals("Name,Size,Modified", lines.get(1));
            assertTrue(lines.get(2).startsWith("\"a,b.txt\",5,"));

            server.command("report .doc reports/files.doc");
            assertTrue(server.waitForLog("\\nNO\\nunknown report format .doc", 5000));
        }
        finally {
            connection.close("test over");
            server.stop();
        }
    }
}
