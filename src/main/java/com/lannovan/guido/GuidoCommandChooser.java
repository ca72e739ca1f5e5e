/*
 * An editable combo box sends a server command either when an entry of its open list is clicked or
 * when Enter is pressed. Two paths feed one sender: processKeyEvent handles Enter, and
 * ChooserListener handles the action events the box fires. Both pass the entry text to runCommand,
 * which cuts off any " (description)" part and hands the bare name to the shared ClientManager.
 * lastChoice is the only state the paths share; it keeps one mouse click from sending its command
 * twice.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The command chooser of a frame's tool bar: an editable combo box listing server commands
 * (entries "name" or "name (description)", set with the combo box methods such as addItem).
 * Clicking an entry of the open list, or pressing Enter on a typed name or on the entry chosen
 * in the list, sends the command name to the server as a menu selection
 * (ClientManager.invokeServerCommand). Its current value names the function the open forms
 * belong to (GuidoForm.getDefaultsFunctionKey); while it is disabled the client drops server
 * commands (ClientManager.invokeServerCommand).
 */
public class GuidoCommandChooser extends GuidoComboBox {

    /**
     * The mouse event whose choice was last run; the combo box may report one choice twice.
     */
    private AWTEvent lastChoice = null;

    /**
     * The box is made editable before the listener is attached, so typed names reach
     * processKeyEvent through the editor.
     */
    public GuidoCommandChooser() {
        super();
        setEditable(true);
        addActionListener(new ChooserListener());
    }

    /**
     * Name and body go to GuidoComboBox first; editability and the click listener are added only
     * after that constructor returns.
     */
    public GuidoCommandChooser(Interp interp, String name, TclObject body) throws TclException {
        super(interp, name, body);
        setEditable(true);
        addActionListener(new ChooserListener());
    }

    /**
     * Enter runs the entry chosen in the open list, or else the text typed in the editor. The
     * editor hands its keys to the combo box, so they all come here.
     */
    public void processKeyEvent(KeyEvent event) {
        // All three values are read before super.processKeyEvent, because the combo box's own
        // Enter handling may close the list and change the selection or editor text.
        boolean enter = event.getID() == KeyEvent.KEY_PRESSED && event.getKeyCode() == KeyEvent.VK_ENTER;
        boolean listOpen = isPopupVisible();
        Object typed = getEditor().getItem();
        super.processKeyEvent(event);
        if (enter) {
            Object chosen = getSelectedItem();
            // Example: with the list open on "SETTINGS (Edit settings)", Enter sends SETTINGS;
            // with the list closed or a blank entry chosen, the text typed before the key is sent
            // instead.
            if (listOpen && chosen != null && chosen.toString().trim().length() > 0) {
                runCommand(chosen.toString());
            } else if (typed != null) {
                runCommand(typed.toString());
            }
        }
    }

    /**
     * Sends the command named by the entry: its text up to " (". An empty entry sends nothing.
     */
    private void runCommand(String entry) {
        if (entry == null) {
            return;
        }
        int pos = entry.indexOf(" (");
        // Example: "SETTINGS (Edit settings)" has " (" at 8, giving "SETTINGS"; an entry without "
        // (" is only trimmed.
        String name = (pos != -1) ? entry.substring(0, pos).trim() : entry.trim();
        if (name.length() == 0) {
            return;
        }
        ClientManager cm = ClientManager.getSharedInstance();
        // Without a shared client manager the command is logged and dropped, not queued.
        if (cm == null) {
            Messager.debug(this, "no client manager for command " + name);
            return;
        }
        cm.invokeServerCommand(name);
    }

    /**
     * Runs an entry clicked in the open list. Selections made with the keys (moving through the
     * list) or by the program run nothing.
     */
    class ChooserListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object chosen = getSelectedItem();
            AWTEvent current = EventQueue.getCurrentEvent();
            // Requiring a visible list and a mouse event as the current event excludes key
            // navigation and programmatic setSelectedItem; comparing with lastChoice drops a
            // second action event caused by the same click.
            if (isPopupVisible() && current instanceof MouseEvent && current != lastChoice && chosen != null) {
                lastChoice = current;
                runCommand(chosen.toString());
            }
        }
    }
}
