/*
 * Builds a dialog from a family list, a style list and a size spinner, and every change to any of
 * them refreshes one preview label through updatePreview and currentFont. showDialog is the only
 * way in: it finds the owner window, centres the modal dialog, shows it and blocks until OK or
 * Cancel hides it. OK stores the font read from the controls in chosen, and Cancel clears it.
 * showDialog returns that field after disposing the dialog.
 */
package com.lannovan.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog for picking a font of this machine: family, style and size, with a sample text
 * drawn in the font picked.
 */
public class FontChooser extends JDialog {

    /**
     * The order matches Font's style constants (PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3), so a
     * list index is used directly as a style, and a style directly as an index.
     */
    private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };

    private JList families;
    private JList styles;
    private JSpinner size;
    private JLabel preview;
    /**
     * Stays null unless OK is pressed; closing the dialog by its frame also leaves it null, since
     * a JDialog hides on close by default.
     */
    private Font chosen = null;

    private FontChooser(Window owner, String title, Font font, String previewText) {
        super(owner, title, ModalityType.APPLICATION_MODAL);

        // The family names of the fonts installed on this machine.
        families = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        families.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        styles = new JList(STYLES);
        styles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Starts at 12 points and steps by 1 between 4 and 144.
        size = new JSpinner(new SpinnerNumberModel(12, 4, 144, 1));
        preview = new JLabel(previewText, JLabel.CENTER);
        preview.setPreferredSize(new Dimension(360, 60));
        preview.setBorder(BorderFactory.createEtchedBorder());

        if (font != null) {
            // A family that is not in the list leaves no selection, and currentFont then falls
            // back to the first family.
            families.setSelectedValue(font.getFamily(), true);
            styles.setSelectedIndex(font.getStyle());
            size.setValue(Integer.valueOf(font.getSize()));
        } else {
            styles.setSelectedIndex(0);
        }

        // The listeners are added after the starting selection is set, so setting it triggers no
        // update; the explicit updatePreview call below covers that.
        ListSelectionListener listListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updatePreview();
            }
        };
        families.addListSelectionListener(listListener);
        styles.addListSelectionListener(listListener);
        size.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updatePreview();
            }
        });

        JPanel lists = new JPanel(new GridLayout(1, 2, 8, 0));
        JScrollPane familyPane = new JScrollPane(families);
        familyPane.setPreferredSize(new Dimension(220, 180));
        lists.add(familyPane);
        JPanel styleAndSize = new JPanel(new BorderLayout(0, 8));
        styleAndSize.add(new JScrollPane(styles), BorderLayout.CENTER);
        styleAndSize.add(size, BorderLayout.SOUTH);
        lists.add(styleAndSize);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chosen = currentFont();
                setVisible(false);
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chosen = null;
                setVisible(false);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        // Pressing Enter in the dialog acts as OK.
        getRootPane().setDefaultButton(ok);

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(lists, BorderLayout.CENTER);
        content.add(preview, BorderLayout.SOUTH);
        getContentPane().add(content, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        updatePreview();
        pack();
    }

    /**
     * @return the font picked in the dialog; the first family while none is picked
     */
    private Font currentFont() {
        String family = (String) families.getSelectedValue();
        if (family == null) {
            family = (String) families.getModel().getElementAt(0);
        }
        // With no style selected the index is -1, which counts as plain.
        int style = Math.max(0, styles.getSelectedIndex());
        // The spinner's number model holds Integer values, so this cast holds.
        return new Font(family, style, ((Integer) size.getValue()).intValue());
    }

    private void updatePreview() {
        preview.setFont(currentFont());
    }

    /**
     * Shows the dialog, opened on the font, until the user applies or cancels it.
     *
     * @return the font applied, null when cancelled
     */
    public static Font showDialog(Component owner, String title, Font font, String previewText) {
        // A component that is not itself a window lends its window ancestor; a null owner, or one
        // not yet inside a window, leaves the dialog without an owner.
        Window window = (owner == null) ? null
            : (owner instanceof Window) ? (Window) owner : SwingUtilities.getWindowAncestor(owner);
        FontChooser chooser = new FontChooser(window, title, font, previewText);
        SwingTools.moveComponentToScreenCentre(chooser);
        // Blocks here, since the dialog is application modal, until OK, Cancel or the close button
        // hides it.
        chooser.setVisible(true);
        chooser.dispose();
        // The field can still be read after dispose, which frees only the window's native
        // resources.
        return chooser.chosen;
    }
}
