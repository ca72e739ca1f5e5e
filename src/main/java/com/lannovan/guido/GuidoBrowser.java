package com.lannovan.guido;

import com.jidesoft.combobox.ColorComboBox;
import com.lannovan.gui.Messager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.metal.MetalComboBoxIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Guido Browser Widget.
 *
 * Contains a GuidoField and a browse button.
 *
 */
@SuppressWarnings("serial")
public class GuidoBrowser
	extends JPanel
	implements
		GuidoWidget, GuidoTableCell, Configurable, GuidoLastValue, LazySized {

	private GuidoAncestry ancestry = null;
	Object layoutConstraint = null;
	private GuidoField field = null;
	private JButton arrowButton = null;

	/**
	 * Column rendition properties
	 */
	protected GuidoTable table = null;

	protected Renderer	renderer = null;
	protected Editor	editor = null;
	protected String	defaultValue = null;

	protected String lastValue = null;

	protected GuidoLazySizer sizer;

	private GuidoWidgetData m_widgetData = null;

	public GuidoBrowser() {
		// The sizer must exist before setupComponents, because setPreferredSize flags it.
		sizer = new GuidoLazySizer(this);
		m_widgetData = new GuidoWidgetData();
		/*
		 * Defaults
		 */
		setHeightBaseChar(1.0);
		/*
		 * Initialize the actual components
		 */
		createComponents();
		/*
		 * Add the components to the component
		 */
		addComponents();
		/*
		 * Initialize the components
		 */
		setupComponents();
		/*
		 * Set the layout manager for this component
		 */
		setLayout(createLayoutManager());
		/*
		 * Keep the button's enabled state in step with the field
		 */
		field.addGuidoListener(
				new GuidoActionListenerAdapter() {
					// Keeps the button's enabled state in step with the field's state whenever the
					// field fires a state-changed event.
					public void guidoStateChangedActionEvent(GuidoActionEvent e) {
						if (arrowButton != null) arrowButton.setEnabled(field.isEnabled());	
					}
				});
		/*
		 * Flag the sizer when this component is resized
		 */
		addComponentListener(
			new ComponentListener() {

				@Override
				public void componentHidden(ComponentEvent e) {
				}
				
				@Override
				public void componentMoved(ComponentEvent e) {
				}

				@Override
				public void componentResized(ComponentEvent e) {
					// Marks the sizer as stale, so the next preferred size request recomputes it.
					sizer.setSizeChanged(true);
				}

				@Override
				public void componentShown(ComponentEvent e) {
				}

			});
	}

	/**
	 * Returns a string representation of this object and its values.
	 * @return	a string representation of this object
	 */
	@Override
	public String toString() {
		StringBuffer details = new StringBuffer();
		details.append("("+this.getClass().getName()+")");
		details.append("[");
		details.append(paramString());
		details.append("]");
		return details.toString();
	}

	/** Returns a string representation of this object's fields
	 * @return	a string representation of this object's fields
	 */
	@Override
	public String paramString() {
		StringBuffer params = new StringBuffer();
		return params.toString();
	}

	public GuidoWidgetData getWidgetData(){
		return m_widgetData;
	}
	
	public void addBrowserActionListener(ActionListener l) {
		if (arrowButton != null) arrowButton.addActionListener(l);
	}

	/**
	 * Records the current value as the last value.
	 */
	public void showBrowser() {
		// Only records the current value as the last value; the browse action itself comes from
		// listeners added to the button.
		lastValue = getCurrentValue();
	}

	/**
	 * Forwards    - GuidoField.setTranslate
	 */
	public void setTranslate(String mode) {
		field.setTranslate(mode);
	}

	public String getTranslate() {
		return field.getTranslate();
	}

	/**
	 * Forwards    - GuidoField.setMaximumLength
	 */
	public void setMaximumLength(String len) {
		field.setMaximumLength(len);
	}

	/**
	 * Forwards    - GuidoField.getMaximumLength
	 */
	public int getMaximumLength() {
		return field.getMaximumLength();
	}

	/**
	 * Forwards    - GuidoField.setFileAccess
	 */
	public void setFileAccess(String mode) {
		field.setFileAccess(mode);
	}

	/**
	 * Forwards    - GuidoField.getFileAccess
	 */
	public String getFileAccess() {
		return field.getFileAccess();
	}

	/**
	 * Returns the field's formatted contents
	 * @return	a String containing field text
	 */
	@Override
	public String getCurrentValue() {
		String result;
		// As a table column, the value belongs to the table's current row, not to the field.
		if (table == null) {
			result = field.getCurrentValue();
		} else {
			result = getCurrentValue(table.getCurrentRow());
		}

		return result;
	}

	/**
	 * Sets the value of the field.
	 * @param value	value to be set
	 */
	@Override
	public void setCurrentValue(String value) {
		if (table == null) {
			field.setCurrentValue(value);
		} else {
			setCurrentValue(table.getCurrentRow(), value);
		}
	}

	/**
	 * Indicate whether or not this field has valid data.
	 * @param flag	a boolean indicating whether this field has valid input
	 */
	@Override
	public void setValidated(boolean flag) {
		field.setValidated(flag);
	}

	/**
	 * Indicate whether this field has valid data.
	 *
	 * @return	a boolean indicating whether this field has valid input
	 */
	@Override
	public boolean isValidated() {
		return field.isValidated();
	}

	/**
	 * Returns the Objects Validation object if there is one.
	 * @return	the objects Validation
	 */
	@Override
	public GuidoValidation getValidation() {
		return field.getValidation();
	}

	/**
	 * Validates the input for an instance of a GuidoWidget
	 *
	 * @return	boolean indicating whether this field or cell has valid data
	 */
	@Override
	public boolean isGuidoValid() {
		// The result comes from the validated flag, not from the return values of the calls above.
		if (table == null) {
			field.isGuidoValid();
		} else {
			GuidoTableCellHelper.isGuidoValid(this);
		}
		return isValidated();
	}

	/**
	 * Returns the GuidoObject for this widget (if there is one).
	 *
	 * @return  the object's GuidoObject or null if not found
	 */
	@Override
	public GuidoObject getObject() {
		return GuidoObjectHelper.getObject(this);
	}

	/**
	 * Returns the object's process name (if there is one).
	 *
	 * @return  the object's process name or null if not found
	 */
	@Override
	public String getProcName() {
		return GuidoObjectHelper.getProcName(this);
	}

	/**
	 * Returns the object's Type.
	 *
	 * @return  this object's type (or null)
	 */
	@Override
	public String getType_2() {
		return GuidoObjectHelper.getType(this);
	}

	/**
	 * Sets the label for this field/column
	 *
	 * @param newLabel a String containing the new label for this field/column
	 */
	@Override
	public void setGuidoLabel(String newLabel) {
		field.setGuidoLabel(newLabel);
		// In a table the column header is relabelled and revalidated as well.
		if (table != null) {
			table.applyTranslatedLabel(
				newLabel,
				this,
				table.getColumn(this),
				table.getColumnModel().getColumnIndex(this));
			table.revalidate();
			table.getTableHeader().revalidate();
		}
	}

	/**
	 * Returns the label for this field as a GuidoLabel
	 *
	 * @return GuidoLabel containing the label for this field.
	 */
	@Override
	public GuidoLabel getGuidoLabel() {
		return field.getGuidoLabel();
	}

	/**
	 * Returns a String containing the label text for this field
	 *
	 * @return	a String containing the label text for this field
	 */
	@Override
	public String getLabelText() {
		return field.getLabelText();
	}

	/**
	 * Returns a String containing the LabelMLTKey (if there is one).
	 *
	 * @return  the objects LabelMLTKey or null if not found
	 */
	@Override
	public String getLabelMLTKey() {
		return GuidoObjectHelper.getLabelMLTKey(this);
	}

	/**
	 * Set the width of a character for sizing purposes
	 * @param x		scale on width
	 */
	@Override
	public void setWidthBaseChar(double x) {
		sizer.setWidthBaseChar(x);
	}

	/**
	 * Return the width of a character for sizing purposes
	 */
	@Override
	public double getWidthBaseChar() {
		return sizer.getWidthBaseChar();
	}

	/**
	 * Set the height of a character for sizing purposes
	 * @param y		scale on height
	 */
	@Override
	public void setHeightBaseChar(double y) {
		sizer.setHeightBaseChar(y);
	}

	/**
	 * Return the height of a character for sizing purposes
	 */
	@Override
	public double getHeightBaseChar() {
		return sizer.getHeightBaseChar();
	}

	/**
	 * Returns the superclass's preferred size for this component.
	 *
	 * @return  an object of type Dimension
	 */
	public Dimension getSuperPreferredSize() {
		return super.getPreferredSize();
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = sizer.getPreferredSize();

		// Reports one pixel less than the sizer in each dimension; getMinimumSize and
		// getMaximumSize return this same value, so the panel is laid out at a fixed size.
		return new Dimension(d.width - 1, d.height - 1);
	}

	/**
	 * Returns the preferred size.
	 *
	 * @return  an object of type Dimension
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Returns the preferred size.
	 *
	 * @return  an object of type Dimension
	 */
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/**
	 * Sets the preferred size and flags the sizer that the size changed.
	 */
	@Override
	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);
		sizer.setSizeChanged(true);
	}

	/**
	 * Set the Font Style Property
	 *
	 * @param style a String containing the style
	 */
	@Override
	public void setFontStyle(String style) {
		field.setFontStyle(style);
	}

	/**
	 * Get the Font Style Property.
	 *
	 * @return a String containing the Font Style
	 */
	@Override
	public String getFontStyle() {
		return field.getFontStyle();
	}

	/**
	 * Returns the Layout Constraint Property
	 *
	 * @return a String containing the layout constraint
	 */
	@Override
	public String getLayoutConstraint() {
		// The cast throws ClassCastException if a constraint other than a String was set.
		return (String)layoutConstraint;
	}

	/**
	 * Set the Layout Constraint Property
	 *
	 * @param constraint an object representing a Layout Constraint
	 */
	@Override
	public void setLayoutConstraint(Object constraint) {
		this.layoutConstraint = constraint;
	}

	/**
	 * Create a GuidoToolTip
	 */
	@Override
	public JToolTip createToolTip() {
		return GuidoObjectHelper.createToolTip(this);
	}

	/**
	 * Returns the location the tool tip will appear in
	 *
	 * @param me	A MouseEvent
	 * @return a Point containing the tool tip location
	 */
	@Override
	public Point getToolTipLocation(MouseEvent me) {
		return field.getToolTipLocation(me);
	}

	/**
	 * Returns the String which has been set to be the tips text
	 *
	 * @return a String containing the tool tip text
	 */
	@Override
	public String getToolTipText() {
		return field.getToolTipText();
	}

	/**
	 * Returns the text which is set to be the tips text
	 * for the specified event
	 *
	 * @param me	A MouseEvent
	 * @return a String containing the tool tip text
	 */
	@Override
	public String getToolTipText(MouseEvent me) {
		return field.getToolTipText(me);
	}

	/**
	 * Set the specified string as the tool tip text
	 *
	 * @param text	the tool tip text
	 */
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// The field is null after guidoObjectCleanup, so only the panel's tip is set then.
		if ( field != null ) {
			field.setToolTipText(text);
		}
	}

	/**
	 * Set the InputEnabled Property
	 */
	@Override
	public void setInputAllowed(boolean b) {
		// In a table this applies only to the current row, and the button's enabled state is left
		// unchanged.
		if ( table == null ) {
			/*
			 * Treat component normally
			 */
			field.setInputAllowed(b);
			if (arrowButton != null) arrowButton.setEnabled(b);
		} else {
			/*
			 * The component is in a Table
			 */
			setInputAllowed(table.getCurrentRow(),b);
		}
	}

	/**
	 * Get the InputEnabled Property
	 */
	@Override
	public boolean isInputAllowed() {
		if (table == null) {
			/*
			 * The component is not in a table
			 */
			return field.isInputAllowed();
		}else{
			/*
			 * Treat component for current row
			 */
			return isInputAllowed(table.getCurrentRow());

		}
	}

	/**
	 * Set the Object that is dependent on this field.
	 *
	 * @param obj	the dependent object
	 */
	@Override
	public void setDependent( Object obj ) {
		field.setDependent(obj);
	}

	/**
	 * Add the specified GuidoEventListener to this GuidoWidget.
	 * @param l	the GuidoEventListener instance that listens to GuidoEvent objects
	 */
	@Override
	public void addGuidoListener(GuidoEventListener l) {
		field.addGuidoListener(l);
	}

	/**
	 * Removes the specified event listener from this widget.
	 * @param l	the GuidoEventListener instance that listens to GuidoEvent objects
	 */
	@Override
	public void removeGuidoListener(GuidoEventListener l) {
		field.removeGuidoListener(l);
	}

	/**
	 * Fire an ActionEvent indicating this field's current state
	 * @see GuidoEvent
	 * @param state	one of GuidoEvent pre-defined states
	 */
	@Override
	public void fireGuidoActionEvent(String state) {
		field.fireGuidoActionEvent(state);
	}

	/**
	 * Fire an DependencyEvent indicating this fields' current state
	 */
	@Override
	public void fireGuidoDependencyEvent() {
		field.fireGuidoDependencyEvent();
	}

	/**
	 * Fire an ValidationEvent indicating this fields' current state
	 * @see GuidoEvent
	 */
	@Override
	public void fireGuidoValidationEvent()
	{
		field.fireGuidoValidationEvent();
	}

	/**
	 * Returns the GuidoEventHandler
	 * @return	the GuidoEventHandler.
	 */
	@Override
	public GuidoEventHandler getGuidoEventHandler() {
		return (field.getGuidoEventHandler());
	}

	/**
	 * Find out what this GuidoField is dependent upon.
	 * @return	an Ancestry object
	 */
	@Override
	public Ancestry getAncestry() {
		// The ancestry is created on first request and kept until cleanup.
		if ( ancestry == null ) {
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	/**
	 * Removes all references contained by this Guido Object
	 * allowing this object to be garbage collected.
	 */
	@Override
	public void guidoObjectCleanup() {
		// The null sizer marks this object as already cleaned up, so a second call does nothing.
		// The sizer's back reference is cleared first.
		if (sizer != null) {
			sizer.component = null;
			sizer = null;

			GuidoObjectHelper.guidoObjectCleanup(this);
			if (ancestry != null) {
				ancestry.dispose();
				ancestry = null;
			}
			layoutConstraint	= null;
			if (arrowButton != null) remove(arrowButton);

			if (field != null) {
				field.guidoObjectCleanup();
			}
			
			field = null;
			arrowButton = null;
		}
	}

	/*
	 * Methods for GuidoTableCell Interface
	 */

	/**
	 * isTableColumn
	 */
	@Override
	public boolean isTableColumn() {
		return (table != null);
	}

	/**
	 * Set Column Rendition Attributes
	 * @param table	Table it is a part of
	 * @param index	Index of column to be edited
	 */
	@Override
	public void setAsTableColumn(GuidoTable table, int index) {
		// The default value must be read before table is assigned. Once table is set,
		// getCurrentValue reads the table's current row instead of the field.
		this.getBrowserField().setAsTableColumn(table, index);
		if ( defaultValue == null ) {
			defaultValue = getCurrentValue();
		}
		this.table = table;

		// The editor and renderer are created on the first call only and reused when the column is
		// set up again.
		if ( editor == null ) editor = new Editor();
		if ( renderer == null ) renderer = new Renderer();
	}

	/**
	 * Get this container's JTable
	 */
	@Override
	public GuidoTable getColumnsTable() {
		return table;
	}

	/**
	 * Get Default Value Rendition Attributes
	 */
	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Set Default Value Rendition Attributes
	 */
	@Override
	public void setDefaultValue(String value) {
		defaultValue = value;
	}

	/**
	 * Get Table Cell Editor Rendition Attributes
	 */
	@Override
	public TableCellEditor getTableCellEditor() {
		return editor;
	}

	/**
	 * Get Table Cell Renderer Rendition Attributes
	 */
	@Override
	public TableCellRenderer getTableCellRenderer() {
		return renderer;
	}

	/**
	 * Sets the value of the field for a row in a column.
	 * @param index		the row that identifies the cell
	 * @param value		the String to be set
	 */
	@Override
	public void setCurrentValue(int index, String value) {
		GuidoTableCellHelper.setCurrentValue(this, index, value);
	}

	/**
	 * Sets the value of the field for a row in a column.
	 * @param offset	relative position to apply action to
	 * @param value		the String to be set
	 */
	@Override
	public void setCurrentValueRelative(int offset, String value) {
		GuidoTableCellHelper.setCurrentValueRelative(this, offset, value);
	}

	/**
	 * Returns the field's contents
	 * @return	a String containing field text
	 */
	@Override
	public String getCurrentValue(int index) {
		return GuidoTableCellHelper.getCurrentValue(this, index);
	}

	/**
	 * Returns the field's contents
	 * @param offset	relative position to apply action to
	 * @return	a String containing field text
	 */
	@Override
	public String getCurrentValueRelative(int offset) {
		return GuidoTableCellHelper.getCurrentValueRelative(this, offset);
	}

	/**
	 * Get the InputEnabled Property
	 */
	@Override
	public boolean isInputAllowed(int index) {
		return GuidoTableCellHelper.isInputAllowed(this, index);
	}

	/**
	 * Get the InputEnabled Property
	 * @param offset	relative position to apply action to
	 */
	@Override
	public boolean isInputAllowedRelative(int offset) {
		return GuidoTableCellHelper.isInputAllowedRelative(this, offset);
	}

	/**
	 * Sets whether input is allowed for a row in a column.
	 * @param index		the row that identifies the cell
	 * @param isEnabled		the boolean value to be set
	 */
	@Override
	public void setInputAllowed(int index, boolean isEnabled) {
		GuidoTableCellHelper.setInputAllowed(this, index, isEnabled);
	}

	/**
	 * Sets whether input is allowed for a row in a column.
	 *
	 * @param offset	relative position to apply action to
	 * @param isEnabled	boolean value to be set
	 */
	@Override
	public void setInputAllowedRelative(int offset, boolean isEnabled) {
		GuidoTableCellHelper.setInputAllowedRelative(this, offset, isEnabled);
	}

	/**
	 * Override processKeyEvent to allow this field to perform
	 * tab actions (ie. autoskip) we need to give the control to
	 * this field before allowing the super classes access.
	 */
	@Override
	protected void processKeyEvent(KeyEvent event) {
		// When used as a table column, key events are handed to the table instead of being handled
		// here.
		if (table != null) {
			table.processKeyEvent(event);
		} else {
			reallyProcessKeyEvent(event);
		}
	}

	@Override
	public void reallyProcessKeyEvent(KeyEvent event) {
		// The assist key is consumed for every event ID, so its typed and released events never
		// reach the field. The browser value is recorded only on KEY_PRESSED.
		if (Guido.isAssistKey(event.getKeyCode())) {
			event.consume();
			if (event.getID() == KeyEvent.KEY_PRESSED) {
				showBrowser();
			}
		}

		// Keys go first to the browser, then to the field's own handling, then to JPanel's
		// handling. Each stage runs only if the event is still unconsumed.
		if (!event.isConsumed()) {
			getBrowserField().reallyProcessKeyEvent(event);
			
			if (!event.isConsumed()) {
				super.processKeyEvent(event);
			}
		}
	}

	/**
	 * A Guido Table Cell Editor created to allow access to the
	 * Table Cell Editor Interface regardless of the fact that
	 * this instance is a JPanel.
	 *
	 */
	class Editor implements GuidoTableCellEditor {
		protected EventListenerList listenerList = new EventListenerList();
		protected transient ChangeEvent changeEvent = null;

		/**
		 * Method getTableCellEditorComponent
		 *
		 * @return this browser
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			// A null cell value falls back to the column's default value.
			if (value == null) {
				field.setText(getDefaultValue());
			}else{
				// Allow editing of String without stripping introductory/trailing characters,
				// such as parentheses for negative numbers or the percentage character.
				field.setText(value.toString());
			}
			// All text is selected only when there is some, so typing replaces the whole value.
			if ( field.getText().length() > 0 ) {
				field.selectAll();
			}
			
			field.getCaret().setVisible(true);

			// The whole browser is the editor, so the button stays usable while editing.
			return GuidoBrowser.this;
		}

		@Override
		public void setCellEditorValue(String value)
		{
			getBrowserField().setText(value);
		}

		@Override
		public Object getCellEditorValue()
		{
			return getBrowserField().getText();
		}

		/**
		 * Method isCellEditable
		 *
		 *
		 * @param event
		 * @return boolean
		 */
		@Override
		public boolean isCellEditable(EventObject event)
		{
			return true;
		}

		/**
		 * Method stopCellEditing
		 *
		 *
		 * @return boolean
		 */
		@Override
		public boolean stopCellEditing()
		{
			Object[] listeners = listenerList.getListenerList();

			// EventListenerList stores pairs of class and listener, so the loop steps by two from
			// the end. One ChangeEvent is created lazily and reused.
			for (int i = listeners.length - 2; i >= 0; i -= 2)
			{
				if (listeners[i] == CellEditorListener.class)
				{
					if (changeEvent == null)
					{
						changeEvent = new ChangeEvent(this);
					}

					((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
				}
			}

			field.selectAll();

			// Editing always stops; no validation happens here.
			return true;
		}

		/**
		 * Method cancelCellEditing
		 */
		@Override
		public void cancelCellEditing()
		{
			Object[] listeners = listenerList.getListenerList();

			for (int i = listeners.length - 2; i >= 0; i -= 2)
			{
				if (listeners[i] == CellEditorListener.class)
				{
					if (changeEvent == null)
					{
						changeEvent = new ChangeEvent(this);
					}

					((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
				}
			}

			field.selectAll();
		}

		/**
		 * Method shouldSelectCell
		 *
		 *
		 * @param event
		 * @return boolean
		 */
		@Override
		public boolean shouldSelectCell(EventObject event)
		{
			// Only a mouse press selects the cell, and it also moves focus to the field.
			if (isCellEditable(event)
				&& (event instanceof MouseEvent)
				&& (((MouseEvent) event).getID() == MouseEvent.MOUSE_PRESSED))
			{
				field.requestFocus();

				return true;
			}

			return false;
		}

		/**
		 * Method addCellEditorListener
		 *
		 *
		 * @param l
		 */
		@Override
		public void addCellEditorListener(CellEditorListener l)
		{
			listenerList.add(CellEditorListener.class, l);
		}

		/**
		 * Method removeCellEditorListener
		 *
		 *
		 * @param l
		 */
		@Override
		public void removeCellEditorListener(CellEditorListener l)
		{
			listenerList.remove(CellEditorListener.class, l);
		}
	}

	/**
	 * A Guido Table Cell Renderer created to allow access to the
	 * Table Cell Renderer Interface regardless of the fact that
	 * this instance is a JLabel
	 *
	 *
	 */
	class Renderer extends JLabel implements TableCellRenderer {

		public Component getTableCellRendererComponent(
			JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			String text;

			// The view column is converted to a model column because isCellEnabled works in model
			// coordinates.
			column = table.convertColumnIndexToModel(column);

			/*
			 * Set the text and apply font based number formatting
			 */
			if (value == null) {
				/*
				 * This might happen in a table for a cell which has not been setup
				 * in which case, we use the defaultValue.
				 */
				text = getDefaultValue();
			} else {
				text = value.toString();
			}

			// Cells are displayed through formatDecimals, while the editor shows the raw value.
			setText(getBrowserField().formatDecimals(text));
			
			/*
			 * The following could be optimised by keeping track of the disabled cells
			 */
			if (((GuidoTable)table).getGuidoTableModel().isCellEnabled(row, column)) {
				// Enabled cells are transparent and show the table's background. Disabled cells
				// are painted opaque light gray.
				setOpaque(false);
				setBackground(table.getBackground());
			} else {
				setOpaque(true);
				setBackground(Color.lightGray);
			}

			return this;
		}
	}

	@Override
	public void readConfig(BufferedReader in) throws IOException {
	}

	public void writeConfig(PrintWriter out, int indent) throws IOException {
	}

	/**
	 * Passes the focus request on to the field.
	 */
	@Override
	public void requestFocus() {
		field.requestFocus();
	}

	@Override
	public void setLastValue(String v) {
		lastValue = v;
	}

	@Override
	public String getLastValue() {
		return lastValue;
	}

	public GuidoField getBrowserField() {
		return field;
	}

	private void createComponents() {
		// The field stores its last value on the browser, so both report the same value. It also
		// sends its key events to the browser first. The browser calls back into the field's
		// reallyProcessKeyEvent rather than processKeyEvent, so the events do not loop.
		class Field extends GuidoField implements GuidoLastValue {
			@Override
			public void setLastValue(String v) {
				GuidoBrowser.this.setLastValue(v);
			}
			@Override
			public String getLastValue() {
				return  GuidoBrowser.this.getLastValue();
			}

			@Override
			protected void processKeyEvent(KeyEvent event) {
				GuidoBrowser.this.processKeyEvent(event);
			}
		};
		field = new Field();
		// The field has an empty border, so the panel's border frames the field and the button
		// together.
		field.setBorder(BorderFactory.createEmptyBorder());

		String lf = UIManager.getLookAndFeel().getID();

		// The branch depends on the look and feel ID. For "Mac" no button is created and
		// arrowButton stays null; the layout manager checks for that.
		if ( lf.equals("Metal") ) {
			/*
			 * Default arrow button
			 */
			arrowButton = new JButton();
			arrowButton.setIcon(new MetalComboBoxIcon());
		} else if ( lf.equals("Motif") ) {
			arrowButton = new JButton();
			arrowButton.setIcon(
				new MotifComboBoxArrowIcon(
					UIManager.getColor("controlHighlight"),
					UIManager.getColor("controlShadow"    ),
					UIManager.getColor("control"    )
				));
			field.setBorder(BorderFactory.createLineBorder(UIManager.getColor("controlHighlight")));

			arrowButton.setBorder(null);
		} else if ( lf.equals("Mac") ) {
			/*
			 * No arrow button is created for this look and feel
			 */
		} else {
			/*
			 * Any other look and feel uses the combo box's default button
			 */
			class MyComboBox extends ColorComboBox {
				public AbstractButton createButton() {
					return super.createDefaultButton();
				}
			};

			// The cast requires the combo box's default button to be a JButton; otherwise it
			// throws ClassCastException.
			arrowButton = (JButton)(new MyComboBox().createButton());
			field.setBorder(null);
			arrowButton.setBorder(null);
		}

		// Gives the panel the combo box's colours, font and border, so the field and button look
		// like one combo box.
		LookAndFeel.installColorsAndFont(
			this,
			"ComboBox.background",
			"ComboBox.foreground",
			"ComboBox.font");

		LookAndFeel.installBorder(this, "ComboBox.border");
	}

	// @see java.awt.Component#getBaseline(int, int)
	public int getBaseline(int width, int height) {
		// Baseline alignment follows the field's text, so the browser lines up with labels in
		// baseline layouts.
		return field.getBaseline(width, height);
	}

	private void addComponents() {
		/*
		 * Add the field
		 */
		add(field);
		/*
		 * Add the button
		 */
		if ( arrowButton != null ) {
			add(arrowButton);
		}
	}

	private void setupComponents() {
		field.setEditable(true);
		// The preferred width starts at three text columns, then the panel's insets are added.
		field.setColumns(3);
		/*
		 * Get the insets for this component
		 */
		Insets i = getInsets();
		/*
		 * Get the preferred size for the field
		 */
		Dimension d = field.getPreferredSize();
		/*
		 * Adjust the preferred size by the size of the insets
		 */
		d.width += i.left + i.right;
		d.height += i.top + i.bottom;
		/*
		 * Set the preferred size of this component
		 */
		setPreferredSize(d);
		/*
		 * Get the minimum size for the field
		 */
		d = field.getMinimumSize();
		/*
		 * Adjust the minimum size by the size of the insets
		 */
		d.width += i.left + i.right;
		d.height += i.top + i.bottom;
		/*
		 * Set the minimum size of this component
		 */
		setMinimumSize(d);
	}

	protected LayoutManager createLayoutManager() {
		return new GuidoBrowserLayoutManager();
	}

	JButton getBrowserButton() {
		return arrowButton;
	}
	public class GuidoBrowserLayoutManager implements LayoutManager {
		public GuidoBrowserLayoutManager() {
			super();
		}

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			// Writes a debug message on every preferred size request.
			Messager.debug(this,parent.toString());
			// This relies on the parent overriding getPreferredSize, as this class does through
			// the sizer. A container that asks its layout manager for its preferred size would
			// call back here and recurse.
			return parent.getPreferredSize();
		}

		public Dimension minimumLayoutSize(Container parent) {
			return parent.getMinimumSize();
		}

		public void layoutContainer(Container parent) {
			JPanel p = (JPanel)parent;
			int width = p.getWidth();
			int height = p.getHeight();

			// These insets are the browser's own, not the parent's; only the width and height come
			// from the parent passed in.
			Insets insets = getInsets();
			/*
			 * Button placement
			 */
			int buttonWidth = 17;
			int buttonHeight = 18;
			if ( arrowButton != null ) {
				arrowButton.setBounds(
					width - (insets.right + buttonWidth),
					insets.top,
					buttonWidth,
					buttonHeight);
			}
			/*
			 * Field placement
			 */
			if ( field != null ) {
				field.setBounds(
					new Rectangle(
						insets.left,
						insets.top,
						width  - (insets.left + insets.right + buttonWidth),
						height - (insets.top  + insets.bottom)));
			}
		}
	}

	/**
	 * Draws an 11 x 11 down arrow. A highlight line runs across the top, then row pairs at yo+2,
	 * 4, 6 and 8 narrow by two each step, with fill widths 5, 3, 1 and none. A single dark pixel
	 * at (xo+5, yo+10) forms the tip.
	 */
	static class MotifComboBoxArrowIcon implements Icon
	{
		private Color lightShadow;
		private Color darkShadow;
		private Color fill;

		public MotifComboBoxArrowIcon(Color lightShadow, Color darkShadow, Color fill) {
			this.lightShadow	= lightShadow;
			this.darkShadow		= darkShadow;
			this.fill			= fill;
		}

		public void paintIcon(Component c, Graphics g, int xo, int yo)
		{
			int w = getIconWidth();
			int h = getIconHeight();

			g.setColor(lightShadow);
			g.drawLine(xo, yo, xo+w-1, yo);
			g.drawLine(xo, yo+1, xo+w-3, yo+1);

			g.setColor(darkShadow);
			g.drawLine(xo+w-2, yo+1, xo+w-1, yo+1);

			int x = xo + 1;
			int dx = w - 6;
			for (int y=yo+2; y+1 < yo + h; y+=2) {
				g.setColor(lightShadow);
				g.drawLine(x, y, x+1, y);
				g.drawLine(x, y+1, x+1, y+1);

				// When dx reaches zero or below, no fill is drawn and only the edges remain.
				if (dx > 0) {
					g.setColor(fill);
					g.drawLine(x+2, y, x+1+dx, y);
					g.drawLine(x+2, y+1, x+1+dx, y+1);
				}

				g.setColor(darkShadow);
				g.drawLine(x+dx+2, y, x+dx+3, y);
				g.drawLine(x+dx+2, y+1, x+dx+3, y+1);

				x++;
				dx-=2;
			}

			g.setColor(darkShadow);
			g.drawLine(xo + w/2, yo + h - 1, xo + w/2, yo + h - 1);
		}
		public int getIconWidth() { return 11; }
		public int getIconHeight() { return 11; }
	}

	/**
	 * The enabled state is taken from the field, not from the panel.
	 */
	@Override
	public boolean isEnabled() {
		return field.isEnabled();
	}
	
	/**
	 * Properties live only in this map. HashMap accepts a null key, and a missing key returns
	 * null.
	 */
	private Map<String, Object> guido_properties = new HashMap<>();
	
	/* (non-Javadoc)
	 * @see com.lannovan.guido.GuidoWidget#setGuidoProperty(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setGuidoProperty(String key, Object value) {
		guido_properties.put(key, value);
	}

	/* (non-Javadoc)
	 * @see com.lannovan.guido.GuidoWidget#getGuidoProperty(java.lang.String)
	 */
	@Override
	public Object getGuidoProperty(String key) {
		return guido_properties.get(key);
	}

	/* (non-Javadoc)
	 * @see com.lannovan.guido.GuidoWidget#clearGuidoProperties()
	 */
	@Override
	public void clearGuidoProperties() {
		guido_properties.clear();
	}

}
