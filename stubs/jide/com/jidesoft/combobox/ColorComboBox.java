/*
 * Stand-in for the JIDE commercial class com.jidesoft.combobox.ColorComboBox (jide-components is
 * not served by any registry). Written from its callers (gui/XMLPropertyHandlerImpl,
 * guido/GuidoBrowser, grid.ColorCellEditor): a combo box whose value is a Color, shown as a
 * swatch and its RGB text, chosen from a ColorChooserPanel palette.
 */
package com.jidesoft.combobox;

import java.awt.Color;

import javax.swing.BorderFactory;

public class ColorComboBox extends PopupComboBox {

    private final int colorMode = ColorChooserPanel.PALETTE_COLOR_40;
    private final boolean allowMoreColors = true;
    private final boolean allowDefaultColor = false;

    public ColorComboBox() {
        super(false);
    }

    public int getColorMode() {
        return colorMode;
    }

    public boolean isAllowMoreColors() {
        return allowMoreColors;
    }

    public boolean isAllowDefaultColor() {
        return allowDefaultColor;
    }

    public PopupPanel createPopupComponent() {
        return new ColorChooserPanel(getColorMode(), isAllowMoreColors(), isAllowDefaultColor());
    }

    /** Shows the colour as a swatch at the start of the field. */
    public void setSelectedItem(Object item) {
        super.setSelectedItem(item);
        Color swatch = item instanceof Color ? (Color) item : getField().getBackground();
        getField().setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 1, 1, 14, swatch),
            BorderFactory.createEmptyBorder(0, 2, 0, 2)));
    }

    String toText(Object value) {
        if (!(value instanceof Color)) {
            return "";
        }
        Color c = (Color) value;
        return c.getRed() + ", " + c.getGreen() + ", " + c.getBlue();
    }

    /** The field can't be typed in; its text stands for the chosen colour. */
    Object fromText(String text) {
        return getSelectedItem();
    }
}
