/*
 * Describes an image node's x and y offset, width, height and aspect-ratio flag, for lookups by
 * name and for a JIDE property grid. Both routes delegate to the IPlotImageNode getters and
 * setters, which PlotImageNode carries out as NodeManager requests keyed by INTERFACE_ID and
 * getData(). The description keys and display names used here are repeated in
 * PlotImageNodeBeanInfo.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.Property;
import com.lannovan.selection.NodeManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class PlotImageNodeBase implements NodeJideDescriptor, IPlotImageNode,  INode
{

    /**
     * PlotImageNode sends this value with every property request, alongside getData().
     */
    public static final int INTERFACE_ID = 15;


    /**
     * Set by PlotImageNode's constructor from its string argument; getData writes them back in the
     * same order.
     */
    protected long		_hoopsKey;
    protected int       _plot_num;
    protected int       _page_num;


    public PlotImageNodeBase()
    {

    }

    /**
     * Recognises five names in any letter case; null or any other name gives false.
     */
    public boolean hasProperty(String property)
    {
        if("xOffset".equalsIgnoreCase(property))
            return true;
        else
        if("yOffset".equalsIgnoreCase(property))
            return true;
        else
        if("width".equalsIgnoreCase(property))
            return true;
        else
        if("height".equalsIgnoreCase(property))
            return true;
        else
        if("aspectRatio".equalsIgnoreCase(property))
            return true;
        return false;
    }

    /**
     * Primitive results are autoboxed, so offsets and sizes come back as Double and the aspect
     * flag as Boolean. Each branch in PlotImageNode makes a blocking request, and unknown names
     * return null.
     */
    public Object getPropertyValue(String property)
    {
    	final IPlotImageNode baseInterface = this;
        if("xOffset".equalsIgnoreCase(property))
            return baseInterface.getXOffset();
        else
            if("yOffset".equalsIgnoreCase(property))
                return baseInterface.getYOffset();
            else
                if("width".equalsIgnoreCase(property))
                    return baseInterface.getWidth();
                else
                    if("height".equalsIgnoreCase(property))
                        return baseInterface.getHeight();
                    else
                        if("aspectRatio".equalsIgnoreCase(property))
                            return baseInterface.getAspectRatio();
        return null;
    }


    /**
     * No indexed properties exist, so this always returns null.
     */
    public Object getPropertyValue(String property, int idx)
    {
    	final IPlotImageNode baseInterface = this;
    	return null;
    }

    /**
     * Builds five grid properties, all in the "Details" category, in this order: X Position, Y
     * Position, Width, Height, Maintain Aspect Ratio. If a description key or display name
     * changes, the matching entry in PlotImageNodeBeanInfo must change too.
     */
    public List<Property> getJideProperties()
    {
    	final IPlotImageNode baseInterface = this;
        List<Property> result = new ArrayList<Property>();
        
        Property pXOffset = new Property("xOffset","PROPERTY_XOFFSET_DESC") 
        {
            @Override
            public Object getValue()
            {		
                // Called each time the grid reads the cell, so the displayed value is fetched
                // afresh instead of cached.
                return baseInterface.getXOffset();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	baseInterface.setXOffset(NodeManager.toDouble(_data.toString()));
            }
        };
        pXOffset.setType(Double.class);
        pXOffset.setDisplayName("X Position");
        pXOffset.setCategory("Details");
        result.add(pXOffset);

        Property pYOffset = new Property("yOffset","PROPERTY_YOFFSET_DESC") 
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getYOffset();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	baseInterface.setYOffset(NodeManager.toDouble(_data.toString()));
            }
        };
        pYOffset.setType(Double.class);
        pYOffset.setDisplayName("Y Position");
        pYOffset.setCategory("Details");
        result.add(pYOffset);

        Property pWidth = new Property("width","PROPERTY_IMAGE_WIDTH") 
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getWidth();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	baseInterface.setWidth(NodeManager.toDouble(_data.toString()));
            }
        };
        pWidth.setType(Double.class);
        pWidth.setDisplayName("Width");
        pWidth.setCategory("Details");
        result.add(pWidth);

        Property pHeight = new Property("height","PROPERTY_HEIGHT_DESC") 
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getHeight();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	baseInterface.setHeight(NodeManager.toDouble(_data.toString()));
            }
        };
        pHeight.setType(Double.class);
        pHeight.setDisplayName("Height");
        pHeight.setCategory("Details");
        result.add(pHeight);

        Property pAspect = new Property("aspectRatio","PROPERTY_ASPECTRATIO_DESC") 
        {
            @Override
            public Object getValue()
            {		
                return baseInterface.getAspectRatio();
        	}

            public boolean hasValue()
            {
            	return true;
            }
            
            public void setValue(Object _data)
            {
            	// The edited value is converted through its string form by NodeManager.toBoolean
            	// before the setter is called.
            	baseInterface.setAspectRatio(NodeManager.toBoolean(_data.toString()));
            }
        };
        pAspect.setType(Boolean.class);
        pAspect.setDisplayName("Maintain Aspect Ratio");
        pAspect.setCategory("Details");
        result.add(pAspect);
        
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
        // Runs before any constructor body, so the supports exist in every instance; this class
        // only registers listeners and fires no events.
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
     * PlotImageNode's constructor splits exactly this format, three values joined by '\n', so the
     * field order here must match its indices 0, 1 and 2.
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
