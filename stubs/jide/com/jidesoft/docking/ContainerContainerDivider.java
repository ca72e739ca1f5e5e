/*
 * Stand-in for the JIDE commercial class com.jidesoft.docking.ContainerContainerDivider
 * (jide-docking is not served by any registry). Written from its callers
 * (guido/GuidoDocumentPane): the divider between two panes of a ContainerContainer. It listens to
 * its split pane's property changes, as every JideSplitPaneDivider does.
 */
package com.jidesoft.docking;

import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSplitPaneDivider;

/**
 * Only hands its split pane to JideSplitPaneDivider; adds nothing.
 */
public class ContainerContainerDivider extends JideSplitPaneDivider {

    public ContainerContainerDivider(JideSplitPane splitPane) {
        super(splitPane);
    }
}
