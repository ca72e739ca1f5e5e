package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.datatype.AngleType;
import com.lannovan.datatype.AngleUnits;
import com.lannovan.datatype.BooleanType;
import com.lannovan.datatype.ColourType;
import com.lannovan.datatype.DBCharSetType;
import com.lannovan.datatype.DMSAngleType;
import com.lannovan.datatype.DataType;
import com.lannovan.datatype.DateTimeType;
import com.lannovan.datatype.DateType;
import com.lannovan.datatype.DecAngleType;
import com.lannovan.datatype.DoubleType;
import com.lannovan.datatype.DurationType;
import com.lannovan.datatype.FloatType;
import com.lannovan.datatype.FontType;
import com.lannovan.datatype.IntegerType;
import com.lannovan.datatype.PlaneType;
import com.lannovan.datatype.RangeType;
import com.lannovan.datatype.RealExpType;
import com.lannovan.datatype.ShortType;
import com.lannovan.datatype.StrFieldType;
import com.lannovan.datatype.StringType;
import com.lannovan.datatype.TimeType;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.MLTranslator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/******************************************************************/
/**
 * This class represents the validation logic of a GuidoField.
 * It groups data that relates to the validation at the the
 * widget, e.g. data type, upper case or lower case etc.
 */
public class GuidoValidation implements ActionListener
{
	// Types of validation. These values are used as arguments
	// for getFormatNumber() and setFormat().
	public  static final int NONE = 0;   // no Validation
	/**
	 * DOUBLE is 1 and FLOAT is 2, the reverse of their listing here; the types array puts "double"
	 * before "float", because each name's index must equal its constant.
	 */
	public  static final int FLOAT = 2;  // float number - real*4
	public  static final int DOUBLE = 1; // Double number - real(8)
	public  static final int INTEGER = 3;//Integer number - integer*4
	public  static final int SHORT = 4;  // Short integer - integer*2
	public  static final int DATETIME = 5;//Date and Time
	public  static final int RANGE = 6;  // Range   e.g. #-# | #,#-#  | #-#,#-# 
	public  static final int STR_FIELD = 7;//String field 
	public static final int DECANGLE = 8;  //Decimal Angle
	public static final int DMSANGLE = 9;  //D.MS format
	public static final int DB_CHARSET = 10;//Character Set
	public static final int COLOUR=11;     // Colour
	public static final int STRING=12;     // String
	public static final int REAL_EXP=13;   // Real exp
	public static final int FONT=14;       // Font
	public static final int BOOLEAN=15;    // Boolean
	public static final int TIME=16;       // Time
	public static final int DATE_FORMAT=17;// Date 
	public static final int DURATION=18;   // Duration
	public static final int GROUP = 19;    // Data Group
	public static final int PLANE = 20;    // Plane
	/**
	 * PLANE_SUFFIX is the highest constant and LAST_TYPE must equal it. getFormatNumber maps names
	 * found past that index in types to DOUBLE, FLOAT, INTEGER and SHORT.
	 */
	public static final int PLANE_SUFFIX = 21;    // Plane Suffix
	
	// Case Types.
	public  static final int CASE_MIXED = 0;  // accept all types
	public  static final int CASE_UPPER = 1;  // upper case only
	public  static final int CASE_LOWER = 2;  // lower case only

	// The last allowed static final integer value for any validation type defined above.
	private static final int LAST_TYPE = 21;

	// Externally accessible constant names for each recognised
	// format type. These names must be defined in the same
	// numeric order as the static final integers declared above.
	final static String types[] = 
				{"none","double","float","integer","short",
				 "datetime","range", "string_field",
				 "decimal_angle", "dms_angle", "db_charset",
				 "colour", "string", "real_exp", "font",
				 "boolean", "time", "date_format", "duration", "group",
				 "plane", "plane_suffix",
				"real_8", "real_4", "integer_4", "integer_2"};
	
	// The instance of the widget being validated.
	protected GuidoWidget widget;

	// Format and case type.
	private int type = 0,
	            caseType = 0;


/************************** DATA FIELDS *****************************/

	// The lower bound for the input. Its interpretation depends
	// on what format type is currently active.
	private Object low = null;

	// The upper bound for the input. Its interpretation depends
	// on what format type is currently active.
	private Object high = null;

	// If TRUE, then a null string is accepted to pass the
	// validation for this field. If FALSE, a null string will
	// always fail the validation.
	private boolean null_allowed = true;

	// A link to the data type definition instance, which is in
	// charge of interpreting the bounds and parsing the input
	// according to its own type.
	private DataType datatype = null;


/************************ CONSTRUCTORS ******************************/

	/**
	 *   Instantiate a GuidoValidation for the widget,
	 *   with the supplied format type.
	**/
	public GuidoValidation(GuidoWidget w,int format) throws IllegalArgumentException 
	{
		// The widget must be set before setFormat, because the COLOUR format reads it to mark the
		// field as a colour field.
		widget = w;
		setFormat(format);
	}

	/**
	 *   Instantiate a GuidoValidation for the widget,
	 *   with the supplied format type name.
	**/
	public GuidoValidation(GuidoWidget w,String format) throws IllegalArgumentException 
	{
		// An unknown name makes getFormatNumber throw before any field is assigned.
		this(w,getFormatNumber(format));
	}

	/**
	 *   Instantiate a validation for the widget - defaults
	 *   to 'GuidoValidation.NONE' validation.
	**/
	public GuidoValidation(GuidoWidget w) 
	{
		widget = w;
		// NONE is always a known format, so this catch is never reached.
		try {setFormat(GuidoValidation.NONE);} catch (IllegalArgumentException e) {}
	}
	
	/**
	 *  Re-validates the widget when an action occurs.
	**/
	public void  actionPerformed(ActionEvent e) 
	{
		// The widget may be null here, so nothing is re-validated in that case.
		if ( widget != null ) 
			widget.isGuidoValid();
	}


/************************ INTERFACE ********************************/

	/**
	 * 	 This is the core method for this object.
	 *
	 *   Given an input value, check this against this object's
	 *   type and bounds, raising a warning if it doesn't validate.
	**/
	public boolean validate(String value) 
	{
		// This stays true unless a check below fails. The final result is still whatever the
		// widget reports after setValidated.
		boolean is_validated = true;
	
		// now validate the entry
		
		if (value == null || value.equals(""))
		{
			// A null or empty value skips parsing and bounds entirely; only the blank rule
			// applies.
			if (!null_allowed)
			{
				fireValidationFailed("FRM_NO_BLANK", null);
				is_validated = false;
			}
		}
		else if (type != NONE)
		{
			try 
			{
				// Parse failures arrive as IllegalArgumentException and are all handled in the
				// catch below.
				Object obj = datatype.parse(value);
	
				// The low bound is checked first. The high bound is only tested if this passes, so
				// at most one bound warning is raised.
				if (low != null)
					if (datatype.compare(obj,low) < 0) 
					{
						Vector args = new Vector();
						args.add(getFormattedLowBound());
						fireValidationFailed("FRM_VAL_LT_LOWBOUND",args);
						is_validated = false;
					}
	
				if (is_validated && high != null)
					if (datatype.compare(obj, high) > 0)
					{
						Vector args = new Vector();
						args.add(getFormattedHighBound());
						fireValidationFailed("FRM_VAL_GT_HIBOUND",args);
						is_validated = false;
					}
			}
			catch (IllegalArgumentException e) 
			{
				// Only the message key and its arguments depend on the type; every branch ends
				// with is_validated set false below.
				if ( type == DOUBLE || type == FLOAT 
					|| type == INTEGER || type == SHORT )
				{
					Vector args = new Vector();
					args.add(value.toString());
					fireValidationFailed("FRM_INVALID_NUMERIC_VALUE",args);
					
				}
				else if ( type == DATE_FORMAT )
				{
					fireValidationFailed("FRM_INVALID_DATE_TIME",null);
				}
				else if ( type == RANGE )
				{
					fireValidationFailed("FRM_BAD_RANGE_SPEC",null);
				}
				else if ( type == DATETIME)
				{
					Vector<String> args = new Vector<String>();
					args = MLTranslator.getEncodedMLTKeys(e.toString ());
					// Each encoded key is replaced by its translation. If translating a key
					// throws, the untranslated key is kept.
					for (int i=0; i<args.size (); i++)
					{
						try
						{
							args.set (i, 
									ClientManager.getMLT().getMessageTranslation(
											args.get(i)).get ());
						}
						catch (Exception ex)
						{
						}
					}
				
					fireValidationFailed("FRM_INVALID_DATE_TIME", args);
				}
				else if ( type == DURATION)
				{
					Vector<String> args = new Vector<String>();
					args = MLTranslator.getEncodedMLTKeys(e.toString ());
					for (int i=0; i<args.size (); i++)
					{
						try
						{
							args.set (i, 
									ClientManager.getMLT().getMessageTranslation(
											args.get(i)).get ());
						}
						catch (Exception ex)
						{
						}
					}
				
					fireValidationFailed("FRM_INVALID_DURATION", args);
				}
				else if (type == DB_CHARSET)
				{
					fireValidationFailed("FRM_DB_CHAR",null);
				}
				else if ( (type == DMSANGLE) || (type == DECANGLE) )
				{
	               // In grads units this message applies to both angle types and replaces the
	               // decimal-angle one.
	               String msg = "FRM_INVALID_DMSANGLE_VALUE";
	               // units value 2 selects grads
	               if (AngleUnits.getUnits()==2) msg= "FRM_INVALID_GRADSANGLE_VALUE";
	               else if (type==DECANGLE)
	               {
	                  msg = "FRM_INVALID_DECANGLE_VALUE";
	               }
	               Vector  args = new Vector();
	               args.add(value.toString());
	               fireValidationFailed(msg,args);
				}
				else
				{
					fireValidationFailed("FRM_INVALID_VALUE",null);
				}
				
				is_validated = false;
			} // end catch
		} // End - value has length > 0.


		// If validation was successful, fire a Guido Validation
		// event to all listeners waiting for a successful
		// validate.
		widget.setValidated(is_validated);

		// Listeners are only notified on success. A failure only updates the widget's flag.
		if (is_validated)
			widget.fireGuidoValidationEvent();

		// This returns the widget's stored flag rather than is_validated, so the widget's own
		// setValidated decides the outcome.
		return widget.isValidated();
	} // end validate(String)


/************************ ACCESS METHODS ****************************/

	/*.................. Data Format Settings ..................*/

	/**
	 *  Set the validation format for the widget, using one of
	 *  the format type constants defined in this object.
	**/
	public void setFormat(int format) throws IllegalArgumentException 
	{
		// low and high are not reset here. Bounds set earlier keep the objects converted by the
		// previous data type.
		switch (format)
		{
	        	case NONE:      
				datatype = new DataType();
				break;
	        	case DOUBLE:    
				datatype = new DoubleType();
				break;
	        	case FLOAT:     
				datatype = new FloatType();
				break;
	        	case INTEGER:   
				datatype = new IntegerType();
				break;
	        	case SHORT:
				datatype = new ShortType();
				break;
	        	case DATETIME:  
				datatype = new DateTimeType();
				break;
	        	case RANGE:     
				datatype = new RangeType();
				break;
		   	case STR_FIELD:
				datatype = new StrFieldType();
				break;
			case DECANGLE:
				datatype = new DecAngleType();
				break;
			case DMSANGLE:
				datatype = new DMSAngleType();
				break;
			case DB_CHARSET:
				datatype = new DBCharSetType();
				break;
			case COLOUR:
				datatype = new ColourType();
			    // A combo box passes the colour marking to its inner field, so both widget kinds
			    // show as colour fields.
			    if ( widget instanceof GuidoComboBox )
			    {
			    	((GuidoComboBox) widget).getGuidoField().setAsColourField();
			    }
			    else if ( widget instanceof GuidoField )
			    {
			    	((GuidoField) widget).setAsColourField();		    	
			    }
				break;				
			case STRING:
				datatype = new StringType();
				break;				
			case REAL_EXP:
				datatype = new RealExpType();
				break;				
			case FONT:
				datatype = new FontType();
				break;	
			case BOOLEAN:
				datatype = new BooleanType();
				break;
			case TIME:
				datatype = new TimeType();
				break;
			case DATE_FORMAT:
				datatype = new DateType();
				break;
			case DURATION:
				datatype = new DurationType();
				break;
			// GROUP, PLANE and PLANE_SUFFIX share PlaneType and differ only in the kind name given
			// to it.
			case GROUP:
				datatype = new PlaneType("group");
				break;
			case PLANE:
				datatype = new PlaneType("plane");
				break;
			case PLANE_SUFFIX:
				datatype = new PlaneType("suffix");
				break;				
	        	default:
				// An unknown format throws before either field changes, so the previous datatype
				// and type remain in force.
				throw new IllegalArgumentException("GuidoValidation: UNKNOWN FORMAT TYPE '"+format+"'");
		}
		// type is written only after a datatype exists for it, keeping the two in step.
		type = format;
	}

	/**
	 *  Get the format type constant currently active.
	**/
	public int getFormat() 
	{
		return type;
	}

	/**
	 *  Set the format type for the widget, by name.
	**/
	public void setFormat(String format) 
	{
		setFormat(getFormatNumber(format));
	}
	
	/**
	 *  Get the static final integer value for any named format type.
	 *  Throw an IllegalArgumentException if the format type is
	 *  unrecognisable.
	**/
	static public int getFormatNumber(String format) throws IllegalArgumentException 
	{
		int type = 0;
	
		// The search is case-insensitive. A null name matches nothing and ends at types.length,
		// which then throws below.
		while (type < types.length && !types[type].equalsIgnoreCase(format))
			type++;
	
		
		// Example: "REAL_8" is found at index 22; 22 - 21 = 1 gives DOUBLE. A name not found stops
		// at 26, and 26 - 21 = 5 hits the default case.
		if (type > LAST_TYPE)
			// Check external type names
			switch (type - LAST_TYPE)  
			{
				case 1: type = DOUBLE; break;
				case 2: type = FLOAT;  break;
				case 3: type = INTEGER; break;
				case 4: type = SHORT; break;
				default:
					throw new IllegalArgumentException("GuidoValidation: UNKNOWN FORMAT TYPE: '"+format+"'");
			}
	
		return type;
	}
	/*................. Bounds Access Methods .................*/

	/**
	 *  Set the widget's low bound, using a formatted value.
	 *  This can throw an exception if the bounds format does not
	 *  match the value input.
	**/
	public void setLowBound(String low) throws IllegalArgumentException 
	{
		// The bound is converted by the current data type, so the format must be set before the
		// bounds.
		this.low = datatype.convertBound(low);
	}

	/**
	 *  Get the low bound as an unformatted string.
	**/
	public String getLowBound() 
	{
		// This returns the converted bound's toString, which need not match the text passed to
		// setLowBound.
		if (low == null)
			return null;
		else
			return low.toString();
	}

	/**
	 *  Set the widget's high bound, using a formatted value.
	 *  This can throw an exception if the bounds format does not
	 *  match the value input.
	**/
	public void setHighBound(String high) throws IllegalArgumentException 
	{
		this.high = datatype.convertBound(high);		
	}

	/**
	 * validate never reads caseType; it is only stored and reported here.
	 */
	public int getCase()
	{
		return caseType;
	}
	
	/**
	 * Only upper and lower case can be set here; CASE_MIXED is available only as the initial
	 * value.
	 */
	public void setUpperCase() throws IllegalArgumentException 
	{
		caseType = CASE_UPPER;
	}

	public void setLowerCase() throws IllegalArgumentException 
	{
		caseType = CASE_LOWER;
	}

	/**
	 *  Get the high bound as an unformatted string.
	**/
	public String getHighBound() 
	{
		if (high == null)
			return null;
		else
			return high.toString();
	}

	/**
	 *  Set to true if blanks are allowed
	**/
	public void setNullAllowed(boolean null_allowed)
	{
		this.null_allowed = null_allowed;
	}

	/**
	 *  Return true if blanks are allowed
	**/
	public boolean isNullAllowed() 
	{
		return null_allowed;
	}

	/**
	 *  Get the Data type instance that controls the data
	 *  type of this validation object. This will only be
	 *  a valid instance if the format type has been set
	 *  successfully to a recognised format type.
	**/
	public DataType getDataType() 
	{
		return datatype;
	}

	/**
	 *  Report a validation failure as warnings: first naming
	 *  the widget (by label, or by name if it has no label),
	 *  then the reason with its arguments.
	**/
	protected void fireValidationFailed(String reason,Vector args) 
	{
		// Two warnings are issued: the first names the widget in quotes, and the second gives the
		// reason with its arguments.
		Vector vector = new Vector();
		String name = widget.getLabelText();
		if ( name == null || name.equals("") )
		{
			name = widget.getName();
		}
		vector.add("'"+name+"'");
		Messager.warning("FRM_VALIDATION_FAILED",vector);
		Messager.warning(reason,args);
	}
	
    /**
     * Get the high bound if the widget is an Angle Field.
     * Otherwise use current method
    **/
   public String getFormattedHighBound() 
   {
   	  String hvalue;
   	  
   	  int format = getFormat();
   	  
   	  if ( format == DMSANGLE || format == DECANGLE ) 
   	  {
   	  	 
   	  	 // Angle bounds are reparsed as doubles from their string form and written in this field's
   	  	 // angle format. high must be non-null; validate only calls this after checking that.
   	  	 Double hbound = Double.parseDouble(high.toString()); 
   	  	 hvalue = AngleType.externalizeAngle(hbound,format);
   	  	 
   	  }
   	  else
   	  {
   	  	 hvalue = getHighBound();
   	  }
   	  	
   	  return hvalue;
   }
   
    /**
     * Get the low bound if the widget is an Angle Field.
     * Otherwise use current method
    **/
   public String getFormattedLowBound() 
   {
   	  String lvalue;
   	  
   	  int format = getFormat();
   	  
	  if ( format == DMSANGLE || format == DECANGLE ) 
	  {
	  	 
	  	 // Like the high bound, this requires low to be non-null and to print as a parsable
	  	 // double.
	  	 Double lbound = Double.parseDouble(low.toString()); 
	  	 lvalue = AngleType.externalizeAngle(lbound,format);
	  	 
	  }
	  else
	  {
	  	 lvalue = getLowBound();
	  }
   	  	
   	  return lvalue;

   }
	

} // class GuidoValidation
