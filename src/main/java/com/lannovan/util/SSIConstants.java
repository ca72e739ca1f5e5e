/*
 * Looks up server constants by name from a map filled once per process. The first lookup opens the
 * channel and blocks until its accept data has filled the map or the channel closes. Every later
 * lookup reads the same map. getInteger and getDouble parse the string form and fall back to -1 or
 * 0 when the constant is missing or not a number.
 */
package com.lannovan.util;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Named constants of the server (field lengths, the default font...). They are read
 * once, on the first look-up, from the "SSIConstants" channel, whose accept data holds
 * one <code>name=value</code> line per constant.
 */
public class SSIConstants implements SSIPChannelListener {

    /**
     * Stays null until the first lookup, so the channel is opened only when a constant is first
     * needed.
     */
    private static HashMap<String, String> constants = null;

    private final CountDownLatch started = new CountDownLatch(1);

    /**
     * @return the integer constant, or -1 when the server has none of that name.
     */
    public static int getInteger(String key) {
        try {
            // A missing name makes getString return null, and the trim then throws, caught here:
            // e.g. an absent key gives -1, while " 12 " gives 12.
            return Integer.parseInt(getString(key).trim());
        } catch (RuntimeException e) {
            Messager.debug("SSIConstants: no integer constant " + key);
            return -1;
        }
    }

    /**
     * @return the real constant, or 0 when the server has none of that name.
     */
    public static double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (RuntimeException e) {
            Messager.debug("SSIConstants: no real constant " + key);
            return 0;
        }
    }

    /**
     * @return the constant, or null when the server has none of that name.
     */
    public static String getString(String key) {
        return getConstants().get(key);
    }

    private static synchronized HashMap<String, String> getConstants() {
        // The class lock is held while waiting, so concurrent first callers block until the map is
        // filled instead of seeing it half-built.
        if (constants == null) {
            constants = new HashMap<String, String>();
            SSIPConnection connection = ClientManager.getSharedInstance().getConnection();
            // Without a connection the map stays empty for good, so every lookup answers null, -1
            // or 0.
            if (connection != null) {
                SSIConstants reader = new SSIConstants();
                connection.connect("SSIConstants", reader);
                try {
                    // This returns when the channel is accepted or closed. If the thread is
                    // interrupted, it returns with whatever has been read.
                    reader.started.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return constants;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
        for (String line : Language.bytesToString(acceptData).split("\n")) {
            int eq = line.indexOf('=');
            // The text is split at the first '=', so "a=b=c" stores "b=c" under "a". Lines without
            // '=' or with an empty name are skipped.
            if (eq > 0) {
                constants.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        started.countDown();
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        // Later messages carry nothing used here; they are read only to take them off the channel.
        channel.recv();
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        // A refused or closed channel still releases the waiting first lookup, which then works
        // with an empty map.
        started.countDown();
    }
}
