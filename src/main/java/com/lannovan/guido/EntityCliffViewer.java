/*
 * Draws short ticks at fixed intervals along each segment of the sample string, all on one side of
 * it. loadBuffer reads the settings and turns the cliff off when they can't be used.
 * paintComponent converts millimetres to pixels through the shared helper at paint time, so the
 * ticks follow the current sheet and view.
 */
package com.lannovan.guido;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Draws the cliff of an entity: ticks across the sample string, as a cliff line shows the side
 * that falls away. Buffer values: use_cliff ("Y" to draw), cliff_colour (a colour name),
 * cliff_spacing (millimetres of sheet between ticks, 3 when not given), cliff_length (the ticks'
 * length in millimetres, 2 when not given) and cliff_side ("left" or "right" of the string's
 * direction, left when not given).
 */
class EntityCliffViewer {

    private EntityHelper helper;
    private boolean visible = false;
    private Color colour = Color.black;
    private double spacing = 3;
    private double length = 2;
    private boolean right = false;

    public EntityCliffViewer() {
        helper = EntityHelper.getHelper();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A spacing or length that is not a positive number leaves the cliff off.
     */
    public void loadBuffer(DataBuffer buffer) {
        visible = EntityHelper.isSet(buffer, "use_cliff");
        colour = EntityHelper.getColour(buffer, "cliff_colour", Color.black);
        String side = buffer.getStringValue("cliff_side");
        right = side != null && side.trim().equalsIgnoreCase("right");
        try {
            spacing = EntityHelper.getNumber(buffer, "cliff_spacing", 3);
            length = EntityHelper.getNumber(buffer, "cliff_length", 2);
        } catch (NumberFormatException e) {
            // A value that is not a number sets spacing to 0 so the check below turns the cliff
            // off; length may keep its previous value.
            spacing = 0;
        }
        // Written as negations so that a NaN spacing or length also fails.
        if (!(spacing > 0) || !(length > 0)) {
            Messager.debug("EntityCliffViewer: bad cliff_spacing or cliff_length in " + buffer);
            visible = false;
        }
    }

    /**
     * Ticks start at each point of the string and follow every spacing along each segment.
     */
    public void paintComponent(Graphics2D g) {
        if (!visible) {
            return;
        }
        double s = helper.getPixelsPerMm();
        // At least two pixels, so the loop always advances: on an A0 sheet in full view, 3 mm at
        // about 0.25 pixels per mm is 0.75 pixels, raised to 2.
        double step = Math.max(2, spacing * s);
        double tick = Math.max(2, length * s);
        g.setColor(colour);
        g.setStroke(new BasicStroke(1));
        Point2D.Double[] pixels = helper.getSamplePixels();
        // The closing point makes the segment back to the start get ticks too.
        for (int i = 0; i + 1 < pixels.length; i++) {
            double dx = pixels[i + 1].x - pixels[i].x;
            double dy = pixels[i + 1].y - pixels[i].y;
            double d = Math.sqrt(dx * dx + dy * dy);
            // Coincident points give no direction and would divide by zero.
            if (d == 0) {
                continue;
            }
            // The left of the direction of travel, with y down the screen.
            double nx = dy / d;
            double ny = -dx / d;
            if (right) {
                nx = -nx;
                ny = -ny;
            }
            // Ticks fall at 0, step, 2 step and on, short of d; a segment's end is the next
            // segment's start, so it is not ticked twice.
            for (double t = 0; t < d; t += step) {
                double x = pixels[i].x + dx * t / d;
                double y = pixels[i].y + dy * t / d;
                g.draw(new Line2D.Double(x, y, x + nx * tick, y + ny * tick));
            }
        }
    }
}
