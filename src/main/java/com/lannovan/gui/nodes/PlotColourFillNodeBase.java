/*
 * Describes a colour-fill node's single pen style property, for lookups by name and for a JIDE
 * property grid. It delegates to the IPlotColourFillNode getter and setter, which
 * PlotColourFillNode carries out as NodeManager requests keyed by INTERFACE_ID and the string
 * getData builds from the three identifying fields.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;
import com.lannovan.gui.PenCell;
import com.lannovan.selection.NodeManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class PlotColourFillNodeBase implements NodeJideDescriptor, IPlotColourFillNode,INode
{
    /**
     * PlotColourFillNode sends this value with every NodeManager get and set request, together
     * with getData().
     */
    public static final int INTERFACE_ID = 14;


    /**
     * Filled in by PlotColourFillNode's constructor from a parsed string; getData writes them back
     * in this same order.
     */
    protected long		_hoopsKey;
    protected int       _plot_num;
    protected int       _page_num;


    public PlotColourFillNodeBase()
    {

    }

    /**
     * Only "penStyle" is recognised, in any letter case; every other name, and null, returns
     * false.
     */
    public boolean hasProperty(String property)
    {
        if("penStyle".equalsIgnoreCase(property))
            return true;
        return false;
    }

    /**
     * In PlotColourFillNode, getPenStyle is a NodeManager round trip that waits up to 500 ms, so
     * this lookup can block. Unknown names return null.
     */
    public Object getPropertyValue(String property)
    {
    	final IPlotColourFillNode baseInterface = this;
        if("penStyle".equalsIgnoreCase(property))
            return baseInterface.getPenStyle();
        return null;
    }


    /**
     * No indexed properties exist, so this always returns null.
     */
    public Object getPropertyValue(String property, int idx)
    {
    	final IPlotColourFillNode baseInterface = this;
    	return null;
    }

    /**
     * Returns a one-element list. Its getValue calls the live getter each time the grid asks, so
     * each read can trigger a new NodeManager request.
     */
    public List<Property> getJideProperties()
    {
    	final IPlotColourFillNode baseInterface = this;
        List<Property> result = new ArrayList<Property>();
        
        Property pName = new Property("penStyle","PROPERTY_CF_PENSTYLE_DESC")
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getPenStyle();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	// The edited value must be non-null, since it is converted with toString before
            	// being passed to the setter.
            	baseInterface.setPenStyle(_data.toString());
            }
        };
        pName.setType(String.class);
        pName.setDisplayName("Pen");
        PenCell PenCellEditor = new PenCell();
        // Uses the PenCell editor context so that this cell gets the pen editor rather than plain
        // text entry.
        pName.setEditorContext(new EditorContext(PenCellEditor.getContext()));
        pName.setCategory("Details");
        result.add(pName);
        return result;
    }

    @Override
    public boolean isClientSideNode()
    {
        return false;
    }


    protected PropertyChangeSupport propertySupport;
    protected VetoableChangeSupport vetoSupport;

    {
        // Runs before any constructor body, so both supports exist before a subclass constructor
        // parses its fields.
        propertySupport = new PropertyChangeSupport(this);
        vetoSupport = new VetoableChangeSupport(this);    
    }

    public void addVetoableChangeListener(VetoableChangeListener x) 
    {
        vetoSupport.addVetoableChangeListener(x);
    }
    public void removeVetoableChangeListener(VetoableChangeListener x) 
    {
        vetoSupport.removeVetoableChangeListener(x);
    }
    public void addPropertyChangeListener(PropertyChangeListener x) 
    {
        propertySupport.addPropertyChangeListener(x);
    }
    public void removePropertyChangeListener(PropertyChangeListener x) 
    {
        propertySupport.removePropertyChangeListener(x);
    }
    
    /**
     * PlotColourFillNode's constructor splits exactly this string on '\n', so the order key, plot,
     * page must stay the same in both places.
     */
    protected String getData()
    {
        String result = "";
        result += NodeManager.toString(_hoopsKey);
        result += '\n';
        result += NodeManager.toString(_plot_num);
        result += '\n';
        result += NodeManager.toString(_page_num);
        return result;
    }
}
