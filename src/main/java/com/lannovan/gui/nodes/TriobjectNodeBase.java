/*
 * Shared behaviour for triobject nodes: lets callers test for and read the triobjectId and layer
 * properties by name, builds the two read-only rows shown in a JIDE property grid, holds the layer
 * and triobject key fields, and serializes them into the key string sent with every remote query.
 * Name-based reads and grid rows both call the getters through ITriobjectNode, so the subclass's
 * implementations supply the values.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class TriobjectNodeBase implements NodeJideDescriptor, ITriobjectNode, INode {
    /**
     * Passed to NodeManager alongside the property name and key in each lookup the subclass makes;
     * TrisolationNodeBase uses 6.
     */
    public static final int INTERFACE_ID=7;

    

    /**
     * Names are matched ignoring case, so "Layer" and "LAYER" both count.
     */
    public boolean hasProperty(String name) {
        if ("triobjectId".equalsIgnoreCase(name)) {
            return true;
        }        
        if ("layer".equalsIgnoreCase(name)) {
            return true;
        }             
        return false;
    }
    
    /**
     * Dispatches by name to the interface getter, so a subclass override runs; any unmatched name,
     * including null, returns null.
     */
    public Object getPropertyValue(String name) {
        final ITriobjectNode baseInterface = (ITriobjectNode)this;

        if ("triobjectId".equalsIgnoreCase(name)) {
            return baseInterface.getTriobjectId();
        }
        if ("layer".equalsIgnoreCase(name)) {
            return baseInterface.getLayer();
        }
        return null;
        
    }
    
    public Object getPropertyValue(String name, int index) {
        final ITriobjectNode baseInterface = (ITriobjectNode)this;

        // No indexed properties exist on this node type, so every index lookup yields null.
        return null;
        
    }
    
    /**
     * The list is rebuilt on each call, and each row's getValue calls the getter again every time
     * the grid reads it, so values are fetched on demand rather than held in the row.
     */
    public List<com.jidesoft.grid.Property> getJideProperties() {
        final ITriobjectNode baseInterface = (ITriobjectNode)this;
        List<com.jidesoft.grid.Property> result = new ArrayList<com.jidesoft.grid.Property>();
            
        com.jidesoft.grid.Property property = new com.jidesoft.grid.Property("triobjectId","The selected triobject ID") {
            public Object getValue() {
                return baseInterface.getTriobjectId();
            }
            public boolean hasValue() {
                return true;
            }
            // Writes are ignored; together with setEditable(false) this keeps the row read-only.
            public void setValue(Object value) {
                //No set method
            }
        };
        property.setType(String.class);
        property.setDisplayName("Triobject");
        property.setEditable(false);
        property.setCategory("Details");
        result.add(property);

        property = new com.jidesoft.grid.Property("layer","The triangle layer") {
            public Object getValue() {
                return baseInterface.getLayer();
            }
            public boolean hasValue() {
                return true;
            }
            public void setValue(Object value) {
                //No set method
            }
        };
        property.setType(String.class);
        property.setDisplayName("Layer");
        property.setEditable(false);
        property.setCategory("Details");
        result.add(property);

        return result;          
    }
    
    public boolean isClientSideNode() {
        return false;
    }
    

    
    

    ///////////// Events  /////////////////

    /**
     * Bound support
     */
    protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

    /**
     * Constrained support
     */
    protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

    /**
     * Add a vetoable change listener to the listener list.
     */
    public void addVetoableChangeListener(VetoableChangeListener l) {
        vetoSupport.addVetoableChangeListener(l);
    }


    /**
     * Remove a vetoable change listener from the listener list.
     */
    public void removeVetoableChangeListener(VetoableChangeListener l) {
      vetoSupport.removeVetoableChangeListener(l);
    } 


    /**
     * Add a property change listener to the listener list.
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
      propertySupport.addPropertyChangeListener(l);
    }


    /**
     * Remove a property change listener from the listener list.
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
      propertySupport.removePropertyChangeListener(l);
    } 


    
    protected String _layerName;  
    protected String _triobject;  


    /**
     * utility used by inherited classes to serialize the node key as a newline-separated string
     */
    protected String getData() {
        String result = "";

        result += NodeManager.toString(_layerName);
        // (char)0x0a is the newline the constructors split on, so the key round-trips only while
        // neither part itself contains a newline.
        result += (char)0x0a;
        result+=NodeManager.toString(_triobject);

        return result;
    }

}
