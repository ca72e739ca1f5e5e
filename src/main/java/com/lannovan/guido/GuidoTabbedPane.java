package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTranslator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Implementation of a Jacl GuidoTabbedPane widget
 */
@SuppressWarnings("serial")
public class GuidoTabbedPane
        extends JTabbedPane
        implements Command, GuidoContainer, Configurable, LazySized {

    /** guido constraint tab smith horizontal */
    public static final int HORIZONTAL = 0;

    /** guido constraint tab smith vertical */
    public static final int VERTICAL = 1;

    /** guido constraint tab flow left to right */
    public static final int LEFT_TO_RIGHT = 0;

    /** guido constraint tab flow top to bottom */
    public static final int TOP_TO_BOTTOM = 1;

    /** label of this container */
    private GuidoLabel label;

    /** Guido event handler */
    private GuidoEventHandler guidoEventHandler = null;

    private boolean dependentSet;

    /** Parents ancestry tree */
    private GuidoAncestry ancestry = null;

    /** constraint linked to this GuidoObject */
    Object layoutConstraint = null;

    /** specifies if label has a titled border */
    private boolean label_border;

    /** the selected index that should be activate */
    private int indexSelectPending = -1;

    /** calculates the preferred size of this component */
    protected GuidoLazySizer sizer;

    /* GuidoTabbedPane */

    /**
     * Returns name of component panel to be displayed under a frame.
     * Default implementation.  Component subclasses should overwrite this
     * method to get better display.
     *
     * @param tab_index  currently selected tabbed pane
     *
     * @return tab pane name
     */
    public String getPaneName (Object tab_index) {
        // The default just prints the argument, e.g. Integer 3 gives "3".
        return tab_index.toString();
    }

    /**
     * Sets a pane as disabled or enabled.
     *
     * @param i index of tab plane 0 based
     * @param tabbed_pane true to enable the pane
     */
    public void setTabbedPane (int i, boolean tabbed_pane) {
        // true enables the tab at index i and false disables it.
        setEnabledAt(i,tabbed_pane);
    }

    /**
     * public constructor
     */
    public GuidoTabbedPane ()
    {
        super();

        sizer				= new GuidoLazySizer(this);
        setAlignmentX		(Component.LEFT_ALIGNMENT);
        setAlignmentY		(Component.TOP_ALIGNMENT);
        label				= null;
        label_border		= false;
		guidoEventHandler	= new GuidoEventHandler(this);
        // Tab titles are drawn in the bold form of the default font.
        setFont 			(getFont().deriveFont(Font.BOLD));
        addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                // Any resize makes the sizer's cached size stale.
                sizer.setSizeChanged(true);
            }
            public void componentMoved(ComponentEvent e) {}
            public void componentShown(ComponentEvent e) {}
            public void componentHidden(ComponentEvent e) {}
        });

        // add Mouse Wheel support
        addMouseWheelListener(new MouseWheelTabbedPaneListener(this));
    }

    public GuidoTabbedPane (Interp interp, String procName,
                            TclObject argList)
            throws TclException {
        this();
        // Reset to -1 so setSelectedIndex commands issued by the construction script are held
        // until all tabs exist.
        indexSelectPending = -1;
        GuidoObjectHelper.jaclConstructor(this, interp, procName, argList);
        // Apply the held index only if the script asked for one; otherwise the default selection
        // is kept.
        if(indexSelectPending > -1){
            setSelectedIndex(indexSelectPending);
        }
        // Construction is finished, so from here on setSelectedIndex commands are applied at once
        // instead of being held back.
        indexSelectPending = 0;

    }

    /**
     * Object toString
     *
     * @return string with object description
     */
    public String toString()
    {
        // Produces e.g. "(com.lannovan.guido.GuidoTabbedPane)[name=tabs1]".
        StringBuffer details = new StringBuffer();

        //toString
        details.append("(" + getClass().getName() + ")");
        //parameters
        details.append("[");
        details.append(paramString());
        details.append("]");

        //return details String
        return(details.toString());
    }

    /**
     * Object toString
     *
     * @return string with object description
     */
    public String paramString()
    {
        StringBuffer params = new StringBuffer();

        params.append("name=" + getName());

        return(params.toString());

    }


    public void removeTabAt(int index) {
        // must create memory of removed item
        GuidoForm f = (GuidoForm)Guido.getFrameForComponent(this);
        // Recorded before removal, while the index still refers to the tab being removed. The
        // frame must be a GuidoForm and the tab component a Container, or the casts throw
        // ClassCastException.
        f.addRemovedContainer(this, (Container)getComponentAt(index));
        super.removeTabAt(index);
    }

    /**
     * Implementation of Tcl command defined for this tabbed pane
     *
     * @param interp the Jacl interpreter
     * @param argv parameter list
     */
    public void cmdProc(Interp interp, TclObject[] argv)
            throws TclException {

        String cmd;
        argv[0].toString();
        cmd    = argv[1].toString();
        final Object f;

        // The shared helpers get first claim on each command name, so a name they handle never
        // reaches the branches below. argv must hold at least the widget and the command name.
        if (true == GuidoObjectHelper.processObjectMethods(interp, argv, this))
        {
            // process in GuidoObjectHelper
        }
        else if (true == GuidoContainerHelper.processContainerMethods(interp, argv, this))
		{
			// process in GuidoContainerHelper
        }
        else if (true == GuidoEventHandler.processCallbackMethods(interp, argv, this))
		{
			// process in GuidoEventHandler
        }
		else if (cmd.equals("getSelectedIndex"))
		{
			if (argv.length != 2)
                throw new GuidoInvalidSignatureException(interp, "getSelectedIndex", getType_2(), getName(), Guido.getMethodSignature("getSelectedIndex"));
			interp.setResult(TclInteger.newInstance(getSelectedIndex()));
		}
		else if (cmd.equals("setSelectedIndex"))
		{
			if (argv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setSelectedIndex", getType_2(), getName(),  Guido.getMethodSignature("setSelectedIndex"));

			int position = TclInteger.get(interp, argv[2]);
			// -1 means the Tcl constructor is still running; the index is only stored and applied
			// once construction ends. If several calls arrive, only the last one is applied.
			if(indexSelectPending == -1){
			      indexSelectPending = position;
			}else{
				setSelectedIndex(position);
			}
		}
        else if (cmd.equals("getTabCount"))
        {
            if (argv.length != 2)
                throw new GuidoInvalidSignatureException(interp, "getTabCount", getType_2(), getName(), Guido.getMethodSignature("getTabCount"));

            interp.setResult(TclInteger.newInstance(getTabCount()));
        }
        else if (cmd.equals("insertTabAt"))
        {
            if (argv.length != 4)
                throw new GuidoInvalidSignatureException(interp, "insertTabAt", getType_2(), getName(), Guido.getMethodSignature("insertTabAt"));

            Icon  icon  = null;
            int   position = TclInteger.get(interp, argv[2]);
            Component  c   = (Component)ReflectObject.get(interp, argv[3]);

            // c must be a Component that is also a GuidoUIObject. The icon comes only from its
            // label, so a component without a label gets no icon.
            if (((GuidoUIObject)c).getGuidoLabel() != null)
                icon = ((GuidoUIObject)c).getGuidoLabel().getIcon();

            String label   = ((GuidoUIObject)c).getLabelText();
            String toolTip = ((GuidoUIObject)c).getToolTipText();

            insertTab(label, icon, c, toolTip, position);
        }
        else if (cmd.equals("removeTabAt"))
        {
            if (argv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "removeTabAt", getType_2(), getName(), Guido.getMethodSignature("removeTabAt"));

            int position = TclInteger.get(interp, argv[2]);
			// make sure the tabbed pane container is in the right size
			int oldRunCount = getTabRunCount();
            removeTabAt(position);
			/* adjust window dimensions */
			f = Guido.getFrameForComponent(this);
			if (isVisible() && f instanceof Window)
			{
				// Deferred so the check runs after the tab layout has been updated. The window is
				// packed only when the tabs wrapped into a different number of rows.
				SwingUtilities.invokeLater (new Runnable() {
					public void run () {
						// If the run count is unchanged, the window keeps its size.
						if (oldRunCount != getTabRunCount())
						{
							revalidate();
							((Window) f).pack();
						}
					}
				});
			}
        }
        else if (cmd.equals("setTabPosition"))
        {
            if (argv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "setTabPosition", getType_2(), getName(), Guido.getMethodSignature("setTabPosition"));

            setTabPosition(argv[2].toString());
        }
        else if (cmd.equals("setTabbedPane"))
        {
            if (argv.length != 4)
                throw new GuidoInvalidSignatureException(interp, "setTabbedPane", getType_2(), getName(), Guido.getMethodSignature("setTabbedPane"));

            setTabbedPane(TclInteger.get(interp, argv[2]), Guido.stringToBoolean(interp, argv[3].toString()));
        }
        else if (cmd.equals("getPaneName"))
        {
            if (argv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "getPaneName", getType_2(), getName(), Guido.getMethodSignature("getPaneName"));

            // The index is boxed to an Integer, so by default index 2 gives "2".
            interp.setResult(getPaneName(Integer.valueOf(TclInteger.get(interp, argv[2])) ));
        }
        else if (cmd.equals("getTitleAt"))
        {
            if (argv.length != 3)
                throw new GuidoInvalidSignatureException(interp, "getTitleAt", getType_2(), getName(), Guido.getMethodSignature("getTitleAt"));

            interp.setResult(getTitleAt(TclInteger.get(interp, argv[2])));
        }
        else if (cmd.equals("getProcName"))
        {
            if (argv.length != 2)
                throw new GuidoInvalidSignatureException(interp, "getProcName", getType_2(), getName(), Guido.getMethodSignature("getProcName"));

            interp.setResult(TclString.newInstance(getProcName()));
        }
		else if (cmd.equals("setTitleAt"))
		{
			if (argv.length != 4)
                throw new GuidoInvalidSignatureException(interp, "setTitleAt", getType_2(), getName(), Guido.getMethodSignature("setTitleAt"));

			/* make sure the tabbed pane container is in the right size */
			int oldRunCount = getTabRunCount();
            setTitleAt (TclInteger.get(interp, argv[2]), argv[3].toString());
			/* adjust window dimensions */
			f = Guido.getFrameForComponent(this);
			if (isVisible() && f instanceof Window)
			{
				SwingUtilities.invokeLater (new Runnable() {
					public void run () {
						if (oldRunCount != getTabRunCount())
						{
							revalidate();
							((Window) f).pack();
						}
					}
				});
			}
		}
        else
			throw new GuidoUnknownMethodException(interp, "GuidoTabbedPane", getName(), cmd);

    }


    /**
     * Sets the tab position of the tabbed pane
     * TOP, LEFT, BOTTOM, RIGHT
     * @param position String which specefies the new tab position
     */
    public void setTabPosition(String position) {
        // Matching ignores case; any other value leaves the placement unchanged.
        if (position.equalsIgnoreCase("top")) {
            this.setTabPlacement(JTabbedPane.TOP);
        } else if (position.equalsIgnoreCase("bottom")) {
            this.setTabPlacement(JTabbedPane.BOTTOM);
        } else if (position.equalsIgnoreCase("left")) {
            this.setTabPlacement(JTabbedPane.LEFT);
        } else if (position.equalsIgnoreCase("right")) {
            this.setTabPlacement(JTabbedPane.RIGHT);
        }
    }

    /**
     * Read object configuration (attributes) from a stream
     *
     * @param in  an input stream reader to extract data from
     */
    public void readConfig (BufferedReader in) throws IOException
    {
        Guido.debug (this, " readConfig " + this);
    }


    /**
     * Write object configuration (attributes) to a stream
     *
     * @param out   an output strem to dump data to
     * @param indent  indentation
     *
     */
    public void writeConfig (PrintWriter out, int indent) throws IOException
    {
        Guido.debug (this, " writeConfig " + this);
    }

    /* GuidoTabbedPane */

    /**
     * Add a Guido Component (GuidoForm, GuidoTableTabbedPane, GuidoTablePanel or GuidoTabbedPane)
     * to another container.
     *
     * @param obj Guido Component to add to the container
     */
    public void addGuidoObject (Object obj) {

		// Objects that are not Components add no tab, but the pane is still invalidated.
		if (obj instanceof Component)
		{
			final Component comp = (Component) obj;
			String tabname = "tab " + comp.getName() + " ";
			String tabtooltiphandlername = tabname + "tooltip mlt handler";
			String tabtitlehandlername = tabname + "title mlt handler";
			String resizehandlername = "resize mlt handler";
			GuidoUIObject guidoObject = null;
			GuidoLabel guidoLabel = null;
			String tooltip = null;
			String tooltipKey = null;
			if (obj instanceof GuidoUIObject)
			{
				guidoObject = (GuidoUIObject) obj;
				guidoLabel = guidoObject.getGuidoLabel();
				tooltip = guidoObject.getToolTipText();
				// Tooltip text and tooltip key fall back to the component's label when the
				// component has none of its own.
				tooltipKey = (String) guidoObject.getGuidoProperty("tooltip mlt key");
				if (tooltip == null && guidoLabel != null)
					tooltip = guidoLabel.getToolTipText();
				if (tooltipKey == null && guidoLabel != null)
					tooltipKey = (String) guidoLabel.getGuidoProperty("tooltip mlt key");
			}
			final Object f = Guido.getFrameForComponent(this);
			// Taken before addTab, so the resize handler can tell whether the new tab changed the
			// number of tab runs.
			final int oldRunCount = getTabRunCount();
			GuidoMLTHandler tooltip_handler = null;
			String titleKey = null;
			GuidoMLTHandler title_handler = null;
			GuidoMLTHandler resize_handler = null;
			MLTranslator mlt = ClientManager.getMLT();
			// Every tab holds a BorderLayout wrapper around the component rather than the
			// component itself, which is why getTabIndex also matches on the parent.
			final Container compContainer = new Container();
			compContainer.setLayout(new BorderLayout());
			compContainer.add(comp, BorderLayout.CENTER);
			// Without a label, the tab is titled with the component name and has no icon or
			// tooltip.
			if (guidoLabel == null)
				addTab(comp.getName(), compContainer);
			else
			{
				addTab(guidoLabel.getText(), guidoLabel.getIcon(), compContainer, tooltip);
				titleKey = guidoLabel.getMLTKey();
				if (guidoLabel.useMLT() && mlt != null)
				{
					title_handler = new GuidoMLTHandler()
					{
						public void applyTranslatedText(String text)
						{
							// comp is not the tab component itself, so it is found through its
							// wrapper; the check skips tabs removed since registration.
							if (getTabIndex(comp) != -1)
								setTitleAt(getTabIndex(comp), text);
						}
					};
				}
				else
				{
					// Without translation the tab title becomes the label's MLT key, replacing the
					// label text set by addTab.
					if (getTabIndex(comp) != -1)
						setTitleAt(getTabIndex(comp), titleKey);
				}
			}
			if (tooltipKey != null && mlt != null)
			{
				tooltip_handler = new GuidoMLTHandler()
				{
					public void applyTranslatedText(String text)
					{
						// The wrapper is the tab component, so it matches directly.
						if (getTabIndex(compContainer) != -1)
							setToolTipTextAt(getTabIndex(compContainer), text);
					}
				};
			}
			resize_handler = new GuidoMLTHandler()
			{
				public void applyTranslatedText(String text)
				{
					// When shown inside a Window, the window is packed only if the tab runs
					// changed, so it grows or shrinks with the tab rows.
					if (isVisible() && f instanceof Window)
					{
						SwingUtilities.invokeLater (new Runnable() {
							public void run () {
								if (oldRunCount != getTabRunCount())
								{
									revalidate();
									((Window) f).pack();
								}
							}
						});
					}
					else
					{
						revalidate();
						repaint();
					}
				}
			};
			if (tooltip_handler != null)
				mlt.registerGuidoTranslation(tooltipKey, tooltip_handler);
			if (title_handler != null)
				mlt.registerGuidoTranslation(titleKey, title_handler);
			// With a translator, the resize check runs on each language sync; without one it runs
			// once now. The text argument is ignored.
			if (resize_handler != null && mlt != null)
				mlt.registerSync(resize_handler);
			else
				resize_handler.applyTranslatedText(null);
        }
        // Marks this pane for layout again after a tab has been added.
        invalidate();
    }

    /**
     * Add a Guido Component (GuidoForm, GuidoTableTabbedPane, GuidoTablePanel or GuidoTabbedPane)
     * to another container.
     *
     * @param obj Guido Component to add to the container
     * @param constraint The constraint for location and string(type or col)
     */
    public void addGuidoObject (Object obj, Object constraint) {

        // GuidoTabbedPane does nothing with the constraints
        addGuidoObject (obj);
    }


    /**
     * Remove a Guido Component (GuidoForm, GuidoTableTabbedPane, GuidoTablePanel,
     * GuidoTabbedPane) to another container.
     *
     * @param obj
     *            the GuidoComponent to be removed from this container
     */
    public void removeGuidoObject (Object obj) {

        int index = getTabIndex((Component) obj);
        if (index != -1)
            remove(getComponentAt(index));
        else
            remove((Component) obj);
    }

    /**
     * set the border for this container
     *
     * @param type - SOLID - LINE etc
     * @param label_flag - specifies if the label has a titled border
     */
    public void setBorder(String type, boolean label_flag)
    {
        label_border = GuidoContainerHelper.setBorder(this, label, type, label_flag);
    }

    /**
     * set a new border title alignment
     *
     * @param justification - specifies the justification on the titled border
     */
    public void setBorderTitleAlignment(String justification)
    {
        GuidoContainerHelper.setBorderTitleAlignment(this, justification);
    }

    /**
     * set a new label position
     *
     * @param position - specifies the position on the titled border
     */
    public void setBorderTitlePosition(String position)
    {
        GuidoContainerHelper.setBorderTitlePosition(this, position);
    }

    /* GuidoObject */

    @Override
	public GuidoObject getObject() {

		return GuidoObjectHelper.getObject(this);
	}

	/**
	 * Returns jacl procedure name associated with component
	 *
	 * @return jacl pocedure name
	 */
	public String getProcName() {

		return GuidoObjectHelper.getProcName(this);
	}

	/**
	 * Returns GuidoObject type: one of defined objects
	 *
	 * @return GuidoObject type: one of guido components
	 */
	public String getType_2() {

		return GuidoObjectHelper.getType(this);
	}

	/* Mutable */

	/**
	 * Set a label for the container
	 * (LineBorder will be used)
	 *
	 * @param newLabel the label to be set
	 */
	public void setGuidoLabel(String newLabel) {

		label = GuidoContainerHelper.setGuidoLabel(this, newLabel, label_border);
	}

	/**
	 * returns the guido label
	 *
	 * @return The guido label
	 */
	public GuidoLabel getGuidoLabel() {

		return GuidoContainerHelper.getGuidoLabel(label, label_border);
	}

	/**
	 * Returns a string with label text
	 *
	 * @return label text.
	 */
	public String getLabelText() {

		return GuidoObjectHelper.getLabelText(this);
	}

    /**
     * Returns a string of label mlt key
     *
     * @return label mlt key
     */
    public String getLabelMLTKey() {

        return GuidoObjectHelper.getLabelMLTKey(this);
    }

    /* LazySized */

    /**
	 * Set the width size used to calculate preferred size
	 *
	 * @param x Width size to set for the component
	 */
	public void setWidthBaseChar(double x) {

		sizer.setWidthBaseChar(x);
	}

	/**
	 * Retreives the width size for the component
	 *
	 * @return width size
	 */
	public double getWidthBaseChar() {

		return sizer.getWidthBaseChar();
	}

	/**
	 * Set the Height size used to calculate preferred size
	 *
	 * @param y Height size to set for the component
	 */
	public void setHeightBaseChar(double y) {

		sizer.setHeightBaseChar(y);
	}

	/**
	 * Retreives the Height size for the component
	 *
	 * @return height size
	 */
	public double getHeightBaseChar() {

		return sizer.getHeightBaseChar();
	}

	/**
	 * This method really get the superclass preferredSize
	 *
	 * @return the superclass's preferred size
	 */
	public Dimension getSuperPreferredSize() {
		// Lets the pane's own size be reached while getPreferredSize is overridden to use the
		// sizer.
		return super.getPreferredSize();
	}

	/**
    * returns the preferred size of the tabbed pane
    * as calculated by the lazy sizer
	 *
	 * @return the preffered size of the tabbed pane
	 */
	public Dimension getPreferredSize() {

		// Size comes from the lazy sizer, not from JTabbedPane's own layout.
		return sizer.getPreferredSize();
	}

	/**
    * returns the minimum size of the tabbed pane
    * The minimum size is considered to be the preferred size
	 *
	 * @return the minim size of the tabbed pane
	 */
	public Dimension getMinimumSize() {

		// Minimum, maximum and preferred sizes are the same, so layouts cannot stretch or shrink
		// the pane.
		return getPreferredSize();
	}

	/**
    * returns the maximum size of the tabbed pane
    * The maximum size is considered to be the preferred size
	 *
	 * @return the maximum size of the tabbed pane
	 */
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	/**
	 * Set the preferred size for the tabbed pane, invalidate size calculations
	 *
	 * @param d preferred size
	 */
	public void setPreferredSize(Dimension d) {

		super.setPreferredSize(d);
		// Marks the cached size as stale so the sizer recomputes it.
		sizer.setSizeChanged(true);
	}

	/* Fonts */

	/**
	 * Sets component's font style
	 * @param style String x*8 of 'x' or ' '
	 */
	public void setFontStyle(String style) {

		GuidoObjectHelper.setFontStyle(this, style);
	}

	/**
	 * Gets component's font style
	 * @return String x*8 of 'x' or ' '
	 */
	public String getFontStyle() {

		return GuidoObjectHelper.getFontStyle(this);
	}

	/**
	 * Gets component's layout constraint
	 * @return String with constraint
	 */
	public String getLayoutConstraint() {

		// Only String constraints can be read back. Any other object stored through
		// setLayoutConstraint makes this cast throw ClassCastException.
		return (String) layoutConstraint;
	}

    /**
    * Sets component's layout constraint
    * @param constraint constraint to apply
    */
    public void setLayoutConstraint(Object constraint) {

        this.layoutConstraint = constraint;
    }

	/**
	 * Create the tool tip for this component
	 *
	 * @return tooltip for this component with new font
	 */
	public JToolTip createToolTip() {

		return GuidoObjectHelper.createToolTip(this);
	}

	/**
	 * Gets the tool tip location for this component.
	 *
	 * @param me a MouseEvent
	 * @return the location of the tool tip
	 */
	public Point getToolTipLocation(MouseEvent me) {

		return super.getToolTipLocation(me);
	}

	/**
	 * Get the tool tip text for this component.
	 *
	 * @return a string containing the tool tip text for this component with new font
	 */
	public String getToolTipText() {

		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
	}

	/**
	 * Gets the tool tip text for this component.
	 *
	 * @param me a MouseEvent
	 * @return a string containing the tool tip text for this component with new font
	 */
	public String getToolTipText(MouseEvent me) {

		return GuidoObjectHelper.getToolTipText(this, super.getToolTipText(me));
	}

	/* InputAllowed */

	/**
	 * Sets child component to allow/avoid data input
	 *
	 * @param b if true, data input will be allowed
	 */
	public void setInputAllowed(boolean b) {

		GuidoContainerHelper.setInputAllowed(this, b);

		// allow recalculation of containers layout
		if (!b)
		{
			// Disabling input can change child sizes, so the parent lays itself out again. A
			// parent must exist when b is false.
			Component p = this.getParent();
			p.invalidate();
			p.validate();
			p.repaint();
		}
	}

	/**
	 * Returns whether data input is allowed
	 *
	 * @return true if data input is allowed
	 */
	public boolean isInputAllowed() {

		return GuidoContainerHelper.isInputAllowed(this);
	}

	/* MethodDependent */

	/**
	 * Attach to set of objects whose changes needs to be reported
	 *
	 * @param obj dependent object
	 */

	public void setDependent(Object obj) {

		/* Add listener for parent trickling */
		if (!dependentSet)
			dependentSet = true;

		/* watch changes on siblings */
		if (obj instanceof GuidoUIObject)
			this.addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener());
	}

    /**
     * new signal add guido listener
     * add a GuidoEventListener to the listener list of the GuidoEventHandler
     *
     * @param lis the GuidoEventListener
     */
    public void addGuidoListener(GuidoEventListener lis) {

        // setDependent puts other objects' dependency listeners here, so this pane's events reach
        // its dependents.
        guidoEventHandler.addGuidoListener(lis);
    }

    /**
     * new signal remove guido listener
     * removes a GuidoEventListener from the listener list of the GuidoEventHandler
     *
     * @param lis the GuidoEventListener
     */
    public void removeGuidoListener(GuidoEventListener lis) {

        guidoEventHandler.removeGuidoListener(lis);
    }

    /**
     * methode to fire a GuidoActionEvent
     * to every registered listener of the event handler
     */
    public void fireGuidoActionEvent(String type) {

        guidoEventHandler.fireGuidoActionEvent(type);
    }

    /**
     * GuidoEventHandler fires Guido Dependency Event
     */
    public void fireGuidoDependencyEvent() {

        guidoEventHandler.fireGuidoDependencyEvent();
    }

    /** GuidoEventHandler fires Guido Validation Event */
    public void fireGuidoValidationEvent() {

        guidoEventHandler.fireGuidoValidationEvent();
    }

    /**
     * Gets the event handler responsible with attached listeners
     * This method may be reimplemented by composite components (like GuidoSpinner)
     * which want to establish a common ground for adding listeners
     */
    public GuidoEventHandler getGuidoEventHandler() {
        return guidoEventHandler;
    }

    /* Ancestry */

    /* one time parent ancestry bootstrap method */
    public Ancestry getAncestry() {
        // Created on first request and reused after that.
        if (ancestry == null)
            ancestry = new GuidoAncestry(this);

        return ancestry;
    }

    /**
     * Used as finalizer for making sure all references are freed and gc happens properly
     */
    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);
        // The handler is replaced by whatever cleanup returns. The null check allows this method
        // to run more than once.
        if (guidoEventHandler != null)
            guidoEventHandler = guidoEventHandler.cleanup();
    }

     /**
     * Selects the tab with the given index and schedules a
     * revalidation and repaint of the tabbed pane.
     *
     * @see javax.swing.JTabbedPane#setSelectedIndex
     */
    public void setSelectedIndex(int index) {
        super.setSelectedIndex(index);
        // Deferred so the repaint happens after Swing has processed the selection change.
        SwingUtilities.invokeLater (new Runnable() {
            public void run () {
                revalidate();
                repaint();
            }
        });
    }

    /**
     * Return the index of a specific tab number
     * @param comp The component of the tab
     * @return Int for the index in the tabbedpane. Returns -1 if not found
     */
    public int getTabIndex(Component comp)
    {
        int index;
        // Null input gives -1, the same as not found, so callers need only one check.
        if (comp == null)
            return -1;
        for (index = 0; index < getTabCount(); index++)
        {
            // A tab matches either when comp is its component or when comp sits in the wrapper
            // that addGuidoObject creates.
            if (getComponentAt(index) == comp || getComponentAt(index) == comp.getParent())
                return index;
        }
        return -1;
    }

	/**
	 * A key that has never been set reads back as null, the same as a key stored with a null
	 * value.
	 */
	private Map<String, Object> guido_properties = new HashMap<String, Object>();

	/**
	 * Store a named property in this GuidoObject.
	 *
	 * @param key -> any string to be used as key for the following value.
	 * @param value -> any object associated with key
	 */
	public void setGuidoProperty(String key, Object value)
	{
	   guido_properties.put(key, value);
	}

	/**
	 * Retrieve a named property recorded in this GuidoObject
	 * @param key - the access string used to record it
	 */
	public Object getGuidoProperty(String key)
	{
	   return(guido_properties.get(key));
	}

	/**
	* Clears all properties recorded in this GuidoObject.
	*/
	public void clearGuidoProperties()
	{
	   guido_properties.clear();
	}

    /**
     * Inner class which adds tab selection functionality using the mouse wheel
     */
    private class MouseWheelTabbedPaneListener implements MouseWheelListener {

        JTabbedPane tabbedPane =null;

        public MouseWheelTabbedPaneListener(JTabbedPane tabbedPane) {
            this.tabbedPane = tabbedPane;
        }

        public void mouseWheelMoved(MouseWheelEvent mwe)
        {
            if( tabbedPane != null ) {
                final Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                // Wheel input changes tabs only while the pane itself has keyboard focus, so
                // scrolling inside a tab's content leaves the selection alone.
                if( component == tabbedPane ) {
                    int units = mwe.getWheelRotation();
                    int newIndex = tabbedPane.getSelectedIndex() + units;
                    int maxIndex = tabbedPane.getTabCount() - 1;
                    // Clamped to the tab range: with 5 tabs, index 2 and rotation +4 gives 6,
                    // which is held at 4. A negative result is held at 0.
                    newIndex = newIndex >  maxIndex ? maxIndex : newIndex;
                    newIndex = newIndex < 0 ? 0 : newIndex;
                    // This goes through the overridden setSelectedIndex, so it also schedules a
                    // revalidate and repaint.
                    tabbedPane.setSelectedIndex( newIndex );
                }
            }
        }
    }
}
