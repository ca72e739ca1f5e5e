/*
 * A static call builds a dialog object. Its constructor fills a two-column form from the item, or
 * from defaults for a new one. show runs the form as an OK/Cancel option pane and turns the fields
 * back into a ControlPanelItem. The kind box decides which fields are enabled and, in show, which
 * fields are read. Edits go into a clone, so the original item is untouched until the caller uses
 * the result.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog of the customisation tree (ControlPanelTree) that creates or edits an item of a user
 * menu or tool bar. A menu item is a command item, a separator or a label; a tool bar item is a
 * button, a separator (a filler) or one of the components re-created from their scripts in
 * scripts/toolbars. A command item has a label, a command (type and value, as CustomiseControlPanel
 * reads and writes them) and an image, offered from the images found on the main window's bars
 * (CustomiseControlPanel.getImageList) or given by its resource name; a menu item also has a
 * status item, a button a tool tip. An item with two commands (check box and radio items, toggle
 * buttons) is edited with both.
 */
public class ControlPanelEditDialog
{
	/**
	 * Offered in both command-type boxes. A stored type missing from this list can't be selected
	 * in a box that isn't editable.
	 */
	private static final String[] COMMAND_TYPES = {"Client", "Client Script", "Function", "CMD/TCL Script", "Executable"};

	private static final String ITEM = "Item";
	private static final String SEPARATOR = "Separator";
	private static final String LABEL = "Label";
	private static final String COMPONENT = "Component";

	/**
	 * The components a tool bar can hold, by name, with their scripts.
	 */
	private static final String[][] COMPONENTS = {
		{"Command Chooser", "scripts/toolbars/commandchooser.tcl"},
		{"Point Mode Selector", "scripts/toolbars/pointmode.tcl"},
		{"Snap Mode Selector", "scripts/toolbars/snapmode.tcl"},
		{"Design Grade", "scripts/toolbars/designgrade.tcl"},
		{"Design String", "scripts/toolbars/designstring.tcl"}};

	/**
	 * Data-type bits as in ControlPanelItem's table: 64 command item, 128 separator, 32 label, 512
	 * component, 1024 two commands.
	 */
	private static final int COMMAND = 64;
	private static final int SEPARATOR_TYPE = 128;
	private static final int LABEL_TYPE = 32;
	private static final int COMPONENT_TYPE = 512;
	private static final int TWO_COMMANDS = 1024;

	private boolean isMenu;
	private ControlPanelItem data;
	private boolean twoCommands;

	private JPanel panel = new JPanel(new GridBagLayout());
	/**
	 * The next GridBag row; addRow uses it and then increments it.
	 */
	private int rows = 0;
	private JComboBox kind;
	private JTextField label = new JTextField(30);
	private JComboBox component = new JComboBox();
	/**
	 * Index 0 holds the normal or unchecked state and index 1 the pressed or checked one, the same
	 * indexes as ControlPanelItem.
	 */
	private JComboBox[] cmdType = {new JComboBox(COMMAND_TYPES), new JComboBox(COMMAND_TYPES)};
	private JTextField[] cmdStr = {new JTextField(30), new JTextField(30)};
	/**
	 * Made editable in the constructor, so the box holds either a listed image or a typed name.
	 */
	private JComboBox image = new JComboBox(CustomiseControlPanel.getImageList());
	private JTextField extra = new JTextField(30);

	/**
	 * Asks for a new item.
	 *
	 * @param title the dialog's title
	 * @param isMenu whether the item goes on a menu, else on a tool bar
	 * @return the item, null when the user cancels
	 */
	public static ControlPanelItem showNewDialog(String title, boolean isMenu)
	{
		return new ControlPanelEditDialog(isMenu, null).show(title);
	}

	/**
	 * Edits a copy of an item.
	 *
	 * @return the changed copy, null when the user cancels
	 */
	public static ControlPanelItem showEditDialog(String title, boolean isMenu, ControlPanelItem data)
	{
		return new ControlPanelEditDialog(isMenu, data).show(title);
	}

	private ControlPanelEditDialog(boolean isMenu, ControlPanelItem data)
	{
		this.isMenu = isMenu;
		this.data = data;
		// Bit 1 is cleared so a system entry compares like its editable twin, e.g. 129 becomes
		// 128, a separator. A new item starts as a command item, 64.
		int type = (data == null) ? COMMAND : data.getDataType() & ~1;
		// A two-command type keeps its extra bits (e.g. 64 + 1024 + 4096), so it equals none of
		// the kind constants below and stays on Item.
		twoCommands = (type & TWO_COMMANDS) != 0;

		if (isMenu)
		{
			// Menus offer Label and tool bars Component, so the indexes differ; kinds are always
			// chosen by string.
			kind = new JComboBox(new String[] {ITEM, SEPARATOR, LABEL});
		}
		else
		{
			kind = new JComboBox(new String[] {ITEM, SEPARATOR, COMPONENT});
		}
		for (int i = 0; i < COMPONENTS.length; i++)
		{
			component.addItem(COMPONENTS[i][0]);
		}
		image.setEditable(true);
		image.setRenderer(new DefaultListCellRenderer()
			{
				public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
				{
					super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					// A typed name is a plain string and is shown without an icon.
					if (value instanceof ControlPanelListItem)
					{
						setIcon(((ControlPanelListItem)value).getIcon());
					}
					return this;
				}
			});

		// An item keeps its kind while edited: only a new one chooses it.
		if (type == SEPARATOR_TYPE)
		{
			kind.setSelectedItem(SEPARATOR);
		}
		else if (type == LABEL_TYPE)
		{
			kind.setSelectedItem(LABEL);
		}
		else if (type == COMPONENT_TYPE)
		{
			kind.setSelectedItem(COMPONENT);
		}
		// An edited item's kind is fixed; only a new item can choose one.
		kind.setEnabled(data == null);
		if (data != null)
		{
			label.setText(data.getLabel());
			// Takes effect only when the label is one of the component names; otherwise the box
			// keeps its first entry.
			component.setSelectedItem(data.getLabel());
			for (int i = 0; i < 2; i++)
			{
				cmdType[i].setSelectedItem(data.getCmdType(i));
				cmdStr[i].setText(data.getCmdStr(i));
			}
			image.setSelectedItem(data.getImage());
			// One field serves both purposes: the status item for a menu, the tool tip for a tool
			// bar.
			extra.setText(isMenu ? data.getStatusItem() : data.getToolTip());
		}

		addRow("Kind", kind);
		addRow("Label", label);
		addRow("Component", component);
		// The checked rows are added only for two-command items, so the form has seven or nine
		// rows.
		addRow(twoCommands ? "Command type (unchecked)" : "Command type", cmdType[0]);
		addRow(twoCommands ? "Command (unchecked)" : "Command", cmdStr[0]);
		if (twoCommands)
		{
			addRow("Command type (checked)", cmdType[1]);
			addRow("Command (checked)", cmdStr[1]);
		}
		addRow("Image", image);
		addRow(isMenu ? "Status item" : "Tool tip", extra);

		kind.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					enableFields();
				}
			});
		// Run once so the fields match the preselected kind before the dialog is shown.
		enableFields();
	}

	private void addRow(String text, JComponent field)
	{
		// The label column has weight 0 and the field column weight 1 with horizontal fill, so
		// extra width goes to the fields.
		panel.add(new JLabel(text), new GridBagConstraints(0, rows, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));
		panel.add(field, new GridBagConstraints(1, rows, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		rows++;
	}

	/**
	 * Only the fields of the chosen kind take input.
	 */
	private void enableFields()
	{
		Object chosen = kind.getSelectedItem();
		boolean item = ITEM.equals(chosen);
		// Label enables only this field, Component only the component box, and Separator none.
		label.setEnabled(item || LABEL.equals(chosen));
		component.setEnabled(COMPONENT.equals(chosen));
		for (int i = 0; i < 2; i++)
		{
			cmdType[i].setEnabled(item);
			cmdStr[i].setEnabled(item);
		}
		image.setEnabled(item);
		extra.setEnabled(item);
	}

	private ControlPanelItem show(String title)
	{
		// Blocks until the dialog is closed. Closing the window also gives an answer other than
		// OK.
		int answer = JOptionPane.showConfirmDialog(ClientManager.getActiveFrame(), panel, title,
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION)
		{
			return null;
		}

		// clone copies the per-state arrays, so the setters below don't reach data.
		ControlPanelItem result = (data == null) ? new ControlPanelItem() : (ControlPanelItem)data.clone();
		Object chosen = kind.getSelectedItem();
		if (SEPARATOR.equals(chosen))
		{
			result.setDataType(SEPARATOR_TYPE);
			// The tree shows an entry by its label, so a separator gets a fixed one. A cloned
			// entry keeps its other old fields.
			result.setLabel("<separator>");
		}
		else if (LABEL.equals(chosen))
		{
			result.setDataType(LABEL_TYPE);
			result.setLabel(label.getText());
		}
		else if (COMPONENT.equals(chosen))
		{
			// An index of -1, meaning no selection, is clamped so the first component is used.
			int index = Math.max(component.getSelectedIndex(), 0);
			result.setDataType(COMPONENT_TYPE);
			result.setLabel(COMPONENTS[index][0]);
			// The script path goes into the command string at index 0, from which the component is
			// re-created.
			result.setCmdStr(COMPONENTS[index][1]);
		}
		else
		{
			// An edited item keeps its stored type, including its two-command and immutable bits;
			// only a new item is set to 64.
			if (data == null)
			{
				result.setDataType(COMMAND);
			}
			result.setLabel(label.getText());
			// Only as many commands as the form shows are copied, so index 1 of a one-command item
			// keeps its earlier value.
			for (int i = 0; i < (twoCommands ? 2 : 1); i++)
			{
				result.setCmdType((String)cmdType[i].getSelectedItem(), i);
				result.setCmdStr(cmdStr[i].getText(), i);
			}
			Object picked = image.getSelectedItem();
			// The editable box may return a typed String or a list item. toString gives the name
			// in either case, trimmed.
			String name = (picked == null) ? "" : picked.toString().trim();
			result.setImage(name);
			result.setIcon(icon(picked, name));
			if (isMenu)
			{
				result.setStatusItem(extra.getText());
			}
			else
			{
				result.setToolTip(extra.getText());
			}
		}
		return result;
	}

	/**
	 * The icon of the image of the list picked or named, or else of the image resource named, or
	 * null.
	 */
	private static Icon icon(Object picked, String name)
	{
		if (picked instanceof ControlPanelListItem)
		{
			return ((ControlPanelListItem)picked).getIcon();
		}
		if (name.length() == 0)
		{
			return null;
		}
		Object[] images = CustomiseControlPanel.getImageList();
		// A typed name that matches a listed image reuses that image's icon instead of loading the
		// resource again.
		for (int i = 0; i < images.length; i++)
		{
			if (name.equals(images[i].toString()))
			{
				return ((ControlPanelListItem)images[i]).getIcon();
			}
		}
		// Last resort: the resource bytes by name. No bytes means no icon.
		byte[] bytes = ClientManager.getSharedInstance().getResourceBytes(name);
		return (bytes == null) ? null : new ImageIcon(bytes, name);
	}
}
