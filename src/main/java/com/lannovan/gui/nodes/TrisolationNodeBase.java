/*
 * Shared behaviour for trisolation nodes: answers whether a property name exists, reads eight
 * scalar properties by name and the indexed userData property by name and index, and builds the
 * read-only rows of a JIDE property grid. All reads go through the ITrisolationNode getters, which
 * the subclass implements as remote lookups, so grid rows and name-based reads return current
 * values. The three key fields and getData define the key string that the subclass constructor
 * parses and sends with every lookup.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract; the getters it dispatches to, including getUserDataCount and getUserDataName used for
 * the grid, are supplied by a subclass such as TrisolationNode.
 */
public abstract class TrisolationNodeBase implements NodeJideDescriptor, ITrisolationNode, INode {
    /**
     * Passed with every NodeManager lookup the subclass makes; TriobjectNodeBase uses 7.
     */
    public static final int INTERFACE_ID=6;

    

    /**
     * Covers nine names, including the indexed userData, with case-insensitive matching, so
     * "trianglecount" matches TriangleCount.
     */
    public boolean hasProperty(String name) {
        if ("trisolationId".equalsIgnoreCase(name)) {
            return true;
        }        
        if ("triobjectId".equalsIgnoreCase(name)) {
            return true;
        }        
        if ("name".equalsIgnoreCase(name)) {
            return true;
        }        
        if ("layer".equalsIgnoreCase(name)) {
            return true;
        }        
        if ("volume".equalsIgnoreCase(name)) {
            return true;
        }        
        if ("TriangleCount".equalsIgnoreCase(name)) {
            return true;
        }        
        if ("status".equalsIgnoreCase(name)) {
            return true;
        }        
        if ("valid".equalsIgnoreCase(name)) {
            return true;
        }        
        // userData is reported as present even though the single-argument getPropertyValue returns
        // null for it; it is readable only through the indexed overload.
        if ("userData".equalsIgnoreCase(name)) {
            return true;
        }        
        return false;
    }
    
    /**
     * Unknown names, null and userData all fall through to null, so a null result does not by
     * itself mean the property is absent.
     */
    public Object getPropertyValue(String name) {
        final ITrisolationNode baseInterface = (ITrisolationNode)this;

        if ("trisolationId".equalsIgnoreCase(name)) {
            return baseInterface.getTrisolationId();
        }
        if ("triobjectId".equalsIgnoreCase(name)) {
            return baseInterface.getTriobjectId();
        }
        if ("name".equalsIgnoreCase(name)) {
            return baseInterface.getName();
        }
        if ("layer".equalsIgnoreCase(name)) {
            return baseInterface.getLayer();
        }
        if ("volume".equalsIgnoreCase(name)) {
            return baseInterface.getVolume();
        }
        if ("TriangleCount".equalsIgnoreCase(name)) {
            // The int count is autoboxed to an Integer here.
            return baseInterface.getTriangleCount();
        }
        if ("status".equalsIgnoreCase(name)) {
            return baseInterface.getStatus();
        }
        if ("valid".equalsIgnoreCase(name)) {
            return baseInterface.getValid();
        }
        return null;
        
    }
    
    /**
     * Only userData is indexed, and the index is passed through without a range check against
     * getUserDataCount.
     */
    public Object getPropertyValue(String name, int index) {
        final ITrisolationNode baseInterface = (ITrisolationNode)this;

        if ("userData".equalsIgnoreCase(name)) {
            return baseInterface.getUserData(index);
        }
        return null;
        
    }
    
    /**
     * Produces eight fixed rows in the Details category followed by one User Data row per entry;
     * the list is built anew on every call.
     */
    public List<com.jidesoft.grid.Property> getJideProperties() {
        final ITrisolationNode baseInterface = (ITrisolationNode)this;
        List<com.jidesoft.grid.Property> result = new ArrayList<com.jidesoft.grid.Property>();
            
        // Each anonymous subclass binds its row to one getter; getValue re-runs it on every read,
        // so no value is held in the row.
        com.jidesoft.grid.Property property = new com.jidesoft.grid.Property("trisolationId","The selected trisolation ID") {
            public Object getValue() {
                return baseInterface.getTrisolationId();
            }
            public boolean hasValue() {
                return true;
            }
            // Edits are discarded; the row is also marked non-editable below.
            public void setValue(Object value) {
                //No set method
            }
        };
        property.setType(String.class);
        property.setDisplayName("Trisolation");
        property.setEditable(false);
        property.setCategory("Details");
        result.add(property);

        property = new com.jidesoft.grid.Property("triobjectId","The selected triobject ID") {
            public Object getValue() {
                return baseInterface.getTriobjectId();
            }
            public boolean hasValue() {
                return true;
            }
            public void setValue(Object value) {
                //No set method
            }
        };
        property.setType(String.class);
        property.setDisplayName("Triobject");
        property.setEditable(false);
        property.setCategory("Details");
        result.add(property);

        property = new com.jidesoft.grid.Property("name","The trisolation name") {
            public Object getValue() {
                return baseInterface.getName();
            }
            public boolean hasValue() {
                return true;
            }
            public void setValue(Object value) {
                //No set method
            }
        };
        property.setType(String.class);
        property.setDisplayName("Name");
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

        property = new com.jidesoft.grid.Property("volume","The volume of the selected surface") {
            public Object getValue() {
                return baseInterface.getVolume();
            }
            public boolean hasValue() {
                return true;
            }
            public void setValue(Object value) {
                //No set method
            }
        };
        property.setType(String.class);
        property.setDisplayName("Volume");
        property.setEditable(false);
        property.setCategory("Details");
        result.add(property);

        property = new com.jidesoft.grid.Property("TriangleCount","The number of triangles in the selected surface") {
            public Object getValue() {
                return baseInterface.getTriangleCount();
            }
            public boolean hasValue() {
                return true;
            }
            public void setValue(Object value) {
                //No set method
            }
        };
        // Integer matches the boxed int that getValue returns for this row, unlike the String type
        // of the other rows.
        property.setType(Integer.class);
        property.setDisplayName("Triangle count");
        property.setEditable(false);
        property.setCategory("Details");
        result.add(property);

        property = new com.jidesoft.grid.Property("status","If the surface is open or closed.") {
            public Object getValue() {
                return baseInterface.getStatus();
            }
            public boolean hasValue() {
                return true;
            }
            public void setValue(Object value) {
                //No set method
            }
        };
        property.setType(String.class);
        property.setDisplayName("Status");
        property.setEditable(false);
        property.setCategory("Details");
        result.add(property);

        property = new com.jidesoft.grid.Property("valid","If the surface has already been sucsessfuly validated.") {
            public Object getValue() {
                return baseInterface.getValid();
            }
            public boolean hasValue() {
                return true;
            }
            public void setValue(Object value) {
                //No set method
            }
        };
        property.setType(String.class);
        property.setDisplayName("Validated");
        property.setEditable(false);
        property.setCategory("Details");
        result.add(property);

        // The count is read once when the list is built: with a count of 3, rows for indices 0, 1
        // and 2 are created, and entries added remotely afterwards appear only after the list is
        // rebuilt. A failed count lookup gives 0 and no user-data rows.
        int count = getUserDataCount();
        for (int i=0;i<count;i++) {
           // The anonymous class below can capture only an effectively final variable, so the loop
           // index is copied each iteration.
           final int finalIndex = i;
           // The row label is fetched now, one remote call per entry, while the value is fetched
           // later on each read; index i and the array name userData are passed to
           // ArrayElementProperty as well.
           property = new ArrayElementProperty(this.getUserDataName(finalIndex),"These are user metadata associated with this trisolation", i,"userData") {
            public Object getValue() {
                return baseInterface.getUserData(finalIndex);
            }
            public boolean hasValue() {
                return true;
            }
            public void setValue(Object value) {
                //No set method
            }
           };
           property.setType(String.class);
           property.setEditable(false);
           property.setCategory("User Data");
           result.add(property);
        }
            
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


    
    /**
     * Key parts set by the subclass constructor from the first, second and third lines of its data
     * string, and read back by getData.
     */
    protected String _layerName;  
    protected String _trisolation;  
    protected String _triobject;  


    /**
     * utility used by inherited classes to serialize the node key as a newline-separated string
     */
    protected String getData() {
        String result = "";

        result += NodeManager.toString(_layerName);
        // A newline inside any key part would add a line and shift the fields when the key is
        // split again.
        result += (char)0x0a;
        result+=NodeManager.toString(_trisolation);
        result += (char)0x0a;
        result+=NodeManager.toString(_triobject);

        return result;
    }

}
