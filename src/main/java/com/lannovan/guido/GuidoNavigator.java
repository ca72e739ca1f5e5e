/*
 * A file-tree panel driven from Tcl scripts, with a dropdown of file-type filters and an optional
 * string previewer pane. The constructor builds the tree over the server file system view and
 * fills the combo box from the filters array, so a combo index maps straight back to a filter for
 * the tree. Script calls arrive at cmdProc, which tries callback methods, then generic object
 * methods, then this class's own methods. togglePreviewer switches previewPane between null and a
 * pane held by splitPane, and writeConfig reads that state to replay the toggle. refreshPath and
 * refreshPathHubStatus update single tree nodes after files change on the server.
 */
package com.lannovan.guido;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.plaf.basic.ThemePainter;
import com.lannovan.client.ClientManager;
import com.lannovan.gui.StringPreviewer;
import com.lannovan.gui.SwingTools;
import com.lannovan.guido.navtree.NavTree;
import com.lannovan.guido.navtree.NavTreeModel;
import com.lannovan.guido.navtree.NavTreeNode;
import com.lannovan.util.ExtensionFileFilter;
import com.lannovan.util.LannovanFileView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.TreePath;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoNavigator extends GuidoFileTree implements Command, GuidoWidget, Configurable, GuidoMouseWheelHandler {
  
  // Dropdown box for switching between different selectable file types
  private JComboBox navFilter = null;
  
  //============== Filters for Navigator to allow a user to choose one of several file types to display ===============
  
    /**
      * Special case of ExtensionFileFilter which allows for all filetypes.
      */
    class AcceptAllFileFilter extends ExtensionFileFilter {
  
      /**
       * The third argument, "all_files", is the name that setDefaultFilter matches against.
       */
      public AcceptAllFileFilter() {
        super("*.*", "All Files", "all_files");
      }
  
      /**
        * Returns true for all file types.
        */
      public boolean accept(File f) {
        // Ignores the extension list, so every file and directory passes.
        return true;
      }
    }
  
    /**
     * Order matters: combo box index i always refers to filters[i], both in the listener and in
     * setDefaultFileFilter. Some extensions, such as csv, txt, str and dtm, appear in more than
     * one filter, so a file can match several choices.
     */
    ExtensionFileFilter[] filters = { 
      new AcceptAllFileFilter()
      , new ExtensionFileFilter(new String[] { "dtm", "str", "mdl" }, "Lannovan Files", "lannovan_files" )
      , new ExtensionFileFilter(new String[] { "mdl", "con", "bmr", "eco", "mod", "res", "fbm", "bmf", "bpr", "dm", "bpr2" }, "Block Model Files", "bm_files" )
      , new ExtensionFileFilter(new String[] { "ddb", "sdb", "txt", "csv", "dbc", "dsc", "rej" }, "Database Files", "db_files" )
      , new ExtensionFileFilter(new String[] { "pf", "lf", "cf", "dwf" }, "Plotting Files", "plot_files" )
      , new ExtensionFileFilter(new String[] { "cmd", "cmz", "tcl", "tbc" }, "Macro and Script Files", "macro_files" )
      , new ExtensionFileFilter(new String[] { "csv", "txt" }, "External Text Files", "text_files" )
      , new ExtensionFileFilter("str", "String Files", "string_files")
      , new ExtensionFileFilter("dtm", "DTM Files", "dtm_files")
      , new ExtensionFileFilter("swa", "Lannovan Work Areas", "swa_files")
      , new ExtensionFileFilter(new String[] {"dxf", "dgn", "dwg"}, "CAD Files", "cad_files")
      , new ExtensionFileFilter("log", "Log Files", "log_files")
      , new ExtensionFileFilter("not", "Note Files", "note_files")
      , new ExtensionFileFilter("ssi", "System Files", "system_files")
    };
    
  // ===================================================
  
  public GuidoNavigator() {
    super(new NavTree(new NavTreeNode(), new LannovanFileView(ClientManager.getSharedInstance().getServerFileSystemView()),true));
    setGuidoProperty("lannovan.SelectionContext", "navigator");
    
    navFilter = new JComboBox();
    
    // Ensure height of the combo box allows enough room for the description text to show
    navFilter.setMinimumSize(new Dimension(navFilter.getHeight(), 50));
    
    // Adding the first item selects it, but no listener is attached yet, so the tree's filter is
    // not set here. It only changes when the selection changes later.
    for (int filterNo = 0; filterNo < filters.length; filterNo++) {
      navFilter.addItem(filters[filterNo].getDescription());
    } 
    
    final JComboBox finalNavFilter = navFilter; 
    
    navFilter.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Maps the selected row back to the array entry. For example, picking "Plotting Files"
        // gives index 4 and filters[4].
        FileFilter filter = filters[finalNavFilter.getSelectedIndex()];
        tree.setFileFilter(filter);  
      }
    });
    
    // The filter dropdown sits above whatever the superclass places in the other layout regions.
    add(navFilter, BorderLayout.NORTH);
  }
  
  /**
   * Runs the no-argument constructor first, so the tree and dropdown exist before the helper binds
   * this object to the interpreter under the given name and body.
   */
  public GuidoNavigator(final Interp interp, String name, TclObject body) throws TclException {
    this();  
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }
  
  /**
   * argv[1] is the method name. The three handlers are tried in a fixed order and the first that
   * reports true ends the call. If none claims it, the method is reported as unknown.
   */
  public void cmdProc(final Interp interp, final TclObject[] argv) throws TclException {
    String intent = argv[0].toString();
    String cmd = argv[1].toString();
    
    if (GuidoEventHandler.processCallbackMethods(interp, argv, this)) {
      return;
    }

    if (GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
      return;
    }
    
    if (processNavigatorMethods(interp, argv)) {
      return;
    }
    
    throw new GuidoUnknownMethodException(interp, "GuidoNavigator", getName(), cmd) ;
    
  }
  
  /**
   * Matches the filter name, not its description, ignoring case. For example, "PLOT_FILES" selects
   * index 4, and the combo's action listener then applies that filter to the tree. An unmatched
   * name changes nothing and raises no error.
   */
  private void setDefaultFileFilter(String filter) {
    for (int filterNo = 0; filterNo < filters.length; filterNo++) {
      if (filters[filterNo].getName().equalsIgnoreCase(filter)) {
        this.navFilter.setSelectedIndex(filterNo);
        break;
      }
    }
  }
  
  /**
   * Returns false for any other method name so that cmdProc can raise its unknown-method error.
   * togglePreviewer takes no arguments beyond the object and method words (2 in total), and
   * setDefaultFilter takes exactly one filter name (3 in total).
   */
  private boolean processNavigatorMethods(Interp interp, TclObject[] argv) throws TclException {
    String intent = argv[0].toString();
    String cmd = argv[1].toString();
    boolean processed = false;
    
    if (cmd.equals("togglePreviewer")) {
      if (argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp, "togglePreviewer", this.getType_2(), getName(), Guido.getMethodSignature("togglePreviewer"));
      }
      
      togglePreviewer();
      
      processed = true;
    }
    else if (cmd.equals("setDefaultFilter")) {
      if (argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp, "setDefaultFilter", this.getType_2(), getName(), Guido.getMethodSignature("setDefaultFilter"));
      }
      
      setDefaultFileFilter(argv[2].toString());
      
      processed = true;
    }
    
    return processed;
  }
  
  StringPreviewer preview = null;
  /**
   * Non-null exactly while the previewer is shown. It holds the component that splitPane returned,
   * which is also what removePane needs.
   */
  Component previewPane = null;
  Component treePane = null;
  
  /**
   * Descends into each child container first, then invalidates c once for each of its children.
   */
  private static void invalidateAll(Container c) {
    for (Component comp : c.getComponents()) {
      if (comp instanceof Container)
        invalidateAll((Container) comp);
      c.invalidate();
    }
  }
  
  /**
   * Same walk as invalidateAll, laying out and repainting c after each child's subtree.
   */
  private static void repaintAll(Container c) {
    for (Component comp : c.getComponents()) {
      if (comp instanceof Container)
        repaintAll((Container) comp);
      c.doLayout();
      c.repaint();
    }
  }
  
  /**
   * Each call flips the state: it builds and adds the previewer when hidden, or removes it when
   * shown. The nested invokeLater runs the relayout after this pane change has been handled, then
   * scrolls the current tree selection back into view.
   */
  public void togglePreviewer() {
    // Show or hide the previewer pane on the Swing thread
    SwingTools.invokeLaterIfNeeded( new Runnable() {
      public void run() {
        assert SwingUtilities.isEventDispatchThread();
        if (previewPane == null) {
          
          GuidoPanel panel = new GuidoPanel();
          panel.setLayout(new BorderLayout());
          panel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK));
          preview = new StringPreviewer(GuidoNavigator.this, panel);
          preview.setPreferredSize(new Dimension(250, 250));
          
          // The painter may be absent. In that case the panel keeps its default background and no
          // gradient is set.
          ThemePainter painter = (ThemePainter) UIDefaultsLookup.get("Theme.painter");
          
          // If the above retrieval failed, then just leave the default JIDE pane
          
          // Set the gradient to more like the JIDE gradient
          if (painter != null) {
            panel.setGradientBackground(painter.getBackgroundDk(), painter.getCollapsiblePaneContentBackground(), true);
          }
          
          panel.add(preview, BorderLayout.CENTER);
          
          previewPane = splitPane.addPane(panel);
          
          // Here we force the UI to recalculate the size of all the components. If we didn't
          // the size of everything in our interface gets all wonky.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              invalidateAll(GuidoNavigator.this);
              repaintAll(GuidoNavigator.this);
              if (tree.getSelectionPath() != null) {
                tree.scrollPathToVisible(tree.getSelectionPath());
              }
            }
          });
        }
        else {
          splitPane.removePane(previewPane);
          // Cleared so that the next toggle builds a fresh previewer and writeConfig stops
          // emitting the toggle.
          previewPane = null;
          // Here we force the UI to recalculate the size of all the components. If we didn't
          // the size of everything in our interface gets all wonky.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              invalidateAll(GuidoNavigator.this);
              repaintAll(GuidoNavigator.this);
              if (tree.getSelectionPath() != null) {
                tree.scrollPathToVisible(tree.getSelectionPath());
              }
            }
          });
        }
      }
    });
  }

  /**
   * Writes the previewer too while it shows, as the script's togglePreviewer gave it.
   */
  public void writeConfig(PrintWriter out, int indent) throws IOException {
    // The superclass output comes first. A shown previewer then adds one line, for example
    // "${nav1} togglePreviewer" for an object named nav1. Replaying that single toggle on a new
    // navigator, where the previewer starts hidden, shows it again.
    super.writeConfig(out, indent);
    if (previewPane != null) {
      GuidoConfigTools.printIndent(out, indent);
      out.println("${" + getName() + "} togglePreviewer");
    }
  }

  /**
   * The input is semicolon-separated, alternating path and status, e.g. "/a/x.str;S1;/a/y.dtm;S2"
   * gives two pairs. A null input returns at once, and a final path with no status after it is
   * skipped.
   */
  public void refreshPathHubStatus( String fileHubStatusMappings) {
    Set<String> pathsSet = new HashSet<String>();
    if (fileHubStatusMappings == null) {
      return;
    }
    
    StringTokenizer tokenizer = new StringTokenizer(fileHubStatusMappings, ";");
    
    // Mappings come as alternating path and status tokens
    while (tokenizer.hasMoreTokens()) {               
      String filePath = tokenizer.nextToken();
      if (tokenizer.hasMoreTokens()) {
        String hubStatus = tokenizer.nextToken();
      
        File f = ClientManager.getSharedInstance().getServerFileSystemView().createFileObject(filePath);
        if( f != null) {
      
          NavTreeModel treeModel = (NavTreeModel) tree.getModel();
        
          NavTreeNode fileNode = treeModel.getNodeForFile(f);
        
          // The status is stored only on a node that is already in the tree. refreshPath still
          // runs for the path either way.
          if (fileNode != null) {
            fileNode.setHubFileStatus(hubStatus);
          }
          refreshPath(filePath);
        }
      }
    }
  }

  /**
   * If the path resolves to a directory, its node's files are reloaded. A file is only handled
   * when its parent node is present and expanded. If the path cannot be turned into a File, the
   * whole tree is refreshed instead.
   */
  public void refreshPath(String path) {
    File f = ClientManager.getSharedInstance().getServerFileSystemView().createFileObject(path);
    if (f != null) {
      NavTreeModel treeModel = (NavTreeModel) tree.getModel();
      
      NavTreeNode fileNode = treeModel.getNodeForFile(f);
      
      File parentFile = f.getParentFile();
      NavTreeNode parentNode = treeModel.getNodeForFile(parentFile);
      TreePath parentPath = treeModel.getPathForFile(parentFile);
      
      if (f.isDirectory()) {
        tree.refreshFiles(fileNode);
      }
      else if (parentNode != null && tree.isExpanded(parentPath)) {

        // If a file was created and a node in the tree does not exist yet,
        // insert one now.
        if (fileNode == null && f.exists() && (parentNode.fileFilter == null || parentNode.fileFilter.accept(f)) ) {
          // Added only for a file that exists, has no node yet, and passes the parent's filter, if
          // the parent has one.
          NavTreeNode child = new NavTreeNode( f);
          treeModel.binaryInsert(parentNode, child);
          // The new node gets the same filter its parent used to accept it.
          child.setFileFilter( parentNode.fileFilter);
          child.invalidate();
        }
        else if (fileNode != null && !f.exists()) {

          // Remove the node of a file that no longer exists.
          treeModel.removeNodeFromParent(fileNode);
        }
      }
    }
    else {
      tree.refreshFiles();
    }
  }
}
