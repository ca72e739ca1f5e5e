/*
 * Checks that ServerApp.exec returns "-1" both for an application the server does not know and for
 * one still running when its GUI channel closes. The test opens a second connection to the stub
 * server and swaps it by reflection into the shared ClientManager's private channel field, so
 * closing it leaves the shared channel alone. The finally block puts the old channel back,
 * releases the blocked application and unregisters it.
 */
package com.lannovan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.SSIGUIService;
import com.lannovan.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Server applications run on the GUI channel of the test JVM's one ClientManager
 * (ClientFixture); here that channel is, for the test, one of a connection of its own.
 */
class ServerAppTest {

    @Test
    void anApplicationsWaitEndsWhenItsGuiChannelCloses() throws Exception {
        StubServer server = ClientFixture.server();
        CountDownLatch release = new CountDownLatch(1);
        // The application blocks on the latch until the finally block, so only the channel's close
        // can end the wait of exec.
        SSIGUIService.APPS.put("TEST NO END", (s, p) -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        });
        SSIPConnection connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        assertTrue(connection.waitForLiveConnection());
        ClientSSIGUIChannel channel = new ClientSSIGUIChannel();
        channel.Init(connection);
        channel.waitForStart();
        // The test relies on ServerApp reaching this field through ClientManager; it also
        // registers its result handler on the new channel, because that channel differs from the
        // last one used.
        Field field = ClientManager.class.getDeclaredField("clientSSIGUIChannel");
        field.setAccessible(true);
        Object shared = field.get(ClientManager.getSharedInstance());
        field.set(ClientManager.getSharedInstance(), channel);
        try {
            // an unknown application's -1 comes back on the new channel
            assertEquals("-1", CompletableFuture.supplyAsync(() -> ServerApp.exec("TEST NO SUCH APP"))
                    .get(10, TimeUnit.SECONDS));
            CompletableFuture<String> result = CompletableFuture.supplyAsync(() -> ServerApp.exec("TEST NO END"));
            // Waiting for the server to log the request means exec is already waiting, so the "-1"
            // comes from ClientSSIGUIChannel.channelClosed calling ServerApp.channelClosed, not
            // from a failed send.
            assertTrue(server.waitForLog("TEST NO END", 10000));
            connection.close("test over");
            assertEquals("-1", result.get(10, TimeUnit.SECONDS));
        } finally {
            field.set(ClientManager.getSharedInstance(), shared);
            connection.close("test over");
            // Without the release the stub's thread would stay blocked after the test.
            release.countDown();
            SSIGUIService.APPS.remove("TEST NO END");
        }
    }
}
