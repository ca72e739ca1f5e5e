/*
 * Tests Resources and ServerFile over a real SSIPConnection to a fresh StubServer per test,
 * serving a temporary directory. Each test starts a server on a free port and connects with a
 * MasterAuthenticator built from the same stub string given to the server. It then waits for the
 * connection to go live. Afterwards the connection is closed before the server is stopped.
 */
package com.lannovan.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourcesTest {

    @TempDir
    Path root;

    private StubServer server;
    private SSIPConnection connection;

    @BeforeEach
    void connect() throws Exception {
        server = new StubServer(0, "stub", root.toFile(), new Properties());
        server.start();
        connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        assertTrue(connection.waitForLiveConnection());
    }

    @AfterEach
    void close() {
        connection.close("test over");
        server.stop();
    }

    @Test
    void resourcesAreReadWrittenAndMissing() throws Exception {
        Files.createDirectories(root.resolve("forms"));
        Files.writeString(root.resolve("forms/a.tcl"), "GuidoForm a {}\n");
        Resources resources = new Resources(connection);

        assertEquals("GuidoForm a {}\n", resources.getAsString("forms/a.tcl"));
        // A missing text resource gives null rather than an exception, and resourceExists agrees.
        assertNull(resources.getAsString("forms/missing.tcl"));
        assertFalse(resources.resourceExists("forms/missing.tcl"));
        // a missing icon is a blank PNG
        byte[] icon = resources.getAsBytes("icons/missing.png");
        assertEquals((byte)0x89, icon[0]);
        assertEquals("PNG", new String(icon, 1, 3, "US-ASCII"));

        byte[] put = { 1, 2, 10, 0, (byte)0xff };
        // A name with the Custom: prefix is written under _written in the served directory, as the
        // last check shows, and reads back byte for byte.
        assertTrue(resources.put("Custom:forms/b.bin", put));
        assertArrayEquals(put, resources.getAsBytes("Custom:forms/b.bin"));
        assertTrue(resources.resourceExists("Custom:forms/b.bin"));
        assertTrue(Files.exists(root.resolve("_written/forms/b.bin")));
    }

    @Test
    void serverFileRoundTrip() throws Exception {
        Writer writer = new OutputStreamWriter(new ServerFile(connection, "out/notes.txt", "wt").getOutputStream());
        writer.write("first line\nsecond line\n");
        // Closing flushes the characters OutputStreamWriter still buffers; reading back before
        // this would miss them.
        writer.close();

        // Mode rt reads back, line by line, the file just written in wt mode, then reaches end of
        // input.
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new ServerFile(connection, "out/notes.txt", "rt").getInputStream()));
        assertEquals("first line", reader.readLine());
        assertEquals("second line", reader.readLine());
        assertNull(reader.readLine());

        // The exception may come from opening the stream or from the first read; both happen
        // inside the lambda.
        assertThrows(FileNotFoundException.class,
                () -> new ServerFile(connection, "out/none.txt", "rb").getInputStream().read());
    }
}
