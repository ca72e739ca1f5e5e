package com.lannovan.guido;

import com.lannovan.client.StatusItem;
import com.lannovan.gui.DocumentManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The component of one server graphics view. The server's renderer is not part of the client, so
 * the view is a blank area showing its name. A press takes the focus and activates the view's
 * document, which reports the activation to the server; the popup trigger shows the context menu
 * of the enclosing document pane.
 */
public class GuidoGraphics extends GuidoPanel {

  /** Context of the view, e.g. "graphics" or "plotting". */
  private final String context;
  /** The server's view name, e.g. "gvew00001"; also the document key. */
  private final String viewName;
  /**
   * Draws the active border of this view (registered by the creator under
   * "active_view.&lt;context&gt;"); null for a view built from a script.
   */
  private final StatusItem statusItem;

  public GuidoGraphics(String context, String viewName, StatusItem statusItem) {
    super();
    this.context = context;
    this.viewName = viewName;
    this.statusItem = statusItem;
    setName(viewName);
    // the selection list of the context is the one the properties pane shows while this view
    // (or anything inside it) has the focus
    setGuidoProperty("lannovan.SelectionContext", context);
    // Without this, requestFocusInWindow in the press handler could not give the view the focus.
    setFocusable(true);
    // Opaque, so super.paintComponent fills the white background before the name is drawn over it.
    setOpaque(true);
    setBackground(Color.white);
    // Gives the empty area a size to lay out at, since no picture supplies one.
    setPreferredSize(new Dimension(100, 100));
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Focus and activation come before the menu, so the menu always opens over a view that is
        // already active.
        requestFocusInWindow();
        activate();
        showContextMenu(e);
      }

      public void mouseReleased(MouseEvent e) {
        // Swing reports the popup trigger on the press on some platforms and on the release on
        // others, so both events check it. showContextMenu ignores the one that is not the
        // trigger.
        showContextMenu(e);
      }
    });
  }

  /**
   * @see Guido Constructor. A view built from a script belongs to the "graphics" context and is
   * named after its object.
   */
  public GuidoGraphics(Interp interp, String name, TclObject body) throws TclException {
    // With a null status item, activate skips the border update and only activates the document.
    this("graphics", name, null);
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

  /**
   * The border is switched at once; activating the document makes its frame listener send
   * SIO VIEW ACTIVATED, and the server's answer on "active_view.&lt;context&gt;" then updates every
   * view of the context.
   */
  private void activate() {
    if (statusItem != null) {
      // For the context "graphics" the key is "active_view.graphics" and the value is this view's
      // name.
      statusItem.updateStatus("active_view." + context, viewName);
    }
    DocumentManager.activateDocument(context, viewName);
  }

  /**
   * Only on the platform's popup trigger, and only when the document pane has a context menu.
   */
  private void showContextMenu(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }
    // Walks up the parent chain. The result is null while the view is not inside a document pane,
    // and then no menu appears.
    GuidoDocumentPane pane = (GuidoDocumentPane) SwingUtilities.getAncestorOfClass(
        GuidoDocumentPane.class, this);
    if (pane != null) {
      GuidoPopupMenu menu = pane.getContextMenu();
      if (menu != null) {
        // The menu opens at the click point, in this view's coordinates.
        menu.show(this, e.getX(), e.getY());
      }
    }
  }

  /**
   * The server's picture is not drawn here: the area is cleared and the view name centred on it.
   */
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // A null name draws nothing instead of reaching stringWidth with null.
    String text = (viewName != null) ? viewName : "";
    FontMetrics fm = g.getFontMetrics();
    g.setColor(Color.gray);
    // The baseline (height + ascent - descent) / 2 centres the glyphs vertically. With height 100,
    // ascent 13 and descent 3 the baseline is 55, so the text spans 42 to 58 around the middle,
    // 50.
    g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2,
        (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
  }
}
