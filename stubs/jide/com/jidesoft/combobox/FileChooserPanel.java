/*
 * Stand-in for the JIDE commercial class com.jidesoft.combobox.FileChooserPanel (jide-components
 * is not served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl,
 * FileNameChooserComboBox): a titled panel holding a file chooser (from createFileChooser) that
 * opens at the current file; approving a file chooses its path, cancelling closes the panel.
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

public class FileChooserPanel extends PopupPanel {

    private final JLabel titleLabel = new JLabel();
    private JFileChooser fileChooser = null;

    public FileChooserPanel() {
        setLayout(new BorderLayout());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        titleLabel.setVisible(false);
        add(titleLabel, BorderLayout.NORTH);
    }

    public void setTitle(String title) {
        titleLabel.setText(title);
        titleLabel.setVisible(title != null && title.length() > 0);
    }

    /** The chooser shown in the panel; subclasses set filters and selection modes. */
    protected JFileChooser createFileChooser() {
        return new JFileChooser();
    }

    void setSelectedObject(Object value) {
        super.setSelectedObject(value);
        if (fileChooser == null) {
            fileChooser = createFileChooser();
            fileChooser.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())
                        && fileChooser.getSelectedFile() != null) {
                        choose(fileChooser.getSelectedFile().getPath());
                    } else {
                        cancel();
                    }
                }
            });
            add(fileChooser, BorderLayout.CENTER);
        }
        if (value != null && value.toString().length() > 0) {
            File file = new File(value.toString());
            if (file.isDirectory() && fileChooser.getFileSelectionMode() == JFileChooser.FILES_ONLY) {
                fileChooser.setCurrentDirectory(file);
            } else {
                fileChooser.setSelectedFile(file);
            }
        }
    }
}
