package com.lannovan.guido;

import com.smg.util.AbstractFile;
import com.smg.util.AbstractFileSystemView;
import com.lannovan.client.ClientManager;
import com.lannovan.dman.FormatPlugin;
import com.lannovan.dman.PluginManager;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.util.ExtensionFileFilter;
import com.lannovan.util.StringUtils;
import com.lannovan.util.LannovanFileView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * This class provides the Guido front end to the file chooser
 * and has numerous settings that can be set to
 * tailor the file chooser for different needs
 */
public class GuidoFileChooser
  extends
    JFileChooser
  implements
    LazySized,
    Command,
    GuidoWidget {

  protected JButton approveButton = null;
  protected JButton cancelButton = null;
  protected JTextField fileNameField = null;
  protected JList fileList = null;
  protected ExtensionFileFilter extensionFilter = new ExtensionFileFilter();
  protected ExtensionFileFilter allKnownFilter = new ExtensionFileFilter();

  protected Vector<String> fileMasks = new Vector<String>();
  protected String browserType = "file";
  protected String fileAccessMode = "read";
  /**
   * On only when the SSI option is exactly "on". It affects setFileMask calls made later.
   */
  protected boolean usingPluginsAlias = ClientManager.getSSIOption(
    "use_plugin_file_browser") != null
      && ClientManager.getSSIOption("use_plugin_file_browser").equals("on");

  // Variables for Guido Object System
  private GuidoLabel		label = null;
  private GuidoEventHandler	guidoEventHandler = null;
  private GuidoAncestry		ancestry = null;
  private boolean		dependentSet = false;
  private boolean		validated = false;
  private GuidoValidation	validation = null;
  private Object		layoutConstraint = null;
  private String		name = null;
  private JComponent		defaultFocus = null;
  private GuidoLazySizer	sizer;
  private boolean		usingPlugins = false;
  private int			Max_File_Mask_Length = 0;
  private MLTHandler		approve_button_text_handler;
  private MLTHandler		file_chooser_text_handler;
  private String		translatedSaveAsTypeText = "Save as type:";
  private final static int	LOOK_IN_TEXT = 0;
  private final static int	FILE_NAME_TEXT = 1;
  private final static int	FILES_OF_TYPE_TEXT = 2;
  private final static int	SAVE_AS_TYPE_TEXT = 3;
  private final static int	OPEN_TEXT = 4;
  private final static int	SAVE_TEXT = 5;
  private final static int	CANCEL_TEXT = 6;

  /**
   * Constructor
   */
  public GuidoFileChooser() {
    this(ClientManager.getSharedInstance().getServerFileSystemView());
  }

  /**
   * Constructor
   */
  public GuidoFileChooser(FileSystemView fsv) {
    super(fsv.getDefaultDirectory(), fsv);

    setFileView(new LannovanFileView(fsv));

    // Order matters. The components must be found and cached before init() binds keys and before
    // the translation handlers are created, which rely on getApproveButton().
    traverseTree();

    init();

    sizer = new GuidoLazySizer(this);
    m_widgetData = new GuidoWidgetData();
    validation = new GuidoValidation(this);
    guidoEventHandler = new GuidoEventHandler(this);

    approve_button_text_handler = new GuidoMLTHandler() {
      public void applyTranslatedText(String text) {
        JButton aButton = getApproveButton();
        if (aButton != null) {
          aButton.setText(text);
        }
      }
    };

    file_chooser_text_handler = new GuidoMLTHandler() {
      public void applyTranslatedText(String text) {
        setTranslatedText(text);
      }
    };

    getTranslatedText();
    
    // The size is set through super so the sizer's changed flag stays unset. getMaximumSize
    // returns the preferred size anyway.
    Dimension maxDim = new Dimension(500,250);
    super.setMaximumSize(maxDim); 
    super.setPreferredSize(maxDim); 
  }

  /**
   * Constructor used when creating via the Interp
   */
  public GuidoFileChooser(Interp interp, String name, TclObject body)
    throws TclException {
    this();
    GuidoObjectHelper.jaclConstructor(this,interp,name,body);
  }

  /**
   * Methods for storing attributes of this object
   */
  private GuidoWidgetData m_widgetData = null;
  public GuidoWidgetData getWidgetData() {
    return m_widgetData;
  }

  /**
   * This method removes the Apply, Cancel buttons from file
   * chooser if they are required by the client
   */
  protected void removeButtonsAndKeyListeners() {

    JButton aButton = getApproveButton();
    if(  aButton != null) {
      aButton.getParent().remove(aButton);
    }

    JButton cButton = getCancelButton();
    if(  cButton != null) {
      cButton.getParent().remove(cButton);
    }

    if(getFileNameField() != null) {
      // Narrows the name field by 2 pixels once the buttons are gone. Each call narrows it again.
      Dimension oldDim = getFileNameField().getMaximumSize();
      getFileNameField().setMaximumSize(new Dimension(oldDim.width - 2,
        oldDim.height));
    }

    // Remove the key bindings of the apply and cancel actions
    // from the file chooser
    HashMap<String, String> keymap =
      ClientManager.getCustomisedKeyActionsMap();

    Iterator it = keymap.keySet().iterator();
    while(it.hasNext()) {
      String key = (String)it.next();
      // Only the key code is kept, mirroring init(), so this removes the same modifier-free
      // release bindings that init registered.
      int keyCode = KeyStroke.getKeyStroke(key).getKeyCode();
      String value = keymap.get(key);

      if(StringUtils.equals(value,"APPLY") ||
        StringUtils.equals(value,"CANCEL")) {
        unregisterKeyboardAction(KeyStroke.getKeyStroke(keyCode,0,true));
      }
    }
  }

  /**
   * This method returns the cancel button
   * @return JButton the cancel button
   */
  public JButton getCancelButton() {
    return cancelButton;
  }

  /**
   * This method returns the file name field on the file chooser
   * @return JTextField the file name field
   */
  public JTextField getFileNameField() {
    return fileNameField;
  }

  /**
   * This method returns the approve (Open, Save) button on the file chooser
   * @return JButton the approve button
   */
  public JButton getApproveButton() {
    return approveButton;
  }

  public File getCurrentDirectory() {
    File dir = super.getCurrentDirectory();
    if (dir == null)
      return dir;
    // Non-AbstractFile directories are rebuilt through the server file system view, so callers
    // always receive that view's file type.
    if (dir instanceof AbstractFile)
      return dir;
    FileSystemView fsv = ClientManager.getSharedInstance().getServerFileSystemView();
    File newDir = ((AbstractFileSystemView)fsv).createFileObject(dir.getAbsolutePath());
    return newDir;
  }

  public void setCurrentDirectory(File dir) {
    if (dir != null) {
      AbstractFileSystemView fsv = ClientManager.getSharedInstance().getServerFileSystemView();
      if (!(dir instanceof AbstractFile)) {
        dir = fsv.createFileObject(dir.getAbsolutePath());
      }
      // Walk up to the nearest traversable directory
      File prev = null;
      // The walk ends at a traversable directory, or when the parent lookup returns the same
      // object (compared by reference), which bounds it at the root.
      while ( !isTraversable(dir) && prev != dir) {
        prev = dir;
        dir = fsv.getParentDirectory(dir);
      }
    }
    super.setCurrentDirectory(dir);
  }

  public void setUI(ComponentUI newUI) {
    super.setUI(newUI);

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
      }
    });
  }

  /**
   * This method returns the given action listener for
   * this object
   * @return GuidoActionListener, the initial action listener
   */
  public GuidoActionListener getGuidoFormActionListener() {
    return new GuidoActionListenerAdapter() {
      public void guidoInitialActionEvent(GuidoActionEvent e) {
        File fileToSelect = getSelectedFile();
        if(fileList != null && fileToSelect != null) {
          fileList.requestFocus();
          ListModel model = fileList.getModel();
          // Check for exact filename
          for(int index = 0; index < model.getSize(); index++) {
            File file = (File)model.getElementAt(index);
            if (fileToSelect.equals(file)) {
              fileList.setSelectionInterval(index,index);
              return;
            }
          }
          // No exact match - try for nearest match
          String prefix = fileToSelect.getName();
          for (int i = 0; i < prefix.length(); i++) {
            if (Character.isDigit(prefix.charAt(i))) {
              prefix = prefix.substring(0,i);
              break;
            }
          }
          selectNearestMatch(prefix);
        }
      }
    };
  }

  /**
   * filemask e.g. "*.str *.dtm" or "*.str",etc
   */
  public void setFileMask(String fileMask) {

    // Filters are reset on every call, but fileMasks, the extension filter and allKnownFilter are
    // not. Masks therefore accumulate across calls until a "*" or "*.*" mask clears them. A null
    // mask returns after the reset and leaves fileMasks as it was.
    resetChoosableFileFilters();

    if(fileMask == null) {
      return;
    }

    if(fileMask.equals("*.*") || fileMask.equals("*")) {
      extensionFilter = null;
      fileMasks.clear();
      return;
    }

    // Variables for checking whether any file types are seen in a mask.
    boolean str_seen = false;
    boolean dtm_seen = false;
    boolean obs_seen = false;
    boolean txt_seen = false;
    boolean inp_seen = false;
    boolean csv_seen = false;
    boolean html_seen = false;
    boolean log_seen = false;
    boolean not_seen = false;
    boolean pdf_seen = false;
    boolean rtf_seen = false;
    boolean script_seen = false;
    boolean exe_seen = false;
    boolean image_seen = false;
    boolean mdb_seen = false;
    boolean pdx_seen = false;
    boolean str_plugins_seen = false;
    boolean obj_plugins_seen = false;
    boolean other_seen = false;

    // Look through the mask for filetypes of interest
    StringTokenizer t = new StringTokenizer(fileMask);
    while(t.hasMoreTokens()) {
      String token = t.nextToken();
      // "*.str" becomes "str". A bare "*." is kept as it is, and tokens without the "*." prefix
      // are used unchanged.
      if(token.startsWith("*.") && token.length() > 2) {
        token = token.substring(2);
      }

      // Add the file type as an extension filter.
      // If they're a pseudo-mask they won't have an extension
      // therefore don't add those.
      if(!token.equals("str_plugins") && !token.equals("obj_plugins")) {
        getExtensionFilter().addExtension(token);
        fileMasks.add(token);
      }

      // When the plugin alias is on, str and obs are read as str_plugins and dtm as obj_plugins,
      // so their own *_seen flags stay false.
      if(token.equals("str")) {
        if(usingPluginsAlias) {
          str_plugins_seen = true;
        } else {
          str_seen = true;
        }
      } else if(token.equals("dtm")) {
        if(usingPluginsAlias) {
          obj_plugins_seen = true;
        } else {
          dtm_seen = true;
        }
      } else if(token.equals("obs")) {
        if(usingPluginsAlias) {
          str_plugins_seen = true;
        } else {
          obs_seen = true;
        }
      } else if(token.equals("txt")) {
        txt_seen = true;
      } else if(token.equals("not")) {
        not_seen = true;
      } else if(token.equals("inp")) {
        inp_seen = true;
      } else if(token.equals("csv")) {
        csv_seen = true;
      } else if(token.equals("html")) {
        html_seen = true;
      } else if(token.equals("log")) {
        log_seen = true;
      } else if(token.equals("pdf")) {
        pdf_seen = true;
      } else if(token.equals("rtf")) {
        rtf_seen = true;
      } else if(token.equals("gif") || token.equals("jpg")) {
        image_seen = true;
      } else if(token.equals("cmd") || token.equals("cmz") ||
                token.equals("tcl") || token.equals("tbc")) {
        script_seen = true;
      } else if(token.equals("mdb")) {
        mdb_seen = true;
      } else if(token.equals("pb")) {
        pdx_seen = true;
      } else if(token.equals("str_plugins")) {
        str_plugins_seen = true;
      } else if(token.equals("obj_plugins")) {
        obj_plugins_seen = true;
      } else {
        other_seen = true;
      }

    }
    // Now we know what is in the mask, so we can set up filters as needed
    boolean text_seen = txt_seen || not_seen || inp_seen || csv_seen;
    boolean lannovan_seen = str_seen || dtm_seen || obs_seen;
    // Requires all six report types. Rtf has no filter of its own in the report branch.
    boolean reports_seen = csv_seen && html_seen && log_seen && not_seen && pdf_seen && rtf_seen;

    usingPlugins = false;

    // Any unrecognised token takes priority over the plugin and report branches. It leaves a
    // single extension filter holding every token, with a generic description.
    if(other_seen) {
      getExtensionFilter().setDescription("FILES_FILTER_TEXT");
    } else if(str_plugins_seen || obj_plugins_seen) {
      usingPlugins = true;
      FormatPlugin[] formats;
      // In write mode the accept-all filter is dropped, so a writer plugin format must be chosen.
      if(getFileAccess().equalsIgnoreCase("read")) {
        formats = PluginManager.getInstance().getReaderPlugins();
        allKnownFilter.setDescription("ALL_LANNOVAN_READABLE_FILES_FILTER_TEXT");
      } else {
        formats = PluginManager.getInstance().getWriterPlugins();
        removeChoosableFileFilter(getAcceptAllFileFilter());
      }

      allKnownFilter.setExtensionListInDescription(false);

      for(int i = 0; i < formats.length; i++) {
        // In write mode a request for 3D objects also offers plugins that write strings.
        if((str_plugins_seen &&
            formats[i].isTypeSupported("Strings")
           ) ||
           (obj_plugins_seen &&
            formats[i].isTypeSupported("3DObjects")
           ) ||
           (obj_plugins_seen &&
            formats[i].isTypeSupported("Strings") &&
            getFileAccess().equalsIgnoreCase("write")
           )
        ) {
            addChoosableFileFilter(formats[i].getFileFilter());
            String[] exts = formats[i].getFileMasks();
            for(int extIndex = 0; extIndex < exts.length; extIndex++) {
              allKnownFilter.addExtension(exts[extIndex]);
            }
        }
      }

      // str and obs get their own filter when they are not covered by the
      // string plugins. Otherwise dtm gets a separate filter if it is not
      // covered by the 3D object plugins.
      if((str_seen || obs_seen) && !str_plugins_seen) {
        ExtensionFileFilter strFilter =
          new ExtensionFileFilter((String)null,"LANNOVAN_STR_FILE_FILTER_TEXT");
        if(str_seen) {
          strFilter.addExtension("str");
          allKnownFilter.addExtension("str");
        }
        if(obs_seen) {
          strFilter.addExtension("obs");
          allKnownFilter.addExtension("obs");
        }
        addChoosableFileFilter(strFilter);
      } else if(dtm_seen && !obj_plugins_seen) {
        ExtensionFileFilter dtmFilter =
          new ExtensionFileFilter("dtm","LANNOVAN_DTM_FILE_FILTER_TEXT");
        allKnownFilter.addExtension("dtm");
        addChoosableFileFilter(dtmFilter);
      }

      if(text_seen) {
          ExtensionFileFilter textFilter =
            new ExtensionFileFilter((String)null,"TEXT_FILES_FILTER_TEXT");
          if(txt_seen) {
            textFilter.addExtension("txt");
            allKnownFilter.addExtension("txt");
          }
          if(not_seen) {
            textFilter.addExtension("not");
            allKnownFilter.addExtension("not");
          }
          if(inp_seen) {
            textFilter.addExtension("inp");
            allKnownFilter.addExtension("inp");
          }
          if(csv_seen) {
            textFilter.addExtension("csv");
            allKnownFilter.addExtension("csv");
          }
          addChoosableFileFilter(textFilter);
      }

      if(getFileAccess().equalsIgnoreCase("read")) {
        addChoosableFileFilter(allKnownFilter);

        if(getFileFilter() == getAcceptAllFileFilter()) {
          setFileFilter(allKnownFilter);
        }
      }

      // Cleared so addFileFilters does not add the plain extension filter alongside the plugin
      // filters.
      extensionFilter = null;
    } else {
      /* Lannovan filters follow */
      if (reports_seen) {
        // CSV Filter
        ExtensionFileFilter csvFilter =
          new ExtensionFileFilter("csv","LANNOVAN_REPORT_CSV_FILTER_TEXT");
        allKnownFilter.addExtension("csv");
        addChoosableFileFilter(csvFilter);
        
        // HTML Filter
        ExtensionFileFilter htmlFilter =
          new ExtensionFileFilter("htm","LANNOVAN_REPORT_HTML_FILTER_TEXT");
        htmlFilter.addExtension("html");
        allKnownFilter.addExtension("htm");
        allKnownFilter.addExtension("html");
        addChoosableFileFilter(htmlFilter);
        
        // LOG Filter
        ExtensionFileFilter logFilter =
          new ExtensionFileFilter("log","LANNOVAN_REPORT_LOG_FILTER_TEXT");
        allKnownFilter.addExtension("log");
        addChoosableFileFilter(logFilter);
        
        // NOT Filter
        ExtensionFileFilter notFilter =
          new ExtensionFileFilter("not","LANNOVAN_REPORT_NOT_FILTER_TEXT");
        allKnownFilter.addExtension("not");
        addChoosableFileFilter(notFilter);
        
        // PDF Filter
        ExtensionFileFilter pdfFilter =
          new ExtensionFileFilter("pdf","LANNOVAN_REPORT_PDF_FILTER_TEXT");
        allKnownFilter.addExtension("pdf");
        addChoosableFileFilter(pdfFilter);
        
        // All other lannovan report files
        extensionFilter = null;
        allKnownFilter.setDescription("ALL_LANNOVAN_REPORT_FILES_FILTER_TEXT");
        
        allKnownFilter.setExtensionListInDescription(false);
        addChoosableFileFilter(allKnownFilter);
        
        // Use all known files instead of the accept-all filter
        if (getFileFilter() == getAcceptAllFileFilter()) {
          setFileFilter(allKnownFilter);
        }
       
        
      } else {
        // For example, str plus txt gives
        // ["LANNOVAN_FILES_FILTER_TEXT","AND_FILTER_TEXT","TEXT_FILES_FILTER_TEXT"]. An empty vector
        // is possible when only report types outside the full set appear.
        Vector<String> descriptions = new Vector<String>();
    
        if(lannovan_seen) {
          descriptions.add("LANNOVAN_FILES_FILTER_TEXT");
        }
        if(text_seen) {
          if(descriptions.size() != 0) {
            descriptions.add("AND_FILTER_TEXT");
          }
          descriptions.add("TEXT_FILES_FILTER_TEXT");
        }
        if(image_seen) {
          if(descriptions.size() != 0) {
            descriptions.add("AND_FILTER_TEXT");
          }
          descriptions.add("IMAGE_ICON_FILES_FILTER_TEXT");
        }
        if(script_seen) {
          if(descriptions.size() != 0) {
            descriptions.add("AND_FILTER_TEXT");
          }
          descriptions.add("SCRIPT_FILES_FILTER_TEXT");
        }
        if(mdb_seen) {
          if(descriptions.size() != 0) {
            descriptions.add("AND_FILTER_TEXT");
          }
          descriptions.add("ACCESS_DATABASES_FILTER_TEXT");
        }
        if(pdx_seen) {
          if(descriptions.size() != 0) {
            descriptions.add("AND_FILTER_TEXT");
          }
          descriptions.add("PARADOX_DATABASES_FILTER_TEXT");
        }
        getExtensionFilter().setDescription(descriptions);
      }
    }

    addFileFilters();
  }

  public int File_Mask_Length() {
  		return Max_File_Mask_Length;
  }

  /**
   * Returns the file masks set on the file chooser,
   * separated by spaces
   *
   * @return String
   */
  public String getFileMask() {
    // Masks are returned without their "*." prefix, so setting "*.str *.dtm" returns "str dtm".
    String result = "";
    for(int i=0; i < fileMasks.size(); i++) {
      if(i > 0) {
        result += " ";
      }
      result += (fileMasks.get(i));
    }
    return result;
  }

  /**
   * Sets the accessMode to read or write
   * @param mode String
   */
  public void setFileAccess(String mode) {
    fileAccessMode = mode;
  }

  /**
   * returns read or write
   * @return String
   */
  public String getFileAccess() {
    return fileAccessMode;
  }

  /**
   * Set the browser type. Valid values are: file, directory and
   * files_and_directories
   *
   * @param value
   */
  public void setBrowserType(String value) {
    browserType = value;
    addFileFilters();
  }

  /**
   * Gets the browser type. Valid values are: file, directory and
   * files_and_directories
   *
   * @return String
   */
  public String getBrowserType() {
    return browserType;
  }

  /**
   * set by client java. Sets the desire to use the plugins handler for
   * file types like STR, OBS and DTM.
   */
  public void setUsingPluginAlias(String value) {
    // Only the exact string "true" enables the alias. It applies to later setFileMask calls only.
    usingPluginsAlias = value.equals("true");
  }

  /**
   * This is for the client java to poke its own settings
   * into the file browser
   */
  public void addFileFilters() {
    if(browserType.equalsIgnoreCase("directory")) {
      setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }

    else {
      if(browserType.equalsIgnoreCase("files_and_directories")) {
        setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
      }

      // With no masks, accept-all is offered except for plugins in write mode. An accept-all
      // selection is then replaced by allKnownFilter.
      if(fileMasks.size() == 0) {

        // Accept all files, unless plugins are used in write mode.

        if(!usingPlugins || getFileAccess().equalsIgnoreCase("read")) {
          addChoosableFileFilter(getAcceptAllFileFilter());
          if(getFileFilter() == getAcceptAllFileFilter() &&
              allKnownFilter != null) {
            setFileFilter(allKnownFilter);
          }
          else {
          	setFileFilter(getAcceptAllFileFilter());
          }
        }
      }

      else {
        // The current filter is captured before setAcceptAllFileFilterUsed, which can change it,
        // so it can be restored afterwards.
        FileFilter defaultFilter = getFileFilter();

        if(getFileAccess().equalsIgnoreCase("read")) {
          setAcceptAllFileFilterUsed(true);
        }
        else {
          setAcceptAllFileFilterUsed(false);
        }

        if(extensionFilter != null) {
          addChoosableFileFilter(getExtensionFilter());
          setFileFilter(getExtensionFilter());
        }
        else {
          // Only set the default file filter to all known files, if another
          // filter is not already the current one.
          if(getFileFilter() == getAcceptAllFileFilter()) {
            if(allKnownFilter != null) {
              setFileFilter(allKnownFilter);
            }
            else if(defaultFilter != null) {
              setFileFilter(defaultFilter);
            }
          }
        }
      }
    }
  }

  /**
   * In write mode, adjusts the extension of the selected file to
   * match the new filter when the file lies in the current directory.
   */
  public void setFileFilter(javax.swing.filechooser.FileFilter filter) {
    // The selected file is read before the filter changes so its old name can be rewritten. A null
    // access mode is allowed, for example if the superclass constructor calls this override before
    // fields are assigned. Only write mode renames.
    File file = super.getSelectedFile();
    super.setFileFilter(filter);
    if (getFileAccess() != null &&
      getFileAccess().equalsIgnoreCase("write") &&
      file != null) {
      String new_name = getDefaultFilenameWithExt( file.getAbsolutePath() );
      // The new name is applied only when the file sits in the current directory, compared
      // case-insensitively. Files chosen elsewhere keep their name.
      if(file.getParent() != null &&
         getCurrentDirectory().getAbsolutePath() != null &&
         file.getParent().equalsIgnoreCase( getCurrentDirectory().getAbsolutePath() ) ) {
          setSelectedFile( getFileSystemView().createFileObject(new_name));
      }
    }
  }

  /**
   * ExtensionFileFilters match on their MLT key and other filters on their displayed description,
   * both by substring. The first match wins, and false means nothing changed.
   */
  public boolean setFileFilterByDescription(String description ) {
    boolean result = false;
    String strFilter = "";
    FileFilter[] filters = getChoosableFileFilters();
    for(int i = 0; i < filters.length; i++) {
        if(filters[i] instanceof ExtensionFileFilter) {
          strFilter = ((ExtensionFileFilter)filters[i]).getDescriptionMLTKey();
          if(strFilter.contains(description.subSequence(0,description.length()) ) ) {
            setFileFilter(filters[i]);
            result = true;
            break;
          }
        }
        else {
          strFilter = filters[i].getDescription();
          if(strFilter.contains(description.subSequence(0,description.length()) ) ) {
            setFileFilter(filters[i]);
            result = true;
            break;
          }
        }
    }
    return result;
  }

  /**
   * Sets the files of type label to the translated
   * version of Save as type:.
   */
  public void setSaveAsTypeLabel() {
    // This finds the label by the UI default "files of type" text. It has no effect once
    // setTranslatedText has already replaced that text.
    setTranslatedLabelText(this,UIManager.getString("FileChooser.filesOfTypeLabelText"),translatedSaveAsTypeText);
  }
  /**
   * Gets the current file selection settings. Will return a single file
   * name if not in multiple file mode, and a list of file names separated
   * by semicolon if in multiple file mode.
   *
   * @return String
   */
  public String getCurrentValue() {
    // This has side effects. It parses the name field of the BasicFileChooserUI, which the cast
    // requires, and replaces the selection with what it finds. Relative names resolve against the
    // current directory. The result is absolute paths joined by ";", or "" if nothing is selected.
    String fileList = "";
    BasicFileChooserUI fcUI = (BasicFileChooserUI)getUI();
    File dir = getCurrentDirectory();
    FileSystemView fs = getFileSystemView();
    String selectedFileNames = fcUI.getFileName();

    if(!isMultiSelectionEnabled()) {
      if(selectedFileNames != null && !selectedFileNames.equals("")) {
        selectedFileNames = selectedFileNames.trim();
        File fileSelected = fs.createFileObject( selectedFileNames );
        if(!fileSelected.isAbsolute()) {
          fileSelected = fs.createFileObject(dir,selectedFileNames);
        }
        setSelectedFile( fileSelected );
      }
    }

    else if(selectedFileNames != null) {
      StringTokenizer st = new StringTokenizer(selectedFileNames,";");
      int count = st.countTokens();
      File[] fileSelected = new File[count];
      for(int i = 0;i < count;i++) {
        String fileName = st.nextToken();
        if(fileName != null && !fileName.equals("")) {
          fileName = fileName.trim();
          fileSelected[i] = fs.createFileObject( fileName );
          if(!fileSelected[i].isAbsolute()) {
            fileSelected[i] = fs.createFileObject(dir,fileName);
          }
        }
      }
      setSelectedFiles( fileSelected );
    }

    if(isMultiSelectionEnabled()) {
      File[] selectedFiles = getSelectedFiles();
      for(int i = 0; i < selectedFiles.length; i++) {
        fileList += selectedFiles[i].getAbsolutePath();
        if(i < selectedFiles.length - 1) {
          fileList += ";";
        }
      }
    }
    else {
      File selectedFile = getSelectedFile();
      if(selectedFile != null) {
        fileList += selectedFile.getAbsolutePath();
      }
    }
    return fileList;
  }

  /**
   * Handles the fileselection settings on the GUI. A list of files
   * can be set by separating the files with a semicolon (;)
   *
   * @param value
   */
  public void setCurrentValue(String value) {
    // One token means the whole value, untrimmed, becomes the file, so "a.str;" yields the file
    // "a.str;". An empty value gives zero tokens and an empty selection.
    StringTokenizer st = new StringTokenizer(value,";");
    if(st.countTokens() == 1) {
      setSelectedFile(new File(value));
    }
    else {
      int count = st.countTokens();
      File[] selectedFiles = new File[count];
      for(int i = 0; i < count; i++) {
        selectedFiles[i] = new File(st.nextToken());
      }
      setSelectedFiles(selectedFiles);
    }
  }

  /**
   * Set the flag as to whether this object has been validated
   */
  public void setValidated(boolean flag) {
    this.validated = flag;
  }

  /**
   * Get the flag as to whether this object has been validated
   */
  public boolean isValidated() {
    return this.validated;
  }

  /**
   * return the GuidoValidation object for this object
   */
  public GuidoValidation getValidation() {
    return validation;
  }

  /**
   * validate the value of this object according to what has
   * been defined in the GuidoValidation object
   */
  public boolean isGuidoValid() {
    // A widget that does not accept input always counts as valid.
    if(isInputAllowed()) {
      getValidation().validate(getCurrentValue());
    }
    else {
      setValidated(true);
    }
    return isValidated();
  }

  /**
   * Return the GuidoObject that this object is an
   * instance of
   *
   * @return GuidoObject
   */
  public GuidoObject getObject() {
    return GuidoObjectHelper.getObject(this);
  }

  /**
   * Returns the layout constraint of this object
   * @return String
   */
  public String getLayoutConstraint() {
    // Any object can be stored by setLayoutConstraint, but this getter casts to String.
    return (String)layoutConstraint;
  }

  public void setLayoutConstraint(Object constraint) {
    layoutConstraint = constraint;
  }

  /**
   * Returns the procName (eg lvf, mgsmg) for this object
   *
   * @return String
   */
  public String getProcName() {
    return GuidoObjectHelper.getProcName(this);
  }

  /**
   * Returns the type of this object as defined in the Guido file
   *
   * @return String
   */
  public String getType_2() {
    return GuidoObjectHelper.getType(this);
  }

  public void setGuidoLabel(String newLabel) {
    label = GuidoObjectHelper.setGuidoLabel(this,newLabel);
  }

  /**
   * Returns the label for this object if it has one
   *
   * @return GuidoLabel
   */
  public GuidoLabel getGuidoLabel() {
    return label;
  }

  /**
   * Return the text on this object's label
   * @return String
   */
  public String getLabelText() {
    return GuidoObjectHelper.getLabelText(this);
  }

  /**
   * Method used to retrieve the mlt key for this object
   * from the client label
   *
   */
  public String getLabelMLTKey() {
    return GuidoObjectHelper.getLabelMLTKey(this);
  }

  /**
   * Set the desired width of this object as measured in number of
   * 'base characters', where the base character has the average
   * width of the base font
   */
  public void setWidthBaseChar(double x) {
    sizer.setWidthBaseChar(x);
  }

  public double getWidthBaseChar() {
    return sizer.getWidthBaseChar();
  }

  public void setHeightBaseChar(double y) {
    sizer.setHeightBaseChar(y);
  }

  public double getHeightBaseChar() {
    return sizer.getHeightBaseChar();
  }

  public Dimension getSuperPreferredSize() {
    return super.getPreferredSize();
  }

  public Dimension getPreferredSize() {
    return sizer.getPreferredSize();
  }

  /**
   * Minimum and maximum both follow the sizer's preferred size, which keeps the widget at a fixed
   * size.
   */
  public Dimension getMinimumSize() {
    return getPreferredSize();
  }
  
  public Dimension getMaximumSize() {
    return getPreferredSize();
  }

  public void setPreferredSize(Dimension d) {
    super.setPreferredSize(d);
    sizer.setSizeChanged(true);
  }
  
  /**
   * Sets the font style to the gui widget
   * Style: Bold/Italic/Normal
   *
   * @param		style string
   */
  public void setFontStyle(String style) {
    GuidoObjectHelper.setFontStyle(this, style);
  }

  /**
   * Gets the font style of the gui widget
   *
   * @return String
   */
  public String getFontStyle() {
    return GuidoObjectHelper.getFontStyle(this);
  }

  /**
   * create a Guidotooltip
   *
   */
  public JToolTip createToolTip() {
    return GuidoObjectHelper.createToolTip(this);
  }

  /**
   * create a Guidotooltiplocation
   *
   */
  public Point getToolTipLocation(MouseEvent me) {
    return GuidoObjectHelper.getToolTipLocation(this, me);
  }

  public String getToolTipText() {
  	return GuidoObjectHelper.getToolTipText(this,super.getToolTipText());
  }

  public String getToolTipText(MouseEvent me) {
    return GuidoObjectHelper.getToolTipText(this,super.getToolTipText());
  }

  /**
   * Set whether or not this widget allows input.
   */
  public void setInputAllowed(boolean b) {
    // A disabled widget may change its layout, so the parent is revalidated and repainted.
    GuidoContainerHelper.setInputAllowed(this,b);
    if (!b) {
      Component p = getParent();
      if (p != null) {
        p.invalidate();
        p.validate();
        p.repaint();
      }
    }
  }

  /**
   * to determine if the required file exists
   */
  public boolean IsFileExists( String fileName )
  {
  		File file = getFileSystemView().createFileObject( fileName );
  		return file.exists();
  }
  /**
   * return whether this object allows input from the user
   */
  public boolean isInputAllowed() {
    return GuidoContainerHelper.isInputAllowed(this);
  }

  /**
   * Sets another GuidoObject as the dependent of this object
   *
   * @param		obj the GuidoObject which is to mark as the dependent
   * of this object
   */
  public void setDependent(Object obj) {
    if(!dependentSet) {
      dependentSet = true;
    }
    if(obj instanceof GuidoObject) {
      addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().
                           getGuidoDependencyListener());
    }
  }

  public void addGuidoListener(GuidoEventListener l) {
    guidoEventHandler.addGuidoListener(l);
  }

  public void removeGuidoListener(GuidoEventListener l) {
    guidoEventHandler.removeGuidoListener(l);
  }

  public void fireGuidoActionEvent(String type) {
    guidoEventHandler.fireGuidoActionEvent(type);
  }

  public void fireGuidoDependencyEvent() {
    guidoEventHandler.fireGuidoDependencyEvent();
  }

  public void fireGuidoValidationEvent() {
    guidoEventHandler.fireGuidoValidationEvent();
  }

  public GuidoEventHandler getGuidoEventHandler() {
    return guidoEventHandler;
  }

  public Ancestry getAncestry() {
    if(ancestry == null) {
      ancestry = new GuidoAncestry(this);
    }
    return ancestry;
  }

  /**
   * Clean up state ready for being garbage collected
   */
  public void guidoObjectCleanup() {
    GuidoObjectHelper.guidoObjectCleanup(this);
    if( guidoEventHandler != null )
      guidoEventHandler = guidoEventHandler.cleanup();

    // Leave ancestry to be freed by the gc
  }

  /**
   * argv must hold at least the object name and a method name. Object, widget and file chooser
   * methods are tried in that order, and the first handler wins.
   */
  public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
    argv[0].toString();
    String cmd = argv[1].toString();
    if(GuidoObjectHelper.processObjectMethods(interp, argv, this)) {
      return;
    }
    if(GuidoWidgetHelper.processWidgetMethods(interp, argv, this)) {
      return;
    }
    if(processFileChooserMethods(interp, argv)) {
      return;
    }
    throw new GuidoUnknownMethodException(interp, "GuidoFileChooser", getName(), cmd);
  }

  public void readConfig(BufferedReader in) throws IOException {
  }

  public void writeConfig(PrintWriter out,int indent) throws IOException {
  }

  /**
   * The handler is null only during construction, before it is assigned. After that, the chooser's
   * own approveButtonText property is never updated and only the cached button's text changes.
   * With MLT present, the text is treated as a translation key.
   */
  public void setApproveButtonText( String approveButtonText ) {
    
    if(approve_button_text_handler != null) {
      if(ClientManager.getMLT() != null) {
        ClientManager.getMLT().registerGuidoTranslation(approveButtonText,approve_button_text_handler);
      }
      else {
       approve_button_text_handler.applyTranslatedText(approveButtonText);
      }
    }
    else {
      super.setApproveButtonText(approveButtonText);
    }
  }

  // Protected methods
  /**
   * Handles filechooser applicable tcl methods
   */
  protected boolean processFileChooserMethods(Interp interp, TclObject[] argv)
                                                throws TclException {
    boolean processed = true;
    argv[0].toString();
    String cmd = argv[1].toString();
    if(cmd.equals("setFileMask")) {
      // Each argument from the third on is applied in turn. Because every call resets the
      // choosable filters, only the last mask's filters remain, while fileMasks accumulates all of
      // them.
      if(argv.length < 3) {
        throw new GuidoInvalidSignatureException(interp,"setTranslate",getType_2(),getName(),Guido.getMethodSignature("setFileMask"));
      }

      for(int i = 2; i < argv.length; i++) {
        setFileMask(argv[i].toString());
      }
    }
    else if(cmd.equals("getFileMask")) {
      if(argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp,"setTranslate",getType_2(),getName(),Guido.getMethodSignature("getFileMask"));
      }
      interp.setResult(TclString.newInstance(String.valueOf(getFileMask())));
    }
    else if(cmd.equals("setMultipleSelection")) {
      if(argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp,"setTranslate",getType_2(),getName(),Guido.getMethodSignature("setMultipleSelection"));
      }
      setMultiSelectionEnabled(Guido.stringToBoolean(argv[2].toString()));
    }
    else if(cmd.equals("setUsingPluginAlias")) {
      if(argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp,"setTranslate",getType_2(),getName(),Guido.getMethodSignature("setUsingPluginAlias"));
      }
      setUsingPluginAlias(argv[2].toString());
    }
    else if(cmd.equals("setBrowserType")) {
      if(argv.length != 3) {
        throw new GuidoInvalidSignatureException(interp,"setTranslate",getType_2(),getName(),Guido.getMethodSignature("setBrowserType"));
      }
      setBrowserType(argv[2].toString());
    }
    else if(cmd.equals("isFileExists") ) {
      if(argv.length != 2) {
        throw new GuidoInvalidSignatureException(interp,"isFileExists",getType_2(),getName(),Guido.getMethodSignature("isFileExists"));
      }
      // The current value is tested through the chooser's file system view.
      // Calling getCurrentValue also updates the selection.
      interp.setResult(TclString.newInstance(String.valueOf(IsFileExists(getCurrentValue()))));
    }
    else {
      processed = false;
    }
    return processed;
  }

  /**
   * Selects the lexically smallest name strictly greater than the prefix, case-sensitive.
   * Directories are skipped unless directory selection is enabled. With prefix "pit" and files
   * "abc","pit2.str","pit1.str", it picks "pit1.str". A name equal to the prefix is not chosen.
   */
  protected void selectNearestMatch(String prefix) {
    if(fileList != null && prefix != null) {
      String bestName = null;
      int bestIndex = -1;
      ListModel model = fileList.getModel();
      for(int index = 0; index < model.getSize(); index++) {
        File file = (File)model.getElementAt(index);
        if( !file.isDirectory() || isDirectorySelectionEnabled() ) {
          String fileName = file.getName();
          if(prefix.compareTo(fileName) < 0 &&
             (bestName == null || fileName.compareTo(bestName) < 0)) {
            bestName = fileName;
            bestIndex = index;
          }
        }
      }

      if(bestIndex >= 0){
        fileList.setSelectionInterval(bestIndex,bestIndex);
      }
    }
  }

  protected void traverseTree() {

    // First set the approve button text temporarily so that
    // traverseTree can recognise and cache the approve button.
    String oldText = getApproveButtonText();
    // Must run while approve_button_text_handler is still null, so setApproveButtonText goes
    // straight to JFileChooser and the button really shows "APPROVE" for traverseTree to find.
    // Once the handler is assigned, the text would go through translation instead.
    setApproveButtonText("APPROVE");
    traverseTree(this);
    setApproveButtonText(oldText);
  }

  /**
   * JButton, JTextField and JList are tested before Container, so their children are not visited.
   * If several text fields or lists exist, the last one found is cached. "Cancel" is matched as
   * literal text, and buttons without text are made non-default.
   */
  protected void traverseTree(Component c) {
    if(c instanceof JButton) {
      JButton button = (JButton)c;
      String buttonText = button.getText();
      if(buttonText == null) {
        button.setDefaultCapable(false);
      }
      else if(buttonText.equals("APPROVE")) {
        approveButton = button;
      }
      else if(buttonText.equals("Cancel")) {
        button.setDefaultCapable(false);
        cancelButton = button;
      } else if(buttonText.equals("")) {
	button.setDefaultCapable(false);
      }
    }

    else if(c instanceof JTextField) {
      fileNameField = (JTextField)c;
    }

    else if(c instanceof JList) {
      fileList = (JList)c;
      fileList.addKeyListener(new KeyAdapter() {
        public void keyTyped(KeyEvent e) {
          // A single typed letter or digit jumps to the first name sorting after it. Typing "p"
          // selects the smallest name above "p", which may start with a later letter.
          if(Character.isLetterOrDigit(e.getKeyChar())) {
            selectNearestMatch(String.valueOf(e.getKeyChar()));
          }
        }
      });
    }

    else if(c instanceof Container) {
      Container container = (Container)c;
      for(int i = 0; i < container.getComponentCount(); i++) {
        traverseTree(container.getComponent(i));
      }
    }
  }

  protected void init() {

    ActionListener applyListener =
      new ActionListener() {
      public void actionPerformed(ActionEvent e) {

        // Several files are folded into one File, named by joining the names with ";" under the
        // first file's parent. For example, /d/a.str and /d/b.str give File("/d", "a.str;b.str").
        if(isMultiSelectionEnabled()) {
          File[] files = getSelectedFiles();

          if(files.length > 0) {
            String parent = files[0].getParent();
            String child = files[0].getName();
            for(int i = 1; i < files.length; i++) {
              child  += ";" + files[i].getName();
            }
            File file = new File(parent,child);
            setSelectedFile(file);
            approveSelection();
          }
          else {
            Messager.warning("FILE_NOT_SELECTED");
          }
        }
        else {
          File selectedFile = getSelectedFile();
          if(selectedFile != null) {
            setSelectedFile(selectedFile);
            approveSelection();
          }
          else {
            Messager.warning("FILE_NOT_SELECTED");
          }
        }
      }
    };

    ActionListener cancelListener =
      new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelSelection();
      }
    };

    // 27 and 10 are the AWT key codes for Escape and Enter. The pressed-Escape binding is replaced
    // by one on key release that works anywhere in the focused window.
    unregisterKeyboardAction(KeyStroke.getKeyStroke(27,0));

    registerKeyboardAction(cancelListener,KeyStroke.getKeyStroke(27,0,true),JComponent.WHEN_IN_FOCUSED_WINDOW);

    registerKeyboardAction(applyListener,KeyStroke.getKeyStroke(10,0,true),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

    // Sets the key bindings of the apply and cancel actions
    // If such actions are found they overwrite the default ones
    HashMap<String, String> keymap =
      ClientManager.getCustomisedKeyActionsMap();

    Iterator it = keymap.keySet().iterator();
    while(it.hasNext()) {
      String key = (String)it.next();
      // Only the key code is kept, so any modifiers in the configured key string are dropped.
      // "ctrl ENTER" binds plain Enter release. Custom bindings replace the defaults because they
      // use the same release keystroke.
      int keyCode = KeyStroke.getKeyStroke(key).getKeyCode();

      String value = keymap.get(key);
      if(StringUtils.equals(value,"APPLY")) {
        registerKeyboardAction(applyListener,KeyStroke.getKeyStroke(keyCode,0,true),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      }
      else if(StringUtils.equals(value,"CANCEL")) {
        registerKeyboardAction(cancelListener,KeyStroke.getKeyStroke(keyCode,0,true),JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      }
    }
  }

  protected ExtensionFileFilter getExtensionFilter() {
    if(extensionFilter == null) {
      extensionFilter = new ExtensionFileFilter();
    }
    return extensionFilter;
  }

  /**
   * Only changes names when plugins are in use. First it strips an extension from the last segment
   * only, then appends the first mask of the plugin whose filter is the current one (matched by
   * identity). For example, "/d/pit.str" with masks {"abc","xyz"} gives "/d/pit.abc". With the
   * accept-all or all-known filter, or no matching plugin, the result is "/d/pit".
   */
  private String getDefaultFilenameWithExt(String filename) {
    if(usingPlugins) {
      int sepIndex = filename.lastIndexOf(java.io.File.separatorChar);
      int extIndex = filename.lastIndexOf('.');
      if (extIndex != -1) {
        if (sepIndex != -1) {
          if (extIndex > sepIndex) {
            filename = filename.substring(0,extIndex);
          }
        } else {
          filename = filename.substring(0,extIndex);
        }
      }
      if (getFileFilter() != getAcceptAllFileFilter() &&
        getFileFilter() != allKnownFilter) {
        FormatPlugin[] plugins = null;
        if(getFileAccess().equalsIgnoreCase("read")) {
          plugins = PluginManager.getInstance().getReaderPlugins();
        } else {
          plugins = PluginManager.getInstance().getWriterPlugins();
        }
        FormatPlugin plugin = null;
        for(int i = 0; i < plugins.length; i++) {
          if(plugins[i].getFileFilter() == getFileFilter()) {
            plugin = plugins[i];
            break;
          }
        }
        if(plugin != null) {
          String[] filemasks = plugin.getFileMasks();
          filename += "." + filemasks[0];
        }
        return filename;
      } else {
        return filename;
      }
    } else {
      return filename;
    }
  }

  /**
   * Without an MLT service nothing is registered and the English defaults remain.
   */
  public void getTranslatedText() {
    if (file_chooser_text_handler != null && ClientManager.getMLT() != null) {
      ClientManager.getMLT().registerGuidoTranslation("FILE_CHOOSER_TEXT",file_chooser_text_handler);
    }
  }

  /**
   * A label or button is matched by its current text, which must still equal the UI default, so
   * each text can be replaced only once. The return leaves only the current level of recursion, so
   * a match inside a nested container does not stop the scan of outer siblings.
   */
  private void setTranslatedLabelText(Container c,String old_label,String new_label) {
    int num_components = c.getComponentCount();
    for (int i = 0;i < num_components; i++) {
      Component object = c.getComponent(i);
      if (object instanceof JLabel) {
        if (old_label.equals((((JLabel)object).getText()))) {
        	((JLabel)object).setText(new_label);
        	return;
        }
      }
      else if (object instanceof JButton) {
        if (old_label.equals((((JButton)object).getText()))) {
               ((JButton)object).setText(new_label);
               return;
        }
      }
      else if (object instanceof Container) {
        setTranslatedLabelText((Container)object,old_label,new_label);
      }
    }
  }

  /**
   * Fields are semicolon-separated in a fixed order: look in, file name, files of type, save as
   * type, open, save, cancel. Labels get a ":" appended and buttons do not. StringTokenizer drops
   * empty fields, so "a;;b" gives "b" the file-name slot. Fields past the seventh are ignored.
   */
  private void setTranslatedText(String text) {
    int tok_no = 0;
    StringTokenizer t = new StringTokenizer(text,";");
    while(t.hasMoreTokens()) {
      String token = t.nextToken();
      switch (tok_no++) {
        case LOOK_IN_TEXT:
          setTranslatedLabelText(this,UIManager.getString("FileChooser.lookInLabelText"),token+":");
        break;
        case FILE_NAME_TEXT:
          setTranslatedLabelText(this,UIManager.getString("FileChooser.fileNameLabelText"),token+":");
        break;
        case FILES_OF_TYPE_TEXT:
          setTranslatedLabelText(this,UIManager.getString("FileChooser.filesOfTypeLabelText"),token+":");
	      break;
        case SAVE_AS_TYPE_TEXT:
	      translatedSaveAsTypeText =  token+":";
	      break;
        case OPEN_TEXT:
          setTranslatedLabelText(this,UIManager.getString("FileChooser.openButtonText"),token);
	      break;
        case SAVE_TEXT:
          setTranslatedLabelText(this,UIManager.getString("FileChooser.saveButtonText"),token);
	      break;
	case CANCEL_TEXT:
          setTranslatedLabelText(this,UIManager.getString("FileChooser.cancelButtonText"),token);
	      break;
        default:
	      break;
      }
    }
  }

  /**
   * If the last path segment has no extension, the name is rebuilt with the current plugin
   * filter's extension and stored back. setSelectedFile is only called when the name changes, so
   * repeated calls settle. With a filter whose first mask is "abc", "/d/pit" becomes "/d/pit.abc".
   * "/my.dir/pit" also counts as having no extension, because the dot lies before the last
   * separator.
   */
  public File getSelectedFile() {
  	File result = super.getSelectedFile();
        if(result == null) {
            return null;
        }
  	String pathname = result.getAbsolutePath();
  	int sepIndex = pathname.lastIndexOf(java.io.File.separatorChar);
  	int extIndex = pathname.lastIndexOf('.');
  	if ( extIndex == -1 || extIndex < sepIndex) {
  		pathname = getDefaultFilenameWithExt(pathname);
  		File newFile = getFileSystemView().createFileObject(pathname);
  		if (!newFile.equals(result)) {
  			result = newFile;
  			setSelectedFile(result);
  		}
  	}
  	return result;	
  }
  	
  private Map<String, Object> guido_properties =
    new HashMap<String, Object>();

  public void setGuidoProperty(String key, Object value) {
    guido_properties.put(key, value);
  }
  
  public Object getGuidoProperty(String key) {
    return guido_properties.get(key);
  }
  
  public void clearGuidoProperties() {
    guido_properties.clear();
  }
}
