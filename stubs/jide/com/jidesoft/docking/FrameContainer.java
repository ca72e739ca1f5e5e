/*
 * Stand-in for the JIDE commercial class com.jidesoft.docking.FrameContainer (jide-docking is not
 * served by any registry). Written from its callers (gui/DocumentManager, guido/GuidoChartPanel):
 * a tab group of a docking layout, one tab per DockableFrame. Choosing a tab activates its
 * frame, the close button hides the frame, and a right click on a tab opens the frame's context
 * menu.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FrameContainer extends JideTabbedPane {

    private final DefaultDockingManager dockingManager;

    FrameContainer(DefaultDockingManager manager) {
        super(TOP);
        this.dockingManager = manager;
        setCloseAction(new AbstractAction("Close") {
            public void actionPerformed(ActionEvent e) {
                // The close button closes the tab it belongs to, or the selected one.
                Object source = e.getSource();
                Component c = (source instanceof DockableFrame) ? (Component) source : getSelectedComponent();
                if (c instanceof DockableFrame && ((DockableFrame) c).isHidable()) {
                    dockingManager.hideFrame(((DockableFrame) c).getKey());
                }
            }
        });
        addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Component c = getSelectedComponent();
                if (c instanceof DockableFrame) {
                    dockingManager.tabSelected((DockableFrame) c);
                }
            }
        });
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }
        });
    }

    private void showMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        int index = indexAtLocation(e.getX(), e.getY());
        if (index >= 0 && getComponentAt(index) instanceof DockableFrame) {
            dockingManager.showContextMenu((DockableFrame) getComponentAt(index), this, e.getX(), e.getY(), true);
        }
    }
}
