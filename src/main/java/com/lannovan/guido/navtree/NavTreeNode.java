/*
 * A tree node for one File, or for no file at the root, whose children are listed from disk only
 * when first read and then cached until invalidated. getChildCount, getChildAt and children all
 * trigger loadChildren, which merges a fresh sorted listing into the current children so nodes for
 * files still present stay the same objects. The file filter passes down to every child, and the
 * hub status string is only stored here for the cell renderer to read.
 */
package com.lannovan.guido.navtree;

import com.lannovan.client.ClientManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Node in a navigator tree, corresponds to one File
 */

public class NavTreeNode extends DefaultMutableTreeNode 
{
 	/**
 	 * Cleared by invalidate, by setFileFilter and by getAllowsChildren when the file's directory
 	 * state changes.
 	 */
 	protected boolean childrenValid = false;
 	public FileFilter fileFilter = null;
 	private String hubFileStatus = "";

 	public String getHubFileStatus() {
		return hubFileStatus;
	}

	public void setHubFileStatus(String hubFileStatus) {
		this.hubFileStatus = hubFileStatus;
	}

	/** Creates a new instance of NavTreeNode */
    public NavTreeNode() 
    {
		// The root starts with allowsChildren false, but getAllowsChildren turns it true on first
		// call because the root has no file.
		super( null, false );
    }
    
    public NavTreeNode(File value)
    {
    	super(value, value.isDirectory());
    }
    
    public String toString() 
    {
		File f = (File) getUserObject();
		if( f == null ) return( "root" );

		return( f.getName() );
    }
    
    public int getChildCount() 
    {
		if (!childrenValid) 
		    loadChildren();

		return super.getChildCount();
    }

    public boolean getAllowsChildren() 
    {
		File file = (File) getUserObject();
		// Rechecked on every call, so a file that became or stopped being a directory updates the
		// flag and forces a reload.
		boolean allowsChildren = ( file == null ? true : file.isDirectory() );

		if (allowsChildren != super.getAllowsChildren()) 
		{
		    super.setAllowsChildren( allowsChildren );
		    invalidate();
		}

		return super.getAllowsChildren();
    }

    /**
     * Loads the children of the node from the file system, reusing existing child nodes where possible.
     */
    protected void loadChildren() 
    {
		// Set first because add and remove call the overridden getChildCount and getChildAt, which
		// would otherwise start a nested reload.
		childrenValid = true;
		if (getAllowsChildren()) 
		{
		    File dir = (File) getUserObject();
		    File[] files;
		    if( dir == null )
		    {
		    	FileSystemView fsv = ClientManager.getSharedInstance().getServerFileSystemView();
		    	// The root lists the roots of the server file-system view.
		    	files = fsv.getRoots();
		    }
		    else
		    	files = dir.listFiles();

		    // listFiles gives null for a non-directory or an I/O error; the node is then left with
		    // no children.
		    if (files == null) 
		    {
		    	removeAllChildren();
		    	return;
		    }

		    Arrays.sort(files, new FileComparator());
		    int existingChildNo = 0;
		    int newChildNo = 0;
		    
	     	ArrayList<NavTreeNode> removedNodes = new ArrayList<NavTreeNode>();

		    while( (newChildNo < files.length) && (existingChildNo < super.getChildCount()) ) 
		    {	                	
	            File newFile = files[newChildNo];
	            if( ( fileFilter != null ) && !fileFilter.accept( newFile ) ) 
	            {
					newChildNo++;
					continue; /* Skip */
	            }

        	    NavTreeNode existingChild = (NavTreeNode) super.getChildAt(existingChildNo);
	            File existingFile = (File) existingChild.getUserObject();

	            // Walks the sorted listing and the current children together; a positive result
	            // means the existing file is gone, so its node is removed and kept for reuse, and
	            // the index stays because the next child shifts down.
	            int comp = newFile.compareTo( existingFile );
	            NavTreeNode child;
	            if( comp > 0 )
	            {
            		removedNodes.add(existingChild);
        			remove( existingChildNo );
	            }
	            else
	            {
	            	
		            // The new file sorts before the existing one: a stale existing child is
		            // dropped and the step retried, otherwise a node is inserted before it.
		            // Existing [b, d] with files [a, b, d] inserts a at 0 and then keeps b and d.
		            if( comp < 0 )
		            {
		            	//  First check if the file is still in the list of files
	            		if( !isNodeInFileList(existingFile, files) )
	            		{
	            			remove( existingChildNo );
		            		continue;
	            		}
		                child = createOrReuseNodeForFile(newFile, removedNodes);
	            		insert( child, existingChildNo );
		            }
		            else
	            		child = existingChild;
	
		            // Each kept or inserted child gets the filter and is invalidated so its own
		            // children are relisted when next read.
		            child.setFileFilter( fileFilter );
		            child.invalidate();
	
		            newChildNo++;
		            existingChildNo++;
	            }
		    }

		    // Files left after the existing children run out are appended, skipping those the
		    // filter rejects.
		    while (newChildNo < files.length) 
		    {
	        	File newFile = files[newChildNo];
		            	
		        if (fileFilter == null || fileFilter.accept(newFile)) 
		        {
	            	NavTreeNode child = createOrReuseNodeForFile(newFile, removedNodes);

		            add( child );
		            child.setFileFilter( fileFilter );
		            child.invalidate();

		            existingChildNo++;
		        }
		        newChildNo++;
		    }

		    // Any children past the merged point no longer match a listed file.
		    while( existingChildNo < super.getChildCount() ) 
		    {
		    	remove( existingChildNo );
		    }
		}
    }

    public TreeNode getChildAt( int index ) 
    {
		if( !childrenValid ) 
		    loadChildren();

		return super.getChildAt( index );
    }

    public Enumeration children()
    {
		if( !childrenValid ) 
		    loadChildren();

		return super.children();
    }

    /**
     * Resets the cached list of children
     */
    public void invalidate() 
    {
		childrenValid = false;
    }

    public boolean valid() 
    {
		return childrenValid;
    }
    
    /**
     * Sets a file filter for the children of this node
     */
    public void setFileFilter( FileFilter filter )
    {
       	// The next read relists with the new filter.
       	fileFilter = filter;
        invalidate();
    }

    // search for node in existing array, if it isn't in there create a new one.
    private NavTreeNode createOrReuseNodeForFile(File underlyingFile, ArrayList<NavTreeNode> removedNodes) 
    {
    	// Matches by name ignoring case and takes the first hit; a reused node keeps its old File
    	// object.
    	NavTreeNode node = null;
    	Iterator<NavTreeNode> itr = removedNodes.iterator();
     	while( itr.hasNext() )
    	{
    		NavTreeNode removedNode = itr.next();
       		File removedNodesFile = (File) removedNode.getUserObject();
        	if( removedNodesFile.getName().equalsIgnoreCase(underlyingFile.getName()) )
        	{
        		node = removedNode;
        		break;
        	}
    	}             		        		        		
    	
    	if( node == null)
    		node = new NavTreeNode(underlyingFile);
    	return node;
    }
   
    /**
     * Linear scan comparing names without case.
     */
    private boolean isNodeInFileList(File existingFile, File[] fileList) 
    {
    	for (File file : fileList) 
    	{
			if( existingFile.getName().equalsIgnoreCase(file.getName() ))
				return true;
		}
    	return false;
    }
    
}
