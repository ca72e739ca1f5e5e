/*
 * Builds a modal grid of LannovanSymbolButtons, one per key in SymbolCache.symbolOrder, each
 * drawing the segment vector stored under that key in the cache's symbols map, and returns the
 * chosen key after Apply. init must run before showDialog. A ButtonGroup keeps one selection, and
 * each click copies the button's tooltip, the key, into the static symbol field. Apply or Cancel
 * sets the static applyPressed flag and hides the dialog to end the blocking show.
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
import java.util.HashMap;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

public class LannovanSymbolChooser {
	JDialog dialog;
	static boolean applyPressed = false;
	ButtonGroup buttonGroup = null;
	SymbolCache cache = SymbolCache.getCache();
	/**
	 * Static and reset by init; it changes only when a key matches oldSymbol or a button is
	 * clicked.
	 */
	static String symbol = "";

	public void init(Component c, String title, String oldSymbol) {
		HashMap symbols = cache.symbols;
		applyPressed = false;
		// Reset to an empty string, so Apply without a match or click returns "" rather than null.
		symbol = "";
		dialog = new JDialog(ClientManager.getActiveFrame(), title, true);

		URL url = GuidoFrame.class.getResource("Resources/dummyIcon.png");
		if (url != null) {
			dialog.setIconImage((new ImageIcon(url)).getImage());
		}
		Container pnlContent = dialog.getContentPane();
		JPanel pnlEditMain = new JPanel();
		JScrollPane scrollMain = new JScrollPane(pnlEditMain);
		scrollMain.setPreferredSize(new Dimension(670, 335));
		buttonGroup = new ButtonGroup();
		// Rows come from the map's size while buttons come from symbolOrder; 25 symbols give 24 /
		// 10 + 1 = 3 rows of ten. An empty map leaves the panel with no buttons.
		if (symbols.size() > 0) {
			pnlEditMain.setLayout(new GridLayout(((symbols.size() - 1) / 10)
					+ 1, 10));
			for (int i = 0; i < cache.symbolOrder.size(); i++) {
				final String keyVal = cache.symbolOrder.elementAt(i);
				JToggleButton jrb = new LannovanSymbolButton((Vector) symbols
						.get(keyVal));
				// The key is stored as the tooltip, which the click listener reads back and the
				// button paints as its caption.
				jrb.setToolTipText(keyVal);
				jrb.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						symbol = ((JToggleButton) e.getSource()).getToolTipText();
					}

				});
				// Matching ignores case, and the stored value keeps oldSymbol's spelling rather
				// than the key's.
				if(oldSymbol != null && oldSymbol.equalsIgnoreCase(keyVal)){
					symbol = oldSymbol;
					jrb.setSelected(true);
				}
				
				pnlEditMain.add(jrb);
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

		// Enter triggers Apply; the key listener below maps F2 and Escape to the two buttons.
		dialog.getRootPane().setDefaultButton(btnOK);
		pnlContent.setLayout(new BorderLayout());
		pnlContent.add(scrollMain, BorderLayout.CENTER);
		pnlContent.add(pnlControls, BorderLayout.SOUTH);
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
		// Blocks until a button hides the modal dialog; the static flag then chooses symbol or
		// null.
		dialog.show();
		dialog.dispose();
		if (applyPressed)
			return symbol;
		else
			return null;
	}
}
