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
        server = new StubServer(0, "stub", new File("resources"), new Properties());
        server.start();
        connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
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
        final List<String> texts = new CopyOnWriteArrayList<String>();
        final List<String> atSync = new CopyOnWriteArrayList<String>();
        final CountDownLatch synced = new CountDownLatch(1);
        mlt.registerGuidoTranslation("Open file", t -> texts.add(t));
        mlt.registerGuidoTranslation("Title", (key, text) -> texts.add(key + ":" + text));
        Vector<String> args = new Vector<String>();
        args.add("p1");
        mlt.registerMessageTranslation("HUB_CHANGE_PROFILE", args, t -> texts.add(t));
        mlt.registerLegacyTranslation("Row " + MLTranslator.encodeKey("FRM_ROW"), t -> texts.add(t));
        mlt.registerSync(text -> {
            atSync.addAll(texts);
            synced.countDown();
        });

        assertTrue(synced.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("Open file", "Title:Title", "HUB_CHANGE_PROFILE p1", "Row FRM_ROW"), atSync);
        assertEquals("OK", mlt.getMessageTranslation("OK").get(5, TimeUnit.SECONDS));
        assertEquals("English", mlt.getCurrentLanguage().getName());
    }

    @Test
    void closedChannelAnswersWithTheKey() throws Exception {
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
