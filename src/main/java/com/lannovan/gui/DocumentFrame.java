/*
 * Wraps one factory-made component in a JIDE dockable frame. The key passed to the superclass
 * identifies the frame to the docking manager, the caption becomes both the window title and the
 * tab title, and the component fills the centre of the content pane.
 */
package com.lannovan.gui;

import com.jidesoft.docking.DockableFrame;

import java.awt.BorderLayout;

import javax.swing.JComponent;

/**
 * A document of a GuidoDocumentPane: a dockable frame, keyed by the document key, whose content is
 * the one component a DocumentManager.ComponentFactory created for it.
 */
public class DocumentFrame extends DockableFrame {

    /** The component the factory created; the frame's content pane holds only this. */
    private final JComponent mainComponent;

    /**
     * @param component the document content
     * @param key       the docking key, e.g. the view name "gvew00001" or a chart handshake
     * @param caption   shown as the frame and tab title
     */
    public DocumentFrame(JComponent component, String key, String caption) {
        super(key);
        mainComponent = component;
        setTitle(caption);
        setTabTitle(caption);
        getContentPane().add(component, BorderLayout.CENTER);
    }

    /**
     * Returns the factory's component without a search through the content pane.
     */
    public JComponent getMainComponent() {
        return mainComponent;
    }
}
