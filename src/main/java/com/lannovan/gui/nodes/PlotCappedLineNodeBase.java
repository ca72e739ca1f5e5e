/*
 * Describes a capped line node, meaning its pen style plus the size and fill of its start and end
 * symbols, both for lookups by property name and for a JIDE property grid. hasProperty and
 * getPropertyValue match names without regard to case and call the IPlotCappedLineNode getters,
 * which a concrete subclass implements. getJideProperties wraps those same getters and setters in
 * Property objects, so the grid always reads live values. getData joins the three identifying
 * fields into one newline-separated string.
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

public abstract class PlotCappedLineNodeBase implements NodeJideDescriptor, IPlotCappedLineNode, INode
{
    public static final int INTERFACE_ID = 21;


    /**
     * These fields identify the node; getData writes them in exactly this order (key, plot, page).
     */
    protected long		_groupKey;
    protected int       _plot_num;
    protected int       _page_num;


    public PlotCappedLineNodeBase()
    {

    }

    /**
     * The match ignores case, so "STARTSIZE" returns true; a null name matches nothing and gives
     * false.
     */
    public boolean hasProperty(String property)
    {
        if("penStyle".equalsIgnoreCase(property))
            return true;
        else
        if("startSize".equalsIgnoreCase(property))
            return true;
        else
        if("startFill".equalsIgnoreCase(property))
            return true;
        else
        if("endSize".equalsIgnoreCase(property))
            return true;
        else
        if("endFill".equalsIgnoreCase(property))
            return true;
        return false;
    }

    /**
     * Getter results are returned boxed. An unrecognised name returns null, so callers cannot tell
     * an unknown name from a getter that itself returned null.
     */
    public Object getPropertyValue(String property)
    {
    	final IPlotCappedLineNode baseInterface = this;
        if("penStyle".equalsIgnoreCase(property))
            return baseInterface.getPenStyle();
        else
            if("startSize".equalsIgnoreCase(property))
                return baseInterface.getStartSize();
            else
                if("startFill".equalsIgnoreCase(property))
                    return baseInterface.getStartFill();
                else
                    if("endSize".equalsIgnoreCase(property))
                        return baseInterface.getEndSize();
                    else
                        if("endFill".equalsIgnoreCase(property))
                            return baseInterface.getEndFill();
        return null;
    }


    /**
     * No property here is indexed, so this variant always returns null whatever the arguments.
     */
    public Object getPropertyValue(String property, int idx)
    {
    	final IPlotCappedLineNode baseInterface = this;
    	return null;
    }

    /**
     * A new list is built on each call, in a fixed order: pen, start size, start fill, end size,
     * end fill. Each Property forwards getValue and setValue to this node, so the grid shows
     * current values rather than a snapshot.
     */
    public List<Property> getJideProperties()
    {
    	final IPlotCappedLineNode baseInterface = this;
        List<Property> result = new ArrayList<Property>();
        
        Property pName = new Property("penStyle","PROPERTY_CAPPEDLINE_PEN_DESC")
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
            	// Expects a non-null value from the editor, because it is turned into the pen
            	// style string with toString.
            	baseInterface.setPenStyle(_data.toString());
            }
        };
        pName.setType(String.class);
        pName.setDisplayName("Pen");
        PenCell PenCellEditor = new PenCell();
        // The PenCell context makes the grid use the pen editor for this cell instead of a plain
        // text field.
        pName.setEditorContext(new EditorContext(PenCellEditor.getContext()));
        pName.setCategory("Details");
        result.add(pName);
        
        Property pStartSize = new Property("startSize","PROPERTY_SYMBOL_SIZE_DESC") 
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getStartSize();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	baseInterface.setStartSize(NodeManager.toDouble(_data.toString()));
            }
        };
        pStartSize.setType(Double.class);
        pStartSize.setDisplayName("Size");
        pStartSize.setCategory("Start Symbol");
        result.add(pStartSize);        

        Property pStartFill = new Property("startFill","PROPERTY_SYMBOL_FILLED_DESC") 
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getStartFill();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            // The body is empty, so a value set here changes nothing; this matches
            // setEditable(false) below.
            public void setValue(Object _data)
            {
            	
            }
        };
        pStartFill.setType(Boolean.class);
        pStartFill.setDisplayName("Filled");
        // Shown but not editable in the grid, leaving the start fill read-only from this view.
        pStartFill.setEditable(false);
        pStartFill.setCategory("Start Symbol");
        result.add(pStartFill);
        
        Property pEndSize = new Property("endSize","PROPERTY_SYMBOL_SIZE_DESC") 
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getEndSize();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	baseInterface.setEndSize(NodeManager.toDouble(_data.toString()));
            }
        };
        pEndSize.setType(Double.class);
        // Both size properties have the display name "Size"; only their category ("Start Symbol"
        // or "End Symbol") tells them apart in the grid.
        pEndSize.setDisplayName("Size");
        pEndSize.setCategory("End Symbol");
        result.add(pEndSize);
        
        Property pEndFill = new Property("endFill","PROPERTY_SYMBOL_FILLED_DESC") 
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getEndFill();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	
            }
        };
        pEndFill.setType(Boolean.class);
        pEndFill.setDisplayName("Filled");
        pEndFill.setEditable(false);
        pEndFill.setCategory("End Symbol");
        result.add(pEndFill);
        
        return result;
    }

    @Override
    public boolean isClientSideNode()
    {
        return false;
    }


    /**
     * The instance initializer below runs before any constructor body, so both supports are
     * non-null for every instance. This class only adds and removes listeners and fires no events
     * itself.
     */
    protected PropertyChangeSupport propertySupport;
    protected VetoableChangeSupport vetoSupport;

    {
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
     * Renders each field with NodeManager.toString and joins them with '\n', with no trailing
     * newline, giving three lines: key, plot number, page number.
     */
    protected String getData()
    {
        String result = "";
        result += NodeManager.toString(_groupKey);
        result += '\n';
        result += NodeManager.toString(_plot_num);
        result += '\n';
        result += NodeManager.toString(_page_num);
        return result;
    }
}
