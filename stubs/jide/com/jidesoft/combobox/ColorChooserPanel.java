/*
 * Stand-in for the JIDE commercial class com.jidesoft.combobox.ColorChooserPanel (jide-components
 * is not served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl,
 * ColorComboBox): a palette of colour swatches to click, with optional buttons for more colours
 * (showColorChooser, a JColorChooser dialog unless overridden) and for the default colour (no
 * colour, null).
 */
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

public class ColorChooserPanel extends PopupPanel {

    /** Colour modes: the 16 basic colours, or a palette of 40. */
    public static final int PALETTE_COLOR_16 = 0;
    public static final int PALETTE_COLOR_40 = 1;

    private static final Color[] COLORS_16 = {
        Color.BLACK, Color.DARK_GRAY, Color.GRAY, Color.LIGHT_GRAY, Color.WHITE, new Color(128, 0, 0),
        Color.RED, Color.PINK, Color.ORANGE, Color.YELLOW, new Color(0, 128, 0), Color.GREEN,
        new Color(0, 0, 128), Color.BLUE, Color.CYAN, Color.MAGENTA};

    public ColorChooserPanel(int colorMode, boolean allowMoreColors, boolean allowDefaultColor) {
        setLayout(new BorderLayout(2, 2));
        setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        Color[] colors = colorMode == PALETTE_COLOR_16 ? COLORS_16 : palette40();
        JPanel swatches = new JPanel(new GridLayout(0, 8, 2, 2));
        swatches.setOpaque(false);
        for (final Color c : colors) {
            JButton swatch = new JButton();
            swatch.setBackground(c);
            swatch.setOpaque(true);
            swatch.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            swatch.setPreferredSize(new Dimension(16, 16));
            swatch.setToolTipText(c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
            swatch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    choose(c);
                }
            });
            swatches.add(swatch);
        }
        add(swatches, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new GridLayout(0, 1, 2, 2));
        buttons.setOpaque(false);
        if (allowDefaultColor) {
            JButton none = new JButton("Default");
            none.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    choose(null);
                }
            });
            buttons.add(none);
        }
        if (allowMoreColors) {
            JButton more = new JButton("More Colors...");
            more.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object current = getSelectedObject();
                    Color chosen = showColorChooser(ColorChooserPanel.this, "Choose a colour",
                        current instanceof Color ? (Color) current : Color.WHITE);
                    if (chosen != null) {
                        choose(chosen);
                    } else {
                        cancel();
                    }
                }
            });
            buttons.add(more);
        }
        if (buttons.getComponentCount() > 0) {
            add(buttons, BorderLayout.SOUTH);
        }
    }

    /** Five rows of eight: greys, then four brightnesses of eight hues. */
    private static Color[] palette40() {
        Color[] colors = new Color[40];
        for (int i = 0; i < 8; i++) {
            int v = 255 - i * 255 / 7;
            colors[i] = new Color(v, v, v);
        }
        float[] brightness = {1.0f, 0.8f, 0.6f, 0.4f};
        for (int row = 0; row < 4; row++) {
            for (int i = 0; i < 8; i++) {
                colors[8 + row * 8 + i] = Color.getHSBColor(i / 8f, row == 0 ? 0.5f : 1.0f, brightness[row]);
            }
        }
        return colors;
    }

    /** Asks for any colour; null if the user cancels. */
    protected Color showColorChooser(Component parent, String title, Color initial) {
        return JColorChooser.showDialog(parent, title, initial);
    }
}
