/*
 * Paints each entity viewer, loaded from one DataBuffer of malformed settings, into an image and
 * checks that only the sheet and the default light gray fill appear. It also checks how
 * EntityHelper places sample points and zooms for a text-position view. getHelper returns a helper
 * whose scale, sheet and view persist, so every test clears it afterwards.
 */
package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lannovan.data.DataBuffer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The entity viewers and their helper, on buffers built here (no colour names, so no server).
 */
class EntityViewerTest {

    @AfterEach
    void dropHelper() {
        // Without this, the scale, sheet and view set in one test would carry into the next.
        EntityHelper.clearHelper();
    }

    @Test
    void malformedPartsAreLeftOffAndTheRestIsDrawn() {
        // Every part is switched on but given a value it cannot use: a word for a weight or size,
        // a negative or non-numeric spacing, an unknown pattern, and a count where a list is
        // expected; the fill flag is a lower-case "y".
        DataBuffer b = new DataBuffer();
        b.setStringValue("use_colour_fill", "y");
        b.setStringValue("use_line", "Y");
        b.setStringValue("line_weight", "thick");
        b.setStringValue("use_cliff", "Y");
        b.setStringValue("cliff_spacing", "-1");
        b.setStringValue("use_pattern_fill", "Y");
        b.setStringValue("fill_pattern", "##");
        b.setStringValue("pattern_spacing", "x");
        b.setStringValue("point_ops(0).symbol", "+");
        b.setStringValue("point_ops(0).symbol_size", "big");
        b.setStringValue("string_ops", "3");

        EntityHelper helper = EntityHelper.getHelper();
        // The sheet is 210 by 300 units, and scaleSize is its size in pixels, which sets the image
        // size below.
        helper.setScale(210, 300);
        EntityColourFillViewer fill = new EntityColourFillViewer();
        EntityPatternFillViewer pattern = new EntityPatternFillViewer();
        EntityLineViewer line = new EntityLineViewer();
        EntityCliffViewer cliff = new EntityCliffViewer();
        EntityPointViewer point = new EntityPointViewer();
        EntityPointViewer string = new EntityPointViewer();
        // The point viewers are made visible here, since the assertions expect them to be drawn
        // from.
        point.setVisible(true);
        string.setVisible(true);
        fill.loadBuffer(b);
        pattern.loadBuffer(b);
        line.loadBuffer(b);
        cliff.loadBuffer(b);
        point.loadBuffer("Point Op 1", b, "point", 0);
        string.loadBuffer("String Op 1", b, "string", 0);

        // The image is three pixels larger than the scaled sheet, so marks drawn just past its
        // edge still land in it and are caught.
        BufferedImage image = new BufferedImage(helper.scaleSize.x + 3, helper.scaleSize.y + 3,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        fill.paintComponent(g, Color.white);
        pattern.paintComponent(g, Color.white);
        line.paintComponent(g);
        point.paintComponent(g);
        string.paintComponent(g);
        cliff.paintComponent(g);
        g.dispose();

        // Only the sheet and the default light gray fill: no line, tick, hatch or symbol.
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int rgb = image.getRGB(x, y) & 0xffffff;
                // The alpha byte is masked off, so only colour is compared.
                if (rgb != 0xffffff && rgb != (Color.lightGray.getRGB() & 0xffffff)) {
                    throw new AssertionError("drawn at " + x + "," + y + ": " + Integer.toHexString(rgb));
                }
            }
        }
        // 105, 148 is close to the middle of the 210 by 300 sheet; light gray there shows the fill
        // was drawn with its default colour even with the lower-case flag.
        Point2D.Double inside = helper.toPixels(new Point2D.Double(105, 148));
        assertEquals(Color.lightGray.getRGB(), image.getRGB((int) inside.x, (int) inside.y));
        // A string operation whose settings are malformed still ends with the text position "all".
        assertEquals("all", string.textPosition);
    }

    @Test
    void aTextPositionViewZoomsOnItsPlaceAndAnUnknownSheetIsIgnored() {
        EntityHelper helper = EntityHelper.getHelper();
        helper.setScale(210, 300);
        helper.setCurrentSheet("B5");
        // The first sample point sits at 0.15 of the sheet width: 0.15 × 210 = 31.5.
        Point2D.Double start = helper.getSamplePoints()[0];
        assertEquals(0.15 * 210, start.x, 1e-9);

        helper.setCurrentView("start");
        Point2D.Double p = helper.toPixels(start);
        // In the "start" view the start point is zoomed to the middle of the scaled area, with a
        // one-pixel margin.
        assertEquals(1 + helper.scaleSize.x / 2.0, p.x, 1);
        assertEquals(1 + helper.scaleSize.y / 2.0, p.y, 1);

        helper.setCurrentView("all");
        // Back in the "all" view the point sits in proportion again: 1 + 0.15 × scaleSize.x,
        // within a pixel.
        assertEquals(1 + 0.15 * helper.scaleSize.x, helper.toPixels(start).x, 1);
    }
}
