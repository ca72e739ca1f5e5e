/*
 * Paints the preview background and, when the entity has a fill, the closed sample string in the
 * fill colour. It reads the sample path and the pixel size from the shared helper at paint time,
 * and since it clears the whole area it has to be painted before the other viewers or it covers
 * them.
 */
package com.lannovan.guido;

import com.lannovan.data.DataBuffer;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Draws the sheet of the entity preview and, when the entity has a colour fill, fills the sample
 * string with it. Buffer values: use_colour_fill ("Y" to fill) and fill_colour (a colour name of
 * the server's palette).
 */
class EntityColourFillViewer {

    private EntityHelper helper;
    private boolean visible = false;
    private Color colour = Color.lightGray;

    public EntityColourFillViewer() {
        helper = EntityHelper.getHelper();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A fill colour the server doesn't know is drawn light gray.
     */
    public void loadBuffer(DataBuffer buffer) {
        visible = EntityHelper.isSet(buffer, "use_colour_fill");
        colour = EntityHelper.getColour(buffer, "fill_colour", Color.lightGray);
    }

    /**
     * Clears the sheet to the background (this viewer paints first), then fills the sample
     * string when visible.
     */
    public void paintComponent(Graphics2D g, Color background) {
        g.setColor(background);
        // Running three pixels beyond scaleSize covers the one-pixel margin toPixels puts before
        // the sheet.
        g.fillRect(0, 0, helper.scaleSize.x + 3, helper.scaleSize.y + 3);
        if (visible) {
            g.setColor(colour);
            g.fill(helper.getSamplePath());
        }
    }
}
