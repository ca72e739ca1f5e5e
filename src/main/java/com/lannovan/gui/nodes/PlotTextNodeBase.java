/*
 * Holds the identity of a plot-text node and exposes its eight properties (text, penStyle,
 * fontName, height, bold, italic, underline, angle) to name-based lookup and to a JIDE property
 * grid. Every read and write is routed to the IPlotTextNode getters and setters that subclasses
 * implement. hasProperty and the one-argument getPropertyValue match names case-insensitively
 * against the same eight names. getJideProperties wraps each property in a JIDE Property whose
 * getValue and setValue call back into this object. getData serialises the protected key, plot and
 * page fields into the newline-separated string a subclass sends with each request.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.MultilineStringCellEditor;
import com.jidesoft.grid.MultilineStringCellRenderer;
import com.jidesoft.grid.Property;
import com.lannovan.gui.FontCell;
import com.lannovan.gui.PenCell;
import com.lannovan.selection.NodeManager;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Abstract because the IPlotTextNode accessors are left to subclasses; a subclass must fill
 * _hoopsKey, _plot_num and _page_num before getData is used.
 */
public abstract class PlotTextNodeBase implements NodeJideDescriptor, IPlotTextNode, INode 
{
	/**
	 * Sent with every property request PlotTextNode makes, alongside the getData string.
	 */
	public static final int INTERFACE_ID = 12;

	/**
	 * These three fields form the node identity. getData joins them with newlines in this order,
	 * and PlotTextNode's constructor parses them back in the same order.
	 */
	protected long _hoopsKey;
	protected int _plot_num;
	protected int _page_num;

	public PlotTextNodeBase() { }

	/**
	 * Matching is case-insensitive, so "Bold" and "BOLD" both match; any other name returns false.
	 * Keep this list in step with getPropertyValue and getJideProperties when adding a property.
	 */
	public boolean hasProperty(String name)
	{
		if ("text".equalsIgnoreCase(name))
			return true;
		
		if ("penStyle".equalsIgnoreCase(name))
			return true;
		
		if ("fontName".equalsIgnoreCase(name))
			return true;
		
		if ("height".equalsIgnoreCase(name))
			return true;
		
		if ("bold".equalsIgnoreCase(name))
			return true;
		
		if ("italic".equalsIgnoreCase(name))
			return true;
		
		if ("underline".equalsIgnoreCase(name))
			return true;
		
		if ("angle".equalsIgnoreCase(name))
			return true;
		
		return false;
	}	

	/**
	 * Each match calls the corresponding getter, which in PlotTextNode blocks for up to 500 ms.
	 * Height and angle come back boxed as Double, and the three style flags as Boolean. A name
	 * outside the eight returns null.
	 */
	public Object getPropertyValue(String name)
	{
		IPlotTextNode baseInterface = this;
		
		if ("text".equalsIgnoreCase(name))
			return baseInterface.getText();
		
		if ("penStyle".equalsIgnoreCase(name))
			return baseInterface.getPenStyle();
		
		if ("fontName".equalsIgnoreCase(name))
			return baseInterface.getFontName();
		
		if ("height".equalsIgnoreCase(name))
			return baseInterface.getHeight();
		
		if ("bold".equalsIgnoreCase(name))
			return baseInterface.getBold();
		
		if ("italic".equalsIgnoreCase(name))
			return baseInterface.getItalic();
		
		if ("underline".equalsIgnoreCase(name))
			return baseInterface.getUnderline();
		
		if ("angle".equalsIgnoreCase(name))
			return baseInterface.getAngle();
		
		return null;
	}

	/**
	 * No property here is indexed, so null is returned for every name and index.
	 */
	public Object getPropertyValue(String name, int index)
	{
		IPlotTextNode baseInterface = this;

		return null;
	}

	/**
	 * Builds a fresh list of eight Property objects on each call, in a fixed order: text, pen,
	 * font, height, bold, italic, underline, angle. Each anonymous Property captures
	 * baseInterface, so reading or editing a grid cell calls straight through to this node's
	 * getter or setter.
	 */
	public List<Property> getJideProperties() 
	{
		final IPlotTextNode baseInterface = this;

		List<Property> result = new ArrayList<Property>();

		Property property0 = new Property("text", "PROPERTY_TEXT_DESC") 
		{
			@Override
			public Object getValue() {
				return baseInterface.getText();
			}

			@Override
			public boolean hasValue() {
				return true;
			}
			
			@Override
			public void setValue(Object value) {
				// A null value makes value.toString() throw NullPointerException before any
				// request is sent.
				baseInterface.setText(value.toString());
			}
		};

		property0.setType(String.class);
		property0.setDisplayName("Text");
		
		// This registration is global for String.class under the multiline context, and it is
		// repeated on every call to this method.
		CellEditorManager.registerEditor(String.class, new CellEditorFactory() {
            public CellEditor create() {
                return new MultilineStringCellEditor();
            }
        }, MultilineStringCellEditor.CONTEXT);

		TableCellRenderer multilineCellRenderer = new MultilineStringCellRenderer();
        CellRendererManager.registerRenderer(String.class, multilineCellRenderer, MultilineStringCellEditor.CONTEXT);
        
		// Ties the text property to the editor and renderer registered above under the same
		// context.
		property0.setEditorContext(MultilineStringCellEditor.CONTEXT);

		property0.setCategory("Information");

		result.add(property0);
		
		Property property1 = new Property("penStyle", "PROPERTY_TEXT_PEN_DESC") 
		{
			@Override
			public Object getValue() {
				return baseInterface.getPenStyle();
			}

			@Override
			public boolean hasValue() {
				return true;
			}
			
			@Override
			public void setValue(Object value) {
				baseInterface.setPenStyle(value.toString());
			}
		};

		property1.setType(String.class);
		property1.setDisplayName("Pen");
		
		PenCell PenCellEditor = new PenCell();

		// The pen cell is edited through whatever editor is registered under the context that
		// PenCell reports.
		property1.setEditorContext(new EditorContext(PenCellEditor.getContext()));

		property1.setCategory("Details");

		result.add(property1);
		
		Property property2 = new Property("fontName", "PROPERTY_FONT_DESC") 
		{
			@Override
			public Object getValue() {
				return baseInterface.getFontName();
			}

			@Override
			public boolean hasValue() {
				return true;
			}
			
			@Override
			public void setValue(Object value) {
				baseInterface.setFontName(value.toString());
			}
		};

		property2.setType(String.class);
		property2.setDisplayName("Font");
		
		FontCell pte = new FontCell();
		
        // The font property uses a fixed context name string rather than one taken from a cell
        // object.
        property2.setEditorContext(new EditorContext("Font-Noneditable"));
        
        property2.setCategory("Details");

		result.add(property2);
		
		Property property3 = new Property("height", "PROPERTY_FONT_HEIGHT_DESC") 
		{
			@Override
			public Object getValue() {
				return baseInterface.getHeight();
			}

			@Override
			public boolean hasValue() {
				return true;
			}
			
			@Override
			public void setValue(Object value) {
				baseInterface.setHeight(NodeManager.toDouble(value.toString()));
			}
		};

		property3.setType(Double.class);
		property3.setDisplayName("Height");
		property3.setCategory("Details");

		result.add(property3);
		
		
		Property property4 = new Property("bold", "PROPERTY_FONT_BOLD_DESC") 
		{
			@Override
			public Object getValue() {
				return baseInterface.getBold();
			}

			@Override
			public boolean hasValue() {
				return true;
			}
			
			@Override
			public void setValue(Object value) {
				// The same text round trip for booleans: Boolean.TRUE becomes "true" and is then
				// parsed by NodeManager.toBoolean.
				baseInterface.setBold(NodeManager.toBoolean(value.toString()));
			}
		};

		property4.setType(Boolean.class);
		property4.setDisplayName("FONT_STYLE_BOLD");
		property4.setCategory("Details");

		result.add(property4);
		
		
		
		Property property5 = new Property("italic", "PROPERTY_FONT_ITALIC_DESC") 
		{
			@Override
			public Object getValue() {
				return baseInterface.getItalic();
			}

			@Override
			public boolean hasValue() {
				return true;
			}
			
			@Override
			public void setValue(Object value) {
				baseInterface.setItalic(NodeManager.toBoolean(value.toString()));
			}
		};

		property5.setType(Boolean.class);
		property5.setDisplayName("FONT_STYLE_ITALIC");
		property5.setCategory("Details");

		result.add(property5);
		
		Property property6 = new Property("underline", "PROPERTY_FONT_UNDERLINED_DESC") 
		{
			@Override
			public Object getValue() {
				return baseInterface.getUnderline();
			}

			@Override
			public boolean hasValue() {
				return true;
			}
			
			@Override
			public void setValue(Object value) {
				baseInterface.setUnderline(NodeManager.toBoolean(value.toString()));
			}
		};

		property6.setType(Boolean.class);
		property6.setDisplayName("FONT_STYLE_UNDERLINE");
		property6.setCategory("Details");

		result.add(property6);
		
		Property property7 = new Property("angle", "PROPERTY_TEXT_ANGLE_DESC") 
		{
			@Override
			public Object getValue() {
				return baseInterface.getAngle();
			}

			@Override
			public boolean hasValue() {
				return true;
			}
			
			@Override
			public void setValue(Object value) {
				baseInterface.setAngle(NodeManager.toDouble(value.toString()));
			}
		};

		property7.setType(Double.class);
		property7.setDisplayName("Angle");
		property7.setCategory("Details");

		result.add(property7);

		return result;
	}	

	public boolean isClientSideNode()
	{
		return false;
	}

	/**
	 * Created with this node as the source for any events fired through it.
	 */
	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

	public void addVetoableChangeListener(VetoableChangeListener l)
	{
		vetoSupport.addVetoableChangeListener(l);
	}

	public void removeVetoableChangeListener(VetoableChangeListener l)
	{
		vetoSupport.removeVetoableChangeListener(l);
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		propertySupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		propertySupport.removePropertyChangeListener(l);
	}
	
	/**
	 * For _hoopsKey 42, plot 1 and page 3 this yields "42\n1\n3", exactly the layout
	 * PlotTextNode's constructor splits. Changing the separator or the order breaks that round
	 * trip.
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
