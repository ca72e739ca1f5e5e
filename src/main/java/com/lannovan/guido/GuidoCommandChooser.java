package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The command chooser of a frame's tool bar: an editable combo box listing server commands
 * (entries "name" or "name (description)", set with the combo box methods such as addItem).
 * Choosing an entry from the list, or typing a name and pressing Enter, sends the command name
 * to the server as a menu selection (ClientManager.invokeServerCommand). Its current value names
 * the function the open forms belong to (GuidoForm.getDefaultsFunctionKey); while it is disabled
 * the client drops server commands (ClientManager.invokeServerCommand).
 */
public class GuidoCommandChooser extends GuidoComboBox {

    public GuidoCommandChooser() {
        super();
        setEditable(true);
        addActionListener(new ChooserListener());
    }

    public GuidoCommandChooser(Interp interp, String name, TclObject body) throws TclException {
        super(interp, name, body);
        setEditable(true);
        addActionListener(new ChooserListener());
    }

    /**
     * @return the command name of the current entry: its text up to " (", or null when empty
     */
    private String getCommandName() {
        String value = getCurrentValue();
        if (value == null) {
            return null;
        }
        int pos = value.indexOf(" (");
        if (pos != -1) {
            value = value.substring(0, pos);
        }
        value = value.trim();
        return value.length() > 0 ? value : null;
    }

    /**
     * Runs the command when the user commits a choice: an edit ended with Enter, or an entry
     * chosen while the list is open. Selections made by the program run nothing.
     */
    class ChooserListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (!"comboBoxEdited".equals(e.getActionCommand()) && !isPopupVisible()) {
                return;
            }
            String name = getCommandName();
            if (name == null) {
                return;
            }
            ClientManager cm = ClientManager.getSharedInstance();
            if (cm == null) {
                Messager.debug(GuidoCommandChooser.this, "no client manager for command " + name);
                return;
            }
            cm.invokeServerCommand(name);
        }
    }
}
