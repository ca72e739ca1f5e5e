/*
 * Opens the Security channel with the user's name, and records the server's verdict when
 * channelAccepted or channelClosed fires on the network side. A one-shot latch lets isOK block
 * until one of those callbacks has run, or until TIMEOUT passes. accepted and enabledClasses are
 * guarded by the object's lock, because they are written by the callbacks and read by the query
 * methods.
 */
package com.lannovan.client;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The client's session with the server's security, on the "Security" channel. The
 * open data is the user's name. The server accepts the channel when the session
 * passes its checks; the accept data lists, one per line, the licensed classes the
 * client may use. A refused or closed channel means the session is not OK.
 */
public class Security implements SSIPChannelListener {

    // how long isOK waits for the server's answer, in seconds
    private static final long TIMEOUT = 30;

    private final CountDownLatch answered = new CountDownLatch(1);
    private boolean accepted = false;
    private final HashSet<String> enabledClasses = new HashSet<String>();

    public Security(SSIPConnection connection) {
        connection.connect("Security",
                Language.stringToBytes(System.getProperty("user.name")), this);
    }

    /**
     * @return whether the server accepted this client's session; waits for its answer.
     */
    public boolean isOK() {
        try {
            // On timeout isOK does not fail: it returns accepted as it stands, false unless the
            // answer came in meanwhile.
            if (!answered.await(TIMEOUT, TimeUnit.SECONDS)) {
                Messager.println("The server did not answer the security check");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            return accepted;
        }
    }

    /**
     * @return whether the licensed class (e.g. a connector) is enabled for this client.
     */
    public synchronized boolean classEnabled(String name) {
        return enabledClasses.contains(name);
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
        synchronized (this) {
            accepted = true;
            // Empty lines are skipped; for example, accept data "A\n\nB\n" enables exactly A and
            // B.
            for (String line : Language.bytesToString(acceptData).split("\n")) {
                if (line.length() > 0) {
                    enabledClasses.add(line);
                }
            }
        }
        answered.countDown();
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        // Incoming messages are read and discarded, which drains them from the channel.
        channel.recv();
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        Messager.debug("Security channel closed: " + reason);
        synchronized (this) {
            // A close after acceptance revokes it: isOK then returns false and no class stays
            // enabled. A second countDown leaves the latch at zero.
            accepted = false;
            enabledClasses.clear();
        }
        answered.countDown();
    }
}
