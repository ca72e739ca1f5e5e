package com.lannovan.client;

import com.lannovan.mlt.Language;
import com.lannovan.stubserver.StubServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The one client of a test JVM (ClientManager refuses a second construction): the stand-in
 * server, in-process on a free loopback port and serving the project's resources, and a
 * ClientManager connected to it, showing the main window of scripts/lannovan2.tcl. Test classes that need the program call
 * server() first; the first call starts both.
 */
public class ClientFixture {

    private static StubServer server = null;

    private ClientFixture() {
    }

    /**
     * @return the stand-in server the client is connected to, started with the client on the
     *      first call
     */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            Properties options = new Properties();
            try (InputStream in = new FileInputStream("stubs/server/options.properties")) {
                options.load(in);
            }
            StubServer started = new StubServer(0, "stub", new File("resources"), options);
            started.start();
            new ClientManager("lannovan2", "", started.getPort(), "localhost",
                    Language.stringToBytes("stub"), true, false, false);
            server = started;
        }
        return server;
    }
}
