/*
 * A Swing tree model over navigator file nodes whose children are read from disk only when asked
 * for. It renames a file when its name is edited, reloads a subtree while reopening its expanded
 * paths, finds the node or path for a File by walking down from the root, and inserts a node at
 * its sorted place. setNavTree must be called before either refreshFiles, since both read expanded
 * paths from the tree.
 */
package com.lannovan.guido.navtree;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree model for the navigator tree
 */
public class NavTreeModel extends DefaultTreeModel 
{
	NavTree tree;
	
	/** Creates a new instance of NavTreeModel */
	public NavTreeModel(TreeNode root) 
	{
		// Passing true makes the model ask each node's getAllowsChildren to decide whether it is a
		// leaf, so an empty directory still shows as a folder.
		super( root, true );
	}

	void setNavTree( NavTree tree_browser )
	{
		// Stays null until set; refreshFiles dereferences it.
		tree = tree_browser;
	}
			
	/**
	* Sets file filter for tree
	*/
	public void setFileFilter( FileFilter filter )
	{
		( (NavTreeNode) getRoot() ).setFileFilter( filter );
	}
		
	/**
	* Called to indicate when the user stops editing the name of a file
	*/
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		DefaultMutableTreeNode aNode =  (DefaultMutableTreeNode)  path.getLastPathComponent() ;
		File f = (File) aNode.getUserObject();

		FileSystemView fsv = ClientManager.getSharedInstance().getServerFileSystemView();
		String newFileName = (String) newValue;
		// The new name is resolved in the old file's parent, so an edit can only rename, never
		// move.
		File newFile = fsv.createFileObject( f.getParentFile(), newFileName );

		// An unchanged name just repaints the node, with no rename.
		if( f.equals( newFile ) )
		{
			fireTreeNodesChanged( aNode, aNode.getPath(), null, null);
			return;
		}

		if( f.renameTo( newFile ) )
		{
			NavTreeNode parent = (NavTreeNode) aNode.getParent();
			// The change is told while the node is still the parent's child: a listener that
			// reads the parent's children first would otherwise reread them and drop it.
			fireTreeNodesChanged( aNode, aNode.getPath(), null, null);
			parent.invalidate();
			// Relisting the parent puts the renamed file under its new name and sorted place.
			refreshFiles( parent );
		}
		else
		{
			Vector<String> args = new Vector<String>();
			args.add( f.getAbsolutePath() );
			args.add( newFile.getAbsolutePath() );

			// The message key depends on whether the old file is a directory.
			if( f.isDirectory() )
				Messager.warning( "FIO_RENAMEDIR_ERR", args );
			else
				Messager.warning( "FIO_RENAMEFILE_ERR", args );
		}
	}
	
	void refreshFiles( NavTreeNode node )
	{
		// reload fires a structure change that collapses the subtree, so the expanded paths are
		// taken first and reopened afterwards.
		Enumeration expandedPaths = tree.getExpandedDescendants( new TreePath( node.getPath() ) );
		node.invalidate();
		reload( node );
		if( expandedPaths != null )
			while(expandedPaths.hasMoreElements())
			{
		    	TreePath treePath = (TreePath) expandedPaths.nextElement();
		    	tree.expandPath(treePath);
			}
	}

	void refreshFiles()
	{
		NavTreeNode root = (NavTreeNode) getRoot();
		refreshFiles( root );
	}
	
	/**
	* Returns NavTreeNode corresponding to a File
	*/
	public NavTreeNode getNodeForFile( File f )
	{
		if( f != null )
		{
			TreeNode parent;
			// A File with no parent is looked up among the root's children; deeper files recurse
			// up to that level and then search each parent's children in turn, which may load them
			// from disk; any level not found gives null.
			if( f.getParentFile() == null ) parent = (TreeNode) getRoot();
			else parent = getNodeForFile( f.getParentFile() );

			if( parent != null )
			{
				Enumeration children = parent.children();
				while( children.hasMoreElements() )
				{
					NavTreeNode node = (NavTreeNode) children.nextElement();
					if( f.equals( node.getUserObject() ) ) return node;
				}
			}
		}
		return null;
	}
		
	/**
	* Returns the tree path corresponding to a File
	*/
	public TreePath getPathForFile( File f )
	{
		if( f != null )
		{
			TreePath parent;
			// Same walk as getNodeForFile, building the TreePath from the root as it descends.
			if( f.getParentFile() == null ) parent = new TreePath( getRoot() );
			else parent = getPathForFile( f.getParentFile() );

			if( parent != null )
			{ 
				Enumeration children = ( (NavTreeNode) parent.getLastPathComponent() ).children();
				while( children.hasMoreElements() )
				{
					NavTreeNode node = (NavTreeNode) children.nextElement();
					if( f.equals( node.getUserObject() ) ) return parent.pathByAddingChild( node );
				}
			}
		}

		return null;
	}

	public void binaryInsert( NavTreeNode parent, NavTreeNode child )
	{
		int insertIndex = -1;
		FileTreeNodeComparator compare = new FileTreeNodeComparator();
		
		int low = 0;
		int high = parent.getChildCount() - 1;
		while( low <= high )
		{
			// Binary search assumes the children are already sorted by FileTreeNodeComparator; an
			// equal child returns without inserting, so duplicates are skipped. For children A, C
			// and new B: mid 0 gives A<B so low=1, mid 1 gives C>B so high=0, and B goes in at
			// index 1.
			int mid = (low + high) / 2;	
			Object midVal = parent.getChildAt( mid );
			
			int cmp = (compare.compare((NavTreeNode) midVal, child));
			if( cmp < 0 )
				low = mid + 1;
			else if( cmp > 0 )
				high = mid - 1;
			else
				return;
		}
		try 
		{
			// An IllegalStateException, raised when the parent does not allow children, is printed
			// rather than passed on.
			insertNodeInto( child, parent, low );
		}
		catch (IllegalStateException e) 
		{
			System.out.println("Error: Exception when trying to insert the node '" + child.toString() + "' into node '" + parent.toString() + " in the navigator. ");
			System.out.println( e.toString() );
		}
	}
}
