/*
 * Describes a ruler node to a JIDE property grid with thirteen properties. hasProperty,
 * getPropertyValue and getJideProperties cover the same thirteen names and route each one to the
 * IPlotRulerNode accessor of that name, which a concrete subclass such as PlotRulerNode
 * implements. getJideProperties builds a fresh list of Property rows grouped by category, and each
 * row reads and writes through the accessors at the moment the grid asks; startFill and endFill
 * are shown but cannot be edited. getData joins the identity fields with newlines in the order
 * PlotRulerNode's constructor parses them. The change-support fields hold registered listeners,
 * with this node as the source.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;
import com.lannovan.gui.FontCell;
import com.lannovan.gui.PenCell;
import com.lannovan.gui.UnitCell;
import com.lannovan.selection.NodeManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

public abstract class PlotRulerNodeBase implements NodeJideDescriptor, IPlotRulerNode, INode {
    /**
     * Sent with every request PlotRulerNode makes; a subclass that names INTERFACE_ID without
     * qualification gets this value.
     */
    public static final int INTERFACE_ID = 23;

    /**
     * Set only by the subclass constructor in these classes and sent back, unchanged, by getData
     * with every request.
     */
    protected long _groupKey;
    protected int _plot_num;
    protected int _page_num;

    @Override
    public boolean hasProperty(String name) {
        // Matching ignores case, and these thirteen names must stay in step with getPropertyValue
        // and getJideProperties, or a name reported as present would return null.
        if ("penStyle".equalsIgnoreCase(name))        return true;
        if ("rulerText".equalsIgnoreCase(name))  return true;
        if ("unitsText".equalsIgnoreCase(name))  return true;
        if ("decimals".equalsIgnoreCase(name))   return true;
        if ("fontName".equalsIgnoreCase(name))      return true;
        if ("height".equalsIgnoreCase(name))   return true;
        if ("bold".equalsIgnoreCase(name))       return true;
        if ("italic".equalsIgnoreCase(name))     return true;
        if ("underline".equalsIgnoreCase(name))  return true;
        if ("startSize".equalsIgnoreCase(name))  return true;
        if ("startFill".equalsIgnoreCase(name))  return true;
        if ("endSize".equalsIgnoreCase(name))    return true;
        if ("endFill".equalsIgnoreCase(name))    return true;
        return false;
    }

    @Override
    public Object getPropertyValue(String name) {
        final IPlotRulerNode baseInterface = this;

        if ("penStyle".equalsIgnoreCase(name))        {
            return baseInterface.getPenStyle();
        }
        else if ("rulerText".equalsIgnoreCase(name))  {
            return baseInterface.getRulerText();
        }
        else if ("unitsText".equalsIgnoreCase(name))  {
            return baseInterface.getUnitsText();
        }
         else if ("decimals".equalsIgnoreCase(name))   {
            // Primitive results are boxed: decimals becomes an Integer, height and the sizes
            // become Doubles, and the style and fill flags become Booleans.
            return baseInterface.getDecimals();
        }
        else if ("fontName".equalsIgnoreCase(name))      {
            return baseInterface.getFontName();
        }
        else if ("height".equalsIgnoreCase(name))   {
            return baseInterface.getHeight ();
        }
        else if ("bold".equalsIgnoreCase(name))       {
            return baseInterface.getBold();
        }
        else if ("italic".equalsIgnoreCase(name))     {
            return baseInterface.getItalic();
        }
        else if ("underline".equalsIgnoreCase(name))  {
            return baseInterface.getUnderline();
        }
        else if ("startSize".equalsIgnoreCase(name))  {
            return baseInterface.getStartSize();
        }
        else if ("startFill".equalsIgnoreCase(name))  {
            return baseInterface.getStartFill();
        }
        else if ("endSize".equalsIgnoreCase(name))    {
            return baseInterface.getEndSize();
        }
        else if ("endFill".equalsIgnoreCase(name))    {
            return baseInterface.getEndFill();
        }

        // Reached only for names not matched above, null included, since equalsIgnoreCase(null) is
        // false.
        return null;
    }

    @Override
    public Object getPropertyValue(String name, int count) {
        final IPlotRulerNode baseInterface = this;

        // Gives null for every name and count.
        return null;
    }

    @Override
    public List<Property> getJideProperties() {
        // Local reference so the anonymous property classes can reach this node's accessors
        final IPlotRulerNode baseInterface = this;
        Property property;

        // A new list and new Property objects are built on each call, so callers never share rows.
        List<Property> result = new ArrayList<Property>();

        // Each Property takes a name and a description key. With PlotRulerNode, every getValue
        // call makes a NodeManager request that can take up to 500 ms.
        property = new Property ("penStyle", "PROPERTY_RULERTEXT_PEN_DESC") {
            public Object getValue() {
                return baseInterface.getPenStyle();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                // value must be non-null, because toString is called on it before it is passed on.
                baseInterface.setPenStyle(value.toString());
            }
        };
        property.setType(String.class);
        property.setDisplayName("Pen");
        PenCell PenCellEditor = new PenCell();
        property.setEditorContext(new EditorContext(PenCellEditor.getContext()));
        property.setCategory("Details");
        result.add(property);

        property = new Property ("rulerText", "PROPERTY_RULERTEXT_DESC") {
            public Object getValue() {
                return baseInterface.getRulerText();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setRulerText(value.toString());
            }
        };
        property.setType(String.class);
        property.setDisplayName("Text");
        // Categories group the rows in the grid; the rulerText row sits alone under "Ruler Text".
        property.setCategory("Ruler Text");
        result.add (property);

        property = new Property ("unitsText", "PROPERTY_RULERUNITS_DESC") {
            public Object getValue() {
                return baseInterface.getUnitsText();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setUnitsText(value.toString());
            }
        };
        property.setType(String.class);
        property.setDisplayName("Units");
        UnitCell UnitCellEditor = new UnitCell();
        // Like the pen row, this row takes its editor context from a freshly built cell.
        property.setEditorContext(new EditorContext(UnitCellEditor.getContext()));
        property.setCategory("Unit Text");
        result.add (property);

        property = new Property ("decimals", "PROPERTY_RULERDECIMALS_DESC") {
            public Object getValue() {
                return baseInterface.getDecimals();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                // The edited value goes through its text form and NodeManager.toInteger, so an
                // Integer or a String from the grid both reach setDecimals as an int.
                baseInterface.setDecimals(NodeManager.toInteger(value.toString()));
            }
        };
        // Integer matches the boxed int that getValue returns for this row.
        property.setType(Integer.class);
        property.setDisplayName("Decimal Places");
        property.setCategory("Unit Text");
        result.add (property);

        property = new Property ("fontName", "PROPERTY_RULERFONT_DESC") {
            public Object getValue() {
                return baseInterface.getFontName();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setFontName(value.toString());
            }
        };
        property.setType(String.class);
        property.setDisplayName("Font");
        new FontCell();
        // Unlike the pen and unit rows, this row uses a named context string directly rather than
        // a cell's getContext.
        property.setEditorContext(new EditorContext("Font-Noneditable"));
        property.setCategory("Text Options");
        result.add (property);

        property = new Property ("height", "PROPERTY_RULERFONT_HEIGHT_DESC") {
            public Object getValue() {
                return baseInterface.getHeight();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setHeight(NodeManager.toDouble(value.toString()));
            }
        };
        property.setType(Double.class);
        property.setDisplayName("Height");
        property.setCategory("Text Options");
        result.add (property);

        property = new Property ("bold", "PROPERTY_RULERFONT_BOLD_DESC") {
            public Object getValue() {
                return baseInterface.getBold();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                // The edited value becomes text and is parsed with NodeManager.toBoolean before
                // setBold sends it.
                baseInterface.setBold(NodeManager.toBoolean(value.toString()));
            }
        };
        property.setType(Boolean.class);
        property.setDisplayName("FONT_STYLE_BOLD");
        property.setCategory("Text Options");
        result.add (property);

        property = new Property ("italic", "PROPERTY_RULERFONT_ITALIC_DESC") {
            public Object getValue() {
                return baseInterface.getItalic();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setItalic(NodeManager.toBoolean(value.toString()));
            }
        };
        property.setType(Boolean.class);
        property.setDisplayName("FONT_STYLE_ITALIC");
        property.setCategory("Text Options");
        result.add (property);

        property = new Property ("underline", "PROPERTY_RULERFONT_UNDERLINED_DESC") {
            public Object getValue() {
                return baseInterface.getUnderline();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setUnderline(NodeManager.toBoolean(value.toString()));
            }
        };
        property.setType(Boolean.class);
        property.setDisplayName("FONT_STYLE_UNDERLINE");
        property.setCategory("Text Options");
        result.add (property);

        // This row shares its description key and display name "Size" with endSize; only its
        // category, "Start Symbol", tells the two apart in the grid.
        property = new Property ("startSize", "PROPERTY_SYMBOL_SIZE_DESC") {
            public Object getValue() {
                return baseInterface.getStartSize();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setStartSize(NodeManager.toDouble(value.toString()));
            }
        };
        property.setType(Double.class);
        property.setDisplayName("Size");
        property.setCategory("Start Symbol");
        result.add (property);

        property = new Property ("startFill", "PROPERTY_SYMBOL_FILLED_DESC") {
            public Object getValue() {
                return baseInterface.getStartFill();
            }

            public boolean hasValue() {
                return true;
            }

            // Read-only property
            public void setValue(Object value) {
            }
        };
        property.setType(Boolean.class);
        property.setDisplayName("Filled");
        // The grid offers no editor for this row, so the fill flag can only be read from here.
        property.setEditable(false);
        property.setCategory("Start Symbol");
        result.add (property);

        property = new Property ("endSize", "PROPERTY_SYMBOL_SIZE_DESC") {
           public Object getValue() {
                return baseInterface.getEndSize();
            }

            public boolean hasValue() {
                return true;
            }

            public void setValue(Object value) {
                baseInterface.setEndSize(NodeManager.toDouble(value.toString()));
            }
        };
        // Double matches the boxed value that getEndSize returns.
        property.setType(Double.class);
        property.setDisplayName("Size");
        property.setCategory("End Symbol");
        result.add (property);

        property = new Property ("endFill", "PROPERTY_SYMBOL_FILLED_DESC") {
           public Object getValue() {
                return baseInterface.getEndFill();
            }

            public boolean hasValue() {
                return true;
            }

            // Read-only property
            public void setValue(Object value) {
            }
        };
        property.setType(Boolean.class);
        property.setDisplayName("Filled");
        // Non-editable like startFill, so the end fill flag is likewise display-only.
        property.setEditable(false);
        property.setCategory("End Symbol");
        result.add (property);

        // Returns the thirteen rows in the order they were added, which is the order the grid
        // receives them.
        return result;
    }

    @Override
    public boolean isClientSideNode() {
        // Returns false for every ruler node; PlotRulerNode fetches its values per call rather
        // than holding them in the object.
        return false;
    }

    /**
     * Field initializers run before any subclass constructor body, so both support objects exist,
     * with this node as source, before PlotRulerNode fills in the identity fields.
     */
    protected PropertyChangeSupport propertySupport =
            new PropertyChangeSupport(this);
    protected VetoableChangeSupport vetoSupport =
            new VetoableChangeSupport(this);

    /**
     * Listeners are kept by vetoSupport, which reports this node as the source of any event it
     * delivers.
     */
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

        // The result reads key, newline, plot, newline, page, with no trailing newline, so
        // PlotRulerNode's split yields exactly three fields in the order it reads them.
        result = result + NodeManager.toString(_groupKey);
        result = result + '\n';
        result = result + NodeManager.toString(_plot_num);
        result = result + '\n';
        result = result + NodeManager.toString(_page_num);

        return result;
    }


}
