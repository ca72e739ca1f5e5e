/*
 * A combo box whose items can be loaded from the server as a list of attribute values. The Tcl
 * method setAttributeTypes records type names, and updateBrowserList sends them in a data buffer
 * to the server function GetAttributeValueList. It then fills the list from the "attribute" value
 * returned. cmdProc hands each call to the generic handlers before the two methods of this class.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.util.TimedOutException;

import java.util.Vector;

import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoBMAttributeBrowser extends GuidoComboBox
{  
  /**
   * Null until the first setAttributeTypes call and never cleared, so repeated calls add to the
   * types sent on every later update.
   */
  Vector attributeTypes = null;
  
  public GuidoBMAttributeBrowser()
  {
  	super();
    setUseMLT(false);
  }

  public GuidoBMAttributeBrowser(Interp interp, String name, TclObject argBody)
  throws TclException
  {
    this();
    GuidoObjectHelper.jaclConstructor(this, interp, name, argBody);
  }

  public void cmdProc(Interp interp, TclObject[] argv)
      throws TclException
    {
	String cmd_name = argv[0].toString();
	String cmd = argv[1].toString();

	// Handlers are tried in order and the first that accepts the method wins, so a name handled
	// earlier shadows one handled later. A method that no handler accepts raises
	// GuidoUnknownMethodException.
	if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
          { /* Do nothing, all is done */ }
	else if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this))
	  { /* Do nothing, all is done */ }
	else if (GuidoWidgetHelper.processStandardValidationMethods(interp, argv, this))
	  { /* Do nothing, all is done */ }
	else if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
          { /* Do nothing, all is done */ }
	else if (processComboBoxMethods(interp, argv))
          { /* Do nothing, all is done */ }	
	else if (processBMAttributeBrowserMethods(interp, argv))
          { /* Do nothing, all is done */ }
	else
          throw new GuidoUnknownMethodException(interp, "GuidoBMAttributeBrowser",
                                                         getName(), cmd);
    }
  
  public boolean updateBrowserList()
  {
  	boolean             status = false;
  	DataValue		value = null;
  	DataBuffer columnBuffer = ClientManager.getDataBufferFactory().create();
  	
  	if (columnBuffer != null)
  	{
	    if (attributeTypes != null)
  	    {
	    	// Every stored type is written under the same key, in the order the types were added.
	    	for(int j=0; j < attributeTypes.size(); j++)
	    		columnBuffer.setStringValue("AttributeTypes(-1)",(String)attributeTypes.get(j));
	    }
  	
  		try		
  		{
	  		// A non-negative return counts as success even when no aggregate "attribute" value
	  		// comes back; in that case the items are left as they were.
	  		if (ExecServerFunction.exec("GetAttributeValueList", columnBuffer) >= 0)
	    	{
					status = true;
					
	    			value = columnBuffer.getValue("attribute");
			
	    			if ((value != null) && (value.isAggregate()))
				{
	    					String[] columnValues = new String[value.cardinality()];
	    				
	    					for (int i=0; i < value.cardinality(); i++)
	    						columnValues[i] = value.getValue(i).getStringValue();
			
		    				setMultipleItems(columnValues);
		    			}				
	    	
	    	}	
  		}
  		catch(TimedOutException e)
  		{
  			// Timeouts are ignored; the list is left unchanged
  		}
  		  		  	
	    // Reached after success, failure and timeout alike, so the buffer is disposed in each of
	    // these cases.
	    columnBuffer.dispose();
  	}
    
    return status;
  }
  
 
  private boolean processBMAttributeBrowserMethods(Interp interp, TclObject[] argv)
  throws TclException
  {
    boolean processed = true;
	String cmd_name = argv[0].toString();
	String cmd = argv[1].toString();    

 	if (cmd.equals("updateBrowserList"))
  	{
	    if (argv.length != 2)
	      throw new GuidoInvalidSignatureException(interp, "updateBrowserList",
	        getType_2(), getName(), Guido.getMethodSignature("updateBrowserList"));
	    
	    interp.setResult(TclBoolean.newInstance(updateBrowserList()));	    
  	}
 	else if(cmd.equals("setAttributeTypes"))
  	{
	    // At least one type name must follow the method name.
	    if (argv.length <= 2)
	      throw new GuidoInvalidSignatureException(interp, "updateBrowserList",
	        getType_2(), getName(), Guido.getMethodSignature("updateBrowserList"));
	    
	    for(int i=2; i < argv.length; i++)
		{
	    	if(attributeTypes == null)
	    		attributeTypes = new Vector();
	    	attributeTypes.add(argv[i].toString());
		}
  	}  	
    else processed = false;    
    return processed;
  }  
}
