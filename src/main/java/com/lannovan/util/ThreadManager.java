/*
 * Runs background work either on its own new thread or on one shared queue thread. invoke suits
 * work that may run alongside other work. invokeLater runs work items one at a time in the order
 * they were queued. Both wrap the work so a failure is logged and never escapes the thread.
 */
package com.lannovan.util;

import com.lannovan.gui.Messager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs work off the Swing thread. invoke starts a new thread named after the work at once;
 * invokeLater queues the work on one background thread that runs the queued work in order.
 * Anything the work throws is logged.
 */
public class ThreadManager {

    /**
     * The single queue thread is a daemon, so pending queued work does not keep the JVM running at
     * exit.
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ThreadManager queue");
            t.setDaemon(true);
            return t;
        }
    });

    public static void invoke(String name, Runnable work) {
        // The thread takes its daemon status from the thread that calls invoke.
        Thread t = new Thread(logged(name, work), name);
        t.start();
    }

    public static void invokeLater(String name, Runnable work) {
        queue.execute(logged(name, work));
    }

    /**
     * Every Throwable is caught, so one failing item cannot end the queue thread; the next queued
     * work still runs.
     */
    private static Runnable logged(final String name, final Runnable work) {
        return new Runnable() {
            public void run() {
                try {
                    work.run();
                } catch (Throwable t) {
                    Messager.debug("ThreadManager: '" + name + "' failed");
                    Messager.debug(t);
                }
            }
        };
    }
}
