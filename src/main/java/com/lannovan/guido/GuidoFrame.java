/*
 * Builds a Swing main window from a Jacl command body and then serves as that window's Tcl
 * command. The constructor first lays out a fixed skeleton: the bar manager at the content pane's
 * edges and a centre panel holding the main panel. Only then does it run the body, whose objects
 * come back through addGuidoObject and are placed; each time a dockable frame or component is
 * added or removed, layoutCentre rebuilds the centre. Script methods reach cmdProc, which passes
 * them down a chain of helpers. interactFrame registers the window with the client and shows it,
 * sized and placed from the sizeSet and locationSet flags. FrameListener runs the first
 * dependencies and actions once, and sends the close button through the client, which ends in
 * disposeFrame.
 */
package com.lannovan.guido;

import com.jidesoft.action.DockableBar;
import com.jidesoft.action.DockableBarManager;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideSplitPane;
import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTranslator;
import com.lannovan.util.Shutdownable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.WindowConstants;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * GuidoFrame - a main window built by "GuidoFrame name {body}". Its tool bars dock at its edges
 * (DockableBarManager), its dockable frames are tabbed beside its main content (DockingManager),
 * its menu bar is the window's menu bar, and every other object of its body goes into the main
 * content panel. The frame takes the client's default keys (assist, apply, cancel, help), makes
 * itself the active frame when activated, and is closed through the "CLOSE FRAME" client
 * function.
 */
public class GuidoFrame extends JFrame implements Command, GuidoBaseFrame, Configurable, GuidoHelpInvoker, Shutdownable
{
	/** The context of a frame that sets none: the graphics frame. */
	public static final String DEFAULT_CONTEXT = "graphics";

	/**
	 * The interpreter the frame's Tcl command belongs to; setInterp can replace it later.
	 */
	private Interp interp = null;
	/**
	 * Created before the body runs so that listeners added by the body's objects have a handler;
	 * after guidoObjectCleanup it holds whatever cleanup returned, and later add and fire calls
	 * use that value.
	 */
	private GuidoEventHandler guidoEventHandler = null;
	/**
	 * Built on first use by getAncestry.
	 */
	private GuidoAncestry ancestry = null;
	/**
	 * Set by setGuidoLabel; writeConfig saves its MLT key for every frame but the main one.
	 */
	private GuidoLabel label = null;
	private boolean dependentSet = false;

	/**
	 * Any string the script gives; getFrameWithContext compares it ignoring case.
	 */
	private String context = DEFAULT_CONTEXT;
	/**
	 * helpURL and helpMaster are stored as given by setHelpID and only returned by their getters.
	 */
	private String helpURL = null;
	private String helpMaster = null;

	/** The frame's Guido objects other than bars, menus and dockable frames. */
	private GuidoPanel mainPanel = null;
	/** Holds the main panel and the dockable frames, side by side once there are frames. */
	private JPanel centrePanel = null;
	/**
	 * Owns the docking manager; it is placed in the centre panel only once layoutCentre finds at
	 * least one dockable frame.
	 */
	private DockableHolderPanel holder = null;
	private DockableBarManager dockableBarManager = null;
	/**
	 * Cached either by getDocumentPane's search or directly by addGuidoObject, and cleared by
	 * removeGuidoObject so the next lookup searches again.
	 */
	private GuidoDocumentPane documentPane = null;

	/** Set once the script gave a size, so interactFrame keeps it. */
	private boolean sizeSet = false;
	/**
	 * Set by setLocation; while false, interactFrame centres the frame on the screen.
	 */
	private boolean locationSet = false;
	/**
	 * Keeps windowOpened from firing the first dependencies and "initial" actions more than once.
	 */
	private boolean opened = false;

	/** The resource a frame's window icon comes from, relative to the class given to getIconURL. */
	private static final String ICON_RESOURCE = "Resources/dummyIcon.png";
	/** The client function the close button runs. */
	private static final String CLOSE_FRAME_FUNCTION = "CLOSE FRAME";

	/** jaclConstructor is the constructor function required by JACL.
	 */
	public GuidoFrame(Interp interp, String name, TclObject body) throws TclException
	{
		super();
		this.interp = interp;
		guidoEventHandler = new GuidoEventHandler(this);

		// The close button then only reaches FrameListener.windowClosing, which routes it through
		// the client; otherwise Swing would hide the window itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// When the resource is absent the platform's default window icon stays.
		URL iconURL = getIconURL(GuidoFrame.class);
		if (iconURL != null)
		{
			setIconImage(new ImageIcon(iconURL).getImage());
		}

		// The bar manager takes the edges of the content pane; the centre holds the main panel
		// and the dockable frames.
		Container content = getContentPane();
		// Must exist before the body runs, because addGuidoObject docks tool bars into it.
		dockableBarManager = new DockableBarManager(this, content);
		mainPanel = new GuidoPanel();
		mainPanel.setLayout(new BorderLayout());
		centrePanel = new JPanel(new BorderLayout());
		centrePanel.add(mainPanel, BorderLayout.CENTER);
		content.add(centrePanel, BorderLayout.CENTER);
		// Not yet in any container; layoutCentre adds it once a dockable frame arrives.
		holder = new DockableHolderPanel(this);

		addWindowListener(new FrameListener());
		installKeys();

		// Runs the body; every object it creates is passed back to addGuidoObject, so all the
		// parts set up above must already be in place.
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);

		// A document pane anywhere in the frame needs the frame before it can dock documents;
		// with it, its docking is built and the documents opened so far (its default page) show.
		if (getDocumentPane() != null)
		{
			getDocumentPane().ensureDockingManager();
		}
	}

	/**
	 * Bind the client's default keys and the help keys on the whole window.
	 */
	private void installKeys()
	{
		JComponent root = getRootPane();
		// Default keys are bound only when a client exists; the help keys below are bound in
		// either case.
		if (ClientManager.getSharedInstance() != null)
		{
			ClientManager.addDefaultKeyStrokes(root);
		}
		ActionListener helpListener = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The client is looked up when the key is pressed, not when it is bound.
					ClientManager cm = ClientManager.getSharedInstance();
					if (cm != null)
					{
						cm.showHelp(GuidoFrame.this);
					}
				}
			};
		// Each key code from Guido's help list is bound without modifiers and
		// WHEN_IN_FOCUSED_WINDOW, so it works whichever component has the focus.
		for (Iterator<Integer> it = Guido.getHelpIterator(); it.hasNext();)
		{
			root.registerKeyboardAction(helpListener, KeyStroke.getKeyStroke(it.next().intValue(), 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}
	}

	/** Override toString() to show the package name of this class.
	 */
	public String toString()
	{
		// For example "(com.lannovan.guido.GuidoFrame)[name=main,context=graphics]".
		StringBuffer details = new StringBuffer();
		details.append("(" + getClass().getName() + ")");
		details.append("[");
		details.append(paramString());
		details.append("]");
		return details.toString();
	}

	protected String paramString()
	{
		StringBuffer params = new StringBuffer();
		params.append("name=" + getName());
		params.append(",context=" + context);
		return params.toString();
	}

	//----------------------------------------------------------------------
	// Static lookups
	//----------------------------------------------------------------------

	/**
	 * Return the URL of the window icon kept beside the given class, or null when there is none.
	 */
	public static URL getIconURL(Class c)
	{
		// A name without a leading slash resolves against the package of c, so GuidoFrame.class
		// looks in com/lannovan/guido/Resources.
		return c.getResource(ICON_RESOURCE);
	}

	/**
	 * Return the GuidoFrame the component is in (or is), following popup menus to their invoker
	 * and dialogs to their owner; null when it is in none.
	 */
	public static GuidoFrame getFrameForComponent(Component c)
	{
		Component p = c;
		while (p != null)
		{
			// Tested before the Window case because a GuidoFrame is itself a Window and would
			// otherwise be left for its owner.
			if (p instanceof GuidoFrame)
			{
				return (GuidoFrame)p;
			}
			// A popup is not inside its invoker's tree, so the walk jumps to the invoker; for
			// example, a popup item leads to the popup, then to the button that opened it, then up
			// to its dialog, then to the dialog's owner frame.
			if (p instanceof JPopupMenu && ((JPopupMenu)p).getInvoker() != null)
			{
				p = ((JPopupMenu)p).getInvoker();
			}
			else if (p instanceof Window)
			{
				p = ((Window)p).getOwner();
			}
			else
			{
				// Ends with null when a window has no owner or the top of the tree is reached.
				p = p.getParent();
			}
		}
		return null;
	}

	/**
	 * Return the first of the client's frames with the given context (case ignored), or null.
	 */
	public static GuidoFrame getFrameWithContext(String context)
	{
		ClientManager cm = ClientManager.getSharedInstance();
		if (cm == null || context == null)
		{
			return null;
		}
		// When several frames share a context, the one the client's iterator returns first wins.
		for (Iterator<GuidoFrame> it = ClientManager.getFramesIterator(); it.hasNext();)
		{
			GuidoFrame frame = it.next();
			if (context.equalsIgnoreCase(frame.getContext()))
			{
				return frame;
			}
		}
		return null;
	}

	//----------------------------------------------------------------------
	// Frame parts
	//----------------------------------------------------------------------

	/**
	 * The context names the kind of work the frame shows ("graphics", "plotting", ...);
	 * documents for a context open in its frame.
	 */
	public String getContext()
	{
		return context;
	}

	public DockingManager getDockingManager()
	{
		return holder.getDockingManager();
	}

	public DockableBarManager getDockableBarManager()
	{
		return dockableBarManager;
	}

	/**
	 * Dock a tool bar at the frame's edge; a bar already docked here is left alone.
	 */
	public void addDockableBar(GuidoControlBar bar)
	{
		// The bar must also be a DockableBar, or the cast throws ClassCastException.
		DockableBar dockable = (DockableBar)bar;
		// Skipped only when this very object is already registered under its key.
		if (dockableBarManager.getDockableBar(dockable.getKey()) != dockable)
		{
			dockableBarManager.addDockableBar(dockable);
		}
	}

	/**
	 * Return the document pane in the frame or in one of its dockable frames, or null. The pane
	 * is told its frame when it is first found.
	 */
	public GuidoDocumentPane getDocumentPane()
	{
		if (documentPane == null)
		{
			// Searched afresh on every call for as long as no pane has been found.
			documentPane = (GuidoDocumentPane)Guido.getComponentByClass(getContentPane(), GuidoDocumentPane.class);
			if (documentPane == null)
			{
				// Otherwise each dockable frame's own content pane is searched in turn, stopping
				// at the first pane found.
				DockingManager manager = getDockingManager();
				Object[] keys = manager.getAllFrames().toArray();
				for (int i = 0; i < keys.length && documentPane == null; i++)
				{
					DockableFrame frame = manager.getFrame(keys[i].toString());
					if (frame != null)
					{
						documentPane = (GuidoDocumentPane)Guido.getComponentByClass(frame.getContentPane(), GuidoDocumentPane.class);
					}
				}
			}
			if (documentPane != null)
			{
				// Happens once, when the pane is first cached.
				documentPane.setGuidoFrame(this);
			}
		}
		return documentPane;
	}

	/**
	 * Show the main panel alone, the dockable frames alone, or both side by side with the
	 * frames on the left.
	 */
	private void layoutCentre()
	{
		boolean hasMain = mainPanel.getComponentCount() > 0;
		boolean hasFrames = !getDockingManager().getAllFrames().isEmpty();

		// The old children, including any previous split pane, are dropped before the chosen
		// arrangement is rebuilt.
		centrePanel.removeAll();
		if (hasMain && hasFrames)
		{
			// A JideSplitPane binds no function keys, as JSplitPane does F6 and F8 for every
			// component inside it, so the client's customised keys reach the frame. The frames
			// take a little under half of the width.
			JideSplitPane split = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
			split.addPane(holder);
			split.addPane(mainPanel);
			split.setProportionalLayout(true);
			// The first pane, the holder, gets 0.45 of the width: in a 1000 pixel centre the
			// frames take about 450 pixels and the main panel the rest.
			split.setProportions(new double[] {0.45});
			split.setContinuousLayout(true);
			centrePanel.add(split, BorderLayout.CENTER);
		}
		else if (hasFrames)
		{
			centrePanel.add(holder, BorderLayout.CENTER);
		}
		else
		{
			// With no dockable frames the main panel is shown even when it is empty.
			centrePanel.add(mainPanel, BorderLayout.CENTER);
		}
		// Needed because layoutCentre also runs after the window is showing.
		centrePanel.revalidate();
		centrePanel.repaint();
	}

	//----------------------------------------------------------------------
	// Command
	//----------------------------------------------------------------------

	public void cmdProc(Interp interp, TclObject argv[]) throws TclException
	{
		// argv[0] is the object's command and argv[1] the method name.
		String cmd = argv[1].toString();
		// Handlers are tried in this order and the first that claims the command ends the chain.
		// Border and layout methods go to the main panel.
		if (GuidoObjectHelper.processObjectMethods(interp, argv, this)
				|| GuidoContainerHelper.processContainerMethods(interp, argv, mainPanel)
				|| GuidoEventHandler.processCallbackMethods(interp, argv, this)
				|| processFrameMethods(interp, argv)
				|| mainPanel.processGuidoPanelMethods(interp, argv))
		{
			return;
		}
		// Reached only when no handler claimed the method.
		throw new GuidoUnknownMethodException(interp, "GuidoFrame", getName(), cmd);
	}

	/**
	 * Handles the frame methods:
	 * <ul>
	 * <li>setContext context / getContext
	 * <li>setSize width height - the window size in pixels
	 * <li>setLocation x y - the window position on the screen
	 * <li>setHelpID id ?master? - the help F1 shows for this frame
	 * <li>show, hide, interact
	 * </ul>
	 */
	private boolean processFrameMethods(Interp interp, TclObject argv[]) throws TclException
	{
		boolean processed = true;
		String cmd = argv[1].toString();

		if (cmd.equals("setContext"))
		{
			if (argv.length != 3)
			{
				// argv counts the command and method name: "$f setContext plotting" has length 3.
				throw new GuidoInvalidSignatureException(interp, "setContext", getType_2(), getName(), Guido.getMethodSignature("setContext"));
			}
			context = argv[2].toString();
		}
		else if (cmd.equals("getContext"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(interp, "getContext", getType_2(), getName(), Guido.getMethodSignature("getContext"));
			}
			interp.setResult(TclString.newInstance(context));
		}
		else if (cmd.equals("setSize"))
		{
			if (argv.length != 4)
			{
				throw new GuidoInvalidSignatureException(interp, "setSize", getType_2(), getName(), Guido.getMethodSignature("setSize"));
			}
			// TclInteger.get throws on a non-integer before the size or flag changes; "$f setSize
			// 800 600" gives 800 by 600.
			setSize(TclInteger.get(interp, argv[2]), TclInteger.get(interp, argv[3]));
			sizeSet = true;
		}
		else if (cmd.equals("setLocation"))
		{
			if (argv.length != 4)
			{
				throw new GuidoInvalidSignatureException(interp, "setLocation", getType_2(), getName(), Guido.getMethodSignature("setLocation"));
			}
			setLocation(TclInteger.get(interp, argv[2]), TclInteger.get(interp, argv[3]));
			locationSet = true;
		}
		else if (cmd.equals("setHelpID"))
		{
			if (argv.length == 3)
			{
				// With no master given the master is null.
				setHelpID(argv[2].toString(), null);
			}
			else if (argv.length == 4)
			{
				setHelpID(argv[2].toString(), argv[3].toString());
			}
			else
			{
				throw new GuidoInvalidSignatureException(interp, "setHelpID", getType_2(), getName(), Guido.getMethodSignature("setHelpID"));
			}
		}
		else if (cmd.equals("show") || cmd.equals("hide") || cmd.equals("interact"))
		{
			if (argv.length != 2)
			{
				// None of the three takes arguments.
				throw new GuidoInvalidSignatureException(interp, cmd, getType_2(), getName(), Guido.getMethodSignature(cmd));
			}
			if (cmd.equals("show"))
			{
				showFrame();
			}
			else if (cmd.equals("hide"))
			{
				hideFrame();
			}
			else
			{
				interactFrame();
			}
		}
		else
		{
			processed = false;
		}
		return processed;
	}

	//----------------------------------------------------------------------
	// GuidoBaseFrame
	//----------------------------------------------------------------------

	public void setInterp(Interp interp)
	{
		this.interp = interp;
	}

	public Interp getInterp()
	{
		return interp;
	}

	/**
	 * Register the frame with the client and show it: at the size the script gave, or packed to
	 * at least 800 x 600, and centred on the screen unless the script placed it.
	 */
	public void interactFrame()
	{
		// Runs the showing on the Swing thread and waits until it is done.
		SwingTools.invokeAndWaitNoThrow(new Runnable()
			{
				public void run()
				{
					ClientManager cm = ClientManager.getSharedInstance();
					if (cm != null)
					{
						cm.addFrame(GuidoFrame.this);
					}
					// Sizing and centring happen only while the frame is hidden, so interacting
					// again with a visible frame keeps its size and place.
					if (!isVisible())
					{
						if (!sizeSet)
						{
							pack();
							Dimension size = getSize();
							// The packed size is raised to the minimum per side: a packed 640 x
							// 700 becomes 800 x 700.
							setSize(Math.max(size.width, 800), Math.max(size.height, 600));
						}
						if (!locationSet)
						{
							// Done after the size is final, so the centring uses the final size.
							SwingTools.moveComponentToScreenCentre(GuidoFrame.this);
						}
					}
					showFrame();
					// Also raises a frame that was already visible.
					toFront();
				}
			});
	}

	public void showFrame()
	{
		setVisible(true);
	}

	public void hideFrame()
	{
		setVisible(false);
	}

	/**
	 * Hide the frame, clean up everything in it and release it.
	 */
	public void destroyFrame()
	{
		hideFrame();
		// Cleans up the main panel's objects before the frame's own cleanup in disposeFrame.
		cleanupAll(mainPanel);
		disposeFrame();
	}

	/**
	 * The frame is closing (CLOSE FRAME) or the client exits: it is released, or only hidden
	 * without cleanup. A frame never vetoes.
	 */
	public boolean shutdown(final boolean cleanup)
	{
		SwingTools.invokeAndWaitNoThrow(new Runnable()
			{
				public void run()
				{
					// With cleanup the window is released; without it, it is only hidden and can
					// be shown again.
					if (cleanup)
					{
						disposeFrame();
					}
					else
					{
						hideFrame();
					}
				}
			});
		return false;
	}

	/**
	 * Take the frame out of the client's frames, clean up its Guido object and release the window.
	 */
	public void disposeFrame()
	{
		ClientManager cm = ClientManager.getSharedInstance();
		if (cm != null)
		{
			// Taken off the client's list first, so the client no longer offers it as a frame.
			cm.removeFrame(this);
		}
		guidoObjectCleanup();
		dispose();
	}

	/**
	 * The focus follows the layout of the container, left to right and top to bottom.
	 */
	public void setFocusOrder(Container container)
	{
		container.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy());
		// The container supplies the policy for its descendants without becoming a focus cycle
		// root.
		container.setFocusTraversalPolicyProvider(true);
	}

	public void fireGuidoActions(Container container, String type)
	{
		// The container's widgets fire first, then the frame's own action listeners.
		GuidoContainerHelper.fireGuidoActions(container, type);
		fireGuidoActionEvent(type);
	}

	public void fireGuidoDependencies(Container container)
	{
		GuidoContainerHelper.fireGuidoDependencies(container);
	}

	/**
	 * Validate every widget of the frame; when all are valid, fire the status as an action
	 * (e.g. "apply") on the frame. Returns at the first invalid widget.
	 */
	public void validateFrame(String status)
	{
		if (validateContainer(getContentPane()))
		{
			fireGuidoActionEvent(status);
		}
	}

	private boolean validateContainer(Container container)
	{
		Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			// Widgets that are not showing, such as those on a hidden tab, are skipped, and a
			// widget's own children are never checked; the search is depth first.
			if (children[i] instanceof GuidoWidget && children[i].isShowing())
			{
				if (!((GuidoWidget)children[i]).isGuidoValid())
				{
					return false;
				}
			}
			else if (children[i] instanceof Container && !validateContainer((Container)children[i]))
			{
				return false;
			}
		}
		return true;
	}

	public void cleanupAll(Container container)
	{
		GuidoObjectHelper.cleanupAll(container, null);
	}

	//----------------------------------------------------------------------
	// GuidoContainer
	//----------------------------------------------------------------------

	/**
	 * Places an object of the frame's body: a menu bar becomes the window's menu bar, a tool bar
	 * docks at the edge, a dockable frame goes to the docking manager, and any other component
	 * goes into the main panel with its own layout constraint.
	 */
	public void addGuidoObject(Object obj)
	{
		// Objects that are not GuidoUIObjects are placed with a null constraint.
		Object constraint = null;
		if (obj instanceof GuidoUIObject)
		{
			constraint = ((GuidoUIObject)obj).getLayoutConstraint();
		}
		addGuidoObject(obj, constraint);
	}

	public void addGuidoObject(Object obj, Object constraint)
	{
		if (obj instanceof JMenuBar)
		{
			setJMenuBar((JMenuBar)obj);
			// The menu bar changes the root pane's layout, which must be laid out again.
			getRootPane().revalidate();
		}
		else if (obj instanceof DockableBar)
		{
			// The same identity check as addDockableBar, so adding a bar twice docks it once.
			if (dockableBarManager.getDockableBar(((DockableBar)obj).getKey()) != obj)
			{
				dockableBarManager.addDockableBar((DockableBar)obj);
			}
		}
		else if (obj instanceof DockableFrame)
		{
			getDockingManager().addFrame((DockableFrame)obj);
			// The split view appears as soon as the first dockable frame arrives.
			layoutCentre();
		}
		else if (obj instanceof Component)
		{
			if (obj instanceof GuidoDocumentPane)
			{
				((GuidoDocumentPane)obj).setGuidoFrame(this);
				// Cached here, so getDocumentPane needs no search; an object of none of these
				// kinds is left unplaced.
				documentPane = (GuidoDocumentPane)obj;
			}
			mainPanel.addGuidoObject(obj, constraint);
			layoutCentre();
		}
	}

	public void removeGuidoObject(Object obj)
	{
		if (obj == getJMenuBar())
		{
			setJMenuBar(null);
		}
		else if (obj instanceof DockableFrame)
		{
			getDockingManager().removeFrame(((DockableFrame)obj).getKey());
			layoutCentre();
		}
		else
		{
			// Clears the cache so a later getDocumentPane searches again.
			if (obj == documentPane)
			{
				documentPane = null;
			}
			mainPanel.removeGuidoObject(obj);
			layoutCentre();
		}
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
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	// ***********************GuidoUIObject***********************************/

	/**
	 * The label of a frame is its title, translated like any Guido label.
	 */
	public void setGuidoLabel(String newLabel)
	{
		label = GuidoObjectHelper.setGuidoLabel(this, newLabel);
		// The title is shown untranslated at once; a null label gives an empty title.
		setTitle(newLabel != null ? newLabel : "");

		GuidoMLTHandler handler = null;
		MLTranslator mlt = ClientManager.getMLT();
		// Translation is asked for only when the client has a translator and the label is not
		// empty.
		if (mlt != null && newLabel != null && newLabel.length() > 0)
		{
			handler = new GuidoMLTHandler()
				{
					public void applyTranslatedText(final String text)
					{
						// Captured so that the later check compares the stored handler with this
						// very one.
						final GuidoMLTHandler self = this;
						// A translation may arrive on another thread; the title is changed on the
						// Swing thread.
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
		// Stored even when null, so any earlier handler stops matching and its late translation is
		// dropped.
		setGuidoProperty(TITLE_MLT_HANDLER, handler);
		if (handler != null)
		{
			// Registered after storing, so a translation delivered at once already finds this
			// handler in the property.
			mlt.registerGuidoTranslation(newLabel, handler);
		}
	}

	public GuidoLabel getGuidoLabel()
	{
		return label;
	}

	public String getLabelText()
	{
		// May be the translated title, whereas getLabelMLTKey gives the untranslated key.
		return getTitle();
	}

	public String getLabelMLTKey()
	{
		return (label != null) ? label.getMLTKey() : null;
	}

	public void setWidthBaseChar(double x)
	{
		// Character-based sizing is kept by the main panel; the window has none of its own.
		mainPanel.setWidthBaseChar(x);
	}

	public double getWidthBaseChar()
	{
		return mainPanel.getWidthBaseChar();
	}

	public void setHeightBaseChar(double y)
	{
		mainPanel.setHeightBaseChar(y);
	}

	public double getHeightBaseChar()
	{
		return mainPanel.getHeightBaseChar();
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
		return mainPanel.getLayoutConstraint();
	}

	public void setLayoutConstraint(Object constraint)
	{
		mainPanel.setLayoutConstraint(constraint);
	}

	public JToolTip createToolTip()
	{
		// JFrame has no tool tip of its own, so every tool tip call goes to the main panel.
		return mainPanel.createToolTip();
	}

	public void setToolTipText(String text)
	{
		mainPanel.setToolTipText(text);
	}

	public Point getToolTipLocation(MouseEvent e)
	{
		return mainPanel.getToolTipLocation(e);
	}

	public String getToolTipText()
	{
		return mainPanel.getToolTipText();
	}

	public String getToolTipText(MouseEvent e)
	{
		return mainPanel.getToolTipText(e);
	}

	public void setInputAllowed(boolean b)
	{
		GuidoContainerHelper.setInputAllowed(this, b);
	}

	public boolean isInputAllowed()
	{
		// Reports the window's enabled state.
		return isEnabled();
	}

	public void setDependent(Object obj)
	{
		if (!dependentSet)
		{
			dependentSet = true;
		}
		// The object's dependency listener joins this frame's handler, so the frame's dependency
		// events reach it; other objects are ignored.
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

	// ***********************GuidoHelpInvoker********************************/

	public void setHelpID(String helpID, String helpIDMaster)
	{
		helpURL = helpID;
		helpMaster = helpIDMaster;
	}

	public String getHelpURL()
	{
		return helpURL;
	}

	public String getHelpMaster()
	{
		return helpMaster;
	}

	// ***********************Configurable************************************/

	public void readConfig(BufferedReader in) throws IOException
	{
	}

	/**
	 * Writes the title key, and the window's size and position, so a saved configuration opens
	 * the frame where it was. The main frame's title is the label ClientManager was given, with
	 * the unlicensed prefix in front: its label is saved as given, and given to ClientManager
	 * again as the program's script does.
	 */
	public void writeConfig(PrintWriter out, int indent) throws IOException
	{
		// For example, a main frame labelled "Lab" writes -label "Lab", "package require java" and
		// the setMainFrameLabel call with "Lab", in that order.
		String mainLabel = (this == ClientManager.getMainFrame()) ? ClientManager.getMainFrameLabel() : null;
		if (mainLabel != null)
		{
			GuidoConfigTools.printlnDQ(out, indent, "-label", mainLabel);
			GuidoConfigTools.printIndent(out, indent);
			out.println("package require java");
			GuidoConfigTools.printlnDQ(out, indent, "java::call com.lannovan.client.ClientManager setMainFrameLabel", mainLabel);
		}
		else if (label != null)
		{
			// The key is saved, not the translated title, so a reloaded frame is translated again.
			GuidoConfigTools.printlnDQ(out, indent, "-label", label.getMLTKey());
		}
		// For example "-size 800 600" and, on the next line, "-location 40 30".
		GuidoConfigTools.println(out, indent, "-size", getWidth() + " " + getHeight());
		GuidoConfigTools.println(out, indent, "-location", getX() + " " + getY());
	}

	/**
	 * Free-form per-instance properties.
	 */
	private Map<String, Object> guido_properties = new HashMap<String, Object>();

	public void setGuidoProperty(String key, Object value)
	{
		// A null value is stored like any other; get then returns null just as for a missing key.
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

	//----------------------------------------------------------------------
	// Window events
	//----------------------------------------------------------------------

	/**
	 * Makes the frame the active frame when it is activated, runs the first dependencies and
	 * "initial" actions when it opens, and hands the close button to the "CLOSE FRAME" client
	 * function, which asks before the last frame closes the client.
	 */
	private class FrameListener extends WindowAdapter
	{
		public void windowActivated(WindowEvent e)
		{
			// The client's active frame follows whichever frame last gained the activation.
			ClientManager.setActiveFrame(GuidoFrame.this);
		}

		public void windowOpened(WindowEvent e)
		{
			if (!opened)
			{
				// Set before firing, so an open event raised during the firing does not fire
				// again.
				opened = true;
				// Dependencies settle the widgets' states before the "initial" actions run.
				fireGuidoDependencies(getContentPane());
				fireGuidoActions(getContentPane(), "initial");
			}
		}

		public void windowClosing(WindowEvent e)
		{
			ClientManager cm = ClientManager.getSharedInstance();
			if (cm != null)
			{
				// The client command gets no frame argument, so this frame is made active before
				// it runs.
				ClientManager.setActiveFrame(GuidoFrame.this);
				cm.invokeClientCommand(CLOSE_FRAME_FUNCTION);
			}
			else
			{
				Messager.debug(GuidoFrame.this, "closing frame without a client");
				// Without a client the frame is simply released.
				disposeFrame();
			}
		}
	}
}
