package com.lannovan.guido;

import java.util.Vector;

import javax.swing.ImageIcon;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * This class provides the basic functionality for
 * a column value combo box browser. A column value
 * browser looks up the values appropriate for a column and puts the results
 * in a combo box.<p>
 * The GuidoColumnValueBrowser class also provides support for a column value
 * browser which provides the option to share combo box population with another
 * combo box browser.
 * This sharing of population is accomplished in the following manner:
 * 
 * Whenever a user activates a combo box browser, if the population of the combo
 * is shared with another combo box, population will be refreshed on the
 * widget whose list is shared. The combo box whose selection is invoked
 * will show its current populated list or use its shared list if necessary. 
 * If the population of the combo box list is not shared, its current list is
 * repopulated on each activation.
 * 
 * With this sharing scheme, the population of combos with identical lists
 * is minimized.
 */

public class GuidoColumnValueBrowser 
 extends GuidoComboBrowser 
 implements Command 
{
  private String databaseVarName = null;
  private String databaseHandle = null;
  
  private String tableVarName = null;
  private String tableHandle = null;
  
  private String columnVarName = null;
  private String columnHandle = null;
  
  private boolean distinct = false;
  
  private Vector columnConstraintVector = null;
  
  /**
   * The default constructor.
   */
  
   public GuidoColumnValueBrowser() {
     super();
     /* Don't use MLT lookups */
     
     field.setUseMLT(false);       
     
     com.lannovan.client.ClientManager cm =  com.lannovan.client.ClientManager.getSharedInstance();
     
     getBrowserButton().setIcon( new ImageIcon(cm.getResourceBytes("icons/16/refresh.png")) );
     
     addBrowserActionListener(new BrowserActionListener() );
  }
  
  /**
   * Tcl constructor: it runs the default constructor first, so the icon, the MLT setting and the
   * button listener are in place before the Tcl-side registration.
   */
  public GuidoColumnValueBrowser(Interp interp, String name, TclObject tobj0) 
  throws TclException
  {
    this();
    // The field name is set before jaclConstructor runs, which also receives this name.
    getBrowserField().setName(name);
    GuidoObjectHelper.jaclConstructor(this,interp,name,tobj0);
  }  

  /* (non-Javadoc)
   * @see tcl.lang.Command#cmdProc(tcl.lang.Interp, tcl.lang.TclObject[])
   */
  public void cmdProc(Interp interp, TclObject [] argv) throws TclException {
    String objectName  = argv[0].toString();
    String operation   = argv[1].toString();
 

    // The generic handlers run first, so a method name they recognise takes precedence over the
    // browser-specific ones below. Only a name no handler accepts reaches the unknown-method
    // exception.
    if(GuidoObjectHelper.processObjectMethods(interp,argv,this)){
      return;
    }
    if(GuidoWidgetHelper.processWidgetMethods(interp,argv,this)){
      return;
    }
    if(GuidoWidgetHelper.processStandardValidationMethods(interp,argv,this)){
      return;
    }
    if(GuidoEventHandler.processCallbackMethods(interp,argv,this)){
      return;
    }
    if(GuidoObjectHelper.processLegacyCallbackMethods(interp,argv,this)){
      return;
    }


    if(processBrowserFieldMethods(interp, argv) ){
      return;
    }
    
    if(processColumnValueBrowserMethods(interp, argv) ){
      return;
    }
    
    throw new GuidoUnknownMethodException(interp, "GuidoColumnValueBrowser", this.getName(), operation);
   
  } 
    
  public void setDatabaseVar(String varName)
  {
    databaseVarName = varName;
  }
  
  public String getDatabaseVar()
  {
    return databaseVarName;
  }

  public void setDatabaseHandle( String handle)
  {
    databaseHandle = handle;
  }
  
  /**
   * An explicitly set handle wins over the variable name. Otherwise the Tcl variable is read on
   * every call, so later changes to it are seen. An unset or unreadable variable gives null
   * instead of an exception. The table and column getters follow the same rule.
   */
  public String getDatabaseHandle()
  {
    if(databaseHandle != null)
      return databaseHandle;
    
    String handleVar = getDatabaseVar();
    if(handleVar != null)
    {
      Interp interp = Guido.getInterpForFrame(this);

      try{
        return interp.getVar(handleVar, 1).toString();
      }
      catch(TclException e)
      {
      }
    }
    return null;
  }
  
  public void setTableVar(String varName)
  {
    tableVarName = varName;
  }
  
  public String getTableVar()
  {
     return tableVarName;
  }

  public void setTableHandle(String handle)
  {
    tableHandle = handle;
  }
  
  public String getTableHandle()
  {
    if(tableHandle != null)
      return tableHandle;
    
    String handleVar = getTableVar();
    if(handleVar != null)
    {
      Interp interp = Guido.getInterpForFrame(this);
      try{
        return interp.getVar(handleVar, 1).toString();
      }
      catch(TclException e)
      {
      }
    }
    return null;
  }
  
  public void setColumnVar(String varName)
  {
    columnVarName = varName;
  }
  
  public String getColumnVar()
  {
    return columnVarName;
  }
  
  public void setColumnHandle(String handle)
  {
    columnHandle = handle;
  }
  
  public String getColumnHandle()
  {
    if(columnHandle != null)
      return columnHandle;
    
    String handleVar = getColumnVar();
    if(handleVar != null)
    {
      Interp interp = Guido.getInterpForFrame(this);
      try{
        return interp.getVar(handleVar, 1).toString();
      }
      catch(TclException e)
      {
      }
    }
    return null;
  }
  
  public void setDistinct(boolean value)
  {
    distinct = value;
  }
  
  public boolean isDistinct()
   {
    return distinct;
  }
  
  /**
   * Constraints only accumulate. Duplicates are kept and none can be removed. The vector stays
   * null until the first add, so getColumnConstraints returns null when there are none.
   */
  public void addColumnConstraint(String value)
  {
    if(columnConstraintVector == null)
      columnConstraintVector = new Vector();
    columnConstraintVector.add(value);
  }
  
  public Vector getColumnConstraints()
  {
    return columnConstraintVector;
  }
  
  /**
   * Calls the server to update the list of items
   * for the combo box which this browser manages.
   * This method expects that all parameters necessary
   * to run the query have been specified.
   */
  public void updateBrowserList()
  {    
    // This form limits the records and never shows the popup. The button listener instead asks for
    // all records with a popup.
    updateBrowserList(true, false);
  }
  
  public boolean updateBrowserList(boolean limitRecords, boolean showPopup)
  { 
    boolean status = false;
    
   String handle = getDatabaseHandle();
   String tableName = getTableHandle();
   String columnName = getColumnHandle();

   // All three of database, table and column must resolve. If any is null, there is no server call
   // and the result is false.
   if(handle != null && tableName != null && columnName != null) {
     com.lannovan.data.DataBufferFactory dataBufferFactory = com.lannovan.client.ClientManager.getDataBufferFactory(); 
     com.lannovan.data.DataBuffer buffer = dataBufferFactory.create();
     if(buffer != null) {
       buffer.setStringValue("DatabaseHandle", handle);
       buffer.setStringValue("TableName", tableName);
       buffer.setStringValue("ColumnName", columnName);
       if(limitRecords == true)
         buffer.setStringValue("LimitRecords", "true" );
       else
         buffer.setStringValue("LimitRecords", "false" );
       
       if(getColumnConstraints() != null)
       {
         for(int j=0; j < getColumnConstraints().size(); j++)
         {
          // Every constraint is set under the same "ColumnConstraints(-1)" key, one call per
          // constraint, in the order they were added.
          buffer.setStringValue("ColumnConstraints(-1)", 
                                 (String)(getColumnConstraints().get(j)) );  
         }
       }
       try{
         // A non-negative return from the server call counts as success, so status becomes true
         // even when no "value" aggregate comes back and the list is left unchanged. A
         // TimedOutException is swallowed, so the method returns false, and the buffer is still
         // disposed below.
         if(com.lannovan.client.ExecServerFunction.exec("ColumnValueBrowser", buffer) >= 0) {
           status = true;
          if(isDistinct() )
          {
            com.lannovan.data.DataValue value = buffer.getValue("value");           
            if(value!= null && value.isAggregate() ){
              // This keeps only the first occurrence of each value, in server order. For example,
              // ["b","a","b"] becomes ["b","a"]. The check is a linear scan per value, so the cost
              // grows with the square of the row count. The current value is put back afterwards,
              // and the popup opens when showPopup is true.
              Vector columnValues = new Vector();
              for(int i=0; i < value.cardinality(); i++) {
                boolean found = false;
                String stringValue = value.getValue(i).getStringValue();
                for(int j=0; j < columnValues.size();j++ )
                { 
                  if(((String)columnValues.get(j)).compareTo(stringValue) == 0)
                  {
                    found = true;
                    break;
                  }
                }
                if(found == false)
                { 
                  columnValues.add(stringValue);
                }
              }
              String currVal = getCurrentValue();
              setMultipleItems(columnValues);
              setCurrentValue(currVal);
              if(showPopup)
              {
                getBrowserField().requestFocus();
                getBrowserField().setPopupVisible(true);
              }
            }
          }
          else
          {
            com.lannovan.data.DataValue value = buffer.getValue("value");
            if(value!= null && value.isAggregate() ){
              String [] columnValues = new String[value.cardinality()];
              for(int i=0; i < value.cardinality(); i++) {
                columnValues[i] = value.getValue(i).getStringValue();
              }
              // The current value is saved before the items are replaced and put back afterwards,
              // so what the user typed or picked survives the repopulation.
              String currVal = getCurrentValue();
              setMultipleItems(columnValues);
              setCurrentValue(currVal);
	      if(showPopup)
	      {
                // The field takes focus before its popup is made visible.
                getBrowserField().requestFocus();
                getBrowserField().setPopupVisible(true);
	      }
            }
          }
         }
       }
       catch(com.lannovan.util.TimedOutException e)
       {  
       }
       buffer.dispose( );     
     }
   }
   return status;
 }
  
  /**
   * Processes the method calls specific to a column value browser.
   *
   * @param interp The interpreter which handles the command.
   * @param argv The command
   * @return true if command handled, false otherwise.
   */
  private boolean processColumnValueBrowserMethods(Interp interp, TclObject [] argv)
  throws TclException {
   // processed starts true, so setDistinctValues and constrainByColumn with the wrong argument
   // count are reported as handled and silently ignored, unlike the other methods, which throw a
   // signature error.
   boolean processed = true; 
   String objectName  = argv[0].toString();
   String operation   = argv[1].toString();
    
    if (operation.equals("setDatabaseVar") ) {
      if(argv.length != 3){
        throw new GuidoInvalidSignatureException(interp, "setDatabaseVar", getType_2(), getName(), Guido.getMethodSignature("setDatabaseVar"));
      }
      setDatabaseVar(argv[2].toString());
    }
    else if(operation.equals("getDatabaseVar")){
       if(argv.length != 2){
        throw new GuidoInvalidSignatureException(interp, "getDatabaseVar", getType_2(), getName(), Guido.getMethodSignature("getDatabaseVar"));
       }
      interp.setResult(TclString.newInstance(getDatabaseVar()));
    }
    else if(operation.equals("setDatabaseHandle")){
      if(argv.length != 3){
        throw new GuidoInvalidSignatureException(interp, "setDatabaseHandle", getType_2(), getName(), Guido.getMethodSignature("setDatabaseHandle"));
      }
      
      setDatabaseHandle(argv[2].toString());
    }
    else if(operation.equals("getDatabaseHandle")){
       if(argv.length != 2){
         throw new GuidoInvalidSignatureException(interp, "getDatabaseHandle", getType_2(), getName(), Guido.getMethodSignature("getDatabaseHandle"));
       }
      interp.setResult(TclString.newInstance(getDatabaseHandle()));      
    }
    else if(operation.equals("setTableVar") ){
      if(argv.length != 3){
        throw new GuidoInvalidSignatureException(interp, "setTableVar", getType_2(), getName(), Guido.getMethodSignature("setTableVar"));
      }
      
      setTableVar(argv[2].toString());
    }
    else if(operation.equals("getTableVar") ){
      if(argv.length != 2){
        throw new GuidoInvalidSignatureException(interp, "getTableVar", getType_2(), getName(), Guido.getMethodSignature("getTableVar"));
      }
      interp.setResult(TclString.newInstance(getTableVar()));
    }
    else if(operation.equals("setTableHandle")){
      if(argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setTableHandle", getType_2(), getName(), Guido.getMethodSignature("setTableHandle"));
      }
      
      setTableHandle(argv[2].toString());
    }
    else if(operation.equals("getTableHandle")){
      if(argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp, "getTableHandle", getType_2(), getName(), Guido.getMethodSignature("getTableHandle"));
      }
      interp.setResult(TclString.newInstance(getTableHandle()));      
    }
    else if(operation.equals("setColumnVar") ){
       if(argv.length != 3) {
         throw new GuidoInvalidSignatureException(interp, "setColumnVar", getType_2(), getName(), Guido.getMethodSignature("setColumnVar"));
       }
     setColumnVar(argv[2].toString());
    }
    else if(operation.equals("getColumnVar") ){
       if(argv.length != 2) {
         throw new GuidoInvalidSignatureException(interp, "getColumnVar", getType_2(), getName(), Guido.getMethodSignature("getColumnVar"));
       }
       interp.setResult(TclString.newInstance(getColumnVar()));
    }
    else if(operation.equals("setColumnHandle") ){
       if(argv.length != 3) {
         throw new GuidoInvalidSignatureException(interp, "setColumnHandle", getType_2(), getName(), Guido.getMethodSignature("setColumnHandle"));
       }
       setColumnHandle(argv[2].toString());       
    }
    else if(operation.equals("getColumnHandle")){
       if(argv.length != 2) {
         throw new GuidoInvalidSignatureException(interp, "getColumnHandle", getType_2(), getName(), Guido.getMethodSignature("getColumnHandle"));
       }
       interp.setResult(TclString.newInstance(getColumnHandle()));
    }
    else if(operation.equals("updateBrowserList")){
       if(argv.length != 2) {
         throw new GuidoInvalidSignatureException(interp, "updateBrowserList", getType_2(), getName(), Guido.getMethodSignature("updateBrowserList"));
       }
       // From Tcl the refresh is always record-limited and never opens the popup. The boolean
       // result is the value returned by the update.
       interp.setResult(TclBoolean.newInstance(updateBrowserList(true, false)));
    }
    
   
    else if(operation.equals("setDistinctValues")){
      if(argv.length == 3) {
        // Guido.stringToBoolean converts the Tcl argument and is passed the interpreter.
        setDistinct(Guido.stringToBoolean(interp, argv[2].toString()));
      }
    }
    else if(operation.equals("constrainByColumn")){
      if(argv.length == 3) {
        addColumnConstraint(argv[2].toString() );
      }
    }
    else {
      processed = false;
    }
    
    return processed;
  }
  
  /**
   * Without a shared list, this browser fetches all records (no limit), opens its own popup, and
   * then pushes the new list to the combos sharing it. With a shared list, the named browser is
   * refreshed without a popup and notifies its sharers, and then this combo takes up the shared
   * list and shows its popup. If the named component is missing or is not a
   * GuidoColumnValueBrowser, a click does nothing.
   */
  class BrowserActionListener 
    implements java.awt.event.ActionListener
  {
    public void actionPerformed(java.awt.event.ActionEvent e) { 
      
      /* If there is no sharing, get updated records for the browser
         AND populate its list;
         otherwise, assume that this combo box borrows its 
         dynamic list from a shared list, populate this list
         and share it with its aliased widget.
      */
      
      if( getBrowserField().getSharedListName() == null )
      {
        updateBrowserList(false, true);
        // The notification comes after the list has been repopulated, so the sharing combos
        // receive the fresh list.
        getBrowserField().notifySharingComboBoxes();
      }
      else
      {
        Object sharingComboBox = Guido.findComponentNamed(getBrowserField(), 
                                                          getBrowserField().getSharedListName() ); 
 
        if(sharingComboBox != null && sharingComboBox instanceof GuidoColumnValueBrowser){ 
          GuidoColumnValueBrowser sharingColumnValueBrowser =  (GuidoColumnValueBrowser)sharingComboBox;  
          sharingColumnValueBrowser.updateBrowserList(false, false);
          sharingColumnValueBrowser.getBrowserField().notifySharingComboBoxes();
          
          getBrowserField().checkForSharedList();       
          getBrowserField().requestFocus();
          getBrowserField().setPopupVisible(true);
        }  
      } 
    } 
  }  
}
