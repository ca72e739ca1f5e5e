/*
 * A label whose text is an MLT key. setLabelText stores the key, shows it, and registers a new
 * handler with the translator. A translation is applied on the Swing thread only while its handler
 * is still the current one, so a new text, setNoMLT or cleanup voids any earlier handler. cmdProc
 * passes Tcl calls through the object, widget and callback helpers before its own setNoMLT. Most
 * of the interface methods forward to GuidoObjectHelper or to the GuidoEventHandler.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTranslator;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.UIManager;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * GuidoLabel implements a Guido interface to the {@link JLabel} class. It is both the label
 * widget of the GuidoLabel command and the label other Guido objects carry (setLabel).
 * Its text is an MLT key: the label shows the key until the translator sends the text in the
 * current language, unless translation was switched off with setNoMLT.
 */
public class GuidoLabel extends JLabel implements Command, GuidoWidget, Configurable
{
	private GuidoEventHandler guidoEventHandler = null;
	private GuidoAncestry ancestry = null;
	private GuidoWidgetData m_widgetData = null;
	private Object layoutConstraint = null;
	private boolean dependentSet = false;

	/** The text as given, which is the key of its translation. */
	private String mltKey = null;
	/**
	 * Once true, later setLabelText calls register no handler and the key stays on screen.
	 */
	private boolean noMLT = false;

	/** Only the handler registered last may change the text. */
	private GuidoMLTHandler translationHandler = null;

	public GuidoLabel()
	{
		// Empty text registers no translation.
		this("");
	}

	public GuidoLabel(String text)
	{
		super();
		m_widgetData = new GuidoWidgetData();
		guidoEventHandler = new GuidoEventHandler(this);
		setLabelText(text);
	}

	/** jaclConstructor is the constructor function required by JACL.
	 */
	public GuidoLabel(Interp interp, String name, TclObject body) throws TclException
	{
		// this("") creates the widget data and the event handler before jaclConstructor runs the
		// body.
		this("");
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	/** Override toString() to show the package name of this class.
	 */
	public String toString()
	{
		StringBuffer details = new StringBuffer();
		details.append("(" + getClass().getName() + ")");
		details.append("[");
		details.append(paramString());
		details.append("]");
		return details.toString();
	}

	public String paramString()
	{
		StringBuffer params = new StringBuffer();
		params.append("name=" + getName());
		// Shows the key, not the translated text, so the string is the same in every language.
		params.append(",key=" + mltKey);
		return params.toString();
	}

	/**
	 * Show the text and ask the translator for it in the current language.
	 */
	private void setLabelText(String text)
	{
		// The key is kept after a translation replaces the shown text, so getCurrentValue and
		// writeConfig return what was given.
		mltKey = text;
		setText(text);

		MLTranslator mlt = ClientManager.getMLT();
		// With no translator, null or empty text, or noMLT set, nothing is registered. The handler
		// is cleared so that a translation still pending for an older text is dropped.
		if (mlt != null && text != null && text.length() > 0 && !noMLT)
		{
			translationHandler = new GuidoMLTHandler()
				{
					public void applyTranslatedText(final String translated)
					{
						// Captured so run() can compare identity with the field; inside the
						// Runnable, "this" would be the Runnable.
						final GuidoMLTHandler handler = this;
						SwingTools.invokeLaterIfNeeded(new Runnable()
							{
								public void run()
								{
									// Checked when the Runnable runs. For example,
									// setLabelText("A") then setLabelText("B") before A's
									// translation arrives makes handler A stale, so its text is
									// ignored. A null translation leaves the key in place.
									if (handler == translationHandler && !noMLT && translated != null)
									{
										setText(translated);
									}
								}
							});
					}
				};
			// The field is assigned before registering, so a translator that answers during this
			// call already finds its handler current.
			mlt.registerGuidoTranslation(text, translationHandler);
		}
		else
		{
			translationHandler = null;
		}
	}

	/**
	 * Return the text as given (the MLT key), not its translation.
	 */
	public String getMLTKey()
	{
		return mltKey;
	}

	/**
	 * With true the label keeps the text as given and ignores its translation.
	 */
	public void setNoMLT(boolean flag)
	{
		noMLT = flag;
		// Only true takes effect at once. False clears the flag, and translation resumes on the
		// next setLabelText.
		if (noMLT)
		{
			translationHandler = null;
			setText(mltKey);
		}
	}

	public boolean useMLT()
	{
		return !noMLT;
	}

	/**
	 * Highlight the label from a status item: a font style ("plain", "bold", "italic" or
	 * "bolditalic") and foreground and background colours ("#rrggbb" or "r,g,b"). An empty or
	 * unreadable colour puts back the look and feel's colour.
	 */
	public void setFontHighlight(String style, String foreground, String background)
	{
		int fontStyle = Font.PLAIN;
		// Trimmed and lowercased, so " BOLD" means bold. Any other word gives plain.
		String s = style.trim().toLowerCase();
		if (s.equals("bold"))
		{
			fontStyle = Font.BOLD;
		}
		else if (s.equals("italic"))
		{
			fontStyle = Font.ITALIC;
		}
		else if (s.equals("bolditalic"))
		{
			fontStyle = Font.BOLD | Font.ITALIC;
		}
		// deriveFont keeps the family and size and changes only the style.
		setFont(getFont().deriveFont(fontStyle));

		Color fg = decodeColour(foreground);
		setForeground(fg != null ? fg : UIManager.getColor("Label.foreground"));
		Color bg = decodeColour(background);
		// A JLabel paints its background only when opaque, so without a colour the label turns
		// transparent.
		setOpaque(bg != null);
		setBackground(bg != null ? bg : UIManager.getColor("Label.background"));
		repaint();
	}

	private static Color decodeColour(String text)
	{
		String t = text.trim();
		if (t.length() == 0)
		{
			return null;
		}
		try
		{
			// "r,g,b" with exactly three parts is tried first, e.g. "255,0,0". Anything else goes
			// to Color.decode, e.g. "#ff0000". A bad number or a part outside 0–255 throws an
			// IllegalArgumentException and yields null.
			String[] rgb = t.split(",");
			if (rgb.length == 3)
			{
				return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
			}
			return Color.decode(t);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	public void cmdProc(Interp interp, TclObject argv[]) throws TclException
	{
		String cmd = argv[1].toString();
		// Handlers are tried in this order and the first that claims the command ends the chain.
		if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
		{
			return;
		}
		if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this))
		{
			return;
		}
		if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
		{
			return;
		}
		if (cmd.equals("setNoMLT"))
		{
			// setNoMLT takes no argument, so from Tcl it can only switch translation off.
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(interp, "setNoMLT", getType_2(), getName(), Guido.getMethodSignature("setNoMLT"));
			}
			setNoMLT(true);
			return;
		}
		throw new GuidoUnknownMethodException(interp, "GuidoLabel", getName(), cmd);
	}

	// ***********************GuidoObject*************************************/

	public GuidoObject getObject()
	{
		return GuidoObjectHelper.getObject(this);
	}

	public String getProcName()
	{
		return GuidoObjectHelper.getProcName(this);
	}

	public String getType_2()
	{
		return GuidoObjectHelper.getType(this);
	}

	public Ancestry getAncestry()
	{
		// Created on the first call and reused afterwards.
		if (ancestry == null)
		{
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	public void guidoObjectCleanup()
	{
		// Cleared first, so a translation arriving after cleanup no longer changes the text.
		translationHandler = null;
		GuidoObjectHelper.guidoObjectCleanup(this);
		if (guidoEventHandler != null)
		{
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	// ***********************GuidoUIObject***********************************/

	/**
	 * The label of a label is the label itself: setLabel changes its text.
	 */
	public void setGuidoLabel(String text)
	{
		setLabelText(text);
	}

	public GuidoLabel getGuidoLabel()
	{
		return this;
	}

	public String getLabelText()
	{
		// Returns the shown text, which may be the translation; getLabelMLTKey returns the key.
		return getText();
	}

	public String getLabelMLTKey()
	{
		return getMLTKey();
	}

	public void setWidthBaseChar(double x)
	{
		GuidoObjectHelper.setWidthBaseChar(this, x);
	}

	public double getWidthBaseChar()
	{
		return GuidoObjectHelper.getWidthBaseChar(this);
	}

	public void setHeightBaseChar(double y)
	{
		GuidoObjectHelper.setHeightBaseChar(this, y);
	}

	public double getHeightBaseChar()
	{
		return GuidoObjectHelper.getHeightBaseChar(this);
	}

	public void setFontStyle(String style)
	{
		GuidoObjectHelper.setFontStyle(this, style);
	}

	public String getFontStyle()
	{
		return GuidoObjectHelper.getFontStyle(this);
	}

	public String getLayoutConstraint()
	{
		return (String)layoutConstraint;
	}

	public void setLayoutConstraint(Object constraint)
	{
		layoutConstraint = constraint;
	}

	public JToolTip createToolTip()
	{
		return GuidoObjectHelper.createToolTip(this);
	}

	public Point getToolTipLocation(MouseEvent me)
	{
		return GuidoObjectHelper.getToolTipLocation(this, me);
	}

	public String getToolTipText()
	{
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public String getToolTipText(MouseEvent me)
	{
		// The mouse position is not used; both tooltip methods give the same text.
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	/**
	 * A label that does not allow input is shown greyed out, like the widget it names.
	 */
	public void setInputAllowed(boolean b)
	{
		// Fires only on a real change, so repeating the same value sends no event.
		if (isEnabled() != b)
		{
			setEnabled(b);
			fireGuidoActionEvent("stateChanged");
		}
	}

	public boolean isInputAllowed()
	{
		return isEnabled();
	}

	public void setDependent(Object obj)
	{
		if (!dependentSet)
		{
			dependentSet = true;
		}
		if (obj instanceof GuidoUIObject)
		{
			// The dependent's dependency listener joins this label's handler, so this label's
			// events reach it. Objects that are not a GuidoUIObject add nothing.
			addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener());
		}
	}

	public void addGuidoListener(GuidoEventListener l)
	{
		guidoEventHandler.addGuidoListener(l);
	}

	public void removeGuidoListener(GuidoEventListener l)
	{
		guidoEventHandler.removeGuidoListener(l);
	}

	public void fireGuidoActionEvent(String type)
	{
		guidoEventHandler.fireGuidoActionEvent(type);
	}

	public void fireGuidoDependencyEvent()
	{
		guidoEventHandler.fireGuidoDependencyEvent();
	}

	public void fireGuidoValidationEvent()
	{
		guidoEventHandler.fireGuidoValidationEvent();
	}

	public GuidoEventHandler getGuidoEventHandler()
	{
		return guidoEventHandler;
	}

	// ***********************GuidoWidget*************************************/

	/**
	 * The value of a label is its text as given.
	 */
	public String getCurrentValue()
	{
		// The key, so setCurrentValue followed by getCurrentValue returns the same string whatever
		// the language.
		return getMLTKey();
	}

	public void setCurrentValue(String value)
	{
		setLabelText(value);
	}

	/**
	 * A label is always valid.
	 */
	public void setValidated(boolean validated)
	{
	}

	public boolean isValidated()
	{
		return true;
	}

	public GuidoValidation getValidation()
	{
		return null;
	}

	public GuidoWidgetData getWidgetData()
	{
		return m_widgetData;
	}

	public boolean isGuidoValid()
	{
		// Listeners still receive the validation event, but the answer is always true.
		fireGuidoValidationEvent();
		return true;
	}

	// ***********************Configurable************************************/

	public void readConfig(BufferedReader in) throws IOException
	{
	}

	public void writeConfig(PrintWriter out, int indent) throws IOException
	{
		// The key is saved, so a reloaded label is translated again.
		GuidoConfigTools.printlnDQ(out, indent, "-label", getMLTKey());
	}

	/**
	 * Free-form per-instance properties.
	 */
	private Map<String, Object> guido_properties = new HashMap<String, Object>();

	public void setGuidoProperty(String key, Object value)
	{
		// Backed by a HashMap, so a repeated key replaces the earlier value.
		guido_properties.put(key, value);
	}

	public Object getGuidoProperty(String key)
	{
		return guido_properties.get(key);
	}

	public void clearGuidoProperties()
	{
		guido_properties.clear();
	}
}
