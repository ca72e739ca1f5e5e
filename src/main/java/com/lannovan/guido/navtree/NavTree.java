/*
 * Shows server files in a JTree, or planes when the model is a PlanesTreeModel. The attached
 * NavTreeModel supplies the nodes, the filtering and the refresh. Values for four status keys
 * registered with ClientManager drive the selection: a "cwd" value expands and selects that
 * directory, and the plane keys select the matching plane node. Right-clicks call getMenuForPaths,
 * which keeps only the commands FileUtils offers for every selected file and builds items that
 * hand work to ExecServerFunction, ServerApp, ThreadManager or FileUtils. Keyboard shortcuts and a
 * drag listener act on the same selection, and expanding, inserting or changing nodes can request
 * fresh Hub status for the affected folder.
 */
package com.lannovan.guido.navtree;

import com.lannovan.client.ClientCommand;
import com.lannovan.client.ClientCommandHandler;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.ServerApp;
import com.lannovan.client.StatusItem;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.gui.UIActivationListener;
import com.lannovan.gui.UIActiveManager;
import com.lannovan.gui.nodes.FileNode;
import com.lannovan.guido.GuidoMenuItem;
import com.lannovan.guido.GuidoNavigator;
import com.lannovan.guido.GuidoPopupMenu;
import com.lannovan.guido.GuidoToolBar;
import com.lannovan.guido.GuidoToolbarButton;
import com.lannovan.selection.SelectionListManager;
import com.lannovan.util.DragAndDropFix;
import com.lannovan.util.FileSelection;
import com.lannovan.util.FileUtils;
import com.lannovan.util.LannovanBaseView;
import com.lannovan.util.ThreadManager;
import com.lannovan.util.TimedOutException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * This class instances tree like navigators and provides stuff that is common
 * to all. The actual differences in behaviour come from the NavTreeModel
 * attached.
 */
public class NavTree extends JTree implements StatusItem, UIActivationListener {

  /**
   * Server directory from the latest "cwd" status value; set in updateStatus, reset to null by
   * clearStatus, and read by getCurrentDirectory and by the queued selection task.
   */
  private File currentDirectory = null;
  /**
   * Path nearest the last mouse click, recorded even when the click misses every row;
   * setFileFilter scrolls back to it, or to its parent, after refiltering.
   */
  private TreePath lastNearestTreePath = null;
  /**
   * Index of the popup-menu component that a double-click on a non-directory node clicks; 0 picks
   * the first component getMenuForPaths adds, and subclasses may set another index.
   */
  protected int doubleClickCommand = 0;
  /**
   * Plane type, group and name start empty and keep their last values, because an update to any
   * one plane key looks up the node using all three together.
   */
  private String currentPlaneType = "";
  private String currentPlaneGroup = "";
  private String currentPlaneName = "";

  /**
   * @param rootNode
   *        The model root node.
   * @param fileView
   *        The LannovanBaseView class that returns stuff like filenames, icons,
   *        formatted strings, etc.
   * @param multiSelect
   *        If true multiple paths can be selected, not just one.
   */
  public NavTree(NavTreeNode rootNode, LannovanBaseView fileView,
                 boolean multiSelect)
  {
    // Wraps the root node in a new NavTreeModel and continues in the model-taking constructor.
    this(new NavTreeModel(rootNode), fileView, multiSelect);
  }

  public NavTree(NavTreeModel inModel, LannovanBaseView fileView,
                 boolean multiSelect)
  {
    super(inModel);

    // Links the model back to this tree before any renderer, editor or listener is installed.
    inModel.setNavTree(this);

    // Multi-select allows any set of paths, not only a contiguous run; otherwise one path at most
    // is selected.
    if (multiSelect)
    {
      getSelectionModel().setSelectionMode(
        TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }
    else
    {
      getSelectionModel()
        .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }

    // The root stays hidden, so each of its children shows as a top-level row with its own expand
    // handle.
    setRootVisible(false);
    setShowsRootHandles(true);
    NavTreeCellRenderer renderer = new NavTreeCellRenderer(fileView);
    setCellRenderer(renderer);
    // The editor gets the same renderer instance so it can reuse the renderer's icon for the
    // edited row; isPathEditable still refuses file-system roots.
    setCellEditor(new NavTreeCellEditor(this, renderer));
    setEditable(true);

    // Actual drags are started by the MyDnDListener created below, which packages files in a
    // FileSelection itself.
    setDragEnabled(true);
    setTransferHandler(new DummyTransferHandler());

    addMouseListener(new MyMouseListener());

    addTreeExpansionListener(new HubTreeExpansionListener());
    getModel().addTreeModelListener(new HubTreeModelListener());

    // Its constructor registers a NavTreeDragGestureRecognizer on this tree; no field holds the
    // listener.
    new MyDnDListener();
    // Each of the four keys routes later values to updateStatus and clearStatus on this tree.
    ClientManager.getSharedInstance().registerStatusItem("cwd", this);
    ClientManager.getSharedInstance().registerStatusItem("plane type", this);
    ClientManager.getSharedInstance().registerStatusItem("plane name", this);
    ClientManager.getSharedInstance().registerStatusItem("plane group", this);

    // With this set, anything that interrupts an edit, such as selecting another row, commits the
    // typed name instead of discarding it.
    setInvokesStopCellEditing(true);
    // Starts with the first row in view.
    scrollRowToVisible(0);
  }

  /** Refreshes from the node specified. If null then refreshes from the root */
  public void refreshFiles(NavTreeNode node)
  {
    // A null argument becomes the model root, so the whole tree is reloaded; any other node is
    // refreshed from that node down.
    NavTreeModel treeModel = (NavTreeModel) getModel();
    if (node == null)
    {
      node = (NavTreeNode) treeModel.getRoot();
    }
    treeModel.refreshFiles(node);
  }

  /**
   * With doTopLevelRefresh set, the file is replaced by the top-level folder holding it, found by
   * climbing parents until the next parent is the hidden root. For root > /data > proj > a.txt,
   * passing a.txt refreshes /data. The chosen file's absolute path goes to
   * ClientManager.doHubLocalRefresh.
   */
  public void refreshLocalHubFiles(File file, boolean doTopLevelRefresh)
  {
    if (doTopLevelRefresh)
    {
      NavTreeModel treeModel = (NavTreeModel) getModel();
      NavTreeNode node = treeModel.getNodeForFile(file);
      NavTreeNode rootNode = (NavTreeNode) treeModel.getRoot();
      // The climb expects the file to map to a node under the root and stops at the node whose
      // parent is the root.
      while (node.getParent() != rootNode)
      {
        node = (NavTreeNode) node.getParent();
      }
      file = (File) node.getUserObject();
    }
    String path = file.getAbsolutePath();

    ClientManager.doHubLocalRefresh(path);

  }

  public void refreshFiles()
  {
    refreshFiles(null);
  }

  /** Called when user tries to edit a path... */
  @Override
  public boolean isPathEditable(TreePath path)
  {
    // Node user objects are taken to be File instances; paths the server FileSystemView reports as
    // roots cannot be renamed, and every other path can.
    DefaultMutableTreeNode node =
      (DefaultMutableTreeNode) path.getLastPathComponent();
    File f = (File) node.getUserObject();
    FileSystemView fsv =
      ClientManager.getSharedInstance().getServerFileSystemView();
    boolean editable = true;

    // We don't want a user to be able to edit a root path.
    if (fsv.isRoot(f))
    {
      editable = false;
    }

    return editable;
  }

  public void setFileFilter(FileFilter filter)
  {
    // The parent of the last clicked path is saved before refiltering because the refresh may drop
    // that path. If the path is no longer visible afterwards, the view scrolls to the parent
    // instead. With no click recorded both are null and nothing scrolls.
    TreePath parentPath = null;
    if (lastNearestTreePath != null)
    {
      parentPath = lastNearestTreePath.getParentPath();
    }

    // Change the filter
    NavTreeModel treeModel = (NavTreeModel) getModel();
    treeModel.setFileFilter(filter);

    // Refresh the tree.
    refreshFiles();

    if (!isVisible(lastNearestTreePath))
    {
      lastNearestTreePath = parentPath;
    }
    scrollPathToVisible(lastNearestTreePath);
  }

  /**
   * Receives values for the four keys registered in the constructor. "cwd" stores a new directory,
   * then expands, selects and scrolls to its path; each plane key sets one field and then selects
   * the node matching all three. Tree work is queued with invokeLater, so it runs on the Swing
   * event thread after this call returns.
   */
  @Override
  public void updateStatus(String key, String value)
  {
    if (key.equals("cwd"))
    {
      // The field is assigned before the early-return check, so during slow macro playback, or for
      // a null value, the tree is left alone but the stored directory still changes.
      currentDirectory =
        ClientManager.getSharedInstance().getServerFileSystemView()
          .createFileObject(value);
      if (((ClientManager.getSharedInstance().macroIsPlaying()) &&
          (ClientManager.getSharedInstance().macroIsSlowPlay()))
          || (value == null))
      {
        return;
      }
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {
          // The runnable reads the field when it runs, not when it is queued, so after several
          // quick "cwd" updates each queued task selects the latest directory; a clearStatus in
          // between leaves it null and the task does nothing.
          if (currentDirectory != null)
          {
            NavTreeModel treeModel = (NavTreeModel) getModel();
            TreePath path = treeModel.getPathForFile(currentDirectory);
            if (path != null)
            {
              expandPath(path);
              getModel().valueForPathChanged(path, currentDirectory.getName());
              NavTree.this.firePropertyChange("font", "normal", "bold");
              setSelectionPath(path);
              DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) path.getLastPathComponent();
              // getRowForPath returns a usable row here because expandPath has just made the
              // path's ancestors expanded; the row is scrolled into view and repainted.
              NavTree.this.scrollRowToVisible(NavTree.this
                .getRowForPath(path));
              NavTree.this.repaint();
            }
          }
        }
      });
    }
    else
    if (key.equals("plane name") || key.equals("plane type")
        || key.equals("plane group"))
    {
      // Only the field matching the key changes, so the lookup below can combine a type from one
      // update with a name from a later one.
      if (key.equals("plane name"))
      {
        currentPlaneName = value;
      }
      if (key.equals("plane type"))
      {
        currentPlaneType = value;
      }
      if (key.equals("plane group"))
      {
        currentPlaneGroup = value;
      }
      SwingUtilities.invokeLater(new Runnable()
      {
        @Override
        public void run()
        {

          // Plane selection applies only to a PlanesTreeModel; for a plain NavTreeModel the plane
          // values are stored but not used here.
          if (NavTree.this.getModel() instanceof PlanesTreeModel)
          {
            PlanesTreeModel treeModel =
              (PlanesTreeModel) NavTree.this.getModel();
            TreePath path =
              treeModel.getNodeByNames(currentPlaneType, currentPlaneGroup,
                currentPlaneName);

            // A null path means no node matches the three names, and the selection is left as it
            // is.
            if (path != null)
            {
              expandPath(path);
              setSelectionPath(path);
              DefaultMutableTreeNode node =
                (DefaultMutableTreeNode) path.getLastPathComponent();
              NavTree.this.scrollRowToVisible(NavTree.this
                .getRowForPath(path));
              NavTree.this.repaint();
            }
          }
        }
      });
    }
  }

  /**
   * Any key, plane keys included, clears only the current directory; the plane fields keep their
   * values.
   */
  @Override
  public void clearStatus(String key)
  {
    currentDirectory = null;
  }

  public File getCurrentDirectory()
  {
    return currentDirectory;
  }

  /**
   * Sets the translation for key as the button's tooltip; if the lookup throws, the button keeps
   * whatever tooltip it already had.
   */
  public void translateAndSetToolTipText(GuidoToolbarButton button, String key)
  {
    try
    {
      String toolTipText =
        ClientManager.getSharedInstance().getMLT()
          .getMessageTranslation(key).get();
      button.setToolTipText(toolTipText);
    }
    catch (Exception ex)
    {
      // Just in case can't get translations
    }
  }

  /**
   * A non-empty profile name gives the "HUB_CHANGE_PROFILE" translation with the name filled in,
   * or the bare name if translation throws. An empty name gives a fixed English label. The
   * argument must not be null, since equals is called on it.
   */
  public String getHubSetProfileLabel(String hubProfileName)
  {
    String hubSetProfileLabel = "";
    if (!hubProfileName.equals(""))
    {
      try
      {
        hubSetProfileLabel =
          ClientManager.getSharedInstance().getMLT()
            .getMessageTranslation("HUB_CHANGE_PROFILE", hubProfileName)
            .get();
      }
      catch (Exception e)
      {
        hubSetProfileLabel = hubProfileName;
      }
    }
    else
    {
      hubSetProfileLabel = "Set Hub profile...";
    }
    return hubSetProfileLabel;
  }

  /**
   * The create*Component helpers share one pattern: load an icon from the icons/16 resources, set
   * it on the given button or menu item, and attach a listener that captures the files vector
   * built by getMenuForPaths. This one hands the files to FileUtils.filesToClipboard in "CUT"
   * mode.
   */
  public void createCutComponent(AbstractButton component,
                                 final Vector<File> files)
  {
    ImageIcon CUT_ICON = null;

    CUT_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/Cut.png"));

    component.setIcon(CUT_ICON);
    component.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        FileUtils.filesToClipboard(files, "CUT");
      }
    });
  }

  /**
   * Same pattern as createCutComponent, with the "COPY" clipboard mode.
   */
  public void createCopyComponent(AbstractButton component,
                                  final Vector<File> files)
  {
    ImageIcon COPY_ICON = null;
    COPY_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/Copy.png"));

    component.setIcon(COPY_ICON);
    component.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        FileUtils.filesToClipboard(files, "COPY");
      }
    });
  }

  /**
   * The server clipboard is queried once, synchronously, while the menu is built. A null buffer, a
   * timeout or a zero count leaves the button disabled with no listener. When enabled, it pastes
   * into the absolute path of the first file, and the caller offers it only for a single
   * selection.
   */
  public void createPasteComponent(AbstractButton component,
                                   final Vector<File> files)
  {
    ImageIcon PASTE_ICON = null;
    PASTE_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/Paste.png"));

    component.setIcon(PASTE_ICON);

    int numFiles = 0;
    DataBuffer buffer = ClientManager.getDataBufferFactory().create();
    if (buffer != null)
    {
      try
      {
        ExecServerFunction.exec("NumFilesClipboard", buffer);
        numFiles = buffer.getIntegerValue("numFiles");
      }
      catch (TimedOutException except)
      {
      }
    }
    if (numFiles > 0)
    {
      component.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {
          File file = files.get(0);
          String dir = file.getAbsolutePath();
          FileUtils.pasteFiles(dir);
        }
      });
    }
    else
    {
      component.setEnabled(false);
    }

  }

  /**
   * Asks for a local Hub refresh of the top-level folder that holds the first file, then reloads
   * the whole tree from its root.
   */
  public void createRefreshComponent(AbstractButton component,
                                     final Vector<File> files)
  {
    ImageIcon REFRESH_ICON = null;
    REFRESH_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/refresh.png"));

    component.setIcon(REFRESH_ICON);
    component.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        refreshLocalHubFiles(files.get(0), true);
        refreshFiles();

      }
    });
  }

  /**
   * Editing starts on the first given path. It is queued with invokeLater so it begins after the
   * current action event has finished dispatching, not inside it.
   */
  public void createRenameComponent(AbstractButton component,
                                    final Vector<File> files,
                                    final TreePath paths[])
  {
    ImageIcon RENAME_ICON = null;
    RENAME_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/rename.png"));

    component.setIcon(RENAME_ICON);
    component.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            startEditingAtPath(paths[0]);
          }
        });
      }
    });
  }

  /**
   * Delete uses the Hub-aware FileUtils call if any selected node has a non-empty Hub status other
   * than "PATHNOTINHUB"; statuses "", "PATHNOTINHUB" and one other value give withHub true. Every
   * file must map to a node, since getHubFileStatus is called on each result.
   */
  public void createDeleteComponent(AbstractButton component,
                                    final Vector<File> files)
  {
    ImageIcon DELETE_ICON = null;
    DELETE_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/delete.png"));

    component.setIcon(DELETE_ICON);
    component.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        // Delete operation needs to display a modal different message
        // if Hub is involved.
        boolean withHub = false;
        NavTreeModel treeModel = (NavTreeModel) getModel();
        for (File file : files)
        {
          NavTreeNode fileNode = treeModel.getNodeForFile(file);
          if (!(fileNode.getHubFileStatus().isEmpty())
              && !(fileNode.getHubFileStatus().equals("PATHNOTINHUB")))
          {
            withHub = true;
          }
        }

        if (withHub)
        {
          FileUtils.deleteWithHub(files);
        }
        else
        {
          FileUtils.deleteFiles(files);
        }
      }
    });
  }

  /**
   * The first file's node is refreshed in the model before FileUtils.showFileProperties is called
   * for that file; other selected files are ignored.
   */
  public void createPropertiesComponent(AbstractButton component,
                                        final Vector<File> files)
  {
    ImageIcon PROPERTIES_ICON = null;
    PROPERTIES_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/properties_sheet.png"));

    component.setIcon(PROPERTIES_ICON);
    component.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        File file = files.get(0);
        // Update the status of the internal tree model first.
        NavTreeModel treeModel = (NavTreeModel) getModel();
        NavTreeNode fileNode = treeModel.getNodeForFile(file);
        refreshFiles(fileNode);
        FileUtils.showFileProperties(file);
      }
    });
  }

  /**
   * Follows every file's absolute path with a semicolon, so /a/x and /a/y give "/a/x;/a/y;". The
   * list goes inside the quoted script argument to the command handler.
   */
  public GuidoMenuItem createConvertFilesMenuItem(final Vector<File> files)
  {
    GuidoMenuItem mi = new GuidoMenuItem();
    ImageIcon CONVERT_FILES_ICON = null;
    CONVERT_FILES_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/range_file.png"));

    mi.setIcon(CONVERT_FILES_ICON);
    mi.setGuidoLabel("Convert File(s)");
    mi.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        String allFiles = "";
        for (int i = 0; i < files.size(); i++)
        {
          File file = files.get(i);
          allFiles += file.getAbsolutePath();
          allFiles += ";";
        }
        String script = "\"scripts/convertFile.tcl \"" + allFiles + "\"";
        String command = ClientCommand.createCommand(3, script);
        ClientCommandHandler.getInstance().processActionCommand(command, true);
      }
    });

    return mi;
  }

  /**
   * Only the first file is used: its absolute path follows VIEW_AUDIT inside the quoted argument
   * to the form script.
   */
  public GuidoMenuItem createViewAuditMenuItem(final Vector<File> files)
  {
    GuidoMenuItem mi = new GuidoMenuItem();
    ImageIcon VIEW_AUDIT_ICON = null;
    VIEW_AUDIT_ICON =
      new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(
        "icons/16/form.png"));

    mi.setIcon(VIEW_AUDIT_ICON);
    mi.setGuidoLabel("View Audit");
    mi.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent event)
      {
        File file = files.get(0);

        // Launch the TCL form.
        String script =
          "\"forms/AuditTrail.tcl\" " + "\"VIEW_AUDIT " +
            file.getAbsolutePath() + "\"";
        String command = ClientCommand.createCommand(3, script);
        ClientCommandHandler.getInstance().processActionCommand(command, true);
      }
    });

    return mi;
  }

  /**
   * Builds the right-click menu for one or more paths. The array must be non-empty, because
   * commands stays null otherwise and is used below. Every listener captures the files vector, so
   * it acts on the selection as it was when the menu was built.
   */
  protected GuidoPopupMenu getMenuForPaths(TreePath paths[])
  {
    GuidoPopupMenu menu = new GuidoPopupMenu();

    final Vector<File> files = new Vector<File>();
    Vector<DefaultMutableTreeNode> nodes = new Vector<DefaultMutableTreeNode>();

    // commands ends as the intersection of FileUtils.getCommandsForFile over all files: A offering
    // {Open, Edit} and B offering {Open} leave {Open}. The first file's set is used directly and
    // then narrowed in place by retainAll.
    Set<String> commands = null;
    // Now, for each path, determine the matching commands. As we
    // do this we'll retain a collection that holds those common to all
    // files.
    for (int i = 0; i < paths.length; i++)
    {
      DefaultMutableTreeNode node =
        (DefaultMutableTreeNode) paths[i].getLastPathComponent();
      nodes.add(node);

      // The cast relies on every node's user object being a File, as the rest of the class does.
      File file = (File) node.getUserObject();
      files.add(file);

      // Build a set of strings which identify the commands available
      // for each file
      if (commands == null)
      {
        commands = FileUtils.getCommandsForFile(file);
      }
      else
      {
        commands.retainAll(FileUtils.getCommandsForFile(file));
      }
    }

    ClientManager cm = ClientManager.getSharedInstance();

    // Setting the work directory is offered only for a single selection.
    if ((paths.length == 1)
        && commands.contains("Set as work directory"))
    {
      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel("Set as work directory");
      menu.add(mi);

      ImageIcon DIR_ICON = null;

      DIR_ICON =
        new ImageIcon(cm.getResourceBytes("icons/16/change_directory.png"));

      mi.setIcon(DIR_ICON);
      mi.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {
          // The server call runs through ThreadManager, not on the event thread. The tree is
          // refreshed, back on the event thread through invokeLater, only if the call returns
          // without timing out.
          ThreadManager.invoke("change working directory", new Runnable()
          {
            @Override
            public void run()
            {
              File file = files.get(0);

              DataBuffer buffer = new DataBuffer();
              buffer.setStringValue("dir", file.getAbsolutePath());
              try
              {
                ExecServerFunction.exec("SetCurrentWorkingDirectory", buffer);

                SwingUtilities.invokeLater(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    refreshFiles();
                  }
                });
              }
              catch (TimedOutException e)
              {
                // Do nothing.
              }
            }
          });
        }
      });
    }

    // The shell-explore request always uses the first selected file, even when several are
    // selected.
    if (commands.contains("Open in Windows Explorer"))
    {
      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel("Open in Windows Explorer");
      menu.add(mi);

      ImageIcon DIR_ICON = null;

      DIR_ICON =
        new ImageIcon(cm
          .getResourceBytes("icons/16/open_in_windows_explorer.png"));

      mi.setIcon(DIR_ICON);
      mi.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {
          ThreadManager.invoke("shell explore directory", new Runnable()
          {
            @Override
            public void run()
            {
              File file = files.get(0);

              DataBuffer buffer = new DataBuffer();
              buffer.setStringValue("dir", file.getAbsolutePath());
              try
              {
                ExecServerFunction.exec("ServerShellExploreDir", buffer);
              }
              catch (TimedOutException e)
              {
                // Do nothing.
              }
            }
          });
        }
      });
    }

    // Opening recalls each selected file in turn within one ThreadManager task.
    if (commands.contains("Open"))
    {
      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel("Open");
      menu.add(mi);

      ImageIcon OPEN_ICON = null;

      OPEN_ICON = new ImageIcon(cm.getResourceBytes("icons/16/open.png"));

      mi.setIcon(OPEN_ICON);
      mi.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {
          ThreadManager.invoke("open file", new Runnable()
          {
            @Override
            public void run()
            {
              for (int i = 0; i < files.size(); i++)
              {
                ClientManager.recallFile(files.get(i).getAbsolutePath());
              }
            }
          });
        }
      });
    }

    if (commands.contains("Open in DraftSight"))
    {
      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel("Open in DraftSight");
      menu.add(mi);

      ImageIcon VIEW_PLT_LANNOVAN_ICON = null;

      // The entry's icon depends on the plot_editor option. The action sends one server request
      // per file and skips a file whenever the buffer factory returns null.
      if (ClientManager.getSSIOption("plot_editor").equals("draftsight"))
      {
        VIEW_PLT_LANNOVAN_ICON =
          new ImageIcon(cm.getResourceBytes("icons/16/open.png"));
      }
      else
      {
        VIEW_PLT_LANNOVAN_ICON =
          new ImageIcon(cm.getResourceBytes("icons/16/recall_plot.png"));
      }

      mi.setIcon(VIEW_PLT_LANNOVAN_ICON);
      mi.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {

          ThreadManager.invoke("Open in DraftSight", new Runnable()
          {
            @Override
            public void run()
            {
              for (int i = 0; i < files.size(); i++)
              {
                DataBuffer buffer =
                  ClientManager.getDataBufferFactory().create();

                if (buffer != null)
                {
                  buffer.setStringValue("path", files.get(i).getAbsolutePath());
                  ServerApp.exec("OPEN DWF DRAFTSIGHT", buffer);
                }
              }
            }
          });
        }
      });
    }

    // Same per-file pattern as the entry above, with its own ServerApp command string.
    if (commands.contains("Open in Plotting Window"))
    {
      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel("Open in Plotting Window");
      menu.add(mi);

      ImageIcon VIEW_PLT_LANNOVAN_ICON = null;

      VIEW_PLT_LANNOVAN_ICON =
        new ImageIcon(cm.getResourceBytes("icons/16/recall_plot.png"));

      mi.setIcon(VIEW_PLT_LANNOVAN_ICON);
      mi.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {

          ThreadManager.invoke("Open in Plotting Window", new Runnable()
          {
            @Override
            public void run()
            {
              for (int i = 0; i < files.size(); i++)
              {
                DataBuffer buffer =
                  ClientManager.getDataBufferFactory().create();

                if (buffer != null)
                {
                  buffer.setStringValue("path", files.get(i).getAbsolutePath());
                  ServerApp.exec("OPEN DWF LANNOVAN", buffer);
                }
              }
            }
          });
        }
      });
    }

    // Add - new folder
    if (commands.contains("New Folder"))
    {
      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel("New Folder");
      menu.add(mi);

      ImageIcon NEW_FOLDER_ICON = null;

      NEW_FOLDER_ICON =
        new ImageIcon(cm.getResourceBytes("icons/16/add_folder.png"));

      mi.setIcon(NEW_FOLDER_ICON);
      mi.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {
          // The new folder goes inside the first selected entry, created through the server file
          // system view.
          File file = files.get(0);
          // We are going to pick a folder name that doesn't exist. This will
          // be a folder called 'NewFolder[folderNum]' and we will try 1 through
          // maxAttempts to make it. This ensures we do not over write an
          // existing folder.
          int folderNum = 1;
          File tempNewFolder = null;
          // Add a sanity check so we don't keep trying to make names under some
          // very rare circumstance.
          int maxAttempts = 200;
          boolean createdFolder = false;
          // mkdir fails for a name that already exists, so the loop walks NewFolder1, NewFolder2
          // and onward up to NewFolder199. If 1 and 2 exist, NewFolder3 is made and folderNum ends
          // at 4. If every attempt fails, folderNum reaches 200 and the rename step is skipped.
          while (!createdFolder && (folderNum < maxAttempts))
          {
            tempNewFolder = ClientManager.getSharedInstance().getServerFileSystemView()
              .createFileObject(file, "NewFolder" + folderNum);
            createdFolder = tempNewFolder.mkdir();
            folderNum++;
          }
          // So long as we didn't fail to create a folder, try renaming
          // node.
          if (folderNum < maxAttempts)
          {
            // After the refresh, selecting the new folder and starting in-place editing of its
            // name are queued on the event thread, so the path lookup runs after the refresh call
            // has returned.
            final File newFolder = tempNewFolder;
            refreshFiles();
            // Now invoke the rename when done refreshing.
            SwingUtilities.invokeLater(new Runnable()
            {
              @Override
              public void run()
              {
                NavTreeModel treeModel = (NavTreeModel) getModel();
                TreePath newFolderPath = treeModel.getPathForFile(newFolder);
                setSelectionPath(newFolderPath);
                startEditingAtPath(newFolderPath);
              }
            });
          }
        }
      });
    }

    // actions is read as a semicolon-terminated list, and only text followed by ';' counts:
    // "Print;Edit" yields only Print, while "Print;Edit;" yields both.
    String actions = FileUtils.getActions(files);

    int index = 0;
    int prevIndex = 0;

    if ((actions != null) && (!actions.equals("")))
    {

      boolean first = true;
      // Each pass takes the text from prevIndex up to the next ';', then moves both indexes just
      // past that ';'.
      while ((index = actions.indexOf(';', index)) != -1)
      {
        String option = actions.substring(prevIndex, index);

        // See if the option is one of the nonexcepted actions
        boolean processAction = true;
        // An option that matches any entry of FileUtils.nonExceptedOSCommands, ignoring case, gets
        // no menu item.
        for (int i = 0; i < FileUtils.nonExceptedOSCommands.length; i++)
        {
          if (option.equalsIgnoreCase(FileUtils.nonExceptedOSCommands[i]))
          {
            processAction = false;
          }
        }

        if (processAction)
        {
          // A separator goes above the first kept option only; another closes the block after the
          // loop, even if every option was filtered out.
          if (first)
          {
            menu.addSeparator();
            first = false;
          }

          final String op = option;

          GuidoMenuItem mi = new GuidoMenuItem();
          mi.setGuidoLabel(option);
          menu.add(mi);
          mi.addActionListener(new ActionListener()
          {
            @Override
            public void actionPerformed(ActionEvent event)
            {
              // One buffer serves every file: fileName and operation are overwritten before each
              // OpenFile call, and a timeout on one file does not stop the rest.
              DataBuffer buffer = ClientManager.getDataBufferFactory().create();
              if (buffer != null)
              {
                for (int i = 0; i < files.size(); i++)
                {
                  File file = files.get(i);

                  buffer.setStringValue("fileName", file.getAbsolutePath());
                  buffer.setStringValue("operation", op);
                  try
                  {
                    ExecServerFunction.exec("OpenFile", buffer);
                  }
                  catch (TimedOutException e)
                  {
                    // Do nothing.
                  }
                }
              }
            }
          });
        }

        index++;
        prevIndex = index;
      }
      menu.addSeparator();
    }

    if (commands.contains("Edit"))
    {
      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel("Edit");
      menu.add(mi);

      ImageIcon EDIT_ICON = null;

      EDIT_ICON = new ImageIcon(cm.getResourceBytes("icons/16/edit.png"));

      mi.setIcon(EDIT_ICON);
      mi.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent event)
        {
          ThreadManager.invoke("edit file", new Runnable()
          {
            @Override
            public void run()
            {
              for (int i = 0; i < files.size(); i++)
              {
                ClientManager.recallFile(files.get(i).getAbsolutePath(), "edit");
              }
            }
          });
        }
      });
    }

    menu.addSeparator();

    // Refresh navigator
    if (commands.contains("Refresh"))
    {
      GuidoMenuItem mi = new GuidoMenuItem();
      mi.setGuidoLabel("Refresh");
      createRefreshComponent(mi, files);
      menu.add(mi);
    }
    menu.addSeparator();

    // Add button bar and translate the hints.
    GuidoToolBar buttonBar =
      new GuidoToolBar("__navigator_popup_menu_toolbar");
    // The toolbar paints neither its border nor its background, so only its buttons show inside
    // the menu item that holds it.
    buttonBar.setOpaque(false);
    buttonBar.setBorderPainted(false);
    buttonBar.setPaintBackground(false);
    JPanel buttonBarContainer = new JPanel();
    buttonBarContainer.setOpaque(false);
    buttonBarContainer.setLayout(new FlowLayout(FlowLayout.LEFT, 28, 0));

    // Cut, copy, paste, rename, delete and properties buttons go in a toolbar inside a
    // left-aligned FlowLayout panel with a 28-pixel gap, wrapped in one menu item of preferred
    // size 180 by 30. Paste, rename and properties appear only for a single selection.
    if (commands.contains("SSI_DEFMGR_CUT"))
    {
      GuidoToolbarButton cutButton = new GuidoToolbarButton();
      createCutComponent(cutButton, files);
      translateAndSetToolTipText(cutButton, "SSI_DEFMGR_CUT1");
      buttonBar.add(cutButton);
    }
    if (commands.contains("Copy"))
    {
      GuidoToolbarButton copyButton = new GuidoToolbarButton();
      createCopyComponent(copyButton, files);
      translateAndSetToolTipText(copyButton, "SSI_DEFMGR_COPY1");
      buttonBar.add(copyButton);
    }
    if ((paths.length == 1) && commands.contains("SSI_DEFMGR_PASTE"))
    {
      GuidoToolbarButton pasteButton = new GuidoToolbarButton();
      createPasteComponent(pasteButton, files);
      translateAndSetToolTipText(pasteButton, "SSI_DEFMGR_PASTE");
      buttonBar.add(pasteButton);
    }
    if ((paths.length == 1) && commands.contains("FIO_RENAME_LABEL"))
    {
      GuidoToolbarButton renameButton = new GuidoToolbarButton();
      createRenameComponent(renameButton, files, paths);
      translateAndSetToolTipText(renameButton, "FIO_RENAME_LABEL");
      buttonBar.add(renameButton);
    }
    if (commands.contains("FIO_DELETE_LABEL"))
    {
      GuidoToolbarButton deleteButton = new GuidoToolbarButton();
      createDeleteComponent(deleteButton, files);
      translateAndSetToolTipText(deleteButton, "FIO_DELETE_LABEL");
      buttonBar.add(deleteButton);
    }
    if ((paths.length == 1) && commands.contains("FIO_PROPERTIES_LABEL"))
    {
      GuidoToolbarButton propertiesButton = new GuidoToolbarButton();
      createPropertiesComponent(propertiesButton, files);
      translateAndSetToolTipText(propertiesButton, "FIO_PROPERTIES_LABEL");
      buttonBar.add(propertiesButton);
    }

    // Components from the fourth onward get a fixed 24 by 24 preferred size; the first three keep
    // the size the toolbar gives them.
    for (int i = 3; i < buttonBar.getComponentCount(); i++)
    {
      buttonBar.getComponent(i).setPreferredSize(new Dimension(24, 24));
    }

    buttonBarContainer.add(buttonBar);
    GuidoMenuItem buttonBarMenuItem = new GuidoMenuItem();
    buttonBarMenuItem.setPreferredSize(new Dimension(180, 30));
    buttonBarMenuItem.add(buttonBarContainer);
    // Whenever the holder item's state changes, the menu selection is reset to the popup alone, so
    // the item holding the buttons does not stay the selected menu entry.
    buttonBarMenuItem.addChangeListener(new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent e)
      {
        MenuSelectionManager manager =
          MenuSelectionManager.defaultManager();
        MenuElement[] menuOnly = new MenuElement[1];
        menuOnly[0] = menu;
        manager.setSelectedPath(menuOnly);
      }
    });
    menu.add(buttonBarMenuItem);

    // The convert and audit entries each sit below their own separator.
    if (commands.contains("Convert File(s)"))
    {
      menu.addSeparator();
      menu.add(createConvertFilesMenuItem(files));
    }

    if (commands.contains("View Audit"))
    {
      menu.addSeparator();
      menu.add(createViewAuditMenuItem(files));
    }

    // If Hub isn't blocked
    if (!ClientManager.isHubBlocked())
    {
      // If Hub is installed
      if (ClientManager.isHubInstalled())
      {
        // If Hub is enabled
        if (ClientManager.isHubEnabled())
        {
          // Reached only when Hub is unblocked, installed and enabled. The current profile name is
          // fetched first; a negative result leaves it empty, and an exception also posts a
          // warning.
          String hubProfileName = "";
          DataBuffer profile_db = ClientManager.getDataBufferFactory().create();
          if (profile_db != null)
          {
            try
            {
              if (ExecServerFunction.exec("GetCurrentProfile", profile_db) >= 0)
              {
                hubProfileName = profile_db.getStringValue("PROFILENAME");
              }
            }
            catch (Exception ex)
            {
              Messager.warning("HUB_ERROR_RETRIEVING_PROFILE");
              Messager.debug("Exception occurred: " + ex.toString());
            }
          }

          String hubCommandsAsStr = "";
          // The supported-commands query sends every selected path as hubFile(0) to hubFile(n-1)
          // plus numPaths = n, the same layout HubFileActionListener uses.
          DataBuffer db = ClientManager.getDataBufferFactory().create();
          if (db != null)
          {
            String filePath = "";
            int numFiles = files.size();
            for (int i = 0; i < numFiles; i++)
            {
              filePath = files.get(i).getAbsolutePath();
              db.setStringValue("hubFile(" + i + ")", filePath);
            }
            db.setIntegerValue("numPaths", numFiles);
            try
            {
              if (ExecServerFunction.exec("GetSupportedCommands", db) >= 0)
              {
                hubCommandsAsStr = db.getStringValue("commands");
              }
            }
            catch (Exception ex)
            {
              Messager.warning("HUB_ERROR_RETRIEVING_COMMANDS");
              Messager.debug("Exception occurred: " + ex.toString());
            }
          }

          // No commands gives a disabled profile label. Exactly "DOWNLOAD_HUB_COMMAND" with
          // start_using_hub set to Y gives the start item. Anything else, including that command
          // with the option not set to Y, is split into individual items.
          if (hubCommandsAsStr == null || (hubCommandsAsStr.equals("")))
          {
            GuidoMenuItem hubMenuItem = new GuidoMenuItem();
            hubMenuItem.setGuidoLabel(getHubSetProfileLabel(hubProfileName));
            hubMenuItem.setEnabled(false);
            menu.add(hubMenuItem);
          }
          else
          if (hubCommandsAsStr.equals("DOWNLOAD_HUB_COMMAND")
              && ((ClientManager.getSSIOption("start_using_hub")).toUpperCase()
                .equals("Y")))
          {
            GuidoMenuItem hubMenuItem = new GuidoMenuItem();
            ImageIcon HUB_ICON =
              new ImageIcon(ClientManager.getSharedInstance()
                .getResourceBytes("icons/16/Hub.png"));

            hubMenuItem.setIcon(HUB_ICON);
            hubMenuItem.setGuidoLabel("Start using Hub...");
            hubMenuItem.addActionListener(new ActionListener()
            {
              @Override
              public void actionPerformed(ActionEvent e)
              {
                try
                {
                  String script = "\"scripts/StartUsingHub.tcl \"";
                  String command =
                    ClientCommand.createCommand(3, script);
                  ClientCommandHandler.getInstance().processActionCommand(
                    command, true);
                }
                catch (Exception exception)
                {
                  Messager
                    .message("Exception occured: " + exception.toString());
                }
              }
            });
            menu.add(hubMenuItem);
          }
          else
          {
            addMenuCommandsForLicensedAndInstalledHub(menu, hubCommandsAsStr,
                                                      hubProfileName, paths,
                                                      files);
          }
          // The stop item is added whenever Hub is enabled, whatever commands came back;
          // exceptions from DisableHub are ignored.
          GuidoMenuItem hubMenuItem = new GuidoMenuItem();
          hubMenuItem.setGuidoLabel("Stop using Hub");
          hubMenuItem.addActionListener(new ActionListener()
          {
            @Override
            public void actionPerformed(ActionEvent event)
            {
              DataBuffer db = ClientManager.getDataBufferFactory().create();
              try
              {
                ExecServerFunction.exec("DisableHub", db);
              }
              catch (Exception ex)
              {
              }
            }
          });
          menu.add(hubMenuItem);
        }
        else
        {
          // Installed but disabled: a single "Start Hub" item sends EnableHub, ignoring any
          // exception.
          menu.addSeparator();
          GuidoMenuItem hubMenuItem = new GuidoMenuItem();
          hubMenuItem.setGuidoLabel("Start Hub");
          hubMenuItem.addActionListener(new ActionListener()
          {
            @Override
            public void actionPerformed(ActionEvent event)
            {
              DataBuffer db = ClientManager.getDataBufferFactory().create();
              try
              {
                ExecServerFunction.exec("EnableHub", db);
              }
              catch (Exception ex)
              {
              }
            }
          });
          menu.add(hubMenuItem);
        }
      }
      else if ((ClientManager.getSSIOption("start_using_hub"))
        .toUpperCase().equals("Y"))
      {
        // If Hub is not installed set start using Hub menu item
        // at the bottom of the menu
        menu.addSeparator();
        // Not installed: the start item appears only when start_using_hub is Y in any letter case,
        // since the option is upper-cased before comparing.
        GuidoMenuItem hubMenuItem = new GuidoMenuItem();
        ImageIcon HUB_ICON =
          new ImageIcon(ClientManager.getSharedInstance()
            .getResourceBytes("icons/16/Hub.png"));

        hubMenuItem.setIcon(HUB_ICON);
        hubMenuItem.setGuidoLabel("Start using Hub...");
        hubMenuItem.addActionListener(new ActionListener()
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            try
            {
              String script = "\"scripts/StartUsingHub.tcl \"";
              String command =
                ClientCommand.createCommand(3, script);
              ClientCommandHandler.getInstance().processActionCommand(command,
                                                                      true);
            }
            catch (Exception exception)
            {
              Messager.message("Exception occured: " + exception.toString());
            }
          }
        });
        menu.add(hubMenuItem);
      }
    }

    return menu;
  }

  /**
   * Each recognised token in the ';'-separated list adds one item whose HubFileActionListener
   * carries a server function name; other tokens are ignored. Folder-level functions are built
   * with singleFile true, so they act on the first selected file only.
   */
  private void addMenuCommandsForLicensedAndInstalledHub(final GuidoPopupMenu menu,
    String hubCommandsAsStr, String hubProfileName, TreePath paths[],
    final Vector<File> files)
  {
    menu.addSeparator();
    Set<String> hubCommands =
      new HashSet<String>(Arrays.asList(hubCommandsAsStr.split(";")));

    if (hubCommands.contains("ADD_FOLDER_TO_HUB_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Add folder to Hub");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB ADD FOLDER TO HUB", files, true));
      menu.add(hubMenuItem);
    }

    if (hubCommands.contains("UPLOAD_CHANGES_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Upload new/changed files to Hub");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB UPLOAD CHANGES", files, false));
      menu.add(hubMenuItem);
    }
    if (hubCommands.contains("DOWNLOAD_NEW_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Download new files from Hub");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB DOWNLOAD NEW", files, true));
      menu.add(hubMenuItem);
    }
    if (hubCommands.contains("DOWNLOAD_LATEST_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Get latest version from Hub");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB DOWNLOAD LATEST", files, false));
      menu.add(hubMenuItem);
    }
    if (hubCommands.contains("LOCK_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Request Lock");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB LOCK", files, false));
      menu.add(hubMenuItem);
    }
    if (hubCommands.contains("UNLOCK_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Unlock");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB UNLOCK", files, false));
      menu.add(hubMenuItem);
    }
    if (hubCommands.contains("REFRESH_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Get lock status");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB REFRESH", files, false));
      menu.add(hubMenuItem);
    }

    // The middle separator appears when the set holds more than one distinct token, whether or not
    // those tokens matched an item above.
    if (hubCommands.size() > 1)
    {
      menu.addSeparator();
    }

    if (hubCommands.contains("DETACH_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Detach folder from Hub");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB DETACH", files, true));
      menu.add(hubMenuItem);
    }

    if (hubCommands.contains("VIEW_VERSION_HISTORY_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("View version history");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB VIEW VERSION HISTORY", files, true));
      menu.add(hubMenuItem);
    }

    if (hubCommands.contains("DELETE_LOCAL_AND_HUB_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Delete files from local and Hub");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB DELETE LOCAL AND HUB", files, false));
      menu.add(hubMenuItem);
    }

    if (hubCommands.contains("RESOLVE_PENDING_TRANSACTION_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel("Resolve Pending Transaction...");
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB RESOLVE PENDING TRANSACTION", files, true));
      menu.add(hubMenuItem);
    }

    if (hubCommands.contains("CHANGE_SETTINGS_COMMAND"))
    {
      GuidoMenuItem hubMenuItem = new GuidoMenuItem();
      hubMenuItem.setGuidoLabel(getHubSetProfileLabel(hubProfileName));
      hubMenuItem.addActionListener(new NavTree.HubFileActionListener(
        "HUB SET PROFILE", files, true));
      menu.add(hubMenuItem);
    }
  }

  @Override
  public void processKeyEvent(KeyEvent event)
  {
    // The files of all selected paths are gathered first, so each shortcut below acts on the whole
    // selection; with nothing selected the vector stays empty.
    final Vector<File> files = new Vector<File>();
    final Vector<DefaultMutableTreeNode> nodes = new Vector<DefaultMutableTreeNode>();

    // Get the file information from the selected nodes.
    TreePath[] paths = getSelectionPaths();

    if (paths != null)
    {
      for (int i = 0; i < paths.length; i++)
      {
        DefaultMutableTreeNode node =
          (DefaultMutableTreeNode) paths[i].getLastPathComponent();
        nodes.add(node);

        File file = (File) node.getUserObject();
        files.add(file);
      }
    }
    // Letters, digits, Enter and F2 are withheld from the JTree's default key handling. Every
    // other key, Delete and Ctrl combinations included, reaches it before the checks below.
    if (!Character.isLetterOrDigit(event.getKeyChar()) &&
        (event.getKeyCode() != KeyEvent.VK_ENTER) &&
        (event.getKeyCode() != KeyEvent.VK_F2))
    super.processKeyEvent(event);
    // If this is a delete and we do not have the CTRL key in the modifiers then
    // bring up warning dialog to confirm the delete.
    if (event.getID() == KeyEvent.KEY_PRESSED)
    {
      // Pressing Delete without Ctrl deletes the selected files through FileUtils.deleteFiles,
      // without the Hub status check the toolbar delete makes, and ends handling.
      if (event.getKeyCode() == KeyEvent.VK_DELETE)
      {
        if (((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != KeyEvent.CTRL_DOWN_MASK))
        {
          FileUtils.deleteFiles(files);
          return;
        }
      }
    }
    // Without Ctrl nothing else applies. With Ctrl, only KEY_PRESSED events act, so each press
    // copies, cuts or pastes once rather than again on the typed or released event.
    if (((event.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != KeyEvent.CTRL_DOWN_MASK))
    {
      // Not Ctrl key pressed, so nothing to do.
      return;
    }
    // Ctrl key pressed. Need to processing either Cut/Copy/Paste
    else if (event.getID() == KeyEvent.KEY_PRESSED)
    {
      if (event.getKeyCode() == KeyEvent.VK_C)
      {
        FileUtils.filesToClipboard(files, "COPY");
      }
      else if (event.getKeyCode() == KeyEvent.VK_V)
      {
        // Check which directory is selected and paste into it.
        if (files.isEmpty())
        {
          return;
        }
        // Paste needs the first selected entry to be a directory and a server clipboard count
        // above zero; a timeout or null buffer counts as zero.
        File file = files.get(0);
        if (file.isDirectory())
        {
          int numFiles = 0;
          DataBuffer buffer = ClientManager.getDataBufferFactory().create();
          if (buffer != null)
          {
            try
            {
              ExecServerFunction.exec("NumFilesClipboard", buffer);
              numFiles = buffer.getIntegerValue("numFiles");
            }
            catch (TimedOutException except)
            {
            }
          }
          if (numFiles > 0)
          {
            String dir = file.getAbsolutePath();
            FileUtils.pasteFiles(dir);
          }
        }
      }
      else if (event.getKeyCode() == KeyEvent.VK_X)
      {
        FileUtils.filesToClipboard(files, "CUT");
      }
    }
  }

  /**
   * Walks up the container chain to the nearest GuidoNavigator ancestor and returns null when
   * there is none; callers pass the result on to ClientManager.getHubStatus.
   */
  private GuidoNavigator getGuidoNavigator()
  {
    Container parent = getParent();
    while (parent != null)
    {
      if (parent instanceof GuidoNavigator)
      {
        break;
      }
      parent = parent.getParent();
    }
    return ((GuidoNavigator) parent);
  }

  /**
   * Handles clicks on the tree: it updates the "navigator" selection list, records the nearest
   * path, opens the context menu on right-click, and runs the double-click command for files.
   */
  private class MyMouseListener extends MouseAdapter
  {
    @Override
    public void mouseClicked(MouseEvent e)
    {
      // The clicked path sits in a one-element array so it can be passed straight to
      // getMenuForPaths when the selection does not include it.
      TreePath[] mousePath = new TreePath[1];
      mousePath[0] = getPathForLocation(e.getX(), e.getY());

      if (mousePath[0] != null)
      {
        DefaultMutableTreeNode node =
          (DefaultMutableTreeNode) mousePath[0].getLastPathComponent();

        Object o = node.getUserObject();
        if (o instanceof File)
        {
          // Any click on a row whose user object is a File replaces the "navigator" selection list
          // with that file, even when the UI is inactive.
          SelectionListManager.getInstance().getList("navigator")
            .replaceWithNode(new FileNode((File) o));
        }
      }

      // Recorded for setFileFilter; getClosestPathForLocation gives a path even for clicks below
      // the last row.
      lastNearestTreePath = getClosestPathForLocation(e.getX(), e.getY());

      // Only process the relevant command if the ui is
      // active.
      if (UIActiveManager.isUIActive())
      {
        if (mousePath[0] != null)
        {
          if (SwingUtilities.isRightMouseButton(e))
          {
            // If the clicked path is already selected, the menu covers the whole selection;
            // otherwise the selection is replaced by the clicked path alone.
            TreePath[] selectedPaths = getSelectionPaths();

            GuidoPopupMenu menu = null;
            if (selectedPaths != null)
            {
              for (int i = 0; i < selectedPaths.length; i++)
              {
                if (selectedPaths[i].equals(mousePath[0]))
                {
                  menu = getMenuForPaths(selectedPaths);
                  break;
                }
              }
            }

            if (menu == null)
            {
              setSelectionPath(mousePath[0]);
              menu = getMenuForPaths(mousePath);
            }

            // A menu that has not been shown yet reports zero size, so its preferred size is used
            // to plan placement.
            Dimension pmSize = menu.getSize();
            if ((pmSize.width == 0) || (pmSize.height == 0))
            {
              pmSize = menu.getPreferredSize();
            }

            Rectangle rv = getVisibleRect();

            computeVisibleRect(rv);
            // rv.height ends equal to the height of the tree's third ancestor container, so the
            // fit test below uses that container's height rather than only the visible part of the
            // tree.
            int max_menu_height =
              getParent().getParent().getParent().getHeight();
            rv.height += (max_menu_height - rv.height);

            // Move the menu up if it would not fit below the click.
            if ((e.getY() > (pmSize.height + rv.y)) &&
                (e.getY() + pmSize.height > (rv.y + rv.height)))
            {
              // With rv.y 0, rv.height 400 and a 150-high menu, a click at y 300 passes both tests
              // (300 > 150, 450 > 400), so the menu is shown at y 250 with its bottom at 400. A
              // click at y 100 shows it at the click.
              menu.show(NavTree.this, e.getX(), (rv.y + rv.height) -
                pmSize.height);
            }
            else
            {

              menu.show(NavTree.this, e.getX(), e.getY());
            }
          }
          else if (e.getClickCount() == 2)
          {
            // The directory test uses the last selected node. Directories are left to JTree's own
            // double-click handling; files trigger the entry at doubleClickCommand in a fresh menu
            // built for the clicked path.
            DefaultMutableTreeNode node =
              (DefaultMutableTreeNode) getLastSelectedPathComponent();
            final File file = (File) node.getUserObject();
            if (!file.isDirectory())
            {
              JMenuItem item =
                (JMenuItem) getMenuForPaths(mousePath).getComponent(doubleClickCommand);
              if (item instanceof AbstractButton)
              {
                ((AbstractButton) item).doClick();
              }
            }
          }
        }
      }
    }
  }

  /**
   * Starts drags of the selected non-directory files and keeps the drag cursor and ClientManager's
   * drag-and-drop mode in step with the modifier keys.
   */
  private class MyDnDListener implements DragGestureListener,
    DragSourceListener
  {
    /**
     * True while the drag is not over a drop target: set when a drag starts and on dragExit,
     * cleared on dragEnter. dragOver and dropActionChanged change the cursor only while it is
     * false.
     */
    private boolean inNav;

    /**
     * Registers a NavTreeDragGestureRecognizer for this tree on the default drag source, with this
     * listener receiving recognised gestures.
     */
    MyDnDListener()
    {
      new NavTreeDragGestureRecognizer(DragSource.getDefaultDragSource(),
        NavTree.this, 127, this);
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event)
    {
      LinkedList<File> list = new LinkedList<File>();

      TreePath[] paths = getSelectionPaths();

      inNav = true;
      // No drag starts while the UI is inactive or nothing is selected. The drop action derived
      // from the trigger's modifier keys is stored in ClientManager before the drag begins.
      if (UIActiveManager.isUIActive() && paths != null)
      {
        int dropAction =
          NavTreeDragGestureRecognizer.mapDragOperationFromModifiers(event
            .getTriggerEvent().getModifiersEx());
        ClientManager cm = ClientManager.getSharedInstance();
        cm.setCurrentDragAndDropMode(dropAction);

        for (int i = 0; i < paths.length; i++)
        {
          File file =
            (File) ((DefaultMutableTreeNode) paths[i].getLastPathComponent())
              .getUserObject();

          // Do not drag and drop directories.
          if (!file.isDirectory())
          {
            list.add(file);
          }
        }

        // Directories are left out, and a selection of only directories starts no drag. The drag
        // opens with the no-drop move cursor.
        if (list.size() > 0)
        {
          DragAndDropFix.dragAndDropStarting();
          event.startDrag(DragSource.DefaultMoveNoDrop, new FileSelection(list),
            this);
        }
      }
    }

    /**
     * Closes the bracket opened by dragAndDropStarting and clears the stored mode to 0, whether or
     * not the drop succeeded.
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent e)
    {
      ClientManager cm = ClientManager.getSharedInstance();
      DragAndDropFix.dragAndDropFinished();
      cm.setCurrentDragAndDropMode(0);
    }

    /**
     * Each mapped drop action picks its own SSI option naming a cursor image; any other value, 0
     * included, uses dnd.action_drag. The image comes from the icons/32 resources and becomes a
     * custom cursor with its hotspot at the top-left corner. The mode is stored again, so it
     * follows modifier changes during the drag.
     */
    private Cursor getDragAndDropCursor(int dropAction)
    {
      String cursorImageName;
      ClientManager cm = ClientManager.getSharedInstance();
      cm.setCurrentDragAndDropMode(dropAction);

      if (dropAction == 16)
      {
        cursorImageName = ClientManager.getSSIOption("dnd.action_drag_ctrl_shft");
      }
      else if (dropAction == 32)
      {
        cursorImageName = ClientManager.getSSIOption("dnd.action_drag_ctrl_alt");
      }
      else if (dropAction == 64)
      {
        cursorImageName = ClientManager.getSSIOption("dnd.action_drag_shft_alt");
      }
      else if (dropAction == 2)
      {
        cursorImageName = ClientManager.getSSIOption("dnd.action_drag_ctrl");
      }
      else if (dropAction == 4)
      {
        cursorImageName = ClientManager.getSSIOption("dnd.action_drag_shft");
      }
      else if (dropAction == 8)
      {
        cursorImageName = ClientManager.getSSIOption("dnd.action_drag_alt");
      }
      else
      {
        cursorImageName = ClientManager.getSSIOption("dnd.action_drag");
      }
      return Toolkit.getDefaultToolkit().createCustomCursor(
        new ImageIcon(cm.getResourceBytes("icons/32/" + cursorImageName +
          ".png")).getImage(), new Point(0, 0), cursorImageName);
    }

    /**
     * For a PlanesTree source only the two stock move cursors are used; for any other source the
     * cursor is rebuilt from the current gesture modifiers on every call.
     */
    private void changeCursor(DragSourceDragEvent e)
    {
      if (e.getDragSourceContext().getComponent() instanceof PlanesTree)
      {
        if (!inNav)
        {
          e.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        }
        else
        {
          e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
        }
      }
      else
      {
        e.getUserAction();
        int dragAction = e.getGestureModifiersEx();
        int dropAction =
          NavTreeDragGestureRecognizer.mapDragOperationFromModifiers(
            dragAction);
        e.getDragSourceContext().setCursor(getDragAndDropCursor(dropAction));
      }
    }

    @Override
    public void dragEnter(DragSourceDragEvent e)
    {
      inNav = false;
    }

    @Override
    public void dragExit(DragSourceEvent e)
    {
      inNav = true;

      e.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);
    }

    @Override
    public void dragOver(DragSourceDragEvent e)
    {
      if (!inNav)
      {
        changeCursor(e);
      }
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent e)
    {
      if (!inNav)
      {
        changeCursor(e);
      }
    }
  }

  /**
   * Returns the path of a NavTreeNode's File, and an empty string for any other object, null
   * included.
   */
  public static String navTreeNodeToString(Object object)
  {
    if (object instanceof NavTreeNode)
    {
      return ((File) (((NavTreeNode) object).getUserObject())).getPath();
    }
    else
    {
      return "";
    }
  }

  /**
   * Sends one Hub server function for the files captured when the menu was built. The buffer holds
   * hubFile(0) to hubFile(n-1) and numPaths; with singleFile set, only the first file goes out,
   * with numPaths 1. An exception from the call is shown as a message naming the function and
   * logged at debug level.
   */
  private class HubFileActionListener implements ActionListener
  {
    String function;
    Vector<File> fileArgs;
    boolean singleFile = false;

    public HubFileActionListener(String function, Vector<File> fileArgs,
      boolean singleFile)
    {
      this.function = function;
      this.fileArgs = fileArgs;
      this.singleFile = singleFile;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
      // A null buffer from the factory means nothing is sent.
      DataBuffer db = ClientManager.getDataBufferFactory().create();
      if (db != null)
      {
        String filePath = "";
        if (singleFile)
        {
          filePath = fileArgs.firstElement().getAbsolutePath();
          db.setStringValue("hubFile(0)", filePath);
          db.setIntegerValue("numPaths", 1);
        }
        else
        {
          for (int i = 0; i < fileArgs.size(); i++)
          {
            filePath = fileArgs.get(i).getAbsolutePath();
            db.setStringValue("hubFile(" + i + ")", filePath);
          }
          db.setIntegerValue("numPaths", fileArgs.size());
        }
        try
        {
          ServerApp.exec(function, db);
        }
        catch (Exception e)
        {
          Vector<String> args = new Vector<String>();
          args.add(function);
          Messager.message("HUB_ERROR_RUNNING_FUNCTION", args);
          Messager.debug("Exception occurred: " + e.toString());
        }
      }
    }
  }

  /**
   * Expanding a node requests Hub status for its folder, addressed to the enclosing navigator;
   * collapsing does nothing.
   */
  private class HubTreeExpansionListener implements TreeExpansionListener
  {
    @Override
    public void treeExpanded(TreeExpansionEvent event)
    {
      //
      // Retrieve the path that was expanded, and check its status from the
      // Hub.
      //
      TreePath path = event.getPath();
      NavTreeNode node = (NavTreeNode) path.getLastPathComponent();
      File file = (File) node.getUserObject();
      String nodePath = file.getAbsolutePath();
      ClientManager.getHubStatus(nodePath, getGuidoNavigator());
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event)
    {
      // Nothing to do
    }
  }

  private class HubTreeModelListener implements TreeModelListener
  {
    /**
     * A status of "" or "PATHNOTINHUB", in any letter case, means nothing is requested. Otherwise
     * the local refresh for the folder is issued before the status query for the same path.
     */
    private void processNode(NavTreeNode parentOfChangedNode)
    {
      //
      // If the file's Hub status is empty or not in the Hub, don't do anything
      //
      if (parentOfChangedNode.getHubFileStatus().isEmpty()
          || parentOfChangedNode.getHubFileStatus().equalsIgnoreCase("PATHNOTINHUB"))
      {
        return;
      }
      //
      // Otherwise refresh and retrieve the Hub status of the parent folder.
      //
      String folderPath =
        ((File) parentOfChangedNode.getUserObject()).getAbsolutePath();
      ClientManager.doHubLocalRefresh(folderPath);
      ClientManager.getHubStatus(folderPath, getGuidoNavigator());
    }

    @Override
    public void treeNodesChanged(TreeModelEvent e)
    {
      // For a change event, the parent of the event source is the folder that gets processed.
      NavTreeNode parentOfChangedNode =
        (NavTreeNode) ((NavTreeNode) e.getSource()).getParent();
      processNode(parentOfChangedNode);
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e)
    {
      // For an insertion, the event's tree path ends at the parent that received the new children.
      NavTreeNode parentOfChangedNode =
        (NavTreeNode) e.getTreePath().getLastPathComponent();
      processNode(parentOfChangedNode);
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e)
    {
      // Nothing to do
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e)
    {
      // Nothing to do
    }

  }

  /**
   * Edits file names in place while showing the same icon the renderer draws for that row.
   */
  private class NavTreeCellEditor extends DefaultTreeCellEditor
  {

    NavTreeCellEditor(NavTree tree, NavTreeCellRenderer renderer)
    {
      super(tree, renderer);
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree,
                                                Object value,
                                                boolean isSelected,
                                                boolean expanded,
                                                boolean leaf,
                                                int row)
    {
      // Have the renderer setup the initial component (editor component), and
      // then set the editing icon.
      Component c =
        super.getTreeCellEditorComponent(
          tree,
          value,
          isSelected,
          expanded,
          leaf,
          row);
      // The renderer is asked for the same row with focus set, and its icon becomes the editing
      // icon. offset is the icon-text gap plus the icon width, so the edit field starts where the
      // rendered text does: a 16-pixel icon and a 4-pixel gap give 20.
      NavTreeCellRenderer b =
        (NavTreeCellRenderer) renderer.getTreeCellRendererComponent(
          tree,
          value,
          isSelected,
          expanded,
          leaf,
          row,
          true);
      editingIcon = b.getIcon();
      offset = b.getIconTextGap() + editingIcon.getIconWidth();
      return c;
    }
  }

}
