/*
 * Wraps a Swing scroll pane as a Tcl command object. The Jacl constructor hands the new pane to
 * GuidoObjectHelper.jaclConstructor, and cmdProc then answers Tcl method calls: first the shared
 * object, container and callback handlers, then its own scroll-size, scrollbar-policy and refresh
 * commands. Sizing goes through a GuidoLazySizer built in the no-argument constructor.
 * Character-based width and height are passed to it, and both resize events and setPreferredSize
 * mark its size as changed. The pane holds a single view, and labels, borders, tooltips and input
 * state are routed through GuidoObjectHelper and GuidoContainerHelper. Events go through a
 * per-instance GuidoEventHandler.
 */
package com.lannovan.guido;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.ScrollPaneConstants;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;

/**
 * Implementing Command lets an instance be called directly as a Tcl command whose argv[0] is the
 * object name and argv[1] the method.
 */
public class GuidoScrollPane extends JScrollPane
        implements Command, GuidoContainer, Configurable, GuidoHasBorder,
        LazySized {
    /**
     * Holds whatever GuidoContainerHelper.setGuidoLabel returned; stays null until setGuidoLabel
     * is called.
     */
    private GuidoLabel label;
    /**
     * Created in the constructor and later replaced by the value of its own cleanup() in
     * guidoObjectCleanup.
     */
    private GuidoEventHandler guidoEventHandler = null;
    /**
     * Becomes true on the first setDependent call and is never reset in this class.
     */
    private boolean dependentSet;
    /**
     * Built lazily by getAncestry, so it stays null until that method is first called.
     */
    private GuidoAncestry ancestry = null;
    /**
     * getLayoutConstraint casts this to String, so only String or null constraints can be read
     * back without a ClassCastException.
     */
    Object layoutConstraint = null;
    /**
     * Result of GuidoContainerHelper.setBorder, fed back into the label helpers, so a border set
     * before the label changes how the label is later stored and returned.
     */
    private boolean label_border;

    /**
     * Sizing calls in this class read and write sizer rather than these four fields.
     */
    protected double heightBaseChar = -1.0;
    protected int heightPixels = -1;
    protected double widthBaseChar = -1.0;
    protected int widthPixels = -1;
    /**
     * Answers both getPreferredSize and getMinimumSize, and is told about size changes from the
     * resize listener and setPreferredSize.
     */
    protected GuidoLazySizer sizer = null;

    public GuidoScrollPane() {
        // These default policies match the fallbacks that setVerticalScrollBar and
        // setHorizontalScrollBar apply to unrecognised names.
        super(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Created before the viewport and listener are installed, so no later size query or resize
        // callback meets a null sizer.
        sizer = new GuidoLazySizer(this);
        setAlignmentX(Component.LEFT_ALIGNMENT);
        setAlignmentY(Component.TOP_ALIGNMENT);
        label = null;
        label_border = false;
        guidoEventHandler = new GuidoEventHandler(this);
        // Views added later through setViewportView are placed into this GuidoViewport instead of
        // the default one.
        setViewport(new GuidoViewport());
        this.addComponentListener(new ComponentListener() {

            @Override
            public void componentResized(ComponentEvent e) {
                // Resizes only set the sizer's changed flag; moves, shows and hides are ignored.
                sizer.setSizeChanged(true);
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });
    }

    public GuidoScrollPane(Interp interp, String name, TclObject body)
            throws TclException {
        // Runs the no-argument constructor first so the sizer, event handler and viewport exist
        // before the Tcl name and body are processed.
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }

    @Override
    public String toString() {
        StringBuffer details = new StringBuffer();
        details.append("(" + getClass().getName() + ")");
        details.append("[");
        details.append(paramString());
        details.append("]");
        return (details.toString());
    }

    @Override
    public String paramString() {
        StringBuffer params = new StringBuffer();
        params.append("name=" + getName());
        return (params.toString());
    }

    @Override
    public void cmdProc(Interp interp, TclObject[] argv)
            throws TclException {
        String name = argv[0].toString();
        // Expects at least the object name and a method name in argv; shorter arrays fail here
        // with an index exception.
        String cmd = argv[1].toString();
        // Each helper returns true when it handled the call, so any method name they recognise
        // never reaches the scroll-pane branches below.
        if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
            return;
        } else if (GuidoContainerHelper.processContainerMethods(interp, argv, this)) {
            return;
        } else if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
            return;
        } else if (cmd.equals("setScrollSize")) {
            if (argv.length != 4)
                throw new GuidoInvalidSignatureException(interp, "setScrollSize", getType_2(), getName(),
                        Guido.getMethodSignature("setScrollSize"));
            else {
                setScrollSize(TclInteger.get(interp, argv[2]), TclInteger.get(interp, argv[3]));
            }
        } else if (cmd.equals("setVerticalScrollBar")) {
            if (argv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setVerticalScrollBar", getType_2(), getName(),
                        Guido.getMethodSignature("setVerticalScrollBar"));
            else
                setVerticalScrollBar(argv[2].toString());

        } else if (cmd.equals("setHorizontalScrollBar")) {
            if (argv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setHorizontalScrollBar", getType_2(), getName(),
                        Guido.getMethodSignature("setHorizontalScrollBar"));
            else
                setHorizontalScrollBar(argv[2].toString());

        } else if (cmd.equals("refresh")) {
            // Takes no arguments beyond the object name and method.
            if (argv.length != 2)
                throw new GuidoInvalidSignatureException(interp, "refresh", getType_2(), getName(),
                        Guido.getMethodSignature("refresh"));
            else
                refresh();
        } else {
            throw new GuidoUnknownMethodException(interp, "GuidoScrollPane", getName(), cmd);
        }
    }

    @Override
    public void readConfig(BufferedReader in) throws IOException {
        // Only logs; nothing is read from the reader.
        Guido.debug(this, " readConfig " + this);
    }

    @Override
    public void writeConfig(PrintWriter out, int indent) throws IOException {
        // Only logs; nothing is written to the writer.
        Guido.debug(this, " writeConfig " + this);
    }

    @Override
    public GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);

    }

    @Override
    public Dimension getSuperPreferredSize() {
        // Bypasses the sizer-based override of getPreferredSize and returns the size JScrollPane
        // computes itself.
        return super.getPreferredSize();
    }

    @Override
    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    @Override
    public String getType_2() {
        return GuidoObjectHelper.getType(this);

    }

    @Override
    public void setGuidoLabel(String newLabel) {
        // Passes the current border flag so the helper can take a border title into account when
        // storing the label.
        label = GuidoContainerHelper.setGuidoLabel(this, newLabel, label_border);
    }

    @Override
    public GuidoLabel getGuidoLabel() {
        return GuidoContainerHelper.getGuidoLabel(label, label_border);
    }

    @Override
    public String getLabelText() {
        return GuidoObjectHelper.getLabelText(this);
    }

    @Override
    public String getLabelMLTKey() {
        return GuidoObjectHelper.getLabelMLTKey(this);
    }

    /**
     * Both values are in base-character units, with rows going to height and cols to width, each
     * widened from int to double.
     */
    public void setScrollSize(int cols, int rows) {
        setHeightBaseChar(rows);
        setWidthBaseChar(cols);
    }

    @Override
    public void setWidthBaseChar(double x) {
        sizer.setWidthBaseChar(x);
    }

    @Override
    public double getWidthBaseChar() {
        return sizer.getWidthBaseChar();
    }

    @Override
    public void setHeightBaseChar(double y) {
        sizer.setHeightBaseChar(y);
    }

    @Override
    public double getHeightBaseChar() {
        return sizer.getHeightBaseChar();
    }

    @Override
    public Dimension getPreferredSize() {
        return sizer.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum equals the sizer's preferred size, so layouts cannot shrink the pane below it.
        return sizer.getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        Dimension d;
        // When the view is a GuidoTable the pane cannot grow past its preferred size; otherwise
        // the shared Guido maximum applies, and the null check also covers a pane whose viewport
        // was removed.
        if (getViewport() != null && getViewport().getView() instanceof GuidoTable)
            d = getPreferredSize();
        else
            d = Guido.getMaximumSize();
        return d;
    }

    @Override
    public void setPreferredSize(Dimension d) {
        super.setPreferredSize(d);
        // The explicit size is stored first, and then the sizer is told that its size is out of
        // date.
        sizer.setSizeChanged(true);
    }

    @Override
    public void setFontStyle(String style) {
        GuidoObjectHelper.setFontStyle(this, style);
    }

    @Override
    public String getFontStyle() {
        return GuidoObjectHelper.getFontStyle(this);
    }

    @Override
    public String getLayoutConstraint() {
        return (String) layoutConstraint;
    }

    @Override
    public void setLayoutConstraint(Object constraint) {
        layoutConstraint = constraint;
    }

    @Override
    public JToolTip createToolTip() {
        return GuidoObjectHelper.createToolTip(this);
    }

    @Override
    public Point getToolTipLocation(MouseEvent me) {
        return GuidoObjectHelper.getToolTipLocation(this, me);
    }

    @Override
    public String getToolTipText() {
        // The current Swing tooltip text is passed through GuidoObjectHelper before being
        // returned.
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        // Ignores the mouse event and reuses the plain tooltip text, so the tooltip does not vary
        // with pointer position.
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    @Override
    public void setInputAllowed(boolean b) {
        GuidoContainerHelper.setInputAllowed(this, b);

        // Only disabling triggers a parent re-layout; enabling relies on the helper alone.
        if (!b)
            refresh();
    }

    public void refresh() {
        // re-layout the parent so that its contents are updated
        Component p = getParent();
        // A pane not yet added to a container has nothing to re-layout.
        if (p == null)
            return;
        // validate only lays out invalid containers, so the parent must be invalidated first or
        // the call would do nothing.
        p.invalidate();
        p.validate();
        p.repaint();
    }

    @Override
    public boolean isInputAllowed() {
        return GuidoContainerHelper.isInputAllowed(this);
    }

    @Override
    public void setDependent(Object obj) {
        // Only GuidoObject instances get linked, and the cast means they must also be
        // GuidoUIObject; their dependency listener then receives this pane's events.
        if (!dependentSet) {
            dependentSet = true;
        }

        // if its a widget
        if (obj instanceof GuidoObject)
            addGuidoListener(((GuidoUIObject) obj).getGuidoEventHandler()
                    .getGuidoDependencyListener());
    }

    @Override
    public void addGuidoListener(GuidoEventListener l) {
        guidoEventHandler.addGuidoListener(l);
    }

    @Override
    public void removeGuidoListener(GuidoEventListener l) {
        guidoEventHandler.removeGuidoListener(l);
    }

    @Override
    public void fireGuidoActionEvent(String type) {
        guidoEventHandler.fireGuidoActionEvent(type);
    }

    @Override
    public void fireGuidoDependencyEvent() {
        guidoEventHandler.fireGuidoDependencyEvent();
    }

    @Override
    public void fireGuidoValidationEvent() {
        guidoEventHandler.fireGuidoValidationEvent();
    }

    @Override
    public GuidoEventHandler getGuidoEventHandler() {
        return guidoEventHandler;
    }

    @Override
    public Ancestry getAncestry() {
        // Later calls return the same ancestry instance.
        if (ancestry == null)
            ancestry = new GuidoAncestry(this);
        return ancestry;
    }

    @Override
    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);
        // The field takes cleanup()'s return value, and the null check keeps a second cleanup from
        // dereferencing a null handler.
        if (guidoEventHandler != null)
            guidoEventHandler = guidoEventHandler.cleanup();
    }

    @Override
    public void addGuidoObject(Object obj) {
        // Only one view is kept: each add replaces the current viewport view, and obj must be a
        // Component.
        setViewportView((Component) obj);
    }

    @Override
    public void addGuidoObject(Object obj, Object constraint) {
        // The constraint is ignored, as a scroll pane holds only its single view.
        setViewportView((Component) obj);
    }

    @Override
    public void removeGuidoObject(Object obj) {
        // obj is ignored and the whole viewport is dropped, which is why getMaximumSize checks
        // getViewport() for null.
        setViewport(null);
    }

    @Override
    public void setBorder(String type, boolean label_flag) {
        // The returned flag is kept so that later setGuidoLabel and getGuidoLabel calls match the
        // border style.
        label_border = GuidoContainerHelper.setBorder(this, label, type, label_flag);
    }

    public void setVerticalScrollBar(String type) {
        // Names are matched case-insensitively ("always", "never", "asneeded"); any other value
        // gives ALWAYS, the same as the constructor's default.
        if (type.equalsIgnoreCase("always"))
            super.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        else if (type.equalsIgnoreCase("never"))
            super.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        else if (type.equalsIgnoreCase("asneeded"))
            super.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        else
            super.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    }

    public void setHorizontalScrollBar(String type) {
        // Same names as the vertical case, but any unrecognised value gives AS_NEEDED, again
        // matching the constructor's default.
        if (type.equalsIgnoreCase("always"))
            super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        else if (type.equalsIgnoreCase("never"))
            super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        else if (type.equalsIgnoreCase("asneeded"))
            super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        else
            super.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    @Override
    public void setBorderTitleAlignment(String justification) {
        GuidoContainerHelper.setBorderTitleAlignment(this, justification);
    }

    @Override
    public void setBorderTitlePosition(String position) {
        GuidoContainerHelper.setBorderTitlePosition(this, position);
    }

    /**
     * Stores the properties 
     */
    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    @Override
    public void setGuidoProperty(String key, Object value) {
        // HashMap permits null values, so a later get cannot tell a missing key from a key stored
        // with null.
        guido_properties.put(key, value);
    }

    @Override
    public Object getGuidoProperty(String key) {
        return guido_properties.get(key);
    }

    @Override
    public void clearGuidoProperties() {
        guido_properties.clear();
    }

}
