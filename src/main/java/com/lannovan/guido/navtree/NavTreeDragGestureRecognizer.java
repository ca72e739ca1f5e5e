/*
 * Tracks one press, drag and release of the left button. mousePressed records the press point and
 * event, mouseDragged fires the gesture once the pointer leaves the threshold square around that
 * point, and mouseReleased or a new press clears it. pressPoint is cleared when the gesture fires,
 * so the rest of that drag fires nothing more.
 */
package com.lannovan.guido.navtree;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Recognises a drag of the left mouse button with any combination of Ctrl, Shift and Alt held, where
 * the platform recognizer refuses some. Which combination was held is read with
 * mapDragOperationFromModifiers; the drag itself is a copy with Ctrl held and a move otherwise.
 */
public class NavTreeDragGestureRecognizer extends MouseDragGestureRecognizer {

  /** Where the left button went down; null while no drag can start. */
  private Point pressPoint = null;

  public NavTreeDragGestureRecognizer(DragSource ds, Component c, int sourceActions,
                                      DragGestureListener dgl)
  {
    super(ds, c, sourceActions, dgl);
  }

  /**
   * The drag-and-drop mode of the modifier keys held: 1 none, 2 Ctrl, 4 Shift, 8 Alt, 16 Ctrl+Shift,
   * 32 Ctrl+Alt, 64 Shift+Alt. All three held counts as Ctrl+Shift.
   *
   * @param modifiersEx extended modifiers of the mouse event
   */
  public static int mapDragOperationFromModifiers(int modifiersEx)
  {
    boolean ctrl = (modifiersEx & InputEvent.CTRL_DOWN_MASK) != 0;
    boolean shift = (modifiersEx & InputEvent.SHIFT_DOWN_MASK) != 0;
    boolean alt = (modifiersEx & InputEvent.ALT_DOWN_MASK) != 0;

    // Pairs are tested before single keys, so a combination never falls through to a single key's
    // value.
    if (ctrl && shift)
      return 16;
    if (ctrl && alt)
      return 32;
    if (shift && alt)
      return 64;
    if (ctrl)
      return 2;
    if (shift)
      return 4;
    if (alt)
      return 8;
    return 1;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    // Each press starts a fresh gesture: earlier recorded events are dropped, and a press of
    // another button leaves no press point, so dragging with it fires nothing.
    resetRecognizer();
    pressPoint = null;
    if (SwingUtilities.isLeftMouseButton(e))
    {
      pressPoint = e.getPoint();
      appendEvent(e);
    }
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    pressPoint = null;
    resetRecognizer();
  }

  /**
   * Fires once the pointer has moved past the platform's drag threshold; the drag then needs a
   * new press.
   */
  @Override
  public void mouseDragged(MouseEvent e)
  {
    if (pressPoint == null)
      return;
    int threshold = DragSource.getDragThreshold();
    // Movement along either axis counts: with a threshold of 5, a move of 6 pixels in x alone
    // fires, while 5 in both does not.
    if (Math.abs(e.getX() - pressPoint.x) > threshold || Math.abs(e.getY() - pressPoint.y) > threshold)
    {
      // Only Ctrl is read here: Ctrl copies, and any other combination, including none, moves.
      int action = ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)
          ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE;
      Point origin = pressPoint;
      pressPoint = null;
      appendEvent(e);
      fireDragGestureRecognized(action, origin);
    }
  }
}
