/*
 * Keeps one shared model of the previewed sheet and turns sheet millimetres into preview pixels.
 * setCurrentSheet and setCurrentView pick a sheet and the rectangle of it in view, and setScale
 * the largest pixel area; each ends in updateScale, which fits that rectangle into the area. The
 * viewers then ask for the sample string's points, pixels or path, all derived from the same view
 * and scale, and use the static buffer readers for their settings.
 */
package com.lannovan.guido;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.HoopsColourFactory;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;

/**
 * The drawing state the entity preview shares between its graphics area and its viewers: the
 * sheet the entity is previewed on, the part of it in view, and the pixel size it is drawn at.
 * <p>
 * The preview draws a sample string on the sheet: a closed string of five points laid out across
 * the sheet. Sizes in an entity (symbol and text sizes, line weights, cliff spacing) are
 * millimetres on the sheet, so a larger sheet shows the same entity smaller. A view is either
 * "Full View" or a text position of the point and string ops ("start", "middle", "end"): the
 * preview then zooms on that place of the sample string. One helper serves the preview until
 * clearHelper drops it.
 */
public class EntityHelper {

    /** The sample string, as fractions of the sheet's width and height (y down). */
    private static final double[][] SAMPLE = {
        { 0.15, 0.20 }, { 0.80, 0.12 }, { 0.88, 0.55 }, { 0.60, 0.86 }, { 0.20, 0.72 }
    };

    /** The part of the sheet's width a zoomed view shows. */
    private static final double ZOOM = 1.0 / 3.0;

    private static EntityHelper helper = null;

    /** Sheet sizes in millimetres (width, height), by name, in the order the previewer lists them. */
    public LinkedHashMap<String, Point2D.Double> sheetSizes = new LinkedHashMap<String, Point2D.Double>();

    /** "Full View" or the text position zoomed on. */
    public String currentView = "Full View";

    /** The pixel size the part of the sheet in view is drawn at. */
    public Point scaleSize = new Point(210, 297);

    /**
     * Size of the current sheet in millimetres, as taken from sheetSizes.
     */
    private Point2D.Double sheet;
    /**
     * Rectangle of the sheet in view, in millimetres; a zoomed view may reach past the sheet's
     * edges.
     */
    private Rectangle2D.Double view;
    /**
     * The largest pixel area given by setScale; updateScale fits the view inside it.
     */
    private int areaWidth = 210;
    private int areaHeight = 300;

    private EntityHelper() {
        sheetSizes.put("A4", new Point2D.Double(210, 297));
        sheetSizes.put("A3", new Point2D.Double(297, 420));
        sheetSizes.put("A2", new Point2D.Double(420, 594));
        sheetSizes.put("A1", new Point2D.Double(594, 841));
        sheetSizes.put("A0", new Point2D.Double(841, 1189));
        sheet = sheetSizes.get("A4");
        // Has to follow the line above, since the view is built from sheet.
        setCurrentView("Full View");
    }

    public static synchronized EntityHelper getHelper() {
        if (helper == null) {
            helper = new EntityHelper();
        }
        return helper;
    }

    /**
     * Drops the helper; the next getHelper starts again from an A4 sheet in full view.
     */
    public static synchronized void clearHelper() {
        helper = null;
    }

    /**
     * Sets the largest pixel size the view may be drawn at. The view keeps its proportions.
     */
    public void setScale(int width, int height) {
        areaWidth = width;
        areaHeight = height;
        updateScale();
    }

    /**
     * A name that is not a known sheet leaves the sheet as it is.
     */
    public void setCurrentSheet(String name) {
        Point2D.Double size = (name == null) ? null : sheetSizes.get(name);
        if (size != null) {
            sheet = size;
            // Applying the view again recentres a zoom on the new sheet's sample string.
            setCurrentView(currentView);
        }
    }

    /**
     * Zooms on the place of the sample string that a text position names; "Full View", null or
     * any other name (e.g. "all") shows the whole sheet.
     */
    public void setCurrentView(String name) {
        currentView = (name == null) ? "Full View" : name;
        Point2D.Double centre = null;
        // Full view skips the lookup; any other name that getPositionPoint doesn't know returns
        // null and falls back to the whole sheet.
        if (!currentView.equals("Full View")) {
            centre = getPositionPoint(currentView);
        }
        if (centre == null) {
            view = new Rectangle2D.Double(0, 0, sheet.x, sheet.y);
        } else {
            // Example, A4 zoomed on "start": the centre is (31.5, 59.4) and the view is 70 by 99
            // mm at (-3.5, 9.9).
            double w = sheet.x * ZOOM;
            double h = sheet.y * ZOOM;
            view = new Rectangle2D.Double(centre.x - w / 2, centre.y - h / 2, w, h);
        }
        updateScale();
    }

    private void updateScale() {
        // Fits the view into the area: 70 by 99 mm in 210 by 300 pixels gives min(3, 3.03) = 3, so
        // scaleSize becomes 210 by 297.
        double s = Math.min(areaWidth / view.width, areaHeight / view.height);
        scaleSize = new Point((int) Math.round(view.width * s), (int) Math.round(view.height * s));
    }

    /**
     * @return pixels per millimetre of sheet in the current view
     */
    public double getPixelsPerMm() {
        // Reads the width only; both sides share one scale factor, so the height would differ only
        // by rounding.
        return scaleSize.x / view.width;
    }

    /**
     * @return the pixel of a point of the sheet given in millimetres
     */
    public Point2D.Double toPixels(Point2D.Double mm) {
        double s = getPixelsPerMm();
        // Every point is shifted one pixel in from the edge of the drawing area.
        return new Point2D.Double(1 + (mm.x - view.x) * s, 1 + (mm.y - view.y) * s);
    }

    /**
     * @return the points of the sample string on the current sheet, in millimetres
     */
    public Point2D.Double[] getSamplePoints() {
        Point2D.Double[] points = new Point2D.Double[SAMPLE.length];
        for (int i = 0; i < SAMPLE.length; i++) {
            points[i] = new Point2D.Double(SAMPLE[i][0] * sheet.x, SAMPLE[i][1] * sheet.y);
        }
        return points;
    }

    /**
     * @return the sample string's points in pixels, closed (the first point repeated at the end)
     */
    public Point2D.Double[] getSamplePixels() {
        Point2D.Double[] points = getSamplePoints();
        Point2D.Double[] pixels = new Point2D.Double[points.length + 1];
        for (int i = 0; i < points.length; i++) {
            pixels[i] = toPixels(points[i]);
        }
        // The first pixel is repeated so loops over segments also reach the closing segment.
        pixels[points.length] = pixels[0];
        return pixels;
    }

    /**
     * @return the closed sample string in pixels
     */
    public Path2D.Double getSamplePath() {
        Point2D.Double[] pixels = getSamplePixels();
        Path2D.Double path = new Path2D.Double();
        path.moveTo(pixels[0].x, pixels[0].y);
        for (int i = 1; i < pixels.length; i++) {
            path.lineTo(pixels[i].x, pixels[i].y);
        }
        path.closePath();
        return path;
    }

    /**
     * The place of the sample string a text position names: "start" its first point, "end" its
     * last point, "middle" half way along it (case ignored).
     * @return the place in millimetres, or null for any other position
     */
    public Point2D.Double getPositionPoint(String position) {
        Point2D.Double[] points = getSamplePoints();
        if (position.equalsIgnoreCase("start")) {
            return points[0];
        } else if (position.equalsIgnoreCase("end")) {
            return points[points.length - 1];
        } else if (position.equalsIgnoreCase("middle")) {
            // The length runs over the open string only: "end" is the fifth point, and the closing
            // segment back to the start is not counted.
            double length = 0;
            for (int i = 0; i + 1 < points.length; i++) {
                length += points[i].distance(points[i + 1]);
            }
            double left = length / 2;
            for (int i = 0; i + 1 < points.length; i++) {
                double d = points[i].distance(points[i + 1]);
                // The first segment that holds the remaining half gives the point, at fraction f
                // along that segment.
                if (left <= d) {
                    double f = left / d;
                    return new Point2D.Double(points[i].x + f * (points[i + 1].x - points[i].x),
                            points[i].y + f * (points[i + 1].y - points[i].y));
                }
                left -= d;
            }
            // A fallback for a remainder that rounding leaves past the last segment.
            return points[points.length - 1];
        }
        return null;
    }

    /**
     * @return the colour named by key in the buffer, or def when the key is missing, empty or
     *         names no colour the server knows
     */
    public static Color getColour(DataBuffer buffer, String key, Color def) {
        String name = buffer.getStringValue(key);
        if (name == null || name.trim().length() == 0) {
            return def;
        }
        // The name is trimmed before the lookup; an unknown name gives def.
        Color c = HoopsColourFactory.getColour(name.trim());
        return (c == null) ? def : c;
    }

    /**
     * @return the number under key in the buffer, or def when the key is missing or empty
     * @throws NumberFormatException when the value is not a number
     */
    public static double getNumber(DataBuffer buffer, String key, double def) {
        String value = buffer.getStringValue(key);
        if (value == null || value.trim().length() == 0) {
            return def;
        }
        // Surrounding spaces are trimmed; any other text that isn't a number throws
        // NumberFormatException to the caller.
        return Double.parseDouble(value.trim());
    }

    /**
     * @return true when the buffer's flag under key is "Y" (either case), as use_point_ops
     */
    public static boolean isSet(DataBuffer buffer, String key) {
        String value = buffer.getStringValue(key);
        return value != null && value.trim().equalsIgnoreCase("Y");
    }
}
