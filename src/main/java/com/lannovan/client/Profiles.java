/*
 * Wraps the server functions for profiles and the saving of the client's resources to the current
 * profile. Each getter calls GetProfileList again, so it always reflects the server's current
 * state, and on failure it falls back to an empty reply. Because the server keeps resources per
 * profile, changeProfile must set the profile on the server before it reads the custom script
 * resource, so that the script comes from the new profile. It then stores the text in customConfig
 * and re-runs that script in the control panel. The save methods write through ClientManager and
 * report failures by logging them or by returning false.
 */
package com.lannovan.client;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.CustomiseControlPanel;
import com.lannovan.gui.Messager;
import com.lannovan.gui.TclWriter;
import com.lannovan.guido.GuidoConfig;
import com.lannovan.guido.GuidoControlPanel;
import com.lannovan.guido.GuidoInterp;
import com.lannovan.guido.GuidoObject;
import com.lannovan.util.TimedOutException;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import tcl.lang.TclException;

/**
 * The user's profile on the server: the server keeps the resources the client saves (the
 * window layout of the configuration script, the custom menus and tool bars) per profile, and
 * knows the current one (scripts may change it too), so it is asked each time.
 * "" means no profile is chosen.
 * <p>
 * Server functions: GetProfileList (reply keys <code>current_profile</code> and, when the user
 * still has a custom configuration of an older version, <code>old_custom_profile</code>),
 * SetProfile (<code>profile</code>, <code>default</code>: also make it the user's default) and
 * RemoveProfile (<code>profile</code>).
 */
public class Profiles {

  // the custom menus and tool bars of the configuration, as Tcl
  private static String customConfig = null;

  private Profiles() {
  }

  /**
   * @return the reply of GetProfileList, empty when the server did not answer
   */
  private static DataBuffer readProfiles() {
    DataBuffer buffer = new DataBuffer();
    try {
      // A negative result means the server refused the call; it is only logged, and the empty
      // buffer makes the getters fall back to "" or null.
      if (ExecServerFunction.exec("GetProfileList", buffer) < 0) {
        Messager.debug("GetProfileList refused by the server");
      }
    } catch (TimedOutException e) {
      Messager.debug("GetProfileList timed out");
    }
    return buffer;
  }

  /**
   * @return the current profile, "" when none is chosen
   */
  public static String getCurrentProfile() {
    String current = readProfiles().getStringValue("current_profile");
    return (current == null) ? "" : current;
  }

  /**
   * @return the profile holding the user's custom configuration of an older version, or null
   */
  public static String getOldCustomProfile() {
    return readProfiles().getStringValue("old_custom_profile");
  }

  /**
   * Make the profile the one the server keeps the client's resources in.
   * @param name The profile, "" for none
   * @param setDefault Whether it also becomes the user's default profile
   */
  public static void setProfile(String name, boolean setDefault) {
    DataBuffer buffer = new DataBuffer();
    buffer.setStringValue("profile", name);
    buffer.setStringValue("default", String.valueOf(setDefault));
    try {
      if (ExecServerFunction.exec("SetProfile", buffer) < 0) {
        Messager.debug("SetProfile " + name + " refused by the server");
      }
    } catch (TimedOutException e) {
      Messager.debug("SetProfile timed out");
    }
  }

  /**
   * Change to the profile and take up its custom menus and tool bars.
   */
  public static void changeProfile(String name, boolean setDefault) {
    // The profile must be switched first: the resource read next comes from whatever profile the
    // server holds as current.
    setProfile(name, setDefault);
    setCustomConfig(ClientManager.getSharedInstance().getResource(
        CustomiseControlPanel.getCustomScript()));
    runCustomConfig();
    Messager.debug("profile changed to '" + name + "'");
  }

  /**
   * Run the profile's custom configuration script (a GuidoScript of the main window's control
   * panel, as the program's script runs it) again in the control panel, in place of the one run
   * before, whose bars leave the window. Called on the event thread.
   */
  private static void runCustomConfig() {
    ClientManager cm = ClientManager.getSharedInstance();
    GuidoControlPanel panel = cm.getControlPanel();
    // Without a control panel there is nothing to rebuild, but the custom config read by
    // changeProfile has already been stored.
    if (panel == null) {
      return;
    }
    String name = CustomiseControlPanel.getCustomScript();
    // The previous run of the script is found as a child of the panel's ancestry, named after the
    // script.
    GuidoObject old = panel.getAncestry().getChildByName(name);
    if (old != null) {
      // The bars the old script added are taken off the panel before its objects are disposed, so
      // that the new run does not add a second set.
      for (GuidoObject bar : cm.getChildList(old)) {
        panel.removeGuidoObject(bar);
      }
      old.getAncestry().dispose();
    }
    // the frame, to dock the tool bars in, and the panel, to take the bars, are the current
    // objects, the panel the ancestor of the script
    GuidoInterp interp = ClientManager.getGuidoInterp();
    // Pushed in this order and popped in reverse in the finally block, so the interpreter's stacks
    // stay balanced even when the script fails.
    interp.pushCurrentObject(panel.getAncestry().getAncestor());
    interp.pushCurrentObject(panel);
    interp.pushCurrentAncestor(panel);
    try {
      // The braces pass the script name to Tcl as a single word.
      interp.eval("GuidoScript {" + name + "}");
    } catch (TclException e) {
      Messager.debug("Error running " + name + ": " + interp.getResult());
    } finally {
      interp.popCurrentAncestor();
      interp.popCurrentObject();
      interp.popCurrentObject();
    }
  }

  public static void removeProfile(String name) {
    DataBuffer buffer = new DataBuffer();
    buffer.setStringValue("profile", name);
    try {
      // Unlike SetProfile, a refusal here is not reported; only a timeout is logged.
      ExecServerFunction.exec("RemoveProfile", buffer);
    } catch (TimedOutException e) {
      Messager.debug("RemoveProfile timed out");
    }
  }

  /**
   * Set the custom menus and tool bars found while the configuration is saved.
   */
  public static synchronized void setCustomConfig(String config) {
    customConfig = config;
  }

  /**
   * @return the custom menus and tool bars of the profile, "" when it has none
   */
  public static synchronized String getCustomLayout() {
    return customConfig == null ? "" : customConfig;
  }

  /**
   * Save the configuration (the window layout) to the profile as the configuration script.
   */
  public static void saveConfigResource() {
    ClientManager cm = ClientManager.getSharedInstance();
    GuidoConfig config = cm.getConfig();
    if (config == null) {
      return;
    }
    try {
      // A missing config means nothing is saved; an exception while saving is logged, not thrown.
      cm.putResourceNow(ClientManager.getConfigScriptName(), config.saveToString(), false);
    } catch (Exception e) {
      Messager.debug("Error saving the configuration: " + e.toString());
    }
  }

  /**
   * Save the user's menu bars and tool bars of the customisation dialog to the profile, as the
   * custom configuration script, with the images of their items kept in the profile
   * (icons/custom/..., as PNG). The first ones saved also become the default custom
   * configuration.
   * @param customScript The resource of the profile's custom configuration
   * @param defaultCustomScript The resource of the default custom configuration
   * @param owner The customisation dialog, showing the wait cursor meanwhile
   * @return whether the server stored them
   */
  public static boolean saveCustomConfigResource(String customScript,
      String defaultCustomScript, CustomiseControlPanel owner) {
    ClientManager cm = ClientManager.getSharedInstance();
    StringWriter text = new StringWriter();
    TclWriter tclWriter = new TclWriter(text);
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      // Because of the short-circuit, the tool bars are not written when writing the menu bars
      // failed.
      boolean saved = owner.writeUserMenubars(tclWriter) && owner.writeUserToolbars(tclWriter);
      for (Map.Entry<String, Icon> image : owner.listCustomResources().entrySet()) {
        // Once one store fails, the remaining images are skipped; entries without an icon are
        // never stored.
        if (saved && image.getValue() != null) {
          saved = cm.putResourceBytesNow(image.getKey(), pngBytes(image.getValue()), false);
        }
      }
      String config = text.toString();
      saved = saved && cm.putResourceNow(customScript, config, false);
      // The default is written only while it does not exist yet, so the first successful save
      // becomes the default and later saves change only the profile's own script.
      if (saved && !cm.getResourceChannel().resourceExists(defaultCustomScript)) {
        saved = cm.putResourceNow(defaultCustomScript, config, false);
      }
      return saved;
    } catch (Exception e) {
      Messager.debug("Error saving the custom configuration: " + e.toString());
      return false;
    } finally {
      // The cursor is reset on success and on failure alike.
      owner.setCursor(null);
    }
  }

  private static byte[] pngBytes(Icon icon) throws IOException {
    // BufferedImage rejects zero sizes, so each dimension is at least 1; for example, an icon
    // reporting 0×16 is drawn into a 1×16 transparent ARGB image.
    BufferedImage image = new BufferedImage(Math.max(icon.getIconWidth(), 1),
        Math.max(icon.getIconHeight(), 1), BufferedImage.TYPE_INT_ARGB);
    Graphics g = image.createGraphics();
    icon.paintIcon(null, g, 0, 0);
    g.dispose();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ImageIO.write(image, "png", bytes);
    return bytes.toByteArray();
  }
}
