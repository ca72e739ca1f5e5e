/*
 * Shows an editable tree of menu and toolbar definitions split into a fixed branch and a user
 * branch, and shows details of the selected node in a styled text pane supplied by the caller. The
 * public actions, the right-click popup, the double-click handler and the key handler all call the
 * same add, edit, delete, cut, copy, paste and move methods. Each of those methods reads the
 * current JTree selection and changes nodes through the shared DefaultTreeModel, so the view
 * receives the matching events. The copy buffer holds cloned nodes from one copy until the next,
 * and paste inserts fresh clones of them. Item kinds are told apart by integer data types, and
 * those types decide where an operation is allowed. Any edit sets the public dirty flag.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.guido.GuidoQuickDialogs;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ControlPanelTree extends JPanel
	{
	//STATIC VARIABLES -----------------------------------------------------------
	private static final String TITLE_LANNOVAN="Lannovan Menus/Toolbars";
	private static final String TITLE_IMPORTS="Imported Menus/Toolbars";
	private static final String TITLE_USER="User Menus/Toolbars";
	private static final String TITLE_TOOLBARS="Toolbars";
	private static final String TITLE_MENUBARS="Menubars";


	//MEMBER VARIABLES -----------------------------------------------------------
	ControlPanelNode rootNode;
	/**
	 * Branch nodes built once in initUI; the get...Branch methods hand them to callers so items
	 * can be filled in beneath them.
	 */
	ControlPanelNode lannovanNode;
	ControlPanelNode importNode;
	ControlPanelNode lannovanMenuNode;
	ControlPanelNode lannovanToolbarNode;
	ControlPanelNode importedMenuNodeVision;
	ControlPanelNode importedToolbarNodeVision;
	ControlPanelNode userNode;
	ControlPanelNode userMenuNode;
	ControlPanelNode userToolbarNode;
	DefaultTreeModel treeModel;
	JTree tree;

	/**
	 * Popup shown at the cursor on right-click. It holds the edit, new and delete actions, then
	 * cut, copy and paste.
	 */
	JPopupMenu pmnuTree = new JPopupMenu();
	JTextPane tpnInfo;

	Toolkit toolkit=Toolkit.getDefaultToolkit();
	/**
	 * Holds clones from the last successful copy; null means there is nothing to paste, and
	 * cutSelection also reads null as a cancelled copy.
	 */
	CopyBuffer copyBuffer=null;
	int copyBufferCounter=1;
	/**
	 * Suffix counters for generated names. They start at 1, are shared by every parent and only
	 * ever grow, so names are not reused after a delete.
	 */
	int toolbarCounter=1;
	int menubarCounter=1;
	int menuCounter=1;

	/**
	 * Set to true at the start of every editing method, including copy and calls that end up
	 * changing nothing; this class never clears it.
	 */
	public boolean dirty=false;

	/**
	 * While false, refreshTreeNode does nothing and setRefreshEnabled registers no translation
	 * handler; initUI keeps it false while building the tree.
	 */
	private boolean refreshEnabled=true;

	//ACTIONS --------------------------------------------------------------------
	private static String newActionStr="New";
	private static String editActionStr="Edit";
	private static String deleteActionStr="Delete";
	private static String cutActionStr="Cut";
	private static String copyActionStr="Copy";
	private static String pasteActionStr="Paste";
	private static String moveUpActionStr="Up";
	private static String moveDownActionStr="Down";

	/**
	 * Static initialisers run before the instance fields below are built, so the actions get the
	 * translated labels; if any lookup throws, that label and all later ones keep their English
	 * defaults.
	 */
	static
		{
		try
			{
			newActionStr=ClientManager.getMLT().getMessageTranslation("New").get();
			editActionStr=ClientManager.getMLT().getMessageTranslation("Edit").get();
			deleteActionStr=ClientManager.getMLT().getMessageTranslation("Delete").get();
			cutActionStr=ClientManager.getMLT().getMessageTranslation("Cut").get();
			copyActionStr=ClientManager.getMLT().getMessageTranslation("Copy").get();
			pasteActionStr=ClientManager.getMLT().getMessageTranslation("Paste").get();
			moveUpActionStr=ClientManager.getMLT().getMessageTranslation("Up").get();
			moveDownActionStr=ClientManager.getMLT().getMessageTranslation("Down").get();
			}
		catch (Exception x)	{} //fail quietly
		};

	/**
	 * Each action only forwards to the matching selection method, so the menu, popup and key paths
	 * share one behaviour.
	 */
	public final AbstractAction newAction=new AbstractAction(newActionStr)
		{
		public void actionPerformed(ActionEvent e) {addSelection();}
		};

	public final AbstractAction editAction=new AbstractAction(editActionStr){
		public void actionPerformed(ActionEvent e)	{editSelection();}
		};

	public final AbstractAction deleteAction=new AbstractAction(deleteActionStr)
		{
		public void actionPerformed(ActionEvent e) {deleteSelection(true);}
		};

	public final AbstractAction cutAction=new AbstractAction(cutActionStr)
		{
		public void actionPerformed(ActionEvent e) {cutSelection();}
		};

	public final AbstractAction copyAction=new AbstractAction(copyActionStr)
		{
		public void actionPerformed(ActionEvent e) {copySelection();}
		};

	public final AbstractAction pasteAction=new AbstractAction(pasteActionStr)
		{
		public void actionPerformed(ActionEvent e) {pasteSelection();}
		};

	public final AbstractAction moveUpAction=new AbstractAction(moveUpActionStr)
		{
		public void actionPerformed(ActionEvent e) {moveSelectionUp();}
		};

	public final AbstractAction moveDownAction=new AbstractAction(moveDownActionStr)
		{
		public void actionPerformed(ActionEvent e) {moveSelectionDown();}
		};

	//CLASSES --------------------------------------------------------------------
	class MyTreeSelectionListener implements TreeSelectionListener
		{
		/**
		 * Starts with every action disabled, including copy, until the first selection event
		 * arrives.
		 */
		MyTreeSelectionListener()
			{
			change(false,true);
			}

		/**
		 * After initialisation copy is always enabled, because copying an immutable node is
		 * allowed; the editing actions follow b, which valueChanged derives from the node's
		 * immutability.
		 */
		private void change(boolean b,boolean init)
			{
			copyAction.setEnabled(!init);
			editAction.setEnabled(b);
			newAction.setEnabled(b);
			cutAction.setEnabled(b);
			pasteAction.setEnabled(b);
			deleteAction.setEnabled(b);
			moveUpAction.setEnabled(b);
			moveDownAction.setEnabled(b);
			}

		/**
		 * Only the event's path is checked, so with several nodes selected the enabled state
		 * follows that one node.
		 */
		public void valueChanged(TreeSelectionEvent e)
			{
			if (e.getPath()!=null)	//can be null!
				{
				Object obj=e.getPath().getLastPathComponent();
				if (obj instanceof ControlPanelNode)
					change(!((ControlPanelNode)obj).isImmutable(),false);
				}
			}
		};

	//CONSTRUCTORS ---------------------------------------------------------------
	/** Constructor **/
	public ControlPanelTree(JTextPane textarea)
		{
		tpnInfo = textarea;
		initUI();
		}

	//PUBLIC METHODS -------------------------------------------------------------
	public ControlPanelNode getSysMenuBranch()
		{
		return lannovanMenuNode;
		}

	public ControlPanelNode getSysToolbarBranch()
		{
		return lannovanToolbarNode;
		}

	public ControlPanelNode getUserMenuBranch()
		{
		return userMenuNode;
		}

	public ControlPanelNode getUserToolbarBranch()
		{
		return userToolbarNode;
		}

	public ControlPanelNode getImportedMenuBranchVision()
		{
		return importedMenuNodeVision;
		}

	public ControlPanelNode getImportedToolbarBranchVision()
		{
		return importedToolbarNodeVision;
		}

	/**
	 * Returns the new node, or null when the parent is null or a child already equals the item;
	 * nodes added here are not scrolled into view.
	 */
	public ControlPanelNode addDataToParent(ControlPanelNode parentNode,
													  ControlPanelItem newData)
		{
		ControlPanelNode childNode=null;
		boolean exists=false;

		if (parentNode==null)
			return childNode;
		for (int i=0;i<parentNode.getChildCount();i++)
			{
			childNode=(ControlPanelNode)parentNode.getChildAt(i);
			if (childNode.equals(newData))
				{
				exists=true;
				break;
				}
			}
		if (!exists)
			return(addObject(parentNode,newData,false));
		return null;
		}

	/**
	 * Type 6 (user Menubars title) gets a new MenuBar_ node of type 4, type 4 gets a Menu_ node of
	 * type 8, and type 18 (user Toolbars title) gets a Toolbar_ node of type 16. Types 8 and 16
	 * open the item dialog and add the result as a child.
	 */
	public void addSelection()
		{
		dirty=true;
		ControlPanelItem newData=null;
		ControlPanelNode thisNode=getSelectedNode();
		if (thisNode==null)
			return;
		ControlPanelItem thisData=getDataAtNode(thisNode);
		ControlPanelNode parentNode=(ControlPanelNode)thisNode.getParent();
		String label=new String();
		switch(thisData.getDataType())
			{
			case 6:
				{
				// Tries names until isUnique finds no clash among the selected node's children; -1
				// means no child is skipped. Example: counter 1 with MenuBar_1 present tries
				// MenuBar_1, then MenuBar_2, adds MenuBar_2 and leaves the counter at 3.
				do
					label="MenuBar_"+menubarCounter++;
				while(!isUnique(thisNode,label,-1));

				addObject(thisNode,getMenuBarObj(label),true);
				break;
				}
			case 4:
				{
				do
					label="Menu_"+menuCounter++;
				while(!isUnique(thisNode,label,-1));

				addObject(thisNode,getMenuObj(label),true);
				break;
				}
			case 18:
				{
				do
					label="Toolbar_"+toolbarCounter++;
				while(!isUnique(thisNode,label,-1));

				addObject(thisNode,getToolbarObj(label),true);
				break;
				}
			// A null result means the dialog was cancelled, and nothing is added.
			case 8:
				newData=ControlPanelEditDialog.showNewDialog("Create Menu Item",true);
				if (newData!=null)
					addObject(thisNode,newData,true);
				break;
			case 16:
				newData=ControlPanelEditDialog.showNewDialog("Create Toolbar Item",false);
				if (newData!=null)
					addObject(thisNode,newData,true);
				break;
			// Any other selected item adds a sibling: the dialog kind follows whether the parent
			// is a menu or a toolbar, and nothing is added under an immutable parent.
			default:
				{
				ControlPanelItem parentData=getDataAtNode(parentNode);
				if (!parentData.isImmutable())
					{
					if (parentData.isMenu())
						newData=ControlPanelEditDialog.showNewDialog("Create Menu Item",true);
					else if (parentData.isToolbar())
						newData=ControlPanelEditDialog.showNewDialog("Create Toolbar Item",false);
					if (newData!=null)
						addObject(parentNode,newData,true);
					}
					break;
				}
			}
		}

	public void importScript()
		{
		dirty=true;
		}

	/**
	 * Menubars, menus and toolbars are renamed inline; command items go through a dialog whose
	 * result replaces the node's user object; title and 512 nodes are left unchanged.
	 */
	public void editSelection()
		{
		dirty=true;
		ControlPanelItem newData=null;
		ControlPanelNode thisNode=getSelectedNode();
		if (thisNode==null)
			return;
		ControlPanelItem thisData=getDataAtNode(thisNode);
		if (thisData!=null && !thisData.isImmutable())
			{
			switch(thisData.getDataType())
				{
				case 4:
				case 8:
					// Inline editing ends in CellEditorHandler, which checks the new label for bad
					// characters and duplicates.
					tree.startEditingAtPath(tree.getSelectionPath());
					break;
				case 16:
					{
					tree.startEditingAtPath(tree.getSelectionPath());
					break;
					}
				case 1:
				case 6:
				case 18:
				case 512:
					{
					break;
					}
				// The dialog kind follows the parent, so an item under a node that is neither a
				// menu nor a toolbar gets no dialog.
				default:
					{
					MutableTreeNode parentNode=(MutableTreeNode)thisNode.getParent();
					ControlPanelItem parentData=getDataAtNode((ControlPanelNode)parentNode);
					if (parentData.isMenu())
						newData=ControlPanelEditDialog.showEditDialog("Edit Menu Item",true,
																			thisData);
					else if (parentData.isToolbar())
						newData=ControlPanelEditDialog.showEditDialog("Edit Toolbar Item",false,
																			thisData);
					if (newData!=null)
						replaceCurrentNode(thisNode,newData);
					break;
					}
				}
			}
		}

	/**
	 * Immutable and title nodes in the selection are skipped. With showConfirm set, one dialog is
	 * shown on reaching the first removable node, and its answer applies to all remaining nodes.
	 */
	public void deleteSelection(boolean showConfirm)
		{
		dirty=true;
		ControlPanelNode[] nodeList=getSelectedNodes();
		// Without a prompt, deletion goes ahead unasked; with one, nothing is removed until the
		// user answers yes.
		boolean confirm=(showConfirm==true)?false:true;

	//if there is a selection...
		if (nodeList!=null)
			{
			int num=nodeList.length;
			for (int i=0;i<nodeList.length;i++)
				{
			//if current selection is valid...
				if (nodeList[i]!=null && !nodeList[i].isImmutable() && !nodeList[i].isTitle())
					{
					if (showConfirm==true)
						{
						confirm=confirmDialog("Remove Item(s)","Remove current selection?");
						showConfirm=false;
						}

					if (confirm)
						removeNode(nodeList[i],null);
					}
				}
			}
		}

	public void cutSelection()
		{
		dirty=true;
		// The clone must be taken before deletion removes the nodes from the tree. Deletion then
		// runs without asking, and only if the copy was not cancelled.
		copySelection();
		if (copyBuffer!=null)
			deleteSelection(false);
		}

	/**
	 * Replaces the previous buffer before checking the selection, so a refused copy also leaves
	 * nothing to paste.
	 */
	public void copySelection()
		{
		dirty=true;
		ControlPanelNode[] nodeList=getSelectedNodes();
		if (nodeList==null)
			return;
		int num=nodeList.length;
		copyBuffer=new CopyBuffer(num);

	//copy each selection into the buffer
		for (int i=0;i<num;i++)
			{
			// A selected node of type 1, 6 or 18 aborts the whole copy with an error and nulls the
			// buffer; cutSelection then deletes nothing.
			switch(nodeList[i].getDataType())
				{
				case 1:
				case 6:
				case 18:
					Messager.error("SSI_CUSTOMISE_COPY_ERROR");
					copyBuffer=null;
					return;
				default:
					{
					// The clone is taken now, so later edits to the original node do not change
					// what is pasted.
					copyBuffer.set(i,(ControlPanelNode)nodeList[i].clone());
					break;
					}
				}
			}
		}

	/**
	 * Each buffered node is placed under a target chosen by its type and by the types of the
	 * selected node and its parent; nodes with no valid target are dropped without a message.
	 */
	public void pasteSelection()
		{
		dirty=true;
		ControlPanelNode thisNode=getSelectedNode();
		if (thisNode==null)
			return;
		ControlPanelNode parentNode=getNodeParent(thisNode);
		if (copyBuffer!=null && thisNode!=null)
			{
			int num=copyBuffer.size();
			int bufferType;
			for (int i=0;i<num;i++)
				{
				 // copyBuffer.get returns a new clone each time, so pasting the same buffer twice
				 // inserts two separate subtrees.
				 ControlPanelNode bufferNode=copyBuffer.get(i);
				if (bufferNode!=null)
					{
					bufferType=bufferNode.getDataType();
					ControlPanelNode pasteNode=null;
					int thisType=thisNode.getDataType();
					int parentType=parentNode.getDataType();
					// Type 4 goes only under a selected 6; 8 under a selected 4 or 8, or else
					// under a parent of type 8; 16 under a selected 18; 512 under a selected 16,
					// or else under a parent of type 16.
					switch (bufferType)
						{
						case 4:
							if (thisType==6)
								pasteNode=thisNode;
							break;
						case 8:
							if (thisType==4 ||
								 thisType==8)
								pasteNode=thisNode;
							else if (parentType==8)
								pasteNode=parentNode;
							break;
						case 16:
							if (thisType==18)
								pasteNode=thisNode;
							break;
						case 512:
							if (thisType==16)
								pasteNode=thisNode;
							else if (parentType==16)
								pasteNode=parentNode;
							break;
						// Plain items prefer a parent toolbar, then a selected toolbar, then a
						// parent menu, then a selected menu; for example, with a menu item
						// selected inside menu type 8, the paste lands in that menu after its last
						// child.
						default:
							if (parentType==16)
								pasteNode=parentNode;
							else if (thisType==16)
								pasteNode=thisNode;
							else if (parentType==8)
								pasteNode=parentNode;
							else if (thisType==8)
								pasteNode=thisNode;
							break;
						}
					// Appends after the target's last child and scrolls the new node into view.
					if (pasteNode!=null)
						addNode(pasteNode,bufferNode,true);
					}
				}
			return;
			}
		}

	/**
	 * Title nodes (1, 6, 18) never move; other nodes swap places with the sibling above them, and
	 * the first child stays put.
	 */
	public void moveSelectionUp()
		{
		dirty=true;
		ControlPanelItem newData=null;
		ControlPanelNode thisNode=getSelectedNode();
		if (thisNode==null)
			return;
		ControlPanelNode parentNode=getNodeParent(thisNode);

		ControlPanelItem thisData=getDataAtNode(thisNode);
		if (!thisNode.isImmutable())
			{
			switch(thisData.getDataType())
				{
				case 1:
				case 6:
				case 18:
					{
					break;
					}
				default:
					{
					int thisIndex=parentNode.getIndex(thisNode);
					if (thisIndex>0 && thisIndex<parentNode.getChildCount())
						{
						int aboveIndex=thisIndex-1;
						ControlPanelNode aboveNode=(ControlPanelNode) parentNode.getChildAt(aboveIndex);
						// Only nodesChanged is fired for the two indices, not a removal and an
						// insertion, so both rows are collapsed first so that no expanded subtree
						// is left showing under the wrong row.
						if (!aboveNode.isLeaf())
							tree.collapsePath(new TreePath(aboveNode.getPath()));
						if (!thisNode.isLeaf())
							tree.collapsePath(new TreePath(thisNode.getPath()));
						// insert first detaches the node from its parent, so for children A, B, C
						// with B at index 1, inserting at 0 gives B, A, C.
						parentNode.insert(thisNode,aboveIndex);
						treeModel.nodesChanged(parentNode,new int[] {aboveIndex, thisIndex});
						// Reselects the moved node by its new path so that repeated moves keep
						// acting on it.
						tree.getSelectionModel().setSelectionPath(new TreePath(thisNode.getPath()));
						tree.scrollPathToVisible(new TreePath(thisNode.getPath()));
						}
					break;
					}
				}
			}
		}

	/**
	 * Same rules as moveSelectionUp, in the other direction; the last child stays put.
	 */
	public void moveSelectionDown()
		{
		dirty=true;
		ControlPanelItem newData=null;
		ControlPanelNode thisNode=getSelectedNode();
		if (thisNode==null)
			return;
		ControlPanelNode parentNode=getNodeParent(thisNode);
		ControlPanelItem thisData=getDataAtNode(thisNode);

		if (!thisNode.isImmutable())
			{
			switch(thisData.getDataType())
				{
				case 1:
				case 6:
				case 18:
					{
					break;
					}
				default:
					{
					int thisIndex=parentNode.getIndex(thisNode);
					if (thisIndex<(parentNode.getChildCount()-1) && thisIndex>=0)
						{
						int belowIndex=thisIndex+1;
						ControlPanelNode belowNode=(ControlPanelNode) parentNode.getChildAt(belowIndex);
						if (!belowNode.isLeaf())
							tree.collapsePath(new TreePath(belowNode.getPath()));
						if (!thisNode.isLeaf())
							tree.collapsePath(new TreePath(thisNode.getPath()));
						// After the node is detached its old slot closes up, so inserting at
						// thisIndex+1 puts it after its neighbour: A, B, C with A at 0 becomes B,
						// A, C.
						parentNode.insert(thisNode,belowIndex);
						treeModel.nodesChanged(parentNode,new int[] {thisIndex, belowIndex});
						tree.getSelectionModel().setSelectionPath(new TreePath(thisNode.getPath()));
						tree.scrollPathToVisible(new TreePath(thisNode.getPath()));
						}
					break;
					}
				}
			}
		}

	/**
	 * Public form of the private check, working on the given node instead of the selection. When
	 * the check reports one of / \ : * ? < > | " or a space, it shows an error, sets the label
	 * again, fires a change and reopens the editor, then returns false.
	 */
	public boolean verifyCellValue(ControlPanelNode thisNode)
		{
		boolean isVerified=true;
		String label=thisNode.getLabel();
		if (StringUtils.stripCharsFromString(label,"/\\:*?<>|\" "))
			{
			Messager.error("SSI_CUSTOMISE_INVALID_CHARACTERS");
			thisNode.setLabel(new String(label));
			treeModel.nodeChanged(thisNode);
			tree.startEditingAtPath(new TreePath(thisNode.getPath()));
			isVerified=false;
			}
		return(isVerified);
		}

	/**
	 * An empty label becomes a single space and counts as unique. Labels of types 4, 8 and 16 must
	 * differ from every sibling except the node itself; a clash shows an error, reopens the editor
	 * and returns false.
	 */
	public boolean verifyCellUnique(ControlPanelNode currentNode)
		{
		ControlPanelNode thisNode=currentNode;
		String label=thisNode.getLabel();
		String msg;
		MutableTreeNode parentNode=(MutableTreeNode)thisNode.getParent();
		boolean unique=true;
		msg=null;

		int thisIndex=parentNode.getIndex(thisNode);

		if (label.equals(""))
			{
			thisNode.setLabel(" ");
			treeModel.nodeChanged(thisNode);
			unique=true;
			}
		else
			{
			switch(thisNode.getDataType())
				{
				case 4:
				case 8:
				case 16:
					if (!isUnique(parentNode,label,thisIndex))
						unique=false;
					break;
				default:
					break;
				}
			}
		if (!unique)
			{
			Messager.error("SSI_CUSTOMISE_NAME_NOT_UNIQUE");
			tree.startEditingAtPath(new TreePath(thisNode.getPath()));
			unique=false;
			}
		return unique;
		}

	//CLASSES --------------------------------------------------------------------
	class CopyBuffer
		{
			/**
			 * Fixed-size store created with the selection count; the constructor replaces the
			 * empty initial array.
			 */
			ControlPanelNode[] buffer = new ControlPanelNode[0];

			public CopyBuffer(int size)
			{
				buffer = new ControlPanelNode[size];
			}

			/**
			 * Marks the node so that its clones drop immutability, which lets pasted copies of
			 * fixed items be edited.
			 */
			public void set(int i, ControlPanelNode node)
			{
				node.setStripImmutableOnClone(true);
				buffer[i] = node;
			}

			public int size()
			{
				return buffer.length;
			}

			/**
			 * Out-of-range indices return null; in-range ones return a fresh clone, so the stored
			 * node itself is never inserted into the tree.
			 */
			public ControlPanelNode get(int i)
			{
				if(i<0 || i>=buffer.length) return null;
				else return (ControlPanelNode)buffer[i].clone();
			}
		}


	class CellEditorHandler implements CellEditorListener
		{
		/**
		 * Both checks read the current selection, which is the node whose editing just ended;
		 * cancelling the edit runs no checks.
		 */
		public void editingStopped(ChangeEvent e)
			{
			verifyCellValue();
			verifyCellUnique();
			}

		public void editingCanceled(ChangeEvent e)	{}
		}

	class TreeMouseHandler extends MouseAdapter
		{
		/**
		 * Right-click first moves the selection to the row under the cursor, so popup actions
		 * apply to that row; outside any row the old selection stays.
		 */
		public void mousePressed(MouseEvent e)
			{
			int selRow=tree.getRowForLocation(e.getX(),e.getY());
			TreePath selPath=tree.getPathForLocation(e.getX(),e.getY());
			ControlPanelNode thisNode=getSelectedNode();
			if (SwingUtilities.isRightMouseButton(e))
				{
				if (selPath!=null)
					tree.getSelectionModel().setSelectionPath(selPath);
				pmnuTree.show(tree,e.getX(),e.getY());
				}
			else
				{
				// Left presses refresh the info pane. On a double-click, command items open the
				// edit dialog, while title and container types are left to the tree's own inline
				// editor.
				refreshProperties();
				if (selRow!=-1)
					{
					if(e.getClickCount()==2)
						{
						ControlPanelItem thisData=getDataAtNode(thisNode);

						if (thisData!=null)
							{
							int dataType=thisData.getDataType();
							switch(dataType)
								{
								case 1:
								case 4:
								case 6:
								case 8:
								case 16:
								case 18:
									break;
								default:
									editSelection();
									break;
								}
							}
						}
					}
				}
			}
		}

	class TreeKeyHandler extends KeyAdapter
		{
		/**
		 * Ctrl+X, C and V run cut, copy and paste; Delete asks before removing and Insert adds.
		 */
		public void keyReleased(KeyEvent e)
			{
			if (e.isControlDown())
				{
				int key=e.getKeyCode();
				switch (key)
					{
					case KeyEvent.VK_X:
						cutSelection();
						break;
					case KeyEvent.VK_C:
						copySelection();
						break;
					case KeyEvent.VK_V:
						pasteSelection();
						break;
					default:
						break;
					}
				}
			else
				{
				int key=e.getKeyCode();
				switch (key)
					{
					case KeyEvent.VK_DELETE:
						deleteSelection(true);
						break;
					case KeyEvent.VK_INSERT:
						addSelection();
						break;
					default:
						break;
					}
				}
			// Runs after every released key, including arrow keys, so the info pane follows
			// keyboard navigation.
			refreshProperties();
			}
		}


	class TreeModelHandler implements TreeModelListener
		{
		public void treeNodesChanged(TreeModelEvent e)
			{
			ControlPanelNode node;
			node=(ControlPanelNode)e.getTreePath().getLastPathComponent();
			try
				{
				int index=e.getChildIndices()[0];
				node=(ControlPanelNode)(node.getChildAt(index));
				}
			catch (NullPointerException exc)
				{
				}
			}

		public void treeNodesInserted(TreeModelEvent e)
			{

			}
		public void treeNodesRemoved(TreeModelEvent e)
			{

			}
		public void treeStructureChanged(TreeModelEvent e)
			{

			}
		}


	public class MyTreeCellEditor extends DefaultTreeCellEditor
		{
		TreePath thisPath=null;
		ControlPanelItem thisData=null;

		MyTreeCellEditor (JTree tree,DefaultTreeCellRenderer renderer)
			{
			super(tree,renderer);
			}


		MyTreeCellEditor (JTree tree,DefaultTreeCellRenderer renderer, TreeCellEditor editor)
			{
			super(tree,renderer,editor);
			}

		/**
		 * Checks the selected node rather than the node under the event. Immutable, separator,
		 * title and link items are never edited inline; other nodes follow DefaultTreeCellEditor's
		 * own rules.
		 */
		public boolean isCellEditable(EventObject e)
			{
			thisData=getDataAtNode(getSelectedNode());
			if (thisData!=null)
				{
				if (thisData.isImmutable() || thisData.isSeparator() || thisData.isTitle() ||
					 thisData.isLink())
					return false;
				}
			return super.isCellEditable(e);
			}
		}


	public class MyTreeCellRenderer extends DefaultTreeCellRenderer
		{
		TreePath thisPath=null;
		ControlPanelNode thisNode=null;
		ControlPanelItem thisData=null;
		Font thisFont=null;
		Font italicFont=null;
		Font boldFont=null;
		Color textColor=null;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
																	 boolean expanded, boolean leaf, int row,
																	 boolean hasFocus)
			{
			// The superclass sets the default text, colours and icon first; the code below only
			// overrides them.
			super.getTreeCellRendererComponent(tree, value,sel, expanded, leaf, row, hasFocus);
			thisNode=(ControlPanelNode)value;
			thisData=getDataAtNode(thisNode);

			// Only leaves use the item's own icon; branches keep the open and closed icons set in
			// initUI.
			if (thisData!=null && leaf)
				if (thisData.getIcon() != null)
					{
					setIcon(thisData.getIcon());
					}

			if (thisData!=null)
				{
				String str=thisData.toString();
				// A blank label is drawn as twenty spaces, giving the row a visible width.
				if (str!=null && str.trim().equals(""))
					setText("                    ");
				}
			return this;
			}
		}


	//PRIVATE METHODS ------------------------------------------------------------
	private void initUI()
		{
		// Keeps refresh off during construction; the call at the end turns it on and registers the
		// translation handler.
		setRefreshEnabled(false);


		rootNode=new ControlPanelNode(new ControlPanelItem());
		treeModel=new DefaultTreeModel(rootNode);
		treeModel.addTreeModelListener(new TreeModelHandler());
		tree=new JTree(treeModel);
		tree.addTreeSelectionListener(new MyTreeSelectionListener());
		// Discontiguous selection lets delete, copy and cut work on several separate rows at once.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		tree.setShowsRootHandles(false);
		// The root only groups the two top branches and is hidden, so those branches show as the
		// top level.
		tree.setRootVisible(false);
		tree.setEditable(true);

		MyTreeCellRenderer renderer=new MyTreeCellRenderer();
		MyTreeCellEditor editor=new MyTreeCellEditor(tree,renderer);

		ClientManager cm = ClientManager.getSharedInstance();

		// Folder icons are loaded from resource bytes through the shared ClientManager.
		renderer.setOpenIcon(new ImageIcon(cm.getResourceBytes("icons/controlbar_open.png")));
		renderer.setClosedIcon(new ImageIcon(cm.getResourceBytes("icons/controlbar_closed.png")));
		editor.addCellEditorListener(new CellEditorHandler());
		tree.setCellEditor(editor);
		tree.setCellRenderer(renderer);
		// Lannovan branches use the immutable title types (7, 19), user branches the editable ones
		// (6, 18). Only the user branches accept new menubars and toolbars.
		lannovanNode=addObject(rootNode,new ControlPanelItem(TITLE_LANNOVAN,
																			2),true);
		lannovanMenuNode =addObject(lannovanNode,getMenuBarTitleObj(TITLE_MENUBARS,true),true);
		lannovanToolbarNode =addObject(lannovanNode,getToolBarTitleObj(TITLE_TOOLBARS,true),true);
		userNode=addObject(rootNode,new ControlPanelItem(TITLE_USER,
																		 2),true);
		userMenuNode =addObject(userNode,getMenuBarTitleObj(TITLE_MENUBARS,false),true);
		userToolbarNode =addObject(userNode,getToolBarTitleObj(TITLE_TOOLBARS,false),true);

		tree.addMouseListener(new TreeMouseHandler());
		tree.addKeyListener(new TreeKeyHandler());


		//pmnuTree
		pmnuTree.add(editAction);
		pmnuTree.add(newAction);
		pmnuTree.add(deleteAction);
		pmnuTree.addSeparator();
		pmnuTree.add(cutAction);
		pmnuTree.add(new AbstractAction("Copy")
			{
			public void actionPerformed(ActionEvent e)
				{
				copySelection();
				}
			});
		pmnuTree.add(pasteAction);



		// A one-cell grid makes the scroll pane fill the whole panel.
		JScrollPane scrollPane = new JScrollPane(tree);
		setLayout(new GridLayout(1,0));
		this.add(scrollPane);

		setRefreshEnabled(true);
		}


	private void collapseAllNodes()
		{
		}

	private void expandAllNodes()
		{
		}

	/**
	 * Runs later on the Swing thread. DefaultTreeModel.valueForPathChanged hands the label to the
	 * node's setUserObject and then fires nodeChanged, so the row is redrawn.
	 */
	public void refreshTreeNode(final ControlPanelNode node) {
		if(refreshEnabled) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					treeModel.valueForPathChanged(new TreePath(node.getPath()), node.getLabel());
				}
			});
		}
	}
	
	/**
	 * Each call with true registers a handler with the translation service; when translated text
	 * arrives, the whole tree is re-labelled from the root on the Swing thread.
	 */
	public void setRefreshEnabled(boolean isEnabled) {
		refreshEnabled=isEnabled;
		if(refreshEnabled) {
			ClientManager.getMLT().registerSync(new GuidoMLTHandler() {
				public void applyTranslatedText(String str) {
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
	 * Depth-first, parent before children, starting from the given node, including the hidden
	 * root.
	 */
	private void refreshTreeNodeRecursive(final ControlPanelNode node) {
		treeModel.valueForPathChanged(new TreePath(node.getPath()), node.getLabel());			
		Enumeration children=node.children();
		while(children.hasMoreElements()) {
			refreshTreeNodeRecursive((ControlPanelNode)children.nextElement());
		}
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}
	
	public ControlPanelNode getRootNode() {
		return rootNode;
	}

	/**
	 * Wraps the item in a new node and appends it as the parent's last child.
	 */
	private ControlPanelNode addObject(ControlPanelNode parentNode,
												  ControlPanelItem childData,
												  boolean shouldBeVisible)
		{
		ControlPanelNode childNode=new ControlPanelNode(childData);
		addNode(parentNode,childNode,shouldBeVisible);
		return(childNode);
		}

	private void addNode(ControlPanelNode parentNode,ControlPanelNode childNode,
							   boolean shouldBeVisible)
		{
		// insertNodeInto fires the insertion event; scrollPathToVisible also expands the ancestors
		// so the new node can be seen.
		treeModel.insertNodeInto(childNode,parentNode,parentNode.getChildCount());
		if (shouldBeVisible)
			tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}

	/**
	 * Null node or null data does nothing; otherwise the new item replaces the user object through
	 * the model and the info pane is rebuilt.
	 */
	private void replaceCurrentNode(ControlPanelNode thisNode,ControlPanelItem newData)
		{
		if (thisNode!=null && newData!=null)
			{
			treeModel.valueForPathChanged(new TreePath(thisNode.getPath()),newData);
			refreshProperties();
			}
		}

	/**
	 * A node with no parent is already out of the tree and is ignored.
	 */
	private void removeNode(ControlPanelNode thisNode,ControlPanelNode parentNode)
		{
		if (parentNode==null)
			parentNode=getNodeParent(thisNode);
		if (parentNode!=null)
			treeModel.removeNodeFromParent(thisNode);
		}

	private ControlPanelNode getSelectedNode()
		{
		TreePath selPath=tree.getSelectionPath();
		if (selPath!=null)
			return((ControlPanelNode)selPath.getLastPathComponent());
		else
			return null;
		}

	/**
	 * Returns the selected nodes in top-to-bottom row order, whatever order they were selected in.
	 */
	private ControlPanelNode[] getSelectedNodes()
		{
		ControlPanelNode[] selNodes=null;
		int num=0;
		// The TreeSet sorts the row numbers and merges duplicates; for example, rows 5, 2, 5 give
		// nodes for rows 2 and 5.
		TreeSet rows = new TreeSet();
		Integer row=null;
		int[] selectedRows = tree.getSelectionRows();
		for (int i : selectedRows) {
			row = new Integer(i);
			rows.add(row);
		}
		Iterator it;
		num=rows.size();
		selNodes=new ControlPanelNode[num];
		int i=0;
		for(it=rows.iterator(); it.hasNext();)
			{
			selNodes[i]=(ControlPanelNode)tree.getPathForRow(((Integer)it.next()).intValue()).getLastPathComponent();
			i++;
			}
		return selNodes;
		}

	private ControlPanelNode getNodeParent(ControlPanelNode thisNode)
		{
		if (thisNode!=null)
			return((ControlPanelNode)thisNode.getParent());
		else
			return null;
		}

	private ControlPanelItem getDataAtNode(ControlPanelNode thisNode)
		{
		if (thisNode!=null)
			return((ControlPanelItem)thisNode.getUserObject());
		else
			return null;
		}

	/**
	 * Any answer other than Yes, including closing the dialog, counts as no.
	 */
	private boolean confirmDialog(String title,String msg)
		{
		int rval=GuidoQuickDialogs.confirm(this,title,msg,JOptionPane.YES_NO_OPTION);
		if (rval==JOptionPane.YES_OPTION)
			return true;
		else
			return false;
		}

	/**
	 * User branches get type 6 (18 for toolbars) and Lannovan branches the immutable 7 (19).
	 */
	private ControlPanelItem getMenuBarTitleObj(String label,boolean immutable)
		{
		if (!immutable)
			return new ControlPanelItem(label,6);
		else
			return new ControlPanelItem(label,7);
		}

	private ControlPanelItem getToolBarTitleObj(String label,boolean immutable)
		{
		if (!immutable)
			return new ControlPanelItem(label,18);
		else
			return new ControlPanelItem(label,19);
		}

	private ControlPanelItem getMenuBarObj(String label)
		{
		return new ControlPanelItem(label,4);
		}

	private ControlPanelItem getMenuObj(String label)
		{
		return new ControlPanelItem(label,8);
		}

	private ControlPanelItem getToolbarObj(String label)
		{
		return new ControlPanelItem(label,16);
		}

	private ControlPanelItem getToolbarItemObj(String label,String cmdType,
														  String cmdStr,String image)
		{
		return new ControlPanelItem(label,cmdType,cmdStr,image,
											 64);
		}



	/**
	 * Fills parallel text and style arrays of at most eight entries, then appends them to the
	 * pane. The pane must define the styles named bold, plain, icon and icon2. Title nodes, nodes
	 * without a parent item and unmatched types leave the pane empty.
	 */
	private void refreshProperties()
		{
		int propLen=0;
		String[] propText=new String[8];
		String[] propStyles=new String[8];
		ControlPanelNode thisNode=getSelectedNode();
		ControlPanelNode parentNode=getNodeParent(thisNode);
		ControlPanelItem thisData=getDataAtNode(thisNode);
		ControlPanelItem parentData=getDataAtNode(parentNode);
		boolean hasIcon=false;
		boolean isToggle=false;
		Icon icon=null;
		Icon icon2=null;

		tpnInfo.setText("");

		try
			{
			if (thisData!=null && parentData!=null)
				{

				// Menubar, menu and toolbar nodes are matched by their own kind first; other items
				// are described by their parent's kind.
				if (!thisData.isTitle())
					{
					if (thisData.isMenuBar())
						{
						propLen=2;
						propText[0]="MenuBar: ";
						propText[1]=thisData.getLabel()+"\n";
						propStyles[0]="bold";
						propStyles[1]="plain";
						}
					else if (thisData.isMenu())
						{
						propLen=2;
						propText[0]="Menu: ";
						propText[1]=thisData.getLabel()+"\n";
						propStyles[0]="bold";
						propStyles[1]="plain";
						}
					else if (thisData.isToolbar())
						{
						propLen=2;
						propText[0]="Toolbar: ";
						propText[1]=thisData.getLabel()+"\n";
						propStyles[0]="bold";
						propStyles[1]="plain";
						}
					else if (parentData.isMenu())
						{
						// For immutable items one is subtracted before matching, so an immutable
						// item whose type is 65 is shown as case 64.
						int dataType=thisData.getDataType();
						if (thisData.isImmutable())
							dataType--;

						switch(dataType)
							{
							case 128:
								propLen=1;
								propText[0]="<separator>";
								propStyles[0]="plain";
								break;
							case 256:
								propLen=2;
								propText[0]="Link: ";
								propText[1]=thisData.getCmdStr()+"\n";
								propStyles[0]="bold";
								propStyles[1]="plain";
								break;
							case 32:
								propLen=2;
								propText[0]="Label: ";
								propText[1]=thisData.getLabel()+"\n";
								propStyles[0]="bold";
								propStyles[1]="plain";
								break;
							case 64:
								{
								icon=thisData.getIcon();
								propLen=8;
								propText[0]="Label: ";
								propText[1]=thisData.getLabel()+"\n";
								propText[2]="Type: ";
								propText[3]=thisData.getCmdType()+"\n";
								propText[4]="Command: ";
								propText[5]=thisData.getCmdStr()+"\n";
								propText[6]="Image: ";
								propText[7]=thisData.getImage()+"\n";
								propStyles[0]="bold";
								propStyles[1]="plain";
								propStyles[2]="bold";
								propStyles[3]="plain";
								propStyles[4]="bold";
								propStyles[5]="plain";
								propStyles[6]="bold";
								propStyles[7]="plain";
								hasIcon=true;
								break;
								}
							case 3072:
								{
								propLen=6;
								propText[0]="Label: ";
								// An asterisk after the marker shows that the item is selected.
								String radioStr=" (Radio Item)"+((thisData.isSelected())?"*":"");
								propText[1]=thisData.getLabel()+radioStr+"\n";
								propText[2]="Type: ";
								propText[3]=thisData.getCmdType()+"\n";
								propText[4]="Command: ";
								propText[5]=thisData.getCmdStr()+"\n";
								propStyles[0]="bold";
								propStyles[1]="plain";
								propStyles[2]="bold";
								propStyles[3]="plain";
								propStyles[4]="bold";
								propStyles[5]="plain";
								break;
								}
							case 5120:
								{
								propLen=6;
								propText[0]="Label: ";
								String checkBoxStr=" (CheckBox Item)"+((thisData.isSelected())?"*":"");
								propText[1]=thisData.getLabel()+checkBoxStr+"\n";
								propText[2]="Type: ";
								propText[3]=thisData.getCmdType()+"\n";
								propText[4]="Command: ";
								propText[5]=thisData.getCmdStr()+"\n";
								propStyles[0]="bold";
								propStyles[1]="plain";
								propStyles[2]="bold";
								propStyles[3]="plain";
								propStyles[4]="bold";
								propStyles[5]="plain";
								break;
								}
							default:
								break;
							}
						}
					else if (parentData.isToolbar())
						{
						int dataType=thisData.getDataType();
						if (thisData.isImmutable())
							dataType--;

						switch(dataType)
							{
							case 128:
								propLen=1;
								propText[0]="<separator>";
								propStyles[0]="plain";
								break;
							case 64:
								{
								propLen=6;
								icon=thisData.getIcon();
								propText[0]="Type: ";
								propText[1]=thisData.getCmdType()+"\n";
								propText[2]="Command: ";
								propText[3]=thisData.getCmdStr()+"\n";
								propText[4]="Image: ";
								propText[5]=thisData.getImage()+"\n";
								propStyles[0]="bold";
								propStyles[1]="plain";
								propStyles[2]="bold";
								propStyles[3]="plain";
								propStyles[4]="bold";
								propStyles[5]="plain";
								hasIcon=true;
								break;
								}
							// Case 1088 holds two states; type, command and image show both values
							// joined by a comma, and both icons are appended.
							case 1088:
								{
								propLen=6;
								icon=thisData.getIcon(0);
								icon2=thisData.getIcon(1);
								propText[0]="Type: ";
								propText[1]=thisData.getCmdType(0)+", "+thisData.getCmdType(1)+"\n";
								propText[2]="Command: ";
								propText[3]=thisData.getCmdStr(0)+", "+thisData.getCmdStr(1)+"\n";
								propText[4]="Image: ";
								propText[5]=thisData.getImage(0)+", "+thisData.getImage(1)+"\n";
								propStyles[0]="bold";
								propStyles[1]="plain";
								propStyles[2]="bold";
								propStyles[3]="plain";
								propStyles[4]="bold";
								propStyles[5]="plain";
								hasIcon=true;
								isToggle=true;
								break;
								}
							case 512:
								propLen=2;
								propText[0]="Component: ";
								propText[1]=thisData.getLabel()+"\n";
								propStyles[0]="bold";
								propStyles[1]="plain";
								break;
							default:
								break;
							}
						}
					}
				// Appends each entry at the current end of the document, so entries appear in
				// array order.
				Document doc=tpnInfo.getDocument();
				for (int i=0;i<propLen;i++)
					doc.insertString(doc.getLength(),propText[i],tpnInfo.getStyle(propStyles[i]));
				if (hasIcon)
					if (icon!=null)
						{
						// An icon is shown as a single space carrying the icon attribute on the
						// shared named style.
						Style styleIcon=tpnInfo.getStyle("icon");
						StyleConstants.setIcon(styleIcon,icon);
						doc.insertString(doc.getLength(),""+" ",styleIcon);
						if (isToggle)
							if (icon2!=null)
								{
								Style styleIcon2=tpnInfo.getStyle("icon2");
								StyleConstants.setIcon(styleIcon2,icon2);
								doc.insertString(doc.getLength(),""+" ",styleIcon2);
								}
						}
				}
			}
		catch (BadLocationException ble)
			{
			// Any offset error replaces the whole pane with a fixed message instead of partial
			// details.
			tpnInfo.setText("ControlPanelTree:Display Error!");
			}
		}

	//(NOTE: should only get called on this node - don't need to look up by
	//currently selected node!)
	private void verifyCellValue()
		{
		// Same check as the public overload but on the selected node, with no result returned.
		ControlPanelNode thisNode=getSelectedNode();
		String label=thisNode.getLabel();
		if (StringUtils.stripCharsFromString(label,"/\\:*?<>|\" "))
			{
			Messager.error("SSI_CUSTOMISE_INVALID_CHARACTERS");
			thisNode.setLabel(new String(label));
			treeModel.nodeChanged(thisNode);
			tree.startEditingAtPath(new TreePath(thisNode.getPath()));
			}
		return;
		}

	/**
	 * Exact, case-sensitive label comparison against the parent's children, skipping the child at
	 * thisIndex; -1 skips none. Example: children Menu_1, Menu_2 with index 1 and label Menu_2 is
	 * unique, and with index -1 it is not.
	 */
	private boolean isUnique(MutableTreeNode parentNode,String label,int thisIndex)
		{
		ControlPanelNode childNode=null;
		int num=parentNode.getChildCount();
		for (int i=0;i<num;i++)
			{
			if (i==thisIndex) continue;

			childNode=(ControlPanelNode)parentNode.getChildAt(i);
			if (label.equals(childNode.getLabel()))
				return false;
			}
		return true;
		}

	/**
	 * Same rules as the public overload but on the selected node, with no result returned.
	 */
	private void verifyCellUnique()
		{
		ControlPanelNode thisNode=getSelectedNode();
		String label=thisNode.getLabel();
		String msg;
		MutableTreeNode parentNode=(MutableTreeNode)thisNode.getParent();
		boolean unique=true;
		msg=null;

		int thisIndex=parentNode.getIndex(thisNode);

		if (label.equals(""))
			{
			thisNode.setLabel(" ");
			treeModel.nodeChanged(thisNode);
			unique=true;
			}
		else
			{
			switch(thisNode.getDataType())
				{
				case 4:
				case 8:
				case 16:
					if (!isUnique(parentNode,label,thisIndex))
						unique=false;
					break;
				default:
					break;
				}
			}
		if (!unique)
			{
			Messager.error("SSI_CUSTOMISE_NAME_NOT_UNIQUE");
			tree.startEditingAtPath(new TreePath(thisNode.getPath()));
			}
		}
	}
