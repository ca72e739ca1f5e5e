/*
 * Hosts documents as tabbed dockable frames inside a JIDE docking manager embedded in this panel,
 * and can be driven from Tcl through cmdProc. The docking holder is built lazily by
 * getDockableHolder on the first call after setGuidoFrame. Documents opened before that wait in
 * the synchronized frames vector and are moved into the docking manager when the holder is built.
 * One TabFrameListener is attached to every document frame and collects every tabbed pane the
 * docking manager customizes. From these it shows or hides tab close buttons according to how many
 * frames exist. getDocument and setActiveDocument dereference the holder directly, so they need a
 * GuidoFrame to be set first.
 */
package com.lannovan.guido;

import com.jidesoft.docking.ContainerContainer;
import com.jidesoft.docking.ContainerContainerDivider;
import com.jidesoft.docking.DefaultDockingManager;
import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.JideTabbedPane;
import com.lannovan.client.ClientManager;
import com.lannovan.gui.DefaultHTMLDocumentFactory;
import com.lannovan.gui.DocumentFrame;
import com.lannovan.gui.DocumentManager;
import com.lannovan.gui.LannovanRepaintManager;
import com.lannovan.gui.SwingTools;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoDocumentPane extends JPanel implements Command , GuidoContainer ,Configurable {

  /**
   * Set by addGuidoObject when it is given a GuidoContextMenu; such a menu is kept here and is
   * never docked as a document.
   */
  GuidoContextMenu contextMenu = null;
  private GuidoAncestry ancestry = null;
  private GuidoEventHandler guidoEventHandler;
  /**
   * Stays null until getDockableHolder runs with a GuidoFrame set; until then getDockingManager
   * returns null and openDocument queues frames instead.
   */
  private DockableHolderPanel dockableHolder = null;
  /**
   * A single listener shared by all document frames and tabbed panes of this pane; whichever of
   * addGuidoDocument or the tabbed pane customizer runs first creates it.
   */
  private TabFrameListener tabFrameListener = null;

  /**
   * Frames waiting for the docking manager; all access synchronizes on the vector itself, and
   * getDockableHolder drains it once.
   */
  Vector<DockableFrame> frames = new Vector<DockableFrame>();

  /**
   * Read only when the tabbed pane customizer runs, so a change made through showDocumentTabs
   * affects only tabbed panes customized afterwards.
   */
  private boolean show_tabs = true;

  public GuidoDocumentPane() {
    guidoEventHandler = new GuidoEventHandler(this);
  }

  /**
   * Needed before any docking holder can be built, and its context string decides the close button
   * behaviour in TabFrameListener.
   */
  GuidoFrame guidoFrame = null;
  public void setGuidoFrame(GuidoFrame frame) {
    this.guidoFrame = frame;
  }

  public GuidoFrame getGuidoFrame() {
    return guidoFrame;
  }

  String defaultDocument = null;

  /**
   * Adds a fixed, non-hidable frame under key DefaultDoc, captioned with the translated
   * GUI_NO_DATA_LOADED message; if the lookup throws, the caption stays empty. A later call builds
   * a new frame, but openDocument skips it when a DefaultDoc frame is already in the docking
   * manager.
   */
  public void setDefaultDocument(String document) {
    defaultDocument = document;

    String noDataName = "";
    try {
      noDataName = ClientManager.getMLT().getMessageTranslation("GUI_NO_DATA_LOADED").get();
    } catch (Exception ex) {
    }

    addGuidoDocument("DefaultDoc", noDataName,
        new DefaultHTMLDocumentFactory(defaultDocument), true);
  }

  /**
   * Calls getDockingManager for its side effect of building the holder; the assertion only fails
   * when assertions are enabled and no GuidoFrame is set.
   */
  public void ensureDockingManager() {
    DockingManager man = getDockingManager();
    assert man != null;
  }

  /**
   * Goes through getDockableHolder, so calling it can build the whole docking setup as a side
   * effect.
   */
  public DockingManager getDockingManager() {
    if (getDockableHolder()!=null) {
      return getDockableHolder().getDockingManager();
    }

    return null;
  }

  /**
   * The cast assumes every frame in the manager is a DocumentFrame, which holds for frames added
   * through addGuidoDocument.
   */
  public DocumentFrame getDocument(String key) {
    return (DocumentFrame)getDockableHolder().
        getDockingManager().getFrame(key);
  }

  public void setActiveDocument(String key) {
    getDockableHolder().getDockingManager().activateFrame(key);
  }

  public DocumentFrame addGuidoDocument(final String key, final String caption,
                                        final DocumentManager.ComponentFactory compFactory) {
    return addGuidoDocument(key, caption, compFactory, false);
  }


  /**
   * Must run on the event dispatch thread. The factory builds the component and then customizes
   * the wrapping DocumentFrame. The frame is given the shared listener and the factory's popup
   * customizer, made non-hidable when fixed, and opened. If openDocument throws, the exception is
   * printed and the frame is still returned.
   */
  public DocumentFrame addGuidoDocument(final String key, final String caption,
                                           final DocumentManager.ComponentFactory compFactory, boolean fixed) {
      assert SwingUtilities.isEventDispatchThread();

    final JComponent component = compFactory.createComponent();

    DocumentFrame doc = new DocumentFrame(component,key,caption);
    compFactory.customizeDocument(doc);

    if (tabFrameListener ==null) {
      tabFrameListener  = new TabFrameListener();
    }

    doc.addDockableFrameListener(tabFrameListener );
    // The docking manager's own popup customizer, installed in getDockableHolder, delegates to
    // this per-frame customizer.
    doc.setPopupMenuCustomizer(compFactory.createMenuCustomizer());
    if (fixed) {
      doc.setHidable(false);
    }
     if (doc != null) {
       try {
         openDocument(doc);
       } catch (Exception e) {
         e.printStackTrace();
       }
     }
     return doc;
  }

  /**
   * Before the frame leaves the docking manager, the ContainerContainerDivider listener is
   * detached from its container. Any exception in that step is swallowed, so the frame is still
   * removed and disposed. This includes a missing frame or a different container nesting.
   */
  public void removeDocument(String key) {
    DockableFrame f = getDocument(key);

     // Detach the split pane divider listener from the frame's container before removal.
    try {
      // Expects the third ancestor of the frame to be a ContainerContainer; if it is not, the
      // ClassCastException is swallowed by the catch below.
      Component c = f.getParent().getParent().getParent();
      PropertyChangeListener[] l = ((ContainerContainer)c).getPropertyChangeListeners();

      // Stops after the first divider found, so at most one listener is detached per removal.
      for (int idx=0; idx < l.length; idx++) {
        if (l[idx] instanceof ContainerContainerDivider) {
          ContainerContainerDivider ccd = (ContainerContainerDivider)l[idx];
          ccd.setJideSplitPane(null);
          c.removePropertyChangeListener(l[idx]);
          break;
        }
      }
    } catch (Exception e) {}

    getDockingManager().removeFrame(key);
    if (f != null) {
      f.dispose();
    }
  }

  /**
   * Depth-first search in component order that returns the first GuidoGraphics found below root,
   * or null when none exists.
   */
  private GuidoGraphics getGuidoGraphics(Container root) {
    if (root instanceof Container) {
      for (Component component : root.getComponents()) {
        if (component instanceof GuidoGraphics)
          return ((GuidoGraphics) component);
        else if (component instanceof Container) {
          GuidoGraphics graphics = getGuidoGraphics((Container) component);

          if (graphics != null) {
            return graphics;
          }
        }
      }
    }

    return null;
  }

  /**
   * Runs the no-argument constructor first, so the event handler exists before jaclConstructor
   * evaluates the Tcl body against this pane.
   */
  public GuidoDocumentPane(Interp interp, String name, TclObject body) throws TclException
  {
      this();
      GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }


  /**
   * Produces text such as (com.lannovan.guido.GuidoDocumentPane)[name=docs] for a pane named docs.
   */
  public String toString() {
      StringBuffer      details						= new StringBuffer();
      details.append("(" + this.getClass().getName() + ")");
      details.append("[");
      details.append(paramString());
      details.append("]");
      return details.toString();
  }

  public String paramString() {
      StringBuffer  params				= new StringBuffer();
      params.append("name="+getName());
      return params.toString();
  }

   /**
    * The pane-specific, object, container and callback handlers are tried in that order, and the
    * first one that reports the method as handled wins. The command word is used only to report an
    * unknown method.
    */
   public void cmdProc(Interp interp, TclObject[] argv)	throws TclException {
      String type = argv[0].toString();
      String cmd  = argv[1].toString();

      if (!documentPaneMethods.processMethod(this, interp, argv) &&
              !GuidoObjectHelper.processObjectMethods(interp, argv, this) &&
              !GuidoContainerHelper.processContainerMethods(interp, argv, this) &&
              !GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
          throw new GuidoUnknownMethodException(interp,"GuidoDocumentPane",getName(),cmd);
      }
  }

    /**
     * Static registry shared by every pane; the static block below fills it once when the class
     * loads.
     */
    static GuidoMethodHandler<GuidoDocumentPane> documentPaneMethods = new GuidoMethodHandler<GuidoDocumentPane>();

    static {
        documentPaneMethods.add(new GuidoMethod<GuidoDocumentPane>("setDefaultDocument") {
            public void call(GuidoDocumentPane obj, Interp interp, TclObject[] argv) throws TclException {
                // Exactly three words are accepted: the object, the method name and the document.
                if (argv.length == 3)
                    obj.setDefaultDocument(argv[2].toString());
                else
                    throw new GuidoInvalidSignatureException(interp, "setDefaultDocument",
                            obj.getType_2(), obj.getName(), Guido.getMethodSignature("setDefaultDocument"));
            }
        });


         documentPaneMethods.add(new GuidoMethod<GuidoDocumentPane>("showDocumentTabs") {
            public void call(GuidoDocumentPane obj, Interp interp, TclObject[] argv) throws TclException {
                // The new flag applies only to tabbed panes the customizer builds afterwards, not
                // to ones already shown.
                if (argv.length == 3)
                    obj.show_tabs = Guido.stringToBoolean(interp,argv[2].toString());
                else
                    throw new GuidoInvalidSignatureException(interp, "showDocumentTabs",
                            obj.getType_2(), obj.getName(), Guido.getMethodSignature("showDocumentTabs"));
            }
        });

    }

   public GuidoPopupMenu getContextMenu() {
    return (contextMenu!=null)?contextMenu.getContextMenu():null;
  }

  /**
   * AWT components that are not JComponents are wrapped in a BorderLayout panel. Only objects that
   * are also GuidoUIObjects become documents, and each one is keyed and captioned by its name.
   * Anything else is ignored.
   */
  public void addGuidoObject(Object obj) {
        // Context menu contains other objects, save as menu and return
        if (obj instanceof GuidoContextMenu) {
            contextMenu = (GuidoContextMenu)obj;
            return;
        }

        String name = "unnamed";
        JComponent documentComponent = null;

        if (obj instanceof JComponent) {
          documentComponent = (JComponent)obj;
        } else if (obj instanceof Component) {
            // Create a container for this component and add it.
           JComponent parent = new JPanel();
           parent.setLayout(new BorderLayout());
           parent.add((Component)obj,BorderLayout.CENTER);
           documentComponent = parent;
        }

        if (documentComponent!=null) {
            // The object must have a name to be able to add document.
           final JComponent component = documentComponent;
           if (obj instanceof GuidoUIObject) {

            GuidoUIObject object = (GuidoUIObject)obj;
            name  = object.getName();
           // Keying by the object's name lets removeGuidoObject find the frame again; the factory
           // hands back the same component on every call.
           addGuidoDocument(name,name, new DocumentManager.ComponentFactory()
              {
                public JComponent createComponent()
                {
                  return component;
                }
              }
            );
         }
       }
   }

   /**
    * The constraint is ignored; placement is left to the docking manager.
    */
   public void addGuidoObject(Object obj, Object constraint) {
      addGuidoObject(obj);
   }

  /**
   * Removes the object's label from this panel and, if a frame is keyed by the object's name, that
   * document. It then removes the object itself if it is a direct child component.
   */
  public void removeGuidoObject(Object obj) {
      if(obj instanceof GuidoUIObject) {
          GuidoLabel label = ((GuidoUIObject)obj).getGuidoLabel();
          if(label != null)
              remove(label);
          String key = ((GuidoUIObject)obj).getName();
          if (getDockingManager() != null && getDockingManager().getFrame(key) != null) {
              removeDocument(key);
          }
      }
      if (obj instanceof Component)
        remove((Component)obj);
  }

   public GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);
    }

   public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
   }

    public String      getType_2() {
        return GuidoObjectHelper.getType(this);
    }

   /**
    * Labels are not supported on this pane: setting one does nothing and getGuidoLabel always
    * returns null.
    */
   public void setGuidoLabel(String newLabel) {
      //Do nothing
      return;
   }
   public GuidoLabel getGuidoLabel() {
    return null;
   }

    public void setFontStyle(String style) {
        GuidoObjectHelper.setFontStyle(this,style);
    }

    public String getFontStyle() {
        return GuidoObjectHelper.getFontStyle(this);
    }

    public String getLabelText() {
        return GuidoObjectHelper.getLabelText(this);
    }

    public String getLabelMLTKey() {
        return GuidoObjectHelper.getLabelMLTKey(this);
    }

    /**
     * Base-character sizing does not apply here; the setters ignore their input and the getters
     * report 1.0.
     */
    public void setWidthBaseChar(double x) {
        //intentionally blank
    }

    public double getWidthBaseChar() {
        return 1.0;
    }

    public void setHeightBaseChar(double y) {
        //intentionally blank
    }

    public double getHeightBaseChar() {
        return 1.0;
    }


    /**
     * Only disabling schedules extra work: the parent is revalidated and repainted on a later
     * event-dispatch turn. A Swing parent uses revalidate, while a plain AWT parent is invalidated
     * and validated.
     */
    public void setInputAllowed(boolean b)
    {
        GuidoContainerHelper.setInputAllowed(this, b);
        if (b==false)
        {
            final Component p = this.getParent();
            if (p != null)
            {
                // refresh the parent so the disabled state is shown
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (p instanceof JComponent)
                        {
                            JComponent j = (JComponent)p;
                            j.revalidate();
                            j.repaint();
                        }
                        else
                        {
                            p.invalidate();
                            p.validate();
                            p.repaint();
                        }
                    }
                });
            }
        }
    }

    /**
     * Walks up from this pane to the nearest GuidoTabbedPane ancestor. If one exists, its state
     * decides; otherwise this pane's own state is used.
     */
    public boolean isInputAllowed() {
        Container container = this;

        while(container != null) {
            if(container instanceof GuidoTabbedPane)
                break;
            container = container.getParent();
        }

        if(container != null && (container instanceof GuidoTabbedPane))
            return GuidoContainerHelper.isInputAllowed((GuidoTabbedPane)container);
        return GuidoContainerHelper.isInputAllowed(this);
    }

  /**
   * Each listener and fire method forwards to the event handler and does nothing if the handler is
   * null.
   */
  public void addGuidoListener(GuidoEventListener l) {
    if (guidoEventHandler!=null) {
      guidoEventHandler.addGuidoListener(l);
    }
  }

  public void removeGuidoListener(GuidoEventListener l) {
    if (guidoEventHandler!=null) {
      guidoEventHandler.removeGuidoListener(l);
    }
  }

  public void fireGuidoActionEvent(String type) {
    if (guidoEventHandler!=null) {
      guidoEventHandler.fireGuidoActionEvent(type);
    }
  }

  public void fireGuidoDependencyEvent() {
    if (guidoEventHandler!=null) {
      guidoEventHandler.fireGuidoDependencyEvent();
    }
  }

  public void fireGuidoValidationEvent() {
    if (guidoEventHandler!=null) {
      guidoEventHandler.fireGuidoValidationEvent();
    }
  }

  /**
   * Registers the dependent's dependency listener with this pane's handler, so
   * fireGuidoDependencyEvent here reaches it; objects without a handler are skipped.
   */
  public void setDependent(Object obj) {
    if (obj instanceof GuidoUIObject) {
      GuidoEventHandler eh = ((GuidoUIObject)obj).getGuidoEventHandler();
      if (eh!=null) {
       addGuidoListener(eh.getGuidoDependencyListener());
      }
    }
  }

  public GuidoEventHandler getGuidoEventHandler() {
    return guidoEventHandler;
  }

  /**
   * Created on first request and reused afterwards.
   */
  public Ancestry getAncestry() {
    if (ancestry == null) {
        ancestry = new GuidoAncestry(this);
    }
    return ancestry;
  }

  public void guidoObjectCleanup() {
      GuidoObjectHelper.guidoObjectCleanup(this);
  }

  /**
   * Only logs; nothing is read back, including the layout that writeConfig writes.
   */
  public void readConfig(BufferedReader in) throws IOException {
    Guido.debug(this," readConfig");
  }

    /**
     * The layout is written only when its string is non-empty; readConfig does not restore it.
     * The default document follows, as the script's setDefaultDocument gave it.
     */
    public void writeConfig(PrintWriter out, int indent) throws IOException {
        // save the layout of the pane
        Guido.debug(this," writeConfig " + this);
        String layoutString = SwingTools.getLayoutString(this);
        if (layoutString != null && layoutString.length() > 0) {
            GuidoConfigTools.println(out, indent, "-layout", layoutString);
        }
        // The line is written as a Tcl command on the variable named after this pane, so replaying
        // the config calls setDefaultDocument again.
        GuidoConfigTools.printlnDQ(out, indent, "${" + getName() + "} setDefaultDocument", defaultDocument);
    }

    // Instance info for Guido properties
    private Map<String, Object>     guido_properties      = new HashMap<String, Object>();

    public void setGuidoProperty(String key, Object value) {
        guido_properties.put(key, value);
    }

    public Object getGuidoProperty(String key) {
        return guido_properties.get(key);
    }

    public void clearGuidoProperties() {
        guido_properties.clear();
    }

    private String layoutConstraint;

    public String getLayoutConstraint() {
        return layoutConstraint;
    }

    /**
     * Anything but a String or null makes the cast throw ClassCastException.
     */
    public void setLayoutConstraint(Object constraint) {
        layoutConstraint = (String) constraint;
    }

    /**
     * Keeps the close buttons of all tracked tabbed panes in step with the number of frames. It
     * rechecks whenever a frame is added or removed, or a new tabbed pane is registered.
     */
    class TabFrameListener extends DockableFrameAdapter {

      /**
       * Weak references let discarded tabbed panes be collected; cleared references stay in the
       * vector and are skipped by check.
       */
      Vector<WeakReference<JideTabbedPane>> tabs = new Vector<WeakReference<JideTabbedPane>>();

      public void add(JideTabbedPane tab) {
        this.tabs.add(new WeakReference(tab));
        check();
      }

      public void dockableFrameAdded(DockableFrameEvent e) {
        check();
      }

      public void dockableFrameRemoved(DockableFrameEvent e) {
        check();
      }

      /**
       * Needs a GuidoFrame to be set. In the variogram and statistics contexts the close button is
       * left as it is. In the plotting context a new close action that sends the clear-plot server
       * command is installed on every call.
       */
      private void setCloseButton(WeakReference<JideTabbedPane> tab, boolean c_enabled) {
        if (!GuidoDocumentPane.this.guidoFrame.getContext().equals("variogram")
            && !GuidoDocumentPane.this.guidoFrame.getContext().equals("statistics")) {
            // The close button is left unchanged in the variogram and statistics contexts.
            tab.get().setShowCloseButton(c_enabled);
        }

        if (GuidoDocumentPane.this.guidoFrame.getContext().equals("plotting"))  {
          tab.get().setCloseAction(new AbstractAction("Plotting Close Action") {
              public void actionPerformed(ActionEvent e) {
                // Invoke server Command for clearing plot
                ClientManager.getSharedInstance().invokeServerCommand("PLOT PREVIEW CLEAR PLOT");
              }
          });
        }
      }

      /**
       * More than one frame shows the close button on every live tabbed pane, and one or none
       * hides it. For example, the default document alone gets no close button, and opening a
       * second document adds one to every tabbed pane. The update is queued to a later
       * event-dispatch turn.
       */
      private void check() {
        if (getDockingManager() !=null) { // the docking manager may be null
          if (getDockingManager().getAllFrames().size()> 1) {
            SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                for (WeakReference<JideTabbedPane> t: tabs) {
                  if (t.get()!=null) {
                    setCloseButton(t, true);
                  }
                }
              }
            });
          } else {
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  for (WeakReference<JideTabbedPane> t: tabs) {
                    if (t.get()!=null) {
                      setCloseButton(t,false);
                    }
                  }
                }
              });
          }
        }
      }
    }

    /**
     * Built on the first call after a GuidoFrame is set. Layout loading is bracketed by
     * beginLoadLayoutData here and loadLayoutData at the end. In between, the manager is set for
     * embedded use: no saved frame bounds or state, no title bar or workspace, and no floating.
     */
    private DockableHolder getDockableHolder() {
      if (dockableHolder==null && getGuidoFrame()!=null) {
        dockableHolder = new DockableHolderPanel(GuidoFrame.getFrameForComponent(this));

        dockableHolder.getDockingManager().beginLoadLayoutData();

        // Heavyweight component support is switched on only when the custom repaint manager is
        // disabled.
        if (LannovanRepaintManager.isEnabled() == false )
        {
          dockableHolder.getDockingManager().setHeavyweightComponentEnabled(true);
        }

        dockableHolder.getDockingManager().setUseFrameBounds(false);
        dockableHolder.getDockingManager().setUseFrameState(false);
        dockableHolder.getDockingManager().setShowInitial(false);
        dockableHolder.getDockingManager().hideWorkspace();
        dockableHolder.getDockingManager().setShowTitleBar(false);
        dockableHolder.getDockingManager().setEasyTabDock(true);
        dockableHolder.getDockingManager().setFloatable(false);

        dockableHolder.getDockingManager().setPopupMenuCustomizer(
          new PopupMenuCustomizer() {

            public void customizePopupMenu(
                JPopupMenu menu, DockingManager dockingManager,
                DockableFrame dockableFrame, boolean onTab) {
               if (dockableFrame instanceof DocumentFrame ) {
                 DocumentFrame f = (DocumentFrame)dockableFrame;
                  if (f.getPopupMenuCustomizer()!=null) {
                    f.getPopupMenuCustomizer().customizePopupMenu(menu,dockingManager,dockableFrame,onTab);
                  }
               }
            }

        });

      // getDockingManager re-enters this method, but dockableHolder is already assigned, so the
      // recursion ends immediately.
      if (getDockingManager() instanceof DefaultDockingManager) {

         DefaultDockingManager dockMan = (DefaultDockingManager) getDockingManager();
         // Runs for each tabbed pane the manager creates and registers it with TabFrameListener so
         // its close button can be toggled later.
         dockMan.setTabbedPaneCustomizer(new DockingManager.TabbedPaneCustomizer() {

                public void customize(JideTabbedPane tabs)
                {
                    tabs.setShowTabButtons(true);
                    tabs.setTabPlacement(JTabbedPane.TOP);
                    // Close buttons start hidden; TabFrameListener.check shows them once more than
                    // one frame exists.
                    tabs.setShowCloseButton(false);

                    if (!show_tabs) {
                        tabs.setHideOneTab(true);
                        tabs.setShowTabButtons(false);
                    }
                    tabs.setUseDefaultShowIconsOnTab(false);
                    tabs.setShowIconsOnTab(false);
                    tabs.setTabEditingAllowed(false);

                    if (tabFrameListener ==null) {
                      tabFrameListener  = new TabFrameListener();
                    }

                    tabFrameListener.add(tabs);
                }
            });
       }

       // Frames queued by openDocument while no manager existed are added now, in the order they
       // were opened.
       synchronized (frames) {
       // if there are document frames already waiting
       // just add them to the new dockableholder/dockable
       // manager and clear frames list from pending entries
          for(DockableFrame frame: frames) {
            dockableHolder.getDockingManager().addFrame(frame);
          }
          frames.clear();
       }

        setLayout(new BorderLayout());
        add(dockableHolder,BorderLayout.CENTER);

        getDockingManager().setOutlineMode(2);
        getDockingManager().loadLayoutData();
      }
      return dockableHolder;
    }

    /**
     * A frame whose key is already present is dropped without notice. Without a docking manager,
     * the frame is queued for getDockableHolder.
     */
    private void openDocument(DockableFrame frame) {
        if (getDockingManager()!=null) {
          if (getDockingManager().getFrame(frame.getKey())==null) {
           getDockingManager().addFrame(frame);
           if (firstFrame) {
             getDockingManager().loadLayoutData();
             firstFrame = false;
           }
          }
        } else {
          synchronized (frames) {
            frames.add(frame);
          }
        }
    }

     /**
      * Static, so only the first frame added through openDocument by any pane in the process
      * triggers the extra loadLayoutData; frames drained from the queue do not change it.
      */
     private static boolean firstFrame = true;
}
