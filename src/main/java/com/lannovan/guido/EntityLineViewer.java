/*
 * Turns an entity's line settings into a Java2D stroke and draws the sample path with it.
 * loadBuffer parses colour, weight, pattern, join and end, then calls redraw, which scales weight
 * and dashes from sheet millimetres to pixels through the shared helper; paintComponent only
 * draws. Because the stroke is built ahead of painting, redraw has to run again whenever the
 * helper's sheet or scale changes.
 */
package com.lannovan.guido;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Draws the line of an entity along the sample string. Buffer values, as StringLineStyles names
 * them: use_line ("Y" to draw), line_colour (a colour name), line_weight (1 to 9, a pen weight of
 * a quarter millimetre each), line_pattern (one of StringLineStyles.LINE_STYLES), line_join
 * ("&gt;" miter, ")" round, "]" bevel) and line_end ("|" butt, "(" round, "[" square).
 */
class EntityLineViewer {

    /** Millimetres of sheet per unit of line weight. */
    private static final double WEIGHT_MM = 0.25;

    /** Millimetres of sheet per unit of the dash patterns. */
    private static final double DASH_MM = 0.5;

    /**
     * The dashes of each line pattern, in the order of StringLineStyles.LINE_STYLES and the
     * units StringLineStyles draws them in; null is a solid line.
     */
    private static final float[][] DASHES = { null, { 5, 5 }, { 10, 5, 5, 5 }, { 10, 10 },
        { 10, 5, 5, 5, 5, 5 }, { 10, 5, 5, 5, 5, 5, 5, 5 }, { 20, 10 }, { 40, 10, 10, 10 },
        { 40, 10, 10, 10, 10, 10 } };

    private EntityHelper helper;
    private boolean visible = false;
    private Color colour = Color.black;
    private int weight = 1;
    private int pattern = 0;
    /**
     * join and end hold BasicStroke constants, chosen from the buffer's symbols.
     */
    private int join = BasicStroke.JOIN_MITER;
    private int end = BasicStroke.CAP_BUTT;
    private BasicStroke stroke = new BasicStroke();

    public EntityLineViewer() {
        helper = EntityHelper.getHelper();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A weight that is not a whole number from 1 to 9 leaves the line off; an unknown pattern is
     * drawn solid, an unknown join mitered and an unknown end butt, as StringLineStyles does.
     */
    public void loadBuffer(DataBuffer buffer) {
        visible = EntityHelper.isSet(buffer, "use_line");
        colour = EntityHelper.getColour(buffer, "line_colour", Color.black);
        String value = buffer.getStringValue("line_weight");
        try {
            // A missing weight means 1; an empty or non-numeric one becomes 0 and turns the line
            // off below.
            weight = (value == null) ? 1 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (weight < 1 || weight > 9) {
            Messager.debug("EntityLineViewer: bad line_weight " + value);
            visible = false;
            weight = 1;
        }
        pattern = 0;
        value = buffer.getStringValue("line_pattern");
        // There is no break, so when the same name appears twice the later index wins; matching is
        // exact, case included.
        for (int i = 0; value != null && i < StringLineStyles.LINE_STYLES.length; i++) {
            if (value.equals(StringLineStyles.LINE_STYLES[i])) {
                pattern = i;
            }
        }
        value = buffer.getStringValue("line_join");
        if (StringLineStyles.JOIN_ROUND_SYMBOL.equals(value)) {
            join = BasicStroke.JOIN_ROUND;
        } else if (StringLineStyles.JOIN_BEVEL_SYMBOL.equals(value)) {
            join = BasicStroke.JOIN_BEVEL;
        } else {
            join = BasicStroke.JOIN_MITER;
        }
        value = buffer.getStringValue("line_end");
        if (StringLineStyles.CAP_ROUND_SYMBOL.equals(value)) {
            end = BasicStroke.CAP_ROUND;
        } else if (StringLineStyles.CAP_SQUARE_SYMBOL.equals(value)) {
            end = BasicStroke.CAP_SQUARE;
        } else {
            end = BasicStroke.CAP_BUTT;
        }
        redraw();
    }

    /**
     * Works the stroke out again for the helper's current sheet and view.
     */
    public void redraw() {
        double s = helper.getPixelsPerMm();
        float[] dashes = null;
        if (DASHES[pattern] != null) {
            dashes = new float[DASHES[pattern].length];
            for (int i = 0; i < dashes.length; i++) {
                // Example on A4 in full view (1 pixel per mm): dashes of 5 and 5 become 2.5 pixels
                // each; no dash is under 1 pixel.
                dashes[i] = (float) Math.max(1, DASHES[pattern][i] * DASH_MM * s);
            }
        }
        // Weight 4 is 1 mm: 1 pixel in A4 full view, 3 pixels when zoomed at 3 pixels per mm.
        float width = (float) Math.max(1, weight * WEIGHT_MM * s);
        // Miter limit 10 and dash phase 0; the dash pattern starts at the path's first point.
        stroke = new BasicStroke(width, end, join, 10.0f, dashes, 0.0f);
    }

    public void paintComponent(Graphics2D g) {
        if (visible) {
            // The hint is left on the Graphics2D after this call.
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(colour);
            g.setStroke(stroke);
            g.draw(helper.getSamplePath());
        }
    }
}
