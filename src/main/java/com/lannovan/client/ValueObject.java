/*
 * Holds one text that an MLT request delivers later, acting both as the request's MLTHandler and
 * as the Future the caller waits on. applyTranslatedText stores the first text it is given and
 * opens the latch. get blocks until then, and isDone reports whether the text has come. The latch
 * is the only link between the thread that delivers the text and the threads that wait for it.
 */
package com.lannovan.client;

import com.lannovan.mlt.MLTHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A text that arrives later, e.g. the translation returned by
 * MLTranslator.getMessageTranslation: it is the handler of the request and the
 * Future the caller waits on.
 */
public class ValueObject implements Future<String>, MLTHandler {

    /**
     * Counted down once, by the first applyTranslatedText. The countdown also makes the value
     * written before it visible to every thread that returns from await.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private String value = null;

    /**
     * The text has arrived; only the first one counts.
     */
    public synchronized void applyTranslatedText(String text) {
        // The check and the countdown sit inside a synchronized method, so when two texts arrive
        // at once only one of them is stored and later calls do nothing.
        if (done.getCount() > 0) {
            value = text;
            done.countDown();
        }
    }

    public String get() throws InterruptedException, ExecutionException {
        // Waits with no time limit. The result is null if the handler was given null, and
        // ExecutionException is never thrown.
        done.await();
        return value;
    }

    public String get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // await returns false when the time runs out before the text arrives, and that is reported
        // as TimeoutException. A zero timeout only checks once.
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return value;
    }

    /**
     * The request has already gone to the server, so it can't be cancelled.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    public boolean isCancelled() {
        return false;
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }
}
