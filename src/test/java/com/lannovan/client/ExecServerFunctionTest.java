/*
 * Exercises ExecServerFunction against the shared stub server, using two functions registered in
 * its FUNCTIONS table: one doubles n and returns 3, the other never answers. The tests cover the
 * reply being copied into the caller's buffer, an unknown function, an option set from the client,
 * a timeout, and a channel closed while a call waits.
 */
package com.lannovan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.data.DataBuffer;
import com.lannovan.stubserver.ExecServerFunctionService;
import com.lannovan.stubserver.StubServer;
import com.lannovan.util.SSIOption;
import com.lannovan.util.TimedOutException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ExecServerFunction takes its connection from the ClientManager, so these tests run with
 * the test JVM's one ClientManager (ClientFixture).
 */
class ExecServerFunctionTest {

    private static StubServer server;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
        ExecServerFunctionService.FUNCTIONS.put("TestDouble", (s, b) -> {
            b.setIntegerValue("n", 2 * b.getIntegerValue("n"));
            return 3;
        });
        // A null result makes the stub leave the call unanswered and log "not answered", which the
        // last two tests rely on.
        ExecServerFunctionService.FUNCTIONS.put("TestNoAnswer", (s, b) -> null);
    }

    @Test
    void execSendsTheBufferAndAdoptsTheReply() throws Exception {
        DataBuffer buffer = new DataBuffer();
        buffer.setIntegerValue("n", 21);
        // 21 goes out, the server sets n to 42 and returns 3; exec returns that code and copies
        // the reply into the same buffer.
        assertEquals(3, ExecServerFunction.exec("TestDouble", buffer));
        assertEquals(42, buffer.getIntegerValue("n"));

        // an unknown function answers -1 and leaves the values
        assertEquals(-1, ExecServerFunction.exec("NoSuchFunction", buffer));
        assertEquals(42, buffer.getIntegerValue("n"));
    }

    @Test
    void setOptionReachesTheServer() {
        ClientManager.setSSIOption("report_format", ".htm");
        assertEquals(".htm", server.getOptions().getProperty("report_format"));
        assertEquals(".htm", SSIOption.getString("report_format"));
    }

    @Test
    void unansweredCallTimesOut() {
        // Shortened so that the unanswered call fails after 300 instead of waiting the full 30000,
        // which is restored below for the tests that follow.
        ExecServerFunction.timeout = 300;
        try {
            assertThrows(TimedOutException.class, () -> ExecServerFunction.exec("TestNoAnswer", new DataBuffer()));
        }
        finally {
            ExecServerFunction.timeout = 30000;
        }
    }

    /** The server's log lines of calls it left unanswered. */
    private static long unanswered() {
        return server.getLog().stream().filter(l -> l.contains("not answered")).count();
    }

    @Test
    void closedChannelAnswersMinusOne() throws Exception {
        // an earlier test's unanswered call is in the log already: this one adds a line
        long before = unanswered();
        CompletableFuture<Integer> rc = CompletableFuture.supplyAsync(() -> {
            try {
                return ExecServerFunction.exec("TestNoAnswer", new DataBuffer());
            }
            catch (TimedOutException e) {
                return null;
            }
        });
        // Polls up to 100 times at 100 ms, about ten seconds in all, until the server has logged
        // this call as unanswered, so the channel is not closed before the request arrives.
        for (int i = 0; i < 100 && unanswered() == before; i++) {
            Thread.sleep(100);
        }
        assertTrue(unanswered() > before);
        server.channel("ExecServerFunction").close("server function channel closed");
        // A timeout would make the lambda yield null and fail this check, so the -1 must come from
        // the closed channel.
        assertEquals(-1, rc.get(5, TimeUnit.SECONDS));

        // the next call opens the channel again
        DataBuffer buffer = new DataBuffer();
        buffer.setIntegerValue("n", 1);
        assertEquals(3, ExecServerFunction.exec("TestDouble", buffer));
    }
}
