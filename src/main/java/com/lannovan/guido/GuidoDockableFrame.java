/*
 * Dockable Swing pane that Tcl scripts create and then drive through its command procedure.
 * cmdProc passes each method call through the shared object handler, then the shared callback
 * handler, then its own docking methods. Child widgets go into a BorderLayout content pane, placed
 * by their layout constraint. The label sets the title and, when a translator is present, a
 * handler stored as a property updates the title with the translated text. writeConfig writes the
 * label key, the initial dock side and the hidden state as script lines that the docking methods
 * can read back.
 */
package com.lannovan.guido;

import com.jidesoft.docking.DockableFrame;
import com.lannovan.client.ClientManager;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTranslator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * GuidoDockableFrame - "GuidoDockableFrame name {body}": a pane of a GuidoFrame that can be
 * docked, tabbed, floated, hidden and shown again through the frame's docking manager. Its key is
 * its name, its title its label. It is listed in the Windows menu (TrackableMenu) while it is
 * trackable.
 */
public class GuidoDockableFrame extends DockableFrame implements Command, GuidoContainer, Configurable, Trackable
{
	/**
	 * Built in the constructor; guidoObjectCleanup replaces it with the null that cleanup returns.
	 */
	private GuidoEventHandler guidoEventHandler = null;
	/**
	 * Created on first use by getAncestry.
	 */
	private GuidoAncestry ancestry = null;
	/**
	 * The last label set, kept so that writeConfig and getLabelMLTKey can read its translation
	 * key.
	 */
	private GuidoLabel label = null;
	private boolean dependentSet = false;
	/**
	 * Stored as given; getLayoutConstraint returns it cast to String.
	 */
	private Object layoutConstraint = null;
	/**
	 * Starts true, so a new frame is listed as trackable.
	 */
	private boolean trackable = true;

	public GuidoDockableFrame(String key)
	{
		// The name is the docking key, and it is also the title until a label is set.
		super(key);
		guidoEventHandler = new GuidoEventHandler(this);
		setTitle(key);
	}

	/** jaclConstructor is the constructor function required by JACL.
	 */
	public GuidoDockableFrame(Interp interp, String name, TclObject body) throws TclException
	{
		// Builds the frame first, then lets GuidoObjectHelper link it to the interpreter using the
		// name and the body.
		this(name);
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	/** Override toString() to show the package name of this class.
	 */
	public String toString()
	{
		StringBuffer details = new StringBuffer();
		// The class name is shown in brackets, followed by the name and key from paramString.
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
		params.append(",key=" + getKey());
		return params.toString();
	}

	public void cmdProc(Interp interp, TclObject argv[]) throws TclException
	{
		// argv[1] is the method name; it is read before the handlers run so an unknown-method
		// error can name it.
		String cmd = argv[1].toString();
		// Handlers are tried in this order and the first that claims the command ends the chain.
		if (GuidoObjectHelper.processObjectMethods(interp, argv, this)
				|| GuidoEventHandler.processCallbackMethods(interp, argv, this)
				|| processDockableFrameMethods(interp, argv))
		{
			return;
		}
		throw new GuidoUnknownMethodException(interp, "GuidoDockableFrame", getName(), cmd);
	}

	/**
	 * Handles the dockable frame methods:
	 * <ul>
	 * <li>setInitSide north|south|east|west|centre - where the frame docks first
	 * <li>setInitMode docked|hidden|floating|autohide - how the frame starts
	 * <li>setHidable true|false - whether the user may close it
	 * </ul>
	 */
	private boolean processDockableFrameMethods(Interp interp, TclObject argv[]) throws TclException
	{
		// Assumes the method is handled, and clears this only in the final else so the caller can
		// try other handlers.
		boolean processed = true;
		String cmd = argv[1].toString();

		if (cmd.equals("setInitSide"))
		{
			// -1 marks "no valid side"; a missing argument or an unknown word both lead to the
			// signature error below.
			int side = -1;
			if (argv.length == 3)
			{
				String s = argv[2].toString();
				// Both compass words and screen words are accepted, in any case: "TOP" and "north"
				// both give the north side.
				if (s.equalsIgnoreCase("north") || s.equalsIgnoreCase("top"))
				{
					side = DOCK_SIDE_NORTH;
				}
				else if (s.equalsIgnoreCase("south") || s.equalsIgnoreCase("bottom"))
				{
					side = DOCK_SIDE_SOUTH;
				}
				else if (s.equalsIgnoreCase("east") || s.equalsIgnoreCase("right"))
				{
					side = DOCK_SIDE_EAST;
				}
				else if (s.equalsIgnoreCase("west") || s.equalsIgnoreCase("left"))
				{
					side = DOCK_SIDE_WEST;
				}
				else if (s.equalsIgnoreCase("centre") || s.equalsIgnoreCase("center"))
				{
					side = DOCK_SIDE_CENTER;
				}
			}
			if (side < 0)
			{
				throw new GuidoInvalidSignatureException(interp, "setInitSide", getType_2(), getName(), Guido.getMethodSignature("setInitSide"));
			}
			setInitSide(side);
		}
		else if (cmd.equals("setInitMode"))
		{
			// -1 remains for a missing argument or a word outside docked, hidden, floating and
			// autohide.
			int mode = -1;
			if (argv.length == 3)
			{
				String m = argv[2].toString();
				if (m.equalsIgnoreCase("docked"))
				{
					mode = STATE_DOCKED;
				}
				else if (m.equalsIgnoreCase("hidden"))
				{
					mode = STATE_HIDDEN;
				}
				else if (m.equalsIgnoreCase("floating"))
				{
					mode = STATE_FLOATING;
				}
				else if (m.equalsIgnoreCase("autohide"))
				{
					mode = STATE_AUTOHIDE;
				}
			}
			if (mode < 0)
			{
				throw new GuidoInvalidSignatureException(interp, "setInitMode", getType_2(), getName(), Guido.getMethodSignature("setInitMode"));
			}
			setInitMode(mode);
		}
		else if (cmd.equals("setHidable"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, "setHidable", getType_2(), getName(), Guido.getMethodSignature("setHidable"));
			}
			// The word is converted by Guido.stringToBoolean, which may itself raise a Tcl error
			// for text it cannot read.
			setHidable(Guido.stringToBoolean(interp, argv[2].toString()));
		}
		else
		{
			processed = false;
		}
		return processed;
	}

	// ***********************Trackable***************************************/

	public void setTrackable(boolean b)
	{
		trackable = b;
	}

	public boolean isTrackable()
	{
		return trackable;
	}

	public String getTrackableName()
	{
		// The Windows menu lists the frame under its current title, which may be a translated one.
		return getTitle();
	}

	public boolean isTrackableShowing()
	{
		// A frame counts as showing whenever it is not hidden, whether docked, floating or
		// autohidden.
		return !isHidden();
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
		if (ancestry == null)
		{
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	public void guidoObjectCleanup()
	{
		GuidoObjectHelper.guidoObjectCleanup(this);
		if (guidoEventHandler != null)
		{
			// cleanup always returns null, so after this the frame has no event handler.
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	// ***********************GuidoContainer**********************************/

	public void addGuidoObject(Object obj)
	{
		// Objects that are not Guido UI objects get no constraint and go to the centre.
		Object constraint = null;
		if (obj instanceof GuidoUIObject)
		{
			constraint = ((GuidoUIObject)obj).getLayoutConstraint();
		}
		addGuidoObject(obj, constraint);
	}

	/**
	 * The content pane has a BorderLayout: a component goes to the side its constraint names
	 * ("north", "south", "east", "west"), or else to the centre.
	 */
	public void addGuidoObject(Object obj, Object constraint)
	{
		// Objects that are not Swing components are ignored without an error.
		if (!(obj instanceof Component))
		{
			return;
		}
		// A null or unrecognised constraint, such as "top", falls back to the centre.
		String place = BorderLayout.CENTER;
		if (constraint != null)
		{
			String c = constraint.toString();
			if (c.equalsIgnoreCase("north"))
			{
				place = BorderLayout.NORTH;
			}
			else if (c.equalsIgnoreCase("south"))
			{
				place = BorderLayout.SOUTH;
			}
			else if (c.equalsIgnoreCase("east"))
			{
				place = BorderLayout.EAST;
			}
			else if (c.equalsIgnoreCase("west"))
			{
				place = BorderLayout.WEST;
			}
		}
		Container content = getContentPane();
		content.add((Component)obj, place);
		// Revalidate and repaint so the change appears on a frame that is already shown.
		content.revalidate();
		content.repaint();
	}

	public void removeGuidoObject(Object obj)
	{
		if (obj instanceof Component)
		{
			Container content = getContentPane();
			content.remove((Component)obj);
			content.revalidate();
			content.repaint();
		}
	}

	// ***********************GuidoUIObject***********************************/

	/**
	 * The label is the frame's title and tab title, translated like any Guido label.
	 */
	public void setGuidoLabel(String newLabel)
	{
		label = GuidoObjectHelper.setGuidoLabel(this, newLabel);
		// A null label brings back the key as the title; an empty label gives an empty title.
		setTitle(newLabel != null ? newLabel : getKey());

		GuidoMLTHandler handler = null;
		MLTranslator mlt = ClientManager.getMLT();
		// A translation handler exists only when a translator is present and the label is
		// non-empty.
		if (mlt != null && newLabel != null && newLabel.length() > 0)
		{
			handler = new GuidoMLTHandler()
				{
					public void applyTranslatedText(final String text)
					{
						final GuidoMLTHandler self = this;
						SwingTools.invokeLaterIfNeeded(new Runnable()
							{
								public void run()
								{
									// Only the handler of the latest label changes the title.
									if (getGuidoProperty(TITLE_MLT_HANDLER) == self && text != null)
									{
										setTitle(text);
									}
								}
							});
					}
				};
		}
		// Stored even when null, so a handler from an earlier label fails the identity check and
		// no longer changes the title.
		setGuidoProperty(TITLE_MLT_HANDLER, handler);
		if (handler != null)
		{
			// Registered after being stored, so a translation that arrives at once already passes
			// the identity check.
			mlt.registerGuidoTranslation(newLabel, handler);
		}
	}

	/**
	 * The label is shown as the title, never beside the frame.
	 */
	public GuidoLabel getGuidoLabel()
	{
		return null;
	}

	public String getLabelText()
	{
		return getTitle();
	}

	public String getLabelMLTKey()
	{
		// Null until a label has been set.
		return (label != null) ? label.getMLTKey() : null;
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
		// The mouse position is not used; the text is the same as getToolTipText() gives.
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public void setInputAllowed(boolean b)
	{
		GuidoContainerHelper.setInputAllowed(this, b);
	}

	public boolean isInputAllowed()
	{
		return GuidoContainerHelper.isInputAllowed(this);
	}

	public void setDependent(Object obj)
	{
		if (!dependentSet)
		{
			dependentSet = true;
		}
		if (obj instanceof GuidoUIObject)
		{
			// The other object's dependency listener joins this frame's chain, so this frame's
			// dependency events run that object's dependency callbacks.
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

	// ***********************Configurable************************************/

	public void readConfig(BufferedReader in) throws IOException
	{
	}

	/**
	 * Writes the title key and the side the frame docks at first, in the words setInitSide takes,
	 * and that the frame starts hidden when it is hidden now.
	 */
	public void writeConfig(PrintWriter out, int indent) throws IOException
	{
		if (label != null)
		{
			// The translation key is written, not the shown title, so reading the configuration
			// back translates it again.
			GuidoConfigTools.printlnDQ(out, indent, "-label", label.getMLTKey());
		}
		// The two arrays run in parallel, and words use the spelling that setInitSide accepts; a
		// side outside this list writes no line.
		int[] sides = {DOCK_SIDE_NORTH, DOCK_SIDE_SOUTH, DOCK_SIDE_EAST, DOCK_SIDE_WEST, DOCK_SIDE_CENTER};
		String[] words = {"north", "south", "east", "west", "centre"};
		for (int i = 0; i < sides.length; i++)
		{
			if (getInitSide() == sides[i])
			{
				GuidoConfigTools.println(out, indent, "${" + getName() + "} setInitSide", words[i]);
			}
		}
		// Only the hidden state is written; a frame that is floating or autohidden now writes no
		// mode.
		if (isHidden())
		{
			GuidoConfigTools.println(out, indent, "${" + getName() + "} setInitMode", "hidden");
		}
	}

	/**
	 * Free-form per-instance properties.
	 */
	private Map<String, Object> guido_properties = new HashMap<String, Object>();

	public void setGuidoProperty(String key, Object value)
	{
		// A null value is stored as a key mapped to null, and getGuidoProperty then returns null
		// for it.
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
