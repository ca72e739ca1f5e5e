/*
 * Swing tree that Tcl scripts drive: cmdProc passes each command first to processTreeMethods, then
 * to the shared callback, container and object helpers, and raises an error if none of them takes
 * it. Nodes are GuidoTreeBranch and GuidoTreeLeaf objects in a DefaultTreeModel whose root is
 * rootNode. loadDatabaseTreeStructure can rebuild that root's subtree from a server call, reading
 * tables, fields and indexes out of a DataBuffer by indexed key names. Label refreshes go through
 * refreshTreeNode and through an MLT sync handler that setRefreshEnabled registers, and the
 * refreshEnabled flag is off for the length of a rebuild. The expandPath command stores
 * pathToOpen, which a later load uses to pick the field to select. Inner renderer, editor and
 * selection-listener classes give some leaves check box icons and turn selection changes into
 * Guido action events.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.datatype.DataType;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.util.TclUtils;
import com.lannovan.util.TimedOutException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

public class GuidoTree extends JTree implements Command, GuidoContainer,
		Configurable, LazySized {

	/**
	 * Read by loadDatabaseTreeStructure for each node it builds, the root included; when it is
	 * false, every new node's label gets setNoMLT(true).
	 */
	public boolean useMLT() {
		return use_mlt;
	}

	/**
	 * Only nodes that a later load creates are affected, and labels already in the tree keep their
	 * setting. The setNoMLT Tcl command calls this with its argument inverted.
	 */
	public void setUseMLT(boolean use) {
		use_mlt = use;
	}

	/*********************
	 * GuidoTree Instance Variables
	 *********************/
	private static Icon selectedCheckBoxIcon = null; // Icon to use when an
														// aggregate leaf is a
														// check box
	private static Icon unselectedCheckBoxIcon = null; // Icon to use when an
														// aggregate leaf is a
														// check box

	private GuidoEventHandler guidoEventHandler; // object we preregister with
													// to handle events for us
	private boolean dependentSet; // indicates that a dependent is set
	/**
	 * Stays null until the first call to getAncestry creates it.
	 */
	private GuidoAncestry ancestry; // keeps track of the Ancestry for the
									// GuidoTree

	private boolean label_border = false;
	private GuidoLabel guidoLabel = null; // label for this GuidoTree object
	/**
	 * Gets setSizeChanged(true) on every resize event and on every explicit setPreferredSize, and
	 * answers getPreferredSize for this tree.
	 */
	private GuidoLazySizer sizer; // lazy evaluation class

	/**
	 * Same object as the model root. loadDatabaseTreeStructure empties and refills it in place
	 * rather than replacing it, so this reference and getRootNode stay valid.
	 */
	private GuidoTreeBranch rootNode; // root node for this GuidoTree object

	private Object layoutConstraint = null;
	/**
	 * Set only through setLastDropNode. Nothing in this class assigns it, and the getLastDropNode
	 * Tcl command returns whatever was last stored.
	 */
	private GuidoTreeNode lastDropNode = null;

	/**
	 * Tree-wide fallback menus that the right-click handler uses for nodes that carry no menu of
	 * their own. The two enabled flags can suppress menus for a whole node kind.
	 */
	private GuidoPopupMenu leafMenu = null;
	private boolean isLeafMenuEnabled = true;
	private GuidoPopupMenu branchMenu = null;
	private boolean isBranchMenuEnabled = true;
	/**
	 * While false, refreshTreeNode drops its updates. loadDatabaseTreeStructure clears it for the
	 * length of a rebuild and then sets it again.
	 */
	private boolean refreshEnabled = true;
	/**
	 * Starts as the empty string. loadDatabaseTreeStructure only refuses a null handle, so an
	 * unset handle is still put in the buffer sent to the server.
	 */
	private String databaseHandle;// Used to determine whichdatatabase the 
								// tree is attachedto for database tree creation.

	private String pathToOpen = "";
	/**
	 * Defaults to true, so loaded node labels are translated unless the setNoMLT command turns
	 * this off before the load.
	 */
	private boolean use_mlt = true;

	/*****************************
	 * GuidoTree Constructor
	 *****************************/
	public GuidoTree(GuidoTreeBranch rootNode) {
		// The model wraps the given branch, so rootNode stays the model root for the tree's whole
		// life.
		super(new DefaultTreeModel(rootNode));

		// The rootNode name is "Root" as opposed to null
		rootNode.setName("Root");
		rootNode.setGuidoLabel("Root");
		rootNode.setTree(this);
		// The root must accept children, because the add, graft and load paths all insert under
		// it.
		rootNode.setAllowsChildren(true);
		this.rootNode = rootNode;
		this.databaseHandle = "";
		// Editing is on for the whole tree, but isPathEditable still refuses any node whose input
		// is not allowed.
		setEditable(true);

		/* Set Alignment of JComponent to left justify by default */
		sizer = new GuidoLazySizer(this);
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setAlignmentY(Component.TOP_ALIGNMENT);

		// instantiate the GuidoEventHandler with this GuidoObject
		guidoEventHandler = new GuidoEventHandler(this);

		// Only resizes matter here: each one marks the sizer's size as changed, and the other
		// three events are ignored.
		this.addComponentListener(new ComponentListener() {
			public void componentResized(ComponentEvent e) {
				sizer.setSizeChanged(true);
			}

			public void componentMoved(ComponentEvent e) {
			}

			public void componentShown(ComponentEvent e) {
			}

			public void componentHidden(ComponentEvent e) {
			}
		});
	
		// Set renderer and editor so that we can
		// handle validation.
		GuidoTreeCellRenderer renderer = new GuidoTreeCellRenderer();
		// The same renderer instance goes to the editor. setTreeIcons later swaps the tree's
		// renderer but leaves this editor holding the first one.
		setCellRenderer(renderer);
		setCellEditor(new GuidoTreeCellEditor(renderer));

		// Add listeners for our GuidoEvents.
		addTreeSelectionListener(new GuidoTreeSelectionListener());
		// Right-click handling: the clicked row is selected before any menu shows, so menu actions
		// see that node as the current selection. Clicks off any row do nothing.
		addMouseListener(new MouseAdapter() {
			/*****************
			 * Mouse Adapter -used for leaf and branch menus
			 ******************/


			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isRightMouseButton(e)) {
					int x = e.getX();
					int y = e.getY();
					TreePath path = getPathForLocation(x, y);
					if (path != null) {
						setSelectionPath(path);
						GuidoTreeNode node = (GuidoTreeNode) path
								.getLastPathComponent();
						GuidoPopupMenu menu = null;
						// The node's own menu wins; if it has none, the tree's branch or leaf menu
						// is picked by node kind. A node whose menus are disabled gets none. The
						// tree's disable flag for that kind also removes a node's own menu.
						// Example: a leaf with no menu, leafMenu set and isLeafMenuEnabled false
						// shows nothing.
						if (node.isMenuEnabled()) {
							menu = node.getMenu();
							if (menu == null) {
								if (node instanceof GuidoTreeBranch) {
									menu = getBranchMenu();
								} else if (node instanceof GuidoTreeLeaf) {
									menu = getLeafMenu();
								}
							}
							if (menu != null
									&& ((node instanceof GuidoTreeBranch && !isBranchMenuEnabled()) || (node instanceof GuidoTreeLeaf && !isLeafMenuEnabled()))) {
								menu = null;
							}
						}
						if (menu != null) {
							// The event's x and y are already relative to this tree, so they are
							// used as they are for the popup position.
							menu.show(GuidoTree.this, x, y);
						}
					}
				}
			}

		});
	}

	/**
	 * GuidoTree Constructor.
	 */
	public GuidoTree(Interp interp, String name, TclObject root)
			throws TclException {
		// The root is expanded last. The overridden expandPath does this only when the root
		// reports itself expandable.
		this(new GuidoTreeBranch());
		GuidoObjectHelper.jaclConstructor(this, interp, name, root);
		expandPath(new TreePath(((GuidoTreeNode) ((DefaultTreeModel) getModel())
				.getRoot()).getPath()));
	}

	public String toString() {
		StringBuffer details = new StringBuffer();

		// For a component named tree1 the result is (com.lannovan.guido.GuidoTree)[name=tree1],
		// because paramString is overridden to report the name only.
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

	public GuidoTreeBranch getRootNode() {
		return rootNode;
	}

	public void setLastDropNode(GuidoTreeNode node) {
		lastDropNode = node;
	}

	public GuidoTreeNode getLastDropNode() {
		return lastDropNode;
	}

	/**
	 * Only name, label text and current value are copied into each new node, so every other node
	 * setting starts at the new node's defaults. The Tcl graftTreeNode command refuses a graft
	 * onto the source itself or onto a node below it; calling this method directly skips that
	 * check.
	 */
	public void graftTreeNode(GuidoTreeBranch branch, GuidoTreeNode graft) {
		/**
		 * Put a copy of the specified leaf/branch (and, for a branch, all of
		 * its children) in the tree as a child of the specified branch. Used
		 * by nodes that are drag and dropped.
		 */
		/********************
		 * Loading Leaf for Swap and Graft
		 ********************/
		if (graft instanceof GuidoTreeLeaf) {
			// Inserting through the model, at index getChildCount, appends the copy after the
			// branch's existing children and notifies tree listeners.
			GuidoTreeLeaf newLeaf = new GuidoTreeLeaf();
			newLeaf.setName(graft.getName());
			newLeaf.setGuidoLabel(graft.getLabelText());
			newLeaf.setCurrentValue(graft.getCurrentValue());
			((DefaultTreeModel) getModel()).insertNodeInto(newLeaf, branch,
					branch.getChildCount());
		} else {
			/********************
			 * Loading Branch for Swap and Graft
			 ********************/
			GuidoTreeBranch graftBranch = (GuidoTreeBranch) graft;
			GuidoTreeBranch newBranch = new GuidoTreeBranch();
			newBranch.setName(graftBranch.getName());
			newBranch.setGuidoLabel(graftBranch.getLabelText());
			newBranch.setCurrentValue(graftBranch.getCurrentValue());
			((DefaultTreeModel) getModel()).insertNodeInto(newBranch, branch,
					branch.getChildCount());
			// The new branch is already in the model before its children are copied depth-first,
			// so each recursive insert targets a node that listeners already know about.
			for (int i = 0; i < graftBranch.getChildCount(); i++) {
				graftTreeNode(newBranch, (GuidoTreeNode) graftBranch
						.getChildAt(i));
				
			}
			// Inner calls scroll before this one returns, so the last scroll of a graft goes to
			// the top copied branch.
			scrollPathToVisible(new TreePath(newBranch.getPath()));
		}
	}

	/**
	 * Calls the named server function with the database handle in a DataBuffer. On a non-negative
	 * status it clears the root's children and rebuilds them as table branches, each with field
	 * nodes and an Indexes branch of index names and their fields. The buffer is disposed and
	 * refresh is re-enabled whether the call succeeds, fails or times out.
	 */
	public void loadDatabaseTreeStructure(String serverFunction) {
		/**
		 * Used to load databases tree strcuture.
		 */

		DataBuffer buffer = ClientManager.getDataBufferFactory().create();
		// Skips everything when the handle or buffer is null or the function name is empty. In
		// that case refresh is never turned off, and the buffer is not disposed.
		if (!(databaseHandle == null) && !(buffer == null)
				&& !"".equals(serverFunction)) {
			buffer.setStringValue("DatabaseHandle", databaseHandle);
			/** disable refreshes */
			setRefreshEnabled(false);
			try {
				// A negative status leaves the old tree untouched. A TimedOutException is caught
				// below and also leaves it untouched.
				if (!(ExecServerFunction.exec(serverFunction, buffer) < 0)) {
					String tableExpand = "";
					String fieldExpand = "";

					/** Finds the path in the tree which should be autoSelected. */
					if (!pathToOpen.equals("")) {
						// pathToOpen needs at least three backslash-separated parts, and the first
						// is skipped. Example: db\Orders\Id gives tableExpand Orders and
						// fieldExpand Id.
						StringTokenizer st = new StringTokenizer(pathToOpen,
								"\\");
						st.nextToken();
						tableExpand = st.nextToken();
						fieldExpand = st.nextToken();
					}

					// This local shadows the field but is the same object. Children are removed
					// one at a time through the model, always at index 0, so listeners see each
					// removal.
					GuidoTreeBranch rootNode = getRootNode();

					/** Redraws the tree from scratch. */
					while (rootNode.getChildCount() > 0) {
						((DefaultTreeModel) getModel())
								.removeNodeFromParent((MutableTreeNode) getModel()
										.getChild(rootNode, 0));
					}
					((DefaultTreeModel) getModel())
							.nodeChanged((TreeNode) getModel().getRoot());

					DataValue value;
					String bufferName;
					// The root's label and current value both become the DatabaseName string from
					// the reply.
					String databaseName = buffer
							.getStringValue("DatabaseName");
					rootNode.setGuidoLabel(databaseName);
					if (!useMLT()) {
						rootNode.getGuidoLabel().setNoMLT(true);
					}
					rootNode.setCurrentValue(databaseName);
					// The Table value only supplies how many tables there are. Each table's text
					// is read through separate indexed keys.
					value = buffer.getValue("Table");

					/** Grab the list of tables. */
					if (!(value == null) && (value.isAggregate())) {

						/** For each table */
						for (int i = 0; i < value.cardinality(); i++) {
							// Keys are built from the index. For i = 2 they are Table(2)_Label and
							// Table(2)_CurrentValue, and the label string also becomes the node
							// name.
							String tableLabel = "Table(";
							tableLabel += i;
							tableLabel += ")_Label";

							String tableValue = "Table(";
							tableValue += i;
							tableValue += ")_CurrentValue";

							GuidoTreeBranch tableNode = new GuidoTreeBranch();
							tableNode.setName(buffer.getStringValue(tableLabel));
							tableNode.setGuidoLabel(buffer
									.getStringValue(tableLabel));
							if (!useMLT()) {
								tableNode.getGuidoLabel().setNoMLT(true);
							}
							tableNode.setCurrentValue(buffer
									.getStringValue(tableValue));

							// addChild is used while refresh is disabled. The whole tree is
							// brought up to date when refresh is re-enabled after the load.
							rootNode.addChild(tableNode);

							/** Grab the list of fields for the current table. */
							bufferName = "Table(";
							bufferName += i;
							bufferName += ")_Field";
							// Fields are only added when Table(i)_Field is an aggregate. Its
							// cardinality gives the count, and each field's text comes from keys
							// such as Table(2)_Field(0)_Label.
							DataValue fieldValue = buffer.getValue(bufferName);
							if (!(fieldValue == null) && (fieldValue.isAggregate())) {

								/** For each field */
								String fieldNodeType = buffer
										.getStringValue("FieldNode");
								// FieldNode is read once per table that has fields: the value
								// leaf, in any case, makes leaves, and any other value makes
								// branches.
								for (int j = 0; j < fieldValue.cardinality(); j++) {
									String fieldLabel = "Table(";
									fieldLabel += i;
									fieldLabel += ")_Field(";
									fieldLabel += j;
									fieldLabel += ")_Label";

									String fieldCurrentValue = "Table(";
									fieldCurrentValue += i;
									fieldCurrentValue += ")_Field(";
									fieldCurrentValue += j;
									fieldCurrentValue += ")_CurrentValue";

									GuidoTreeNode fieldNode;
									if (fieldNodeType.equalsIgnoreCase("leaf")) {
										fieldNode = new GuidoTreeLeaf();
									} else {
										fieldNode = new GuidoTreeBranch();
									}
									fieldNode.setName(buffer
											.getStringValue(fieldLabel));
									fieldNode.setGuidoLabel(buffer
											.getStringValue(fieldLabel));
									if (!useMLT()) {
										fieldNode.getGuidoLabel().setNoMLT(true);
									}
									fieldNode.setCurrentValue(buffer
											.getStringValue(fieldCurrentValue));

									tableNode.addChild(fieldNode);
									// Selects the field whose table and field names match the
									// pathToOpen parts. With db\Orders\Id, the Id field under
									// table Orders becomes the selection. When pathToOpen is
									// empty, both targets stay empty strings.
									if (tableNode.getName()
											.equals(tableExpand)
											&& fieldNode.getName().equals(
													fieldExpand)) {
										setSelectionPath(new TreePath(
												fieldNode.getPath()));
									}
								}
							}

							/** Grab the list of indexes for the current table. */
							bufferName = "Table(";
							bufferName += i;
							bufferName += ")_IndexName";
							// The Indexes branch is added only when Table(i)_IndexName is an
							// aggregate. Its label is set without the useMLT check that the other
							// nodes get.
							DataValue indexes = buffer.getValue(bufferName);
							if (!(indexes == null) && (indexes.isAggregate())) {

								/**
								 * Create a new branch to hold the indexes of
								 * the table
								 */
								GuidoTreeBranch newIndexBranch = new GuidoTreeBranch();
								newIndexBranch.setName("Indexes");
								newIndexBranch.setGuidoLabel("Indexes");
								newIndexBranch.setCurrentValue("Indexes");

								tableNode.addChild(newIndexBranch);

								/** For each index */
								String idxFldNodeType = buffer
										.getStringValue("IndexFieldNode");
								// Index names come straight from the aggregate's element values,
								// not from separate label keys. IndexFieldNode picks leaf or
								// branch for their fields, the same way FieldNode does.
								for (int j = 0; j < indexes.cardinality(); j++) {
									String indexName = indexes.getValue(j)
											.getStringValue();

									GuidoTreeBranch indexNameBranch = new GuidoTreeBranch();
									indexNameBranch.setName(indexName);
									indexNameBranch.setGuidoLabel(indexName);
									if (!useMLT()) {
										indexNameBranch.getGuidoLabel().setNoMLT(true);
									}
									indexNameBranch.setCurrentValue(indexName);

									newIndexBranch.addChild(indexNameBranch);

									/** grab the list of fields in the index */
									bufferName = "Tab(";
									// This key uses the Tab( prefix and Ind(, not Table(. For
									// table 1, index 0 it is Tab(1)_Ind(0)_FieldName.
									bufferName += i;
									bufferName += ")_Ind(";
									bufferName += j;
									bufferName += ")_FieldName";
									DataValue indexValue = buffer
											.getValue(bufferName);
									if (!(indexValue == null)
											&& (indexValue.isAggregate())) {

										/** For each field */
										for (int k = 0; k < indexValue
												.cardinality(); k++) {
											String fieldName = indexValue
													.getValue(k)
													.getStringValue();

											GuidoTreeNode idxFieldNode;
											if (idxFldNodeType
													.equalsIgnoreCase("leaf")) {
												idxFieldNode = new GuidoTreeLeaf();
											} else {
												idxFieldNode = new GuidoTreeBranch();
											}
											idxFieldNode.setName(fieldName);
											idxFieldNode
													.setGuidoLabel(fieldName);
											if (!useMLT()) {
												idxFieldNode.getGuidoLabel().setNoMLT(true);
											}
											idxFieldNode
													.setCurrentValue(fieldName);

											indexNameBranch
													.addChild(idxFieldNode);
										}
									}
								}
							}
						}
					}
					// Expands the rebuilt root, subject to the isExpandable check in the
					// overridden expandPath.
					expandPath(new TreePath(rootNode.getPath()));
				}

			} catch (TimedOutException toe) {

			}
			// Delete the Data Buffer
			// ================================================================
			buffer.dispose();
			// Enable refreshes
			// ================================================================
			setRefreshEnabled(true);
		}
	}

	/**
	 * Deferred to the Swing event thread and skipped while refresh is disabled.
	 * DefaultTreeModel.valueForPathChanged stores the label text as the node's user object and
	 * fires nodeChanged, so the row is redrawn with its current label.
	 */
	public void refreshTreeNode(final GuidoTreeNode node) {
		if (refreshEnabled) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getModel().valueForPathChanged(new TreePath(node.getPath()),
							node.getLabelText());
				}
			});
		}

	}

	/**
	 * Each call with true registers a new MLT sync handler. Its callback re-labels the whole tree
	 * on the event thread after translated text is applied.
	 */
	public void setRefreshEnabled(boolean isEnabled) {
		refreshEnabled = isEnabled;
		if (refreshEnabled) {
			// MLT has changed so we should refresh to update translations,
			// virtual buffer so we should refresh, etc.
			ClientManager.getMLT().registerSync(new MLTHandler() {
				public void applyTranslatedText(String text) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							refreshTreeNodeRecursive(getRootNode());
						}
					});
				}
			});
		}
	}

	/**
	 * Walks the subtree depth-first, pushing each node's label text into the model. An exception
	 * anywhere stops the rest of that subtree without reporting it.
	 */
	private void refreshTreeNodeRecursive(GuidoTreeNode node) {
		try {
			getModel().valueForPathChanged(new TreePath(node.getPath()),
					node.getLabelText());
			Enumeration enum_ = node.children();
			while (enum_.hasMoreElements()) {
				refreshTreeNodeRecursive((GuidoTreeNode) enum_.nextElement());
			}
		} catch (Exception ex) {
		}
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	/**
	 * Expansion is limited to GuidoTreeNode paths whose node is expandable, so both the Tcl
	 * constructor and loadDatabaseTreeStructure respect that flag.
	 */
	public void expandPath(TreePath path) {
		Object obj = path.getLastPathComponent();
		if (obj instanceof GuidoTreeNode) {
			if (((GuidoTreeNode) obj).isExpandable()) {
				super.expandPath(path);
			}
		}
	}

	/**
	 * argv[0] is this object's command name and argv[1] the method name. An argv with fewer than
	 * two elements fails with an array index error before any dispatch.
	 */
	public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
		argv[0].toString();
		String cmd = argv[1].toString();

		// The first handler that returns true ends the chain, so a tree method hides any method of
		// the same name in the callback, container or object helpers.
		if (processTreeMethods(interp, argv))
			;
		else if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
			;
		else if (GuidoContainerHelper.processContainerMethods(interp, argv,
				this))
			;
		else if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
			;
		else
			throw new GuidoUnknownMethodException(interp, "GuidoTree",
					getName(), cmd);
	}

	/**
	 * Returns false only when the name matches none of the branches below. A recognised name with
	 * the wrong argument count throws instead.
	 */
	private boolean processTreeMethods(Interp interp, TclObject[] argv)
			throws TclException {
		boolean processed = true;
		argv[0].toString();
		String cmd = argv[1].toString();

		// With no selection, or with a selected path that does not end in a GuidoTreeNode, the Tcl
		// result is left as it was.
		if (cmd.equals("getSelectedNode")) {
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp,
						"getSelectedNode", getType_2(), getName(), Guido
								.getMethodSignature("getSelectedNode"));
			}
			TreePath path = getSelectionPath();
			if (path != null) {
				Object lastComponent = path.getLastPathComponent();
				if (lastComponent instanceof GuidoTreeNode) {
					GuidoTreeNode node = (GuidoTreeNode) lastComponent;
					TclUtils.setGuidoObjectAsResult(interp, node);
				}
			}

		} else if (cmd.equals("getSelectedNodes")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"getSelectedNodes", getType_2(), getName(), Guido
								.getMethodSignature("getSelectedNodes"));
			}
			// argv[2] is an index into the selected paths and must parse as an int. An index at or
			// past the selection count, or no selection at all, gives -1. Example: with two nodes
			// selected, index 2 returns -1.
			TreePath[] paths = getSelectionPaths();
			if (paths != null) {
				int num = paths.length;
				if (Integer.parseInt(argv[2].toString()) < num) {
					Object node = paths[Integer.parseInt(argv[2].toString())]
							.getLastPathComponent();
					if (node instanceof GuidoTreeNode) {
						GuidoTreeNode guidoNode = (GuidoTreeNode) node;
						TclUtils.setGuidoObjectAsResult(interp, guidoNode);
					}
				} else {
					interp.setResult(TclInteger.newInstance(-1));
				}
			} else {
				interp.setResult(TclInteger.newInstance(-1));
			}

		} else if (cmd.equals("setMultipleSelection")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"setMultipleSelection", getType_2(), getName(), Guido
								.getMethodSignature("setMultipleSelection"));
			}

			// A new selection model replaces the old one, so the current selection is discarded.
			// Only the exact string false switches to single selection; any other value keeps the
			// model's default mode.
			DefaultTreeSelectionModel sm = new DefaultTreeSelectionModel();
			if (argv[2].toString().equals("false")) {
				sm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			}
			setSelectionModel(sm);

		} else if (cmd.equals("setTreeIcons")) {
			if (argv.length != 5) {
				throw new GuidoInvalidSignatureException(interp,
						"getSelectedNodes", getType_2(), getName(), Guido
								.getMethodSignature("getSelectedNodes"));
			}
			// Arguments are three resource names in the order open, closed, leaf.
			setTreeIcons(argv[2].toString(), argv[3].toString(), argv[4]
					.toString());
		} else if (cmd.equals("setSelectedNode")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"setSelectedNode", getType_2(), getName(), Guido
								.getMethodSignature("setSelectedNode"));
			}

			// The node argument is a Tcl command name resolved with interp.getCommand. Anything
			// that is not a GuidoTreeNode is ignored without an error.
			Object object = interp.getCommand(argv[2].toString());
			if (object instanceof GuidoTreeNode) {

				TreePath path = new TreePath(((GuidoTreeNode) object).getPath());
				setSelectionPath(path);
			}

		} else if (cmd.equals("getSelectionCount")) {
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp,
						"getSelectionCount", getType_2(), getName(), Guido
								.getMethodSignature("getSelectionCount"));
			}
			// Returns the Swing selection count as a Tcl integer, 0 when nothing is selected.
			interp.setResult(TclInteger.newInstance(getSelectionCount()));
		} else if (cmd.equals("getLastDropNode")) {
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp,
						"getLastDropNode", getType_2(), getName(), Guido
								.getMethodSignature("getLastDropNode"));
			}

			GuidoTreeNode node = getLastDropNode();
			if (node != null) {
				TclUtils.setGuidoObjectAsResult(interp, node);
			}

		} else if (cmd.equals("removeAllSelections")) {
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp,
						"removeAllSelections", getType_2(), getName(), Guido
								.getMethodSignature("removeAllSelections"));
			}
			// Removes every selected path. Each one reaches GuidoTreeSelectionListener, which
			// fires focusLost for it.
			clearSelection();

		} else if (cmd.equals("addSelectedNode")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"addSelectedNode", getType_2(), getName(), Guido
								.getMethodSignature("addSelectedNode"));
			}

			Object object = interp.getCommand(argv[2].toString());
			if (object instanceof GuidoTreeNode) {

				TreePath path = new TreePath(((GuidoTreeNode) object).getPath());
				addSelectionPath(path);
			}

		} else if (cmd.equals("removeSelectedNode")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"removeSelectedNode", getType_2(), getName(), Guido
								.getMethodSignature("removeSelectedNode"));
			}

			Object object = interp.getCommand(argv[2].toString());
			if (object instanceof GuidoTreeNode) {

				TreePath path = new TreePath(((GuidoTreeNode) object).getPath());
				removeSelectionPath(path);
			}

		} else if (cmd.equals("graftTreeNode")) {
			if (argv.length != 4) {
				throw new GuidoInvalidSignatureException(interp,
						"graftTreeNode", getType_2(), getName(), Guido
								.getMethodSignature("graftTreeNode"));
			}
			// Unlike the other node commands, these two arguments are resolved as Tcl reflect
			// objects, not as command names.
			Object branchObject = ReflectObject.get(interp, argv[2]);
			Object graftObject = ReflectObject.get(interp, argv[3]);

			if ((branchObject instanceof GuidoTreeBranch)
					&& (graftObject instanceof GuidoTreeNode)) {
				// A copy grafted onto its own source, or below it, would be copied again without end.
				if (((GuidoTreeNode) graftObject).isNodeDescendant((GuidoTreeBranch) branchObject)) {
					throw new TclException(interp, "graftTreeNode: a node can't be grafted onto itself or a node below it");
				}
				graftTreeNode((GuidoTreeBranch) branchObject,
						(GuidoTreeNode) graftObject);
			} else {
				throw new TclException(interp,
						"GuidoTreeBranch graft <node> <index>"
								+ "called with a non-GuidoTreeNode argument");
			}
		} else if (cmd.equals("installTreeLoader")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"installTreeLoader", getType_2(), getName(), Guido
								.getMethodSignature("installTreeLoader"));
			}
			// The argument is the server function name. The database handle must already be set
			// through setDatabaseHandle.
			loadDatabaseTreeStructure(argv[2].toString());
			
		} else if (cmd.equals("getDataBufferString")) {
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp,
						"getDataBufferString", getType_2(), getName(), Guido
								.getMethodSignature("getDataBufferString"));
			}
			// Result uses the label=value{child} encoding built by encodeNode.
			interp.setResult(TclString.newInstance(getDataBufferString()));
		} else if (cmd.equals("setLeafMenu")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"setLeafMenu", getType_2(), getName(), Guido
								.getMethodSignature("setLeafMenu"));
			}
			// The menu is looked up as a Tcl command, and a non-menu argument raises an
			// invalid-signature error.
			Object menu = interp.getCommand(argv[2].toString());
			if (menu instanceof GuidoPopupMenu) {
				setLeafMenu((GuidoPopupMenu) menu);
			} else {
				throw new GuidoInvalidSignatureException(interp,
						"setLeafMenu", getType_2(), getName(),
						"the argument is not a" +
						" GuidoPopupMenu");				
			}
		} else if (cmd.equals("setBranchMenu")) {			
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"setBranchMenu", getType_2(), getName(), Guido
								.getMethodSignature("setBranchMenu"));
			}
			Object menu = interp.getCommand(argv[2].toString());
			if (menu instanceof GuidoPopupMenu) {
				setBranchMenu((GuidoPopupMenu) menu);
			} else {
				throw new GuidoInvalidSignatureException(interp,
						"setBranchMenu", getType_2(), getName(),
						"the argument is not a" +
						" GuidoPopupMenu");				
			}
		} else if (cmd.equals("setRefreshEnabled")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"setRefreshEnabled", getType_2(), getName(), Guido
								.getMethodSignature("setRefreshEnabled"));
			}
			// Passing true here also registers another MLT sync handler, as setRefreshEnabled
			// does.
			setRefreshEnabled(Guido.stringToBoolean(argv[2].toString()));		
		} else if (cmd.equals("getRootNode")) {
			if (argv.length != 2) {
				throw new GuidoInvalidSignatureException(interp,
						"getRootNode", getType_2(), getName(), Guido
								.getMethodSignature("getRootNode"));
			}
			GuidoTreeNode node = getRootNode();
			if (node != null) {
				TclUtils.setGuidoObjectAsResult(interp, node);
			}
		} else if (cmd.equals("setEditable")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"setEditable", getType_2(), getName(), Guido
								.getMethodSignature("setEditable"));
			}
			// This uses the stringToBoolean overload that takes the interpreter, unlike the
			// setRefreshEnabled branch above.
			setEditable(Guido.stringToBoolean(interp, argv[2].toString()));		
		} else if (cmd.equals("scrollPathToVisible")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"scrollPathToVisible", getType_2(), getName(), Guido
								.getMethodSignature("scrollPathToVisible"));
			}
			Object object = interp.getCommand( argv[2].toString() );
			if( object instanceof GuidoTreeNode) {
				 TreePath path = new TreePath(((GuidoTreeNode) object).getPath());
				 scrollPathToVisible(path);
			}
		} else if (cmd.equals("setDatabaseHandle")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"setDatabaseHandle", getType_2(), getName(), Guido
								.getMethodSignature("setDatabaseHandle"));
			}
			setDatabaseHandle(argv[2].toString());
		} else if (cmd.equals("setNoMLT")) {
			// With no value MLT is turned off. With a value, true means no MLT, so it is inverted
			// before setUseMLT.
			if (argv.length == 2)
				setUseMLT(false);
			else if (argv.length == 3)
				setUseMLT(!Guido.stringToBoolean(interp, argv[2].toString()));
			else
				throw new GuidoInvalidSignatureException(interp, "setNoMLT",
						getType_2(), getName(), Guido.getMethodSignature("setNoMLT"));
		} else if (cmd.equals("expandPath")) {
			if (argv.length != 3) {
				throw new GuidoInvalidSignatureException(interp,
						"expandPath", getType_2(), getName(), Guido
								.getMethodSignature("expandPath"));
			}
			// pathToOpen is stored even when nothing is selected, so a later installTreeLoader can
			// use it to pick the field to select.
			pathToOpen = argv[2].toString();
			
			/** on an InstallTreeLoader, the database should be loaded
			 *  before this command is issued - Just need to expand tree 
			 */
			if(getSelectionPath() != null){
				GuidoTreeNode expandFieldNode = (GuidoTreeNode)getSelectionPath().getLastPathComponent();
				for(int idx=0; idx<expandFieldNode.getChildCount(); idx++){
					
					GuidoTreeNode treeNode = (GuidoTreeNode)getModel().getChild(expandFieldNode, idx);

					// Only the children of the current selection are checked, against the last
					// path segment. Example: with table Orders selected and pathToOpen
					// db\Orders\Id, the child labelled Id matches because the path ends with \Id.
					if(pathToOpen.endsWith("\\"+ treeNode.getLabelText())){
							makeVisible(new TreePath(treeNode.getPath()));
						
							scrollPathToVisible( 
									new TreePath( treeNode.getPath() ) );

							setSelectionPath(new TreePath(treeNode.getPath()));
							// Stops at the first matching child. With no match, the selection
							// stays where it was.
							return processed;
					}
				}
			}
		} else {
			processed = false;
		}
		return processed;
	}

	/**
	 * Add the mutable tree node to the GuidoTree.
	 */
	public void addGuidoObject(Object obj) {
		// Everything added to the tree goes under the root node.
		rootNode.addGuidoObject(obj);
	}

	/**
	 * Add the mutable tree node to the GuidoTree.
	 */
	public void addGuidoObject(Object obj, Object constraint) {
		// The constraint is ignored, and objects that are not MutableTreeNodes are dropped without
		// an error.
		if (obj instanceof MutableTreeNode) {
			rootNode.addGuidoObject((MutableTreeNode) obj);
		}
	}

	/**
	 * Remove the mutable tree node from the GuidoTree.
	 */
	public void removeGuidoObject(Object obj) {
		if (obj instanceof MutableTreeNode) {
			rootNode.removeGuidoObject((MutableTreeNode) obj);
		}
	}

	public GuidoObject getObject() {
		return GuidoObjectHelper.getObject(this);
	}

	public String getProcName() {
		return GuidoObjectHelper.getProcName(this);
	}

	public String getType_2() {
		return GuidoObjectHelper.getType(this);
	}

	public void setGuidoLabel(String newLabel) {
		// The same text becomes the root node's label and name, replacing the Root name the
		// constructor set.
		this.guidoLabel = GuidoObjectHelper.setGuidoLabel(this, newLabel);
		rootNode.setGuidoLabel(newLabel);
		rootNode.setName(newLabel);
	}

	public GuidoLabel getGuidoLabel() {
		return guidoLabel;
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

	/**
	 * Preferred size comes from the lazy sizer. getSuperPreferredSize still exposes JTree's own
	 * value.
	 */
	public Dimension getPreferredSize() {
		return sizer.getPreferredSize();
	}

	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);
		sizer.setSizeChanged(true);
	}

	/**
	 * Raises the inherited maximum to at least the preferred size in each dimension. Example:
	 * maximum 100x50 with preferred 200x30 gives 200x50.
	 */
	public Dimension getMaximumSize() {
		Dimension maxSize = super.getMaximumSize();
		Dimension size = getPreferredSize();
		if (size.height > maxSize.height) {
			maxSize.height = size.height;
		}
		if (size.width > maxSize.width) {
			maxSize.width = size.width;
		}
		return maxSize;
	}

	/**
	 * Lowers the inherited minimum to at most the preferred size in each dimension, so minimum
	 * never exceeds preferred.
	 */
	public Dimension getMinimumSize() {
		Dimension minSize = super.getMinimumSize();
		Dimension size = getPreferredSize();
		if (size.height < minSize.height) {
			minSize.height = size.height;
		}
		if (size.width < minSize.width) {
			minSize.width = size.width;
		}
		return minSize;
	}

	public void setFontStyle(String style) {
		GuidoObjectHelper.setFontStyle(this, style);
	}

	public String getFontStyle() {
		return GuidoObjectHelper.getFontStyle(this);
	}

	public String getLayoutConstraint() {
		return (String) layoutConstraint;
	}

	public void setLayoutConstraint(Object constraint) {
		this.layoutConstraint = constraint;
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

	public void setInputAllowed(boolean b) {
		GuidoContainerHelper.setInputAllowed(this, b);
		// When input is turned off, the parent is invalidated, validated and repainted so the
		// layout and look are redone at once.
		if (b == false) {
			Component p = getParent();
			if (p != null) {
				p.invalidate();
				p.validate();
				p.repaint();
			}
		}
	}

	public boolean isInputAllowed() {
		return GuidoContainerHelper.isInputAllowed(this);
	}

	/**
	 * Set a dependent object. A listener is added to the dependent so that
	 * whenever an event is generated by us (corresponding to a Tk "consequent"
	 * event) the dependent will be notified, changing its own contents
	 * accordingly.
	 */
	public void setDependent(Object obj) {
		// The flag is set on the first call and stays true. Nothing in this class reads it.
		if (dependentSet == false) { // do this once
			dependentSet = true;
		}
		// Our events reach the dependent through the dependency listener of that object's own
		// event handler.
		if (obj instanceof GuidoObject) {
			addGuidoListener(((GuidoUIObject) obj).getGuidoEventHandler()
					.getGuidoDependencyListener());
		}
	}

	/************************************************
	 * GuidoEventHandler manipulation and accessor methods
	 ***********************************************/

	/**
	 * Allow something to register with us for events.
	 */
	public void addGuidoListener(GuidoEventListener l) {
		guidoEventHandler.addGuidoListener(l);
	}

	/**
	 * Remove something that has registered with us for events.
	 */
	public void removeGuidoListener(GuidoEventListener l) {
		guidoEventHandler.removeGuidoListener(l);
	}

	/**
	 * fireGuidoActionEvent # Fire GuidoActionEvent to eventHandler
	 */
	public void fireGuidoActionEvent(String type) {
		guidoEventHandler.fireGuidoActionEvent(type);
	}

	public void fireGuidoDependencyEvent() {
		guidoEventHandler.fireGuidoDependencyEvent();
	}

	public void fireGuidoValidationEvent() {
		guidoEventHandler.fireGuidoValidationEvent();
	}

	/**
	 * Getter method for the fireGuidoEventHandler object
	 */
	public GuidoEventHandler getGuidoEventHandler() {
		return guidoEventHandler;
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public Ancestry getAncestry() {
		if (ancestry == null) {
			ancestry = new GuidoAncestry(this);
		}
		return ancestry;
	}

	public void guidoObjectCleanup() {
		GuidoObjectHelper.guidoObjectCleanup(this);
		if (guidoEventHandler != null) {
			// The handler is replaced by whatever cleanup returns.
			guidoEventHandler = guidoEventHandler.cleanup();
		}
	}

	/***********************************************
	 * Configuration interface implementation
	 **********************************************/
	public void readConfig(BufferedReader in) throws IOException {
		Guido.debug(this, " readConfig");
	}

	public void writeConfig(PrintWriter out, int indent) throws IOException {
		Guido.debug(this, " writeConfig " + this);
		String layoutString = SwingTools.getLayoutString(this);
		// Only the layout string is written, and nothing at all when it is null or empty.
		if (layoutString != null && layoutString.length() > 0) {
			GuidoConfigTools.println(out, indent, "-layout", layoutString);
		}
	}

	/************************************************
	 * Special methods for JTree editing/rendering of multiple small objects
	 ************************************************/

	public boolean isPathEditable(TreePath path) {
		// A path is editable only when the tree allows editing and the node itself allows input.
		boolean result = super.isPathEditable(path);
		if (result) {
			Object node = path.getLastPathComponent();
			if (node instanceof GuidoTreeNode) {
				result = ((GuidoTreeNode) node).isInputAllowed();
			}
		}
		return result;
	}

	public String convertValueToText(Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		String result = null;
		// Text falls back from label text to current value to name, using the first one that is
		// not null.
		if (value instanceof GuidoTreeNode) {
			GuidoTreeNode node = (GuidoTreeNode) value;
			result = node.getLabelText();
			if (result == null) {
				result = node.getCurrentValue();
			}
			if (result == null) {
				result = node.getName();
			}
		} else {
			result = super.convertValueToText(value, selected, expanded, leaf,
					row, hasFocus);
		}
		return result;
	}

	public String getDataBufferString() {
		StringBuffer result = new StringBuffer();
		encodeNode(rootNode, result);
		return result.toString();
	}

	/**
	 * Writes label, then =value if there is one, then each GuidoTreeNode child wrapped in braces.
	 * A childless branch gets {} and a leaf gets no braces. Example: a branch B with no value
	 * holding leaf x=1 and leaf y with no value gives B{x=1}{y}.
	 */
	private void encodeNode(GuidoTreeNode node, StringBuffer result) {
		result.append(node.getLabelText());
		if (node.getCurrentValue() != null) {
			result.append("=" + node.getCurrentValue());
		}
		if (node instanceof GuidoTreeBranch) {
			Enumeration children = node.children();
			if (!children.hasMoreElements()) {
				result.append("{}");
			} else {
				while (children.hasMoreElements()) {
					Object child = children.nextElement();
					if (child instanceof GuidoTreeNode) {
						result.append("{");
						encodeNode((GuidoTreeNode) child, result);
						result.append("}");
					}
				}
			}
		}
	}

	/**
	 * Nothing fires while the tree is not showing, neither the Swing listeners, which include
	 * GuidoTreeSelectionListener, nor the Guido valueChanged event. The event's node comes from
	 * the old lead path, or null when there was none.
	 */
	protected void fireValueChanged(TreeSelectionEvent e) {
		if (isShowing()) {
			super.fireValueChanged(e);
			TreePath path = e.getOldLeadSelectionPath();
			Object node = null;
			if (path != null) {
				node = path.getLastPathComponent();
			}
			guidoEventHandler.fireGuidoActionEvent("valueChanged", e, node);
		}
	}

	private class GuidoTreeCellRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			// A branch with no children is drawn as an expanded non-leaf, so it gets a branch icon
			// rather than a leaf icon.
			if (value instanceof GuidoTreeBranch) {
				if (leaf) { // no sub leaves so treat leaf as a branch
					leaf = false;
					expanded = true;
				}
			}
			super.getTreeCellRendererComponent(tree, value, selected, expanded,
					leaf, row, hasFocus);
			if (value instanceof GuidoTreeNode) {
				GuidoTreeNode guidoNode = (GuidoTreeNode) value;
				if (guidoNode instanceof GuidoTreeLeaf) {
					GuidoTreeLeaf guidoLeaf = (GuidoTreeLeaf) guidoNode;
					// Leaves whose validation format equals 15 get a check box icon that reflects
					// their current value.
					if (guidoLeaf.getValidation().getFormat() == 15) { // shown
																		// as a
																		// checkbox
						setIcon(getCheckBoxIcon(guidoLeaf));
					}
				}
				// The disabled icon is set to the current icon so disabled rows keep their icon.
				// The super call resets the enabled state on each call, so this does not carry
				// over to other rows.
				if (!guidoNode.isInputAllowed()) {
					setDisabledIcon(getIcon());
					setEnabled(false);
				}
			}
			return this;
		}
	}

	private class GuidoTreeCellEditor extends DefaultTreeCellEditor {
		GuidoTreeCellEditor(GuidoTreeCellRenderer renderer) {
			super(GuidoTree.this, renderer);
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value,
				boolean selected, boolean expanded, boolean leaf, int row) {
			if (value instanceof GuidoTreeBranch) {
				if (leaf) { // no sub leaves so treat leaf as a branch
					leaf = false;
					expanded = true;
				}
			}
			// The editing icon is set after the super call, because the super call sets its own
			// icon and would overwrite an earlier assignment.
			Component result = super.getTreeCellEditorComponent(tree, value,
					selected, expanded, leaf, row);
			if (value instanceof GuidoTreeLeaf) {
				GuidoTreeLeaf guidoLeaf = (GuidoTreeLeaf) value;
				if (guidoLeaf.getValidation().getFormat() == 15) { // shown
																	// as a
																	// checkbox
					editingIcon = getCheckBoxIcon(guidoLeaf);
				}
			}
			return result;
		}
	}

	private class GuidoTreeSelectionListener implements TreeSelectionListener {
		public void valueChanged(TreeSelectionEvent event) {
			// Each added path fires focusGained on its node and each removed path fires focusLost.
			// One event can carry both kinds.
			TreePath[] paths = event.getPaths();
			for (int i = 0; i < paths.length; i++) {
				Object lastComponent = paths[i].getLastPathComponent();
				if (lastComponent instanceof GuidoTreeNode) {
					GuidoTreeNode node = (GuidoTreeNode) lastComponent;
					if (event.isAddedPath(paths[i])) {
						node.fireGuidoActionEvent("focusGained");
					} else {
						node.fireGuidoActionEvent("focusLost");
					}
				}
			}
		}
	}

	public GuidoPopupMenu getLeafMenu() {
		return leafMenu;
	}

	public void setLeafMenu(GuidoPopupMenu menu) {
		this.leafMenu = menu;
	}

	public boolean isLeafMenuEnabled() {
		return isLeafMenuEnabled;
	}

	public void setLeafMenuEnabled(boolean isEnabled) {
		this.isLeafMenuEnabled = isEnabled;
	}

	public GuidoPopupMenu getBranchMenu() {
		return branchMenu;
	}

	public void setBranchMenu(GuidoPopupMenu menu) {
		this.branchMenu = menu;
	}

	public boolean isBranchMenuEnabled() {
		return isBranchMenuEnabled;
	}

	public void setBranchMenuEnabled(boolean isEnabled) {
		this.isBranchMenuEnabled = isEnabled;
	}

	/**
	 * Loads three icons through ClientManager resource bytes and installs them on a fresh
	 * renderer. The tree's editor keeps its existing renderer.
	 */
	public void setTreeIcons(String OpenIcon, String ClosedIcon, String LeafIcon) {
		/**
		 * Set Tree Icons given resource names.
		 */
		ImageIcon TREE_CLOSE_ICON = null;
		ImageIcon TREE_OPEN_ICON = null;
		ImageIcon TREE_LEAF_ICON = null;
		GuidoTreeCellRenderer renderer = new GuidoTreeCellRenderer();

		ClientManager cm = ClientManager.getSharedInstance();

		TREE_OPEN_ICON = new ImageIcon(cm.getResourceBytes(OpenIcon));
		TREE_CLOSE_ICON = new ImageIcon(cm.getResourceBytes(ClosedIcon));
		TREE_LEAF_ICON = new ImageIcon(cm.getResourceBytes(LeafIcon));

		renderer.setLeafIcon(TREE_LEAF_ICON);
		renderer.setClosedIcon(TREE_CLOSE_ICON);
		renderer.setOpenIcon(TREE_OPEN_ICON);

		setCellRenderer(renderer);
	}

	/**
	 * Sets the databadeHandle, which is used when the tree load method is
	 * triggered.
	 * 
	 * @param handle
	 *            The database handle pointing to the correct database.
	 */
	public void setDatabaseHandle(String handle) {
		databaseHandle = handle;
		Guido.debug("db handle = " + handle);
	}

	/**
	 * JComponentIcon - simple util class to tell a component to draw itself as
	 * an icon
	 */
	private static class JComponentIcon implements Icon {
		JComponent component;
		int height;
		int width;

		/**
		 * The component's preferred size is read once here and fixed as its size, so the icon's
		 * dimensions do not follow later changes.
		 */
		JComponentIcon(JComponent component) {
			this.component = component;
			Dimension size = component.getPreferredSize();
			width = size.width;
			height = size.height;
			component.setSize(size);
		}

		public int getIconHeight() {
			return height;
		}

		public int getIconWidth() {
			return width;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The graphics copy is translated to x,y and clipped to the icon's size, so the
			// component paints at the icon's position.
			component.paint(g.create(x, y, width, height));
		}
	}

	/**
	 * getCheckBoxIcon - get an icon which has a checkbox set by the leaf's
	 * current value
	 */
	protected static Icon getCheckBoxIcon(GuidoTreeLeaf leaf) {
		// Both shared icons are built together on the first call and reused by every tree.
		if (selectedCheckBoxIcon == null) {
			JCheckBox checkbox = new JCheckBox();
			checkbox.setSelected(true);
			selectedCheckBoxIcon = new JComponentIcon(checkbox);

			checkbox = new JCheckBox();
			checkbox.setSelected(false);
			unselectedCheckBoxIcon = new JComponentIcon(checkbox);
		}

		DataType type = leaf.getValidation().getDataType();
		Boolean value = null;
		// A null current value, an IllegalArgumentException from parse, or any result other than
		// Boolean.TRUE gives the unchecked icon.
		try {
			if (leaf.getCurrentValue() != null) {
				value = (Boolean) type.parse(leaf.getCurrentValue());
			}
		} catch (IllegalArgumentException e) {
		}
		Icon result = null;
		if (value == Boolean.TRUE) {
			result = selectedCheckBoxIcon;
		} else {
			result = unselectedCheckBoxIcon;
		}
		return result;
	}

	/**
	 * Retrieves the database handle that was previously set for the
	 * GuidoTree.
	 */
	public String getDatabaseHandle() {
		return databaseHandle;
	}

	/**
	 * Free-form key/value store for callers. Putting a key again replaces its value, and get
	 * returns null for an absent key.
	 */
	private Map<String,Object> guido_properties = new HashMap<String,Object>();
	
	public void setGuidoProperty(String key, Object value) {
		guido_properties.put(key, value);
	}
	public Object getGuidoProperty(String key) {
		return guido_properties.get(key);
	}
	public void clearGuidoProperties() {
		guido_properties.clear();
	}

}
