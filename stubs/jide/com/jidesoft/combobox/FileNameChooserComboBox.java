/*
 * Stand-in for the JIDE commercial class com.jidesoft.combobox.FileNameChooserComboBox
 * (jide-components is not served by any registry). Written from its callers
 * (gui/XMLPropertyHandlerImpl, grid.FileNameCellEditor): a combo box whose value is a file name,
 * typed in its field or chosen in a FileChooserPanel dropped down from it.
 */
package com.jidesoft.combobox;

public class FileNameChooserComboBox extends PopupComboBox {

    public FileNameChooserComboBox() {
        super(true);
    }

    public PopupPanel createPopupComponent() {
        return new FileChooserPanel();
    }

    String toText(Object value) {
        return value == null ? "" : value.toString();
    }

    Object fromText(String text) {
        return text;
    }
}
