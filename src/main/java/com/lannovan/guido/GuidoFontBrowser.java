/*
 * Defines a browser widget whose action opens a font chooser and stores the chosen font as its
 * text value. The constructor registers an inner listener, so each browser action calls
 * showBrowser. showBrowser seeds the chooser from the current value, writes back a name-style-size
 * string, and then restores focus when the widget sits in the active dialog. In cmdProc, script
 * commands pass through the object, widget, validation and callback handlers before reaching the
 * font-specific methods for maximum length, translation and name.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.FontChooser;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoFontBrowser
	extends GuidoBrowser
	implements Command
{
	public GuidoFontBrowser()
	{
		super();

		addBrowserActionListener(new BrowserActionListener());
	}

	public GuidoFontBrowser(Interp interp, String name, TclObject argv)
		throws TclException
	{
		this();
		GuidoObjectHelper.jaclConstructor(this, interp, name, argv);
	}

	class BrowserActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			showBrowser();
		}
	}

	/**
	 * showBrowser
	 * 
	 * displays a font chooser and stores the chosen font as the current value
	 */
	public void showBrowser()
	{
		super.showBrowser();

		String title = "Choose a Font";
		// Font.decode parses the stored value, so a value this method wrote, e.g. "Serif-bold-12",
		// comes back as the same family, style and size.
		Font startFont = Font.decode(getCurrentValue());
		Font chosenFont =
			FontChooser.showDialog(
				this,
				title,
				startFont,
				"A quick brown fox jumped over the lazy dog");

		// A null choice leaves the current value as it was, but the focus handling below still
		// runs.
		if (chosenFont != null)
		{
			// Stored as name-style-size, e.g. "Serif-bolditalic-12", the same form Font.decode
			// reads back at the next browse.
			StringBuffer buf = new StringBuffer();
			buf.append(chosenFont.getName());
			buf.append("-");

			// Bold and italic together give "bolditalic"; neither gives "plain".
			if (chosenFont.isBold())
				buf.append(chosenFont.isItalic() ? "bolditalic" : "bold");
			else
				buf.append(chosenFont.isItalic() ? "italic" : "plain");

			buf.append("-");
			buf.append(chosenFont.getSize());
			setCurrentValue(buf.toString());
		}

		JDialog currentDialog = ClientManager.getCurrentDialog();

		// after the font chooser has finished and has "taken focus",
		// if we're in a dialog, and our field is in the current dialog,
		// reset the focus

		Window w = SwingUtilities.windowForComponent( this );

		// Identity comparison: only when this widget's window is the dialog that ClientManager
		// reports as current is that dialog raised, and a GuidoForm also moves focus back to the
		// browser field.
		if (w == currentDialog)
		{
			ClientManager.currentDialogToFront();
			if (currentDialog instanceof GuidoForm)
			{
				GuidoForm gf = (GuidoForm) currentDialog;
				gf.setFocusToComponent(getBrowserField());
			}
		}

	}

	/**
	 * Order matters here: a method name claimed by an earlier handler never reaches
	 * processFontBrowserMethods.
	 */
	public void cmdProc(Interp interp, TclObject argv[]) throws TclException
	{
		String osmName = argv[1].toString();	// object/widget/static method
		if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
			return;
		else if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this))
			return;
		else if (
			GuidoWidgetHelper.processStandardValidationMethods(interp, argv, this))
			return;
		else if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
			return;
		else if (this.processFontBrowserMethods(interp, argv))
			return;
		throw new GuidoUnknownMethodException(
			interp,
			"GuidoFontBrowser",
			getName(),
			osmName);
	}

	/**
	 * Returns true when one of its five method names matched and ran, and false so the caller
	 * raises the unknown-method error. Setters need exactly one argument (three words) and getters
	 * need none (two words); a wrong count throws with the method's registered signature.
	 */
	boolean processFontBrowserMethods(Interp interp, TclObject argv[])
		throws TclException
	{
		boolean processed = true;
		String osmName = argv[1].toString();	// object/instance method

		if (osmName.equals("setMaximumLength"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(
					interp,
					"setMaximumLength",
					getType_2(),
					getName(),
					Guido.getMethodSignature("setMaximumLength"));
			}
			String maximumLength = argv[2].toString();
			setMaximumLength(maximumLength);
		}

		else if (osmName.equals("getMaximumLength"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(
					interp,
					"getMaximumLength",
					getType_2(),
					getName(),
					Guido.getMethodSignature("getMaximumLength"));
			}
			int maximumLength = getMaximumLength();
			interp.setResult(TclInteger.newInstance(maximumLength));
		}

		else if (osmName.equals("setTranslate"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(
					interp,
					"setTranslate",
					getType_2(),
					getName(),
					Guido.getMethodSignature("setTranslate"));
			}
			String translate = argv[2].toString();
			setTranslate(translate);
		}

		else if (osmName.equals("getTranslate"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(
					interp,
					"getTranslate",
					getType_2(),
					getName(),
					Guido.getMethodSignature("getTranslate"));
			}
			String translate = this.getTranslate();
			interp.setResult(TclString.newInstance(translate));
		}

		else if (osmName.equals("setName"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(
					interp,
					"setName",
					getType_2(),
					getName(),
					Guido.getMethodSignature("setName"));
			}
			String name = argv[2].toString();
			setName(name);
		}
		else
		{
			processed = false;
		}

		return processed;
	}

}
