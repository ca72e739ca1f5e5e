/*
 * Holds the identity fields and property-grid wiring shared by plot-table nodes; the subclass
 * supplies the remote accessors. It recognises the six properties penStyle, fontName, height,
 * bold, italic and underline by case-insensitive name. It builds JIDE Property objects that
 * delegate to the IPlotTableNode accessors. Pen is grouped under "Details" and the font properties
 * under "Table Text". getData() serialises the identity fields into the newline-separated key the
 * subclass sends with each request, and the subclass constructor fills those fields from the same
 * layout.
 */
package com.lannovan.gui.nodes;

import com.jidesoft.grid.EditorContext;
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

public abstract class PlotTableNodeBase implements NodeJideDescriptor, IPlotTableNode, INode {

	/**
	 * Identity of the table in the layout getData() writes. It is assigned only in the subclass
	 * constructor from a string of the same layout.
	 */
	protected long _groupKey;
	protected int	_plot_num;
	protected int	_page_num;
	/**
	 * Passed on every request so NodeManager can route the property name to the table node kind
	 * rather than another kind.
	 */
	public static final int INTERFACE_ID = 24;

	/**
	 * A name like "Bold" matches "bold". Null or unknown names return false.
	 */
	public boolean hasProperty(String propertyName) {
		if ("penStyle".equalsIgnoreCase(propertyName)) {
			return true;
		}
		if ("fontName".equalsIgnoreCase(propertyName)) {
			return true;
		}
		if ("height".equalsIgnoreCase(propertyName)) {
			return true;
		}
		if ("bold".equalsIgnoreCase(propertyName)) {
			return true;
		}
		if ("italic".equalsIgnoreCase(propertyName)) {
			return true;
		}
		if ("underline".equalsIgnoreCase(propertyName)) {
			return true;
		}

		return false;
	}

	/**
	 * Numeric and boolean results are boxed. Each call makes a fresh request of up to 500 ms, so
	 * calling it in a loop over all six names can wait up to 3 seconds.
	 */
	public Object getPropertyValue(String propertyName) {
		IPlotTableNode baseInterface = this;
		if ("penStyle".equalsIgnoreCase(propertyName)) {
			return baseInterface.getPenStyle();
		}
		if ("fontName".equalsIgnoreCase(propertyName)) {
			return baseInterface.getFontName();
		}
		if ("height".equalsIgnoreCase(propertyName)) {
			return baseInterface.getHeight();
		}
		if ("bold".equalsIgnoreCase(propertyName)) {
			return baseInterface.getBold();
		}
		if ("italic".equalsIgnoreCase(propertyName)) {
			return baseInterface.getItalic();
		}
		if ("underline".equalsIgnoreCase(propertyName)) {
			return baseInterface.getUnderline();
		}

		return null;
	}

	/**
	 * Returns null for any name and index.
	 */
	public Object getPropertyValue(String propertyName, int index) {
		IPlotTableNode baseInterface = this;

		return null;
	}

	/**
	 * Creates new Property objects on each call, in the order pen, font, height, bold, italic,
	 * underline. Their getValue methods always query through the accessors instead of caching.
	 */
	public List<Property> getJideProperties() {
		final IPlotTableNode baseInterface = this;

		List<Property> result = new ArrayList<Property>();

		Property p = null;
		p = new Property("penStyle",
				"PROPERTY_TABLE_PEN_DESC") {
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
		p.setType(String.class);
		p.setDisplayName("Pen");
		PenCell PenCellEditor = new PenCell();
		p.setEditorContext(new EditorContext(PenCellEditor.getContext()));
		p.setCategory("Details");
		result.add(p);

		p = new Property("fontName",
				"PROPERTY_TABLEFONT_DESC") {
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
		p.setType(String.class);
		p.setDisplayName("Font");
		new FontCell();
		// The font property uses the editor context named "Font-Noneditable" rather than a context
		// taken from the FontCell instance, unlike the pen, which takes PenCell's context.
		p.setEditorContext(new EditorContext("Font-Noneditable"));
		p.setCategory("Table Text");
		result.add(p);

		p = new Property("height",
				"PROPERTY_TABLEFONT_HEIGHT_DESC") {
			public Object getValue() {
				return baseInterface.getHeight();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				// value must be non-null. It is converted to text and reparsed, so both Double and
				// String inputs are accepted.
				baseInterface.setHeight(NodeManager.toDouble(value.toString()));
			}
		};
		p.setType(Double.class);
		p.setDisplayName("Height");
		p.setCategory("Table Text");
		result.add(p);

		p = new Property("bold",
				"PROPERTY_TABLEFONT_BOLD_DESC") {
			public Object getValue() {
				return baseInterface.getBold();
			}

			public boolean hasValue() {
				return true;
			}

			public void setValue(Object value) {
				// value must be non-null. Its text form is parsed by NodeManager.toBoolean before
				// being sent.
				baseInterface.setBold(NodeManager.toBoolean(value.toString()));
			}
		};
		p.setType(Boolean.class);
		p.setDisplayName("FONT_STYLE_BOLD");
		p.setCategory("Table Text");
		result.add(p);

		p = new Property("italic",
				"PROPERTY_TABLEFONT_ITALIC_DESC") {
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
		p.setType(Boolean.class);
		p.setDisplayName("FONT_STYLE_ITALIC");
		p.setCategory("Table Text");
		result.add(p);

		p = new Property("underline",
				"PROPERTY_TABLEFONT_UNDERLINED_DESC") {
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
		p.setType(Boolean.class);
		p.setDisplayName("FONT_STYLE_UNDERLINE");
		p.setCategory("Table Text");
		result.add(p);

		return result;
	}

	public boolean isClientSideNode() {
		return false;
	}

	/**
	 * Both support objects use this node as event source. They hold only the listeners registered
	 * through the methods below.
	 */
	protected PropertyChangeSupport propertySupport = new PropertyChangeSupport(this);

	protected VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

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

	/**
	 * For key 7, plot 2 and page 1 the result is the three values as text joined by '\n', with no
	 * trailing newline. This matches what the subclass constructor splits.
	 */
	protected String getData() {

		String result = "";

		result += NodeManager.toString(_groupKey);
		result += '\n';


		result += NodeManager.toString(_plot_num);
		result += '\n';


		result += NodeManager.toString(_page_num);
		return result;
	}

}
