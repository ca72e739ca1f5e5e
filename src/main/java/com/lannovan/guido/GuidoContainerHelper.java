/*
 * Static helpers used by every Guido container. processContainerMethods handles the setLayout,
 * setBorder and title methods of a container's Tcl command and reports whether it handled them.
 * The border methods call back into the container, which in turn uses setBorder and the title
 * helpers here. setGuidoLabel and getGuidoLabel keep a label and a titled border in step: a label
 * drawn as the title is not shown again. setInputAllowed and isInputAllowed spread enablement down
 * through the component tree and check it up through the Guido containers above. fireGuidoActions
 * and fireGuidoDependencies walk the tree depth first.
 */
package com.lannovan.guido;

import com.lannovan.gui.SwingTools;
import com.lannovan.util.TclUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Helper methods shared by the Guido containers: input control over the whole content, the
 * label that may be drawn as the border title, borders, and the container Tcl methods.
 */
public class GuidoContainerHelper
{
	/**
	 * Handles the methods common to all Guido containers:
	 * <ul>
	 * <li>setBorder type ?label? - etched, raised, lowered, line, empty or none; with label true
	 * the container's label becomes the border title
	 * <li>setBorderTitleAlignment left|centre|right|leading|trailing
	 * <li>setBorderTitlePosition top|above_top|below_top|bottom|above_bottom|below_bottom
	 * <li>setLayout layout ?arg ...? - as for a GuidoPanel (which handles it itself), for the
	 * containers whose saved configuration gives their layout (SwingTools.getLayoutString); the
	 * layout the container has already is kept, as a new one would lose the children's places
	 * </ul>
	 * Border methods are handled only for containers that have a border (GuidoHasBorder).
	 * @return true if the method was handled
	 * @throws TclException
	 */
	public static boolean processContainerMethods(Interp interp, TclObject argv[], GuidoContainer obj) throws TclException
	{
		boolean processed = true;
		// argv[0] is the object's command and argv[1] the method name; the caller must supply at
		// least two words.
		String cmd = argv[1].toString();

		// GuidoPanel is skipped because it handles setLayout itself; only containers that are AWT
		// Containers can take a layout.
		if (cmd.equals("setLayout") && obj instanceof Container && !(obj instanceof GuidoPanel))
		{
			Container container = (Container)obj;
			// The layout is built from the full argv; with no layout word it stays null and a
			// signature error is raised.
			LayoutManager layout = (argv.length < 3) ? null : GuidoPanel.createLayout(container, interp, argv);
			if (layout == null)
			{
				throw new GuidoInvalidSignatureException(interp, "setLayout", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setLayout"));
			}
			// The layout words are joined and compared with the string of the layout already set,
			// so an identical layout, as when a saved configuration is read again, leaves the
			// existing layout and the children's places alone.
			if (!TclUtils.objectArrayToString(argv, 2).equals(SwingTools.getLayoutString(container)))
			{
				container.setLayout(layout);
				// validate lays the children out at once under the new manager.
				container.validate();
			}
			return true;
		}

		// Containers without a border return false so the caller can try its other methods.
		if (!(obj instanceof GuidoHasBorder))
		{
			return false;
		}
		GuidoHasBorder bordered = (GuidoHasBorder)obj;

		if (cmd.equals("setBorder"))
		{
			// Accepts the object, the method, the type and an optional label flag: 3 or 4 words.
			if (argv.length != 3 && argv.length != 4)
			{
				throw new GuidoInvalidSignatureException(interp, "setBorder", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setBorder"));
			}
			boolean labelFlag = false;
			if (argv.length == 4)
			{
				labelFlag = Guido.stringToBoolean(interp, argv[3].toString());
			}
			bordered.setBorder(argv[2].toString(), labelFlag);
		}
		else if (cmd.equals("setBorderTitleAlignment"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, "setBorderTitleAlignment", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setBorderTitleAlignment"));
			}
			bordered.setBorderTitleAlignment(argv[2].toString());
		}
		else if (cmd.equals("setBorderTitlePosition"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, "setBorderTitlePosition", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setBorderTitlePosition"));
			}
			bordered.setBorderTitlePosition(argv[2].toString());
		}
		else
		{
			// Unknown methods are reported as unhandled rather than as an error.
			processed = false;
		}
		return processed;
	}

	//----------------------------------------------------------------------
	// Labels and borders
	//----------------------------------------------------------------------

	/**
	 * Make the container's label. When the label is the border title, the title follows it.
	 * @return the new label, or null for a null text
	 */
	public static GuidoLabel setGuidoLabel(GuidoUIObject container, String newLabel, boolean labelBorder)
	{
		// The label is replaced through GuidoObjectHelper first, so the title below takes the new
		// text.
		GuidoLabel label = GuidoObjectHelper.setGuidoLabel(container, newLabel);
		if (labelBorder && container instanceof JComponent)
		{
			Border border = ((JComponent)container).getBorder();
			// Only a titled border is retitled; a null label clears the title.
			if (border instanceof TitledBorder)
			{
				((TitledBorder)border).setTitle(label != null ? label.getText() : null);
				((JComponent)container).repaint();
			}
		}
		return label;
	}

	/**
	 * Return the label to show beside the container. A label drawn as the border title is not
	 * shown again, so null is returned for it.
	 */
	public static GuidoLabel getGuidoLabel(GuidoLabel label, boolean labelBorder)
	{
		return labelBorder ? null : label;
	}

	/**
	 * Give the container a border of the given type (etched, raised, lowered, line, empty or
	 * none; anything else is etched). With labelFlag and a label, the label's text is the title.
	 * @return whether the label is now drawn as the border title
	 */
	public static boolean setBorder(JComponent container, GuidoLabel label, String type, boolean labelFlag)
	{
		Border border;
		// A null type reads as "", and any unknown word falls through to etched.
		String t = (type != null) ? type.toLowerCase() : "";
		if (t.equals("none"))
		{
			border = null;
		}
		else if (t.equals("empty"))
		{
			// The empty border keeps a 3-pixel margin on every side.
			border = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		}
		else if (t.equals("raised"))
		{
			border = BorderFactory.createRaisedBevelBorder();
		}
		else if (t.equals("lowered"))
		{
			border = BorderFactory.createLoweredBevelBorder();
		}
		else if (t.equals("line"))
		{
			border = BorderFactory.createLineBorder(java.awt.Color.gray);
		}
		else
		{
			border = BorderFactory.createEtchedBorder();
		}

		// A label flag without a label gives a plain border, and false is returned, so the label
		// stays visible beside the container.
		boolean labelBorder = labelFlag && label != null;
		if (labelBorder)
		{
			// The chosen border is wrapped rather than replaced, so a titled line border keeps its
			// line.
			border = BorderFactory.createTitledBorder(border, label.getText());
		}
		container.setBorder(border);
		// Borders change the insets, so layout is redone, not only repainting.
		container.revalidate();
		container.repaint();
		return labelBorder;
	}

	public static void setBorderTitleAlignment(JComponent container, String justification)
	{
		Border border = container.getBorder();
		if (border instanceof TitledBorder && justification != null)
		{
			// Unknown words, and "leading" itself, give TitledBorder.LEADING; the call does
			// nothing unless the border is already titled.
			int value = TitledBorder.LEADING;
			String j = justification.toLowerCase();
			if (j.equals("left"))
			{
				value = TitledBorder.LEFT;
			}
			else if (j.equals("centre") || j.equals("center"))
			{
				value = TitledBorder.CENTER;
			}
			else if (j.equals("right"))
			{
				value = TitledBorder.RIGHT;
			}
			else if (j.equals("trailing"))
			{
				value = TitledBorder.TRAILING;
			}
			((TitledBorder)border).setTitleJustification(value);
			container.repaint();
		}
	}

	public static void setBorderTitlePosition(JComponent container, String position)
	{
		Border border = container.getBorder();
		if (border instanceof TitledBorder && position != null)
		{
			// Unknown words, and "top" itself, give TitledBorder.TOP; revalidate follows because
			// the title position changes the insets.
			int value = TitledBorder.TOP;
			String p = position.toLowerCase();
			if (p.equals("above_top"))
			{
				value = TitledBorder.ABOVE_TOP;
			}
			else if (p.equals("below_top"))
			{
				value = TitledBorder.BELOW_TOP;
			}
			else if (p.equals("bottom"))
			{
				value = TitledBorder.BOTTOM;
			}
			else if (p.equals("above_bottom"))
			{
				value = TitledBorder.ABOVE_BOTTOM;
			}
			else if (p.equals("below_bottom"))
			{
				value = TitledBorder.BELOW_BOTTOM;
			}
			((TitledBorder)border).setTitlePosition(value);
			container.revalidate();
			container.repaint();
		}
	}

	//----------------------------------------------------------------------
	// Input
	//----------------------------------------------------------------------

	/**
	 * Allow or block input on the container and everything in it. Guido objects inside are set
	 * through their own setInputAllowed, other components are enabled or disabled. Acts only on
	 * a real change, which then fires "stateChanged" and the dependency event of the container.
	 */
	public static void setInputAllowed(GuidoUIObject container, boolean b)
	{
		Component comp = (Component)container;
		// Acting only on a change keeps repeated calls from firing duplicate events.
		if (comp.isEnabled() != b)
		{
			comp.setEnabled(b);

			GuidoLabel label = container.getGuidoLabel();
			// The label may be the container itself, so it is skipped to avoid setting the same
			// object twice.
			if (label != null && label != container)
			{
				label.setInputAllowed(b);
			}

			if (comp instanceof Container)
			{
				Component[] children = ((Container)comp).getComponents();
				for (int i = 0; i < children.length; i++)
				{
					setChildInputAllowed(children[i], b);
				}
			}

			// The events fire after the whole subtree is updated, so listeners see the final
			// state.
			container.fireGuidoActionEvent("stateChanged");
			container.fireGuidoDependencyEvent();
		}
	}

	private static void setChildInputAllowed(Component child, boolean b)
	{
		// Guido children get their own setInputAllowed, which handles their subtree and events;
		// plain components are enabled here and recursed into.
		if (child instanceof GuidoUIObject)
		{
			((GuidoUIObject)child).setInputAllowed(b);
		}
		else
		{
			child.setEnabled(b);
			if (child instanceof Container)
			{
				Component[] children = ((Container)child).getComponents();
				for (int i = 0; i < children.length; i++)
				{
					setChildInputAllowed(children[i], b);
				}
			}
		}
	}

	/**
	 * Input is allowed when the container is enabled and every Guido container above it allows
	 * input.
	 */
	public static boolean isInputAllowed(GuidoUIObject container)
	{
		Component comp = (Component)container;
		boolean flag = comp.isEnabled();
		if (flag)
		{
			// Recursion climbs through parent.isInputAllowed, so one disabled ancestor blocks
			// input everywhere below it.
			GuidoContainer parent = Guido.getContainer(comp);
			if (parent != null)
			{
				flag = parent.isInputAllowed();
			}
		}
		return flag;
	}

	//----------------------------------------------------------------------
	// Events
	//----------------------------------------------------------------------

	/**
	 * Fire the action of the given type on every Guido object in the container, depth first in
	 * component order.
	 */
	public static void fireGuidoActions(Container container, String type)
	{
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			// Each child fires before its own descendants, and siblings fire in component order.
			if (children[i] instanceof GuidoHasEventHandling)
			{
				((GuidoHasEventHandling)children[i]).fireGuidoActionEvent(type);
			}
			if (children[i] instanceof Container)
			{
				fireGuidoActions((Container)children[i], type);
			}
		}
	}

	/**
	 * Fire the dependency event of every Guido object in the container, so each dependent sees
	 * the current values.
	 */
	public static void fireGuidoDependencies(Container container)
	{
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			// Dependencies fire in the same depth-first order as fireGuidoActions.
			if (children[i] instanceof GuidoUIObject)
			{
				((GuidoUIObject)children[i]).fireGuidoDependencyEvent();
			}
			if (children[i] instanceof Container)
			{
				fireGuidoDependencies((Container)children[i]);
			}
		}
	}
}
