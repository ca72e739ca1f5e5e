/*
 * Runs its own StubServer, separate from the shared client, with options loaded from
 * stubs/server/options.properties, and connects to it with the "stub" key. Once SSIOption's
 * startup is waited for, its static getString must return the loaded options and null for unknown
 * names and constant entries, and the fonts vector must be filled. An option the server changes
 * later must then reach getString.
 */
package com.lannovan.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class SSIOptionTest {

    @Test
    void optionsAreReadAtStartAndFollowTheServer() throws Exception {
        Properties options = new Properties();
        try (InputStream in = new FileInputStream("stubs/server/options.properties")) {
            options.load(in);
        }
        StubServer server = new StubServer(0, "stub", new File("resources"), options);
        server.start();
        // The connection goes to getPort(), not to the 0 passed to the constructor.
        SSIPConnection connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        try {
            assertTrue(connection.waitForLiveConnection());
            Vector fonts = new Vector();
            new SSIOption(connection, fonts).waitForStart();

            assertEquals("normal", SSIOption.getString("APP_START_MODE"));
            assertEquals("none", SSIOption.getString("plot_editor"));
            assertNull(SSIOption.getString("graphics_mode"));
            // the server constants are not options
            assertNull(SSIOption.getString("constant.SSI_DEFAULT_FONT"));
            assertTrue(fonts.contains("SansSerif"));

            server.command("option report_format .pdf");
            // The change arrives asynchronously, so this polls every 20 ms for up to 5 s; the
            // assertion after the loop reports a change that never came.
            long end = System.currentTimeMillis() + 5000;
            while (!".pdf".equals(SSIOption.getString("report_format")) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            assertEquals(".pdf", SSIOption.getString("report_format"));
        }
        finally {
            // The connection is closed before the server stops, in finally, so a failing assertion
            // leaves no server running.
            connection.close("test over");
            server.stop();
        }
    }
}
