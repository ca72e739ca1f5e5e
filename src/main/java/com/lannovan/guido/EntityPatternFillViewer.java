/*
 * Reads an entity's pattern fill settings from a data buffer and paints them inside the sample
 * path that EntityHelper supplies, clipped to that path. loadBuffer sets visible, pattern, colour
 * and spacing from the buffer, so it must run before paintComponent; setVisible can switch the
 * fill on or off afterwards. Line patterns are drawn by sweeping one offset across the path's
 * bounds. Dot, checker and diamond patterns are drawn by walking a grid with the same step.
 */
package com.lannovan.guido;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws the pattern fill of an entity inside the sample string. Buffer values: use_pattern_fill
 * ("Y" to fill), fill_pattern (a pattern of PatternCache: "solid", "##", "||", "==", "//", "\\\\",
 * "::", "&lt;&gt;&lt;&gt;" or "[][]"), pattern_colour (a colour name) and pattern_spacing (the
 * distance between the pattern's lines on the sheet in millimetres, 4 when not given).
 */
class EntityPatternFillViewer {

    /**
     * Shared helper that supplies the sample path and the pixels-per-millimetre scale used at
     * paint time.
     */
    private EntityHelper helper;
    private boolean visible = false;
    private String pattern = "solid";
    /**
     * Null means no colour was given, and paintComponent then picks black or white from the
     * background.
     */
    private Color colour = null;
    /**
     * Sheet millimetres between pattern lines, converted to pixels only when painting.
     */
    private double spacing = 4;

    public EntityPatternFillViewer() {
        helper = EntityHelper.getHelper();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A spacing that is not a positive number leaves the pattern fill off.
     */
    public void loadBuffer(DataBuffer buffer) {
        visible = EntityHelper.isSet(buffer, "use_pattern_fill");
        String name = buffer.getStringValue("fill_pattern");
        pattern = (name == null) ? "solid" : name.trim();
        colour = EntityHelper.getColour(buffer, "pattern_colour", null);
        try {
            // A malformed value is turned into 0 here, so the check below switches the fill off
            // instead of letting the exception escape.
            spacing = EntityHelper.getNumber(buffer, "pattern_spacing", 4);
        } catch (NumberFormatException e) {
            spacing = 0;
        }
        // Written as a negated comparison so NaN is rejected too; a plain spacing <= 0 would let
        // NaN through.
        if (!(spacing > 0)) {
            Messager.debug("EntityPatternFillViewer: bad pattern_spacing "
                    + buffer.getStringValue("pattern_spacing"));
            visible = false;
        }
    }

    /**
     * Without a pattern colour the pattern is drawn in black or white, whichever stands out from
     * the background. An unknown pattern draws nothing.
     */
    public void paintComponent(Graphics2D g, Color background) {
        if (!visible) {
            return;
        }
        Color ink = colour;
        if (ink == null) {
            // Weighted brightness with weights 3, 6 and 1 runs from 0 to 2550, and above half of
            // that the background counts as light and gets black ink. For example, a grey of
            // 128,128,128 gives 1280, so black.
            int light = background.getRed() * 3 + background.getGreen() * 6 + background.getBlue();
            ink = (light > 1275) ? Color.black : Color.white;
        }
        Path2D.Double area = helper.getSamplePath();
        // The old clip is kept so that the fill cannot spill outside the path, and the old clip is
        // restored at the end; the colour and stroke stay as set here.
        Shape oldClip = g.getClip();
        g.clip(area);
        g.setColor(ink);
        g.setStroke(new BasicStroke(1));
        Rectangle r = area.getBounds();
        // The step has a 2 pixel floor, so the loops below always advance even at a tiny scale.
        // For example, 4 mm at 3 px/mm gives a 12 pixel step.
        double step = Math.max(2, spacing * helper.getPixelsPerMm());
        // The solid pattern matches no test in the loops below, so for "solid" they run without
        // drawing.
        if (pattern.equalsIgnoreCase("solid")) {
            g.fill(area);
        }
        // The offset starts at minus the height so diagonals that begin left of the box still
        // cross all of it. For example, a 100 by 50 box with a 10 pixel step runs d from -50 up to
        // 140; parts outside the box are clipped away, and "##" draws both the vertical and
        // horizontal sets.
        for (double d = -r.height; d < r.width + r.height; d += step) {
            double x = r.x + d;
            double y = r.y + d;
            if (pattern.equals("||") || pattern.equals("##")) {
                g.draw(new Line2D.Double(x, r.y, x, r.y + r.height));
            }
            if (pattern.equals("==") || pattern.equals("##")) {
                g.draw(new Line2D.Double(r.x, y, r.x + r.width, y));
            }
            if (pattern.equals("//")) {
                // Each line rises over a square whose side is the box height, so it is a 45 degree
                // slant.
                g.draw(new Line2D.Double(x, r.y + r.height, x + r.height, r.y));
            }
            if (pattern.equals("\\\\")) {
                g.draw(new Line2D.Double(x, r.y, x + r.height, r.y + r.height));
            }
        }
        // Grid walk for the cell-based patterns, starting at the top-left corner of the bounds.
        for (double x = r.x; x < r.x + r.width; x += step) {
            for (double y = r.y; y < r.y + r.height; y += step) {
                if (pattern.equals("::")) {
                    // A 2 by 2 pixel dot centred in the cell.
                    g.fill(new Rectangle2D.Double(x + step / 2 - 1, y + step / 2 - 1, 2, 2));
                } else if (pattern.equals("[][]")
                        && (Math.round((x - r.x) / step) + Math.round((y - r.y) / step)) % 2 == 0) {
                    g.fill(new Rectangle2D.Double(x, y, step, step));
                } else if (pattern.equals("<><>")) {
                    double c = step / 2;
                    Path2D.Double diamond = new Path2D.Double();
                    diamond.moveTo(x + c, y);
                    diamond.lineTo(x + step, y + c);
                    diamond.lineTo(x + c, y + step);
                    diamond.lineTo(x, y + c);
                    diamond.closePath();
                    g.draw(diamond);
                }
            }
        }
        g.setClip(oldClip);
    }
}
