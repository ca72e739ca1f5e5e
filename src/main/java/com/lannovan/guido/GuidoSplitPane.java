/*
 * Wraps a Swing split pane so a JACL (Tcl) interpreter can script it. cmdProc passes each command
 * first to the object helper, then the container helper, then the callback helper, and finally to
 * the split-pane commands here; if none of them claims it, an unknown-method error is raised.
 * Children arrive through addGuidoObject, which fills the first pane, then the second, and ignores
 * any later ones. A scripted divider position is only stored, and the next componentResized
 * applies it. writeConfig saves the position back as a percentage followed by the last location.
 * Preferred size comes from a lazy sizer, which resizes and explicit size changes mark as changed.
 */
package com.lannovan.guido;

import com.lannovan.gui.Messager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JSplitPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclDouble;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/** GuidoSplitPane implements a Guido interface to the {@link JSplitPane} class.
 */
public class GuidoSplitPane extends JSplitPane implements Command, GuidoContainer, Configurable, LazySized {

	/**
	 * Names that scripts and saved configs use for the two orientations. setOrientationByString
	 * maps null or any other string to a horizontal split.
	 */
	public static final String HORIZONTAL_SPLIT_STRING = "HORIZONTAL_SPLIT";
	public static final String VERTICAL_SPLIT_STRING = "VERTICAL_SPLIT";

	private GuidoLabel label;

	private GuidoEventHandler guidoEventHandler = null;

	private boolean dependentSet;

	private GuidoAncestry ancestry = null;

	Object layoutConstraint = null;

	private boolean label_border;

	/**
	 * addedFirst and addedSecond record which slots are filled. fullPanes becomes true once both
	 * are set, and from then on addGuidoObject ignores further components.
	 */
	private boolean addedFirst = false;
	private boolean addedSecond = false;
	private boolean fullPanes = false;
	protected GuidoLazySizer sizer = null;

	/**
	 * Divider location waiting to be applied, in the string form that setDividerLocation(String)
	 * accepts. The first resize consumes it and sets it to null, so by default that resize centres
	 * the divider. A later script setDividerLocation stores a new value, which waits for the next
	 * resize.
	 */
	private String initialDividerLocation = "50%";
	/**
	 * Last divider location waiting to be applied, where -1 means none. The resize listener never
	 * clears it, so each resize queues it again.
	 */
	private int initialLastDividerLocation = -1;

	public GuidoSplitPane() {
		this(JSplitPane.HORIZONTAL_SPLIT);
	}

	public GuidoSplitPane(int orientation) {
		super(orientation);
		sizer = new GuidoLazySizer(this);
		// Widens the look-and-feel divider by half its width. width / 2 is integer division before
		// Math.ceil, so 10 becomes 15 and 9 becomes 13. A size of zero or less is left as it is.
		int width = getDividerSize();
		if (width > 0) {
			width += (int) Math.ceil(width / 2);
			setDividerSize(width);
		}
		label = null;
		label_border = false;
		guidoEventHandler = new GuidoEventHandler(this);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Marks the sizer so it recomputes preferred size after the size change.
				sizer.setSizeChanged(true);
				if (initialDividerLocation != null) {
					setDividerLocation(initialDividerLocation);
					initialDividerLocation = null;
				}
				if (initialLastDividerLocation >= 0) {
					final int lastDivLocn = initialLastDividerLocation;
					// JSplitPane.setDividerLocation records the previous position as the last
					// location. Setting the scripted value later in the event queue keeps it from
					// being overwritten by this resize's divider change.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setLastDividerLocation(lastDivLocn);
						}
					});
				}
			}
		});
	}

	/** jaclConstructor is the constructor function required by JACL.
	 */
	public GuidoSplitPane(Interp interp, String name, TclObject body) throws TclException {
		// Scripted instances always start horizontal; the setOrientation command changes that
		// afterwards.
		this(JSplitPane.HORIZONTAL_SPLIT);
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	/** Override toString() to show the package name of this class.
	 */
	public String toString() {
		StringBuffer details = new StringBuffer();
		details.append("(" + getClass().getName() + ")");
		details.append("[");
		details.append(paramString());
		details.append("]");
		return details.toString();
	}

	public String paramString() {
		StringBuffer params = new StringBuffer();
		params.append("name=" + getName());
		return params.toString();
	}

	public void setOrientationByString(String ostring) {
		int orientation = JSplitPane.HORIZONTAL_SPLIT;
		if (ostring != null) {
			if (ostring.equals(HORIZONTAL_SPLIT_STRING)) {
				orientation = JSplitPane.HORIZONTAL_SPLIT;
			} else if (ostring.equals(VERTICAL_SPLIT_STRING)) {
				orientation = JSplitPane.VERTICAL_SPLIT;
			}
		}
		setOrientation(orientation);
	}

	public String getOrientationString() {
		String ostring = HORIZONTAL_SPLIT_STRING;
		switch (getOrientation()) {
		case JSplitPane.HORIZONTAL_SPLIT:
			ostring = HORIZONTAL_SPLIT_STRING;
			break;
		case JSplitPane.VERTICAL_SPLIT:
			ostring = VERTICAL_SPLIT_STRING;
			break;

		}
		return ostring;
	}

	public void readConfig(BufferedReader in) throws IOException {
	}

	public void writeConfig(PrintWriter out, int indent) throws IOException {
		GuidoConfigTools.println(out, indent, "-orientation", getOrientationString());
		GuidoConfigTools.println(out, indent, "-expandable", isOneTouchExpandable());
		// divider location is written as a percentage of the maximum, followed by the last location
		double percentage = (double) getDividerLocation() / getMaximumDividerLocation() * 100D;
		// The cast truncates, so 149 of 300 gives 49.67 and writes "49% " followed by the last
		// location. A zero maximum gives NaN or infinity, which is written as 0 or
		// Integer.MAX_VALUE.
		String divLoc = (int) percentage + "% " + getLastDividerLocation();
		GuidoConfigTools.println(out, indent, "-divider_location", divLoc);

		GuidoConfigTools.println(out, indent, "-continuous_layout", isContinuousLayout());
		// Only a positive resize weight is written; zero, the JSplitPane default, is left out.
		if (getResizeWeight() > 0) {
			GuidoConfigTools.println(out, indent, "-resize_weight", getResizeWeight());
		}

	}

	public void cmdProc(Interp interp, TclObject argv[]) throws TclException {
		argv[0].toString();
		// argv must hold at least the object name and the method name; argv[1] selects the method.
		String cmd = argv[1].toString();
		// Dispatch order matters: a method name handled by an earlier helper never reaches
		// processSplitPaneMethods.
		if (!GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
			if (!GuidoContainerHelper.processContainerMethods(interp, argv, this)) {
				if (!GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
					if (!processSplitPaneMethods(interp, argv)) {
						throw new GuidoUnknownMethodException(interp, "GuidoSplitPane", getName(), cmd);
					}
				}
			}
		}

	}

	// ***********************GuidoObject*************************************/

	public GuidoObject getObject() {
		return GuidoObjectHelper.getObject(this);
	}

	public String getProcName() {
		return GuidoObjectHelper.getProcName(this);
	}

	public String getType_2() {
		return GuidoObjectHelper.getType(this);
	}

	// ***********************GuidoObject*************************************/
	// /Properties
	public void setGuidoLabel(String newLabel) {
		label = GuidoContainerHelper.setGuidoLabel(this, newLabel, label_border);
	}

	public GuidoLabel getGuidoLabel() {
		return GuidoContainerHelper.getGuidoLabel(label, label_border);
	}

	public String getLabelText() {
		return GuidoObjectHelper.getLabelText(this);
	}

	public String getLabelMLTKey() {
		return GuidoObjectHelper.getLabelMLTKey(this);
	}

	public void setWidthBaseChar(double x) {
		sizer.setWidthBaseChar(x);
	}

	public double getWidthBaseChar() {
		return sizer.getWidthBaseChar();
	}

	public void setHeightBaseChar(double y) {
		sizer.setHeightBaseChar(y);
	}

	public double getHeightBaseChar() {
		return sizer.getHeightBaseChar();
	}

	public Dimension getSuperPreferredSize() {
		return super.getPreferredSize();
	}

	public Dimension getPreferredSize() {
		// sizer is still null while the JSplitPane constructor runs, before the constructor body
		// assigns it, so a zero size is returned during that time.
		if (sizer == null)
			return new Dimension(0, 0);
		else
			return sizer.getPreferredSize();
	}

	public Dimension getMinimumSize() {
		return Guido.getMinimumSize();
	}

	public Dimension getMaximumSize() {
		return Guido.getMaximumSize();
	}

	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);
		// The same null guard applies here, because the superclass constructor may set sizes
		// before sizer exists.
		if (sizer != null) {
			sizer.setSizeChanged(true);
		}
	}

	public void setFontStyle(String style) {
		GuidoObjectHelper.setFontStyle(this, style);
	}

	public String getFontStyle() {
		return GuidoObjectHelper.getFontStyle(this);
	}

	public String getLayoutConstraint() {
		// The cast throws ClassCastException if a non-String constraint was stored.
		return (String) layoutConstraint;
	}

	public void setLayoutConstraint(Object constraint) {
		layoutConstraint = constraint;
	}

	public JToolTip createToolTip() {
		return GuidoObjectHelper.createToolTip(this);
	}

	public Point getToolTipLocation(MouseEvent me) {
		return GuidoObjectHelper.getToolTipLocation(this, me);
	}

	public String getToolTipText() {
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	public String getToolTipText(MouseEvent me) {
		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	// GuidoContainer methods

	public void setInputAllowed(boolean b) {
		GuidoContainerHelper.setInputAllowed(this, b);
	}

	public boolean isInputAllowed() {
		return GuidoContainerHelper.isInputAllowed(this);
	}

	public void setDependent(Object obj) {
		if (dependentSet == false) {
			dependentSet = true;
		}
		if (obj instanceof GuidoObject) {
			GuidoUIObject guidoUIObject = (GuidoUIObject) obj;
			// Adds the dependent object's dependency listener to this pane's handler, so events
			// fired here reach that object.
			this.addGuidoListener(guidoUIObject.getGuidoEventHandler()
					.getGuidoDependencyListener());
		}
	}

	public void addGuidoListener(GuidoEventListener l) {
		guidoEventHandler.addGuidoListener(l);
	}

	public void removeGuidoListener(GuidoEventListener l) {
		guidoEventHandler.removeGuidoListener(l);
	}

	public void fireGuidoActionEvent(String type) {
		guidoEventHandler.fireGuidoActionEvent(type);
	}

	public void fireGuidoDependencyEvent() {
		guidoEventHandler.fireGuidoDependencyEvent();
	}

	public void fireGuidoValidationEvent() {
		guidoEventHandler.fireGuidoValidationEvent();
	}

	public GuidoEventHandler getGuidoEventHandler() {
		return guidoEventHandler;
	}

	public Ancestry getAncestry() {
		// Created on first request and cached for later calls.
		if (ancestry == null) {
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	public void guidoObjectCleanup() {
		GuidoObjectHelper.guidoObjectCleanup(this);
		if (guidoEventHandler != null) {
			// The field takes whatever cleanup returns; the other event methods here call through
			// the field without a null check.
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	public void addGuidoObject(Object obj) {
		Component component = (Component) obj;
		// The cast comes before the null check, so a non-Component argument throws
		// ClassCastException. A null argument, or any call once both panes are full, changes
		// nothing.
		if ((component != null) && (fullPanes == false)) {
			if (!addedFirst) {
				if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
					setLeftComponent(component);
				} else {
					setTopComponent(component);
				}
				addedFirst = true;
			} else if (!addedSecond) {
				if (getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
					setRightComponent(component);
				} else {
					setBottomComponent(component);
				}
				addedSecond = true;
			}
			fullPanes = (addedFirst && addedSecond);
		}
	}

	public void addGuidoObject(Object obj, Object constraint) {
		// The constraint is ignored; placement depends only on the order of adds.
		addGuidoObject((Component) obj);
	}

	/**
	 * Does nothing, so a filled slot stays marked as filled.
	 */
	public void removeGuidoObject(Object obj) {
	}

	public void setBorder(String type, boolean label_flag) {

		// label_border keeps whatever the helper returns; setGuidoLabel and getGuidoLabel pass it
		// on.
		label_border = GuidoContainerHelper.setBorder(this, label, type, label_flag);
	}

	public void setBorderTitleAlignment(String justification) {
		GuidoContainerHelper.setBorderTitleAlignment(this, justification);
	}

	public void setBorderTitlePosition(String position) {
		GuidoContainerHelper.setBorderTitlePosition(this, position);
	}

	public void setDividerLocation(String location) {
		try {
			// "30%" becomes 0.3 and goes to the proportional setter. "200" is taken as pixels. A
			// value that fails to parse, such as "50% 120", is logged at debug level and ignored.
			if (location.endsWith("%")) {
				String percentage = location.substring(0, location.length() - 1);
				double val = Double.parseDouble(percentage) / 100;
				setDividerLocation(val);
			} else {
				setDividerLocation(Integer.parseInt(location));
			}
		} catch (NumberFormatException e) {
			Messager.debug("illegal divider location " + location);
		}
	}

	/**
	 * Returns false for any name not listed here, so cmdProc can report an unknown method. A known
	 * name with the wrong argument count throws an invalid-signature error.
	 */
	private boolean processSplitPaneMethods(Interp interp, TclObject argv[]) throws TclException {
		boolean processed = true;
		int argc = argv.length;
		argv[0].toString();
		String cmd = argv[1].toString();
		if (cmd.equals("setOrientation")) {
			if (argc != 3) {
				throw new GuidoInvalidSignatureException(interp, "setOrientation", getType_2(), getName(),
						Guido.getMethodSignature("setOrientation"));
			}
			setOrientationByString(argv[2].toString());
		} else if (cmd.equals("getOrientation")) {
			if (argc != 2) {
				throw new GuidoInvalidSignatureException(interp, "getOrientation", getType_2(), getName(),
						Guido.getMethodSignature("getOrientation"));
			}
			interp.setResult(TclString.newInstance(getOrientationString()));
		} else if (cmd.equals("setDividerLocation")) {
			if ((argc != 3) && (argc != 4)) {
				throw new GuidoInvalidSignatureException(interp, "setDividerLocation", getType_2(), getName(),
						Guido.getMethodSignature("setDividerLocation"));
			}
			// The divider does not move here; the value waits for the next componentResized. A
			// non-integer fourth argument makes TclInteger.get throw a TclException, which
			// propagates to the caller.
			initialDividerLocation = argv[2].toString();
			if (argv.length == 4) {
				initialLastDividerLocation = TclInteger.get(interp, argv[3]);
			}
		} else if (cmd.equals("getDividerLocation")) {
			if (argc != 2) {
				throw new GuidoInvalidSignatureException(interp, "getDividerLocation", getType_2(), getName(),
						Guido.getMethodSignature("getDividerLocation"));
			}
			// Reports the current position in pixels, not the stored string.
			interp.setResult(TclInteger.newInstance(getDividerLocation()));
		} else if (cmd.equals("setOneTouchExpandable")) {
			if (argc != 3) {
				throw new GuidoInvalidSignatureException(interp, "setOneTouchExpandable", getType_2(), getName(),
						Guido.getMethodSignature("setOneTouchExpandable"));
			}
			// An invalid boolean string leaves the setting unchanged: the TclException is
			// swallowed, and the command still counts as processed.
			try {
				setOneTouchExpandable(Guido.stringToBoolean(interp, argv[2].toString()));
			} catch (TclException e) {
			}
		} else if (cmd.equals("isOneTouchExpandable")) {
			if (argc != 2) {
				throw new GuidoInvalidSignatureException(interp, "isOneTouchExpandable", getType_2(), getName(),
						Guido.getMethodSignature("isOneTouchExpandable"));
			}
			interp.setResult(TclBoolean.newInstance(isOneTouchExpandable()));
		} else if (cmd.equals("setContinuousLayout")) {
			if (argc != 3) {
				throw new GuidoInvalidSignatureException(interp, "setContinuousLayout", getType_2(), getName(),
						Guido.getMethodSignature("setContinuousLayout"));
			}
			try {
				setContinuousLayout(Guido.stringToBoolean(interp, argv[2].toString()));
			} catch (TclException e) {
			}
		} else if (cmd.equals("isContinuousLayout")) {
			if (argc != 2) {
				throw new GuidoInvalidSignatureException(interp, "isContinuousLayout", getType_2(), getName(),
						Guido.getMethodSignature("isContinuousLayout"));
			}
			interp.setResult(TclBoolean.newInstance(isContinuousLayout()));
		} else if (cmd.equals("setResizeWeight")) {
			if (argc != 3) {
				throw new GuidoInvalidSignatureException(interp, "setResizeWeight", getType_2(), getName(),
						Guido.getMethodSignature("setResizeWeight"));
			}
			// A non-numeric weight is ignored in the same way. A weight outside 0 to 1 makes
			// JSplitPane throw IllegalArgumentException, which is not caught here.
			try {
				setResizeWeight(TclDouble.get(interp, argv[2]));
			} catch (TclException e) {
			}
		} else {
			processed = false;
		}
		return processed;
	}

	/**
	 * A free-form per-instance property map that this class itself never reads. As a HashMap, it
	 * keeps a single value per key, and a later put replaces an earlier one.
	 */
	private Map<String, Object> guido_properties = new HashMap<String, Object>();

	/** Set a named property to a value
	 */
	public void setGuidoProperty(String key, Object value) {
		guido_properties.put(key, value);
	}

	/** Get an named property, or null if not set
	 */
	public Object getGuidoProperty(String key) {
		return guido_properties.get(key);
	}

	/** Clear any set properties
	 */
	public void clearGuidoProperties() {
		guido_properties.clear();
	}

}
