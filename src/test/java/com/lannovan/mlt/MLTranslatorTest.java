/*
 * Exercises MLTranslator against a StubServer reached over an authenticated SSIPConnection. Each
 * test gets a fresh server on a free port and a live connection, and the translator is built on
 * that connection. Registered callbacks collect the texts, and a sync callback snapshots them so
 * the test can check that every earlier request was answered before it. Also covers lookups on a
 * closed connection, and the static helpers that embed encoded keys in text and find them again.
 */
package com.lannovan.mlt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MLTranslatorTest {

    private StubServer server;
    private SSIPConnection connection;
    private MLTranslator mlt;

    @BeforeEach
    void connect() throws Exception {
        // Port 0 lets the system pick a free port, which is read back with getPort; "stub" is the
        // password the client's MasterAuthenticator must match.
        server = new StubServer(0, "stub", new File("resources"), new Properties());
        server.start();
        connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        // A failed handshake stops the test here rather than in a later timeout.
        assertTrue(connection.waitForLiveConnection());
        mlt = new MLTranslator(connection);
    }

    @AfterEach
    void close() {
        connection.close("test over");
        server.stop();
    }

    @Test
    void translationsArriveBeforeTheSync() throws Exception {
        // Callbacks run on connection threads, so copy-on-write lists let the test thread read
        // them without locking.
        final List<String> texts = new CopyOnWriteArrayList<String>();
        final List<String> atSync = new CopyOnWriteArrayList<String>();
        final CountDownLatch synced = new CountDownLatch(1);
        mlt.registerGuidoTranslation("Open file", t -> texts.add(t));
        mlt.registerGuidoTranslation("FRM_APPLY_LABEL", (key, text) -> texts.add(key + ":" + text));
        // the server's English texts, arguments in their places; a key it has no text for (FRM_ROW)
        // comes back as itself
        Vector<String> args = new Vector<String>();
        args.add("Grades");
        args.add("/tmp/grades.png");
        mlt.registerMessageTranslation("CHART_SAVED", args, t -> texts.add(t));
        mlt.registerLegacyTranslation("Row " + MLTranslator.encodeKey("FRM_ROW") + ": "
                + MLTranslator.encodeKey("FRM_NO_BLANK"), t -> texts.add(t));
        // Texts are copied at the moment the sync fires, so the expected list shows that all four
        // earlier replies came first and in order.
        mlt.registerSync(text -> {
            atSync.addAll(texts);
            synced.countDown();
        });

        assertTrue(synced.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("Open file", "FRM_APPLY_LABEL:Apply", "Chart Grades saved as /tmp/grades.png",
                "Row FRM_ROW: The field may not be left blank"), atSync);
        assertEquals("OK", mlt.getMessageTranslation("OK").get(5, TimeUnit.SECONDS));
        assertEquals("English", mlt.getCurrentLanguage().getName());
    }

    @Test
    void closedChannelAnswersWithTheKey() throws Exception {
        // The connection is closed before the request, so it never reaches the server; the future
        // is expected to complete with the key itself instead of hanging.
        connection.close("gone");
        assertEquals("LANNOVAN_UNLICENCED",
                mlt.getMessageTranslation("LANNOVAN_UNLICENCED").get(5, TimeUnit.SECONDS));
    }

    @Test
    void encodedKeysAreFoundInText() {
        String text = "bad date: " + MLTranslator.encodeKey("DAY") + " / " + MLTranslator.encodeKey("MONTH");
        assertTrue(MLTranslator.isLegacyTranslation(text));
        assertEquals(List.of("DAY", "MONTH"), MLTranslator.getEncodedMLTKeys(text));
    }
}
