/*
 * Wraps the entity graphics area in a panel that adds two selector combo boxes below it, one for
 * the view to zoom to and one for the sheet size, and passes their choices to the EntityHelper
 * before redrawing. It also serves as a Tcl command object: cmdProc sends commands first to
 * generic object, callback and container handlers and then to its own loadBuffer, setOperationOn
 * and repaint commands. After each load or operation toggle, it rebuilds the view list from the
 * text positions of the point viewers.
 */
package com.lannovan.guido;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.CentreLineLayout;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoEntityPreviewer extends GuidoPanel {

    private GuidoEntityGraphicsArea graphicsPanel;
    private GuidoComboBox zoomTo, dimensions;

    private EntityHelper helper;

    public GuidoEntityPreviewer() {
        super();
        helper = EntityHelper.getHelper();
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        setLayout(new BorderLayout());

        // The graphics area goes in the centre, which is what we stretch
        graphicsPanel = new GuidoEntityGraphicsArea();
        addGuidoObject(graphicsPanel,"Center");

        GuidoPanel lowerPanel = new GuidoPanel();
        lowerPanel.setLayout(new CentreLineLayout());

        zoomTo = new GuidoComboBox();
        zoomTo.setEditable(true);
        zoomTo.setExclusive(true);
        zoomTo.setNullAllowed(false);
        zoomTo.setWidthBaseChar(10.0);
        zoomTo.setGuidoLabel("View");
        zoomTo.addItem("Full View");
        zoomTo.addGuidoListener(new ViewFieldListener());
        lowerPanel.addGuidoObject(zoomTo);

        dimensions = new GuidoComboBox();
        dimensions.setEditable(true);
        dimensions.setExclusive(true);
        dimensions.setNullAllowed(false);
        dimensions.setWidthBaseChar(10.0);
        dimensions.setGuidoLabel("View Sheet Size");
        // The sheet choices are the keys of the helper's sheetSizes, and "A4" is the default; the
        // same sheet is set on the helper at the end of the constructor so that the combo box and
        // the helper start out matching.
        dimensions.setMultipleItems(helper.sheetSizes.keySet().toArray(new String[0]));
        dimensions.setDefaultValue("A4");
        dimensions.addGuidoListener(new SheetsFieldListener());
        lowerPanel.addGuidoObject(dimensions);

        // Add the panel with the view and sheet size selectors below the graphics area
        addGuidoObject(lowerPanel,"South");
        helper.setCurrentSheet ("A4");
    }

    public void updateViewBrowser() {
        // The current selection is read before the items are replaced and then set again, so a
        // rebuild does not lose the chosen view.
        String currValue = zoomTo.getCurrentValue();
        Vector views = graphicsPanel.getCurrentViews();
        // "Full View" is always placed first because getCurrentViews returns only the text
        // positions of the point viewers.
        views.insertElementAt("Full View", 0);
        zoomTo.setMultipleItems(views);
        zoomTo.setCurrentValue(currValue);
        helper.setCurrentView(currValue);
        graphicsPanel.redraw();
    }

    public GuidoEntityPreviewer(Interp interp, String name, TclObject body) throws TclException {
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }

    public void guidoObjectCleanup() {
        super.guidoObjectCleanup();
        // The shared helper state is cleared when this object is cleaned up.
        EntityHelper.clearHelper ();
    }

    // =================== Listeners ===================

    private class SheetsFieldListener extends GuidoActionListenerAdapter {
        public void guidoValueChangedActionEvent(GuidoActionEvent e) {
            String sheet = dimensions.getCurrentValue();
            helper.setCurrentSheet(sheet);
            graphicsPanel.redraw();
        }
    }
    private class ViewFieldListener extends GuidoActionListenerAdapter {
        public void guidoValueChangedActionEvent(GuidoActionEvent e) {
            helper.setCurrentView(zoomTo.getCurrentValue());
            graphicsPanel.redraw();
        }
    }

    // =================== Jacl Methods =================

    private boolean processEntityPreviewerMethods(Interp interp, TclObject argv[])
            throws TclException {
        boolean processed = true;
        // argv[0] is the object's command name and argv[1] is the method, so the method's own
        // arguments begin at argv[2].
        String name = argv[0].toString();
        String cmd = argv[1].toString();

        if (cmd.equals("loadBuffer")) {
            if (argv.length == 2) {
                // With no further arguments, the buffer is loaded from the enclosing form.
                graphicsPanel.loadBuffer();
            } else {
                if (argv.length == 4) {
                    // argv[2] is the load type, for example "lines" or "Point Op 1", and argv[3]
                    // is the buffer as a Tcl variable body.
                    graphicsPanel.loadBuffer(argv[2].toString(), argv[3].toString());
                    // A selected view other than "Full View" is synced to the helper's
                    // currentView; otherwise the helper is reset to "Full View".
                    if (!"Full View".equals(zoomTo.getCurrentValue())) {
                        zoomTo.setCurrentValue(helper.currentView);
                    } else {
                        helper.setCurrentView("Full View");
                    }
                } else {
                    throw new GuidoInvalidSignatureException(interp, "loadBuffer",
                            getType_2(), getName(), Guido.getMethodSignature("loadBuffer"));
                }
            }
            // Runs after both loadBuffer forms, so the view list reflects any point viewers the
            // load created.
            updateViewBrowser();
        } else if (cmd.equals("setOperationOn")) {
            if (argv.length == 4) {
                graphicsPanel.setOperationOn(argv[2].toString(), Guido.stringToBoolean(interp, argv[3].toString()));
                updateViewBrowser();
            } else {
                throw new GuidoInvalidSignatureException(interp, "setOperationOn",
                        getType_2(), getName(), Guido.getMethodSignature("setOperationOn"));
            }
        } else if (cmd.equals("repaint")) {
            if (argv.length == 2) {
                graphicsPanel.repaint();
            } else {
                throw new GuidoInvalidSignatureException(interp, "repaint",
                        getType_2(), getName(), Guido.getMethodSignature("repaint"));
            }
        } else {
            // Returning false lets cmdProc report the command as unknown.
            processed = false;
        }
        return processed;
    }

    public void clearPreviewer() {
        graphicsPanel.clearPreviewer();
        // The view selector goes back to "Full View" because clearing removes the point viewers
        // whose positions filled the list.
        zoomTo.setCurrentValue("Full View");
    }

    public void loadBuffer(DataBuffer buf, String loadType) {
        graphicsPanel.loadBuffer(buf, loadType);
        // Rebuilds the view list after a direct Java load, in the same way the Tcl loadBuffer
        // command does.
        updateViewBrowser();
    }

    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        String name = argv[0].toString();
        String cmd = argv[1].toString();
        // Each handler returns true once it has handled the command, so the first one that matches
        // stops the chain and the previewer's own methods are tried last.
        if (!GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
            if (!GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
                if (!GuidoContainerHelper.processContainerMethods(interp, argv, this)) {
                    if (!processEntityPreviewerMethods(interp, argv)) {
                        throw new GuidoUnknownMethodException(interp,
                                "GuidoFontNameBrowser", getName(), cmd);
                    }
                }
            }
        }
    }
}
