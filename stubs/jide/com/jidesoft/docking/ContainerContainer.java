/*
 * Stand-in for the JIDE commercial class com.jidesoft.docking.ContainerContainer (jide-docking is
 * not served by any registry). Written from its callers (gui/DocumentManager,
 * guido/GuidoDocumentPane): the split pane of a docking layout. Its panes are FrameContainers
 * (tab groups) or nested ContainerContainers; it splits them with ContainerContainerDividers.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSplitPaneDivider;

public class ContainerContainer extends JideSplitPane {

    /**
     * @param orientation JideSplitPane.VERTICAL_SPLIT (panes above each other) or HORIZONTAL_SPLIT
     */
    public ContainerContainer(int orientation) {
        super(orientation);
    }

    @Override
    protected JideSplitPaneDivider createSplitPaneDivider() {
        return new ContainerContainerDivider(this);
    }
}
