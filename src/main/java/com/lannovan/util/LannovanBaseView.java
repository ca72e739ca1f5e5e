/*
 * Supplies file chooser icons and text for files. A static cache loads icons by bare name from the
 * icons/16 resource folder through Guido. A static table built from that cache maps status keys,
 * such as LOCALMODIFIED_LOCKEDBYOTHER, to hub icons. The instance methods answer descriptions,
 * type text and traversability from the File alone.
 */
package com.lannovan.util;

import com.lannovan.guido.Guido;

import java.io.File;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

public class LannovanBaseView extends FileView
{
/**
 * Shared by every view and keyed by the bare icon name. It must stay declared above the static
 * block below, because static initializers run in source order and that block calls
 * getResourceIcon.
 */
private static Cache resourceIconCache = new Cache();

/**
 * Loads an icon on the first request and serves later requests from the cache; for example,
 * "hub_ok" is read from "icons/16/hub_ok.png".
 */
public static Icon getResourceIcon(String filename)
{
  Icon icon = (Icon)resourceIconCache.get(filename);
  if (icon == null)
  {
    icon  = Guido.getResourceIcon("icons/16/" + filename + ".png");
    resourceIconCache.put(filename, icon);
  }
  return icon;
}

private Icon  currentDirectoryIcon = getResourceIcon("working_folder_open_yellow");

private static HashMap<String,Icon> iconMappings = new HashMap<String,Icon>();
/**
 * Each key combines the local state with the lock holder, so every status string names exactly one
 * icon.
 */
static
{
  iconMappings.put("LOCALLYUNMODIFIED_LOCKEDBYOTHER", getResourceIcon("hub_ok_and_locked_by_server"));
  iconMappings.put("LOCALLYUNMODIFIED_LOCKEDBYCURRENTUSER", getResourceIcon("hub_ok_and_locked_by_me"));
  iconMappings.put("LOCALLYUNMODIFIED", getResourceIcon("hub_ok"));

  iconMappings.put("LOCALMODIFIED_LOCKEDBYOTHER", getResourceIcon("hub_changed_and_locked_by_server"));
  iconMappings.put("LOCALMODIFIED", getResourceIcon("hub_changed"));
  iconMappings.put("LOCALMODIFIED_LOCKEDBYCURRENTUSER", getResourceIcon("hub_changed_and_locked_by_me"));

  iconMappings.put("LOCALNEW",getResourceIcon("hub_local_new"));

  iconMappings.put("FOLDERINHUB", getResourceIcon("closed_hub_folder"));
  iconMappings.put("FOLDERINHUB_ACTIVE", getResourceIcon("open_hub_folder_active"));
}
/**
 * return the corresponding icons for the status.
 */
public static Icon GetIconForStatus(String status)
{
  // Returns null for any status not put in the table above.
  return iconMappings.get(status);
}

public static Icon getHubBlankIcon()
{
  // Unlike getResourceIcon, this loads the resource again on every call instead of using the
  // cache.
  Icon icon  = Guido.getResourceIcon("icons/16/blank.png");
  return icon;
}

/**
 * Read from the look and feel once per instance, so later UIManager changes are not seen by this
 * view.
 */
private String fileDescriptionText     = UIManager.getString("FileChooser.fileDescriptionText");
private String directoryDescriptionText    = UIManager.getString("FileChooser.directoryDescriptionText");

protected FileSystemView fsv;

public LannovanBaseView(FileSystemView fsv)
{
  this.fsv = fsv;
}

public Boolean isHidden(File f)
{
  return new Boolean(f.isHidden());
}
/**
 * Gets the icon for the current directory in which the file
 * chooser is opened to.
 */
public Icon getCurrentDirectoryIcon()
{
  return currentDirectoryIcon;
}

public String getDescription(File f)
{
    return f.getName();
}

public String getTypeDescription(File f)
{
  if (f.isDirectory())
    return directoryDescriptionText;

  return fileDescriptionText;
}
public Boolean isTraversable(File f)
{
  if (f.isDirectory())
  {
    return Boolean.TRUE;
  }
  else
  {
    return Boolean.FALSE;
  }
}

}
