/*
 * A NavTree over a PlanesTreeModel that changes only which paths may be edited.
 */
package com.lannovan.guido.navtree;

import com.lannovan.util.LannovanBaseView;

import javax.swing.tree.TreePath;

/**
 * Navigator tree over the server's PLANES folder: type folders (incline sections, plan view,
 * vertical sections), then series, then planes. Dragging a plane out of it is a move onto another
 * component, never a drop inside the tree.
 */
public class PlanesTree extends NavTree {

  public PlanesTree(PlanesTreeModel model, LannovanBaseView fileView, boolean multiSelect)
  {
    super(model, fileView, multiSelect);
  }

  /**
   * Only series and planes can be renamed: PlanesTreeModel sends RENAME PLANE with the type and
   * series taken from the path, so the path must reach below a type folder.
   */
  @Override
  public boolean isPathEditable(TreePath path)
  {
    // A path count of 1 is the root and 2 a type folder, both refused; 3 reaches a series and 4 a
    // plane.
    return path.getPathCount() >= 3;
  }
}
