/*
 * Extends the base view with icons chosen by file extension and with a right-click menu built for
 * each file. The constructor fills an extension-to-icon-name table from reader plugins and then
 * from a fixed list. getIcon chooses a folder or drive icon for directories. For files it looks up
 * the lowercased extension in that table and loads the named icon through the static resource
 * cache. getMenuFor builds a popup from the server-supplied action names and from the command set
 * that FileUtils reports for the file, and each item's listener calls FileUtils or a server
 * function.
 */
package com.lannovan.util;

import com.smg.util.AbstractFile;
import com.smg.util.AbstractFileSystemView;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.dman.FormatPlugin;
import com.lannovan.dman.PluginManager;
import com.lannovan.gui.Messager;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoMenuItem;
import com.lannovan.guido.GuidoPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;
import com.lannovan.util.FileViewExtension;

public class LannovanFileView extends LannovanBaseView implements FileViewExtension
{
/**
 * A separate cache from the base class one, because this static method hides the inherited
 * getResourceIcon; both load from the same icons/16 path.
 */
private static Cache resourceIconCache = new Cache();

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


/**
 * Folders get this icon from the resource folder, while the drive icons below come from the
 * current look and feel.
 */
private Icon  directoryIcon = getResourceIcon("Folder_Closed_Yellow");
private Icon  fileIcon      = UIManager.getIcon("FileView.fileIcon");
private Icon  computerIcon  = UIManager.getIcon("FileView.computerIcon");
private Icon  hardDriveIcon = UIManager.getIcon("FileView.hardDriveIcon");
private Icon  floppyDriveIcon = UIManager.getIcon("FileView.floppyDriveIcon");

/**
 * Maps an extension to an icon name that getResourceIcon resolves; getIcon looks up the lowercased
 * text after the last dot, without the dot.
 */
private HashMap<String,String> extensionIconMap = new HashMap<String,String>();
/**
 * Keyed by File; getIcon checks it before working out an icon.
 */
private Cache                    iconCache = new Cache();

private String fileDescriptionText     = UIManager.getString("FileChooser.fileDescriptionText");
private String directoryDescriptionText    = UIManager.getString("FileChooser.directoryDescriptionText");

public LannovanFileView(FileSystemView fsv)
{
  super(fsv);

  // Only non-Lannovan reader plugins add entries here. The mask is cut at its last dot and the dot
  // is kept, so "*.xyz" is stored under ".xyz". A mask without a dot is stored whole.
  FormatPlugin[] plugins = PluginManager.getInstance().getReaderPlugins();
  for (int plugIndex = 0; plugIndex < plugins.length; plugIndex++)
  {
    if(!plugins[plugIndex].isLannovanPlugin())
    {
      String fileMasks[] = plugins[plugIndex].getFileMasks();
      for (int maskIndex = 0; maskIndex < fileMasks.length; maskIndex++)
      {
        String extension = fileMasks[maskIndex];
        int dotIndex = extension.lastIndexOf('.');
        if(dotIndex!=-1)
        {
          extension = extension.substring(dotIndex, extension.length());
        }

        extensionIconMap.put(extension, "plugin_file");
      }
    }
  }
  // These fixed entries are put after the plugin entries, so for a key present in both, the icon
  // name given here wins.
  extensionIconMap.put("bm", "block_model_file");
  extensionIconMap.put("bmr", "block_model_report_file");
  extensionIconMap.put("cf", "device_independent_plot_file");
  extensionIconMap.put("cmd", "macro_playback");
  extensionIconMap.put("con", "block_model_constraint_file");
  extensionIconMap.put("ddb", "database_file");
  extensionIconMap.put("dr", "datarecorder_config_file");
  extensionIconMap.put("dtm", "dtm_file");
  extensionIconMap.put("dwf", "device_independent_plot_file");
  extensionIconMap.put("eco", "block_model_file");
  extensionIconMap.put("log", "log_file");
  extensionIconMap.put("mdl", "block_model_file");
  extensionIconMap.put("mod", "block_model_file");
  extensionIconMap.put("msq", "block_model_file");
  extensionIconMap.put("not", "note_file");
  extensionIconMap.put("pf", "device_independent_plot_file");
  extensionIconMap.put("res", "block_model_file");
  extensionIconMap.put("rej", "note_file");
  extensionIconMap.put("rng", "range_file");
  extensionIconMap.put("scl", "macro_playback");
  extensionIconMap.put("sdb", "survey_database_file");
  extensionIconMap.put("ssi", "styles_file");
  extensionIconMap.put("str", "string_file");
  extensionIconMap.put("tcl", "macro_playback");
  extensionIconMap.put("cmz", "macro_playback");
  extensionIconMap.put("tbc", "macro_playback");
  extensionIconMap.put("sul", "note_file");
  extensionIconMap.put("evg", "variogram_file");
  extensionIconMap.put("vgm", "variogram_model_file");
  extensionIconMap.put("tif", "geotiff_file");
  extensionIconMap.put("tiff","geotiff_file");
  extensionIconMap.put("dbf", "plugin_file");
  extensionIconMap.put("shx", "plugin_file");
  extensionIconMap.put("asc", "plugin_file");
  extensionIconMap.put("ply", "plugin_file");
  extensionIconMap.put("bt2", "plugin_file");
  extensionIconMap.put("tr5", "plugin_file");
  extensionIconMap.put("00t", "plugin_file");
  extensionIconMap.put("grid","plugin_file");
  extensionIconMap.put("mif","plugin_file");
  extensionIconMap.put("tab","plugin_file");
  extensionIconMap.put("gm3","plugin_file");
  extensionIconMap.put("dgd","plugin_file");
  extensionIconMap.put("swa","swa_file");
  extensionIconMap.put("grids","2d_grid");
  extensionIconMap.put("bmf","plugin_block_model_file");
  extensionIconMap.put("fbm","block_model_file");
  extensionIconMap.put("bpr","block_model_file");
  extensionIconMap.put("bpr2","block_model_file");
  extensionIconMap.put("sdproj", "stope_project_file");
}
/**
 * @see FileViewExtension impl.
 */
public Boolean isHidden(File f)
{
  return new Boolean(f.isHidden());
}
/**
 * Returns the directory icon.
 */
public Icon getDirectoryIcon()
{
  return directoryIcon;
}
/**
 * Returns the directory icon.
 */
public Icon getFileIcon()
{
  return directoryIcon;
}
/**
 * Returns the directory icon.
 */
public Icon getComputerIcon()
{
  return directoryIcon;
}
/**
 * Returns the directory icon.
 */
public Icon getHardDiskIcon()
{
  return directoryIcon;
}
/**
 * Returns the directory icon.
 */
public Icon getFloppyDriveIcon()
{
  return directoryIcon;
}
/**
 * @see FileViewExtension impl.
 */
public String getDescription(File f)
{
    return f.getName();
}
/**
 * @see FileViewExtension impl.
 */
public Icon getIcon(File f)
{
  if (f == null)
    return null;

  Icon icon = (Icon)iconCache.get(f);
  if (icon == null)
  {
    // Directories get the hard-drive icon when the view reports them as a root, and the folder
    // icon otherwise.
    if (f.isDirectory())
    {
      if ((Object)f instanceof AbstractFile)
        icon = fsv.isRoot(f) ? hardDriveIcon : directoryIcon;
      else
      {
        // A plain File is rebuilt through the view before the root check, so fsv must be an
        // AbstractFileSystemView here, or the cast throws ClassCastException.
        AbstractFileSystemView afsv = (AbstractFileSystemView)fsv;
        File newDir = afsv.createFileObject(f.getAbsolutePath());
        icon = fsv.isRoot(newDir) ? hardDriveIcon : directoryIcon;
      }
    }
    else
    {
        String fileName = f.getName();
        f.getAbsolutePath();
        // The check pos > 0 skips names whose only dot is the first character, so ".log" counts as
        // having no extension. "Pit.STR" gives pos 3, the extension "str" and the icon
        // "string_file".
        int pos = fileName.lastIndexOf('.');
        String iconName = null;
        if (pos > 0)
        {
          String extension = fileName.substring(pos + 1).toLowerCase();
          iconName = extensionIconMap.get(extension);
        }
        // Names with no dot, or with an extension missing from the table, fall back to the
        // unknown_file icon.
        if (iconName == null)
          iconName = "unknown_file";

        icon = getResourceIcon(iconName);
    }
  }
  return icon;
}
/**
 * @see FileViewExtension impl.
 */
public String getName(File f)
{
  String fileName = null;
  if (f != null)
  {
    fileName = f.getName();
    // An empty name, as for a file system root, falls back to the full path so the entry still
    // shows text; a null file gives null.
    if (fileName.equals(""))
    {
      fileName = f.getPath();
    }
  }
  return fileName;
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


/**
 * Builds the popup in a fixed order: the server-supplied actions between separators, then Cut,
 * Copy and Paste, a separator, then Delete, Properties and Rename. Each item after the action list
 * appears only when the command set from FileUtils contains its label key. Every listener acts on
 * the single file wrapped in files.
 */
protected GuidoPopupMenu getMenuForFile(final File file, ActionListener renameAction,
                                        final ActionListener deleteAction)
{
  GuidoPopupMenu menu = new GuidoPopupMenu();
  ClientManager.getDataBufferFactory().create();
  final ClientManager cm = ClientManager.getSharedInstance();

  final Vector<File> files = new Vector<File>();
  files.add(file);

  boolean fullAccess = true;
  // A null result skips the whole action section together with its two separators.
  String actions = FileUtils.getActions(files);

  if (actions != null)
  {
    menu.addSeparator();
    int index;

    // The actions arrive as one semicolon-separated string; for example, "Edit;Print" yields two
    // items whose labels are the raw names.
    String options[] = actions.split(";");
    for (int i=0; i<options.length; i++)
    {
      final String op = options[i];
      for (index = 0; index < FileUtils.nonExceptedOSCommands.length; index++)
      {
         if (op.equalsIgnoreCase(FileUtils.nonExceptedOSCommands[index]))
         {
         }
      }

      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel(op);
      menu.add(mi);
      mi.addActionListener(new ActionListener()
         {
           // On click, each file is sent to the server function OpenFile with its absolute path
           // and the chosen operation. A timeout is swallowed and the loop moves on, and nothing
           // is sent if no buffer could be created.
           public void actionPerformed(ActionEvent e)
           {
              DataBuffer buf = ClientManager.getDataBufferFactory().create();
              if (buf != null)
              {
                for (int i=0; i<files.size(); i++)
                {
                  File file = files.get(i);
                  buf.setStringValue("fileName", file.getAbsolutePath());
                  buf.setStringValue("operation", op);
                  try
                  {
                    ExecServerFunction.exec("OpenFile", buf);
                  }
                  catch (TimedOutException te)
                  {
                  }
                }
              }
           }

         }
      );

    }
    menu.addSeparator();
  }

  Set commands = FileUtils.getCommandsForFile(file);
  if (commands.contains("SSI_DEFMGR_CUT"))
  {
    GuidoMenuItem mi = new GuidoMenuItem();
    mi.setGuidoLabel("SSI_DEFMGR_CUT");
    menu.add(mi);
    if (fullAccess)
    {
      ImageIcon CUT_ICON = null;
      // The icon bytes come from the client manager's resources rather than from the cached loader
      // used for file icons.
      CUT_ICON = new ImageIcon (cm.getResourceBytes("icons/16/Cut.png"));
      mi.setIcon(CUT_ICON);
      mi.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Cut and Copy differ only in the mode string handed to FileUtils.filesToClipboard.
          FileUtils.filesToClipboard(files, "CUT");
        }
      });
    }
    else
    {
      mi.setEnabled(false);
    }
  }

  if (commands.contains("Copy"))
  {
    // Copy command
    GuidoMenuItem mi = new GuidoMenuItem();
    mi.setGuidoLabel("Copy");
    menu.add(mi);
    if (fullAccess)
    {
      ImageIcon COPY_ICON = null;
      COPY_ICON = new ImageIcon (cm.getResourceBytes("icons/16/Copy.png"));
      mi.setIcon(COPY_ICON);
      mi.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          FileUtils.filesToClipboard(files, "COPY");
        }
      });
    }
    else
    {
      mi.setEnabled(false);
    }
  }
  if (commands.contains("SSI_DEFMGR_PASTE"))
  {
    GuidoMenuItem mi = new GuidoMenuItem();
    mi.setGuidoLabel("SSI_DEFMGR_PASTE");
    menu.add(mi);
    if (fullAccess)
    {
      int numFiles = 0;
      DataBuffer buf = ClientManager.getDataBufferFactory().create();

      ImageIcon PASTE_ICON = null;
      PASTE_ICON = new ImageIcon (cm.getResourceBytes("icons/16/Paste.png"));
      mi.setIcon(PASTE_ICON);

      if (buf != null)
      {
        try
        {
          // The server is asked for the clipboard count only once, while the menu is built. A
          // timeout or a missing buffer leaves the count at zero, which disables Paste.
          ExecServerFunction.exec("NumFilesClipboard", buf);
          numFiles = buf.getIntegerValue("numFiles");
        }
        catch (TimedOutException except)
        {
        }
      }
      if (numFiles > 0)
      {
        mi.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            // The file the menu was opened on serves as the paste destination, passed by its
            // absolute path.
            File file =  files.get(0);
            String dir = file.getAbsolutePath();
            FileUtils.pasteFiles(dir);
          }
        });
      }
      else
        mi.setEnabled(false);
    }
  }
  menu.addSeparator();
  if (commands.contains("FIO_DELETE_LABEL"))
  {
    GuidoMenuItem mi = new GuidoMenuItem();
    mi.setGuidoLabel("FIO_DELETE_LABEL");
    menu.add(mi);
    mi.addActionListener(new ActionListener()
    {
      /**
       * delete this file.
       */
      public void actionPerformed(ActionEvent e)
      {
        // Deletion goes straight through File.delete. On success, the server file system view, if
        // it is an AbstractFileSystemView, is told to refresh its directory, and then deleteAction
        // runs with a null event, so that listener must be non-null and must accept null. On
        // failure, the error message gets the path as its only argument.
        if (file.delete())
        {
          FileSystemView fsv = ClientManager.getSharedInstance().getServerFileSystemView();
          if (fsv instanceof AbstractFileSystemView)
          {
            ((AbstractFileSystemView)fsv).setUpdateDirectory(true);
          }
          deleteAction.actionPerformed(null);
        }
        else
        {
          Vector<String> args = new Vector<String>();
          args.add(file.getAbsolutePath());
          Messager.error("FIO_DELETE_ERR", args);
        }
      }

    });
  }

  if (commands.contains("FIO_PROPERTIES_LABEL"))
  {
    GuidoMenuItem mi = new GuidoMenuItem();
    mi.setGuidoLabel("FIO_PROPERTIES_LABEL");
    menu.add(mi);
    mi.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        FileUtils.showFileProperties(file);
      }
    });
  }

  // Rename is offered only when the caller supplies a listener, which is attached unchanged.
  if (renameAction != null)
  {
    GuidoMenuItem mi = new GuidoMenuItem();
    mi.setGuidoLabel("FIO_RENAME_LABEL");
    menu.add(mi);
    mi.addActionListener(renameAction);
  }

  return menu;
}


public JPopupMenu getMenuFor(File f, ActionListener renameAction,
                             final ActionListener deleteAction)
{
  // Forwards to the protected getMenuForFile, so subclasses can change the menu by overriding that
  // method.
  GuidoPopupMenu menu = getMenuForFile(f, renameAction, deleteAction);
  return menu;
}

}
