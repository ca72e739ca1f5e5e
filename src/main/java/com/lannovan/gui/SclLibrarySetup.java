/*
 * Reads the server options scl_library_path_1, _2 and so on when built, and shows each path in a
 * numbered text field, followed by one blank field. Field i holds option i+1, and paths records
 * what the server was last sent for each field. On Apply, each field whose trimmed text differs
 * from its recorded path is recorded anew and sent on a background thread.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.guido.GuidoForm;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Form that sets which SCL libraries the server uses. Each library path is the server option
 * "scl_library_path_1", "scl_library_path_2"... read up to the first one the server has not set.
 * The form shows one field per path and an empty one for another library; Apply sends each path
 * the user changed with ClientManager.setSSIOption (an emptied field clears its path).
 */
public class SclLibrarySetup extends GuidoForm
{
	private static final String OPTION = "scl_library_path_";

	/**
	 * The paths as the server knows them, one per field.
	 */
	private Vector<String> paths = new Vector<String>();
	private Vector<JTextField> fields = new Vector<JTextField>();

	/**
	 * Reads the paths and shows the form.
	 */
	public SclLibrarySetup()
	{
		super(ClientManager.getActiveFrame());
		setGuidoLabel("SCL library setup");

		// Each option is read twice, once for the test and once to add it. The numbering must have
		// no gaps: with options 1, 2 and 4 set, only 1 and 2 are shown.
		for (int i = 1; ClientManager.getSSIOption(OPTION + i) != null; i++)
		{
			paths.add(ClientManager.getSSIOption(OPTION + i));
		}
		// The blank entry makes the extra field; typing a path there sets the next option number.
		paths.add("");

		JPanel panel = new JPanel(new GridBagLayout());
		setDefaultPanelBorder(panel);
		for (int i = 0; i < paths.size(); i++)
		{
			JTextField field = new JTextField(paths.get(i), 40);
			fields.add(field);
			// The label number i + 1 matches the option's suffix.
			panel.add(new JLabel("Library " + (i + 1)), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 6), 0, 0));
			panel.add(field, new GridBagConstraints(1, i, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
		}
		getMainPanel().setLayout(new BorderLayout());
		getMainPanel().add(panel, BorderLayout.CENTER);
		addDefaultButtons();
		pack();
		SwingTools.moveComponentToScreenCentre(this);
		interactFrame();
	}

	/**
	 * Sends the changed paths to the server, off the event thread.
	 */
	public void tryToApplyFrame()
	{
		super.tryToApplyFrame();
		final Vector<String> changedKeys = new Vector<String>();
		final Vector<String> changedPaths = new Vector<String>();
		for (int i = 0; i < fields.size(); i++)
		{
			String path = fields.get(i).getText().trim();
			// Compared after trimming, so spaces alone typed into the blank field send nothing;
			// typing lib/x into the third field of two known paths sends scl_library_path_3.
			if (!path.equals(paths.get(i)))
			{
				changedKeys.add(OPTION + (i + 1));
				changedPaths.add(path);
				// Recorded at once, so pressing Apply again sends only later changes.
				paths.set(i, path);
			}
		}
		// The options are sent off the event thread. The two lists are filled before the thread
		// starts and are only read by it.
		new Thread("Set SCL Library Paths")
		{
			public void run()
			{
				for (int i = 0; i < changedKeys.size(); i++)
				{
					Messager.debug("SCL library " + changedKeys.get(i) + " = " + changedPaths.get(i));
					ClientManager.setSSIOption(changedKeys.get(i), changedPaths.get(i));
				}
			}
		}.start();
	}
}
