/*
 * Maps a planes navigation tree to and from files and names, and carries out in-place renames of
 * its nodes. getNodeForFile climbs a File up to the PLANES:\ root and then matches each level
 * against a node's children. getNodeByNames resolves type, group and plane names in turn into a
 * four-step TreePath. valueForPathChanged renames the node's file through the server file system
 * view, then refreshes the planes now or defers it. It restores expansion and selection on the
 * Swing thread and sends a RENAME PLANE request on a background thread.
 */
package com.lannovan.guido.navtree;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ServerApp;
import com.lannovan.data.DataBuffer;
import com.lannovan.util.ThreadManager;

import java.io.File;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class PlanesTreeModel extends NavTreeModel {

    public PlanesTreeModel(TreeNode root) {
        super(root);
    }

    @Override
    public NavTreeNode getNodeForFile(File f) {
        if (f != null) {
            if (f.toString().equals("PLANES:\\")) {
                NavTreeNode n = (NavTreeNode)getRoot();
                return n;
            } else {
                // Resolves the parent first, so the recursion climbs until a file prints as
                // PLANES:\ (the root) or has no parent, which yields null; e.g. PLANES:\plan
                // view\S1 finds the root, then its child holding PLANES:\plan view, then that
                // node's child holding S1.
                TreeNode parent = getNodeForFile(f.getParentFile());
                if (parent != null) {
                    Enumeration e = parent.children();
                    while(e.hasMoreElements()) {
                        NavTreeNode node = (NavTreeNode)e.nextElement();
                        if (f.equals(node.getUserObject())) {
                            return node;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Find the node of given type.
     * @param name a name containing "incline", "vertical" or "plan"
     * @return null if not found.
     */
    public NavTreeNode getTypeNodeByName(TreeNode root, String name) {
        if (root != null && name != null) {
            // convert the type name into a simpler, hard coded version
            String findType = name;
            // The checks run in this order and the first hit wins, so "Incline Sections" becomes
            // "incline"; a name holding none of the three words is searched as given.
            if (name.toLowerCase().contains("incline")) {
                findType = "incline";
            } else if(name.toLowerCase().contains("vertical")) {
                findType = "vertical";
            } else if(name.toLowerCase().contains("plan")) {
                findType = "plan";
            }
            // now find the node whose string contains this simple name
            if (root != null) {
                // Only the first child whose lower-cased label contains findType is returned.
                Enumeration e = root.children();
                while(e.hasMoreElements()) {
                    NavTreeNode node = (NavTreeNode)e.nextElement();
                    if (node.toString().toLowerCase().contains(findType)) { // intentional contains, in case name has added stuff
                        return node;
                    }
                }
            }
        }
        return null;
    }

    public NavTreeNode getChildNodeByName(TreeNode root, String name) {
        if (root != null && name != null) {
            if (root == null) {
                return null;
            }

            Enumeration e = root.children();
            while (e.hasMoreElements()) {
                NavTreeNode node = (NavTreeNode) e.nextElement();
                // Matching is on the whole label, ignoring case, so "S1" finds a child shown as
                // "s1" but not "S10"; the first match wins.
                if (name.toLowerCase().equals(node.toString().toLowerCase())) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Find the TreePath to a given node, specified by its type, group and plane names.
     * @return null if any name is not matched.
     */
    public TreePath getNodeByNames(String typeName, String groupName, String planeName) {
        Object rPath[] = new Object[3];
        rPath[0] = (TreeNode)getRoot();
        // A missing level yields null here, which the next lookup passes on as null, so any
        // unmatched name ends in a null result rather than an exception.
        rPath[1] = getTypeNodeByName((TreeNode)rPath[0], typeName);
        rPath[2] = getChildNodeByName((TreeNode)rPath[1], groupName);
        TreeNode node = getChildNodeByName(
                (TreeNode) rPath[2], planeName);
        if (node != null) {
            // The path runs root, type, group, plane; the three-element array holds only the first
            // three, and the plane node is appended last.
            TreePath path = new TreePath(rPath[0]);
            path = path.pathByAddingChild(rPath[1]);
            path = path.pathByAddingChild(rPath[2]);
            path = path.pathByAddingChild(node);
            return path;
        } else {
            return null;
        }
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        Object[] components = path.getPath();
        if (components.length <= 0) {
            return;
        }
        
        // Find new path
        Object[] newComp = new Object[components.length];
        // Copies all but the last component and puts the edited value, a String, in its place, so
        // newPath ends in text rather than a node.
        System.arraycopy(components, 0, newComp, 0, components.length - 1);
        newComp[newComp.length - 1] = newValue;
        final TreePath newPath = new TreePath(newComp);

        // Expansion state is read before the rename and refresh so it can be restored afterward.
        boolean expanded = tree.isExpanded(path);

        // JTree returns null here when the root is not expanded, which the null check in the
        // runnable covers.
        Enumeration expandedPaths = tree.getExpandedDescendants( new TreePath(tree.getModel().getRoot()));
        
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        File oldFile = (File) treeNode.getUserObject();
        
        // Determine new file object on server
        FileSystemView fsv = ClientManager.getSharedInstance().getServerFileSystemView();
        // The new file sits in the same parent folder as the old one, named by the edited text.
        File newFile = fsv.createFileObject(oldFile.getParentFile(), (String)newValue);
        
        // Unchanged text gives an equal file, so no rename or refresh happens, though the UI
        // restore and server request below still run.
        if (!oldFile.equals(newFile)) {
            // Rename 
            oldFile.renameTo(newFile);
            // The planes trees reread the renamed node's folder, so they show the new name. While
            // a macro plays on, the refresh is held back until flushTreeUpdates.
            ClientManager cm = ClientManager.getSharedInstance();
            // The refresh is deferred only during normal-speed playback; paused or slow play
            // refreshes at once.
            if (cm.macroIsPlaying() && !cm.macroIsPaused() && !cm.macroIsSlowPlay()) {
                ClientManager.setPlanesUpdate(true);
            } else {
                ClientManager.refreshPlanes(oldFile.getParent());
            }
        }
        
        // Copied into final locals so the anonymous runnable can read them.
        final Enumeration e = expandedPaths;
        final boolean _expanded = expanded;

        // Do UI stuff in the UI thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (e != null) {

                    while (e.hasMoreElements()) {
                        PlanesTreeModel.this.tree.expandPath((TreePath) e.nextElement());
                    }
                }
                if (newPath != null) {
                    String pathStr = newPath.toString();
                    // Rows are matched by TreePath string, which joins each component's text, so
                    // the String at the end of newPath matches the row of the renamed node; e.g. a
                    // rename to P2 looks for a row printing as [..., P2].
                    for (int i = 0; i < PlanesTreeModel.this.tree.getRowCount(); i++) {
                        TreePath n = PlanesTreeModel.this.tree.getPathForRow(i);
                        if (n.toString().equals(pathStr)) {
                            PlanesTreeModel.this.tree.setSelectionRow(i);
                            if (_expanded) {
                                PlanesTreeModel.this.tree.expandRow(i);
                            }
                            break;
                        }
                    }


                }
            }
        });


        ThreadManager.invoke("rename plane", new Runnable() {

            @Override
            public void run() {
                DataBuffer db = new DataBuffer();
                // Components 1 and 2 are read as type and group, so the renamed path must be at
                // least three deep; the plane key is sent only when a fourth component exists,
                // that is, when a plane rather than a group is renamed.
                db.setStringValue("type", components[1].toString());
                db.setStringValue("group", components[2].toString());
                if (components.length > 3) {
                    db.setStringValue("plane", components[3].toString());
                }
                db.setStringValue("name", newValue.toString());
                Integer.parseInt(ServerApp.exec("RENAME PLANE", db));
                db.dispose();
            }
        });

    }
}
