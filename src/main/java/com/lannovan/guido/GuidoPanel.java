/*
 * A Swing panel driven from Tcl. The script constructor builds it and hands it to
 * GuidoObjectHelper.jaclConstructor, and later script calls arrive at cmdProc, which tries the
 * shared object, container and callback handlers before the panel's own setLayout and
 * setPanelSecret. setLayout builds a LayoutManager through createLayout and keeps the words it
 * got, so that writeConfig can save them. Children arrive through addGuidoObject, where each
 * script constraint is mapped onto the current layout and a child's label is placed before the
 * child or paired with it. Painting switches to a gradient when both gradient colours are set and
 * the panel is opaque.
 */
package com.lannovan.guido;

import com.lannovan.gui.CentreLineLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToolTip;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;

/** GuidoPanel implements a Guido interface to the {@link JPanel} class: a container whose
 * children are laid out by the layout its script chooses (setLayout) and placed by their layout
 * constraints. A child's label is placed just before the child.
 */
public class GuidoPanel extends JPanel implements Command, GuidoContainer, Configurable, GuidoHasBorder
{
	/**
	 * The panel's own label, set through setGuidoLabel; writeConfig saves its MLT key.
	 */
	private GuidoLabel label = null;
	/**
	 * Created in the no-argument constructor and replaced by what its own cleanup returns; the
	 * listener and fire methods use it without a null check.
	 */
	private GuidoEventHandler guidoEventHandler = null;
	/**
	 * Built on the first getAncestry call and reused after that.
	 */
	private GuidoAncestry ancestry = null;
	/**
	 * Set to true by the first setDependent call and never cleared.
	 */
	private boolean dependentSet = false;
	/**
	 * Stored as given by setLayoutConstraint; getLayoutConstraint casts it back to String.
	 */
	private Object layoutConstraint = null;
	/**
	 * Holds the last answer from GuidoContainerHelper.setBorder and is passed back to the label
	 * helpers, so a border change can alter how the label is set and returned.
	 */
	private boolean label_border = false;

	/** A secret panel stays hidden, with everything in it, when its form is shown. */
	private boolean panelSecret = false;

	/** Colours of a gradient background, or null for the plain background. */
	private Color gradientStart = null;
	private Color gradientEnd = null;
	/**
	 * True for top to bottom, false for left to right; only paintComponent reads it.
	 */
	private boolean gradientVertical = false;

	/** The layout as the script gave it, e.g. "BorderLayout", kept for writeConfig. */
	private String layoutSpec = null;

	public GuidoPanel()
	{
		super();
		// Every constructor path passes through here, so the handler exists before any listener or
		// fire call.
		guidoEventHandler = new GuidoEventHandler(this);
	}

	/** jaclConstructor is the constructor function required by JACL.
	 */
	public GuidoPanel(Interp interp, String name, TclObject body) throws TclException
	{
		// this() runs first so the event handler is in place before jaclConstructor gets the
		// panel.
		this();
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	/** Override toString() to show the package name of this class.
	 */
	public String toString()
	{
		StringBuffer details = new StringBuffer();
		// For example, a panel named main prints as (com.lannovan.guido.GuidoPanel)[name=main].
		details.append("(" + getClass().getName() + ")");
		details.append("[");
		details.append(paramString());
		details.append("]");
		return details.toString();
	}

	/**
	 * Replaces JPanel's paramString with the name only, so toString leaves out Swing's geometry
	 * and state.
	 */
	public String paramString()
	{
		StringBuffer params = new StringBuffer();
		params.append("name=" + getName());
		return params.toString();
	}

	public void cmdProc(Interp interp, TclObject argv[]) throws TclException
	{
		// argv[1] is the method word; it is read here only so the unknown-method error can name
		// it.
		String cmd = argv[1].toString();
		// Handlers are tried in this order and the first that claims the command ends the chain.
		if (GuidoObjectHelper.processObjectMethods(interp, argv, this)
				|| GuidoContainerHelper.processContainerMethods(interp, argv, this)
				|| GuidoEventHandler.processCallbackMethods(interp, argv, this)
				|| processGuidoPanelMethods(interp, argv))
		{
			return;
		}
		throw new GuidoUnknownMethodException(interp, "GuidoPanel", getName(), cmd);
	}

	/**
	 * Handles the panel methods:
	 * <ul>
	 * <li>setLayout BorderLayout ?hgap vgap?
	 * <li>setLayout FlowLayout ?left|centre|right?
	 * <li>setLayout BoxLayout X_AXIS|Y_AXIS
	 * <li>setLayout GridLayout rows columns
	 * <li>setLayout CentreLineLayout
	 * <li>setPanelSecret true|false - keep the panel hidden when its form is shown
	 * </ul>
	 * @return true if the method was handled
	 */
	protected boolean processGuidoPanelMethods(Interp interp, TclObject argv[]) throws TclException
	{
		// Starts as true so each matched branch only does its own work; only the final else clears
		// it.
		boolean processed = true;
		String cmd = argv[1].toString();

		if (cmd.equals("setLayout"))
		{
			// argv[2] names the layout, and createLayout reads it without a check, so the count is
			// tested first.
			if (argv.length < 3)
			{
				throw new GuidoInvalidSignatureException(interp, "setLayout", getType_2(), getName(), Guido.getMethodSignature("setLayout"));
			}
			// A null covers both an unknown layout name and a wrong argument count for a known
			// name.
			LayoutManager layout = createLayout(this, interp, argv);
			if (layout == null)
			{
				throw new GuidoInvalidSignatureException(interp, "setLayout", getType_2(), getName(), Guido.getMethodSignature("setLayout"));
			}
			setLayout(layout);
			// The layout words are joined with single spaces, for example {p setLayout GridLayout
			// 2 3} gives layoutSpec "GridLayout 2 3"; it is stored only after the layout is
			// accepted.
			StringBuffer spec = new StringBuffer();
			for (int i = 2; i < argv.length; i++)
			{
				spec.append((i > 2 ? " " : "") + argv[i].toString());
			}
			layoutSpec = spec.toString();
			// revalidate makes Swing lay out the existing children again under the new manager.
			revalidate();
		}
		else if (cmd.equals("setPanelSecret"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, "setPanelSecret", getType_2(), getName(), Guido.getMethodSignature("setPanelSecret"));
			}
			// Only the flag is stored here; hiding is left to whatever reads isPanelSecret.
			panelSecret = Guido.stringToBoolean(interp, argv[2].toString());
		}
		else
		{
			processed = false;
		}
		return processed;
	}

	/**
	 * A secret panel is kept hidden, with its children, when its form is shown.
	 */
	public boolean isPanelSecret()
	{
		return panelSecret;
	}

	/**
	 * Paint the background as a gradient from start to end, top to bottom when vertical and left
	 * to right otherwise.
	 */
	public void setGradientBackground(Color start, Color end, boolean vertical)
	{
		// A null for either colour turns the gradient off, since paintComponent then takes the
		// normal path.
		gradientStart = start;
		gradientEnd = end;
		gradientVertical = vertical;
		// repaint makes the change show without waiting for a resize.
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		// A panel that is not opaque keeps the default path, where JPanel paints no background of
		// its own.
		if (gradientStart != null && gradientEnd != null && isOpaque())
		{
			// Painting goes through a copy of the graphics so setPaint does not leak into the
			// caller's context; the copy is disposed after the fill.
			Graphics2D g2 = (Graphics2D)g.create();
			int w = getWidth();
			int h = getHeight();
			// On a 200 by 100 panel, a vertical gradient runs from (0,0) to (0,100) and a
			// horizontal one from (0,0) to (200,0).
			GradientPaint paint = gradientVertical
				? new GradientPaint(0, 0, gradientStart, 0, h, gradientEnd)
				: new GradientPaint(0, 0, gradientStart, w, 0, gradientEnd);
			g2.setPaint(paint);
			// The fill stands in for super.paintComponent and covers the whole panel; Swing paints
			// the children after this method.
			g2.fillRect(0, 0, w, h);
			g2.dispose();
		}
		else
		{
			super.paintComponent(g);
		}
	}

	/**
	 * Build the layout of the target named in argv[2], with its arguments from argv[3] on.
	 * Returns null for an unknown name or a wrong argument count.
	 */
	static LayoutManager createLayout(Container target, Interp interp, TclObject argv[]) throws TclException
	{
		// Layout names match regardless of case, and argc counts only the words after the name;
		// for example, setLayout GridLayout 2 3 gives a length of 5 and argc 2.
		String kind = argv[2].toString();
		int argc = argv.length - 3;

		if (kind.equalsIgnoreCase("BorderLayout"))
		{
			if (argc == 0)
			{
				return new BorderLayout();
			}
			if (argc == 2)
			{
				// TclInteger.get throws a TclException for a word that is not an integer, so a bad
				// gap fails as a Tcl error, not as null.
				return new BorderLayout(TclInteger.get(interp, argv[3]), TclInteger.get(interp, argv[4]));
			}
		}
		else if (kind.equalsIgnoreCase("FlowLayout"))
		{
			if (argc == 0)
			{
				return new FlowLayout();
			}
			if (argc == 1)
			{
				String align = argv[3].toString();
				if (align.equalsIgnoreCase("left"))
				{
					return new FlowLayout(FlowLayout.LEFT);
				}
				if (align.equalsIgnoreCase("right"))
				{
					return new FlowLayout(FlowLayout.RIGHT);
				}
				if (align.equalsIgnoreCase("centre") || align.equalsIgnoreCase("center"))
				{
					return new FlowLayout(FlowLayout.CENTER);
				}
			}
		}
		else if (kind.equalsIgnoreCase("BoxLayout"))
		{
			// BoxLayout is bound to the container it lays out, which is why the target is passed
			// in.
			if (argc == 1)
			{
				String axis = argv[3].toString();
				if (axis.equalsIgnoreCase("X_AXIS") || axis.equalsIgnoreCase("horizontal"))
				{
					return new BoxLayout(target, BoxLayout.X_AXIS);
				}
				if (axis.equalsIgnoreCase("Y_AXIS") || axis.equalsIgnoreCase("vertical"))
				{
					return new BoxLayout(target, BoxLayout.Y_AXIS);
				}
			}
		}
		else if (kind.equalsIgnoreCase("GridLayout"))
		{
			if (argc == 2)
			{
				return new GridLayout(TclInteger.get(interp, argv[3]), TclInteger.get(interp, argv[4]));
			}
		}
		else if (kind.equalsIgnoreCase("CentreLineLayout") || kind.equalsIgnoreCase("CenterLineLayout"))
		{
			if (argc == 0)
			{
				return new CentreLineLayout();
			}
		}
		// Reached for an unknown name, or for a count or word the matching branch did not accept,
		// for example FlowLayout with an unknown alignment.
		return null;
	}

	/**
	 * Map a layout constraint given in a script to one the current layout takes: for a
	 * BorderLayout "north", "south", "east", "west" and "centre"/"center" in any case. Other
	 * layouts take no constraint.
	 */
	private Object layoutConstraintFor(Object constraint)
	{
		// No constraint means a plain add with no place.
		if (constraint == null)
		{
			return null;
		}
		// The layout is checked at the time of each add, so children added before setLayout
		// BorderLayout got no BorderLayout place.
		if (getLayout() instanceof BorderLayout)
		{
			String c = constraint.toString();
			// Besides the compass words, top, bottom, right and left are accepted in any case.
			if (c.equalsIgnoreCase("north") || c.equalsIgnoreCase("top"))
			{
				return BorderLayout.NORTH;
			}
			if (c.equalsIgnoreCase("south") || c.equalsIgnoreCase("bottom"))
			{
				return BorderLayout.SOUTH;
			}
			if (c.equalsIgnoreCase("east") || c.equalsIgnoreCase("right"))
			{
				return BorderLayout.EAST;
			}
			if (c.equalsIgnoreCase("west") || c.equalsIgnoreCase("left"))
			{
				return BorderLayout.WEST;
			}
			// Any other word, not only centre or center, lands in CENTER.
			return BorderLayout.CENTER;
		}
		// Under every other layout the constraint is dropped and the child is added without one.
		return null;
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
		// The helper's cleanup runs first; the handler field then takes whatever the handler's
		// cleanup returns, and the null check lets a repeat call skip that step.
		GuidoObjectHelper.guidoObjectCleanup(this);
		if (guidoEventHandler != null)
		{
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	// ***********************GuidoContainer**********************************/

	/**
	 * Adds the object with its own layout constraint (setLayoutConstraint), if it has one.
	 */
	public void addGuidoObject(Object obj)
	{
		Object constraint = null;
		// Only UI objects carry their own constraint; anything else goes on with null.
		if (obj instanceof GuidoUIObject)
		{
			constraint = ((GuidoUIObject)obj).getLayoutConstraint();
		}
		addGuidoObject(obj, constraint);
	}

	/**
	 * Only components are placed; other Guido objects (scripts, button groups) are ignored. A
	 * child with a label gets the label just before it; with a constraint, label and child share
	 * the constraint's place side by side.
	 */
	public void addGuidoObject(Object obj, Object constraint)
	{
		if (!(obj instanceof Component))
		{
			return;
		}
		Component component = (Component)obj;
		GuidoLabel childLabel = null;
		if (obj instanceof GuidoUIObject)
		{
			childLabel = ((GuidoUIObject)obj).getGuidoLabel();
			// The label is not placed when it is the child itself or already has a parent, so it
			// is never taken from another container or added twice.
			if (childLabel == obj || (childLabel != null && childLabel.getParent() != null))
			{
				childLabel = null;
			}
		}

		// Mapped through the current layout, so place is null under anything but BorderLayout.
		Object place = layoutConstraintFor(constraint);
		if (childLabel == null)
		{
			if (place != null)
			{
				add(component, place);
			}
			else
			{
				add(component);
			}
		}
		else if (place == null)
		{
			add(childLabel);
			add(component);
		}
		else
		{
			// With a place, the label and the child share a sub-panel with a 5-pixel horizontal
			// gap, label to the west, so the pair fills one BorderLayout slot.
			JPanel pair = new JPanel(new BorderLayout(5, 0));
			// The sub-panel is not opaque, so the panel's own background or gradient shows through
			// it.
			pair.setOpaque(false);
			pair.add(childLabel, BorderLayout.WEST);
			pair.add(component, BorderLayout.CENTER);
			add(pair, place);
		}
		// The new child shows at once, since add by itself only marks the layout invalid.
		revalidate();
		repaint();
	}

	/**
	 * Takes the object, and the label placed with it, out of the panel.
	 */
	public void removeGuidoObject(Object obj)
	{
		if (!(obj instanceof Component))
		{
			return;
		}
		Component component = (Component)obj;
		if (obj instanceof GuidoUIObject)
		{
			GuidoLabel childLabel = ((GuidoUIObject)obj).getGuidoLabel();
			// The label is taken from whatever parent it has, either this panel or a label pair.
			if (childLabel != null && childLabel != obj && childLabel.getParent() != null)
			{
				childLabel.getParent().remove(childLabel);
			}
		}
		if (component.getParent() != null)
		{
			// The child's parent may be this panel or a label pair inside it.
			java.awt.Container parent = component.getParent();
			parent.remove(component);
			// A label pair left empty goes too.
			if (parent != this && parent.getComponentCount() == 0 && parent.getParent() == this)
			{
				remove(parent);
			}
		}
		revalidate();
		repaint();
	}

	// ***********************GuidoUIObject***********************************/

	public void setGuidoLabel(String newLabel)
	{
		// The helper returns the label to keep, given the current label_border setting.
		label = GuidoContainerHelper.setGuidoLabel(this, newLabel, label_border);
	}

	public GuidoLabel getGuidoLabel()
	{
		return GuidoContainerHelper.getGuidoLabel(label, label_border);
	}

	public String getLabelText()
	{
		// Null until a label has been set.
		return (label != null) ? label.getText() : null;
	}

	public String getLabelMLTKey()
	{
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
		// The text from JComponent goes through the helper, which decides what is shown.
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public String getToolTipText(MouseEvent me)
	{
		// The mouse position is ignored; this gives the same text as the no-argument form.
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
		// For a UI object, its dependency listener is registered with this panel's event handler,
		// which is what fireGuidoDependencyEvent goes through.
		if (obj instanceof GuidoUIObject)
		{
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

	// ***********************GuidoHasBorder**********************************/

	public void setBorder(String type, boolean labelFlag)
	{
		// The helper's answer is kept in label_border for later label calls.
		label_border = GuidoContainerHelper.setBorder(this, label, type, labelFlag);
	}

	public void setBorderTitleAlignment(String justification)
	{
		GuidoContainerHelper.setBorderTitleAlignment(this, justification);
	}

	public void setBorderTitlePosition(String position)
	{
		GuidoContainerHelper.setBorderTitlePosition(this, position);
	}

	// ***********************Configurable************************************/

	public void readConfig(BufferedReader in) throws IOException
	{
	}

	/**
	 * Writes the label and the layout the script chose, so a saved configuration rebuilds the
	 * panel the same way.
	 */
	public void writeConfig(PrintWriter out, int indent) throws IOException
	{
		// The label is saved by its MLT key through printlnDQ, and the layout by the exact words
		// setLayout got, for example -layout GridLayout 2 3.
		if (label != null)
		{
			GuidoConfigTools.printlnDQ(out, indent, "-label", label.getMLTKey());
		}
		// Null until a setLayout call succeeds, so a panel left on its default layout writes no
		// -layout line.
		if (layoutSpec != null)
		{
			GuidoConfigTools.println(out, indent, "-layout", layoutSpec);
		}
	}

	/**
	 * Free-form per-instance properties.
	 */
	private Map<String, Object> guido_properties = new HashMap<String, Object>();

	public void setGuidoProperty(String key, Object value)
	{
		// A later put under the same key replaces the value; entries stay until
		// clearGuidoProperties empties the map.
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
