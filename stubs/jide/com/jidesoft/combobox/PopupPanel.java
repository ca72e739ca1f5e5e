/*
 * Stand-in for the JIDE commercial class com.jidesoft.combobox.PopupPanel (jide-components is not
 * served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl): the panel a
 * PopupComboBox drops down. It is shown with the combo's current value and ends with a choice
 * (passed back to the combo) or a cancel.
 */
package com.jidesoft.combobox;

import javax.swing.JPanel;

public class PopupPanel extends JPanel {

    /** Told of the end of the panel: a choice, or a cancel. */
    interface Listener {
        void chosen(Object value);

        void cancelled();
    }

    private Object selectedObject = null;
    private Listener listener = null;

    void setListener(Listener listener) {
        this.listener = listener;
    }

    Object getSelectedObject() {
        return selectedObject;
    }

    /** Called before the panel is shown, with the combo's current value. */
    void setSelectedObject(Object value) {
        selectedObject = value;
    }

    /** Ends the panel with a choice. */
    void choose(Object value) {
        selectedObject = value;
        if (listener != null) {
            listener.chosen(value);
        }
    }

    /** Ends the panel without a choice. */
    void cancel() {
        if (listener != null) {
            listener.cancelled();
        }
    }
}
