/*
 * Loads one point op or string op from a data buffer, under keys of the form type_ops(index).name,
 * and paints its symbol and text on the sample string. loadBuffer sets every drawing field, so it
 * runs before paintComponent; drawing happens only after setVisible(true). paintComponent first
 * gathers places: either the one sheet point named by textPosition, or one place per sample point
 * or segment midpoint. It then draws, at each place, the symbol's polylines from SymbolCache
 * scaled to symbolSize, and the text beside them.
 */
package com.lannovan.guido;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.util.FloatPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Draws one point op or string op of an entity on the sample string: a symbol and a text. The
 * ops are records of the buffer's point_ops or string_ops, one per op, each with the values
 * symbol (a symbol of SymbolCache), symbol_colour, symbol_size (millimetres of sheet, 3 when not
 * given), text, text_colour, text_size (millimetres, 2.5 when not given) and text_position:
 * "start", "middle" or "end" of the string draws the op once at that place; "all" (the default)
 * draws it at every point (point ops) or at the middle of every segment (string ops). E.g.
 * <code>point_ops(0).symbol="+"</code>.
 */
class EntityPointViewer {

    /** "point" or "string". */
    String entityType = "point";

    /** Where on the sample string the op is drawn; also the preview's view of it. */
    String textPosition = "all";

    private EntityHelper helper;
    private boolean visible = false;
    private String symbol = null;
    private Color symbolColour = Color.black;
    private double symbolSize = 3;
    private String text = null;
    private Color textColour = Color.black;
    private double textSize = 2.5;

    public EntityPointViewer() {
        helper = EntityHelper.getHelper();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Loads the op number index (from 0) of the given type ("point" or "string") from the
     * buffer. A size that is not a positive number leaves the op with nothing to draw.
     */
    public void loadBuffer(String pointName, DataBuffer buffer, String type, int index) {
        entityType = type;
        // Builds the key prefix; for example, type "string" and index 2 give "string_ops(2).".
        String key = type + "_ops(" + index + ").";
        String position = buffer.getStringValue(key + "text_position");
        // A missing or blank position falls back to "all"; any other value is kept trimmed but as
        // given.
        textPosition = (position == null || position.trim().length() == 0) ? "all" : position.trim();
        symbol = buffer.getStringValue(key + "symbol");
        text = buffer.getStringValue(key + "text");
        symbolColour = EntityHelper.getColour(buffer, key + "symbol_colour", Color.black);
        textColour = EntityHelper.getColour(buffer, key + "text_colour", Color.black);
        try {
            symbolSize = EntityHelper.getNumber(buffer, key + "symbol_size", 3);
            textSize = EntityHelper.getNumber(buffer, key + "text_size", 2.5);
        } catch (NumberFormatException e) {
            // Whichever size was malformed, symbolSize ends up 0, and the check below then clears
            // both the symbol and the text. If symbol_size failed, textSize keeps its earlier
            // value.
            symbolSize = 0;
        }
        // The negated comparisons also reject NaN.
        if (!(symbolSize > 0) || !(textSize > 0)) {
            Messager.debug("EntityPointViewer: bad size in " + pointName);
            symbol = null;
            text = null;
        }
    }

    public void paintComponent(Graphics2D g) {
        if (!visible) {
            return;
        }
        Vector<Point2D.Double> places = new Vector<Point2D.Double>();
        // A non-null point is a single sheet place and is converted to pixels; null sends control
        // to the loop that uses every sample place.
        Point2D.Double place = helper.getPositionPoint(textPosition);
        if (place != null) {
            places.add(helper.toPixels(place));
        } else {
            Point2D.Double[] pixels = helper.getSamplePixels();
            // String ops use the midpoint of each segment; for example, (0,0) and (10,4) give
            // (5,2). Fewer than two sample points give no places at all.
            for (int i = 0; i + 1 < pixels.length; i++) {
                if (entityType.equals("string")) {
                    places.add(new Point2D.Double((pixels[i].x + pixels[i + 1].x) / 2,
                            (pixels[i].y + pixels[i + 1].y) / 2));
                } else {
                    places.add(pixels[i]);
                }
            }
        }
        double s = helper.getPixelsPerMm();
        Vector<Vector<FloatPoint>> lines = null;
        if (symbol != null) {
            // lines stays null when no symbol is set, and then only the text is drawn.
            lines = SymbolCache.getCache().symbols.get(symbol);
        }
        g.setStroke(new BasicStroke(1));
        for (int i = 0; i < places.size(); i++) {
            Point2D.Double p = places.elementAt(i);
            if (lines != null) {
                // Symbol units are the symbol's size, with y up.
                double size = symbolSize * s;
                g.setColor(symbolColour);
                for (int j = 0; j < lines.size(); j++) {
                    Vector<FloatPoint> line = lines.elementAt(j);
                    for (int k = 0; k + 1 < line.size(); k++) {
                        FloatPoint a = line.elementAt(k);
                        FloatPoint b = line.elementAt(k + 1);
                        // Symbol y is subtracted because screen y grows downward. For example, the
                        // symbol point (0.5, 0.5) with a 30 pixel size lands at p plus (15, -15).
                        g.draw(new Line2D.Double(p.x + a.x * size, p.y - a.y * size,
                                p.x + b.x * size, p.y - b.y * size));
                    }
                }
            }
            if (text != null && text.length() > 0) {
                // The text sits above and to the right of the symbol.
                g.setColor(textColour);
                // The font size is the text size in pixels, never below 6; for example, 2.5 mm at
                // 4 px/mm gives 10.
                g.setFont(new Font("SansSerif", Font.PLAIN, (int) Math.max(6, Math.round(textSize * s))));
                // The offset clears half the symbol plus one pixel; for example, 3 mm at 4 px/mm
                // gives 7 pixels right and 7 up.
                double offset = symbolSize * s / 2 + 1;
                g.drawString(text, (float) (p.x + offset), (float) (p.y - offset));
            }
        }
    }
}
