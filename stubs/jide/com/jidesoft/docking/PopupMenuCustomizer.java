/*
 * Stand-in for the JIDE commercial interface com.jidesoft.docking.PopupMenuCustomizer
 * (jide-docking is not served by any registry). Written from its callers: called with the
 * context menu of a frame's tab or title bar before it is shown, so it can add, change or remove
 * items.
 */
package com.jidesoft.docking;

import javax.swing.JPopupMenu;

public interface PopupMenuCustomizer {

    void customizePopupMenu(JPopupMenu menu, DockingManager dockingManager, DockableFrame dockableFrame,
                            boolean onTab);
}
