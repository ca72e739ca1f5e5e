/*
 * Keeps a static table from upper-case label to class name, which the constructor fills, and a
 * second table from class name to the function object made from it by reflection on its first
 * lookup. getFunction is the only way in and is synchronized, so concurrent lookups of one class
 * still make only one object. ToggleMessageLog is a function defined here; it works on the active
 * frame's docking manager.
 */
package com.lannovan.client;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoMessager;

import java.util.HashMap;

import javax.swing.JFrame;

/**
 * Installs the client functions: each label of a client command
 * <code>"client" "LABEL" ["options"]</code> is mapped to the Invokable that runs it. A function
 * object is made the first time one of its labels is invoked and is then kept, so a function
 * registered under several labels is one object. Labels match ignoring case.
 */
public class ClientFunctionInstaller {

  private static final String FUNCTION_PACKAGE = "com.lannovan.client.function.";

  // label (upper case) -> class name of the function
  private static HashMap<String, String> classNames = new HashMap<String, String>();
  // class name -> function made for it
  private static HashMap<String, Invokable> functions = new HashMap<String, Invokable>();

  /**
   * Registers the client functions of the client.
   */
  public ClientFunctionInstaller() {
    install("ABOUT", AboutBox.class.getName());
    install("CHANGE LOOK AND FEEL", FUNCTION_PACKAGE + "ChangeLookAndFeel");
    install("CHANGE MENU FONT", FUNCTION_PACKAGE + "ChangeFont");
    install("DEFAULT PREFERENCES", FUNCTION_PACKAGE + "DefaultPreferences");
    install("GRAPHICS VIEWER", FUNCTION_PACKAGE + "GraphicsViewer");
    install("MESSAGE OPTIONS", FUNCTION_PACKAGE + "MessageOptions");
    install("CUSTOMISE CONTROL PANEL", FUNCTION_PACKAGE + "RunCustomiseControlPanel");
    install("SCL LIBRARY SETUP", FUNCTION_PACKAGE + "RunSclLibrarySetup");
    install("SAVE CONFIG RESOURCE", FUNCTION_PACKAGE + "SaveConfig");
    install("SAVE CONFIG FILE", FUNCTION_PACKAGE + "SaveConfig");
    install("SEND ABORT MESSAGE", FUNCTION_PACKAGE + "SendAbortMessage");
    install("DOCKABLE FRAME OPTIONS", FUNCTION_PACKAGE + "ShowDockableFrame");
    install("CLOSE FRAME", FUNCTION_PACKAGE + "ShutdownFrame");
    install("EXIT FRAME", FUNCTION_PACKAGE + "ShutdownFrame");
    install("TOGGLE MESSAGE LOG", ToggleMessageLog.class.getName());
  }

  private static synchronized void install(String label, String className) {
    // Labels are stored upper-cased, and installing a label again replaces its class.
    classNames.put(label.toUpperCase(), className);
  }

  /**
   * Returns the function registered under the label, or null when there is none or it cannot
   * be made.
   */
  public static synchronized Invokable getFunction(String label) {
    if (label == null) {
      return null;
    }
    // Trimming and upper-casing here means " about " finds ABOUT.
    String className = classNames.get(label.trim().toUpperCase());
    if (className == null) {
      return null;
    }
    // Functions are cached by class name, not by label. So SAVE CONFIG RESOURCE and SAVE CONFIG
    // FILE share one SaveConfig object, and CLOSE FRAME and EXIT FRAME share one ShutdownFrame.
    Invokable function = functions.get(className);
    if (function == null) {
      try {
        // The class needs a no-argument constructor and must implement Invokable. A
        // ClassCastException or a missing class is caught below like any other failure.
        function = (Invokable) Class.forName(className).getDeclaredConstructor().newInstance();
        // The object is cached only on success, so a function that failed is tried again at its
        // next lookup.
        functions.put(className, function);
      } catch (Throwable t) {
        // e.g. a function whose classes are not part of this client
        Messager.debug("client function " + label + " not available: " + t);
      }
    }
    return function;
  }

  /**
   * TOGGLE MESSAGE LOG: shows the dockable frame of the active frame that holds the message log,
   * or hides it when it is shown.
   */
  public static class ToggleMessageLog implements Invokable {

    public String[] getAllOptions() {
      return null;
    }

    public void invoke(String label, String options) {
      // the docking manager is used on the Swing thread
      SwingTools.invokeLaterIfNeeded(new Runnable() {
        public void run() {
          toggle();
        }
      });
    }

    private void toggle() {
      JFrame frame = ClientManager.getActiveFrame();
      // Only a GuidoFrame with a docking manager can hold the log; any other frame falls through
      // to the debug message.
      if (frame instanceof GuidoFrame && ((GuidoFrame) frame).getDockingManager() != null) {
        DockingManager dockingManager = ((GuidoFrame) frame).getDockingManager();
        // The first dockable frame that holds a GuidoMessager anywhere among its components is the
        // one toggled; any later ones are left as they are.
        for (Object key : dockingManager.getAllFrames().toArray()) {
          DockableFrame dockable = dockingManager.getFrame(key.toString());
          if (dockable != null &&
              Guido.getComponentByClass(dockable, GuidoMessager.class) != null) {
            if (dockable.isHidden()) {
              dockingManager.showFrame(dockable.getKey());
            } else {
              dockingManager.hideFrame(dockable.getKey());
            }
            return;
          }
        }
      }
      Messager.debug(this, "no message log in the active frame");
    }
  }
}
