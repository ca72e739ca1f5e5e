package com.lannovan.gui;

import com.lannovan.jni.NativeInterface;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.JLayeredPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 *  Special repaint manager to handle components that are otherwise lightweight
 * but need to be heavyweight to "paint over" Java2D windows in multiview.
 * These components when being painted over by a Java2D window must define a clip
 * region corresponding to the region of the component actually displayed;
 * otherwise other regions are overpainted
 */
public class LannovanRepaintManager extends RepaintManager {
    /**
     * Weak keys let a registered component be collected once nothing else refers to it.
     */
    private static WeakHashMap<Component, Object> heavies = new WeakHashMap<Component, Object>();
    static boolean enabled = false;
    
    public LannovanRepaintManager() {
        super();
        // Static flag: once any instance is created it stays true.
        enabled = true;
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Add a component that needs to be handled for clipping Java2D windows.
     * @param c    the component to be added
     */ 
    public static void addHeavy(Component c) {
        heavies.put(c, null);  // null used but ignored since WeakHashMap does not have a HashSet implementation
    }
    
    /**
     * Helper method to return the entire set of component ancestors
     * from the top-level container (the whole tree)
     * @param c    the component whose tree is requested
     * @return  a Vector of tree elements, from root to the original c
     */
    private static Vector<Component> getComponentTree(Component c) {
        Vector<Component> result = new Vector<Component>();
        while (c!=null) {
            result.insertElementAt(c, 0);
            c = c.getParent();
        }
        return result;
    }

    /**
     * Private helper method to test if sibling rectangle intersects the potentially
     * formerly obstructed rectangle, adding the intersection to the list if so.
     * @param comp the sibling whose rectangle is to be computed
     * @param heavyScreenRect the rectangle for the component to be clipped
     * @param heavy the component to be clipped; the intersection is stored in its coordinates
     * @param rects the vector receiving the intersection rectangle
     */
    private static void clipRect(Component comp, Rectangle heavyScreenRect, Component heavy, Vector<Rectangle> rects) {
        Rectangle sibPos = new Rectangle(comp.getLocationOnScreen(), comp.getSize());
        if (sibPos.intersects(heavyScreenRect)) {
            Rectangle res = sibPos.intersection(heavyScreenRect);
            Point pos = res.getLocation();
            // The covered area is sent in the heavy component's own coordinates, not screen
            // coordinates.
            SwingUtilities.convertPointFromScreen(pos, heavy);
            rects.add(new Rectangle(pos.x, pos.y, (int)res.getWidth(), (int)res.getHeight()));
        }
    }
    
    /**
     * Collect the rectangles describing the parts of the input component
     * that are covered by other showing components and so must be clipped.
     * @param heavy    the heavyweight component of interest
     * @param rects    the vector receiving the intersections relevant to the component
     */
    private static void findClippingRectangles(Component heavy, Vector<Rectangle> rects) {
        // getLocationOnScreen throws unless the component is showing, so hidden components get no
        // rectangles.
        if (!heavy.isShowing())
            return;

        Vector<Component> heavyList = getComponentTree(heavy);
        Rectangle heavyPos = new Rectangle(heavy.getLocationOnScreen(), heavy.getSize());
        // Check siblings higher up
        if (heavyList.size()>1) {
            // If list only has root container we'll get an exception from getComponentZOrder (IllegalArgumentException)
            for (int i=1; i< heavyList.size(); i++) {
                Container parent = (Container)heavyList.get(i-1); // the parent
                Component current = heavyList.get(i);
                // First consider components lower in z order at same level 
                int currentZ = parent.getComponentZOrder(current);
                for (Component sib : parent.getComponents()) { // Loop over siblings
                    if (sib!=current && sib.isShowing() && sib.isOpaque() && // We only want displayed opaque components
                        parent.getComponentZOrder(sib)<currentZ) {
                            clipRect(sib, heavyPos, heavy, rects);
                        }
                }
                // Then consider components higher up in a JLayeredPane or subclass
                if (parent instanceof JLayeredPane) {
                    JLayeredPane layers = (JLayeredPane)parent;
                    int heavyLayer = layers.getLayer(current);
                    for (Component c : layers.getComponents()) { // Loop over all components here
                        // Components in a higher layer of a JLayeredPane cover lower layers
                        // regardless of z-order.
                        if (c.isShowing() && heavy.isShowing()) {
                            int compLayer = layers.getLayer(c);
                            if (compLayer>heavyLayer)
                                clipRect(c, heavyPos, heavy, rects);
                        }
                    }
                }
            }
        }
    }

    
    /**
     * Will be invoked on a regular basis. We use this to keep all
     * Java2D heavyweight components up-to-date.
     */
    public void paintDirtyRegions() {
        for (Component c : heavies.keySet()) {
            Vector<Rectangle> rects = new Vector<Rectangle>();
            findClippingRectangles(c, rects);
            // Flattened as x, y, width, height per rectangle, e.g. two rectangles give 8 ints. An
            // uncovered component sends an empty array.
            int[] clipData = new int[rects.size()*4];
            for (int i=0; i<rects.size(); i++) {
                clipData[i*4] = rects.get(i).x;
                clipData[i*4+1] = rects.get(i).y;
                clipData[i*4+2] = rects.get(i).width;
                clipData[i*4+3] = rects.get(i).height;
            }
            // Repaints only when the native layer reports that the clip was applied.
            if (NativeInterface.setClipping(c, clipData)) {
                    c.repaint();
            }
        }
        // Normal Swing painting runs after the clips are updated.
        super.paintDirtyRegions();
    }
}
