/*
 * Starts a StubServer and a ClientManager connected to it, once per JVM, and hands the server to
 * test classes. Because the method is static and synchronized, concurrent first callers still get
 * one server and one client.
 */
package com.lannovan.client;

import com.lannovan.mlt.Language;
import com.lannovan.stubserver.StubServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

/**
 * The one client of a test JVM (ClientManager refuses a second construction): the stand-in
 * server, in-process on a free loopback port and serving a copy of the project's resources (so
 * what the client saves stays in this run), and a ClientManager connected to it, showing the
 * main window of scripts/lannovan2.tcl. Test classes that need the program call server() first;
 * the first call starts both.
 */
public class ClientFixture {

    private static StubServer server = null;

    private ClientFixture() {
    }

    /**
     * @return the stand-in server the client is connected to, started with the client on the
     *      first call; its getRoot() is the copy of the resources it serves
     */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            Properties options = new Properties();
            try (InputStream in = new FileInputStream("stubs/server/options.properties")) {
                options.load(in);
            }
            // toRealPath resolves any links in the temporary path before it becomes the server's
            // root.
            Path root = Files.createTempDirectory("resources").toRealPath();
            Path resources = Paths.get("resources");
            try (Stream<Path> files = Files.walk(resources)) {
                // Files.walk lists a directory before its contents, so each directory exists
                // before files are copied into it.
                for (Path from : (Iterable<Path>) files::iterator) {
                    Path to = root.resolve(resources.relativize(from).toString());
                    if (Files.isDirectory(from)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(from, to);
                    }
                }
            }
            // Port 0 lets the system pick a free port, which is read back with getPort for the
            // client.
            StubServer started = new StubServer(0, "stub", root.toFile(), options);
            started.start();
            new ClientManager("lannovan2", "", started.getPort(), "localhost",
                    Language.stringToBytes("stub"), true, false, false);
            // server is set only after both starts succeed, so a failure leaves it null and the
            // next call tries again.
            server = started;
        }
        return server;
    }
}
