/*
 * Manages document frames inside each context's GuidoFrame document pane through static methods.
 * addDocument builds and docks a frame on the Swing event thread, or queues it in pendingDocs when
 * the context has no frame or pane yet, and flushPendingDocuments replays that queue later.
 * Remove, rename and lookup calls check the live pane first and fall back to the queue. getLayout
 * walks the docking container tree through getDocking, which builds dock_viewport commands in the
 * shared static result string, and then hands that string to ClientManager as the ViewportLayout
 * option.
 */
package com.lannovan.gui;

import com.jidesoft.docking.ContainerContainer;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.FrameContainer;
import com.jidesoft.docking.PopupMenuCustomizer;
import com.lannovan.client.ClientManager;
import com.lannovan.guido.GuidoChart;
import com.lannovan.guido.GuidoFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class DocumentManager {

    public static void addDocument(String context, String key, String caption,
            ComponentFactory factory)
    {
        // An empty referenceView means the new frame is never moved, so the dock side passed on is
        // not used.
        addDocument(context, key, caption, factory, "");
    }

    public static void addDocument(String context, String key, String caption,
            ComponentFactory factory, String referenceView)
    {
        // 0x10 is the same side value that dockDocument uses for the "on" position.
        addDocument(context, key, caption, factory, referenceView, 0x10);
    }

    public static void addDocument(String context, String key, String caption,
            ComponentFactory factory, String referenceView, int dockSide)
    {
        // Defaults to no forced activation; the variogram and statistics contexts may still
        // activate the frame.
        addDocument(context, key, caption, factory, referenceView, dockSide, false);
    }

    public static void addDocument(String context, final String key, final String caption,
            final ComponentFactory factory, final String referenceView, final int dockSide, 
            final boolean makeActive)
    {
        // This work touches Swing components, so it must run on the event dispatch thread.
        Runnable task = new Runnable() {
            public void run() {
                GuidoFrame frame = GuidoFrame.getFrameWithContext(context);
                boolean activate = makeActive;

                // A queued entry keeps only the context, key, caption and factory, so a later
                // flush re-adds it with no reference view and no forced activation.
                if (frame == null || frame.getDocumentPane()==null)
                    addPendingDocument(context, key, caption, factory);
                else {
                    frame.getDocumentPane().addGuidoDocument(
                            key, caption, factory);
                    DockingManager man = frame.getDocumentPane().getDockingManager();
                    ((DocumentFrame)man.getFrame(key)).setPreferredSize(new Dimension(100, 100));

                    if(referenceView.length() > 0) {
                        if(man.getMaximizedFrame() != null) // if a frame is currently maximize un-maximize it
                            man.toggleMaximizeState(man.getMaximizedFrame());
    
                        // If the reference frame is absent, the new frame stays wherever
                        // addGuidoDocument placed it.
                        if(man.getFrame(referenceView)!=null) {
                            man.moveFrame(key, referenceView, dockSide);
                        }
                    }

                    // In these two contexts, the first frame whose main component is not a
                    // GuidoChart is removed, and the new key is then activated. For example, a
                    // placeholder frame plus the new chart gives two names, so activate starts
                    // false; the loop removes the placeholder and sets it true. A lone new frame
                    // gives length 1, so it is activated. Because of the break, at most one frame
                    // is removed per call.
                    if(context.equals("variogram") || context.equals("statistics")) {
                        Object[] keyarray = man.getAllFrameNames().toArray();
                        activate = keyarray.length==1; // first graph to show
                        for(int i=0; i < keyarray.length; i++) {
                            DocumentFrame frm = (DocumentFrame)man.getFrame((String)keyarray[i]);
                            Component comp = frm.getMainComponent();
                            if( (comp instanceof GuidoChart)==false) {
                                removeDocument(context, (String)keyarray[i]); //Remove keyarray[i]
                                activate = true;
                                break; // break out of loop
                            }
                        }

                    }
                    // Activation is applied to both the document pane and its docking manager.
                    if(activate) {
                        frame.getDocumentPane().setActiveDocument(key);
                        frame.getDocumentPane().getDockingManager().activateFrame(key);
                    }
                }
            }
        };
        // invokeAndWait throws when it is called from the event thread itself, so in that case the
        // task runs directly. Otherwise the caller blocks until the document is added or queued,
        // and any exception is only printed.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static abstract class ComponentFactory {
        public abstract JComponent createComponent();
        
        /**
        * Allows the component factory to install a popup menu customizer
        * on a docking/document frame in any context where this component is used.
        * 
        */
       public PopupMenuCustomizer createMenuCustomizer() { return null; }
       
       
       /**
        * Allows the component factory to customize the document frame.
        * 
        */ 
       public void customizeDocument(DocumentFrame doc) {};
   }

    public static void flushPendingDocuments() {
        // The queue is swapped out before replay. Documents that still have no pane are re-queued
        // into the fresh vector rather than the one being iterated.
        Vector pending = pendingDocs;
        pendingDocs = new Vector();

        Iterator it = pending.iterator();
        while(it.hasNext()) {
            PendingDoc doc = (PendingDoc)it.next();
            addDocument(doc.context, doc.key, doc.caption, doc.component);
        }
    }

    public static void activateDocument(String context, String key)
    {
        GuidoFrame frame = GuidoFrame.getFrameWithContext(context);

        // Does nothing when the frame, the pane or the document is missing; queued documents
        // cannot be activated.
        if (frame != null && frame.getDocumentPane() != null &&
                frame.getDocumentPane().getDocument(key)!=null)
        {
            frame.getDocumentPane().setActiveDocument(key);
        }
    }

    public static void dockDocument(String context, String docName, String refDocName, String position)
    {
        GuidoFrame frame = GuidoFrame.getFrameWithContext(context);

        if (frame != null && frame.getDocumentPane() != null &&
                frame.getDocumentPane().getDocument(docName)!=null)
        {
            DockingManager man = frame.getDocumentPane().getDockingManager();
            // Maps the position word to a side value. An unknown word or a missing reference frame
            // leaves the layout unchanged.
            if(man.getFrame(refDocName)!=null) {
                if (position.equals("left")) {
                    man.moveFrame(docName, refDocName, 8);
                } else if (position.equals("right")) {
                    man.moveFrame(docName, refDocName, 4);
                } else if (position.equals("above")) {
                    man.moveFrame(docName, refDocName, 1);
                } else if (position.equals("below")) {
                    man.moveFrame(docName, refDocName, 2);
                } else if (position.equals("on")) {
                    man.moveFrame(docName, refDocName, 16);
                }
            }
        }
    }

    public static void removeDocument(String context, String key)
    {
        GuidoFrame frame = GuidoFrame.getFrameWithContext(context);

        if(frame==null || frame.getDocumentPane()==null) {
            Iterator it = pendingDocs.iterator();
            while(it.hasNext()) {
                PendingDoc doc = (PendingDoc)it.next();
                // Matches context and key case-insensitively and removes only the first match.
                if( doc.context.equalsIgnoreCase(context) && doc.key.equalsIgnoreCase(key)) {
                    pendingDocs.remove(doc);
                    // The break is required: the removal goes through the vector, not the
                    // iterator, so a further it.next() would throw
                    // ConcurrentModificationException.
                    break;
                }
            }

        } else
            frame.getDocumentPane().removeDocument(key);
    }

    /*
     * Retrieves the document (DocumentFrame) for the specified context and viewName
     * @param context   the context
     * @param viewName  the viewName
     * @return          a DocumentFrame or null if not found
     */
     public static DocumentFrame getDocument(String context, String viewName) {
        DocumentFrame df = null;
        GuidoFrame frame = GuidoFrame.getFrameWithContext(context);
        // Queued documents are not returned, so null also covers a document that is still pending.
        if (frame != null && frame.getDocumentPane() != null) {
            df = frame.getDocumentPane().getDocument(viewName);

        }
        return df;
    }

    /**
     * caption is not final so that renameDocument can change the title before the document is
     * shown.
     */
    private static class PendingDoc {
        final String context;
        final String key;
        String caption;
        final ComponentFactory component;

        PendingDoc(String newContext, String newKey, String newCaption, ComponentFactory newComponent)
        {
            context = newContext;
            key = newKey;
            caption = newCaption;
            component = newComponent;
        }
    }

    /**
     * Shared by the add, flush, remove and rename paths; entries are added from inside
     * addDocument's event-thread task.
     */
    private static Vector pendingDocs = new Vector();

    private static void addPendingDocument(String context, String key, String caption,
            ComponentFactory factory)
    {
        pendingDocs.add(new PendingDoc(context,key,caption,factory));
    }

    public static void renameDocument(String context, String viewName, String title) {
        DocumentFrame df = DocumentManager.getDocument(context, viewName);

        if(df!=null)
            df.setTabTitle(title);
        else {
            Iterator it = pendingDocs.iterator();
            while(it.hasNext()) {
                PendingDoc doc = (PendingDoc)it.next();
                // Every matching queued entry is renamed, not just the first; changing a field
                // does not alter the vector, so iteration needs no break.
                if( doc.context.equalsIgnoreCase(context) && doc.key.equalsIgnoreCase(viewName))
                    doc.caption = title;
            }
        }

    }


    /**
     * Accumulated dock_viewport commands describing the current layout
     */
    static String result = "";
    /**
     * getDocking gets the Nested Dockings and sets the result
     */
    public static DocumentFrame getDocking(ContainerContainer dockingcontainer) {
        Vector<DocumentFrame> frames = new Vector<DocumentFrame>();
        String framename1 = "", framename2 = "";

        DocumentFrame returnframe;
        // Each pane is either a nested ContainerContainer, which is recursed into and contributes
        // the frame it returns, or a FrameContainer of tabs, which contributes its first tab.
        for (int i = 0; i < dockingcontainer.getPaneCount(); i++) {
            Component c = dockingcontainer.getPaneAt(i);
            if (c instanceof ContainerContainer) { // nested dock
                frames.addElement(getDocking((ContainerContainer) c));
            } else if (c instanceof FrameContainer) { // tabbed frames
                FrameContainer fc = (FrameContainer) c;
                DocumentFrame df = (DocumentFrame) fc.getComponentAt(0);
                frames.addElement(df);
                framename1 = df.getKey();
                // Viewport names are the last five characters of each key, so every key needs at
                // least five characters or substring throws StringIndexOutOfBoundsException.
                framename1 = framename1.substring(framename1.length() - 5); //Take last 5 characters of the key
                for (int j = 1; j < fc.getTabCount(); j++) {
                    df = (DocumentFrame) fc.getComponentAt(j);
                    framename2 = df.getKey();
                    framename2 = framename2.substring(framename2.length() - 5);
                    // Each later tab is docked "on" the first tab. Lines are prepended, so the
                    // string reads in reverse order of construction.
                    result = "    (dock_viewport \"" + framename2 + "\" \"on\" \"" + framename1 + "\")\n" + result;
                }
            }
        }
        // Adjacent panes are chained pairwise: orientation 0 yields "above" and anything else
        // yields "left". For panes A, B and C with orientation 0, the lines "A above B" and then
        // "B above C" are prepended, so the string starts with "B above C".
        for (int i = 0; i < frames.size() - 1; i++) {
            framename1 = frames.elementAt(i).getKey();
            framename1 = framename1.substring(framename1.length() - 5);
            framename2 = frames.elementAt(i + 1).getKey();
            framename2 = framename2.substring(framename2.length() - 5);
            if (dockingcontainer.getOrientation() == 0) {
                result = "    (dock_viewport \"" + framename1 + "\" \"above\" \"" + framename2 + "\")\n" + result;
            } else {
                result = "    (dock_viewport \"" + framename1 + "\" \"left\" \"" + framename2 + "\")\n" + result;
            }
        }
        // Returns the last pane's frame, which the caller chains to its own neighbours; the
        // container must have at least one pane, since elementAt(-1) throws.
        returnframe = frames.elementAt(frames.size() - 1);
        return (returnframe);
    }//end getDocking


  public static void getLayout(final String context, final String viewName, String title) {

        Runnable task = new Runnable() {
            public void run() {
                // Reset is required because getDocking only prepends to this static string.
                result = "";
                GuidoFrame frame = GuidoFrame.getFrameWithContext(context);

                if (frame != null && frame.getDocumentPane() != null) {
                    DockingManager man = frame.getDocumentPane().getDockingManager();
                    // Assumes the docking manager holds at least one frame, since get(0) on an
                    // empty list throws.
                    DockableFrame dFrame = man.getFrame(man.getAllFrameNames().get(0));
                    Container cc = dFrame;
                    Container ccc;
                    // walk up to the outermost ContainerContainer
                    do {
                        // Stops once ccc is a ContainerContainer whose parent is not one, which
                        // gives the root of the docking tree.
                        ccc = cc;
                        cc = ccc.getParent();

                    } while (!(ccc instanceof ContainerContainer) || cc instanceof ContainerContainer);
                    getDocking((ContainerContainer) ccc);


                }
                // Sent even when the context has no frame, in which case the option is set to an
                // empty string.
                ClientManager.setSSIOption("ViewportLayout", result);

            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            // Unlike addDocument, the caller does not wait, so the layout is sent after this
            // method returns.
            SwingUtilities.invokeLater(task);
        }
    }

 }
