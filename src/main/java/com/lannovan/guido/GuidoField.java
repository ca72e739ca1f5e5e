/*
 * A Swing single-line text field that is also a Tcl command object: scripts call its methods by
 * name through cmdProc, which tries the shared helper dispatchers first and the field's own
 * methods in processFieldMethods last. The field can stand alone or act as a table column. Once
 * table is set, value, input-allowed and key handling go to the table's current row through
 * GuidoTableCellHelper and the inner Editor and Renderer. Typed text passes through
 * GuidoFieldDocument, which applies case translation and a byte-length limit, while document
 * listeners fire dependency events and recolour the background. Last and default values travel to
 * and from server functions in a DataBuffer built by createDefaultsManagerBuffer, and a registered
 * status item can push values in on the event thread.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.StatusItem;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.HoopsColour;
import com.lannovan.gui.HoopsColourFactory;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.Language;
import com.lannovan.util.StringUtils;
import com.lannovan.util.TimedOutException;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Implements several Guido interfaces on one JTextField, so the same instance is the widget, the
 * Tcl command, the table-column cell and the configurable object. Much of its state is shared
 * between those roles.
 */
public class GuidoField extends JTextField implements Command, GuidoWidget, GuidoLegacyCallbackWidget, GuidoTableCell, Configurable, LazySized, GuidoSettable
{
  
  /**
   * A field with no name (null or empty) that has a parent is treated as the editor part of a
   * combo box or browser. Callers then use the parent's name in place of the field's own name.
   */
  public boolean isComboBoxComponent()
    {
        return (getName() == null || getName().length() == 0) && getParent() != null;
    }
  
  /**
   * Returns the field's own table when it is a column. Otherwise, for an unnamed field inside a
   * GuidoComboBox or GuidoBrowser, it returns that parent's table, and in every other case it
   * returns the null table field. This lets a combo box used as a table column still report its
   * table and row.
   */
  private GuidoTable ComponentTable()
    {
        if (table == null && isComboBoxComponent()) // the field is part of a combo box
            {
                if (getParent() instanceof GuidoComboBox)
                    {
                        return ((GuidoComboBox) getParent()).table;
                    }
                else if (getParent() instanceof GuidoBrowser)
                    {
                        return ((GuidoBrowser) getParent()).table;
                    }
            }
        return table;
    }

  /**
   * Asks the server function GetLastValues, keyed by form, field and table row, for the last
   * stored value and applies the trimmed last_0 entry. It then fires "valueChanged". The method
   * returns the applied value, or an empty string when no buffer could be made, no last_0 came
   * back, or the call timed out.
   */
  public String setToLastValue()
  {
      String list_item = "";
      DataBuffer buffer = createDefaultsManagerBuffer();
      if (buffer != null)
      {
          try
          {
              // The server function fills the same buffer that carried the request keys, so the
              // answer is read back from it.
              ExecServerFunction.exec("GetLastValues", buffer);
              if (buffer.getStringValue("last_0") != null)
              {
                  list_item = buffer.getStringValue("last_0").trim();
                  setCurrentValue(list_item);
                  fireGuidoActionEvent("valueChanged");
              }
          }
          catch (TimedOutException except)
          {
          }

          // Disposal sits after the try block so the buffer is released whether or not the call
          // timed out.
          buffer.dispose();
      }
      return list_item;
  }


  /**
   * Gates right-click handling in mousePressedMethod; when false, a right press records nothing
   * and the release hands nothing to the form. Scripts toggle it through setMenuEnabled.
   */
  private boolean isPopupMenuEnabled = true;

  public boolean isMenuEnabled()
  {
      return isPopupMenuEnabled;
  }

  public void setMenuEnabled(boolean isEnabled)
  {
      isPopupMenuEnabled = isEnabled;
  }

  /**
   * Sends the current value to GetFieldDefaultValue and applies the returned default. When the
   * reply is the literal "APPLICATION", the field keeps its value. A timeout leaves the value
   * unchanged.
   */
  public void setToDefaultValue()
  {
      DataBuffer buffer = createDefaultsManagerBuffer();
      if (buffer != null)
      {
          try
          {
              // The current value goes in with the request so the server function can take it into
              // account when choosing the default.
              buffer.setStringValue("current_value", getCurrentValue());
              ExecServerFunction.exec("GetFieldDefaultValue", buffer);
              String default_value = buffer.getStringValue("default").trim();
              if (default_value.compareTo("APPLICATION") != 0)
                  setCurrentValue(default_value);
          }
          catch (TimedOutException except)
          {
          }

          buffer.dispose();
      }
  }
  
  /**
   * State shared by the right-click press, focus gain and the form's popup menu. head,
   * selectedText and tail split the text at press time. force_caret_pos and other_end remember the
   * selection so focusGained can restore it instead of selecting all; -1 means nothing is pending.
   */
  public String selectedText;
  public int force_caret_pos = -1;
  public int other_end = -1;
  public String head;
  public String tail;

  /**
   * Acts only on a right press while the menu is enabled. It records the selection end as the
   * caret and the start as the anchor, then splits the text. Example: with "abcdef" and 2..4
   * selected, head is "ab", selectedText "cd" and tail "ef". With no selection and the caret at 3,
   * head is "abc", tail "def" and selectedText "".
   */
  private void mousePressedMethod( MouseEvent e)
  {
      if (this.isMenuEnabled() && SwingUtilities.isRightMouseButton(e))
      {
         force_caret_pos =  this.getSelectionEnd();
         other_end =  this.getSelectionStart();

          // Orders the two ends so the substring calls below always get ascending indices.
          int start = Math.min(this.getSelectionStart(), this.getSelectionEnd());
          int end = Math.max(this.getSelectionStart(), this.getSelectionEnd());
           
          if(start != end)
           {
            
            head = this.getText().substring(0,start);
            selectedText = this.getText().substring(start,end);
            tail  = this.getText().substring(end);
           }
            else
           {
             head = this.getText().substring(0,this.getCaretPosition());
             tail  = this.getText().substring(this.getCaretPosition());
             selectedText= "";
            }
       }
   }
 
  /**
   * Called only for right-button releases. It passes the table, editor, tooltip and name to the
   * form's own handler, but only if the field is focused or in a table and a press has left a
   * caret position pending. For a combo box part, the parent's name is the one reported.
   */
  private void mouseReleasedMethod( MouseEvent e )
  {
      String name = "";
      GuidoForm this_form = Guido.getForm(GuidoField.this);

      boolean hasfocus = false;
       
      if(isComboBoxComponent())
          {
              hasfocus = hasFocus()  || ComponentTable() != null;
              name =  GuidoField.this.getParent().getName();
          }
      else
          {
              hasfocus = hasFocus()  || table != null;
              name = GuidoField.this.getName();
          }

      if(hasfocus && force_caret_pos  >= 0)
      {
          if(this_form != null)
          {
              this_form.mouseReleasedMethod( e,  ComponentTable(), editor, getToolTipText(), this, name);
          }
      }
  }

  /**
   * Clearing force_caret_pos here means the next focus gain selects all instead of restoring the
   * selection from before the menu opened.
   */
  public void setCurrentValueFromMenu(String value)
  {
      setCurrentValue(value);
      force_caret_pos = -1;
  }

  /**
   * Counterpart of setToLastValue: it stores the current value under "value" through
   * SaveFormValue, using the same form, field and table keys. Timeouts are ignored.
   */
  public void saveLastValue()
  {
      DataBuffer buffer = createDefaultsManagerBuffer();
      if (buffer != null)
      {
          try
          {
              buffer.setStringValue("value", getCurrentValue());
              ExecServerFunction.exec("SaveFormValue", buffer);
          }
          catch (TimedOutException except)
          {
          }

          buffer.dispose();
      }
  }




  /**
   * A null name makes the field count as a combo box part once it has a parent; see
   * isComboBoxComponent.
   */
  public GuidoField()
  {
    this((String) null);
  }

  /**
   * Java runs field initialisers before this body, so the assignments here are not undone by the
   * declarations further down. The document must be replaced before any listener is attached to
   * it, and guidoEventHandler must exist before anything fires a dependency event.
   */
  public GuidoField( String objName )
  {
    super(5);
    // defaults to 5 columns, this will in turn set preferredSize

    setName( objName );

    // Every insertion, including setText, now passes through GuidoFieldDocument's translation and
    // maximum-length handling.
    setDocument(new GuidoFieldDocument());
    sizer = new GuidoLazySizer( this );

    m_widgetData = new GuidoWidgetData();
    setAlignmentX(Component.LEFT_ALIGNMENT);
    setAlignmentY(Component.TOP_ALIGNMENT);

    dependentSet = false;
    label = null; // default to no label
    // Set directly rather than through setTranslate; the new document already starts in plain
    // mode, which matches "none".
    translate = "none";
    validated = false;

    // Event handler and validation both keep a reference back to this field; guidoObjectCleanup
    // breaks those links.
    guidoEventHandler = new GuidoEventHandler( this ); // event register/send
    validation = new GuidoValidation( this );

    // On focus gain the field either restores a selection recorded by a right-click press or
    // selects all text, so typing replaces the whole value. It then shows help text if help
    // display is on.
    addFocusListener(new FocusListener() {
	public void focusGained(FocusEvent e) {
	    try
		{
		    getCaret().setVisible(true);

		    // A pending position comes from mousePressedMethod. The anchor other_end is restored
		    // first and the caret is placed at force_caret_pos, and then the pending state is
		    // cleared.
		    if(force_caret_pos != -1){

			setCaretPosition(force_caret_pos);

			if(other_end != -1)
			    {
				select(other_end, force_caret_pos);
			    }

			force_caret_pos = -1;
		    }

		    else
			{
			    selectAll();
			}
		}

	    catch(IllegalArgumentException ile)
		{
		    force_caret_pos = -1;
		}

	    // The form's tooltip is the default help. The field's own tooltip replaces it only when
	    // the form is not showing form help and the field tooltip is non-empty.
	    if (Messager.getHelpDisplayed() && Guido.getForm(GuidoField.this) != null)
		{
		    String help = Guido.getForm(GuidoField.this).getToolTipText();
		    
		    if(!Guido.getForm(GuidoField.this).isShowingFormHelp())
			{
			    String field_help = getToolTipText();
			    if (field_help != null && field_help.length() > 0)
				{
				    help = field_help;
				}
			}

		    // Show the field help even if it's not new
		    if(help != null && help.length() > 0)
			{
			    Messager.showHelp(help);
			}
		} 
	}

	public void focusLost(FocusEvent e)
	    {
		// hide the caret while not focused
		GuidoField.this.getCaret().setVisible(false);
	    }


    });

    // Only resizing matters here; it marks the sizer dirty so the next getPreferredSize
    // recomputes.
    addComponentListener(new ComponentListener() {
	    // force recalculation of preferred width if the size has changed
	    public void componentResized( ComponentEvent e )
	    {
		sizer.setSizeChanged( true );
	    }
	    public void componentMoved( ComponentEvent e )
	    {}
	    public void componentShown( ComponentEvent e )
	    {}
	    public void componentHidden( ComponentEvent e )
	    {}

	});

      // Presses of every button reach mousePressedMethod, which filters for the right button
      // itself; releases are filtered here.
      addMouseListener(new MouseAdapter() {

	      public void mousePressed( MouseEvent e )
	      {
		  mousePressedMethod(e);
	      }

	      public void mouseReleased( MouseEvent e )
	      {
		  if (SwingUtilities.isRightMouseButton(e))
		      {
			  mouseReleasedMethod(e);
		      }
	      }
	  });



  }

  // action listeners are deliberately ignored
  public void addActionListener(ActionListener l) { } 

  /**
   * Used when a Tcl script creates the widget: it builds the field normally and then lets
   * GuidoObjectHelper apply the name and creation arguments.
   */
  public GuidoField( Interp interp, String objName, TclObject args ) throws TclException
  {
    this();
    GuidoObjectHelper.jaclConstructor( this, interp, objName, args );
  }

  /*
   * override toString to identify the field
   */
  public String toString()
  {
      // Produces text such as "(...GuidoField)[name=qty]": the runtime class name, then
      // paramString in brackets.
      StringBuffer details = new StringBuffer();

      details.append( "(" + this.getClass().getName() + ")");

      details.append( "[");

      details.append( paramString() );

      details.append( "]");

      return details.toString();
      }

   public String paramString()
   {
      // Reports only the name, replacing JTextField's longer parameter string.
      StringBuffer params = new StringBuffer();

      params.append( "name=" + getName() );  

      return params.toString();

   }

  /**
   * Return our GuidoWidgetData
   */
  public GuidoWidgetData getWidgetData()
  {
    return m_widgetData;
  }

  /**
   * guidoObjectCleanup replaces this with whatever the handler's cleanup returns, so
   * fireGuidoDependencyEvent checks for null.
   */
  private GuidoEventHandler guidoEventHandler = null;

  /**
   * Ensures only one FieldDocumentListener is attached however many dependents are linked.
   */
  private boolean dependentSet = false;

  /**
   * Created on first use in getAncestry and disposed in guidoObjectCleanup.
   */
  private GuidoAncestry ancestry = null;

  // for generic GuidoObject methods
  private GuidoLabel label = null;

  // for layouts that understand constraints
  Object layoutConstraint = null;

  /**
   * Set by the Tcl method setStatusItem and written out by writeConfig as "-status_item".
   */
  private CurrentValueStatusItem currentValueStatusItem = null;

  /**
   * argv[1] names the method. Each dispatcher returns true once it has handled it, so the first
   * one to recognise a name wins. A name known to an earlier helper therefore shadows a field
   * method of the same name, and a name nobody handles raises GuidoUnknownMethodException.
   */
  public void cmdProc( Interp interp, TclObject[] argv ) throws TclException 
  {
    // first word is the command name ("GuidoField", "GuidoCanvas" etc)
    argv[ 0 ].toString();

    // second word should be the intercepted command (setCurrentValue, getCurrentValue etc)
    String cmd = argv[ 1 ].toString(); 

    // try all the known types of methods in turn
    if ( GuidoObjectHelper.processObjectMethods( interp, argv, this) )
      {
	return;
      }

    else if ( GuidoObjectHelper.processLegacyCallbackMethods( interp, argv, this) )
      {
	return;
      }
    else if ( GuidoWidgetHelper.processWidgetMethods( interp, argv, this) )
      {
	return;
      }
    else if ( GuidoWidgetHelper.processStandardValidationMethods( interp, argv, this) )
      {
	return;
      }

    else if ( GuidoEventHandler.processCallbackMethods( interp, argv, this) )
      {
	return;
      }
    else if ( processFieldMethods( interp, argv) )
      {
	return;
      }


    throw new GuidoUnknownMethodException(interp, "GuidoField", this.getName(),cmd);

  }

  protected boolean processFieldMethods( Interp interp, TclObject[] argv ) throws TclException
  {

    // Stays true unless no branch matches, which tells cmdProc to report the name as unknown.
    boolean processed = true;

    argv[ 0 ].toString();
    String cmd = argv[ 1 ].toString(); 

    if ( cmd.equals("setMaximumLength") )
      {
         // Getters expect exactly two words (command and method) and setters three; any other
         // count raises GuidoInvalidSignatureException with the expected signature.
         if (argv.length != 3)
            throw new GuidoInvalidSignatureException(interp, "setMaximumLength", this.getType_2(), this.getName(), Guido.getMethodSignature("setMaximumLength"));
        setMaximumLength(argv[2].toString());
      }
    else if ( cmd.equals("getMaximumLength") )
      {
          if (argv.length != 2)
            throw new GuidoInvalidSignatureException(interp, "getMaximumLength", this.getType_2(), this.getName(), Guido.getMethodSignature("getMaximumLength"));
        interp.setResult( TclInteger.newInstance(getMaximumLength()));
      }
    else if ( cmd.equals("setTranslate") )
      {
          if (argv.length != 3)
            throw new GuidoInvalidSignatureException(interp, "setTranslate", this.getType_2(), this.getName(), Guido.getMethodSignature("setTranslate"));
        setTranslate(argv[2].toString());
      }
    else if ( cmd.equals("getTranslate") )
      {
          if (argv.length != 2)
            throw new GuidoInvalidSignatureException(interp, "getTranslate", this.getType_2(), this.getName(), Guido.getMethodSignature("getTranslate"));
        interp.setResult( TclString.newInstance(getTranslate()));
      }
    else if ( cmd.equals("setFileAccess") )
      {
          if (argv.length != 3)
            throw new GuidoInvalidSignatureException(interp, "setFileAccess", this.getType_2(), this.getName(), Guido.getMethodSignature("setFileAccess"));
        setFileAccess(argv[2].toString());
      }
    else if ( cmd.equals("getFileAccess") )
      {
          if (argv.length != 2)
            throw new GuidoInvalidSignatureException(interp, "getFileAccess", this.getType_2(), this.getName(), Guido.getMethodSignature("getFileAccess"));
        interp.setResult( TclString.newInstance(getFileAccess()));
      }
    else if (cmd.equals("setRenderer"))
    {
        // Two forms. "rgb" takes three column names whose values in the same row give the cell
        // colour. "palette" takes the name of another component whose value selects a colour
        // palette, and it recolours the field on every edit.
        if (argv.length == 6 && argv[2].toString().equals("rgb"))
        {
            tableColourer = new RGBColourer(argv[3].toString(),argv[4].toString(), argv[5].toString());
        }
        else if (argv.length == 4 && argv[2].toString().equals("palette"))
        {
            valueColourer = new PaletteColourer(argv[3].toString());
            getDocument().addDocumentListener(new ColourDocumentListener());

        }
        else
        {
            throw new GuidoInvalidSignatureException(interp, "getFileAccess", this.getType_2(), this.getName(), Guido.getMethodSignature("getFileAccess"));
        }
    }
    else if ( cmd.equals("setDecimals") )
    {
        if (argv.length != 3)
        {
            throw new GuidoInvalidSignatureException(interp, "setDecimals", this.getType_2(), this.getName(), Guido.getMethodSignature("setDecimals"));
        }
        // TclInteger.get raises a TclException if the argument is not an integer.
        setDecimals(TclInteger.get(interp, argv[2]));
    }
    else if ( cmd.equals("getDecimals") )
    {
        if (argv.length != 2)
        {
            throw new GuidoInvalidSignatureException(interp, "getDecimals", this.getType_2(), this.getName(), Guido.getMethodSignature("getDecimals"));
        }
        interp.setResult( TclInteger.newInstance( getDecimals() ));
    }
    else if ( cmd.equals("isFileExists") )
      {
          if (argv.length != 2)
            throw new GuidoInvalidSignatureException(interp, "isFileExists", this.getType_2(), this.getName(), Guido.getMethodSignature("isFileExists"));
        // The result is the text "true" or "false", depending on whether a file exists at the path
        // given by the current value.
        interp.setResult( TclString.newInstance(String.valueOf(IsFileExists(getCurrentValue()))));
      }
    else if ( cmd.equals("setStatusItem") )
      {
          if (argv.length != 3)
            throw new GuidoInvalidSignatureException(interp, "setStatusItem", this.getType_2(), this.getName(), Guido.getMethodSignature("setStatusItem"));
        // Building the item registers it with ClientManager at once, so server status updates
        // start reaching the field from this point.
        currentValueStatusItem = new CurrentValueStatusItem(argv[2].toString());
      }
    else if ( cmd.equals("isMenuEnabled") )
      {
          if (argv.length != 2)
            throw new GuidoInvalidSignatureException(interp, "isMenuEnabled", this.getType_2(), this.getName(), Guido.getMethodSignature("isMenuEnabled"));
        interp.setResult(TclBoolean.newInstance(isMenuEnabled()));
      }
    else if ( cmd.equals("setMenuEnabled") )
      {
          if (argv.length != 3)
            throw new GuidoInvalidSignatureException(interp, "setMenuEnabled", this.getType_2(), this.getName(), Guido.getMethodSignature("setMenuEnabled"));
        // Guido.stringToBoolean turns the script's text into a boolean.
        setMenuEnabled(Guido.stringToBoolean(interp, argv[2].toString()));
      }
    else
      {
	processed = false;
      }
    return processed;
  }

  /**
   * Holds one of "upper", "lower", "mixed" or "none"; the constructor sets "none".
   */
  private String translate = null;

  /**
   * The mode is lower-cased, and unknown or unchanged modes are ignored. "mixed" and "none" both
   * leave the document plain. Re-setting the text pushes existing content back through the
   * document, so the new case applies to it as well. Example: "Abc" becomes "ABC" under "upper".
   */
  public void setTranslate(String mode)
  {
    mode = mode.toLowerCase();
    if (!mode.equals(translate))
      {	if (mode.equals("upper") || mode.equals("lower") || mode.equals("mixed") || mode.equals("none") )
        {
	    translate = mode;
	    ((GuidoFieldDocument) getDocument()).setTranslate(mode);
	    setText(getText());
        }
      }


  }

  public String getTranslate()
    {
        return translate;
    }

  /**
   * The limit counts bytes as produced by Language.stringToBytes, not characters.
   */
  private int maximumLength = -1; // -1 = no limit

  /**
   * Accepts a number or the name of a constant resolved by ClientManager.getIntConstant. Existing
   * text is not trimmed; the limit applies only to later insertions.
   */
  public void setMaximumLength( String len )
  {
      int value;
      try
          {
              value = Integer.parseInt(len);
          }
      catch(NumberFormatException e)
          {
              value = ClientManager.getIntConstant(len);
          }
    maximumLength = value;
  }

  public int getMaximumLength()
    {
        return maximumLength;
    }

   private String fileAccessMode = null;

    /**
     * Each call also registers a GuidoFileValidationListener that checks the value against the
     * given mode.
     */
    public void setFileAccess(String mode)
     {
        fileAccessMode = mode;
        addGuidoListener (new GuidoFileValidationListener (this, mode));
     }

    public String getFileAccess()
      {
         return fileAccessMode;
      }


  // implement generic getCurrentValue/setCurrentValue/getLabel etc
  // GuidoField operates on the text field of the JTextField
  public void setCurrentValue( String value )
  {
      // When standalone, the text is replaced only if it differs from the raw incoming value, and
      // it is formatted first. Example: with 2 decimals and text "1.50", setting "1.5" differs, so
      // the text is set to "1.50" again and the event fires. In a table, the value goes to the
      // current row instead.
      if (table == null)
      {
          if (!StringUtils.equals(getText(), value))
          {
              setText(formatDecimals(value));
              // need to flag the dependency event - may not be the result of a manual update
              fireGuidoDependencyEvent();
          }
      }
      else
      {
          setCurrentValue(table.getCurrentRow(), value);
      }
  }

  public String getCurrentValue()
  {
      if (table != null)
      {
          return getCurrentValue(table.getCurrentRow());
      }
      else
      {
          // Returns the text as shown, which may already be the decimal-formatted form.
          return getText();
      }
  }

  /**
   * Written by GuidoValidation through setValidated; isGuidoValid reads it after validating.
   */
  private boolean validated = false;

  public void setValidated( boolean flag )
  {
	  validated = flag;
  }

  public boolean isValidated()
  {
	  return validated;
  }

  /**
   * A relative name resolves against the process working directory, as java.io.File does.
   */
  public boolean IsFileExists(String fileName)
    {
        File file = new File(fileName);
        return file.exists();
    }

  private GuidoValidation validation = null;

  public GuidoValidation getValidation()
    {
        return validation;
    }
    
   /**
    * A standalone field that does not accept input counts as valid without running validation.
    * Otherwise validation of the current value sets the flag, and the helper handles table cells.
    * In every case the result is read from the flag afterwards.
    */
   public boolean isGuidoValid() {
       if (table == null)
       {
           if (isInputAllowed()) getValidation().validate( getCurrentValue() );
           else setValidated( true );
       }
       else
       {
          GuidoTableCellHelper.isGuidoValid(this);
       }
       return isValidated();
    }

  public GuidoObject getObject()
    {
        return GuidoObjectHelper.getObject( this);
    }

  public String getProcName()
    {
        return GuidoObjectHelper.getProcName( this);
    }

  public String getType_2()
    {
        return GuidoObjectHelper.getType( this);
    }

  public void setGuidoLabel( String newLabel )
  {
	  // In a table the label also becomes the column header. The table and its header are
	  // revalidated so the header can resize to the new text.
	  label = GuidoObjectHelper.setGuidoLabel( this, newLabel );
      if (table != null)
      {
          table.applyTranslatedLabel(newLabel, this, table.getColumn(this), table.getColumnModel().getColumnIndex(this));
          table.revalidate();
          table.getTableHeader().revalidate();
      }
  }
  public GuidoLabel getGuidoLabel()
  {
	  return label;
  }
  public String getLabelText()
    {
        return GuidoObjectHelper.getLabelText( this);
    }
  public String getLabelMLTKey()
    {
        return GuidoObjectHelper.getLabelMLTKey( this);
    }

   ///// GuidoWidget implementation

   // delegate to sizer to fill in defaults from actual font size for this field
      public void setWidthBaseChar(double x)
      {
          // The JTextField column count takes the truncated value (7.9 gives 7), while the sizer
          // keeps the exact value.
          setColumns((int) x);
          sizer.setWidthBaseChar(x);
      }
      public double getWidthBaseChar()
      {
          return sizer.getWidthBaseChar();
      }

      public void setHeightBaseChar(double y)
      {
          sizer.setHeightBaseChar(y);
      }

      public double getHeightBaseChar()
      {
          return sizer.getHeightBaseChar();
      }

   protected GuidoLazySizer sizer;

   private GuidoWidgetData m_widgetData = null;

   public Dimension getSuperPreferredSize()
   {
      // Gives access to JTextField's own preferred size, bypassing the sizer-based override below.
      return super.getPreferredSize();
   }

   public Dimension getPreferredSize()
   {
      // Minimum and maximum sizes both return this same value, so layouts neither stretch nor
      // shrink the field.
      return sizer.getPreferredSize();
   }

   public Dimension getMinimumSize()
   {
      return getPreferredSize();
   }

   public Dimension getMaximumSize()
   {
      return getPreferredSize();
   }

   public void setPreferredSize(Dimension d)
   {
      super.setPreferredSize(d);
      // Marks the sizer dirty so the explicit size is taken into account on the next query.
      sizer.setSizeChanged(true);
   }

   public void setFontStyle( String style )
   {
      GuidoObjectHelper.setFontStyle( this, style );
   }

   public String getFontStyle( )
   {
      return GuidoObjectHelper.getFontStyle( this );
   }

   ////// GuidoObject implementation

   public String getLayoutConstraint()
   {
      // The stored constraint is cast to String, so only strings may be passed to
      // setLayoutConstraint or this raises ClassCastException.
      return (String) layoutConstraint;
   }

   public void setLayoutConstraint(Object constraint)
   {
      layoutConstraint = constraint;
   }

   public JToolTip createToolTip()
   {
	   return GuidoObjectHelper.createToolTip( this );
   }

   public Point getToolTipLocation(MouseEvent me)
   {
	   return GuidoObjectHelper.getToolTipLocation( this, me );
   }

   public String getToolTipText()
   {
	   // Both tooltip variants ignore the mouse position and return the same text.
	   return GuidoObjectHelper.getToolTipText( this, super.getToolTipText() );
   }

    public String getToolTipText(MouseEvent me)
    {
        return GuidoObjectHelper.getToolTipText( this, super.getToolTipText() );
    }


   // don't try and do bounds/visible stuff as JTextField == good enough

   ///// GuidoUIObject implementation
   public void setInputAllowed(boolean b)
  { if (table == null)
   {
    // In a table, the flag applies to the current row only.
    GuidoObjectHelper.setInputAllowed( this, b );
   }
   else
   {
    setInputAllowed(table.getCurrentRow(), b);
   }
  }

   public boolean isInputAllowed()
   {
      if (table == null)
      {
         return GuidoObjectHelper.isInputAllowed(this);
      }
      else  // this table, this row
      {
         return isInputAllowed(table.getCurrentRow());
      }
    }

  
    /**
     * The first call attaches a FieldDocumentListener so that every text edit fires a dependency
     * event. Each call then adds the dependent's dependency listener to this field's handler;
     * objects that are not GuidoObjects are ignored.
     */
    public void setDependent( Object obj )
    {
  	  if ( ! dependentSet )
	    {
         // if I am a dependent of anything else, then in effect I am also a DependencyListener
 	     getDocument().addDocumentListener( new FieldDocumentListener() ); 
         dependentSet = true;
	    }

        // link up the dependent object as listener to my event
        if ( obj instanceof GuidoObject )
	    {
          addGuidoListener( ( (GuidoUIObject) obj ).getGuidoEventHandler().getGuidoDependencyListener());
 	    }

    }

   ////// event handling

   public void addGuidoListener( GuidoEventListener l )
   {
      guidoEventHandler.addGuidoListener( l );
   } 
   public void removeGuidoListener( GuidoEventListener l )
   {
      guidoEventHandler.removeGuidoListener( l );
   } 

   public void fireGuidoActionEvent(String type)
   {
      guidoEventHandler.fireGuidoActionEvent(type);
   }
   public void fireGuidoDependencyEvent()
   {
      // The handler is null after guidoObjectCleanup, and document events can still arrive then.
      if (guidoEventHandler == null ) 
       {
          Messager.debug("GuidoField.fireGuidoDepencyEvent: guidoEventHandler is null - How did we get here?");
       }
       else
       {
          guidoEventHandler.fireGuidoDependencyEvent();
       }
   }
   public void fireGuidoValidationEvent()
   {
      guidoEventHandler.fireGuidoValidationEvent();
   }

   public GuidoEventHandler getGuidoEventHandler()
   {
      return guidoEventHandler;
   }

  public Ancestry getAncestry()
  {
    if ( ancestry == null)
    {
      ancestry= new GuidoAncestry( this );
    }
    return ancestry;
  }

  /**
   * A null sizer marks the field as already cleaned, so a second call does nothing. Cleanup
   * unregisters the status item so ClientManager stops calling into the field. Afterwards
   * getPreferredSize has no sizer to use, so the field must not be laid out again.
   */
  public void guidoObjectCleanup()
    {
      if ( sizer != null)
	{
	    sizer.component = null;
	    sizer = null;
	    GuidoObjectHelper.guidoObjectCleanup( this );
	    if ( guidoEventHandler != null) guidoEventHandler = guidoEventHandler.cleanup();
        if (currentValueStatusItem != null) currentValueStatusItem.cleanup();
        label = null;
	    if (ancestry != null ) { ancestry.dispose(); ancestry=null; }
	    layoutConstraint = null;
        currentValueStatusItem = null;
	    if (validation != null) { validation.widget = null; validation = null; }
	}
    }

  //*** backward compatibility methods ***//
  private boolean legacyAction = false;
  public void setLegacyAction(boolean flag)
  {
    legacyAction = flag;
  }
  public boolean getLegacyAction()
  {
    return legacyAction;
  }

  private boolean legacyDependency = false;
  public void setLegacyDependency(boolean flag)
  {
    legacyDependency = flag;
  }
  public boolean getLegacyDependency()
  {
    return legacyDependency;
  }

  private boolean legacyValidation = false;
  public void setLegacyValidation(boolean flag)
  {
   legacyValidation = flag;
  }
  public boolean getLegacyValidation()
  {
    return legacyValidation;
  }

  private boolean legacyFocusGainedAction = false;
  public void setLegacyFocusGainedAction(boolean flag)
  {
    legacyFocusGainedAction = flag;
  }
  public boolean getLegacyFocusGainedAction()
  {
    return legacyFocusGainedAction;
  }

  private boolean legacyFocusLostAction = false;
  public void setLegacyFocusLostAction(boolean flag)
  {
    legacyFocusLostAction = flag;
  }
  public boolean getLegacyFocusLostAction()
  {
    return legacyFocusLostAction;
  }

  //*** Methods for table cells below here ***//
  protected GuidoTable table = null;
  protected TableCellRenderer renderer = null;
  protected Editor editor = null;
  protected String defaultValue = null;

  public boolean isTableColumn()
  {
    return table == null ? false : true;
  }

  /**
   * The field's current value is captured as the column default only the first time. Editor and
   * Renderer are also created once and reused if the field is attached to a table again.
   */
  public void setAsTableColumn(GuidoTable table, int index)
  {
    if (defaultValue == null)
    {
      defaultValue = getCurrentValue();
    }

    this.table = table;
    if (editor == null)
    {
      editor = new Editor();
    }
    if (renderer == null)
    {
      renderer = new Renderer();
    }
  }

  public GuidoTable getColumnsTable()
  {
   return table;
  }

  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(String value)
  {
    defaultValue = value;
  }

  public TableCellEditor getTableCellEditor()
  {
    return editor;
  }

  public TableCellRenderer getTableCellRenderer()
  {
    return renderer;
  }

  /**
   * Index methods take an absolute row, and the Relative variants take an offset;
   * GuidoTableCellHelper does the work for both.
   */
  public void setCurrentValue(int index, String value)
  {
   GuidoTableCellHelper.setCurrentValue(this, index, value);
  }

  public void setCurrentValueRelative(int offset, String value)
  {
     GuidoTableCellHelper.setCurrentValueRelative(this, offset, value);
  }

  public String getCurrentValue(int index)
  {
    return GuidoTableCellHelper.getCurrentValue(this, index);
  }

  public String getCurrentValueRelative(int offset)
  {
    return GuidoTableCellHelper.getCurrentValueRelative(this, offset);
  }

  public boolean isInputAllowed(int index)
  {
    return GuidoTableCellHelper.isInputAllowed(this, index);
  }

  public boolean isInputAllowedRelative(int offset)
  {
    return GuidoTableCellHelper.isInputAllowedRelative( this, offset);
  }

  public void setInputAllowed(int index, boolean isEnabled)
  {
    GuidoTableCellHelper.setInputAllowed(this, index, isEnabled);
  }

  public void setInputAllowedRelative(int offset, boolean isEnabled)
  {
    GuidoTableCellHelper.setInputAllowedRelative(this, offset, isEnabled);
  }

  //*** methods for dynamic background colouring of fields ***//
  protected ValueColourer valueColourer = null;
  protected TableColourer tableColourer = null;

  /**
   * Makes the text itself a colour name, resolved by HoopsColourFactory, and recolours the field
   * on every edit.
   */
  public void setAsColourField()
  {
    getDocument().addDocumentListener(new ColourDocumentListener());
    valueColourer = new HoopsColourer();
  }

  /**
   * Returns true only when a value colourer exists and its init succeeds. The Renderer relies on
   * this to choose between an opaque coloured background and the plain table background.
   */
  public boolean refreshColour(JComponent component, String colour)
  {
      boolean result = false;
      if (valueColourer != null)
      {
          if (valueColourer.init())
          {
              HoopsColour background = valueColourer.getColour(colour);
              SwingTools.colourJComponent(component, background, "TextField");
              result = true;
          }
          else
          {
              Messager.debug(this, "failed to initialise " + valueColourer);
          }
      }

      return result;
  }

  /**
   * Row-based variant: it needs both a table colourer and a table, and it returns whether
   * colouring was applied.
   */
  boolean refreshColour(JComponent component, GuidoTable table, int rowIndex)
  {
      boolean result = false;
      if (tableColourer != null && table != null)
      {
          if (tableColourer.init())
          {
              HoopsColour background = tableColourer.getColour(table, rowIndex);
              SwingTools.colourJComponent(component, background, "TextField");
              result = true;
          }
          else
          {
              Messager.debug(this, "failed to initialise " + tableColourer);
          }
      }

      return result;
  }

  /**
   * Inside a table, keys go to the table first. The field's own handling lives in the public
   * reallyProcessKeyEvent, which is used directly when the field stands alone.
   */
  protected void processKeyEvent(KeyEvent event)
  {
      // inside a table the table handles the keys
      if (table != null)
      {
          table.processKeyEvent(event);
      }
      else
      {
          reallyProcessKeyEvent(event);
      }
  }

  public void reallyProcessKeyEvent(KeyEvent event)
  {
      // A cancel key press goes straight to the enclosing form and stops here, so the text field
      // never sees it.
      if (event.getID() == KeyEvent.KEY_PRESSED && Guido.isCancelKey(event.getKeyCode()))
      {
          Window w = SwingUtilities.windowForComponent(this);
          if (w instanceof GuidoForm)
          {
              ((GuidoForm) w).processKeyEvent(event);
              return;
          }
      }

      // While the widget captures keys, ClientManager's default key handling is switched off
      // around the normal processing and switched back on after it.
      if (getWidgetData().IsCapturingKeyEvents())
      {
          ClientManager.getSharedInstance();
          ClientManager.setAllowDefaultKeyHandling(false);
      }

      super.processKeyEvent(event);

      if (getWidgetData().IsCapturingKeyEvents())
      {
          ClientManager.getSharedInstance();
          ClientManager.setAllowDefaultKeyHandling(true);
      }

      // An apply key press that the field did not consume asks the enclosing form to apply.
      if (!event.isConsumed() && event.getID() == KeyEvent.KEY_PRESSED && Guido.isApplyKey(event.getKeyCode()))
      {
          Window w = SwingUtilities.windowForComponent(this);
          if (w instanceof GuidoForm)
          {
              ((GuidoForm) w).tryToApplyFrame();
          }
      }
  }

  //*** Private inner classes below here ***//
  class Editor implements GuidoTableCellEditor
  {
    /**
     * Uses the same listener array scheme as Swing's AbstractCellEditor: type and listener pairs,
     * walked backwards in steps of two.
     */
    protected EventListenerList listenerList = new EventListenerList();
    protected transient ChangeEvent changeEvent = null;

    public Editor()
    {
    }

    /**
     * The field itself is the editor component. A null cell shows the column default, the text is
     * decimal-formatted, non-empty text is selected, and the background is coloured for the row.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        String text;
        if (value == null)
        {
          text = getDefaultValue();
        }
        else
        {
          text = value.toString();
        }

        setText(formatDecimals(text));
        if (text.length() > 0)
        {
            selectAll();
        }
        refreshColour(GuidoField.this, (GuidoTable) table, row);
        return GuidoField.this;
    }

    public void setCellEditorValue(String value)
    {
      setText(value);
    }

    /**
     * Returns the raw text; formatting happens again when the value is shown or set.
     */
    public Object getCellEditorValue()
    {
      return getText();
    }

    public boolean isCellEditable(EventObject event)
    {
      return true;
    }

    /**
     * Notifies listeners in reverse order of registration and creates one ChangeEvent lazily for
     * all of them. It returns true on every call, so no edit is refused here.
     */
    public boolean stopCellEditing()
    {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
        if (listeners[i] == CellEditorListener.class)
        {
          if (changeEvent == null)
          {
            changeEvent = new ChangeEvent(this);
          }
          ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
        }
      }
      selectAll();
      return true;
    }

    public void cancelCellEditing()
    {
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
        if (listeners[i] == CellEditorListener.class)
        {
          if (changeEvent == null)
          {
            changeEvent = new ChangeEvent(this);
          }
          ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
        }
      }
      selectAll();
    }

    /**
     * Only a mouse press selects the cell, and it also moves keyboard focus into the field; other
     * events return false.
     */
    public boolean shouldSelectCell(EventObject event)
    {
        if (isCellEditable(event) && event instanceof MouseEvent && ((MouseEvent) event).getID() == MouseEvent.MOUSE_PRESSED)
        {
            GuidoField.this.requestFocus();
            return true;
        }
        return false;
    }

    public void addCellEditorListener(CellEditorListener l)
    {
      listenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l)
    {
      listenerList.remove(CellEditorListener.class, l);
    }
  }

  /**
   * A separate JLabel draws cells, so rendering never touches the text of the field that may be
   * editing. It shares the field's formatting and colourers.
   */
  class Renderer extends JLabel implements TableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      // isCellEnabled is indexed by the model, while the table passes view columns, which differ
      // once columns are reordered.
      column = table.convertColumnIndexToModel(column);
      String text;
      if (value == null)
      {
        text = getDefaultValue();
      }
      else
      {
        text = value.toString();
      }
      setText(formatDecimals(text));

      boolean coloured = false;
      // An enabled cell tries the row colour first and then the value colour; if neither applies,
      // it takes the table background. A disabled cell is light gray. If row selection is allowed
      // and no colourer applied, the selection branch below overrides that, including the gray of
      // a disabled cell.
      if (((GuidoTable) table).getGuidoTableModel().isCellEnabled(row, column))
      {
          if (refreshColour(this, (GuidoTable) table, row) || refreshColour(this, text))
          {
              coloured = true;
              setOpaque(true);
          }
          else
          {
              setOpaque(false);
              setBackground(table.getBackground());
          }
      }
      else
      {
        setOpaque(true);
        setBackground(Color.lightGray);
      }
      if(table.getRowSelectionAllowed() && !coloured)
      {
          if(table.isRowSelected(row))
	  {
		  setOpaque(true);
		  setBackground( new Color(149, 188, 242) );
	  }
          else
	  {
		  setOpaque(false);
		  setBackground( table.getBackground() );
	  }
      }

      return this;
    }
  }

  /**
   * Any text change, including attribute-only changes, counts as a dependency change.
   */
  class FieldDocumentListener implements DocumentListener
  {

    public void insertUpdate( DocumentEvent e )
    {
      fireGuidoDependencyEvent();
    }
    public void removeUpdate( DocumentEvent e )
    {
      fireGuidoDependencyEvent();
    }
    public void changedUpdate( DocumentEvent e )
    {
      fireGuidoDependencyEvent();
    }
  }

  /**
   * Recolours from getCurrentValue. In a table that value is the current row's model value, not
   * the text being edited.
   */
  class ColourDocumentListener implements DocumentListener
  {
    public void changedUpdate(DocumentEvent e)
    {
	refreshColour( GuidoField.this, getCurrentValue());
    }

    public void insertUpdate(DocumentEvent e)
    {
        refreshColour( GuidoField.this, getCurrentValue());
    }

    public void removeUpdate(DocumentEvent e)
    {
        refreshColour(GuidoField.this, getCurrentValue());
    }
  }

  class GuidoFieldDocument extends PlainDocument
  {
      /**
       * isUpper matters only when isPlain is false.
       */
      boolean isPlain = true;
      boolean isUpper = true;


    void setTranslate(String translate)
    {
        if (translate.equals("upper"))
        {
            isPlain = false;
            isUpper = true;
        }
        else if (translate.equals("lower"))
        {
            isPlain = false;
            isUpper = false;
        }
        else
        {
            isPlain = true;
        }
    }

    public void insertString (int offset, String str, AttributeSet attrSet) throws BadLocationException
      {

          // Empty and null insertions are ignored entirely, so they change nothing and fire no
          // events.
          if (str != null && str.length() > 0)
          {
              // default to plain translate which is no translation whatsoever
              String newStr;
              if (isPlain)
              {
                  newStr = str;
              }
              else
              {
                  if (isUpper)
                  {
                      newStr = str.toUpperCase();
                  }
                  else
                  {
                      newStr = str.toLowerCase();
                  }
              }

              super.insertString (offset, newStr, attrSet);
              // After the insertion the whole document is measured in bytes, and characters of the
              // just-inserted string are removed from its end one at a time. Example: with a limit
              // of 5, text "abc" and "xyz" inserted at 3, "abcxyz" is 6 bytes, so the character at
              // 5 is removed, leaving "abcxy". The loop stops when it fits or the inserted text is
              // used up, and each removal fires its own document events.
              if (getMaximumLength() >= 0)
              {
                  // check if we have gone over the maximum length - remove any additional characters that we have added
                  String text = getText(0, getLength());
                  int length = Language.stringToBytes(text).length;
                  if (length > getMaximumLength())
                  {
                      // remove inserted characters from the end until the text fits
                      int pos = newStr.length() - 1;
                      while (length > getMaximumLength() && pos >= 0)
                      {
                          remove(offset + pos, 1);
                          text = getText(0, getLength());
                          length = Language.stringToBytes(text).length;
                          pos--;
                      }
                  }
              }
          }
      }
  }


  /**
   * init must succeed before getColour is used; false means no colour is available.
   */
  interface ValueColourer
  {
      boolean init();

      HoopsColour getColour(String value);
  }

  /**
   * Needs no setup: colour names are looked up directly in HoopsColourFactory.
   */
  class HoopsColourer implements ValueColourer
  {
      public boolean init()
      {
          return true;
      }

      public HoopsColour getColour(String colourName)
      {
          return HoopsColourFactory.getColour(colourName);
      }

  }

  class PaletteColourer implements ValueColourer
  {
      /**
       * Name of another component found through Guido.findComponentNamed; its current value
       * selects the palette.
       */
      String name;

      GuidoWidget widget = null;

      public PaletteColourer(String name)
      {
          this.name = name;
      }

      /**
       * Work happens only while no palette widget has been found. It fetches the pen list, expects
       * "pens" as semicolon-separated pairs of a Color.decode colour and a text, and keys each
       * colour by the text between its first '=' and first ','. Example: "#FF0000;pen=red,1" maps
       * "red" to 1.0, 0.0, 0.0. An odd count of parts adds nothing, and undecodable colours are
       * skipped. A timeout still stores the widget and reports success with an empty map.
       */
      public boolean init()
      {
          boolean success = true;
          if (widget == null)
          {
              Component component = Guido.findComponentNamed(GuidoField.this, name);
              if (component instanceof GuidoWidget)
              {
                  DataBuffer buffer = new DataBuffer();
                  try
                  {
                      ExecServerFunction.exec("GetPenList", buffer);
                  }
                  catch (TimedOutException toe)
                  {
                      success = false;
                  }
                  HashMap<String, HoopsColour> colours = new HashMap<String, HoopsColour>();
                  if (success)
                  {
                      String result = buffer.getStringValue("pens");
                      String[] pens = result.split(";");
                      if (pens.length % 2 == 0)
                      {
                          for (int i = 0; i < pens.length; i += 2)
                          {
                              String penHex = pens[i];
                              String penText = pens[i + 1];
                              int indexOne = penText.indexOf("=");
                              int indexTwo = penText.indexOf(",");
                              if (indexOne != -1 && indexTwo != -1)
                              {
                                  float[] rgb;
                                  try
                                  {
                                      rgb = Color.decode(penHex).getRGBColorComponents(null);
                                  }
                                  catch (NumberFormatException nfe)
                                  {
                                      continue;
                                  }

                                  colours.put(penText.substring(indexOne + 1, indexTwo),
                                          new HoopsColour(rgb[0], rgb[1], rgb[2]));
                              }
                          }
                      }

                  }
                  widget = (GuidoWidget) component;

                  // The shared colour cache is emptied and refilled under the palette widget's
                  // value as it is at this moment.
                  HoopsColourFactory.emptyCache();
                  HoopsColourFactory.populateCache(colours, widget.getCurrentValue());
                  success = true;
              }
              else
              {
                  success = false;
              }
          }

          return success;
      }

      public HoopsColour getColour(String colourName)
      {
          HoopsColour result = null;
          if (widget != null)
          {
              // The lookup uses the palette widget's value at call time.
              result = HoopsColourFactory.getCustomColour(widget.getCurrentValue(), colourName);
          }
          return result;
      }
  }

  interface TableColourer
  {
      boolean init();

      HoopsColour getColour(GuidoTable table, int rowIndex);
  }

  /**
   * Column names are resolved in the field's own table, not the table passed to getColour. init
   * retries on each call until all three columns are found.
   */
  class RGBColourer implements TableColourer
  {
      String redName;
      String greenName;
      String blueName;
      GuidoTableCell redColumn = null;
      GuidoTableCell greenColumn = null;
      GuidoTableCell blueColumn = null;

      RGBColourer(String redName, String greenName, String blueName)
      {
          this.redName = redName;
          this.greenName = greenName;
          this.blueName = blueName;
      }

      public boolean init()
      {
          boolean result = true;
          if (redColumn == null || greenColumn == null || blueColumn == null)
          {
              // Do our initialisation
              redColumn = table.getGuidoTableCellByName(redName);
              greenColumn = table.getGuidoTableCellByName(greenName);
              blueColumn = table.getGuidoTableCellByName(blueName);

              if (redColumn == null || greenColumn == null || blueColumn == null)
              {
                  result = false;
              }
          }

          return result;
      }

      public HoopsColour getColour(GuidoTable table, int rowIndex)
      {
          HoopsColour result = null;
          try
          {
              // A null or non-numeric value in any of the three columns gives a null colour,
              // because NumberFormatException is an IllegalArgumentException and is caught below.
              String redCV = redColumn.getCurrentValue(rowIndex);
              String greenCV = greenColumn.getCurrentValue(rowIndex);
              String blueCV = blueColumn.getCurrentValue(rowIndex);
              if (redCV == null || greenCV == null || blueCV == null)
              {
                  throw new IllegalArgumentException();
              }

              float r = Float.parseFloat(redCV) / 256.0f;
              float g = Float.parseFloat(greenCV) / 256.0f;
              float b = Float.parseFloat(blueCV) / 256.0f;

              if (r < 0 || g < 0 || b < 0 || r > 255 || g > 255 || b > 255)
              {
                  throw new IllegalArgumentException();
              }

              result = new HoopsColour(r, g, b);
          }
          catch (IllegalArgumentException iae)
          {
              // Ignore
          }

          return result;
      }
  }



  private DecimalFormat numberFormatter = null;
  /**
   * -1 means no formatting; numberFormatter is null whenever this is negative.
   */
  private int numberOfDecimals = -1;
  public int getDecimals() {return numberOfDecimals;}

  /**
   * The pattern is "#0", plus "." and one zero per decimal: 2 gives "#0.00" and 0 gives "#0". The
   * current value is then reformatted at once. A negative count removes the formatter but leaves
   * the text as it is. DecimalFormat uses the default locale's separators.
   */
  public void setDecimals(int decimals)
  {
      numberOfDecimals = decimals;



          if (numberOfDecimals < 0)
          {
              numberFormatter = null;
          }
          else
          {
              StringBuffer format = new StringBuffer("#0");
              if (decimals > 0) // '.' followed by numberOfDecimals zeroes
            {
                format.append('.');
                for (int i = 0; i < decimals; i++)
                {
                    format.append('0');
                }
            }
              numberFormatter = new DecimalFormat(format.toString());
              setCurrentValue(getCurrentValue());
          }

  }

  /**
   * Text that Double.parseDouble rejects is returned unchanged, and null stays null. Exponents are
   * accepted, so "1e3" with 2 decimals becomes "1000.00".
   */
  String formatDecimals(String value)
    {

        if (numberFormatter != null && value != null)
        {
            try
            {
                value = numberFormatter.format(Double.parseDouble(value));
            }
            catch (NumberFormatException e)
            {
                // ignore if not a number
            }
        }
         return value;
    }

  /**
   * The field must be on a GuidoForm, whose defaults keys fill function_name and form_name.
   * field_name uses the parent's name for combo box parts. The table entry is the table name with
   * its current row, or an empty name outside a table. Callers must dispose the buffer.
   */
  private DataBuffer createDefaultsManagerBuffer()
  {
    String name = "";
    DataBuffer buffer = ClientManager.getDataBufferFactory().create();
    if (buffer != null)
    {
      GuidoForm thisForm = Guido.getForm(this);
      buffer.setStringValue("function_name", thisForm.getDefaultsFunctionKey());
      buffer.setStringValue("form_name", thisForm.getDefaultsFormKey());

      if (isComboBoxComponent()) name = getParent().getName();
      else name = getName();

      buffer.setStringValue("field_name", name);

      if (ComponentTable() != null)
      { buffer.setStringValue("table", ComponentTable().getName());
      buffer.setIntegerValue("table_row", ComponentTable().getCurrentRow());
      }
      else
        buffer.setStringValue("table", "");
    }

    return buffer;
  }


  /**
   * Free per-field key-value store; HashMap allows null keys and values.
   */
  private Map<String, Object> guido_properties = new HashMap<String, Object>();

  public void setGuidoProperty(String key, Object value)
  {
      guido_properties.put(key, value);
  }

  public Object getGuidoProperty(String key)
  {
      return guido_properties.get(key);
  }

  public void clearGuidoProperties()
  {
      guido_properties.clear();
  }


  //*** Configurable methods ***//

  public void readConfig( BufferedReader in )
      throws IOException
  {
      // Only logs; nothing is read from the reader.
      Guido.debug(this, " readConfig " + this);
  }

  public void writeConfig( PrintWriter out, int indent )
      throws IOException
  {
      Guido.debug(this, " writeConfig " + this);

    // Only a status item's key is written, at the given indent, and nothing at all when none is
    // set.
    if (currentValueStatusItem != null)
    {
      GuidoConfigTools.printlnDQ( out, indent, "-status_item", currentValueStatusItem.getKey() );
    }

  }

  /**
   * Keeps the field's current value in step with a client status item
   */
  private class CurrentValueStatusItem implements StatusItem
  {
      private String key = null;

      /**
       * Registration happens in the constructor; cleanup unregisters with the same key and
       * instance.
       */
      public CurrentValueStatusItem(String key)
      {
          this.key = key;
          ClientManager.getSharedInstance().registerStatusItem(key, this);
      }

      /**
       * May be called from outside the Swing thread, so the update is queued for the event thread;
       * the key argument is not used.
       */
      public void updateStatus(String key, final String value)
      {
          // update the field on the event dispatch thread
          SwingUtilities.invokeLater(new Runnable()
          {
              public void run()
              {
                  GuidoField.this.setCurrentValue(value);
              }
          });
      }

      public void clearStatus(String key)
      {
          // A null value clears a standalone field, because setText with null deletes the old
          // text.
          updateStatus(key, null);
      }

      public String getKey()
      {
          return key;
      }

      public void cleanup()
      {
          ClientManager.getSharedInstance().unRegisterStatusItem(key, this);
      }
  }

}
