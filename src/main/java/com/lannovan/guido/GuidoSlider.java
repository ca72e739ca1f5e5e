/*
 * A slider widget for Tcl-scripted forms that shows decimal server values as integer slider
 * positions through a resolution factor and reports moves back to a server function. Scripts drive
 * it through cmdProc, which tries the shared object, widget, validation and callback handlers
 * before its own orientation, tick, legend, bound and increment commands. Values for the status
 * keys registered through setStatusItem, and the setMinimum, setMaximum and setIncrement commands,
 * go through updateStatus, which multiplies by INCREASED_RESOLUTION and applies the result on the
 * Swing event thread. In the other direction, updateServer divides the position back out and sends
 * it to the function named by setUpdateMethod. Positions are snapped to the increment in setValue,
 * and form defaults and last values are fetched and saved through data buffers keyed by the
 * enclosing form's defaults keys.
 */
package com.lannovan.guido;

import com.jidesoft.swing.JideSwingUtilities;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.StatusItem;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.util.TimedOutException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSliderUI;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoSlider extends JSlider
        implements Command, GuidoWidget, Configurable, StatusItem, GuidoSettable {

    /**
     * Scale between the decimal values exchanged with the server and the slider's integer
     * positions: incoming values are multiplied by it and truncated, outgoing positions are
     * divided by it. With 10, a server value of 2.5 becomes position 25, and position 25 is sent
     * back as 2.5.
     */
    private double INCREASED_RESOLUTION = 10d;

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Instance variables
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    /**
     * Set once setDependent has installed the SliderChangeListener, so later calls add only the
     * dependent's listener and never a second change listener.
     */
    private boolean dependentSet = false;
    /**
     * Created on first use by getAncestry.
     */
    private GuidoAncestry ancestry = null;
    Object layoutConstraint = null;

    // validation
    private boolean validated = false;

    /**
     * Cache for getPreferredSize: toolbarCheck becomes true the first time a parent is present,
     * and toolbarParent then holds whether any ancestor was a GuidoToolBar.
     */
    private boolean toolbarCheck = false;
    private boolean toolbarParent = false;

    private GuidoValidation validation = null;

    /**
     * Step size in slider positions; a value arriving through updateStatus has already been
     * multiplied by INCREASED_RESOLUTION. It stays -1 until an increment arrives. setValue snaps
     * to multiples of it, and addIncrement, takeIncrement and the arrow keys step by it.
     */
    private int increment = -1;

    private GuidoWidgetData m_widgetData = null;

    private void setIncrement(int increment) {
        this.increment = increment;
    }

    private int getIncrement() {
        return increment;
    }

    /**
     * Asks the server function GetLastValues for the value stored for this field. When the reply
     * holds last_0, it applies that value and fires a valueChanged action event. Returns the
     * trimmed value, or an empty string when no buffer could be made, the reply held no last_0, or
     * the call timed out. A timeout is ignored and the buffer is still disposed.
     */
    public String setToLastValue() {
        String last_value = "";
        DataBuffer buffer = createDefaultsManagerBuffer();
        if (buffer != null) {
            try {
                ExecServerFunction.exec("GetLastValues", buffer);

                if (buffer.getStringValue("last_0") != null) {

                    last_value = buffer.getStringValue("last_0").trim();
                    setCurrentValue(last_value);
                    fireGuidoActionEvent("valueChanged");
                }

            } catch (TimedOutException except) {
            }
            buffer.dispose();
        }
        return last_value;
    }

    /**
     * Sends the field's current position to GetFieldDefaultValue and applies the default it
     * returns. A default of APPLICATION leaves the slider unchanged, and a timeout leaves it
     * unchanged too.
     */
    public void setToDefaultValue() {

        DataBuffer buffer = createDefaultsManagerBuffer();
        if (buffer != null) {
            try {

                // set the current_value buffer item to the current field value
                buffer.setStringValue("current_value", getCurrentValue());

                ExecServerFunction.exec("GetFieldDefaultValue", buffer);

                String default_value = buffer.getStringValue("default").trim();

                if (default_value.compareTo("APPLICATION") != 0) {
                    setCurrentValue(default_value);
                }

            } catch (TimedOutException except) {
            }
            buffer.dispose();
        }
    }

    /**
     * Hands a right-button release to the enclosing form, together with this slider's tooltip text
     * and name. This happens only when the slider has focus and sits inside a form; otherwise the
     * event is dropped.
     */
    public void mouseReleasedMethod(java.awt.event.MouseEvent e) {

        GuidoForm this_form = Guido.getForm(this);

        if (this.hasFocus() && this_form != null)
            this_form.mouseReleasedMethod(e, null, null, this.getToolTipText(),
                    this, this.getName());
    }

    /**
     * Same as setCurrentValue, so menu values that are not integer text are ignored.
     */
    public void setCurrentValueFromMenu(String value) {
        this.setCurrentValue(value);
    }

    /**
     * Stores the current position under value through the SaveFormValue server function, using the
     * same form and field keys as the defaults lookups. The stored value is the raw integer
     * position, not divided by INCREASED_RESOLUTION.
     */
    public void saveLastValue() {
        DataBuffer buffer = createDefaultsManagerBuffer();
        if (buffer != null) {
            try {
                buffer.setStringValue("value", getCurrentValue());
                ExecServerFunction.exec("SaveFormValue", buffer);
            } catch (TimedOutException except) {
            }
            buffer.dispose();
        }
    }

    // object constructor
    public GuidoSlider() {
        super();

        m_widgetData = new GuidoWidgetData();

        this.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.setAlignmentY(Component.TOP_ALIGNMENT);

        label = null;
        dependentSet = false;
        // A new slider counts as valid until setValidated says otherwise.
        validated = true;

        guidoEventHandler = new GuidoEventHandler(this);

        validation = new GuidoValidation(this);

        // Only the right button reaches mouseReleasedMethod, which passes the event on to the
        // form.
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent e) {

                if (SwingUtilities.isRightMouseButton(e))
                    mouseReleasedMethod(e);
            }
        });

        // When help display is on, gaining focus shows the form's tooltip as help. The slider's
        // own tooltip is used instead when the form is not showing form help and that tooltip is
        // non-empty. Nothing is shown if the chosen text is null or empty.
        this.addFocusListener(new java.awt.event.FocusListener() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                if (Guido.getForm(GuidoSlider.this) != null
                        && Messager.getHelpDisplayed()) {
                    String help = Guido.getForm(GuidoSlider.this)
                            .getToolTipText();
                    if (!Guido.getForm(GuidoSlider.this).isShowingFormHelp()) {
                        String field_help = GuidoSlider.this.getToolTipText();
                        if (field_help != null && field_help.length() > 0)
                            help = field_help;
                    }
                    if (help != null && help.length() > 0)
                        Messager.showHelp(Messager.splitLines(help));
                }
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
            }
        });

        // Gives the slider a zero-sized thumb; updateUI repeats this so that a look-and-feel
        // change keeps it.
        setUI(new BasicSliderUI(this) {
            public Dimension getThumbSize(JComponent c) {
                return new Dimension(0, 0);
            }
        });

    }

    /**
     * Update UI. Reinstalls the slider UI with a zero-sized thumb whenever the
     * UI is updated.
     */
    public void updateUI() {
        setUI(new BasicSliderUI(this) {
            public Dimension getThumbSize(JComponent c) {
                return new Dimension(0, 0);
            }
        });
    }

    /**
     * Tcl-side constructor: it runs the plain constructor first, so the listeners and UI exist
     * before GuidoObjectHelper processes the parameters and body.
     */
    public GuidoSlider(Interp interp, String params, TclObject body)
            throws TclException {
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, params, body);

        // make the ancestor and its children transparent
        GuidoObject ancestor = getAncestry().getAncestor();
        // Only a JComponent ancestor (a panel or tool bar, not the window of a form) is made
        // transparent; everything beneath it is made transparent as well.
        if (ancestor != null && ancestor instanceof JComponent) {
            ((JComponent) ancestor).setOpaque(false);
            for (Component c : ((Container) ancestor).getComponents()) {
                JideSwingUtilities.setOpaqueRecursively(c, false);
            }
        }
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Information Methods
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    /**
     * Returns a string representation of this GuidoSlider. This method is
     * intended to be used only for debugging purposes, and the content and
     * format of the returned string may vary between implementations. The
     * returned string may be empty but may not be <code>null</code>.
     * 
     * @return a string representation of this slider.
     */
    public String toString() {
        StringBuffer details = new StringBuffer();

        // Produces text of the form (class name)[name=...], with the name part taken from
        // paramString.
        details.append("("
                + this.getClass().getName()
                + ")");
        details.append("[");
        details.append(paramString());
        details.append("]");

        return details.toString();
    }

    /**
     * Returns a string representing the state of this <code>GuidoSlider</code>.
     * This method is intended to be used only for debugging purposes, and the
     * content and format of the returned string may vary between
     * implementations. The returned string may be empty, but may not be
     * <code>null</code>.
     * 
     * @return a string representation of this <code>GuidoSlider</code>.
     */
    public String paramString() {
        StringBuffer params = new StringBuffer();

        params.append("name=" + this.getName());

        return params.toString();
    }

    // //////////////////////////////////////////////////////////////// +
    // GuidoWidget Interface Methods (Overridden) +
    // //////////////////////////////////////////////////////////////// + +

    public GuidoWidgetData getWidgetData() {
        return m_widgetData;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // GuidoWidget Interface Methods
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    public void cmdProc(Interp interp, TclObject objv[]) throws TclException {
        // objv[0] is the command word, objv[1] the method name, and any further words are
        // arguments, so a method taking one argument needs objv.length 3.
        objv[0].toString();
        String methodName = objv[1].toString();

        // The shared handlers are tried in turn, and each returns true once it has handled the
        // method, so a name they know never reaches the slider-specific branches below.
        if (GuidoObjectHelper.processObjectMethods(interp, objv, this))
            return;

        if (GuidoWidgetHelper.processWidgetMethods(interp, objv, this))
            return;

        if (GuidoWidgetHelper.processStandardValidationMethods(interp, objv,
                this))
            return;

        if (GuidoEventHandler.processCallbackMethods(interp, objv, this))
            return;

        // +-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+ +
        // Specific Methods +
        // +-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+-=-+ +

        else if (methodName.equals("setOrientation"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp,
                        "setOrientation", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setOrientation"));

            // Accepts Vertical or Horizontal in any letter case. Any other word is read as an
            // integer orientation constant, which JSlider rejects with an IllegalArgumentException
            // unless it equals VERTICAL or HORIZONTAL.
            String directionStr = objv[2].toString();
            if (directionStr.equalsIgnoreCase("Vertical"))
                setOrientation(JSlider.VERTICAL);
            else if (directionStr.equalsIgnoreCase("Horizontal"))
                setOrientation(JSlider.HORIZONTAL);
            else
                setOrientation(TclInteger.get(interp, objv[2]));
        }

        else if (methodName.equals("getOrientation"))

        {
            if (objv.length != 2)
                throw new GuidoInvalidSignatureException(interp,
                        "getOrientation", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("getOrientation"));

            // Any orientation other than VERTICAL is reported as Horizontal.
            String ostring = "Horizontal"; // default
            if (getOrientation() == JSlider.VERTICAL)
                ostring = "Vertical";

            interp.setResult(TclString.newInstance(ostring));
        }

        else if (methodName.equals("setLegend"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setLegend",
                        this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setLegend"));

            // Turns label painting on as well, so the new legend shows without a separate
            // setPaintLabels call.
            setLegend(TclInteger.get(interp, objv[2]));
            setPaintLabels(true);
        }

        else if (methodName.equals("getLegend"))

        {
            if (objv.length != 2)
                throw new GuidoInvalidSignatureException(interp, "getLegend",
                        this.getType_2(), this.getName(),
                        Guido.getMethodSignature("getLegend"));

            // Returns the label table's own toString, so the format is whatever the Dictionary
            // holding the labels produces.
            interp.setResult(TclString.newInstance(getLegend()));
        }

        else if (methodName.equals("setPaintLabels"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp,
                        "setPaintLabels", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setPaintLabels"));

            setPaintLabels(Guido.stringToBoolean(interp, objv[2].toString()));
        }

        else if (methodName.equals("setPaintTicks"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setPaintTicks",
                        this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setPaintTicks"));

            setPaintTicks(Guido.stringToBoolean(interp, objv[2].toString()));
        }

        else if (methodName.equals("setMajorTicks"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp,
                        "setMajorTicks", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setMajorTicks"));

            // Tick spacings are in slider positions, so with INCREASED_RESOLUTION at 10 a spacing
            // of 5 marks every 0.5 server units.
            setMajorTickSpacing(TclInteger.get(interp, objv[2]));
        }

        else if (methodName.equals("getMajorTicks"))

        {
            if (objv.length != 2)
                throw new GuidoInvalidSignatureException(interp,
                        "getMajorTicks", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("getMajorTicks"));

            interp.setResult(TclInteger.newInstance(getMajorTickSpacing()));
        }

        else if (methodName.equals("setMinorTicks"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp,
                        "setMinorTicks", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setMinorTicks"));

            setMinorTickSpacing(TclInteger.get(interp, objv[2]));
        }

        else if (methodName.equals("getMinorTicks"))

        {
            if (objv.length != 2)
                throw new GuidoInvalidSignatureException(interp,
                        "getMinorTicks", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("getMinorTicks"));

            interp.setResult(TclInteger.newInstance(getMinorTickSpacing()));
        }

        else if (methodName.equals("setStatusItem"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp,
                        "setStatusItem", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setStatusItem"));

            // Registers the key with the client manager; setStatusItem decides from the key's
            // wording what the key controls.
            setStatusItem(objv[2].toString());
        } else if (methodName.equals("setResolution"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp,
                        "setStatusItem", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setStatusItem"));

            // Only later conversions use the new factor; the current bounds, increment and value
            // are not rescaled, so the resolution has to be set before the bounds and value
            // arrive.
            INCREASED_RESOLUTION = TclInteger.get(interp, objv[2]);
        } else if (methodName.equals("setUpdateMethod"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp,
                        "setUpdateMethod", this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setUpdateMethod"));

            setUpdateMethod(objv[2].toString());
        } else if (methodName.equals("setMinimum"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setLowBound",
                        this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setLowBound"));

            // The bound is given in server units and goes through updateStatus, so it is scaled
            // and applied later on the event thread; with resolution 10, setMinimum 0.5 gives a
            // minimum of 5.
            String val = objv[2].toString();
            updateStatus("minimum", val);
        }

        else if (methodName.equals("setIncrement"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setIncrement",
                        this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setIncrement"));

            // Takes the same scaled path as the bounds: setIncrement 0.5 with resolution 10 stores
            // 5 once the event thread runs it.
            String val = objv[2].toString();
            updateStatus("increment", val);
        }

        else if (methodName.equals("addIncrement"))

        {
            if (objv.length != 2)
                throw new GuidoInvalidSignatureException(interp, "addIncrement",
                        this.getType_2(), this.getName(),
                        Guido.getMethodSignature("addIncrement"));

            // Steps up one increment and caps the result at the maximum. setCurrentValue then
            // snaps the result to a multiple of the increment, and updateServer sends it at once
            // on this thread. Example: value 40, increment 5, maximum 42 gives 45, capped to 42,
            // then snapped back to 40.
            int newValue = this.getValue() + this.getIncrement();
            if (newValue > this.getMaximum())
                newValue = this.getMaximum();

            this.setCurrentValue(new Integer(newValue).toString());
            this.updateServer();

        }

        else if (methodName.equals("takeIncrement"))

        {
            if (objv.length != 2)
                throw new GuidoInvalidSignatureException(interp, "takeIncrement",
                        this.getType_2(), this.getName(),
                        Guido.getMethodSignature("takeIncrement"));

            // Mirror of addIncrement: the new value is floored at the minimum before setValue
            // snaps it.
            int newValue = this.getValue() - this.getIncrement();
            if (newValue < this.getMinimum())
                newValue = this.getMinimum();
            this.setCurrentValue(new Integer(newValue).toString());
            this.updateServer();
        }

        else if (methodName.equals("setMaximum"))

        {
            if (objv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setHighBound",
                        this.getType_2(), this.getName(),
                        Guido.getMethodSignature("setHighBound"));

            // Takes the same scaled, deferred path as setMinimum.
            String val = objv[2].toString();
            updateStatus("maximum", val);
        }

        else
            throw new GuidoUnknownMethodException(interp, "GuidoSlider",
                    this.getName(), methodName);
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Application Methods
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    public void setLegend(int incr) {
        // Labels every incr positions starting at the current minimum; the table is built once, so
        // later changes to the bounds do not move these labels.
        setLabelTable(this.createStandardLabels(incr));
    }

    public String getLegend() {
        return getLabelTable().toString();
    }

    /**
     * Sets the preferred length along the slider's axis to a count of characters, measured with
     * the attached GuidoLabel's font: 'm' widths when horizontal, line heights when vertical. With
     * insets of 2 and 2 and an 'm' 8 pixels wide, 10 columns give a width of 84. The other
     * dimension keeps its preferred value. A label must have been set first, and counts of zero or
     * less are ignored.
     */
    public void setColumns(int columns) {
        // sets size based on number of columns (characters)
        if (columns <= 0)
            return;

        Dimension size = this.getPreferredSize();
        Insets insets = this.getInsets();
        java.awt.FontMetrics metrics = label.getFontMetrics(label.getFont());

        if (getOrientation() == JSlider.HORIZONTAL) // horizontal orientation
            size.width = insets.left + columns * metrics.charWidth('m')
                    + insets.right;
        else
            // vertical orientation
            size.height = insets.top + columns * metrics.getHeight()
                    + insets.bottom;

        this.setPreferredSize(size);

    }

    /**
     * Reverses setColumns by dividing and truncating, but it measures with the slider's own font
     * rather than the label's. It returns the same count only when both fonts measure alike, for
     * example (84 - 2 - 2) / 8 = 10.
     */
    public int getColumns() {
        Dimension size = this.getPreferredSize();
        Insets insets = this.getInsets();
        java.awt.FontMetrics metrics = this.getFontMetrics(this.getFont());

        int columns;
        if (getOrientation() == JSlider.HORIZONTAL) // horizontal orientation
            columns = (size.width - insets.left - insets.right)
                    / metrics.charWidth('m');
        else
            // vertical orientation
            columns = (size.height - insets.top - insets.bottom)
                    / metrics.getHeight();

        return columns;
    }

    /**
     * Inside a GuidoToolBar at any depth, the slider's thickness across its axis is fixed at 22
     * pixels: the width when vertical, the height when horizontal.
     */
    public Dimension getPreferredSize() {
        boolean inToolbar = false;
        Dimension d = super.getPreferredSize();

        // The ancestor walk runs only until a parent exists; after that the cached answer is
        // reused, even if the slider is later moved to another container.
        if (this.toolbarCheck)
            inToolbar = this.toolbarParent;
        else {
            java.awt.Container container = this.getParent();

            if (container != null) {
                do {
                    if (container instanceof GuidoToolBar) {
                        inToolbar = true;
                        break;
                    }
                    container = container.getParent();
                } while (container != null);
                this.toolbarCheck = true;
                this.toolbarParent = inToolbar;
            }
        }

        if (inToolbar) {
            if (this.getOrientation() == JSlider.VERTICAL)
                d.width = 22;
            else
                d.height = 22;
        }

        return d;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Programming Interface Methods
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    public void readConfig(java.io.BufferedReader in) throws java.io.IOException {
        // Only logs; no configuration is read.
        Guido.debug(this, " readConfig " + this);
    }

    public void writeConfig(java.io.PrintWriter out, int indent)
            throws java.io.IOException {
        // Only logs; nothing is written.
        Guido.debug(this, " writeConfig " + this);
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Value Methods
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    public String getCurrentValue() {
        // Reports the raw integer position, not divided by INCREASED_RESOLUTION; updateServer is
        // the path that sends scaled values.
        return new Integer(getValue()).toString();
    }

    /**
     * Accepts only integer text in slider positions; anything else, such as 2.5, is dropped
     * without error. The dependency event fires only when the parsed number differs from the
     * current position, even though setValue may then snap or clamp it to a different value.
     */
    public void setCurrentValue(String value) {

        try {
            int integer = Integer.parseInt(value);
            if (getValue() != integer) {
                setValue(integer);
                fireGuidoDependencyEvent();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Snaps n to the nearest multiple of increment, counted from zero. IEEEremainder gives n minus
     * increment times n/increment rounded to the nearest integer, with ties going to the even one.
     * With increment 5, 12 becomes 10 and 13 becomes 15; with increment 4, both 6 and 10 become 8.
     * While increment is -1 the remainder is 0, and an increment of 0 gives NaN, which casts to 0,
     * so in both cases n passes unchanged. JSlider then clamps the result to the bounds.
     */
    public void setValue(int n) {
        n -= (int) Math.IEEEremainder(n, increment);
        super.setValue(n);
    }

    /**
     * Reporting the arrow keys as handled keeps JSlider's own key bindings from moving the slider
     * by its default amount. Key listeners still receive these keys, and the keyPressed listener
     * added by setUpdateMethod steps by the increment instead.
     */
    protected boolean processKeyBinding(javax.swing.KeyStroke ks,
            KeyEvent e, int condition, boolean pressed) {
        if (e.getKeyCode() == KeyEvent.VK_LEFT
                || e.getKeyCode() == KeyEvent.VK_DOWN
                || e.getKeyCode() == KeyEvent.VK_RIGHT
                || e.getKeyCode() == KeyEvent.VK_UP)
            return true;

        return super.processKeyBinding(ks, e, condition, pressed);
    }

    public void setValidated(boolean f) {
        validated = f;
    }

    public boolean isValidated() {
        return validated;
    }

    public GuidoValidation getValidation() {
        return validation;
    }

    /**
     * When input is allowed, it fires a validation event to the registered listeners and returns
     * validated as it stands afterwards. When input is not allowed, the slider always counts as
     * valid.
     */
    public boolean isGuidoValid() {
        if (isInputAllowed()) {
            this.fireGuidoValidationEvent();
            return validated;
        }
        return true;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // GuidoObject Methods
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    public GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);
    }

    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    public String getType_2() {
        return GuidoObjectHelper.getType(this);
    }

    public void setGuidoLabel(String newLabel) {
        label = GuidoObjectHelper.setGuidoLabel(this, newLabel);
    }

    public GuidoLabel getGuidoLabel() {
        return label;
    }

    public String getLabelText() {
        return GuidoObjectHelper.getLabelText(this);
    }

    public String getLabelMLTKey() {
        return GuidoObjectHelper.getLabelMLTKey(this);
    }

    public void setWidthBaseChar(double x) {
        GuidoObjectHelper.setWidthBaseChar(this, x);
    }

    public double getWidthBaseChar() {
        return GuidoObjectHelper.getWidthBaseChar(this);
    }

    public void setHeightBaseChar(double y) {
        GuidoObjectHelper.setHeightBaseChar(this, y);
    }

    public double getHeightBaseChar() {
        return GuidoObjectHelper.getHeightBaseChar(this);
    }

    public void setFontStyle(String style) {
        GuidoObjectHelper.setFontStyle(this, style);
    }

    public String getFontStyle() {
        return GuidoObjectHelper.getFontStyle(this);
    }

    public String getLayoutConstraint() {
        return (String) layoutConstraint;
    }

    public void setLayoutConstraint(Object sConstraints) {
        layoutConstraint = sConstraints;
    }

    public javax.swing.JToolTip createToolTip() {
        return GuidoObjectHelper.createToolTip(this);
    }

    public java.awt.Point getToolTipLocation(
            java.awt.event.MouseEvent event) {
        return GuidoObjectHelper.getToolTipLocation(this, event);
    }

    public String getToolTipText() {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    /**
     * Both tooltip variants ignore the mouse event and pass the plain Swing tooltip text through
     * GuidoObjectHelper.
     */
    public String getToolTipText(
            java.awt.event.MouseEvent event) {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public void setInputAllowed(boolean flag) {
        GuidoObjectHelper.setInputAllowed(this, flag);
    }

    public boolean isInputAllowed() {
        return GuidoObjectHelper.isInputAllowed(this);
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // GuidoUIObject Methods (Overridden)
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    public void setDependent(Object obj) {
        // Installs the SliderChangeListener only on the first call; from then on, every model
        // change fires a dependency event. Each call then adds the dependent's dependency
        // listener, while an argument that is not a GuidoObject only triggers the change-listener
        // step.
        if (!dependentSet) {
            addChangeListener(new SliderChangeListener());
            dependentSet = true;
        }

        if (obj instanceof GuidoObject)
            addGuidoListener(((GuidoUIObject) obj).getGuidoEventHandler()
                    .getGuidoDependencyListener());
    }

    public void addGuidoListener(GuidoEventListener l) {

        guidoEventHandler.addGuidoListener(l);
    }

    public void removeGuidoListener(GuidoEventListener l) {

        guidoEventHandler.removeGuidoListener(l);
    }

    public void fireGuidoActionEvent(String type) {
        guidoEventHandler.fireGuidoActionEvent(type);
    }

    public void fireGuidoDependencyEvent() {
        guidoEventHandler.fireGuidoDependencyEvent();
    }

    public void fireGuidoValidationEvent() {
        guidoEventHandler.fireGuidoValidationEvent();
    }

    public GuidoEventHandler getGuidoEventHandler() {
        return guidoEventHandler;
    }

    public Ancestry getAncestry() {
        if (ancestry == null)
            ancestry = new GuidoAncestry(this);

        return ancestry;
    }

    public void guidoObjectCleanup() {
        // Releases helper and event-handler state, then unregisters each status key recorded by
        // setStatusItem; kinds never set stay null and are skipped.
        GuidoObjectHelper.guidoObjectCleanup(this);

        if (guidoEventHandler != null)
            guidoEventHandler = guidoEventHandler.cleanup();

        // statusItem cleanup
        if (statusItemKey != null)
            ClientManager.getSharedInstance().unRegisterStatusItem(statusItemKey, this);
        if (minimumStatusItemKey != null)
            ClientManager.getSharedInstance().unRegisterStatusItem(minimumStatusItemKey, this);
        if (maximumStatusItemKey != null)
            ClientManager.getSharedInstance().unRegisterStatusItem(maximumStatusItemKey, this);
        if (incrementStatusItemKey != null)
            ClientManager.getSharedInstance().unRegisterStatusItem(incrementStatusItemKey, this);
    }

    private DataBuffer createDefaultsManagerBuffer() {
        // Fills the fields that every defaults-manager call shares: the form's defaults function
        // and form keys, this slider's name as the field name, and an empty table. Guido.getForm
        // must find the enclosing form here. Callers own the returned buffer and dispose of it
        // after the server call.
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();
        if (buffer != null) {
            GuidoForm thisForm = Guido.getForm(this);
            buffer.setStringValue("function_name",
                    thisForm.getDefaultsFunctionKey());
            buffer.setStringValue("form_name", thisForm.getDefaultsFormKey());
            buffer.setStringValue("field_name", this.getName());
            buffer.setStringValue("table", "");
        }
        return buffer;
    }

    // ++++++++++++++++++++++++++++++++++++++++++++++++++++
    // Inner Classes
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++

    class SliderChangeListener implements ChangeListener {
        /**
         * Every model change, whether from dragging or from setValue, forwards a dependency event
         * to the listeners.
         */
        public void stateChanged(ChangeEvent e) {

            fireGuidoDependencyEvent();
        }
    }

    // --------------------------------------------
    // Client management Methods and Instance Vars
    // --------------------------------------------

    private String statusItemKey = null;
    /**
     * Keys recorded by setStatusItem so that guidoObjectCleanup can unregister them; each field
     * holds only the latest key of its kind.
     */
    private String minimumStatusItemKey = null;
    private String maximumStatusItemKey = null;
    private String incrementStatusItemKey = null;

    /**
     * Classifies the key by the first of minimum, maximum or increment that it contains, and
     * otherwise treats it as the value key, then registers this slider for it. A key containing
     * both minimum and maximum therefore counts as a minimum key.
     */
    void setStatusItem(String key) {
        if (key.indexOf("minimum") >= 0) {
            minimumStatusItemKey = key;
        } else if (key.indexOf("maximum") >= 0) {
            maximumStatusItemKey = key;
        } else if (key.indexOf("increment") >= 0) {
            incrementStatusItemKey = key;
        } else {
            statusItemKey = key;
        }
        ClientManager.getSharedInstance().registerStatusItem(key, this);
    }

    /**
     * Chooses the target by the same substring order, checking slider_status before the value
     * fallback. Numeric values are in server units: they are multiplied by INCREASED_RESOLUTION,
     * truncated toward zero and applied later on the Swing event thread. Text that does not parse
     * as a double is ignored.
     */
    public void updateStatus(String key, String value) {

        if (key.indexOf("minimum") >= 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // With resolution 10, 2.57 gives 25.7 and truncates to 25, while -0.35
                        // gives -3.5 and becomes -3.
                        double dbl = Double.parseDouble(value) * INCREASED_RESOLUTION;
                        int integer = (int) dbl;
                        setMinimum(integer);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (key.indexOf("maximum") >= 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        double dbl = Double.parseDouble(value) * INCREASED_RESOLUTION;
                        int integer = (int) dbl;
                        setMaximum(integer);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (key.indexOf("increment") >= 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        double dbl = Double.parseDouble(value) * INCREASED_RESOLUTION;
                        int integer = (int) dbl;
                        setIncrement(integer);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (key.indexOf("slider_status") >= 0) {

            // Handled at once on the calling thread, unlike the other branches. The value false
            // also resets the position to 1, a raw position that is not scaled. Only the exact
            // text true enables the slider; any other text disables it.
            if (value.equals("false"))
                setCurrentValue("1");

            setEnabled(value.equals("true"));
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // The scaled integer goes through setCurrentValue, so it is then snapped
                        // to the increment. For example, 2.3 with resolution 10 and increment 5
                        // gives 23, which snaps to 25.
                        double dbl = Double.parseDouble(value) * INCREASED_RESOLUTION;
                        int integer = (int) dbl;
                        setCurrentValue("" + integer);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Any cleared key, whatever its kind, sets the raw position to 1 on the event thread; the
     * bounds and increment stay as they are.
     */
    public void clearStatus(String key) {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setCurrentValue("1");
            }
        });
    }

    // --------------------------------------------
    // Properties Methods and Instance Variables
    // --------------------------------------------

    private Map<String, Object> guido_properties = new HashMap<>();

    /**
     * Free-form named values: a second put under the same name replaces the first, and
     * getGuidoProperty returns null for a name never set.
     */
    public void setGuidoProperty(String name, Object data) {
        guido_properties.put(name, data);

    }

    public Object getGuidoProperty(String name) {
        return guido_properties.get(name);

    }

    public void clearGuidoProperties() {
        guido_properties.clear();
    }

    // --------------------------------------------
    // Update Instance Methods and Instance Vars
    // --------------------------------------------

    private String updateMethod = null;

    /**
     * Does nothing until setUpdateMethod names a server function. It sends the position divided by
     * INCREASED_RESOLUTION as text under slider_value, so 25 with resolution 10 goes out as 2.5
     * and 30 as 3.0. A timeout is ignored, and the buffer is disposed either way.
     */
    public void updateServer() {
        if (updateMethod != null) {
            DataBuffer buffer = ClientManager.getDataBufferFactory()
                    .create();
            if (buffer != null) {
                try {
                    buffer.setStringValue("slider_value", new Double(getValue()
                            / INCREASED_RESOLUTION).toString());
                    ExecServerFunction.exec(updateMethod, buffer);
                } catch (TimedOutException except) {
                }
                buffer.dispose();
            }
        }
    }

    /**
     * Each call adds a further set of listeners alongside any earlier ones; the function name
     * itself is simply replaced.
     */
    public void setUpdateMethod(String updateMethod) {
        this.updateMethod = updateMethod;

        // Press, drag and key release each queue a server update, so a drag sends one update per
        // motion event.
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                updateServerThreadSafe();
            }
        });

        this.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                updateServerThreadSafe();
            }
        });

        this.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                updateServerThreadSafe();
            }
        });

        this.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Arrow left or down decreases the value by one increment,
                // arrow right or up increases it by one increment.

                if (e.getKeyCode() == KeyEvent.VK_LEFT
                        || e.getKeyCode() == KeyEvent.VK_DOWN) {
                    // Reads the position back and steps by the increment. setValue snaps first and
                    // JSlider clamps afterwards, so 40 plus increment 5 with maximum 42 stays 45
                    // after snapping and is then clamped to 42.
                    setValue(new Integer(getCurrentValue()).intValue()
                            - increment);
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT
                        || e.getKeyCode() == KeyEvent.VK_UP) {
                    setValue(new Integer(getCurrentValue()).intValue()
                            + increment);
                }

                // Queued for every key press, whether or not it is an arrow key.
                updateServerThreadSafe();
            }
        });
    }

    /**
     * Defers the update with invokeLater, so the value is read only after the current event has
     * been fully handled, including any move the slider UI makes for it.
     */
    private void updateServerThreadSafe() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                updateServer();
            }
        });
    }

}

/**
 * vim:ts=4:sw=4:expandtab
 */
