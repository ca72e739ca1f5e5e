/*
 * Keeps a process-wide copy of the server's options and adds the server's font names to a caller's
 * list. The constructor opens the channel. The accept data fills both the options and the fonts
 * and then releases waitForStart. Later O and F messages update them as the server sends them.
 * Options are static and guarded by the map's own lock, so getString and set work from any thread.
 * The font list belongs to the caller and is locked on each change.
 */
package com.lannovan.util;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The server's options (SSI options), read from the "SSIOption" channel, together
 * with the font names of the server's system.
 * <p>
 * The accept data holds one line per option, <code>key=value</code>, and one line per
 * font, <code>font=name</code>. Later changes from the server: <code>O\nkey\nvalue</code>
 * and <code>F\nfont</code>. The client changes an option with the SetSSIOption server
 * function (ClientManager.setSSIOption) and then sets its own copy with set.
 */
public class SSIOption implements SSIPChannelListener {

    /**
     * Shared by all instances and read through static getters, so the last value written by any
     * channel or by set wins.
     */
    private static final HashMap<String, String> options = new HashMap<String, String>();

    /**
     * The caller's list, filled in place; callers reading it should lock on it too, as addFont
     * does.
     */
    private final Vector fonts;
    private final CountDownLatch started = new CountDownLatch(1);

    /**
     * Open the option channel.
     * @param connection the server connection
     * @param fonts filled with the server's font names
     */
    public SSIOption(SSIPConnection connection, Vector fonts) {
        // fonts is assigned before the channel is opened, so callbacks arriving from then on find
        // it.
        this.fonts = fonts;
        connection.connect("SSIOption", this);
    }

    /**
     * Wait until the server has sent the options (or refused the channel).
     */
    public void waitForStart() {
        // This also returns after a refused channel or an interrupt, so options may still be unset
        // afterwards.
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return the option's value, null when the server has not set it.
     */
    public static String getString(String key) {
        synchronized (options) {
            return options.get(key);
        }
    }

    /**
     * Set the client's copy of an option.
     */
    public static void set(String key, String value) {
        synchronized (options) {
            options.put(key, value);
        }
    }

    private void addFont(String font) {
        synchronized (fonts) {
            // Each name is added once, however often the server sends it.
            if (!fonts.contains(font)) {
                fonts.add(font);
            }
        }
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
        String[] lines = Language.bytesToString(acceptData).split("\n");
        for (String line : lines) {
            int eq = line.indexOf('=');
            // Lines without '=' or with an empty key are skipped.
            if (eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq);
            String value = line.substring(eq + 1);
            // A key of "font" always goes to the font list, never to the options.
            if (key.equals("font")) {
                addFont(value);
            } else {
                set(key, value);
            }
        }
        started.countDown();
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        // The limit of 3 keeps newlines in an option value, e.g. "O\nnote\nline1\nline2" sets
        // "note" to "line1\nline2".
        String[] fields = Language.bytesToString(data).split("\n", 3);
        if (fields[0].equals("O") && fields.length == 3) {
            set(fields[1], fields[2]);
        } else if (fields[0].equals("F") && fields.length >= 2) {
            addFont(fields[1]);
        } else {
            // An unknown tag or a message with too few lines is logged and otherwise ignored.
            Messager.debug("SSIOption: bad message " + fields[0]);
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        Messager.debug("SSIOption channel closed: " + reason);
        // Closing also releases waitForStart so that no caller waits forever.
        started.countDown();
    }
}
