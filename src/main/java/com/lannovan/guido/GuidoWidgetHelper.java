/*
 * Static helpers that run Tcl-style method calls against Guido widgets, where argv[1] names the
 * method and any later elements are its arguments. Each process method checks the name against the
 * commands it knows and the argument count against that command's signature, then calls the
 * matching widget or validation method. Results go back through interp.setResult. A wrong argument
 * count raises GuidoInvalidSignatureException. Each returns false for a name it does not know, so
 * a caller can try these groups of commands one after another until one of them handles the call.
 */
package com.lannovan.guido;

import com.lannovan.util.TclUtils;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/******************************************************************/
/**
 *
 * This class is used to contain the methods that are
 * used by the Guido subclasses for the methods to invoke commands
 * on the objects.
 *
**/
public class GuidoWidgetHelper 
{

/**
 *********************  CONSTANTS FOR CLASS   *********************
**/
  public  final  static  String  CLASS_NAME = "GuidoWidgetHelper";


/********************** LOCAL STATIC METHODS **********************/
/**
 * 
 *  Return the appropriate TableCellRenderer for a tableCell.
**/
  static public TableCellRenderer getTableCellRenderer()
  {
  	  return null;
  }


/**
 * 
 * Return the appropriate CellEditor for the tableEditor.
 * We can use default editors.
**/
  static public TableCellEditor getTableCellEditor()
  {
  	  return null;
  }


/**
 * 
 * Process the tcl command.
**/
public static boolean processWidgetMethods(Interp interp,TclObject[] argv, GuidoWidget obj) throws TclException 
{
    // Stays true for every recognised command, including ones whose branch does nothing; only the
    // final else clears it.
    boolean processedFlag = true;

	String  command = argv[1].toString();

	if (command.equals("getCurrentValue")) 
	{
		// Two argument counts mean no arguments, giving the widget's single value; a third
		// argument is an integer index, allowed only for table cells.
		if (argv.length == 2)
		{
			interp.setResult(TclString.newInstance(obj.getCurrentValue()));
		}
		else if ( argv.length == 3 && obj instanceof GuidoTableCell)
		{
			interp.setResult(
					TclString.newInstance( ( (GuidoTableCell) obj).getCurrentValue(TclInteger.get(interp,argv[2]))));
		}
		else
		{
			throw new GuidoInvalidSignatureException(interp,"getCurrentValue",obj.getType_2(),obj.getName(),Guido.getMethodSignature("getCurrentValue"));
		}
	} 
    else if (command.equals("getCurrentValueRelative")) 
    {
        // This command casts obj to GuidoTableCell with no type check, so it is only meant for
        // table cells.
        if ( argv.length != 3 )
        {
            throw new GuidoInvalidSignatureException(interp,"getCurrentValueRelative",obj.getType_2(),obj.getName(),Guido.getMethodSignature("getCurrentValueRelative"));
        }
          
        interp.setResult(
           TclString.newInstance( ( (GuidoTableCell) obj).getCurrentValueRelative(TclInteger.get(interp,argv[2]))));
    }
	else if ((command.equals("setCurrentValue") || command.equals("setDefault")) ) 
	{
		if ( argv.length == 3 )
		{
		    // setCurrentValue and setDefault do the same thing: the value is shown, and a table
		    // cell also keeps it as its default.
		    String default_value = argv[2].toString();
			obj.setCurrentValue(default_value);
			
			if ( obj instanceof GuidoTableCell)
			    ((GuidoTableCell)obj).setDefaultValue(default_value);
		}
		else if ( argv.length == 4 && obj instanceof GuidoTableCell)
		{
		    ((GuidoTableCell)obj).setCurrentValue(TclInteger.get(interp,argv[2]),argv[3].toString());
		}
		else
		{
			throw new GuidoInvalidSignatureException(interp,"setCurrentValue",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setCurrentValue"));
		}
	} 
	else if ( command.equals("setCurrentValueRelative") )
	{
	     if ( argv.length != 4 )
	     {
            throw new GuidoInvalidSignatureException(interp,"setCurrentValueRelative",obj.getType_2(),obj.getName(),Guido.getMethodSignature("getCurrentValueRelative"));
	    }
	    ((GuidoTableCell)obj).setCurrentValueRelative(TclInteger.get(interp,argv[2]),argv[3].toString());
	}
	else if (command.equals("addCommand")) 
	{
		// Widgets that are not Commandable accept addCommand without effect, and the call still
		// counts as processed.
		if (obj instanceof Commandable)
		{
			if ( argv.length >= 3)
			{
			    // Every argument from index 2 on is joined into a single command string, so a
			    // command made of several words is stored as one entry.
			    String c = TclUtils.objectArrayToString(argv, 2);
				((Commandable)obj).getCommands().add(c);
			}
			else
			{
				throw new GuidoInvalidSignatureException(interp,"addCommand",obj.getType_2(),obj.getName(),Guido.getMethodSignature("addCommand"));
			}
		}
	} 
	else if (command.equals("validateObject")) 
	{
		if (argv.length == 2)
		{
			interp.setResult(TclBoolean.newInstance(obj.isGuidoValid()));
		}
		else
		{
			throw new GuidoInvalidSignatureException(interp,"validateObject",obj.getType_2(),obj.getName(),Guido.getMethodSignature("validateObject"));
		}
	}
	else if ( command.equals("setCaptureKeyEvents") )
	{
		if ( argv.length == 3 )
		{
			// The text argument is turned into a boolean by Guido.stringToBoolean, which receives
			// the interpreter along with the text.
			obj.getWidgetData().SetCaptureKeyEvents(Guido.stringToBoolean(interp,argv[2].toString()));
		}
		else
		{
			throw new GuidoInvalidSignatureException(interp,"setCaptureKeyEvents",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setCaptureKeyEvents"));
		}
	}
	else
	{
	    processedFlag = false;
	}
	return processedFlag;
}

// Maps "high", "medium" and "low" to priorities 1, 2 and 3; anything else is high.
private static int getButtonPriorityValue(String priority)
{
    int priorityValue = 1; 
    
    if ( priority.equalsIgnoreCase("high") )
        priorityValue = 1;
    else if ( priority.equalsIgnoreCase("medium") )
        priorityValue = 2;
    else if ( priority.equalsIgnoreCase("low") )
        priorityValue = 3;
    
    return priorityValue;
}

/**
 * Handles caption, priority and selection commands for button widgets, using the same name lookup,
 * argument-count checks and processed flag as processWidgetMethods.
 */
public static boolean processButtonMethods(Interp interp,TclObject[] argv, GuidoButtonWidget obj) throws TclException 
{
    boolean processedFlag = true;
    
    String  command = argv[1].toString();

    if (command.equals("setCaption"))
    {
        if ( argv.length == 3 )
        {
            obj.setCaption(argv[2].toString());
        }
        else
        {
            throw new GuidoInvalidSignatureException(interp,"setCaption",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setCaption"));    
        }
    }
    else if ( command.equals("getCaption"))
    {
        if ( argv.length == 2 )
            interp.setResult(TclString.newInstance(obj.getCaption()));
        else
        {
            throw new GuidoInvalidSignatureException(interp,"getCaption",obj.getType_2(),obj.getName(),Guido.getMethodSignature("getCaption"));    
        }
    }
    else if ( command.equals("setButtonPriority"))
    {
        // The priority name is turned into a number by getButtonPriorityValue, so "medium" gives
        // 2, and an unknown word such as "urgent" gives 1, the same as "high".
        if ( argv.length == 3 )
            obj.setButtonPriority(getButtonPriorityValue(argv[2].toString()));
        else
        {
            throw new GuidoInvalidSignatureException(interp,"setButtonPriority",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setButtonPriority"));    
        }
    }
    else if ( command.equals("setSelected"))
    {
        if ( argv.length == 3 )
        {
            // The selected state is parsed the same way as the other boolean arguments, through
            // Guido.stringToBoolean.
            obj.setSelected(Guido.stringToBoolean(interp,argv[2].toString()));
        }
        else
        {
            throw new GuidoInvalidSignatureException(interp,"setSelected",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setSelected"));    
        }
    }
    else if ( command.equals("isSelected"))
    {
        if ( argv.length == 2 )
        {
            interp.setResult(TclBoolean.newInstance(obj.isSelected()));
        }
        else
        {
            throw new GuidoInvalidSignatureException(interp,"isSelected",obj.getType_2(),obj.getName(),Guido.getMethodSignature("isSelected"));    
        }
    }
    else if ( command.equals("setSelectedValue"))
    {
        if ( argv.length == 3 )
            obj.setSelectedValue(argv[2].toString());
        else
        {
            throw new GuidoInvalidSignatureException(interp,"setSelectedValue",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setSelectedValue"));    
        }
    }
    else if ( command.equals("setUnselectedValue"))
    {
        if ( argv.length == 3 )
            obj.setUnselectedValue(argv[2].toString());
        else
        {
            throw new GuidoInvalidSignatureException(interp,"setUnselectedValue",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setUnselectedValue"));    
        }
    }
    else
        processedFlag = false;
    
    return processedFlag;
}

/**
 * Handles format, bound and blank-value commands by passing them on to the widget's
 * GuidoValidation object.
 */
public static boolean processStandardValidationMethods(Interp interp,TclObject[] argv, GuidoWidget obj) throws TclException 
{
	boolean processedFlag = true;
	
	String  command = argv[1].toString();

	if (command.equals("setFormat")) 
	{
		if (argv.length == 3)
		{
			String formatType = argv[2].toString();
			// The name is matched case-insensitively against GuidoValidation's format names,
			// including the real_8, real_4, integer_4 and integer_2 aliases. An unknown name
			// raises IllegalArgumentException rather than a TclException.
			obj.getValidation().setFormat(formatType);
		}
		else
		{
			throw new GuidoInvalidSignatureException(interp,"setFormat",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setFormat"));
		}
	} 
	else if (command.equals("getFormat")) 
	{
		// accepted as processed, but sets no result
	} 
	else if (command.equals("setHighBound")) 
	{
		// Bounds are converted by the data type in force when they are set, and setFormat leaves
		// existing bounds unchanged, so setFormat should come before setHighBound or setLowBound.
		if ( argv.length == 3 )
			obj.getValidation().setHighBound(argv[2].toString());
		else
		{
			throw new GuidoInvalidSignatureException(interp,"setHighBound",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setHighBound"));
		}
	} 
	else if (command.equals("getHighBound")) 
	{
		// The bound is returned in its stored form, not the formatted angle text that validation
		// failures show.
		if ( argv.length == 2)
			interp.setResult(TclString.newInstance(obj.getValidation().getHighBound()));
		else
		{
			throw new GuidoInvalidSignatureException(interp,"getHighBound",obj.getType_2(),obj.getName(),Guido.getMethodSignature("getHighBound"));
		}
	} 
	else if (command.equals("setLowBound")) 
	{
		if ( argv.length == 3 )
			obj.getValidation().setLowBound(argv[2].toString());
		else
		{
			throw new GuidoInvalidSignatureException(interp,"setLowBound",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setLowBound"));
		}
	} 
	else if (command.equals("getLowBound")) 
	{
		if ( argv.length == 2 )
			interp.setResult(TclString.newInstance(obj.getValidation().getLowBound()));
		else
		{
			throw new GuidoInvalidSignatureException(interp,"getLowBound",obj.getType_2(),obj.getName(),Guido.getMethodSignature("getLowBound"));
		}
	} 
	else if (command.equals("setNullAllowed")) 
	{
		// Once this is false, an empty or null value fails validation with a no-blank warning,
		// whatever the format.
		if ( argv.length == 3 )
			obj.getValidation().setNullAllowed(Guido.stringToBoolean(interp,argv[2].toString()));
		else
		{
			throw new GuidoInvalidSignatureException(interp,"setNullAllowed",obj.getType_2(),obj.getName(),Guido.getMethodSignature("setNullAllowed"));
		}
	}
	else if (command.equals("isNullAllowed")) 
	{
		if ( argv.length == 2 )
			interp.setResult(TclBoolean.newInstance(obj.getValidation().isNullAllowed()));
		else
		{
			throw new GuidoInvalidSignatureException(interp,"isNullAllowed",obj.getType_2(),obj.getName(),Guido.getMethodSignature("isNullAllowed"));
		}
	}
	else
	{
	    processedFlag = false;
	}
	return processedFlag;
}			

}
