/*
 * Wraps a Swing password field as a Tcl-driven Guido widget. cmdProc receives Tcl method calls and
 * hands each one first to the shared object, widget, validation and callback helpers, then to its
 * own branch of field-specific methods. Text case translation works by replacing the field's
 * Document with one that rewrites inserted text. A document listener is added by setDependent and
 * added again by setTranslate; it turns every text change into a Guido dependency event. Size
 * queries go to a GuidoLazySizer, and the minimum and maximum sizes are both the preferred size.
 */
package com.lannovan.guido;

import com.lannovan.util.StringUtils;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPasswordField;
import javax.swing.JToolTip;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * <p>Guido password field based on the Swing JPasswordField.
 * Common Guido services are delegated to the appropriate Guido helper classes.</p>
 *
 * @see Guido 
 * @see GuidoEventHandler 
 * @see Configurable 
 */
public class GuidoPasswordField extends JPasswordField implements Command, GuidoWidget, Configurable, LazySized {
    
    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    /**
     * Becomes true once setDependent has added the document listener. setTranslate reads it to
     * know whether a replacement document also needs the listener.
     */
    private boolean dependentSet = false;
    private GuidoAncestry ancestry = null;
    /**
     * Holds any Object, but getLayoutConstraint casts it to String, so only a String value can be
     * read back.
     */
    Object layoutConstraint = null;
    private boolean validated = false;
    private GuidoValidation validation = null;
    private GuidoTable table = null;
    private String fileAccessMode = null;
    /**
     * Holds "upper", "lower", "mixed" or "none". The constructor sets it to "none" because the
     * field initializer leaves it null.
     */
    private String translate = null;

    protected GuidoLazySizer sizer;
    
    private GuidoWidgetData m_widgetData = null;
    
    
    /********************************************************* Constructors */
    /**
     * Constructor for creating a GuidoPasswordField with default space for 5 characters.
     */
    public GuidoPasswordField() {
        // Starts with 5 columns. The Swing default document is a plain one, which matches
        // translate "none".
        super(5);
        setAlignmentX(0);
        setAlignmentY(0);

        // The sizer gets this field so it can base its size on it, for example through
        // getSuperPreferredSize.
        sizer = new GuidoLazySizer(this);
        
        m_widgetData = new GuidoWidgetData();
       
	label = null;
        dependentSet = false;
        translate = "none";
        validated = false;
        // The event handler and the validation are both bound to this field, and later calls such
        // as fireGuidoDependencyEvent and getValidation use them.
        guidoEventHandler = new GuidoEventHandler(this);
        validation = new GuidoValidation(this);
    }

    /**
     * Action listeners are not registered on this field.
     */
    public void addActionListener (ActionListener actionListener) {}
	
    /**
     * Constructor creating a Tcl command from the name.
     *
     * @param interp Interpreter to which the new object belongs
     * @param name a <code>String</code> whose object is created as tcl proc if not existing.
     * @param body the Tcl body passed on to the Jacl constructor.
     */
    public GuidoPasswordField(Interp interp, String name, TclObject body) throws TclException {
        // this() runs first, so the sizer, handler and validation exist before the field is passed
        // to jaclConstructor.
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }

    /* Methods of java.lang.Object */

    public String toString() {
        StringBuffer sb = new StringBuffer();

	// Produces text such as "(com.lannovan.guido.GuidoPasswordField)[name=pw]".
	sb.append("(" + this.getClass().getName() + ")");
        sb.append("[");
        sb.append(paramString());
        sb.append("]");
        return sb.toString();
    }
    
    /**
     * Reports only the name. An unnamed field gives "name=null" because string concatenation turns
     * null into "null".
     */
    public String paramString() {
        StringBuffer sb = new StringBuffer();
        sb.append("name=" + getName());
        return sb.toString();
    }

    /********** Interface methods *****************************************/

    /* Interface GuidoWidget methods */
    public GuidoWidgetData getWidgetData() {
        return m_widgetData;
    }

    /* Commands for object interaction */

    /**
     * <P>All server Tcl method calls are routed through this method.</P>
     * <p>Generic object, widget, validation and callback methods are tried first;
     * the remaining methods are specific to the GuidoPasswordField.</p>
     *
     * @param interp the current interpreter.
     * @param argv[0] name of the object to which the call applies
     * @param argv[1] name of the method to process.
     * @param argv[2...] parameters for the Tcl method.
     * @exception TclException if wrong # args and exceptions in the Java methods.
     */
    public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
        // argv must have at least two elements, because argv[1] is read before any length check.
        argv[0].toString();
        // The name of the method we should invoke.
        String method = argv[1].toString();

        // Each helper returns true when it handled the call. The && chain stops at the first one
        // that does, and the field-specific names below are tried only when all four decline. A
        // method name known to a helper therefore can never reach this class's own branch.
        if ((GuidoObjectHelper.processObjectMethods(interp, argv, this) == false) &&
            (GuidoWidgetHelper.processWidgetMethods(interp, argv, this) == false) &&
            (GuidoWidgetHelper.processStandardValidationMethods(interp, argv, this) == false) &&
            (GuidoEventHandler.processCallbackMethods(interp, argv, this) == false)
            ) {
            if (method.equals("setMaximumLength")) {
                // The expected arity counts the object name and the method name. For example, "pw
                // setMaximumLength 12" has three elements.
                if (argv.length != 3)
                    throw new GuidoInvalidSignatureException(interp, "setMaximumLength", this.getType_2(), this.getName(), Guido.getMethodSignature("setMaximumLength"));
                // TclInteger.get converts argv[2] and raises a TclException when it is not an
                // integer. The value becomes a column count and does not limit the text length.
                this.setMaximumLength(TclInteger.get(interp,argv[2]));
            } else if (method.equals("getMaximumLength")) {
                if (argv.length !=2) {
                    throw new GuidoInvalidSignatureException(interp, "getMaximumLength", this.getType_2(), this.getName(), Guido.getMethodSignature("getMaximumLength"));
                }
                // getMaximumLength returns the constant 0, so this result is 0 whatever
                // setMaximumLength was given.
                interp.setResult(TclInteger.newInstance(this.getMaximumLength()));
            } else if (method.equals("setTranslate")) {
                if (argv.length != 3) {
                    throw new GuidoInvalidSignatureException(interp, "setTranslate", this.getType_2(), this.getName(), Guido.getMethodSignature("setTranslate"));
                }
                String flag = argv[2].toString();
                setTranslate(flag);
            } else if (method.equals("getTranslate")) {
                if (argv.length != 2) {
                    throw new GuidoInvalidSignatureException(interp, "getTranslate", this.getType_2(), this.getName(), Guido.getMethodSignature("getTranslate"));
                }
                interp.setResult(TclString.newInstance(getTranslate()));
            } else if (method.equals("setFileAccess")) {
                if (argv.length != 2) {
                    throw new GuidoInvalidSignatureException(interp, "setFileAccess", this.getType_2(), this.getName(), Guido.getMethodSignature("setFileAccess"));
                }
            } else if (method.equals("getFileAccess")) {
                if (argv.length != 2) {
                    throw new GuidoInvalidSignatureException(interp, "getFileAccess", this.getType_2(), this.getName(), Guido.getMethodSignature("getFileAccess"));
                }
            } else if (method.equals("setEchoCharacter")) {
                if (argv.length != 3) {
                    throw new GuidoInvalidSignatureException(interp, "setEchoCharacter", this.getType_2(), this.getName(), Guido.getMethodSignature("setEchoCharacter"));
                }
                // Only the first character is used, so "**" sets '*'. An empty argument makes
                // charAt(0) throw a StringIndexOutOfBoundsException.
                this.setEchoChar(argv[2].toString().charAt(0));
            } else if (method.equals("getEchoCharacter")) {
                if (argv.length != 2) {
                    throw new GuidoInvalidSignatureException(interp, "getEchoCharacter", this.getType_2(), this.getName(), Guido.getMethodSignature("getEchoCharacter"));
                }
                // The echo character is returned as a one-character Tcl string.
                interp.setResult(TclString.newInstance(String.valueOf(this.getEchoChar())));
            } else {
                throw new GuidoUnknownMethodException(interp, "GuidoPasswordField", this.getName(), method);
            }
        }
    }

    /**
     * The current text is captured first because each new document starts empty; it is then
     * written back with setText. Values are matched without regard to case. A value that matches
     * none of the four leaves both the document and translate unchanged. Text is not restored
     * after conversion: "Abc" becomes "ABC" under "upper" and stays "ABC" after switching to
     * "mixed". "mixed" and "none" both install a PlainDocument and differ only in the stored
     * string.
     */
    public void setTranslate(String input) {
        String ct = String.valueOf(getPassword());
        Document oldDoc = getDocument();
        if (input.equalsIgnoreCase("upper")) {
            translate = "upper";
            Document doc = new UpperCaseDocument();
            // Listeners attached to the old document are not carried over to the new document;
            // the one added by setDependent is installed again at the end of this method.
            setDocument(doc);
            if (ct != null) {
                setText(ct);
            }
        }
        
        if (input.equalsIgnoreCase("lower")) {
            translate = "lower";
            Document doc = new LowerCaseDocument();
            setDocument(doc);
            if (ct != null) {
                setText(ct);
            }
        }

        if (input.equalsIgnoreCase("mixed")) {
            translate = "mixed";
            Document doc = new PlainDocument();
            setDocument(doc);
            if (ct != null) {
                setText(ct);
            }
        }
      if (input.equalsIgnoreCase("none")) {
          translate = "none";
          Document doc = new PlainDocument();
          setDocument(doc);
          if (ct != null) {
              setText(ct);
          }
      }

      // Any recognised value installs a new document, so this condition holds whenever dependents
      // exist. The listener is added after setText has refilled the document, so the refill itself
      // fires no dependency events through it.
      if (dependentSet && getDocument() != oldDoc) {
          (this.getDocument()).addDocumentListener(new PasswordFieldDocumentListener());
      }
    }

    public String getTranslate() {
        return translate;
    }

    /**
     * Changes only the column count, which affects width; getMaximumLength does not reflect it.
     */
    public void setMaximumLength(int len) {
        setColumns(len);
    }

    public int getMaximumLength() {
        return 0;
    }

    /**
     * Document that converts text input to this object to lower case.
     */
    static class LowerCaseDocument extends PlainDocument {
        /**
         * Every insertion goes through this method, whether typed, pasted or set with setText, so
         * all text is stored in lower case. "AbC" is stored as "abc". A null string is ignored.
         */
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null) return;
            char[] lower = str.toCharArray();
            for (int i = 0; i < lower.length; i++) {
                lower[i] = Character.toLowerCase(lower[i]);
            }
            super.insertString(offs, new String(lower), a);
        }
    }
    
    /**
     * Document that converts text input to this object to upper case.
     */
    static class UpperCaseDocument extends PlainDocument {
        /**
         * Converting one char at a time keeps the inserted string exactly as long as str, so the
         * offsets the document records match what the caller passed. String.toUpperCase can
         * lengthen text; for example 'ß' becomes "SS", while Character.toUpperCase leaves it as
         * one char.
         */
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            if (str == null) return;
            char[] upper = str.toCharArray();
            for (int i = 0; i < upper.length; i++) {
                upper[i] = Character.toUpperCase(upper[i]);
            }
            super.insertString(offs, new String(upper), a);
        }
    }
        
    /* Interface Configurable Methods */
    public void readConfig (BufferedReader in) throws IOException {
        // Only writes a debug line and reads nothing from in.
        Guido.debug(this, " readConfig " + this);
    }

    public void writeConfig (PrintWriter out, int ind) throws IOException {
        Guido.debug(this, " writeConfig " + this);
    }

    public void setCurrentValue(String value) {
        // The text is replaced and an event fired only when StringUtils.equals reports a
        // difference, so setting the same value again is silent. If setDependent has added the
        // document listener, setText also fires events through it, so dependents can get more than
        // one event for a single call.
        if (!StringUtils.equals(getPassword(), value)) {
            setText(value);
            fireGuidoDependencyEvent();
        }
    }

    public String getCurrentValue() {
        // Turns the password characters into a plain String.
        return String.valueOf(getPassword());
    }

    public void setValidated(boolean flag) {
        validated = flag;
    }

    public boolean isValidated() {
        return validated;
    }

    public GuidoValidation getValidation() {
        return validation;
    }

    public boolean isGuidoValid() {
        // A field that does not allow input counts as valid, and validation is not run.
        if (this.isInputAllowed()) {
            if (this.getValidation().validate(this.getCurrentValue())) {
                this.setValidated(validated);
            }
            return validated;
        }
        else
            return true;
    }

    public GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);
    }

    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    /**
     * This type name appears in the invalid-signature messages built by cmdProc.
     */
    public String getType_2() {
        return GuidoObjectHelper.getType(this);
    }

    public void setGuidoLabel(String text) {
        label = GuidoObjectHelper.setGuidoLabel(this, text);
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

    public void setWidthBaseChar(double baseChar) {
        // The column count is truncated while the sizer keeps the exact value: 7.6 gives 7 columns
        // and a sizer width of 7.6 characters.
        this.setColumns((int)baseChar);
        sizer.setWidthBaseChar(baseChar);
    }

    public double getWidthBaseChar() {
        return sizer.getWidthBaseChar();
    }

    public void setHeightBaseChar(double baseChar) {
        sizer.setHeightBaseChar(baseChar);
    }

    public double getHeightBaseChar() {
        return sizer.getHeightBaseChar();
    }

    /**
     * Gives access to JPasswordField's own size calculation, which is otherwise hidden because
     * getPreferredSize below is overridden.
     */
    public Dimension getSuperPreferredSize() {
        return super.getPreferredSize();
    }
    
    public Dimension getPreferredSize() {
        return sizer.getPreferredSize();
    }

    public Dimension getMinimumSize() {
        // Returning the preferred size for both minimum and maximum stops layout managers that
        // respect these limits from stretching or shrinking the field.
        return getPreferredSize();
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public void setPreferredSize(Dimension d) {
        // The sizer is told after the size is stored that the size was set explicitly.
        super.setPreferredSize(d);
        sizer.setSizeChanged(true);
    }

    public void setFontStyle(String spec) {
        GuidoObjectHelper.setFontStyle(this, spec);
    }

    public String getFontStyle() {
        return GuidoObjectHelper.getFontStyle(this);
    }


    public String getLayoutConstraint() {
        return (String)layoutConstraint;
    }

    public void setLayoutConstraint(Object constraint) {
        layoutConstraint = constraint;
    }

    public JToolTip createToolTip() {
        return GuidoObjectHelper.createToolTip(this);
    }

    public Point getToolTipLocation(MouseEvent me) {
        return GuidoObjectHelper.getToolTipLocation(this, me);
    }

    public String getToolTipText() {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public String getToolTipText(MouseEvent me) {
        // The mouse event is ignored, so the text is the same as from the no-argument version.
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public void setInputAllowed(boolean flag) {
        GuidoObjectHelper.setInputAllowed(this, flag);
    }

    public boolean isInputAllowed() {
        return GuidoObjectHelper.isInputAllowed(this);
    }

    public void setDependent(Object obj) {
        // The document listener is added only once, but each call can add one more Guido listener.
        // An obj that is a GuidoObject must also be a GuidoUIObject, because it is cast to that
        // type to reach its dependency listener. A null obj fails the instanceof test.
        if (!dependentSet) {
            (this.getDocument()).addDocumentListener(new PasswordFieldDocumentListener());
            dependentSet = true;
        }
        if (obj instanceof GuidoObject)
            addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener());
    }
    
    /* Interface GuidoEventHandler methods */
    /**
     * <p>All the work is delegated to the <code>GuidoEventHandler</code> object.</p>
     */
    public void addGuidoListener(GuidoEventListener listener) {
        guidoEventHandler.addGuidoListener(listener);
    }
    
    public void removeGuidoListener(GuidoEventListener listener) {
        guidoEventHandler.removeGuidoListener(listener);
    }

    public void fireGuidoActionEvent(String callback) {
        guidoEventHandler.fireGuidoActionEvent(callback);
    }
    
    public void fireGuidoDependencyEvent(){
        guidoEventHandler.fireGuidoDependencyEvent();
    }

    public void fireGuidoValidationEvent(){
        guidoEventHandler.fireGuidoValidationEvent();
    }

    public GuidoEventHandler getGuidoEventHandler() {
        return guidoEventHandler;
    }

    /* Interface Ancestry methods */
    public Ancestry getAncestry() {
        // The ancestry is created on first use and then reused.
        if (ancestry == null) {
            ancestry = new GuidoAncestry(this);
        }
        return ancestry;
    }

    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);
        // The handler is replaced by whatever cleanup() returns. The null check lets a later call
        // to this method skip the handler step.
        if (guidoEventHandler != null) {
            guidoEventHandler = guidoEventHandler.cleanup();
        }
    }

    /******************************************************** Inner Classes */
    class PasswordFieldDocumentListener implements DocumentListener {
        /**
         * Each kind of document change, including attribute changes, fires one dependency event.
         */
        public void insertUpdate(DocumentEvent e) {
            fireGuidoDependencyEvent();
        }
        public void removeUpdate(DocumentEvent e) {
            fireGuidoDependencyEvent();
        }
        public void changedUpdate(DocumentEvent e) {
            fireGuidoDependencyEvent();
        }
    } // PasswordFieldDocumentListener
    
    
    /** Guido properties attached to this object. */
    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    /***
	 * Set a Guido property in the map
	 */
	public void setGuidoProperty(String key, Object value) {
	    // A repeated key replaces the earlier value. HashMap also accepts a null key.
	    guido_properties.put(key, value);

	}
	
	/***
	 * Get a Guido property from the map
	 */
	public Object getGuidoProperty(String key) {
	    // Returns null both for a missing key and for a key stored with a null value.
	    return guido_properties.get(key);
	}
	
	/***
	 * Clear the properties
	 */
	public void clearGuidoProperties() {
	    guido_properties.clear();
	}

}// GuidoPasswordField
