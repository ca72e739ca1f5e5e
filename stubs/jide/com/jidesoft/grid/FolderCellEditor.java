/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.FolderCellEditor (jide-grids is not
 * served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl): a file name
 * editor that chooses folders only; its value is a File.
 */
package com.jidesoft.grid;

import com.jidesoft.combobox.FileChooserPanel;
import com.jidesoft.combobox.FileNameChooserComboBox;
import com.jidesoft.combobox.PopupPanel;

import java.io.File;

import javax.swing.JFileChooser;

public class FolderCellEditor extends FileNameCellEditor {

    public FolderCellEditor() {
    }

    protected FileNameChooserComboBox createFileNameChooserComboBox() {
        return new FileNameChooserComboBox() {
            public PopupPanel createPopupComponent() {
                FileChooserPanel panel = new FileChooserPanel() {
                    protected JFileChooser createFileChooser() {
                        JFileChooser chooser = new JFileChooser();
                        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        return chooser;
                    }
                };
                panel.setTitle("Choose a folder");
                return panel;
            }
        };
    }

    public Object getCellEditorValue() {
        Object name = super.getCellEditorValue();
        return (name == null || name instanceof File) ? name : new File(name.toString());
    }
}
