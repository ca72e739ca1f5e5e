/*
 * Constructing an instance on a connection registers it on the alert channel. Each incoming
 * message is parsed, logged, shown through popup and passed to a snapshot of the listeners.
 * showHint reuses popup for translated text, and the shownHints set makes each key show only once.
 * The listener set and the hint set are static, so all instances share them, and each set is
 * guarded by its own lock.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.mlt.Language;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Alerts for the user: the server sends them on the "AlertPopup" channel as
 * <code>level\ntext</code> (level error, warning or info), and each pops up in a
 * window of its own that doesn't block the program. A hint is a translated message
 * the client shows once per session. The listeners (e.g. toolbars) get each alert as
 * updateStatus(level, text), so that one bound to that level can show itself.
 */
public class AlertPopup implements SSIPChannelListener {

    // the listeners; a toolbar that goes away drops out by itself
    private static final Set<StatusItem> listeners =
            Collections.newSetFromMap(new WeakHashMap<StatusItem, Boolean>());

    // the hints shown so far
    private static final HashSet<String> shownHints = new HashSet<String>();

    public AlertPopup(SSIPConnection connection) {
        // The channel callbacks below reach this object only after this registration.
        connection.connect("AlertPopup", this);
    }

    /**
     * Add a listener told of every alert.
     */
    public static void addListener(StatusItem listener) {
        synchronized (listeners) {
            // The set holds its keys weakly, so a listener stays registered only while something
            // else refers to it. Adding the same listener twice keeps one entry.
            listeners.add(listener);
        }
    }

    /**
     * Show the hint of the MLT key, the first time only.
     */
    public static void showHint(String key) {
        synchronized (shownHints) {
            // add returns false for a key already present, so the check and the mark happen in one
            // locked step and two threads can't both show the same hint. The key stays marked even
            // if no translation ever arrives.
            if (!shownHints.add(key)) {
                return;
            }
        }
        // The text comes through the handler, possibly later. popup moves the display onto the
        // event thread in either case.
        ClientManager.getMLT().registerMessageTranslation(key, null, new MLTHandler() {
            public void applyTranslatedText(String text) {
                popup(JOptionPane.INFORMATION_MESSAGE, text);
            }
        });
    }

    /**
     * Show an alert in a window of its own, on the event thread.
     */
    private static void popup(final int messageType, final String text) {
        // Callers include the channel's thread, so the dialog is built and shown on the event
        // dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane pane = new JOptionPane(text, messageType);
                JDialog dialog = pane.createDialog(ClientManager.getMainFrame(),
                        UIManager.getString("OptionPane.messageDialogTitle"));
                // Non-modal, so setVisible returns at once and several alerts can be open
                // together. Dispose-on-close frees each dialog when it is closed.
                dialog.setModal(false);
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.setVisible(true);
            }
        });
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        // Nothing was received, so no popup is shown and no listener is told.
        if (data == null) {
            return;
        }
        // Splits at the first newline only, so "warning\nDisk low\nsee log" gives level "warning"
        // and text "Disk low\nsee log". A message without a newline gives empty text.
        String[] fields = Language.bytesToString(data).split("\n", 2);
        String level = fields[0];
        String text = (fields.length > 1) ? fields[1] : "";
        // Any other level, including "info" or an unknown word, shows as information.
        int messageType = JOptionPane.INFORMATION_MESSAGE;
        if (level.equalsIgnoreCase("error")) {
            messageType = JOptionPane.ERROR_MESSAGE;
        } else if (level.equalsIgnoreCase("warning")) {
            messageType = JOptionPane.WARNING_MESSAGE;
        }
        Messager.debug("alert (" + level + "): " + text);
        popup(messageType, text);

        ArrayList<StatusItem> copy;
        synchronized (listeners) {
            // The set is copied under its lock, and the listeners are then called outside it. A
            // listener can therefore add another listener without breaking the iteration.
            copy = new ArrayList<StatusItem>(listeners);
        }
        for (StatusItem listener : copy) {
            try {
                listener.updateStatus(level, text);
            } catch (Throwable t) {
                Messager.debug("alert listener failed: " + t);
            }
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        Messager.debug("AlertPopup channel closed: " + reason);
    }
}
