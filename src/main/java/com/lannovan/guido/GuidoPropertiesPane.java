/*
 * Shows the properties of the first object in the current selection list in a JIDE property table.
 * Models are built on a single-thread executor and installed on the Swing event thread. A
 * selection-context listener swaps the selection list, and a change listener on that list requests
 * a refresh whenever the list changes. Property reads and writes go back through the selection
 * list. The executor is shut down when the pane leaves its ancestor hierarchy and is recreated
 * when it is added again.
 */
package com.lannovan.guido;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.AbstractPropertyTableModel;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.introspector.BeanIntrospector;
import com.jidesoft.swing.ContentContainer;
import com.lannovan.client.ClientManager;
import com.lannovan.gui.AncestorAdapter;
import com.lannovan.gui.SwingTools;
import com.lannovan.gui.nodes.ArrayElementProperty;
import com.lannovan.gui.nodes.NodeJideDescriptor;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.selection.SelectionContextManager;
import com.lannovan.selection.SelectionList;
import com.lannovan.selection.SelectionListManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.table.TableModel;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Scrolling pane of property names and values
 *
 * The values are get in & persisted back accross a seperate thread
 * to the normal AWT Event Dispatcher Thread (EDThread)
 */
public class GuidoPropertiesPane extends GuidoPanel
implements GuidoMouseWheelHandler {
  /**
   * Properties pane
   */
  private PropertyPane pane = null;
  /**
   * Shared with every ListRefresher task, which replaces its model, and handed out as the
   * mouse-wheel target.
   */
  private PropertyTable table = null;

  /**
   * Constructor
   */
  public GuidoPropertiesPane() {
    table = new PropertyTable();
    // On each context change, the new context name is stored as a Guido property and the matching
    // selection list becomes current, which triggers a refresh.
    ClientManager.getSelectionContextManager().addChangeListener(
        new SelectionContextManager.ContextChangeListener() {
          public void contextChanged(String newContext) {
            setGuidoProperty("lannovan.SelectionContext",newContext);
            setSelectionList(SelectionListManager.getInstance().getList(newContext));
          }
        }
        );
    setOpaque(false);
    setLayout(new BorderLayout());
    ContentContainer cont = new ContentContainer();
    cont.setLayout(new BorderLayout());
    // Each translation callback stores its own text and passes both stored strings to
    // updateDescription, so once both translations arrive the description shows both translated
    // defaults.
    pane = new PropertyPane(table) {
      private String defaultName = "";
      private String defaultDesc = "";
      /** {@inheritDoc} */
      protected JComponent createDescriptionPanel() {
        JComponent result = super.createDescriptionPanel();
        ClientManager.getMLT().registerMessageTranslation(
            "(Name)", null,
            new GuidoMLTHandler() {
              public void applyTranslatedText(String text) {
                defaultName = text;
                updateDescription(defaultName,defaultDesc);
              }
            }
            );
        ClientManager.getMLT().registerMessageTranslation(
            "(Description)", null,
            new GuidoMLTHandler() {
              public void applyTranslatedText(String text) {
                defaultDesc = text;
                updateDescription(defaultName,defaultDesc);
              }
            }
            );
        result.setBackground(Color.WHITE);
        return result;
      }
    };
    pane.setShowToolBar(false);
    pane.setShowDescription(true);
    pane.setOpaque(false);
    cont.add(pane, BorderLayout.CENTER);
    add(cont,BorderLayout.CENTER);
    // Ties the executor's lifetime to the component hierarchy.
    addAncestorListener(new ThreadKiller());
  }

  /**
   * Refresh the PropertyTableModel
   */
  private synchronized void refreshList(boolean persistant) {
    // The list is read under the pane's lock and handed to the task, so a later list switch cannot
    // change what an already queued task loads.
    SelectionList list = currentList;
    // objectFetcher is null between dispose and the next ancestorAdded, and refresh requests in
    // that window are dropped; with one worker thread, queued refreshes run in submission order.
    if (objectFetcher != null)
      objectFetcher.submit(new ListRefresher(list, table, persistant));
  }

  class ThreadKiller extends AncestorAdapter{

    /** {@inheritDoc} */
    public void ancestorAdded(AncestorEvent event) {
      if (objectFetcher == null) {
        // Only recreates after dispose; on the first add, the executor created at field
        // initialisation is still present.
        objectFetcher = Executors.newFixedThreadPool(1);
      }
    }

    /** {@inheritDoc} */
    public void ancestorRemoved(AncestorEvent event) {
      if (event.getID() == AncestorEvent.ANCESTOR_REMOVED) {
        dispose();
      }
    }
  }

  /**
   * Kill any extra threads cos we're closing.
   */
  public void dispose() {
    // Queued refresh tasks may still finish after shutdown; nothing new can be submitted once the
    // field is null.
    objectFetcher.shutdown();
    objectFetcher = null;
  }

  /**
   * Runnable to load a list of properties
   */
  private static final class ListRefresher implements Runnable{
    private final SelectionList list;
    private final PropertyTable table;
    /**
     * True only for refreshes requested by setSelectionList, false for list change events.
     */
    private final boolean Persistant;

    private ListRefresher(SelectionList list, PropertyTable table,
        boolean persistant) {
      this.list = list;
      this.table = table;
      this.Persistant = persistant;
    }

    public void run() {
      // Any open edit is cancelled on the event thread so it is not committed into a model that is
      // about to be replaced.
      SwingTools.invokeLaterIfNeeded(new Runnable(){
        public void run() {
          if (table.getCellEditor() != null) {
            table.getCellEditor().cancelCellEditing();
          }
        }
      });
      // For a null or empty list, the table is cleared on list events, but a switch to an empty
      // list keeps the previous model unless regression testing mode is "on".
      if (list == null || list.size() == 0) {
        SwingTools.invokeLaterIfNeeded(new Runnable(){
          public void run() {
            if ("on".equals(ClientManager.getSSIOption("regression testing mode")) || !Persistant)
              table.setModel(new EmptyTableModel());
          }
        });          
        return;
      }

      // Only the first element supplies the properties shown.
      Object selectedObject = list.iterator().next();

      // Stays null if introspection fails, in which case the table keeps its current model.
      Object finalModel=null;
      if (selectedObject == null) {
        finalModel= new EmptyTableModel();
      }
      else if (selectedObject instanceof NodeJideDescriptor){
        NodeJideDescriptor desc= (NodeJideDescriptor)selectedObject;
        List<Property> srcPropertyList= desc.getJideProperties();
        List<Property> propertyList=new LinkedList<Property>();
        Iterator<Property> itor= srcPropertyList.iterator();
        for(;itor.hasNext();){
          Property srcProperty=itor.next();
          // Wrapping routes every value read and write through the selection list instead of the
          // source property.
          propertyList.add(new WrappedProperty(srcProperty, list));  
        }
        // Called after every wrapper has registered its name, description and category
        // translations, and before the model is built.
        ClientManager.getMLT().waitForTranslations();
        finalModel= new PropertyTableModel(propertyList){
          public boolean isCellEditable(int rowIndex, int columnIndex) {
            // An unlicensed client gets a read-only table whatever the property says.
            if (!ClientManager.isLicensed())
              return false;
            return super.isCellEditable(rowIndex, columnIndex);
          }         
        };
      }else{
        //else its an old style list try to use a beaninfo if present else resort to bean generic introspector
        BeanInfo info = null;
        Class nodeClass = (selectedObject).getClass();
        try {
          // Looks for a companion class by naming convention, e.g. com.x.Node gives
          // com.x.NodeBeanInfo; any lookup or instantiation failure leaves info null and falls
          // back to generic introspection.
          String beanInfoName = nodeClass.getName() + "BeanInfo";
          Class beanInfoClass = Class.forName(beanInfoName);
          if (beanInfoClass != null) {
            info = (BeanInfo) beanInfoClass.newInstance();
          }
        }
        catch (ClassNotFoundException e) {
          // bean info class not found
        }
        catch (InstantiationException e) {
          // Cant instantiate it?
        }
        catch (IllegalAccessException e) {
          // Cant access its constructor
        }
        BeanIntrospector intro = null;
        try {
          intro = (info != null) ? new BeanIntrospector(selectedObject.getClass(), info) : new BeanIntrospector(selectedObject.getClass());
          finalModel= intro.createPropertyTableModel(selectedObject);          
        }
        catch (IntrospectionException ex) {
        }

      }
      final Object finalModel1= finalModel;
      // Installed on the event thread; a null model is skipped so the old table stays.
      SwingUtilities.invokeLater(new Runnable(){
        public void run() {
          if(finalModel1!=null){
            table.setModel((TableModel)finalModel1);
            table.expandAll();
          }          
        }
      });
    }
  }

  private static final class WrappedProperty extends Property{
    private final SelectionList list;
    private final String name;
    private final int arrayIndex;
    private final String arrayName;
    /**
     * Holds the value from the last getValue, used by setValue to skip writes that would not
     * change the text.
     */
    private Object lastValue= null;

    private WrappedProperty(Property srcProperty, SelectionList list) {
      super(srcProperty.getName(),srcProperty.getDescription());
      this.list= list;
      this.name=srcProperty.getName();

      // Display name, description and category are set from translation callbacks, so they can
      // change after construction.
      ClientManager.getMLT().registerMessageTranslation(srcProperty.getDisplayName(), null,
          new GuidoMLTHandler(){
        public void applyTranslatedText(String text) {
          setDisplayName(text);
        }
      }
      );
      ClientManager.getMLT().registerMessageTranslation(srcProperty.getDescription(), null,
          new GuidoMLTHandler(){
        public void applyTranslatedText(String text) {
          setDescription(text);
        }
      }
      );
      // Array elements are addressed by array name plus index; arrayName being null selects the
      // plain name path in getValue and setValue.
      if (srcProperty instanceof ArrayElementProperty){
        ArrayElementProperty aprop=(ArrayElementProperty)srcProperty;
        this.arrayIndex = aprop.getArrayIndex();
        this.arrayName = aprop.getArrayName();
      } else {
        this.arrayIndex = -1;
        this.arrayName = null;
      }

      ClientManager.getMLT().registerMessageTranslation(srcProperty.getCategory(), null, new MLTHandler(){
        public void applyTranslatedText(String text) {
          setCategory(text);
        }
      }
      );
      setEditable(srcProperty.isEditable());
      setType(srcProperty.getType());
      setConverterContext(srcProperty.getConverterContext());
      setEditorContext(srcProperty.getEditorContext());
    }

    public void setValue(Object value) {
      // Null values are ignored. A write happens only if nothing was read yet or the string forms
      // differ, e.g. lastValue Integer 5 and new value "5" give equal text, so no write is made.
      if(value!=null){
        if(null==lastValue || (!value.toString().equals(lastValue.toString()))){
          if (arrayName != null)
            list.setPropertyValue(arrayName, arrayIndex, value);
          else
            list.setPropertyValue(name, value);
        }
      }
    }

    public Class<?> getType() {
      // getValue runs first because it may switch the type to String, and the returned type must
      // reflect that.
      getValue();

      Class<?> finalType=super.getType();
      return finalType;
    }

    public Object getValue() {
      if (arrayName != null) {
        lastValue = list.getPropertyValue(arrayName, arrayIndex);
      } else {
        lastValue = list.getPropertyValue(name);
      }
      // A String value is converted with the declared type's single-String constructor, e.g. type
      // Integer and "42" gives new Integer("42"); any failure switches the property type to String
      // and returns the raw string.
      if(lastValue!=null && lastValue instanceof String){
        Class<?> type=super.getType();
        if(!type.equals(String.class)){
          try{
            lastValue=type.getConstructor(new Class[] {String.class}).newInstance(new Object[] {lastValue});
          }catch(Exception e){
            //no string constructor.
            this.setType(String.class);
          }
        }

      }
      return lastValue;
    }

    public boolean hasValue() {
      return list.hasPropertyValue(name);
    }
  }

  /**
   * Empty property table model.
   */
  static class EmptyTableModel extends AbstractPropertyTableModel {

    /** {@inheritDoc} */
    public Property getProperty(int index) {
      // Zero rows; used to blank the table.
      return null;
    }

    /** {@inheritDoc} */
    public int getPropertyCount() {
      return 0;
    }
  }

  /**
   * Set the current list to use
   */
  public synchronized void setSelectionList(SelectionList list) {
    // Reassigning the same list does nothing, not even a refresh.
    if (currentList != list) {
      if (currentListener != null) {
        // The old list's listener is detached first so its events stop triggering refreshes of the
        // new list.
        currentList.removeChangeListener(currentListener);
        currentListener = null;
      }
      this.currentList = list;
      if (currentList != null) {
        // Every kind of list change triggers a non-persistent refresh, which clears the table when
        // the list becomes empty.
        this.currentListener = new SelectionList.ChangeListener(){
          public void listCleared() {
            refreshList(false);
          }
          public void nodeChanged(Object node) {
            refreshList(false);
          }
          public void listChanged() {
            refreshList(false);
          }
        };
        currentList.addChangeListener(currentListener);
      }
      // Persistent refresh: a new empty list leaves the current table shown.
      refreshList(true);
    }
  }

	public GuidoPropertiesPane(Interp interp, String name, TclObject body) throws TclException {
		this();
		// Builds the pane normally, then lets the shared helper apply the Tcl name and body.
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	/**
	 * Writes no configuration for this pane.
	 */
	public void writeConfig(java.io.PrintWriter out, int indent) throws java.io.IOException {
	}

	public Component getWheelMouseComponent() {
		return table;
	}

  /**
   * Current selection list/ property list update listener
   */
  private SelectionList currentList = null;
  private SelectionList.ChangeListener currentListener = null;
  /**
   * Created at instance initialisation so refreshes work before the first ancestorAdded; a single
   * thread serialises model loading.
   */
  private ExecutorService objectFetcher = Executors.newFixedThreadPool(1);

  static {
    // shows double arrays as comma separated values; they are not editable as text
    ObjectConverterManager.registerConverter(double[].class,
        new ObjectConverter() {
          // Text input is never converted back, so double arrays are display-only.
          public Object fromString(String string, ConverterContext converterContext) {
            return null;
          }
          public boolean supportFromString(String string, ConverterContext converterContext) {
            return false;
          }
          public boolean supportToString(Object object, ConverterContext converterContext) {
            return true;
          }
          public String toString(Object object, ConverterContext converterContext) {
            // Elements are joined with commas, e.g. {1.0, 2.5} gives "1.0,2.5"; an empty array or
            // a non-double[] object gives "".
            if (object instanceof double[]) {
              String result="";
              double [] val= (double[]) object;
              for(int i=0;i<val.length;i++){
                if(i>0){
                  result=result+",";
                }
                result=result+val[i];
              }
              return result;
            }
            return "";
          }
        }
        );
  }
}
