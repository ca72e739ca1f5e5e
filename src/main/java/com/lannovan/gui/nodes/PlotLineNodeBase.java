/*
 * Describes a plot line node to a JIDE property grid through one property, penStyle, which is
 * offered both by name lookup and as a grid Property. Reads and writes go through getPenStyle and
 * setPenStyle, which a concrete subclass must implement. getData encodes the node's identity as
 * three newline-joined fields. The two change-support fields hold registered listeners, with this
 * node as the event source.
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

public abstract class PlotLineNodeBase implements NodeJideDescriptor, IPlotLineNode, INode {
    public static final int INTERFACE_ID = 11;

    protected long _hoopsKey;
    protected int _plot_num;
    protected int _page_num;

    @Override
    public boolean hasProperty(String name) {
        // Matching ignores case, so "PENSTYLE" and "penstyle" both give true; any other name, null
        // included, gives false.
        if ("penStyle".equalsIgnoreCase(name))   return true;
        return false;
    }

    @Override
    public Object getPropertyValue(String name) {
        final IPlotLineNode baseInterface = this;

        if ("penStyle".equalsIgnoreCase(name))   {
            return baseInterface.getPenStyle();
        }
        // Unknown names give null rather than an exception.
        return null;
    }

    @Override
    public Object getPropertyValue(String name, int count) {
        final IPlotLineNode baseInterface = this;

        return null;
    }

    @Override
    public List<Property> getJideProperties() {
        // Local reference so the anonymous property classes can reach this node's accessors
        final IPlotLineNode baseInterface = this;
        Property property;

        List<Property> result = new ArrayList<Property>();

        // Each getValue call re-reads through the accessor instead of keeping a value taken here;
        // setValue needs a non-null value because it calls toString on it.
        property = new Property ("penStyle", "PROPERTY_LINE_PENSTYLE_DESC") {
            public Object getValue() {
                return baseInterface.getPenStyle();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setPenStyle(value.toString());
            }
        };
        property.setType(String.class);
        property.setDisplayName("Pen");
        PenCell PenCellEditor = new PenCell();
        // The fresh PenCell's context is wrapped in an EditorContext so the grid ties this row to
        // that cell's editor rather than a default one.
        property.setEditorContext(new EditorContext(PenCellEditor.getContext()));
        property.setCategory("Details");
        result.add(property);

        return result;
    }

    @Override
    public boolean isClientSideNode() {
        return false;
    }

    protected PropertyChangeSupport propertySupport =
            new PropertyChangeSupport(this);
    protected VetoableChangeSupport vetoSupport =
            new VetoableChangeSupport(this);

    public void addVetoableChangeListener(VetoableChangeListener l) {
        vetoSupport.addVetoableChangeListener(l);
    }

    public void removeVetoableChangeListener(VetoableChangeListener l) {
        vetoSupport.removeVetoableChangeListener(l);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertySupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertySupport.removePropertyChangeListener(l);
    }

    protected String getData() {
        String result = "";

        // Fields go out as key, plot number, page number, joined by single newlines with none at
        // the end, so a reader that splits on '\n' gets exactly three fields in that order.
        result = result + NodeManager.toString(_hoopsKey);
        result = result + '\n';
        result = result + NodeManager.toString(_plot_num);
        result = result + '\n';
        result = result + NodeManager.toString(_page_num);

        return result;
    }


}
