/*
 * Builds an editable property pane from callbacks fired while an XML description of options is
 * parsed, with one handler or start/end pair per element kind. start_properties creates the list,
 * and start_category sets the category for the properties that follow. Each property handler
 * creates a property through start_property, seeds its value and type in the Storage from the
 * original options buffer, and may attach a cell editor; end_property then appends the property to
 * the list. Option elements collected between the start and end of a choice or text element become
 * a combo box model in end_combo. end_properties wraps the list in a table and pane and translates
 * the category names.
 */
package com.lannovan.gui;

import com.jidesoft.combobox.ColorChooserPanel;
import com.jidesoft.combobox.ColorComboBox;
import com.jidesoft.combobox.FileChooserPanel;
import com.jidesoft.combobox.FileNameChooserComboBox;
import com.jidesoft.combobox.ListComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.ColorCellEditor;
import com.jidesoft.grid.DoubleCellEditor;
import com.jidesoft.grid.FileNameCellEditor;
import com.jidesoft.grid.FolderCellEditor;
import com.jidesoft.grid.IntegerCellEditor;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.utils.SystemInfo;
import com.jidesoft.validation.ValidationResult;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.guido.GuidoFileChooser;
import com.lannovan.guido.LannovanColorChooser;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.util.TimedOutException;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Future;

import javax.swing.CellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Implementation for the XMLPropertyHandler. The implementation offers some additional methods not contained in the
 * interface.
 */

public class XMLPropertyHandlerImpl implements XMLPropertyHandler
{
	/**
	 * Receives every value and type written for a property, keyed by the property name; the
	 * properties created in start_property read and write their values through it.
	 */
	private Storage storage;

	/**
	 * Category assigned to each property created after the latest start_category; it stays in
	 * effect until the next category element.
	 */
	private String currentCategory = "";

	private PropertyPane propertyPane = null;
	private PropertyTable propertyTable = null;
	private PropertyTableModel propertyModel = null;
	/**
	 * Created by start_properties and filled by end_property, so start_properties must run before
	 * any property element is handled.
	 */
	private Vector<Property> propertyList = null;
	/**
	 * Property being built between a start handler and end_property; it is null outside that span.
	 */
	private CustomProperty currentProperty = null;

	/**
	 * Distinct category names actually used by properties, gathered so that end_properties can
	 * translate each of them once and then clear the set.
	 */
	private Set<String> currentPropertyCategories = new HashSet<String>();
	// for the options of an element (choice/text)
	public static class Option
	{
		public String value;
		public String mltKey;
		public String translatedValue;

		/**
		 * Translates lazily: the first call shows the raw key and registers a handler that
		 * replaces it once the translation arrives, so later calls can return the translated text.
		 * With no key the value is shown, and with neither an empty string is shown.
		 */
		public String toString()
		{
			if (translatedValue == null)
			{
				if (mltKey != null)
				{
					translatedValue = mltKey;
					ClientManager.getMLT().registerMessageTranslation(mltKey, null, new MLTHandler()
					{
						public void applyTranslatedText(String string)
						{
							translatedValue = string;
						}
					});
				}
				else if (value != null)
				{
					translatedValue = value;
				}
				else
				{
					translatedValue = "";
					assert false;
				}
			}
			return translatedValue;
		}

		/**
		 * Two options are equal when their getValue results match, so an option with only a key
		 * and an option whose value equals that key compare equal.
		 */
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}

			if (o == null)
			{
				return false;
			}

			if (o instanceof Option)
			{
				Option op = (Option)o;
				if (Objects.equals(this.getValue(), op.getValue()))
				{
					return true;
				}

				return false;
			}

			return super.equals(o);
		}

		public String getValue()
		{
			if (value != null)
			{
				return value;
			}
			else
			{
				return mltKey;
			}

		}
	}

	/**
	 * Options gathered by handle_option for the current choice or text element; end_combo and
	 * end_property both clear it.
	 */
	Vector<Option> currentOptions = new Vector<Option>();

	public static final boolean DEBUG = false;


	/**
	 * Backing store for the editor; true and false values hold the strings that a boolean property
	 * maps to.
	 */
	public interface Storage
	{

		void setTrueValue(String name, String value);

		String getTrueValue(String name);

		void setFalseValue(String name, String value);

		String getFalseValue(String name);

		void setValue(String name, Object value);

		Object getValue(String name);

		void setType(String name, Class type);

		DataBuffer getOriginalOptions();
	}

	public XMLPropertyHandlerImpl(Storage store)
	{
		storage = store;
	}

	public PropertyPane getPropertyPane()
	{
		return propertyPane;
	}

	List<Property> getPropertyList()
	{
		return propertyList;
	}

	/**
	 * Creates the property with value access bound to storage by name; getValue yields "" instead
	 * of null, while hasValue reports whether storage holds anything. It always seeds a String
	 * value and type, which the specialised handlers called afterwards overwrite, so they must run
	 * after this method.
	 */
	private void start_property(Attributes meta) throws SAXException
	{
		final String name = meta.getValue("name");
		currentProperty = new CustomProperty(name)
		{
			public boolean hasValue()
			{
				Object v = storage.getValue(name);
				return (v != null);
			}

			public Object getValue()
			{
				Object v = storage.getValue(name);
				return (v != null) ? v : "";
			}

			public void setValue(Object val)
			{
				storage.setValue(name, val);
			}
		};
		currentProperty.setCategory(currentCategory);

		// Display name and tip go through CustomProperty, which swaps in translated text when the
		// translation lookup succeeds.
		currentProperty.setDisplayName(meta.getValue("text"));

		String desc = meta.getValue("tip");
		if (desc != null)
		{
			currentProperty.setDescription(meta.getValue("tip"));
		}

		currentPropertyCategories.add(currentCategory);

		storage.setValue(name, storage.getOriginalOptions().getStringValue(name));
		storage.setType(name, String.class);
	}

	/**
	 * Clears the options before the property is stored, so any combo model must already have been
	 * built from them, as end_choice and end_text do.
	 */
	private void end_property() throws SAXException
	{
		currentOptions.clear();
		propertyList.add(currentProperty);
		currentProperty = null;
	}

	public void start_executable(Attributes meta) throws SAXException
	{
		start_property(meta);

		// The chooser lists directories and names ending in ".exe"; the check is case-sensitive,
		// so a name such as "A.EXE" is filtered out.
		currentProperty.setCellEditor(new FileNameCellEditor()
		{
			protected FileNameChooserComboBox createFileNameChooserComboBox()
			{
				return new FileNameChooserComboBox()
				{
					public PopupPanel createPopupComponent()
					{
						FileChooserPanel panel = new FileChooserPanel()
						{
							protected JFileChooser createFileChooser()
							{
								GuidoFileChooser fileChooser = new GuidoFileChooser();
								fileChooser.setFileFilter(new FileFilter()
								{
									@Override
									public boolean accept(File f)
									{
										return f.isDirectory() || f.getName().endsWith(".exe");
									}

									@Override
									public String getDescription()
									{
										return "Executable files (*.exe)";
									}
								});
								return fileChooser;
							}
						};
						panel.setTitle("Choose a file");

						return panel;

					}
				};
			}
		});
	}

	public void end_executable() throws SAXException
	{
		end_property();
	}

	/**
	 * Looks only through properties already appended, that is elements earlier in the document,
	 * matching names case-insensitively. The first match makes the current property depend on that
	 * value; with no match nothing happens.
	 */
	public void handle_option_equals(Attributes meta) throws SAXException
	{
		for (Property prop : propertyList)
		{
			if (prop.getName().equalsIgnoreCase(meta.getValue("name")))
			{
				currentProperty.setDependency(prop, meta.getValue("value"));
				return;
			}
		}
	}

	/**
	 * Bounds default to min 1 and max 0, and validation runs only when max is strictly greater
	 * than min, so missing or unparsable bounds leave every input accepted.
	 */
	class BoundedIntegerCellEditor extends IntegerCellEditor
	{
		public Integer min = 1;
		public Integer max = 0;

		BoundedIntegerCellEditor(String Imin, String Imax)
		{
			try
			{
				min = Integer.valueOf(Imin);
				max = Integer.valueOf(Imax);
			}
			catch (NumberFormatException e)
			{
				min = 1;
				max = 0;
			}
		}

		/**
		 * Returns null when the input is accepted. A value below min or above max, or text that is
		 * not an integer, shows a warning and yields result code -1. For example, with bounds 1
		 * and 10, input 12 raises the upper-bound warning with argument 10.
		 */
		public ValidationResult validate(Object oldValue, Object newValue)
		{
			ValidationResult result = null;
			Vector args = new Vector();
			if (max.intValue() > min.intValue()) // if they are valid
			{
				try
				{
					Integer value = Integer.valueOf(newValue.toString());
					if (value < min.intValue())
					{
						args.add(min);
						Messager.warning("FRM_VAL_LT_LOWBOUND", args);
						result = new ValidationResult(-1, "Invalid input.");
					}
					else if (value > max.intValue())
					{
						args.add(max);
						Messager.warning("FRM_VAL_GT_HIBOUND", args);
						result = new ValidationResult(-1, "Invalid input.");
					}
				}
				catch (Exception e)
				{

					args.add(getTextField().getText());
					Messager.warning("FRM_INVALID_NUMERIC_VALUE", args);
					result = new ValidationResult(-1, "Invalid input.");
				}
			}
			return result;
		}
	}

	public void start_integer(Attributes meta) throws SAXException
	{
		start_property(meta);

		currentProperty.setType(Integer.class);

		// Replaces the string seeded by start_property with the integer form of the stored option.
		storage.setValue(meta.getValue("name"), storage.getOriginalOptions().getIntegerValue(currentProperty.getName()));
		storage.setType(meta.getValue("name"), Integer.class);

		if ((meta.getValue("min") != null) && (meta.getValue("max") != null))
		{
			currentProperty.setCellEditor(new BoundedIntegerCellEditor(meta.getValue("min"), meta.getValue("max")));
		}

		if (meta.getValue("enabled") != null)
		{
			// Only the text "true", in any case, makes the property editable; any other value of
			// the enabled attribute locks it.
			currentProperty.setEditable(meta.getValue("enabled").equalsIgnoreCase("true"));
		}

	}

	public void end_integer() throws SAXException
	{
		end_property();
	}

	public void start_choice(Attributes meta) throws SAXException
	{
		start_property(meta);
		currentProperty.setType(String.class);
	}

	/**
	 * Builds a combo from the collected options and preselects the option whose value equals the
	 * stored string. For example, with options "a" and "b" and stored "c", a non-editable combo
	 * has no selection, while an editable one gains a third option "c" and selects it. The
	 * selected option, or null, is written to storage, so the property holds an Option rather than
	 * a string. With no options collected, nothing changes.
	 */
	private void end_combo(boolean editable) throws SAXException
	{
		if (currentOptions.size() > 0)
		{
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			Option selected = null;
			String optionValue = storage.getOriginalOptions().getStringValue(currentProperty.getName());
			for (Option o : currentOptions)
			{
				model.addElement(o);
				if (o.getValue().equals(optionValue))
				{
					selected = o;
				}
			}

			// an editable combo keeps a stored value that matches none of the options as a custom option
			if (selected == null && editable)
			{
				Option custom = new Option();
				custom.value = optionValue;
				model.addElement(custom);
				selected = custom;
			}

			final boolean finalChoice = editable;
			final Option selectedItem = selected;

			storage.setValue(currentProperty.getName(), selectedItem);
			model.setSelectedItem(selectedItem);

			currentProperty.setCellEditor(new ListComboBoxCellEditor(model)
			{
				protected ListComboBox createListComboBox(ComboBoxModel model, Class type)
				{
					ListComboBox result = super.createListComboBox(model, type);
					result.setEditable(finalChoice);
					result.setSelectedItem(selectedItem);
					return result;
				}

			});

			currentProperty.setType(Option.class);

			currentOptions.clear();
		}
	}

	/**
	 * The combo is built before end_property because end_property clears the options it reads.
	 */
	public void end_choice() throws SAXException
	{
		end_combo(false);
		end_property();
	}

	public void handle_boolean(Attributes meta) throws SAXException
	{

		start_property(meta);

		final String name = meta.getValue("name");
		currentProperty.setEditorContext(BooleanCheckBoxCellEditor.CONTEXT);
		currentProperty.setType(Boolean.class);

		// The stored string becomes a Boolean: "yes", "y", "true" or "on", in any case, give true,
		// and anything else, null included, gives false.
		storage.setValue(name, stringToBoolean(storage.getOriginalOptions().getStringValue(name)));
		storage.setType(name, Boolean.class);

		String trueValue = meta.getValue("trueValue");
		String falseValue = meta.getValue("falseValue");
		addBooleanValues(name, trueValue, falseValue);

		end_property();
	}

	/**
	 * Missing or empty attributes fall back to "true" and "false". For example, trueValue "1" with
	 * no falseValue stores "1" and "false".
	 */
	private void addBooleanValues(String name, String trueValue, String falseValue)
	{
		if (trueValue == null)
		{
			Messager.debug("true value not set for " + name);
			trueValue = "true";
		}
		if (falseValue == null)
		{
			Messager.debug("false value not set for " + name);
			falseValue = "false";
		}

		if ("".equalsIgnoreCase(trueValue))
		{
			storage.setTrueValue(name, "true");
		}
		else
		{
			storage.setTrueValue(name, trueValue);
		}

		if ("".equalsIgnoreCase(falseValue))
		{
			storage.setFalseValue(name, "false");
		}
		else
		{
			storage.setFalseValue(name, falseValue);
		}
	}

	public void start_properties(Attributes meta) throws SAXException
	{
		propertyList = new Vector<Property>();
	}

	/**
	 * Returns null when start_properties never ran; otherwise it builds a fresh model, table and
	 * pane on each call.
	 */
	public Component end_properties() throws SAXException
	{
		if (propertyList != null)
		{
			propertyModel = new PropertyTableModel(propertyList);
			propertyTable = new PropertyTable(propertyModel);
			final PropertyTable finalPropertyTable = propertyTable;
			propertyTable.addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent e)
				{
				}
			});
			propertyTable.invalidate();
			// Asks the table to end any edit in progress when it loses focus.
			propertyTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			propertyPane = new PropertyPane(propertyTable);

			// translate the category names
			for (String category : currentPropertyCategories)
			{
				// Waits for each translation in turn; when the lookup fails the category keeps its
				// untranslated name.
				Future<String> future = ClientManager.getMLT().getMessageTranslation(category);
				try
				{
					propertyModel.renameCategory(category, future.get());
				}
				catch (Exception e)
				{
					Messager.debug("Unable to translate category: " + category);
				}

			}
			currentPropertyCategories.clear();

			try
			{
				// A failure while expanding is swallowed and printed only when DEBUG is on, so the
				// pane is still returned.
				propertyTable.expandAll();
			}
			catch (Exception ex)
			{
				if (DEBUG)
				{
					ex.printStackTrace();
				}
			}
		}
		return propertyPane;
	}

	public void start_category(Attributes meta) throws SAXException
	{
		currentCategory = meta.getValue("name");
	}

	public void end_category() throws SAXException
	{
	}

	public void start_text(Attributes meta) throws SAXException
	{
		start_property(meta);
	}

	/**
	 * An editable combo keeps custom values; when options were present end_combo sets the type to
	 * Option, and this line sets it to String afterwards.
	 */
	public void end_text() throws SAXException
	{
		end_combo(true);
		currentProperty.setType(String.class);
		end_property();
	}

	/**
	 * Options must arrive after start_choice or start_text and before the matching end, since the
	 * end handler is what consumes them.
	 */
	public void handle_option(Attributes meta) throws SAXException
	{
		Option o = new Option();
		o.mltKey = meta.getValue("text");
		o.value = meta.getValue("value");
		currentOptions.add(o);
	}

	public void start_enabledif(Attributes meta) throws SAXException
	{
	}

	public void end_enabledif() throws SAXException
	{
	}

	public void handle_colour(Attributes meta) throws SAXException
	{
		start_property(meta);

		String name = meta.getValue("name");

		// A stored string that the factory cannot turn into a colour falls back to white.
		Color colour = HoopsColourFactory.getColour(storage.getOriginalOptions().getStringValue(name));

		if (colour == null)
		{
			colour = java.awt.Color.WHITE;
		}

		storage.setValue(name, colour);
		storage.setType(name, Color.class);

		// The property is typed as HoopsColour while storage records its type as Color.
		currentProperty.setType(HoopsColour.class);

		currentProperty.setCellEditor(new ColorCellEditor()
		{
			protected ColorComboBox createColorComboBox()
			{
				return new ColorComboBox()
				{
					public PopupPanel createPopupComponent()
					{
						PopupPanel panel = new ColorChooserPanel(getColorMode(), isAllowMoreColors(),
								isAllowDefaultColor())
						{
							// The chosen colour from the dialog goes through the same factory as
							// the stored value, so both reach the editor in the same form.
							protected Color showColorChooser(Component parent, String title, Color initial)
							{
								return HoopsColourFactory.getColour(LannovanColorChooser.showDialog(parent, title,
										initial));
							}

						};

						// The fixed light background is applied on every platform except Mac OS X.
						if (!SystemInfo.isMacOSX())
						{
							panel.setBackground(new Color(249, 248, 247));
						}

						return panel;
					}
				};
			}
		});

		end_property();
	}

	/**
	 * Works like BoundedIntegerCellEditor but with doubles, for example bounds 0.5 and 2.0 reject
	 * 2.5 with the upper-bound warning.
	 */
	class BoundedDoubleCellEditor extends DoubleCellEditor
	{
		public Double min = 1.0;
		public Double max = 0.0;

		BoundedDoubleCellEditor(String Imin, String Imax)
		{
			try
			{
				min = Double.valueOf(Imin);
				max = Double.valueOf(Imax);
			}
			catch (NumberFormatException e)
			{
				min = 1.0;
				max = 0.0;
			}
		}

		public ValidationResult validate(Object oldValue, Object newValue)
		{
			ValidationResult result = null;
			Vector args = new Vector();
			if (max > min) // if they are valid
			{
				try
				{
					Double value = Double.valueOf(newValue.toString());
					if (value < min)
					{
						args.add(min);
						Messager.warning("FRM_VAL_LT_LOWBOUND", args);
						result = new ValidationResult(-1, "Invalid input.");
					}
					else if (value > max)
					{
						args.add(max);
						Messager.warning("FRM_VAL_GT_HIBOUND", args);
						result = new ValidationResult(-1, "Invalid input.");
					}
				}
				catch (Exception e)
				{

					args.add(getTextField().getText());
					Messager.warning("FRM_INVALID_NUMERIC_VALUE", args);
					result = new ValidationResult(-1, "Invalid input.");
				}
			}
			return result;
		}
	}

	public void handle_float(Attributes meta) throws SAXException
	{
		start_property(meta);

		String name = meta.getValue("name");

		// Replaces the seeded string with the real value read from the original options.
		storage.setValue(name, storage.getOriginalOptions().getRealValue(name));
		storage.setType(name, Double.class);

		if (meta.getValue("enabled") != null)
		{
			currentProperty.setEditable(meta.getValue("enabled").equalsIgnoreCase("true"));

		}

		currentProperty.setType(Double.class);

		if ((meta.getValue("min") != null) && (meta.getValue("max") != null))
		{
			currentProperty.setCellEditor(new BoundedDoubleCellEditor(meta.getValue("min"), meta.getValue("max")));
		}

		end_property();
	}

	public void handle_font(Attributes meta) throws SAXException
	{
		start_property(meta);

		String name = meta.getValue("name");

		storage.setValue(name, storage.getOriginalOptions().getStringValue(name));
		storage.setType(name, String.class);
		currentProperty.setType(String.class);

		// Offers the client's font list as the choices, while the value is stored as a plain
		// string.
		currentProperty.setCellEditor(new ListComboBoxCellEditor(ClientManager.getFonts().toArray()));

		end_property();
	}

	public void handle_fontname(Attributes meta) throws SAXException
	{
		start_property(meta);

		String name = meta.getValue("name");

		storage.setValue(name, storage.getOriginalOptions().getStringValue(name));
		storage.setType(name, String.class);
		currentProperty.setType(String.class);

		currentProperty.setCellEditor(new ListComboBoxCellEditor(ClientManager.getFonts().toArray()));

		end_property();
	}

	/**
	 * Asks the server for plotter names, read from "num_values" followed by "plotter_0",
	 * "plotter_1" and so on. A negative return code or any exception leaves no property added at
	 * all, since start_property runs only after the names arrive.
	 */
	public void handle_plotter(Attributes meta) throws SAXException
	{
		DataBuffer buffer = ClientManager.getDataBufferFactory().create();
		try
		{
			if (ExecServerFunction.exec("GetPlotterNames", buffer) >= 0)
			{
				Vector<String> values = new Vector<String>();
				int count = buffer.getIntegerValue("num_values");
				for (int i = 0; i < count; i++)
				{
					String value = buffer.getStringValue("plotter_" + i);
					values.add(value);
				}
				start_property(meta);

				String name = meta.getValue("name");

				storage.setValue(name, storage.getOriginalOptions().getStringValue(name));
				storage.setType(name, String.class);
				currentProperty.setType(String.class);

				currentProperty.setCellEditor(new ListComboBoxCellEditor(values));

				end_property();
			}
		}
		catch (TimedOutException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void handle_file(Attributes meta) throws SAXException
	{
		start_property(meta);
		currentProperty.setCellEditor(new FileNameCellEditor()
		{
			protected FileNameChooserComboBox createFileNameChooserComboBox()
			{
				return new FileNameChooserComboBox()
				{
					public PopupPanel createPopupComponent()
					{
						FileChooserPanel panel = new FileChooserPanel()
						{
							protected JFileChooser createFileChooser()
							{
								GuidoFileChooser fileChooser = new GuidoFileChooser();
								fileChooser.setFileFilter(new FileFilter()
								{
									
									@Override
									public boolean accept(File f)
									{
										// Accepts any entry that exists on disk, so directories
										// stay visible for navigation.
										return f.exists();
									}

									@Override
									public String getDescription()
									{
										return "All Files (*.*)";
									}
								});
								return fileChooser;
							}
						};
						panel.setTitle("Choose a file");

						return panel;

					}
				};
			}
		});

		end_property();
	}

	public void handle_directory(Attributes meta) throws SAXException
	{

		start_property(meta);

		// Stores the stored path as a File, overwriting the string seeded by start_property.
		storage.setValue(meta.getValue("name"),
				new File(storage.getOriginalOptions().getStringValue(currentProperty.getName())));
		storage.setType(meta.getValue("name"), File.class);

		currentProperty.setCellEditor(new FolderCellEditor()
		{

			// Any path longer than 256 characters shows an error and returns result code 0;
			// everything else, including values that are not Files, passes.
			public ValidationResult validate(Object oldValue, Object newValue)
			{
				ValidationResult result = ValidationResult.OK;
				if (newValue instanceof File)
				{
					if (((File)newValue).getAbsolutePath().length() > 256)
					{
						result = new ValidationResult(0);
						Messager.error("DIRECTORY_LENGTH_ERROR", new Vector());
					}
				}
				return result;
			}
		});

		end_property();
	}

	/**
	 * Adds translation of display name and description, an editor override, and editability driven
	 * by another property's value.
	 */
	private static abstract class CustomProperty extends Property
	{
		private CellEditor editor;
		
		CustomProperty(String name)
		{
			super(name);
		}

		/**
		 * Blocks until the translation lookup completes; if it fails, the given text is used
		 * unchanged.
		 */
		public void setDisplayName(String name)
		{
			Future<String> future = ClientManager.getMLT().getMessageTranslation(name);
			try
			{
				super.setDisplayName(future.get());
			}
			catch (Exception e)
			{
				super.setDisplayName(name);
			}
		}

		public void setDescription(String desc)
		{
			Future<String> future = ClientManager.getMLT().getMessageTranslation(desc);
			try
			{
				super.setDescription(future.get());
			}
			catch (Exception e)
			{
				super.setDescription(desc);
			}
		}

		public void setCellEditor(CellEditor editor)
		{
			this.editor = editor;
		}

		/**
		 * Returns the editor given to setCellEditor if there is one, otherwise the default editor
		 * supplied by the superclass.
		 */
		public CellEditor getCellEditor()
		{
			if (editor == null)
			{
				return super.getCellEditor();
			}
			else
			{
				return editor;
			}
		}

		public void setEditable(boolean editable)
		{
			super.setEditable(editable);
		}

		/**
		 * Whenever the other property changes, this one becomes read-only exactly when the new
		 * value's text equals value, ignoring case. For example, with value "off", a change to
		 * "OFF" disables it and a change to "on" enables it again.
		 */
		public void setDependency(Property prop, final String value)
		{
			prop.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					setEditable(!e.getNewValue().toString().equalsIgnoreCase(value));
				}
			});
		}

		private boolean Editable = true;
	}

	private static boolean stringToBoolean(String value)
	{

		if ("yes".equalsIgnoreCase(value) || "y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)
				|| "on".equalsIgnoreCase(value))
		{
			return true;
		}

		return false;
	}
}
