package com.lannovan.guido;

import com.jidesoft.swing.ContentContainer;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ServerApp;
import com.lannovan.client.StatusItem;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SelectionModeStatus;
import com.lannovan.gui.nodes.GroupNode;
import com.lannovan.gui.nodes.PlotColourFillNode;
import com.lannovan.gui.nodes.PlotImageNode;
import com.lannovan.gui.nodes.PlotLineNode;
import com.lannovan.gui.nodes.PlotSymbolNode;
import com.lannovan.gui.nodes.PlotTextNode;
import com.lannovan.gui.nodes.PointNode;
import com.lannovan.gui.nodes.SegmentNode;
import com.lannovan.gui.nodes.StringNode;
import com.lannovan.gui.nodes.TriangleNode;
import com.lannovan.gui.nodes.TriobjectNode;
import com.lannovan.gui.nodes.TrisolationNode;
import com.lannovan.selection.NodeActionManager;
import com.lannovan.selection.SelectionContextManager;
import com.lannovan.selection.SelectionList;
import com.lannovan.selection.SelectionListManager;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.UIManager;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The Class GuidoContextMenu.
 */
public class GuidoContextMenu extends GuidoPopupMenu implements StatusItem {

	/** The current selection mode. */
	private SelectionModeStatus currentSelectionMode = null;

	/** The context menus. */
	private Vector<JComponent> contextMenus = null;

	/**
	 * Instantiates a new guido context menu.
	 */
	public GuidoContextMenu() {
		super();
		// The same status object is registered under both "select_mode" and "current_tool", so
		// updates under either key reach it. updateStatus on this menu forwards to it too.
		currentSelectionMode = new SelectionModeStatus();
		ClientManager.getSharedInstance().registerStatusItem("select_mode",
				currentSelectionMode);
		ClientManager.getSharedInstance().registerStatusItem("current_tool",
				currentSelectionMode);
		contextMenus = new Vector<JComponent>();
	}

	/**
	 * Instantiates a new guido context menu.
	 *
	 * @param interp
	 *            the interp
	 * @param name
	 *            the name
	 * @param body
	 *            the body
	 * @throws TclException
	 *             the tcl exception
	 */
	public GuidoContextMenu(Interp interp, String name, TclObject body)
			throws TclException {
		this();
		// The no-arg constructor runs first, so contextMenus already exists when the Tcl body adds
		// items through addGuidoObject.
		GuidoObjectHelper.jaclConstructor(this, interp, name, body);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lannovan.guido.Guido.GuidoObject#cmdProc(tcl.lang.Interp,
	 * tcl.lang.TclObject[])
	 */
	@Override
	public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
		argv[0].toString();
		String cmd = argv[1].toString();
		// Handlers are tried in order: object, container, then callback methods. The first to
		// return true wins, and a name none of them handles raises an unknown-method error.
		if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
			return;
		if (GuidoContainerHelper.processContainerMethods(interp, argv, this))
			return;
		if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
			return;
		throw new GuidoUnknownMethodException(interp, "GuidoContextMenu",
				getName(), cmd);
	}

	/**
	 * Process context menu item methods.
	 *
	 * @param menuItem
	 *            the menu item
	 * @param interp
	 *            the interp
	 * @param argv
	 *            the argv
	 * @return true, if successful
	 * @throws TclException
	 *             the tcl exception
	 */
	public static boolean processContextMenuItemMethods(
			GuidoContextMenuItem menuItem, Interp interp, TclObject[] argv)
			throws TclException {
		boolean processed = true;
		argv[0].toString();
		String cmd = argv[1].toString();
		// Only "setContext" is handled here. It needs exactly one argument after the method name,
		// and any other name returns false so the caller can try further handlers.
		if (cmd.equals("setContext")) {
			if (argv.length != 3)
				throw new GuidoInvalidSignatureException(interp,
						"setStatusItem", "GuidoContextMenuItem",
						"GuidoContextMenuItem",
						Guido.getMethodSignature("setContext"));
			menuItem.setContext(argv[2].toString());
		} else
			processed = false;
		return processed;
	}

	/* (non-Javadoc)
	 * @see com.lannovan.guido.Guido.GuidoContainer#addGuidoObject(java.lang.Object)
	 */
	@Override
	public void addGuidoObject(Object obj) {
		// Stored items act only as templates. getContextMenu copies or clones them each time, so
		// these components are never placed in a popup themselves. Items that are not JComponents
		// are dropped without a message.
		if (obj instanceof GuidoContextMenuItem) {
			GuidoContextMenuItem menuItem = (GuidoContextMenuItem) obj;
			if (obj instanceof JComponent) {
				contextMenus.add((JComponent) menuItem);
			}
		}
		else if (obj instanceof GuidoSeparator)
			contextMenus.add(new JSeparator());
		else {
			// Give error about parent type and child type
			Messager.println("Invalid context menu: " + toString());
		}
	}

	/**
	 * The Class MenuAdder.
	 */
	abstract class MenuAdder {

		/** The last menu item. */
		Component lastMenuItem = null;

		/**
		 * Adds the component; separators are skipped at the start and
		 * when they would follow another separator.
		 *
		 * @param c
		 *            the component.
		 */
		void add(Component c) {
			// A separator is added only directly after a non-separator item, so none leads the
			// menu and runs collapse to one. For example, [sep, A, sep, sep, B, sep] becomes A,
			// sep, B, sep. A trailing one can remain.
			if (c instanceof JSeparator) {
				if ((lastMenuItem != null)
						&& (!(lastMenuItem instanceof JSeparator))) {
					doAddSeparator();
					// lastMenuItem records a separator only when one was actually added.
					lastMenuItem = c;
				}
			} else {
				doAdd(c);
				lastMenuItem = c;
			}
		}

		/**
		 * Removes the last item of the menu if it is a separator.
		 *
		 * @param c
		 *            the component to check.
		 */
		void removeLastIfSeparator(Component c) {
			// Only JMenu targets are trimmed; null or a popup menu passes through unchanged.
			if (c instanceof JMenu) {
				JMenu menu = (JMenu) c;
				int index = menu.getItemCount() - 1;
				if ((index >= 0)
						&& (menu.getMenuComponent(index) instanceof JSeparator)) {
					menu.remove(index);
				}
			}
		}

		/**
		 * Do add separator.
		 */
		abstract void doAddSeparator();

		/**
		 * Do add.
		 *
		 * @param c the component
		 */
		abstract void doAdd(Component c);

		/**
		 * Gets the menu.
		 *
		 * @return the menu
		 */
		abstract Component getMenu();
	}

	/**
	 * Creates a copy of a menu object.
	 */
	class CopyMenuAdder extends MenuAdder {
		private JMenu src;
		private JMenu newMenu;

		/**
		 * Instantiates a new copy menu adder.
		 *
		 * @param srcMenu
		 *            the src menu
		 */
		CopyMenuAdder(JMenu srcMenu) {
			super();
			src = srcMenu;
		}

		/**
		 * Creates the menu.
		 *
		 * @return the j menu
		 */
		JMenu createMenu() {
			// The clone is made on the first add, so getMenu stays null if every child was
			// filtered out. src must be a GuidoMenu or the cast fails.
			if (newMenu == null) {
				newMenu = (JMenu) (((GuidoMenu) src).clone());
			}
			return newMenu;
		}

		/* (non-Javadoc)
		 * @see com.lannovan.guido.GuidoContextMenu.MenuAdder#doAddSeparator()
		 */
		@Override
		void doAddSeparator() {
			createMenu().addSeparator();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.lannovan.guido.GuidoContextMenu.MenuAdder#doAdd(java.awt.Component
		 * )
		 */
		@Override
		void doAdd(Component c) {
			createMenu().add(c);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.lannovan.guido.GuidoContextMenu.MenuAdder#getMenu()
		 */
		@Override
		Component getMenu() {
			return newMenu;
		}
	}

	/**
	 * Inserts a menu object.
	 */
	class InsertMenuAdder extends MenuAdder {
		private JPopupMenu menu;

		/**
		 * Instantiates a new insert menu adder.
		 *
		 * @param srcMenu
		 *            the src menu
		 */
		InsertMenuAdder(JPopupMenu srcMenu) {
			super();
			menu = srcMenu;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.lannovan.guido.GuidoContextMenu.MenuAdder#doAddSeparator()
		 */
		@Override
		void doAddSeparator() {
			menu.addSeparator();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.lannovan.guido.GuidoContextMenu.MenuAdder#doAdd(java.awt.Component
		 * )
		 */
		@Override
		void doAdd(Component c) {
			menu.add(c);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.lannovan.guido.GuidoContextMenu.MenuAdder#getMenu()
		 */
		@Override
		Component getMenu() {
			return menu;
		}
	}

	/**
	 * Adds the context menu.
	 *
	 * @param adder
	 *            the adder
	 * @param component
	 *            the component
	 * @param context
	 *            the context
	 * @param possibleActions
	 *            the possible actions
	 */
	private void addContextMenu(MenuAdder adder, Component component,
			HashSet<String> context, TreeSet<String> possibleActions) {
		if (component instanceof GuidoContextMenuItem) {
			String componentContext = ((GuidoContextMenuItem) component)
					.getContext();
			// An item with a context shows only when that context is in the current set, and a
			// null context always passes. An item with a node action shows only when the selection
			// makes that action possible.
			if ((componentContext != null)
					&& (!context.contains(componentContext))) {
				return;
			}
			String action = ((GuidoContextMenuItem) component).getNodeAction();
			if (action != null && !possibleActions.contains(action))
				return;
		}
		if (component instanceof JMenu) {
			// Create a menu
			MenuAdder childMenu = new CopyMenuAdder((GuidoMenu) component);
			for (Component item : ((JMenu) component).getMenuComponents()) {
				addContextMenu(childMenu, item, context, possibleActions);
			}
			childMenu
					.removeLastIfSeparator(((CopyMenuAdder) childMenu).getMenu());
			adder.add(childMenu.getMenu());
		}
		if (component instanceof GuidoMenuItem) {
			GuidoMenuItem m1 = (GuidoMenuItem) component;
			GuidoMenuItem m2 = ((GuidoMenuItem) component)
					.clone();
			// The enabled state and tooltip are copied from the template onto the clone
			// explicitly.
			m2.setEnabled(m1.isEnabled());
			m2.setToolTipText(m1.getToolTipText());
			adder.add(m2);
		}
		if (component instanceof JSeparator) {
			// Each popup gets its own separator, since a Swing component can have only one parent.
			adder.add(new JSeparator());
		}
	}

	/**
	 * Gets the context menu.
	 *
	 * @return the context menu
	 */
	public GuidoPopupMenu getContextMenu() {
		// Define the context
		HashSet<String> context = new HashSet<String>();

		SelectionList selectionList;
		// Only the frame named "plot_frame" uses the "plotting" list; every other frame uses
		// "graphics". The list may be null or empty, and then no mode context is added.
		if (ClientManager.getActiveFrame().getName().equals("plot_frame"))
			selectionList = SelectionListManager.getInstance()
					.getList("plotting");
		else
			selectionList = SelectionListManager.getInstance()
					.getList("graphics");

		if ((selectionList != null) && (selectionList.size() != 0)) {
			// Only the first selected node sets the mode. In the instanceof chain the first match
			// wins.
			Object node = selectionList.iterator().next();
			if (node instanceof PointNode) {
				context.add("PointMode");
			} else if (node instanceof SegmentNode) {
				context.add("SegmentMode");
			} else if (node instanceof StringNode) {
				context.add("StringMode");
			} else if (node instanceof TriangleNode) {
				context.add("TriangleMode");
			} else if (node instanceof TrisolationNode) {
				context.add("TrisolationMode");
			} else if (node instanceof TriobjectNode) {
				context.add("TriobjectMode");
			} else if (node instanceof PlotLineNode) {
				context.add("PlotLineNode");
			} else if (node instanceof PlotSymbolNode) {
				context.add("PlotSymbolNode");
			} else if (node instanceof PlotTextNode) {
				context.add("PlotTextNode");
			} else if (node instanceof PlotColourFillNode) {
				context.add("PlotColourFillNode");
			} else if (node instanceof PlotImageNode) {
				context.add("PlotImageNode");
			} else if (node instanceof GroupNode) {
				context.add("GroupNode");
			}
		}
		// These contexts are added on every call, so items tagged with them always pass the
		// context filter.
		context.add("DataExists");

		context.add("BlockModel");
		context.add("String");
		context.add("Triobject");
		context.add("GeologyDatabase");
		context.add("SurveyDatabase");

		// Build the context menu from the context
		GuidoPopupMenu popup = new GuidoPopupMenu();
		// These are the action names possible for the current selection; items whose node action
		// is missing from this set are left out.
		TreeSet<String> possibleActions = new TreeSet<String>(NodeActionManager
				.getInstance().getActionNamesFor(selectionList));
		MenuAdder adder = new InsertMenuAdder(popup);
		Iterator menuIterator = contextMenus.iterator();
		while (menuIterator.hasNext()) {
			Component c = (JComponent) menuIterator.next();
			addContextMenu(adder, c, context, possibleActions);
		}

		// The planes entries are appended only in the frame named "basic_frame", after the
		// filtered items.
		if (ClientManager.getActiveFrame().getName().equals("basic_frame")) {
			popup.addSeparator();
			GuidoMenuItem mi = new GuidoMenuItem();
			mi.setGuidoLabel("2D planes mode");
			popup.add(mi);
			mi.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					// Each click starts its own thread, so ServerApp.exec runs off the event
					// dispatch thread.
					new Thread() {
						@Override
						public void run() {
							ServerApp.exec("2D PLANES MODE");
						}
					}.start();
				}

			});
			mi = new GuidoMenuItem();
			mi.setGuidoLabel("MENU_3D_PLANES_MODE");
			popup.add(mi);
			mi.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					new Thread() {
						@Override
						public void run() {
							ServerApp.exec("3D PLANES MODE");
						}
					}.start();
				}

			});
			mi = new GuidoMenuItem();
			mi.setGuidoLabel("End planes");
			popup.add(mi);
			mi.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					new Thread() {
						@Override
						public void run() {
							ServerApp.exec("DELETE CUTTING PLANES");
						}
					}.start();
				}

			});
		}

		// Most recently used commands
		GuidoCommandChooser function_chooser = ClientManager
				.getCommandChooserForFrame(ClientManager.getActiveFrame());
		// The recent-commands submenu appears only when the active frame has a command chooser and
		// the MRU list is non-empty. Each entry must be an Action.
		if (function_chooser != null) {
			List<SelectionContextManager.NamedAction> commands = ClientManager
					.getSelectionContextManager().getMRUList();
			if (commands.size() > 0) {
				popup.addSeparator();
				GuidoMenu menu = new GuidoMenu();
				menu.setGuidoLabel("MENU_RECENT_COMMANDS");
				popup.add(menu);
				for (Iterator commandIterator = commands.iterator(); commandIterator
						.hasNext();) {
					Action namedAction = (Action) commandIterator.next();
					menu.add(namedAction);
				}
			}
		}

		if (context.equals("DefaultMode")) {
			JComponent cont = new ContentContainer();
			cont.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
			cont.setOpaque(false);
			cont.setBorder(BorderFactory.createLineBorder(UIManager
					.getColor("controlShadow")));
			popup.add(cont);
		}

		return popup;
	}

	/**
	 * Creates the toggle button.
	 *
	 * @param icon the icon
	 * @param tooltipText the tooltip text
	 * @param appName the app name
	 * @param checked the checked
	 * @return the component
	 */
	private static Component createToggleButton(String icon,
			String tooltipText, final String appName, boolean checked) {
		// On each click a new thread runs appName through ServerApp.exec. checked sets only the
		// initial selected state.
		GuidoToolbarButton item = new GuidoToolbarButton();
		GuidoObjectHelper.setIconByName(item, icon);
		item.setToolTipText(tooltipText);
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new Thread() {
					@Override
					public void run() {
						ServerApp.exec(appName);
					}
				}.start();
			}
		});
		item.setSelected(checked);
		return item;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lannovan.client.StatusItem#updateStatus(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void updateStatus(String state, String msg) {
		// Status is forwarded to the shared SelectionModeStatus; clearStatus does nothing.
		currentSelectionMode.updateStatus(state, msg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.client.StatusItem#clearStatus(java.lang.String)
	 */
	@Override
	public void clearStatus(String state) {
	}

}
