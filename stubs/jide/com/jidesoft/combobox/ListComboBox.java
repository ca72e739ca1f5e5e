/*
 * Stand-in for the JIDE commercial class com.jidesoft.combobox.ListComboBox (jide-components is
 * not served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl, gui/FontCell,
 * gui/PenCell, through grid.ListComboBoxCellEditor): a combo box whose drop-down is a list of the
 * model's items; editable or not.
 */
package com.jidesoft.combobox;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * This stub subclasses a plain JComboBox, unlike JIDE, whose ListComboBox extends AbstractComboBox
 * instead.
 */
public class ListComboBox extends JComboBox {

    public ListComboBox(ComboBoxModel model) {
        super(model);
    }
}
