/*
 * Tree widget over the server's PLANES:\ folder. The no-argument constructor builds a PlanesTree
 * through the static createTree, passes it to GuidoFileTree and registers the instance with the
 * shared ClientManager. The script constructor then runs jaclConstructor, and cmdProc answers only
 * callback methods and common object methods.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.guido.navtree.PlanesTree;
import com.lannovan.guido.navtree.PlanesTreeModel;
import com.lannovan.guido.navtree.PlanesTreeNode;
import com.lannovan.util.LannovanFileView;

import javax.swing.filechooser.FileSystemView;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Tree widget listing the server's planes (the PLANES:\ folder). It registers with the client
 * manager, so refreshPlanes reaches it after the server changes a plane.
 */
public class GuidoPlanesTree extends GuidoFileTree implements Command {

  /** Root of the server's planes folder, as PlanesTreeModel expects it. */
  static final String PLANES_ROOT = "PLANES:\\";

  public GuidoPlanesTree() {
    // createTree is static because nothing can be called on this before super returns;
    // registration follows, so even an instance built without a script is known to the client
    // manager.
    super(createTree());
    ClientManager.getSharedInstance().addPlanesTree(this);
  }

  public GuidoPlanesTree(final Interp interp, String name, TclObject body) throws TclException {
    this();
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

  private static PlanesTree createTree() {
    FileSystemView fsv = ClientManager.getSharedInstance().getServerFileSystemView();
    // The root node wraps the server file object for PLANES_ROOT, taken from the server's file
    // system view.
    PlanesTreeNode root = new PlanesTreeNode(fsv.createFileObject(PLANES_ROOT), "root");
    // The same server view also backs the LannovanFileView, so the tree shows server files, not
    // local ones.
    return new PlanesTree(new PlanesTreeModel(root), new LannovanFileView(fsv), false);
  }

  /**
   * The tree has no methods of its own: callbacks and the common object methods only.
   */
  public void cmdProc(final Interp interp, final TclObject[] argv) throws TclException {
    String cmd = argv[1].toString();

    // Callbacks are tried before the common object methods, so a callback handler claims a name
    // that both know.
    if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
      return;
    }
    if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
      return;
    }
    throw new GuidoUnknownMethodException(interp, "GuidoPlanesTree", getName(), cmd);
  }
}
