/*
 * Sorts entries by three keys in turn: the directory flag, the name ignoring case, then
 * File.compareTo. For example, folder "zeta" comes before file "Alpha", and "a.txt" before
 * "B.txt".
 */
package com.lannovan.guido.navtree;

import java.io.File;
import java.util.Comparator;

/**
 * Navigator order of files: folders before files, then by name ignoring case. Names that differ
 * only in case are ordered by File.compareTo, so the order is total.
 */
public class FileComparator implements Comparator<File> {

  public int compare(File a, File b)
  {
    boolean aDir = a.isDirectory();
    boolean bDir = b.isDirectory();
    if (aDir != bDir)
      return aDir ? -1 : 1;
    int byName = a.getName().compareToIgnoreCase(b.getName());
    if (byName != 0)
      return byName;
    return a.compareTo(b);
  }
}
