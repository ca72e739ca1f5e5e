/*
 * Builds a modal dialog where the user picks an entity name from EntityCache in an editable combo
 * box, while a GuidoEntityPreviewer shows the chosen entity. Calls go in order: init builds the
 * dialog and previewer, showDialog blocks until Apply or Cancel hides the dialog, and cleanup then
 * releases the previewer. Each combo change passes through EntityNameListener to setCurrentEntity,
 * which reloads the preview and records the name. The result travels through the static fields
 * applyPressed and entity, so every instance shares them.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.CentreLineLayout;
import com.lannovan.gui.SwingTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class LannovanEntityChooser {
	JDialog dialog;
	/**
	 * Static and shared by all instances; init resets it to false so an Apply from an earlier
	 * dialog does not carry into a new one.
	 */
	static boolean applyPressed = false;
	EntityCache cache = EntityCache.getCache();
	GuidoComboBox entityName;
	/**
	 * Static; init seeds it with oldEntity, setCurrentEntity overwrites it, and showDialog returns
	 * it only after Apply.
	 */
	static String entity = "";
	GuidoEntityPreviewer preview;

	/**
	 * Requires init to have run first, since preview is created there.
	 */
	public void cleanup(){
		preview.guidoObjectCleanup();
	}

	/**
	 * Entity chooser initialization. Call this before calling
	 * {@link #showDialog()}. Once you've finished with the dialog, call
	 * {@link #cleanup()} to clean up the previewer.
	 * 
	 * @param c
	 *            parent component (not used)
	 * @param title
	 *            dialog title
	 * @param oldEntity
	 *            entity code to start with
	 */
	public void init(Component c, String title, final String oldEntity) {

		applyPressed = false;
		dialog = new JDialog(ClientManager.getActiveFrame(), title, true);

		URL url = GuidoFrame.class.getResource("Resources/dummyIcon.png");
		if (url != null) {
			dialog.setIconImage((new ImageIcon(url)).getImage());
		}
		Container pnlContent = dialog.getContentPane();
		
		preview = new GuidoEntityPreviewer();

		GuidoPanel topPanel = new GuidoPanel();
		topPanel.setLayout(new CentreLineLayout());
		entityName = new GuidoComboBox();
		entityName.setEditable(true);
		entityName.setExclusive(true);
		entityName.setNullAllowed(false);
		entityName.setWidthBaseChar(10);
		entityName.setGuidoLabel("Entity Name");

		entityName.setMultipleItems(cache.getEntityNames());
		entityName.addGuidoListener(new EntityNameListener());
		entityName.setCurrentValue(oldEntity);

		// Seeding with oldEntity means Apply with no change in the combo box returns the starting
		// entity code.
		entity = oldEntity;
		topPanel.addGuidoObject(entityName);

		JPanel pnlControls = new JPanel();
		pnlControls.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 8));

		GuidoButton btnOK = new GuidoButton();
		btnOK.setCaption("FRM_APPLY_LABEL");
		pnlControls.add(btnOK);
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Setting the flag before hiding matters: hiding the modal dialog is what lets the
				// blocking show call in showDialog return and read it.
				applyPressed = true;
				dialog.setVisible(false);
			}

		});

		final GuidoButton btnCancel = new GuidoButton();
		btnCancel.setCaption("FRM_CANCEL_LABEL");
		pnlControls.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyPressed = false;
				dialog.setVisible(false);
			}

		});

		// Enter in the dialog triggers Apply.
		dialog.getRootPane().setDefaultButton(btnOK);

		pnlContent.setLayout(new BorderLayout());
		pnlContent.add(topPanel, BorderLayout.NORTH);
		pnlContent.add(preview, BorderLayout.CENTER);
		pnlContent.add(pnlControls, BorderLayout.SOUTH);
		// F2 and Escape go through doClick, so they run the same listeners as the buttons; being
		// on the dialog, this listener only gets key events while the dialog itself has focus.
		dialog.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_F2:
					btnOK.doClick();
					break;
				case KeyEvent.VK_ESCAPE:
					btnCancel.doClick();
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Looks the name up in the cache, clears the previewer and loads the buffer with an empty
	 * second argument, then records the name as the pending result.
	 */
	public void setCurrentEntity(String entityName) {
		DataBuffer buf = cache.getEntity(entityName);
		preview.clearPreviewer();
		preview.loadBuffer(buf, "");
		entity = entityName;
	}

	/**
	 * Modal dialog. Once this returns, call {@link #cleanup()} if you will no
	 * longer be using this previewer.
	 * 
	 * @return the chosen entity, or null if the dialog was cancelled
	 */
	public String showDialog() {
		dialog.pack();
		SwingTools.moveComponentToScreenCentre(dialog);
		// show blocks because the dialog is modal; dispose runs only after a button has hidden it,
		// then the static flag picks entity or null.
		dialog.show();
		dialog.dispose();
		if (applyPressed)
			return entity;
		else
			return null;
	}

	private class EntityNameListener extends GuidoActionListenerAdapter {

		public void guidoValueChangedActionEvent(GuidoActionEvent e) {
			// Null values are skipped, so the preview and entity keep their last good name.
			String item = entityName.getCurrentValue();
			if (item != null)
				setCurrentEntity(item);
		}
	}

}
