/*
 * Builds a modal grid of toggle buttons, one per pattern name in the given items vector, each with
 * an icon from PatternCache, and returns the chosen name after Apply. init must run before
 * showDialog. A ButtonGroup keeps at most one button selected, and each button's listener copies
 * its tooltip text, which is the pattern name, into the static pattern field. Apply or Cancel sets
 * the static applyPressed flag and hides the dialog, which ends the blocking show in showDialog.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.SwingTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class LannovanPatternChooser{
	JDialog dialog;
	static boolean applyPressed = false;
	ButtonGroup buttonGroup = null;
	PatternCache cache;
	/**
	 * Static; init clears it, then it changes only when an item matches oldPattern or a button
	 * is clicked.
	 */
	static String pattern = "solid";

	public void init(Component c, String title, final String oldPattern,
			Vector items) {

		applyPressed = false;
		// Cleared to null, so if oldPattern matches no item and nothing is clicked, Apply returns
		// null.
		pattern = null;
		cache = PatternCache.getCache();
		dialog = new JDialog(ClientManager.getActiveFrame(), title, true);

		URL url = GuidoFrame.class.getResource("Resources/dummyIcon.png");
		if (url != null) {
			dialog.setIconImage((new ImageIcon(url)).getImage());
		}
		Container pnlContent = dialog.getContentPane();
		JPanel pnlEditMain = new JPanel();
		JScrollPane scrollMain = new JScrollPane(pnlEditMain);
		// The viewport has a fixed preferred size of 670 by 335; rows beyond that scroll.
		scrollMain.setPreferredSize(new Dimension(670, 335));
		buttonGroup = new ButtonGroup();
		if (items != null) {
			// Ten columns and (size - 1) / 10 + 1 rows: 23 items give 22 / 10 + 1 = 3 rows; an
			// empty vector gives -1 / 10 + 1 = 1 row, since integer division truncates toward
			// zero.
			pnlEditMain.setLayout(new GridLayout(((items.size() - 1) / 10) + 1,
					10));
			for (int idx = 0; idx < items.size(); idx++) {
				final String item = (String) items.elementAt(idx);
				JToggleButton jrb = new JToggleButton(cache
						.getIcon(item, ""));
				// The tooltip doubles as the key: the click listener reads it back as the chosen
				// pattern.
				jrb.setToolTipText(item);
				jrb.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						pattern = ((JToggleButton) e.getSource())
								.getToolTipText();
					}

				});
				// Matching ignores case, and the stored value keeps oldPattern's own spelling; a
				// later click stores the item's spelling instead.
				if (oldPattern != null && oldPattern.equalsIgnoreCase(item)) {
					pattern = oldPattern;
					jrb.setSelected(true);
				}
				pnlEditMain.add(jrb);
				// Grouping keeps at most one pattern selected at a time.
				buttonGroup.add(jrb);
			}
		}

		JPanel pnlControls = new JPanel();
		pnlControls.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 8));

		GuidoButton btnOK = new GuidoButton();
		btnOK.setCaption("FRM_APPLY_LABEL");
		pnlControls.add(btnOK);
		btnOK.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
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

		dialog.getRootPane().setDefaultButton(btnOK);
		pnlContent.setLayout(new BorderLayout());
		pnlContent.add(scrollMain, BorderLayout.CENTER);
		pnlContent.add(pnlControls, BorderLayout.SOUTH);
		// F2 clicks Apply and Escape clicks Cancel, through the same listeners as the buttons.
		dialog.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				switch(e.getKeyCode()) {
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

	public String showDialog() {
		dialog.pack();
		SwingTools.moveComponentToScreenCentre(dialog);
		// Blocks until Apply or Cancel hides the modal dialog.
		dialog.show();
		dialog.dispose();
		if (applyPressed)
			return pattern;
		else
			return null;
	}
}
