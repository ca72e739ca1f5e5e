package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.HoopsColourFactory;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.Language;
import com.lannovan.mlt.MLTranslator;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Lannovan {@link JColorChooser} wrapper.
 * Only one JColorChooser should be active at any time, as the chooser
 * instance is shared.
 *
 */
public class LannovanColorChooser {
	/**
	 * The chooser and its panel are shared by every dialog and rebuilt only when the language
	 * changes.
	 */
	static JColorChooser cc = null;
	static LannovanColorPanel acp = null;
	static LannovanColorChooser s = new LannovanColorChooser();
	static Language lastLanguage = null;

	public static String showDialog(Component c, String title,
			final Color oldColor) {
		init();
		cc.setColor(oldColor);
		// ColorTracker is an inner class, so it needs the shared instance s as its enclosing
		// object.
		ColorTracker ok = s.new ColorTracker();
		// The tracker is the OK listener only, so cancelling or closing the dialog leaves
		// applyPressed false.
		final JDialog dialog = JColorChooser.createDialog(c, title, true, cc,
				ok, null);

		MLTranslator mlt = ClientManager.getMLT();
		if (mlt != null) {
			mlt.registerGuidoTranslation(title, new GuidoMLTHandler() {

				@Override
				public void applyTranslatedText(String translatedText) {
					dialog.setTitle(translatedText);
				}
			});
		} else {
			dialog.setTitle(title);
		}

		dialog.setVisible(true); // blocks until user brings dialog down...
		if (ok.applyPressed()) {
			// The result is the panel's colour string, not the chooser's Color.
			return acp.getColorStringValue();
		}
		return null;

	}

	public static String showDialog(Component c, String title, String oldColor) {
		return showDialog(c, title, matchToColor(oldColor));
	}

	/**
	 * Creates the Color based on the new Color passed. If the color
	 * cannot be found it will be colored white.
	 * @param newColor The new Color (String) that the object should be
	 * @return the Color object to be used
	 */
	public static java.awt.Color matchToColor(String newColor) {
		Color c = HoopsColourFactory.getColour(newColor);
		if (c == null) {
			c = java.awt.Color.white;
		}
		return c;
	}

	/**
	 * The first call records the language. Later calls drop the cached chooser when the language
	 * differs, so a new panel is built.
	 */
	private static void init() {
		if (lastLanguage != null) {
			if (!lastLanguage.equals(ClientManager.getMLT()
					.getCurrentLanguage())) {
				lastLanguage = ClientManager.getMLT().getCurrentLanguage();
				cc = null;
				acp = null;
			}
		} else {
			lastLanguage = ClientManager.getMLT().getCurrentLanguage();
		}
		if (cc == null) {
			cc = new JColorChooser();
			acp = new LannovanColorPanel();
			cc.addChooserPanel(acp);
		}
	}

	/**
	 * Standalone preview; closing the window exits the JVM.
	 */
	public static void main(String[] args) {
		LannovanColorChooser s = LannovanColorChooser.s;
		init();
		JDialog dialog = JColorChooser.createDialog(null, "Pick a color", true,
				cc, null, null);

		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}

		});
		dialog.setVisible(true);

	}

	class ColorTracker implements ActionListener {
		boolean applyPressed = false;

		public ColorTracker() {
	
		}

		public void actionPerformed(ActionEvent e) {
			applyPressed = true;
		}

		public boolean applyPressed() {
			return applyPressed;
		}
	}
}
