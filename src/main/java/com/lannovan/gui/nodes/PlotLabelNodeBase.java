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
 * Property node for plot labels. Every getter and setter goes to NodeManager and is keyed by
 * getData, so the three key fields identify the label.
 */
public abstract class PlotLabelNodeBase implements NodeJideDescriptor, IPlotLabelNode, INode {
	/**
	 * This id is sent with every NodeManager request made by the label node.
	 */
	public static final int INTERFACE_ID = 17;

	// HOOPS and plotting keys
	protected long _groupKey;

	protected int _plot_num;

	protected int _page_num;

	// Defines if this node has the named property
	public boolean hasProperty(String name) {

		// Names match regardless of case. This list, getPropertyValue and getJideProperties must
		// cover the same twelve properties.
		if ("penStyle".equalsIgnoreCase(name))
			return true;

		if ("labelText".equalsIgnoreCase(name))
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

		if ("startSize".equalsIgnoreCase(name))
			return true;

		if ("startFill".equalsIgnoreCase(name))
			return true;

		if ("endSize".equalsIgnoreCase(name))
			return true;

		if ("endFill".equalsIgnoreCase(name))
			return true;

		return false;
	}

	// Gets the value of the named property
	@SuppressWarnings("unused")
	public Object getPropertyValue(String name) {
		// Primitive results are boxed, so height, angle and the sizes come back as Double and the
		// switches as Boolean. Unknown names give null.
		IPlotLabelNode baseInterface = this;

		if ("penStyle".equalsIgnoreCase(name))
			return baseInterface.getPenStyle();

		if ("labelText".equalsIgnoreCase(name))
			return baseInterface.getLabelText();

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

		if ("startSize".equalsIgnoreCase(name))
			return baseInterface.getStartSize();

		if ("startFill".equalsIgnoreCase(name))
			return baseInterface.getStartFill();

		if ("endSize".equalsIgnoreCase(name))
			return baseInterface.getEndSize();

		if ("endFill".equalsIgnoreCase(name))
			return baseInterface.getEndFill();

		return null;
	}
  @SuppressWarnings("unused")
	public Object getPropertyValue(String name, int index) {

		IPlotLabelNode baseInterface = this;

		return null;

	}

	// Get the property grid metadata to order and define polymorphic editor
	// types.
	public List<Property> getJideProperties() {
		// Each call builds new Property objects, and the grid receives them in the order they are
		// added to the list.
		IPlotLabelNode baseInterface = this;
		List<Property> result = new ArrayList<Property>();

		// add penStyle {String} Get or set the label pen
		Property property = new Property("penStyle", "PROPERTY_LABEL_PEN_DESC") {
			public Object getValue() {
				return baseInterface.getPenStyle();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				// Calls value.toString(), so a null value from the editor throws
				// NullPointerException. The same applies to every editable property below.
				baseInterface.setPenStyle(value.toString());
			}
		};
		property.setType(String.class);
		property.setDisplayName("Pen");

		PenCell PenCellEditor = new PenCell();
		property.setEditorContext(new EditorContext(PenCellEditor.getContext()));

		property.setCategory("Details");

		result.add(property);
		// add labelText {String} Get or set the text of the label
		Property property1 = new Property("labelText", "PROPERTY_LABELTEXT_DESC") {
			public Object getValue() {
				return baseInterface.getLabelText();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				baseInterface.setLabelText(value.toString());
			}
		};
		property1.setType(String.class);
		property1.setDisplayName("Text");
		// This registration applies to all of CellEditorManager for String values under this
		// context, not just to this property. It runs again on every call, and any other String
		// property using the same context also gets the multiline editor.
		CellEditorManager.registerEditor(String.class, 
	            new CellEditorFactory() {
	                @Override
	                public CellEditor create() {
	                    return new MultilineStringCellEditor();
	                }
	            }
	        	, MultilineStringCellEditor.CONTEXT // this is editor context
	    );
		TableCellRenderer multilineCellRenderer = new MultilineStringCellRenderer();
		// The renderer is registered under the same context as the editor, so the cell shows the
		// text across multiple lines when it is not being edited.
		CellRendererManager.registerRenderer(String.class, multilineCellRenderer, MultilineStringCellEditor.CONTEXT);
		property1.setEditorContext(MultilineStringCellEditor.CONTEXT);

		property1.setCategory("Label Text");

		result.add(property1);
		// add fontName {String} Get or set the font used for the label
		Property property2 = new Property("fontName", "PROPERTY_LABELFONT_DESC") {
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
		property2.setType(String.class);
		property2.setDisplayName("Font");

	
		FontCell FontCellEditor = new FontCell();
		property2.setEditorContext(new EditorContext("Font-Noneditable"));

		property2.setCategory("Label Text");

		result.add(property2);
		// add height {double} Get or set the height of the label
		Property property3 = new Property("height", "PROPERTY_LABELFONT_HEIGHT_DESC") {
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
		property3.setType(Double.class);
		property3.setDisplayName("Height");

		property3.setCategory("Label Text");

		result.add(property3);
		// add bold {boolean} Get or set the bold font style switch of the label
		Property property4 = new Property("bold", "PROPERTY_LABELFONT_BOLD_DESC") {
			public Object getValue() {
				return baseInterface.getBold();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				baseInterface.setBold(NodeManager.toBoolean(value.toString()));
			}
		};
		property4.setType(Boolean.class);
		property4.setDisplayName("FONT_STYLE_BOLD");

		property4.setCategory("Label Text");

		result.add(property4);
		// add italic {boolean} Get or set the italic font style switch of the
		// label
		Property property5 = new Property("italic", "PROPERTY_LABELFONT_ITALIC_DESC") {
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
		property5.setType(Boolean.class);
		property5.setDisplayName("FONT_STYLE_ITALIC");

		property5.setCategory("Label Text");

		result.add(property5);
		// add underline {boolean} Get or set the underlined font style switch
		// of the
		// label
		Property property6 = new Property("underline", "PROPERTY_LABELFONT_UNDERLINED_DESC") {
			public Object getValue() {
				return baseInterface.getUnderline();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				baseInterface.setUnderline(NodeManager.toBoolean(value
						.toString()));
			}
		};
		property6.setType(Boolean.class);
		property6.setDisplayName("FONT_STYLE_UNDERLINE");

		property6.setCategory("Label Text");

		result.add(property6);
		// add angle {double} Get or set the angle of the label
		Property property7 = new Property("angle", "PROPERTY_LABELTEXT_ANGLE_DESC") {
			public Object getValue() {
				return baseInterface.getAngle();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				baseInterface.setAngle(NodeManager.toDouble(value.toString()));
			}
		};
		property7.setType(Double.class);
		property7.setDisplayName("Angle");

		property7.setCategory("Label Text");

		result.add(property7);
		// add startSize {double} Get or set the start marker size
		Property property8 = new Property("startSize", "PROPERTY_SYMBOL_SIZE_DESC") {
			public Object getValue() {
				return baseInterface.getStartSize();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				baseInterface.setStartSize(NodeManager
						.toDouble(value.toString()));
			}
		};
		property8.setType(Double.class);
		// The start and end symbols both use the display names "Size" and "Filled". Only the
		// category tells them apart in the grid.
		property8.setDisplayName("Size");

		property8.setCategory("Start Symbol");

		result.add(property8);
		// add startFill {boolean} Get the start marker fill style switch (read-only)
		Property property9 = new Property("startFill", "PROPERTY_SYMBOL_FILLED_DESC") {
			public Object getValue() {
				return baseInterface.getStartFill();
			}

			public boolean hasValue() {
				return true;
			}

			// Writes are ignored here. Together with setEditable(false) below, this keeps
			// startFill read-only, and the endFill property is handled the same way.
			public void setValue(Object value) {
			}
		};
		property9.setType(Boolean.class);
		property9.setDisplayName("Filled");
		property9.setEditable(false);
		property9.setCategory("Start Symbol");

		result.add(property9);
		// add endSize {double} Get or set the end marker size
		Property property10 = new Property("endSize", "PROPERTY_SYMBOL_SIZE_DESC") {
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
		property10.setType(Double.class);
		property10.setDisplayName("Size");

		property10.setCategory("End Symbol");

		result.add(property10);
		// add endFill {boolean} Get the end marker fill style switch (read-only)
		Property property11 = new Property("endFill", "PROPERTY_SYMBOL_FILLED_DESC") {
			public Object getValue() {
				return baseInterface.getEndFill();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
			}
		};
		property11.setType(Boolean.class);
		property11.setDisplayName("Filled");
		property11.setEditable(false);
		property11.setCategory("End Symbol");

		result.add(property11);

		return result;
	}

	/**
	 * Whether this node is created on the client side only; always false here.
	 */
	public boolean isClientSideNode() {
		return false;
	}

	/**
	 * For javabean change property change listening.
	 */
	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(
			this);

	/**
	 * For javabean change property change listening.
	 */
	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(
			this);

	/**
	 * Add property listener for javabean changes.
	 * 
	 * @param l listener
	 */
	public void addVetoableChangeListener(VetoableChangeListener l) {
		vetoSupport.addVetoableChangeListener(l);
	}

	/**
	 * Remove property listener for javabean changes.
	 * 
	 * @param l listener
	 */
	public void removeVetoableChangeListener(VetoableChangeListener l) {
		vetoSupport.removeVetoableChangeListener(l);
	}
	/**
	 * Add property listener for javabean changes.
	 * 
	 * @param l listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertySupport.addPropertyChangeListener(l);
	}

	/**
	 * Remove property listener for javabean changes.
	 * 
	 * @param l listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertySupport.removePropertyChangeListener(l);
	}

	/**
	 * This key is sent with every request and parsed back by the constructor, so the field order
	 * must match on both sides. For example, group key 42, plot 3 and page 1 give "42\n3\n1".
	 */
	protected String getData() {
		String result = "";
		result = NodeManager.toString(_groupKey);
		result += '\n';
		result += NodeManager.toString(_plot_num);
		result += '\n';
		result += NodeManager.toString(_page_num);
		return result;
	}
}
