package com.lannovan.client;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.CustomiseControlPanel;
import com.lannovan.gui.Messager;
import com.lannovan.guido.GuidoConfig;
import com.lannovan.util.TimedOutException;

import java.awt.Component;
import java.awt.Cursor;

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
    setProfile(name, setDefault);
    setCustomConfig(ClientManager.getSharedInstance().getResource(
        CustomiseControlPanel.getCustomScript()));
    Messager.debug("profile changed to '" + name + "'");
  }

  public static void removeProfile(String name) {
    DataBuffer buffer = new DataBuffer();
    buffer.setStringValue("profile", name);
    try {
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
      cm.putResourceNow(ClientManager.getConfigScriptName(), config.saveToString(), false);
    } catch (Exception e) {
      Messager.debug("Error saving the configuration: " + e.toString());
    }
  }

  /**
   * Save the custom menus and tool bars to the profile. The first ones saved also become the
   * default custom configuration.
   * @param customScript The resource of the profile's custom configuration
   * @param defaultCustomScript The resource of the default custom configuration
   * @param owner The component showing the wait cursor meanwhile
   * @return whether the server stored them
   */
  public static boolean saveCustomConfigResource(String customScript,
      String defaultCustomScript, Component owner) {
    ClientManager cm = ClientManager.getSharedInstance();
    String config = getCustomLayout();
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      boolean saved = cm.putResourceNow(customScript, config, false);
      if (saved && !cm.getResourceChannel().resourceExists(defaultCustomScript)) {
        saved = cm.putResourceNow(defaultCustomScript, config, false);
      }
      return saved;
    } catch (Exception e) {
      Messager.debug("Error saving the custom configuration: " + e.toString());
      return false;
    } finally {
      owner.setCursor(null);
    }
  }
}
