/*
 * Places a BufferedMessagePanel in a Tcl-scriptable panel. The panel registers itself with the
 * client's messager when constructed and unregisters when cleaned up. Tcl method calls are passed
 * in turn to the object, container and callback helpers, then to the messager's own clearBuffer
 * method. The scroll pane of the message panel receives mouse-wheel scrolling.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.BufferedMessagePanel;
import com.lannovan.gui.Messager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoMessager extends GuidoPanel implements GuidoMouseWheelHandler {
    private BufferedMessagePanel panel = new BufferedMessagePanel();

    public GuidoMessager() {
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        // Registers during construction, so every instance is known to the messager until
        // guidoObjectCleanup runs.
        ClientManager.getMessager().registerGuidoMessager(this);
    }
    
    public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
        argv[0].toString();
        String cmd = argv[1].toString();
        boolean processed;
        
        // process commands common to many objects
        // Order is important here - commands later in the list CAN be overriden by commands earlier
        // in the list
        processed = GuidoObjectHelper.processObjectMethods(interp, argv, this);        
        if(processed) return;
        
        processed = GuidoContainerHelper.processContainerMethods(interp, argv, this);        
        if(processed) return;
        
        processed = GuidoEventHandler.processCallbackMethods(interp, argv, this);
        if(processed) return;
        
        processed = processGuidoMessagerMethods(interp, argv);
        if(processed) return;

        throw new GuidoUnknownMethodException(interp, "GuidoPanel", getName(), cmd);                    
    }

    /**
     * Handles only clearBuffer. It clears the buffer of the messager obtained statically from
     * Messager, not through this panel's field.
     */
    boolean processGuidoMessagerMethods(Interp interp, TclObject[] argv) throws TclException {
        boolean processed = true;

        argv[0].toString();
        String cmd = argv[1].toString();

        if (cmd.equals("clearBuffer")) {          //$NON-NLS-1$
            Messager.getMessager().clearBuffer();
        } else {
            processed = false;
        }

        return processed;
    }
    
    public GuidoMessager(Interp interp, String name, TclObject body) throws TclException {
        this();
        GuidoObjectHelper.jaclConstructor(this, interp, name, body);
    }
      
    public void guidoObjectCleanup() {
        // Unregisters before the panel is cleaned and nulled, so the messager stops referring to
        // this component before its parts are torn down.
        ClientManager.getMessager().unregisterGuidoMessager(this);
        panel.cleanPanel();
        panel = null;
        super.guidoObjectCleanup();
    }
    
    public BufferedMessagePanel getMessagePanel() {
        return panel;
    }
    
    public Dimension getMinimumSize() {
        return Guido.getMinimumSize();
    }

    public Dimension getPreferredSize() {
        // A zero preferred size lets the layout shrink the panel as far as the minimum size from
        // Guido allows.
        return new Dimension(0,0);
    }

    public Dimension getMaximumSize() {
        return Guido.getMaximumSize();
    }
    
    public void writeConfig(PrintWriter out, int indent) throws IOException {
    }

    public Component getWheelMouseComponent() {
        // Returns the scroll pane so that wheel events scroll the message list.
        return panel.getScrollPane();
    }
}
