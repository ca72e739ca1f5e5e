/*
 * Returning NONE from getSourceActions stops Swing from starting an export, and canImport
 * returning false refuses every drop or paste offered to the tree.
 */
package com.lannovan.guido.navtree;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfer handler of the navigator trees that transfers nothing: it keeps Swing's own tree drag,
 * copy and paste of node text out of the way of the tree's drag gesture recognizer, which drags
 * the selected files.
 */
public class DummyTransferHandler extends TransferHandler {

  @Override
  public int getSourceActions(JComponent c)
  {
    return NONE;
  }

  @Override
  public boolean canImport(TransferSupport support)
  {
    return false;
  }
}
