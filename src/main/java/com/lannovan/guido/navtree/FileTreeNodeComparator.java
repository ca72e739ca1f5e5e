/*
 * Compares nodes by handing their user objects to a FileComparator; each node's user object must
 * be a File, or the cast throws ClassCastException.
 */
package com.lannovan.guido.navtree;

import java.io.File;
import java.util.Comparator;

/**
 * Orders navigator nodes as their files are ordered by FileComparator, the order in which a node
 * lists its children.
 */
public class FileTreeNodeComparator implements Comparator<NavTreeNode> {

  private final FileComparator fileComparator = new FileComparator();

  public int compare(NavTreeNode a, NavTreeNode b)
  {
    return fileComparator.compare((File) a.getUserObject(), (File) b.getUserObject());
  }
}
