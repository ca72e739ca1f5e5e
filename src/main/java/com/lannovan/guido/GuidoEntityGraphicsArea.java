/*
 * Renders a fixed-size preview of an entity from a data buffer by stacking separate viewer layers:
 * colour fill, pattern fill, lines, one point viewer per named point or string operation, and
 * cliff. loadBuffer parses or receives a buffer and hands it to the layers chosen by a load type,
 * where an empty type means every layer, and then repaints. paintComponent composes the visible
 * layers into an off-screen image in a fixed order so that later layers draw over earlier ones. A
 * buffer carrying a noteEntity value replaces the picture with a translatable text label.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.mlt.MLTranslator;
import com.lannovan.util.ParseException;
import com.lannovan.util.TclUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;

class GuidoEntityGraphicsArea extends GuidoPanel implements MLTHandler {

    private EntityLineViewer lines = new EntityLineViewer();
    private EntityPatternFillViewer patternFill = new EntityPatternFillViewer();
    private EntityCliffViewer cliff = new EntityCliffViewer();
    private EntityColourFillViewer colourFill = new EntityColourFillViewer();
    /**
     * Maps an operation name such as "Point Op 2" or "String Op 1" to its viewer; because it is a
     * HashMap, the order in which point viewers are painted or listed is not fixed.
     */
    private HashMap pointViews = new HashMap();

    private EntityHelper helper;
    /**
     * Set by loadBuffer when the buffer holds a noteEntity value; while it is true only errorLabel
     * is drawn.
     */
    private boolean noteEntity = false;

    // A double-buffered Graphics
    Image offScrImage = null;
    Graphics offScrGC = null;

    String errorLabel = "Not a String Entity - no preview available";

    public GuidoEntityGraphicsArea() {
        super();
        helper = EntityHelper.getHelper();
        // The helper scale matches the preferred and maximum size below, so the drawing fills the
        // panel.
        helper.setScale(210, 300);
        setPreferredSize(new Dimension(210, 300));
        setMaximumSize(new Dimension(210, 300));
        setBorder(BorderFactory.createEtchedBorder());
        MLTranslator mlt = ClientManager.getMLT();
        if (mlt != null) {
            // Registers the default label text so that applyTranslatedText can later replace it
            // with a translation.
            mlt.registerGuidoTranslation(errorLabel, this);
        }
    }

    // ================ MLTHandler ========================================================

    public void applyTranslatedText(String text) {
        errorLabel = text;
        repaint();  // redraw to get translated text
    }

    // ====================================================================================


    // This is where the drawing occurs
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!noteEntity) {
            // The image is sized from the helper's scaled size with a 3-pixel margin and is
            // created again on every paint.
            offScrImage = createImage(helper.scaleSize.x + 3, helper.scaleSize.y + 3);
            offScrGC = offScrImage.getGraphics();
            // Fill
            colourFill.paintComponent((Graphics2D) offScrGC, getBackground());
            patternFill.paintComponent((Graphics2D) offScrGC, getBackground());
            // Lines
            lines.paintComponent((Graphics2D) offScrGC);
            // Points
            Iterator it = pointViews.values().iterator();
            while (it.hasNext()) {
                EntityPointViewer p = (EntityPointViewer) it.next();
                p.paintComponent((Graphics2D) offScrGC);
            }
            // Cliff
            cliff.paintComponent((Graphics2D) offScrGC);
            g.drawImage(offScrImage, 0, 0, this);
        } else {
            // A note entity has no drawable geometry, so only the label is shown here.
            g.drawString(errorLabel, 30, 250);
        }
    }

    /**
     * Point viewers are removed entirely, while the other layers are only hidden and keep their
     * loaded data; no repaint is requested here.
     */
    public void clearPreviewer() {
        pointViews.clear();
        lines.setVisible(false);
        colourFill.setVisible(false);
        patternFill.setVisible(false);
        cliff.setVisible(false);
    }

    public void redraw() {
        // Only the lines layer is asked to redraw before the repaint.
        lines.redraw();
        repaint();
    }

    // Specific Operations - lines, pf etc

    public void setOperationOn(String opType, boolean set_on) {
        if (opType.equals("lines")) {
            lines.setVisible(set_on);
        } else if (opType.equals("colourFill")) {
            colourFill.setVisible(set_on);
        } else if (opType.equals("patternFill")) {
            patternFill.setVisible(set_on);
        } else if (opType.equals("cliff")) {
            cliff.setVisible(set_on);
        } else {
            // Any name that is not one of the four layer names is treated as a point or string
            // operation name.
            setPointOps(opType, set_on);
        }
    }

    public void setPointOps(String pointName, boolean set_on) {
        // A name containing "all" toggles every viewer whose entityType appears in it; for
        // example, a name that contains a viewer's entityType shows or hides all viewers of that
        // type at once.
        if (pointName.indexOf("all") >= 0) {
            Iterator it = pointViews.values().iterator();
            while (it.hasNext()) {
                EntityPointViewer p = (EntityPointViewer) it.next();
                if (pointName.indexOf(p.entityType) >= 0) {
                    p.setVisible(set_on);
                }
            }
            repaint();
        } else {
            // Unknown point ops are ignored
            if (pointViews.containsKey(pointName)) {
                EntityPointViewer p = (EntityPointViewer) pointViews.get(pointName);
                p.setVisible(set_on);
                repaint();
            }
        }
    }

    public void setPointStyle(String pointName, DataBuffer dataBuffer) {
        EntityPointViewer p;
        if (pointViews.containsKey(pointName)) {
            p = (EntityPointViewer) pointViews.get(pointName);
        } else {
            // A new viewer starts out visible, so a newly loaded operation appears without a
            // separate setOperationOn call.
            p = new EntityPointViewer();
            p.setVisible(true);
            pointViews.put(pointName, p);
        }
        if (pointName.indexOf("Point") >= 0) {
            // The number follows the 9-character prefix "Point Op ", so "Point Op 3" gives "3" and
            // a zero-based index of 2; a name with no number after the prefix throws
            // NumberFormatException.
            Integer index = new Integer(pointName.substring(9));
            p.loadBuffer(pointName, dataBuffer, "point", index.intValue() - 1);
        } else {
            // "String Op " is 10 characters long, so "String Op 2" gives index 1.
            Integer index = new Integer(pointName.substring(10));
            p.loadBuffer(pointName, dataBuffer, "string", index.intValue() - 1);
        }
        repaint();
    }

    public Vector getCurrentViews() {
        Vector views = new Vector();
        Iterator it = pointViews.values().iterator();
        while (it.hasNext()) {
            EntityPointViewer p = (EntityPointViewer) it.next();
            // Viewers that share a text position add it only once, so the returned list holds
            // distinct positions.
            if (!views.contains(p.textPosition)) {
                views.add(p.textPosition);
            }
        }
        return views;
    }

    public void loadBuffer(String loadType, String bufferStr) {
        DataBuffer buf = ClientManager.getDataBufferFactory().create();
        try {
            TclUtils.parseVariableBody(bufferStr, buf);
        } catch (ParseException pe) {
            // The error is reported, but the buffer is still passed on below with whatever the
            // parse put into it.
            Messager.error("GuidoEntityPreviewer parse error :\n" + bufferStr + " " + pe.toString());
        }
        loadBuffer(buf, loadType);
    }

    public void loadBuffer() {
        GuidoForm form = Guido.getForm(this);
        // The empty load type reloads every layer from the form's input buffer.
        loadBuffer(form.getInputBuffer(), "");
    }

    public void loadBuffer(DataBuffer buffer, String loadType) {
        try {
            // The flag is reset on every load, so a later buffer without noteEntity brings the
            // graphics back.
            noteEntity = false;
            String entityType = buffer.getStringValue("noteEntity");
            if (entityType != null) {
                noteEntity = true;
                repaint();
                return;
            }
            // Line
            if (loadType.length() == 0 || loadType.equals("lines")) {
                lines.loadBuffer(buffer);
            }
            // String Ops
            if (loadType.length() == 0 || loadType.equals("strings") || loadType.indexOf("String Op") >= 0) {
                // A specific operation name such as "String Op 2" reloads only that viewer;
                // "strings" or an empty type reloads all of them.
                if (loadType.indexOf("String Op") >= 0) {
                    setPointStyle(loadType, buffer);
                } else {
                    DataValue val = buffer.getValue("string_ops");
                    if (val != null) {
                        int num_strings = val.cardinality();
                        String use_string_ops = buffer.getStringValue("use_string_ops");
                        // String operations are loaded only when use_string_ops is "Y" in either
                        // case; with a cardinality of 3 this creates or updates "String Op 1" to
                        // "String Op 3".
                        if ("Y".equalsIgnoreCase(use_string_ops)) {
                            for (int i = 0; i < num_strings; i++) {
                                setPointStyle("String Op " + (i + 1), buffer);
                            }
                        }
                    }
                }
            }
            // Point Ops
            if (loadType.length() == 0 || loadType.equals("points") || loadType.indexOf("Point Op") >= 0) {
                if (loadType.indexOf("Point Op") >= 0) {
                    setPointStyle(loadType, buffer);
                } else {
                    DataValue val = buffer.getValue("point_ops");
                    if (val != null) {
                        int num_points = val.cardinality();
                        String use_point_ops = buffer.getStringValue("use_point_ops");
                        if ("Y".equalsIgnoreCase(use_point_ops)) {
                            for (int i = 0; i < num_points; i++) {
                                setPointStyle("Point Op " + (i + 1), buffer);
                            }
                        }
                    }
                }
            }
            if (loadType.length() == 0 || loadType.equals("colourFill")) {
                colourFill.loadBuffer(buffer);
            }
            if (loadType.length() == 0 || loadType.equals("patternFill")) {
                patternFill.loadBuffer(buffer);
            }
            if (loadType.length() == 0 || loadType.equals("cliff")) {
                cliff.loadBuffer(buffer);
            }
        } catch (NumberFormatException e) {
            Messager.debug("GuidoEntityPreviewer loadBuffer error :\n" + buffer.toString() + " " + e.toString());
        }
        repaint();
    }
}
