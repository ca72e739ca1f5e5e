/*
 * A scriptable form field that pairs a text box with a browse button and keeps its value as a
 * QualifiedFilename. Tcl scripts configure it through cmdProc, which tries the shared helper
 * dispatchers in turn and then processFileBrowserFieldMethods. Pressing the button runs
 * showBrowser, which sets up the shared chooser from the current path and mask, shows it in a
 * modal dialog and turns the selection back into field text. Optional linked id, type and
 * extension widgets hold parts of the name. setCurrentValue splits those parts out, and
 * getCurrentPath and getCurrentValue put them back.
 */
package com.lannovan.guido;

import com.smg.util.AbstractFileSystemView;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.dman.FormatPlugin;
import com.lannovan.dman.PluginManager;
import com.lannovan.dman.QualifiedFilename;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SSIGUIFormDialog;
import com.lannovan.gui.StringPreviewer;
import com.lannovan.gui.SwingTools;
import com.lannovan.util.ExtensionFileFilter;
import com.lannovan.util.TimedOutException;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Represents a file chooser field. This field is represented by a
 * text field and a button. The user may choose either to type
 * the filename in or use a file chooser to select the file.
 * <p>
 * If an id or type link field is set, this field shows only part
 * of a complete lannovan filename; the remaining parts are held in
 * the linked fields.
 * <p>
 * The class stores the filename as a qualified (plugin) filename
 * of the form:
 * <br>([prefix:])*([/path/]filename)
 */
public class GuidoFileBrowserField extends GuidoBrowser
        implements Command, GuidoLegacyCallbackWidget
{
    /**
     * Read and written only through the GuidoLegacyCallbackWidget getters and setters below; no
     * other code in this class reads these five flags.
     */
    private boolean legacyAction = false;
    private boolean legacyDependency = false;
    private boolean legacyValidation = false;
    private boolean legacyFocusGainedAction = false;
    private boolean legacyFocusLostAction   = false;

    /**
     * Set only by setFileMask, which clears it and then sets it when a mask token names a plugin
     * type; it selects the plugin branches in showBrowser and getCurrentValue.
     */
    private boolean usingPlugins  = false;
    /**
     * Compared against "read" and "write". In read mode setCurrentValue replaces the whole
     * qualified name, and in write mode it keeps the existing prefixes.
     */
    protected String fileAccessMode = "read";
    /**
     * The value "directory" picks the directory dialog title; the value is also passed to the
     * chooser as is.
     */
    protected String browserType = "file";
    /**
     * May hold a rewritten form of what the script passed, since setFileMask expands the "reports"
     * keyword into a list of masks.
     */
    protected String fileMask    = null;
    /**
     * When true, getCurrentValue may add a missing extension; when false, both getCurrentValue and
     * setCurrentValue strip an extension found in the mask.
     */
    protected boolean extension  = true;
    /**
     * True only when the SSI option exists and reads exactly "on"; the null test comes first so
     * equals is never called on a missing option.
     */
    protected boolean usingPluginsAlias = (ClientManager.getSSIOption("use_plugin_file_browser") != null) && (ClientManager.getSSIOption("use_plugin_file_browser").equals("on"));
	/**
	 * Filled lazily by getAbstractFileSystemView or getFileChooser; getStartDir and parts of
	 * showBrowser read the field directly, so they see null until one of those has run.
	 */
	protected AbstractFileSystemView afsv = null;
	/**
	 * Comes from ClientManager on first use and is configured again on every showBrowser call, so
	 * settings from an earlier call carry over unless overwritten.
	 */
	protected GuidoFileChooser file_chooser = null;
    protected String start_dir = null;
    /**
     * Names of linked widgets; the matching widget fields cache the lookups made by getIDField and
     * getTypeField.
     */
    protected String type_field_name = null;
    protected String extension_field_name = null;
    protected GuidoWidget type_field = null;
    protected String id_field_name = null;
    /**
     * Stored with a space on each side, so setCurrentValue can test " ext " and match whole words
     * only.
     */
    protected String linkException = null;
    protected GuidoWidget id_field = null;
    /**
     * Built fresh in each showBrowser call and disposed and nulled at its end; the chooser's
     * action listener hides it to end the modal wait.
     */
    protected GuidoForm dialog = null;
    /**
     * Written by the chooser's action listener while the modal dialog is up, and read once
     * setVisible(true) returns.
     */
    protected int returnValue = JFileChooser.CANCEL_OPTION;
    /**
     * Set by the Tcl method "absolutePath"; no shown code sets it back to false.
     */
    protected boolean returnAbsolutePath = false;

    /**
     * Routes a press of the browse button to showBrowser.
     */
    class BrowserActionListener
            implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            showBrowser();
        }
    };
    /**
     * Constructs a GuidoFileBrowserField field.
     */
    public GuidoFileBrowserField()
    {
        // Registering here means every constructor that calls this() gets a working browse button.
        addBrowserActionListener(new BrowserActionListener());
    }
    /**
     * Constructs a Jacl object.
     *
     * @param interp - current Tcl interpreter
     * @param name - name of new object
     * @param classInit - definition of the object command
     * @exception TclException is thrown if an error occurs in
     *      declaration of the object command
     */
    public GuidoFileBrowserField(Interp interp, String name, TclObject classInit)
            throws TclException
        {
        // this() must run first so the button listener exists before the object command is
        // declared.
        this();
        // The inner text field takes the Tcl object name; jaclConstructor then declares the object
        // command and its TclException propagates to the caller.
        getBrowserField().setName(name);
        GuidoObjectHelper.jaclConstructor(this, interp, name, classInit);
    }
	/**
	 * Returns the cached server file system view, fetching it on first call; if ClientManager
	 * yields null the field stays null and the next call asks again.
	 */
	public AbstractFileSystemView getAbstractFileSystemView()
	{
		if(afsv == null)
		{
            afsv = ClientManager.getSharedInstance().getServerFileSystemView();
		}
		return afsv;
	}
	/**
	 * Besides returning the shared chooser, this primes afsv so later code that reads afsv
	 * directly finds it set.
	 */
	public GuidoFileChooser getFileChooser()
	{
		if(file_chooser == null)
		{
            file_chooser = ClientManager.getSharedInstance().getFileChooser();
			getAbstractFileSystemView();
		}
        return file_chooser;
	}

	/**
	 * Resolves the path through the server view when there is one, otherwise as a local
	 * java.io.File.
	 */
	public File getPathAsFile(String path)
	{
		AbstractFileSystemView afsv = getAbstractFileSystemView();
		if(afsv != null)
		{
			return afsv.createFileObject(path);
		}
		return new File(path);
	}

    /**
     * Returns the physical pathname represented by this field, including
     * the id and type parts held in the linked fields.
     */
    public String getCurrentPath()
    {
		String path = getCurrentValue();
        if(qualifiedFilename.isLannovanFilename())
        {
            path = qualifiedFilename.getPhysicalFilename();

            // Only names that do not end in a separator, dot or colon are treated as files here,
            // so directories and drives are returned unchanged.
            if (path!= null && isFile(path)) // file is not dir or drive
            {
                // A dot before the last separator belongs to a directory: for "/a.b/run" the
                // separator is at 4 and the dot at 2, so dotIndex becomes -1.
                int sepIndex = path.lastIndexOf(java.io.File.separator);
                int dotIndex = path.lastIndexOf('.');
                if (dotIndex < sepIndex)
                {
                    dotIndex = -1;
                }
                // Without an extension, append the id and type parts from the linked fields
                if ((dotIndex == -1) && (getIDField() != null))
                {
                    // With physical "/data/run", id "12" and type "str", the path grows to
                    // "/data/run12" and then "/data/run12.str".
                    path += getIDField().getCurrentValue();
                }
                if ((dotIndex == -1) && (getTypeField() != null))
                {
                    if (getFileExtensionFieldWidget() != null)
                    {
                        // The extension widget's value is appended as it stands, with no dot
                        // added, so it has to carry its own dot.
                        path += getFileExtensionFieldWidget().getCurrentValue();
                    }
                    else {
                        String fileType = getTypeField().getCurrentValue();
                        // A type value given with or without its dot ends up as a single dot, e.g.
                        // "str" and ".str" both give ".str".
                        path += (fileType.startsWith(".") ? fileType : "."+fileType);
                    }
                }
            }
        }
        else {
            path = qualifiedFilename.getPhysicalFilename();
        }

        return path;
    }

	/**
	 * Looks up the widget once and caches it; returns null when no id link is named or when the
	 * lookup finds nothing, and in that case it tries again on the next call.
	 */
	public GuidoWidget getIDField()
    {
    	if ((id_field == null) && (id_field_name != null))
    	{
    		id_field = (GuidoWidget)Guido.findComponentNamed(this, id_field_name);
    	}
    	return id_field;
    }

    /**
     * Unlike the id and type links, this widget is not cached and is looked up on every call.
     */
    public GuidoWidget getFileExtensionFieldWidget()
    {
    	if (extension_field_name != null)
    	{
    		return (GuidoWidget)Guido.findComponentNamed(this, extension_field_name);
    	}
    	return null;
    }

    /**
     * Cached like getIDField; a name set to the empty string is still looked up.
     */
    public GuidoWidget getTypeField()
    {
    	if ((type_field == null) && (type_field_name != null))
    	{
    		type_field = (GuidoWidget)Guido.findComponentNamed(this, type_field_name);
    	}
    	return type_field;
    }

    /**
     * A relative current path resolves against the server view when one is loaded, otherwise
     * against the local working directory.
     */
    public String getCurrentAbsolutePath()
    {
        File f = getPathAsFile(getCurrentPath());
        return f.getAbsolutePath();
    }

    public void showBrowser()
    {
    	// The superclass step runs before any chooser setup.
    	super.showBrowser();
        // Going through the getter also loads afsv, which later steps read directly.
        file_chooser = this.getFileChooser();

		file_chooser.setBrowserType(browserType);

        // The chooser takes the alias flag as the string "true" or "false".
        if (usingPluginsAlias)
        {
            file_chooser.setUsingPluginAlias("true");
        }
        else {
            file_chooser.setUsingPluginAlias("false");
        }

		file_chooser.setFileMask(fileMask);
        String currentPath = getCurrentPath();
        File currentFile = null;

        // With a current value the chooser opens at it; otherwise it opens at the start directory.
        if ((currentPath != null) && (currentPath.length() > 0))
        {
            // A path ending in "." gets a separator appended so it resolves as a directory, e.g.
            // "data/." becomes "data/./".
            if (currentPath.endsWith("."))
            {
                currentPath += java.io.File.separatorChar;
            }
            currentFile = getPathAsFile(currentPath).getAbsoluteFile();
            // The text up to and including the first colon is treated as a logical name; for
            // "DATA:run.str" fioMapFile gets "DATA:". If it has no translation and the file does
            // not exist, a warning is shown and the chooser opens in the home directory.
            if (currentPath.indexOf(":") != -1)
            {
                String mappedLogical = ClientManager.fioMapFile(currentPath.substring(0,currentPath.indexOf(":") + 1));
                if ((mappedLogical.equals("NO_TRANSLATION")) && (currentFile != null) && (!currentFile.exists()))
                {
                    Vector<Object> args = new Vector<Object>();
                    args.add(currentPath.substring(0,currentPath.indexOf(":")+1));
                    Messager.warning("LOGICAL_DIRECTORY_NOT_EXIST", args);
                    currentFile = afsv.getHomeDirectory().getAbsoluteFile();
                }
            }
            // currentFile is non-null here, because both assignments above produce a File.
            file_chooser.setCurrentDirectory(currentFile);

            // Only an existing regular file is preselected; a directory or a missing file clears
            // the selection.
            if (currentFile.isFile())
            {
                file_chooser.setSelectedFile(currentFile);
            }
            else {
            	file_chooser.setSelectedFile(null);
            }
        }
        else {
        	// getStartDir falls back to the home directory only when afsv is loaded; a null result
        	// leaves the chooser where it was.
        	String start_dir = getStartDir();
        	if (start_dir != null)
        	{
        		file_chooser.setCurrentDirectory(getPathAsFile(start_dir));
        		file_chooser.setSelectedFile(null);
        	}
            else {
                Messager.debug("Not implemented");
            }
        }

		// These defaults stay for any access mode other than "read" or "write": apply label,
		// generic title, no preview and an unchanged dialog type.
		String approveText = "FRM_APPLY_LABEL";
		String dialogTitle = "FILE_BROWSER_CHOOSE_A_FILE";
		boolean showPreview = false;

		if (browserType.equals("directory"))
		{
			approveText = "APP_OPEN_LABEL";
			dialogTitle	= "FILE_BROWSER_OPEN_A_DIRECTORY";
		}
		else if (getFileAccess().equals("read")) {
			approveText = "APP_OPEN_LABEL";
			dialogTitle = "FILE_BROWSER_OPEN_A_FILE";
 		    showPreview = true;
 		    file_chooser.setDialogType(javax.swing.JFileChooser.OPEN_DIALOG);
		}
		else if (getFileAccess().equals("write")) {
			approveText = "Save";
			dialogTitle = "FILE_BROWSER_SAVE_A_FILE";
            file_chooser.setSaveAsTypeLabel();
			showPreview = false;
            file_chooser.setDialogType(javax.swing.JFileChooser.SAVE_DIALOG);
		}

        // In plugin mode the chooser's filter is picked to match the current name or, with no
        // name, the access mode.
        if (isUsingPlugins())
		{
            if (currentFile != null)
            {
                boolean isLannovanFile = false;

                // Format prefixes are rewritten only when the name already has one.
                if (qualifiedFilename.getFormatPrefix() != null)
                {
                    // Only these two type values map to a format prefix. Any other value leaves
                    // isLannovanFile false and falls through to the filter search below.
                    if (qualifiedFilename.isLannovanFilename() && (getTypeField() != null) && (getTypeField() != null))
                    {
                        String fileType = getTypeField().getCurrentValue();
                        if (fileType.equals("Lannovan DTM Files"))
                        {
                            qualifiedFilename.setFormatPrefix("lannovan2dtm:");
                            isLannovanFile = true;
                        }
                        else if (fileType.equals("Lannovan String Files"))
                        {
                            qualifiedFilename.setFormatPrefix("lannovan2str:");
                            isLannovanFile = true;
                        }

                    }

                    // When a known format plugin owns the prefix, its filter is selected and the
                    // file name is put into the chooser. A BasicFileChooserUI gets the bare name
                    // in its name box; any other UI gets the file itself selected.
                    if (isLannovanFile)
                    {
                        FormatPlugin format = PluginManager.getInstance().getFormatPlugin(qualifiedFilename.getFormatPrefix());

                        if (format != null)
                        {
                            file_chooser.setFileFilter(format.getFileFilter());
                            if (file_chooser.getUI() instanceof BasicFileChooserUI)
                            {
                                BasicFileChooserUI fileChooserUI = (BasicFileChooserUI)file_chooser.getUI();
                                fileChooserUI.setFileName(currentFile.getName());
                            }
                            else {
                                file_chooser.setSelectedFile(currentFile);
                            }
                        }
                    }
                }

                // Falls back to the first choosable filter that both accepts the file and has a
                // description key equal to the type field's value. Every choosable filter must be
                // an ExtensionFileFilter for the cast below.
                if (!isLannovanFile && (getTypeField() != null))
                {
                    String fileType = getTypeField().getCurrentValue();

                    FileFilter[] filters = file_chooser.getChoosableFileFilters();

                    File existingFile;

                    existingFile = currentFile;

                    if (getFileExtensionFieldWidget() != null)
                    {
                        // Only the bare name plus the extension widget's value is tested, e.g.
                        // "run" and ".str" give "run.str"; the directory part is dropped for this
                        // test.
                        existingFile = new File (currentFile.getName() + getFileExtensionFieldWidget().getCurrentValue());
                    }

                    for (int i = 0; i < filters.length; ++i)
                    {
                        String fileTypeDesc = ((ExtensionFileFilter)filters[i]).getDescriptionMLTKey();

                        if (filters[i].accept(existingFile) && fileTypeDesc.equals(fileType))
                        {
                            file_chooser.setFileFilter(filters[i]);
                            file_chooser.setCurrentValue(currentPath);
                            break;
                        }
                    }
                }
            }
            else { // No file

                // With no current file, read mode shows the all-readable filter, and write mode
                // uses the type field's value as the filter description and clears the selection.
                if (getFileAccess().equals("read"))
                {
                    file_chooser.setFileFilterByDescription("ALL_LANNOVAN_READABLE_FILES_FILTER_TEXT");
                }
                else {
                    if (getTypeField() != null)
                    {
                        String strFileExtension = getTypeField().getCurrentValue();
                        file_chooser.setFileFilterByDescription( strFileExtension );
                        file_chooser.setSelectedFile( null );
                    }
                }
            }
        }
		file_chooser.setApproveButtonText(approveText);

		// Define the file chooser event action handlers
		file_chooser.addActionListener( new ActionListener()
		{
			// Approve and cancel both hide the modal dialog, which lets setVisible(true) below
			// return; any other command leaves returnValue as it was.
			public void actionPerformed(ActionEvent e)
			{
				if (e.getActionCommand().equals("ApproveSelection"))
				{
					returnValue = JFileChooser.APPROVE_OPTION;
					dialog.setVisible(false);
				}
				else if (e.getActionCommand().equals("CancelSelection"))
				{
					returnValue = JFileChooser.CANCEL_OPTION;
					dialog.setVisible(false);
				}
			}
		});

		StringPreviewer preview = null;

		// A preview accessory is built only for read mode; otherwise null is set, which removes
		// any accessory left from an earlier call.
		if (showPreview)
		{
			preview = new StringPreviewer(file_chooser);
		}
		file_chooser.setAccessory(preview);

 		// Climbs the parent chain until it reaches a JFrame or runs out. A JDialog met on the way
 		// becomes the owner and ends the loop.
 		Container parent = this.getParent();
 		// use nearest frame or dialog ancestor as owner of the chooser dialog
 		while (!((parent instanceof JFrame) || (parent == null)))
 		{
 			if (parent instanceof JDialog)
    	    {
 	        	dialog = new GuidoForm((JDialog)parent);
 				break;
    	    }
 			parent = parent.getParent();
 		}
		// Reached with a JFrame or null parent when no JDialog was found; a null owner gives an
		// unowned form.
		if ((parent instanceof JFrame) || (parent == null))
		{
			dialog = new GuidoForm((JFrame)parent);
		}

		// The icon is optional; if the resource is missing the dialog keeps its default icon.
		URL url = GuidoFrame.class.getResource("Resources/dummyIcon.png");
		if(url != null)
		{
			ImageIcon ico = new ImageIcon(url);
			dialog.setIconImage(ico.getImage());
		}
		// Modal, so setVisible(true) blocks until the listener hides the dialog.
		dialog.setModal(true);
		dialog.setGuidoLabel(dialogTitle);
		dialog.getContentPane().add(file_chooser);
		dialog.getRootPane().setDefaultButton(file_chooser.getApproveButton());
		dialog.addGuidoListener(file_chooser.getGuidoFormActionListener());
		SwingTools.fixJComboBoxEscapeKeyStroke(dialog.getContentPane());
		dialog.pack();
		// The width is the chooser's preferred width plus 50 and the height is fixed at 300,
		// replacing the size pack chose.
		dialog.setSize((int) file_chooser.getPreferredSize().getWidth() + 50, 300);

        dialog.setLocationRelativeTo(parent);

        // Collects the result text, with several files joined by ';'; it stays empty on cancel.
        String chooser_return = "";
        dialog.setVisible(true);
        // if cancelled, do nothing
        if( returnValue == JFileChooser.APPROVE_OPTION )
        {
        	File[] files;
            if (file_chooser.isMultiSelectionEnabled())
            {
                files = file_chooser.getSelectedFiles();
            }
            else {
                files = new File[1];
                files[0] = file_chooser.getSelectedFile();
            	// Copies the chosen filter into the type combo by taking the description text
            	// before " (": "DTM Files (*.dtm)" gives "DTM Files". The description has to
            	// contain " (" for this substring.
            	if (getTypeField() != null && (getTypeField() instanceof GuidoComboBox))
            		{
            		GuidoComboBox box = (GuidoComboBox)getTypeField();

            		String plugin = file_chooser.getFileFilter().getDescription();
            		plugin = plugin.substring(0,plugin.indexOf(" ("));

            		for (int i = 0; i < box.getItemCount(); i++)
            			{
            			String item = box.getInternalItemAt(i).toString();
            			if (item.equals(plugin))
            				{
            				box.setCurrentValue( item);
            				}
            			}
                }

            	// The value taken starts at the last dot, so "run.str" sets the extension combo to
            	// ".str", dot included.
            	if (files[0] != null && getFileExtensionFieldWidget() != null && (getFileExtensionFieldWidget() instanceof GuidoComboBox))
            	{
            		GuidoComboBox combo = (GuidoComboBox) getFileExtensionFieldWidget();
            		String str = files[0].getName();
            		int extIdx = filenameHasExtension(str);
            		if (extIdx != -1) combo.setCurrentValue(str.substring(extIdx));
            	}

            }

            for (int idx = 0; idx < files.length; idx++)
            {
            	File file = files[idx];
				// A null selection brings back a warning and the dialog until a file is chosen.
				// Cancel returns at once, before the field update and the dialog disposal below.
				while(file == null)
				{
					Messager.warning("FILE_NOT_SELECTED");
	 		        dialog.setVisible(true);
	 		        // if cancelled, do nothing
	 		        if( returnValue == JFileChooser.CANCEL_OPTION )
	 		        {
	 		        	return;
	 		        }
	 		        file = file_chooser.getSelectedFile();
				}
				String path = file.getAbsolutePath();

				// Finds a drive or logical prefix followed by a separator, first as ":\" and then
				// as ":/".
				int Pos_of_Slash = path.indexOf( ":\\" );
				if ( Pos_of_Slash == -1 ) Pos_of_Slash = path.indexOf( ":/" );

				if ( Pos_of_Slash != -1 )
					{
					String logical = path.substring( 0, Pos_of_Slash );
					// When the prefix is a known logical name, the separator after the colon is
					// removed: "DATA:/run.str" becomes "DATA:" + "run.str".
					if ( ClientManager.fioLogicalExists( logical+":" ) )
						{
						String New_Path = path.substring( 0, Pos_of_Slash+1) + path.substring( Pos_of_Slash+2, path.length());
						path = New_Path;
						}
					}

                // Ask the server for the relative form of the path unless the absolute path was requested
                DataBuffer dbuff = ClientManager.getDataBufferFactory().create();
                // With no buffer the path stays as is. In absolute mode the value just stored is
                // read back unchanged. A negative GetRelativePath result or a timeout keeps the
                // absolute path, and the buffer is disposed in every case that reaches the end of
                // this block.
                if(dbuff != null)
                {
                    try {
                        dbuff.setStringValue("AbsolutePath", path);
                        if(returnAbsolutePath)
                        {
                            path=dbuff.getStringValue("AbsolutePath");
                        }
                        else if(ExecServerFunction.exec("GetRelativePath", dbuff) >= 0)
                        {
                            path = dbuff.getStringValue("RelativePath");
                        }
                    }
                    catch(TimedOutException toe) {}
                    dbuff.dispose();
                }

                // A directory selection returns the single chosen path
                if (file_chooser.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
                {
                    // An empty relative path, meaning the base directory itself, becomes "."; the
                    // break keeps only the first selected directory.
                    if (path.length() == 0) {
                        path = ".";
                    }
                    chooser_return = path;
                    break;
                }

                // In read mode the path is parsed for any prefixes it carries.
                if (isUsingPlugins())
                {
                    if (getFileAccess().equals("read"))
                    {
                        qualifiedFilename = QualifiedFilename.getPluginQualifiedName(path);
                    }
                    else { // You're writing

                        // Determine the writer format from the selected file filter
                        qualifiedFilename = QualifiedFilename.getPluginQualifiedName(path);

                        // The writer plugin is found by object identity with the selected filter,
                        // so the chooser's filters must be the same instances the plugins return.
                        FormatPlugin plugins[] = null;

                        if (file_chooser.getFileFilter() instanceof ExtensionFileFilter)
                        {
                            ExtensionFileFilter selectedFilter = (ExtensionFileFilter) file_chooser.getFileFilter();

                            plugins = PluginManager.getInstance().getWriterPlugins();

                            FormatPlugin plugin = null;

                            for (int i = 0; i < plugins.length; ++i)
                            {
                                if (plugins[i].getFileFilter() == selectedFilter)
                                {
                                    plugin = plugins[i];
                                    break;
                                }
                            }

                            if (plugin != null)
                            {
                                // The format prefix is applied when the filter accepts the file or
                                // the plugin allows unknown extensions. Otherwise a warning names
                                // the plugin and the text after the last dot, or the whole path
                                // when there is no dot, and continue leaves this file out of the
                                // result.
                                if (selectedFilter.accept(file) || plugin.canSupportUnknownExtension())
                                {
                                    qualifiedFilename.setFormatPrefix(plugin.getPrefix());
                                    qualifiedFilename.setPhysicalFilename(path);
                                }
                                else {
                                    Vector<Object> args = new java.util.Vector<Object>();
                                    args.add(plugin.getName());
                                    args.add(path.substring(filenameHasExtension(path) + 1));
                                    Messager.warning("FIO_INVALID_PLUGIN_FILE_EXTENSION", args);
                                    continue;
                                }
                            }
                            else
                            {
                                // No writer plugin owns the selected filter, so the name keeps
                                // whatever prefixes the path itself carries.
                                qualifiedFilename = QualifiedFilename.getPluginQualifiedName(path);
                            }
                        }
                    }
                }

                // Non-Lannovan plugin files are returned as qualified names, and several files are
                // joined with ';'.
                if(isUsingPlugins() && !qualifiedFilename.isLannovanFilename())
                {
                    if (chooser_return.length()>0) chooser_return += ";";
                    chooser_return += qualifiedFilename.getQualifiedFilename();
                }
                else {
                    // This branch splits the path into location, trailing id range and extension
                    // so the linked fields can be filled.
                    String extensionPart = "";
                    File file1 = file;
                    int filePos = path.lastIndexOf(java.io.File.separatorChar);
					int extPos = path.lastIndexOf('.');
					if (extPos < filePos) extPos = -1; // dot belongs to a directory name
                    String nonExtensionPart;

					// "/d/run12.str" gives extension "str" and remainder "/d/run12".
					if (extPos >= 0)
					{
                        extensionPart = path.substring(extPos+1);
                        nonExtensionPart = path.substring(0,extPos);
                    }
                    else if (file_chooser.getFileFilter() instanceof ExtensionFileFilter)
                    {
                        ExtensionFileFilter extFilter = (ExtensionFileFilter)file_chooser.getFileFilter();
                        extensionPart = extFilter.getExtension();
                        nonExtensionPart = path;
    				}
                    else {
                        // This takes the file's own absolute path, not the converted path built
                        // above.
                        nonExtensionPart = file.getAbsolutePath();
                    }

					// Backslashes become forward slashes, so "C:\d\run12" turns into "C:/d/run12"
					// before the range scan.
					String tempstr = "";
					for (int i=0; i < nonExtensionPart.length(); i++)
					{
						if (nonExtensionPart.charAt(i) == '\\')
							tempstr += String.valueOf('/');
						else
							tempstr += String.valueOf(nonExtensionPart.charAt(i));
					}
					nonExtensionPart = tempstr;

					// "/d/run12" gives range start 6, so location "/d/run" and id "12".
					int range_posn  = determinefilenameRange(nonExtensionPart);
                    String locationPart = nonExtensionPart.substring(0,range_posn);
                    String idPart = nonExtensionPart.substring(range_posn);

                    // The type field receives the extension without its dot, which can be the
                    // empty string when none was found.
                    if ((getTypeField() != null) && (extensionPart != null))
                    {
                        getTypeField().setCurrentValue(extensionPart);

                    }
                    // Same lazy lookup as getIDField, written out here.
                    if ((id_field == null) && (id_field_name != null))
                    {
                        id_field = (GuidoWidget)Guido.findComponentNamed(this, id_field_name);
                    }
                    if (id_field != null)
                    {
                    	id_field.setCurrentValue(idPart);
                    }
                    // Without an id link, the id part goes back onto the location. The extension
                    // is added back only when the extension flag is on and there is no type link
                    // to hold it.
                    if (id_field_name == null)
                    {
                        locationPart += idPart;

                        if (extension && type_field_name==null && extensionPart!="")
                        {
                            locationPart += '.'+extensionPart;
                        }
                    }

                    // A location inside the home directory is made relative to it, with one
                    // leading separator removed: home "/home/u" and "/home/u/d/run" give "d/run".
                    String cwd = (afsv != null) ? afsv.getHomeDirectory().getAbsolutePath() : null;

                    if( cwd != null && locationPart.startsWith( cwd ))
                    {
                        locationPart = locationPart.substring( cwd.length() );

                            if ((locationPart.charAt(0) == '/') || (locationPart.charAt(0) == '\\'))
                            {
                                locationPart = locationPart.substring(1);
                            }
                    }
                    if (chooser_return.length()>0) chooser_return += ";";
                    chooser_return += locationPart;
                }

            }
        }

        // When nothing was chosen the earlier path is set again. Going through setCurrentValue
        // splits the id and type back into their linked fields.
        if (chooser_return == "")
        {
            setCurrentValue(currentPath);
        }
        else {
            setCurrentValue(chooser_return);
        }

        // When the field sits in the current dialog, that dialog comes back to the front and focus
        // returns to the text box.
        JDialog currentDialog  = ClientManager.getCurrentDialog();

        if (SwingUtilities.windowForComponent(this) == currentDialog)
        {
             ClientManager.currentDialogToFront();
             if (currentDialog instanceof GuidoForm)
             {
                 ((GuidoForm)currentDialog).setFocusToComponent(getBrowserField());
             }
        }

        // The preview and dialog are released, and nulling dialog makes the next showBrowser build
        // a new one.
        if (preview != null)
        {
        	preview.dispose();
        	preview = null;
        }
        dialog.dispose();
        dialog	= null;
    }

	/**
	 * Reports the outcome of the most recent dialog, APPROVE_OPTION or CANCEL_OPTION.
	 */
	public int getReturnValue()
	{
		return returnValue;
	}

    /**
     * Each call adds another validation listener and leaves earlier ones registered; the chooser
     * gets the same mode.
     */
    public void setFileAccess(String value)
    {
        fileAccessMode = value;
        addGuidoListener(new GuidoFileValidationListener(this,value));
        getFileChooser().setFileAccess(value);
    }

    /**
     * Same as the one-argument form, with the overwrite flag handed to the validation listener.
     */
    public void setFileAccess(String value, boolean overWrite)
    {
        fileAccessMode = value;
        addGuidoListener(new GuidoFileValidationListener(this,value, overWrite));
        getFileChooser().setFileAccess(value);
    }

    public String getFileAccess()
    {
        return fileAccessMode;
    }

	public void setBrowserType(String value)
	{
		browserType = value;
	}

	public String getBrowserType()
	{
		return browserType;
	}

	public void setStartDir(String value)
	{
		start_dir = value;
	}

	/**
	 * Defaults once to the home directory, and only if afsv is already loaded; after that the
	 * stored value is returned.
	 */
	public String getStartDir()
	{
		if (start_dir == null)
		{
			if(afsv != null)
			{
				start_dir = afsv.getHomeDirectory().getAbsolutePath();
			}
		}
		return start_dir;
	}

    /**
     * Rebuilds the mask and recomputes usingPlugins from scratch, so the last mask set decides
     * plugin mode.
     */
    public void setFileMask(String value)
    {
        fileMask = value;
        usingPlugins = false;

        // Splits on '|' when that gives several tokens, e.g. "*.str|*.dtm". If it gives one token,
        // the mask is split on whitespace instead, as in "*.str *.dtm".
        StringTokenizer t = new StringTokenizer(fileMask, "|");

        if (t.countTokens() == 1)
        {
            t = new StringTokenizer(fileMask);
        }

        while (t.hasMoreTokens())
        {
            String token = t.nextToken();
            // The keyword "reports" consumes the next token as the default extension and puts it
            // first, then adds the other report types except the default. "reports pdf" gives
            // "*.pdf *.csv  *.htm  *.log  *.not  *.ps ", spacing included. The tokenizer keeps
            // reading the original string.
            if ( token.equals( "reports" )) {
                String defaultMask = "";
                if (t.hasMoreTokens()) {
                    defaultMask = t.nextToken();

                    if (defaultMask.startsWith("*.") && defaultMask.length()>2) {
                        defaultMask = defaultMask.substring(2);
                    }

                    fileMask = "*."+defaultMask + " ";
                }
                else fileMask = "";

                if (!defaultMask.equalsIgnoreCase("csv"))
                    fileMask += "*.csv ";

                if (!defaultMask.equalsIgnoreCase("htm"))
                    fileMask += " *.htm ";

                if (!defaultMask.equalsIgnoreCase("log"))
                    fileMask += " *.log ";

                if (!defaultMask.equalsIgnoreCase("not"))
                    fileMask += " *.not ";

                if (!defaultMask.equalsIgnoreCase("ps"))
                    fileMask += " *.ps ";

                if (!defaultMask.equalsIgnoreCase("pdf"))
                    fileMask += " *.pdf ";

                fileMask.trim();
            } else {

                // "*.dtm" becomes "dtm". str, obs and dtm switch plugins on only when the alias is
                // on, while str_plugins and obj_plugins always do.
                if (token.startsWith("*.") && token.length()>2)
                {
                    token = token.substring(2);
                }

                if ((token.equals("str") || token.equals("obs")) && usingPluginsAlias)
                {
                    usingPlugins = true;
                }
	            else if (token.equals("dtm") && usingPluginsAlias) {
	                usingPlugins = true;
                }
                else if (token.equals("str_plugins")) {
                    usingPlugins = true;
                }
                else if (token.equals("obj_plugins")) {
                    usingPlugins = true;
                }
            }

        }

    	// Relax the null validation of the ID field once the field is initialised
    	getBrowserField().addGuidoListener(new GuidoActionListenerAdapter()
    	{
    		// Runs at the field's initial action, when the linked id widget can be found; every
    		// setFileMask call adds one more such listener.
    		public void guidoInitialActionEvent(GuidoActionEvent e)
    		{
    			GuidoFileBrowserField.this.updateIDFieldValidation();
    		}
    	});

        // The chooser receives the final mask, which is the rewritten one for "reports".
        getFileChooser().setFileMask(fileMask);
    }

    public String getFileMask()
    {
        return fileMask;
    }

    public boolean isUsingPlugins()
    {
        return usingPlugins;
    }

    /**
     * An empty name clears the id link, so no id splitting happens.
     */
    public void setLinkField1(String val)
    {
    	if (val.length()==0)
			id_field_name = null;
		else
			id_field_name = val;
    }

    /**
     * Each exception is matched against the lower-cased extension, so exceptions must be given in
     * lower case; "txt log" is stored as " txt log ".
     */
    public void setLinkExceptions( String val )
    {
        linkException = " " + val + " ";
    }

    /**
     * Stored as given; the three-argument form of setLink leaves this link as it was.
     */
    public void setLinkField2(String val)
    {
        type_field_name = val;
    }

    public String getLinkField1()
    {
        return id_field_name;
    }

    public String getLinkField2()
    {
        return type_field_name;
    }

    public String getFileExtensionField()
    {
    	return extension_field_name;
    }

    public void setFileExtensionField(String val)
    {
    	extension_field_name = val;
    }


    /**
     * Only the exact string "true" enables multiple selection; anything else disables it.
     */
    public void setMultipleSelection(String value)
    {
    	getFileChooser().setMultiSelectionEnabled(value.equals("true"));
    }

    public void setExtension(String value)
    {
        // Only the exact string "true" turns the flag on.
        extension = value.equals("true");
    }

	public boolean isExtensionSet()
	{
		return extension;
	}

	/**
	 * Reapplies the stored mask so usingPlugins is worked out again under the new alias setting;
	 * for "reports" the stored mask is already the expanded one.
	 */
	public void setUsingPluginAlias(String value)
    {
        usingPluginsAlias = value.equals("true");
        String fileMask = getFileMask();
        if(fileMask != null)
        {
            setFileMask(fileMask);
        }
    }

	public boolean isUsingPluginAlias()
	{
		return usingPluginsAlias;
	}

	/**
	 * Overrides the method in the super-class so that the file chooser
	 * is cleaned up and the referenced components are released.
	 */
	public void guidoObjectCleanup()
	{
		// The superclass cleans up first. The chooser is then cleaned up and every cached
		// reference is dropped, so later getters fetch fresh ones.
		super.guidoObjectCleanup();

		if(file_chooser != null)
		{
			file_chooser.guidoObjectCleanup();
			file_chooser = null;
		}
		afsv = null;
		type_field = null;
		id_field   = null;
		dialog = null;
	}

    public void cmdProc(Interp interp, TclObject[] argv)
            throws TclException
    {
        //
        // Pass the command on to the appropriate handler.
        // Each group of methods is handled by a separate helper.
        //
        argv[0].toString();
        // argv must hold at least the object and method name.
        String methodName = argv[1].toString();

        // The first helper that returns true handles the call, so a name known to an earlier
        // helper never reaches the ones after it.
        if (GuidoObjectHelper.processObjectMethods(interp, argv, this))
        {
        	return;
        }
		if (GuidoObjectHelper.processLegacyCallbackMethods(interp, argv, this))
		{
			return;
		}
        if (GuidoWidgetHelper.processWidgetMethods(interp, argv, this))
        {
        	return;
        }
        if (GuidoWidgetHelper.processStandardValidationMethods(interp, argv, this))
        {
        	return;
        }
        if (GuidoEventHandler.processCallbackMethods(interp, argv, this))
        {
        	return;
        }
        if (this.processFileBrowserFieldMethods(interp, argv))
        {
        	return;
        }
        //
        // If we get to this point, then we don't recognize the
        // method name.
        //
        throw new GuidoUnknownMethodException(interp, "GuidoField", getName(), methodName);
    }

    /**
     * Returns true when the method name is one of this field's own; each branch checks the
     * argument count first.
     */
    boolean processFileBrowserFieldMethods(Interp interp, TclObject[] argv)
    throws TclException
    {
        boolean processed = true;

        argv[0].toString();
        String methodName = argv[1].toString();

 		if (methodName.equals("setMaximumLength"))
		{
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setMaximumLength", getType_2(), getName(), Guido.getMethodSignature("setMaximumLength"));
            }
			setMaximumLength(argv[2].toString());
		}
		else if (methodName.equals("getMaximumLength"))
		{
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"getMaximumLength", getType_2(), getName(), Guido.getMethodSignature	("getMaximumLength"));
            }
			interp.setResult(TclInteger.newInstance(getMaximumLength()));
		}
		else if (methodName.equals("setTranslate"))
		{
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("setTranslate"));
            }
			setTranslate(argv[2].toString());
		}
		else if (methodName.equals("getTranslate"))
		{
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"getTranslate", getType_2(), getName(), Guido.getMethodSignature("getTranslate"));
            }
			interp.setResult(TclString.newInstance(getTranslate()));
		}
		else if (methodName.equals("setFileAccess"))
		{
			// Three arguments set the mode only. Four enable overwrite validation when the last
			// word is "overwrite_validation" in any case, and any other fourth word disables it.
			if (argv.length == 3)
			{
				setFileAccess(argv[2].toString());
			}
			else if (argv.length == 4)
			{
				if (argv[3].toString().equalsIgnoreCase("overwrite_validation"))
				{
					setFileAccess(argv[2].toString(), true);
				}
				else
				{
					setFileAccess(argv[2].toString(), false);
				}
			}
			else
			{
				throw new GuidoInvalidSignatureException(interp,
				"setTranslate", getType_2(), getName(), Guido.getMethodSignature("setFileAccess"));
			}
		}
		else if (methodName.equals("getFileAccess"))
		{
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("getFileAccess"));
            }
			interp.setResult(TclString.newInstance(getFileAccess()));
		}
		else if (methodName.equals("setBrowserType"))
		{
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("setBrowserType"));
            }
			setBrowserType(argv[2].toString());
		}
		else if (methodName.equals("getBrowserType"))
		{
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("setBrowserType"));
            }
			interp.setResult(TclString.newInstance(getBrowserType()));
		}
		else if (methodName.equals("setStartDir"))
		{
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("setStartDir"));
            }
			setStartDir(argv[2].toString());
		}
		else if (methodName.equals("getStartDir"))
		{
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("getStartDir"));
            }
			interp.setResult(TclString.newInstance(getStartDir()));
		}
		else if (methodName.equals("setFileMask"))
		{
            if (argv.length < 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("setFileMask"));
            }
            // Each extra argument is applied in turn, so the last mask wins and each one adds its
            // own initial-action listener.
            for (int i=2; i < argv.length; i++)
            {
                setFileMask(argv[i].toString());
            }
		}
		else if (methodName.equals("getFileMask"))
		{
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("getFileMask"));
            }
			interp.setResult(TclString.newInstance(getFileMask()));
		}
		else if (methodName.equals("setLink"))
		{
            // Four arguments set both links; three set only the id link.
            if (argv.length == 4)
            {
                setLinkField1(argv[2].toString());
                setLinkField2(argv[3].toString());
            }
            else if (argv.length == 3)
            {
			    setLinkField1(argv[2].toString());
            }
            else {
		        throw new GuidoInvalidSignatureException(interp,
                    "setTranslate", getType_2(), getName(), Guido.getMethodSignature("setLink"));
            }
		}
		else if (methodName.equals("setLinkExceptions"))
        {
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                "setTranslate", getType_2(), getName(), Guido.getMethodSignature("setLinkExceptions"));
            }
            setLinkExceptions( argv[2].toString() );
        }
		else if (methodName.equals("getLinkField1"))
        {
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                "setTranslate", getType_2(), getName(), Guido.getMethodSignature("getLinkField1"));
            }
            interp.setResult(TclString.newInstance(getLinkField1()));
        }
		else if (methodName.equals("getLinkField2"))
        {
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                "setTranslate", getType_2(), getName(), Guido.getMethodSignature("getLinkField2"));
            }
            interp.setResult(TclString.newInstance(getLinkField2()));
        }
		else if (methodName.equals("setMultipleSelection"))
		{
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
	                "setTranslate", getType_2(), getName(), Guido.getMethodSignature("setMultipleSelection"));
            }
			setMultipleSelection(argv[2].toString());
		}
		else if (methodName.equals("setName"))
		{
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                "setTranslate", getType_2(), getName(), Guido.getMethodSignature("setName"));
            }
			setName(argv[2].toString());
		}
		else if (methodName.equals("setUsingPluginAlias"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp,
					"setTranslate", getType_2(), getName(), Guido.getMethodSignature("setUsingPluginAlias"));
			}
			setUsingPluginAlias(argv[2].toString());
		}
		else if (methodName.equals("isUsingPluginAlias"))
		{
			if (argv.length != 2)
			{
				throw new GuidoInvalidSignatureException(interp,
					"setTranslate", getType_2(), getName(), Guido.getMethodSignature("isUsingPluginAlias"));
			}
			// The boolean comes back as the string "true" or "false".
			interp.setResult(TclString.newInstance(String.valueOf(isUsingPluginAlias())));
		}
           else if (methodName.equals("setExtension"))
        {
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                    "setTranslate", getType_2(), getName(), Guido.getMethodSignature("setExtension"));
            }
            setExtension(argv[2].toString());
        }

       else if (methodName.equals("isExtensionSet"))
        {
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                    "setTranslate", getType_2(), getName(), Guido.getMethodSignature("isExtensionSet"));
            }
            interp.setResult(TclString.newInstance(String.valueOf(isExtensionSet())));
        }
		else if (methodName.equals("getFileExtensionField"))
        {
            if (argv.length != 2)
            {
                throw new GuidoInvalidSignatureException(interp,
                	"setTranslate", getType_2(), getName(), Guido.getMethodSignature("getFileExtensionField"));
            }
            interp.setResult(TclString.newInstance(getFileExtensionField()));
        }
		else if (methodName.equals("setFileExtensionField"))
        {
            if (argv.length != 3)
            {
                throw new GuidoInvalidSignatureException(interp,
                    "setTranslate", getType_2(), getName(), Guido.getMethodSignature("setFileExtensionField"));
            }
            setFileExtensionField(argv[2].toString());
        }
        else if (methodName.equals("absolutePath"))
        {
        	// Accepts any number of arguments and switches to absolute results for good.
        	returnAbsolutePath = true;
        }
 		else {
		    processed = false;
		}
	    return processed;
    }

    /**
     * Sets the legacyAction flag.
     * @see GuidoLegacyCallbackWidget
     */
	public void setLegacyAction(boolean flag)
	{
		legacyAction = flag;
	}
	/**
	 * Returns the legacyAction flag.
	 * @return true for legacy action, false otherwise
     * @see GuidoLegacyCallbackWidget
	 */
	public boolean getLegacyAction()
	{
		return legacyAction;
	}
	/**
	 * Sets the legacyDependency flag.
     * @see GuidoLegacyCallbackWidget
	 */
	public void setLegacyDependency(boolean flag)
	{
		legacyDependency = flag;
	}
	/**
	 * Returns the legacyDependency flag.
	 * @return true for legacy dependency, false otherwise
     * @see GuidoLegacyCallbackWidget
	 */
	public boolean getLegacyDependency()
	{
		return legacyDependency;
	}
	/**
	 * Sets the legacyValidation flag.
     * @see GuidoLegacyCallbackWidget
	 */
	public void setLegacyValidation(boolean flag)
	{
		legacyValidation = flag;
	}
	/**
	 * Returns the legacyValidation flag.
	 * @return true for legacy validation, false otherwise
     * @see GuidoLegacyCallbackWidget
	 */
	public boolean getLegacyValidation()
	{
		return legacyValidation;
	}
	/**
	 * Sets the legacyFocusGainedAction flag.
     * @see GuidoLegacyCallbackWidget
	 */
	public void setLegacyFocusGainedAction(boolean flag)
	{
		legacyFocusGainedAction = flag;
	}
	/**
	 * Returns the legacyFocusGainedAction flag.
	 * @return true for legacy focus gained action, false otherwise
     * @see GuidoLegacyCallbackWidget
	 */
	public boolean getLegacyFocusGainedAction()
	{
		return legacyFocusGainedAction;
	}
	/**
	 * Sets the legacyFocusLostAction flag.
     * @see GuidoLegacyCallbackWidget
	 */
	public void setLegacyFocusLostAction(boolean flag)
	{
		legacyFocusLostAction = flag;
	}
	/**
	 * Returns the legacyFocusLostAction flag.
	 * @return true for legacy focus lost action, false otherwise
     * @see GuidoLegacyCallbackWidget
	 */
	public boolean getLegacyFocusLostAction()
	{
		return legacyFocusLostAction;
	}

    /**
	 * Returns current value as a string.
	 * This removes the extension part of the filename which should be
	 * resolved by file mask.
	 *
	 * @return current value as a string.
	 */
	public String getCurrentValue()
	{
	    // The raw text currently in the box.
	    String value = super.getCurrentValue();

        // The shown text may have been typed. When it differs both from the stored qualified name
        // and from the text last shown, it is parsed again, so qualifiedFilename follows the
        // latest input.
        if (!qualifiedFilename.getQualifiedFilename().equals(value) && (value == null || !value.equals(shownValue)))
        {
            setCurrentValue(value );
        }

        String filename = "";

		// Empty or null text gives the empty string and skips all extension handling.
		if ((value != null) && (value.length()>0))
		{
            filename = qualifiedFilename.getQualifiedFilename();

            // The index of the last dot when it lies after the last separator, otherwise -1.
            int dot_idx = filenameHasExtension(filename);

            // An extension is added only when all of these hold: a Lannovan name with no extension,
            // an id link whose value is empty, and a path that looks like a file. Without a type
            // link the extension comes from the mask, from its first '.' to its first space, so
            // "*.str *.dtm" adds ".str".
            if (extension)
            {
                // if there is no extension in the filename, use the one from the selected field
                if ((dot_idx == -1) && qualifiedFilename.isLannovanFilename()  && (getIDField() != null) && getIDField().getCurrentValue().equals("") && isFile(filename))
                {
                    if (getTypeField() != null)
                    {
                        filename += "." + getTypeField().getCurrentValue();
                    }
                    else {
                    	// With mask "*.pdf *.csv " the text from the first dot to the first space
                    	// is ".pdf", which is appended.
                    	String file_mask = getFileMask();
                    	if (file_mask != null) {
                            int dot_pos = file_mask.indexOf(".");
                            if (dot_pos != -1) {
                            	int space_pos = file_mask.indexOf(" ");
                                if (space_pos != -1) {
                                    filename += file_mask.substring(dot_pos,space_pos);
                                }
                                else {
                                    filename += file_mask.substring(dot_pos);
                                }
                            }
                        }
                    }
                }
            }
            // With the extension flag off, a known extension is dropped. Masks "*.str *.dtm" and
            // "run.dtm" give "run". Mask entries are lower-cased but the filename's extension is
            // not, so "RUN.DTM" keeps its extension.
            if (!extension && dot_idx != -1)
            {
                String ext_list = "";
                // A prefixed name in plugin mode takes its extension list from its format plugin;
                // otherwise this field's own mask is used.
                if (isUsingPlugins() && qualifiedFilename.hasPrefixes())
                {
                    String format_prefix = qualifiedFilename.getFormatPrefix();
                    FormatPlugin plugin = PluginManager.getInstance().getFormatPlugin(format_prefix);
                    if (plugin != null)
                    {
                        String filemasks[] = plugin.getFileMasks();
                        for (int i=0; i < filemasks.length; i++)
                        {
                            if (i != 0) ext_list += ' ';
                            ext_list += filemasks[i];
                        }
                    }

                }
                else {
                    ext_list = (getFileMask() != null) ? getFileMask().trim() : "";
                }

                for (StringTokenizer ext_tok = new StringTokenizer(ext_list, " "); ext_tok.hasMoreTokens(); )
                {
                    String ext = ext_tok.nextToken().toLowerCase();
                    if (ext.startsWith("*."))
                    {
                        ext = ext.substring(2);
                    }
                    if (filename.substring(dot_idx+1).equals(ext))
                    {
                        filename = filename.substring(0,dot_idx);
                        break;
                    }
                }
            }
		}
		return filename;
	}


    /**
	 * Sets the currently selected value of this field.
	 * File Extension and id fields will also be updated.
	 *
	 * @param value - new current value
	 */
	public void setCurrentValue(String value)
	{
		// Non-empty text is parsed; empty or null resets the field.
		if ((value != null) && value.length() != 0)
		{
            QualifiedFilename filename = new QualifiedFilename(value);

            // Text with prefixes, or any text in read mode, replaces the stored name; otherwise
            // only the physical part changes and the earlier prefixes stay.
            if (filename.hasPrefixes() || getFileAccess().equals("read"))
            {
                qualifiedFilename = filename;
            }
            else {
                qualifiedFilename.setPhysicalFilename(value);
            }

            String fname = qualifiedFilename.getPhysicalFilename();

            if (fname != null)
            {
                if (qualifiedFilename.isLannovanFilename())
                {
                    int extPos = filenameHasExtension(fname);

                    // The id split applies only with an id link and an extension that is not
                    // listed in the link exceptions.
                    if (extPos != -1)
                    {
                        if (getIDField() != null)
                        {
                            String ext = fname.substring(extPos+1);
                            if ((linkException == null) || (linkException.indexOf(" "+ext.toLowerCase()+" ")<0))
                            {
                                // "run12.str" shows "run", puts "12" in the id field and, since
                                // "str" is one of the two accepted types, "str" in the type field.
                                // With exceptions " txt ", "log5.txt" stays whole.
                                fname = fname.substring(0,extPos);
                                int idPos = determinefilenameRange(fname);
                                String idPart = fname.substring(idPos);
                                fname = fname.substring(0,idPos);

                                getIDField().setCurrentValue( idPart );

                                if ((getTypeField() != null) && (ext != null) && (ext.equalsIgnoreCase("str") || ext.equalsIgnoreCase("dtm")) )
                                {
                                    getTypeField().setCurrentValue(ext);
                                }
                            }
                        }
                    }
                }
            }
            // With the extension flag off, any extension left on the shown text is removed.
            if (!extension)
            {
                int extPos = filenameHasExtension(fname);
                if (extPos != -1)
                {
                    fname = fname.substring(0,extPos);
                }
            }

            super.setCurrentValue(fname);
            // With an id link the shown text is only the location; it is parsed again so the
            // linked id and type fields are read back.
            shownValue = (getIDField() == null) ? super.getCurrentValue() : null;

		}
		else
		{
            // Clearing also drops prefixes, and the empty shown text is recorded.
            qualifiedFilename = new QualifiedFilename("");
            super.setCurrentValue("");
            shownValue = super.getCurrentValue();
		}
	}

    /**
     * The parsed form of the current value, shared by the getters and showBrowser; setCurrentValue
     * and showBrowser replace it.
     */
    private QualifiedFilename qualifiedFilename = new QualifiedFilename("");

    /**
     * The text last shown by setCurrentValue.
     */
    private String shownValue;

    /**
     * Lets the linked id widget be empty, both in its own validation and in the active form
     * dialog's null checks.
     */
    private void updateIDFieldValidation()
    {
    	if (getIDField() != null)
		{
			getIDField().getValidation().setNullAllowed(true);
			ClientManager cm = ClientManager.getSharedInstance();
	    	if (cm != null)
	    	{
		    	SSIGUIFormDialog formDialog = ClientManager.getSSIGUIChannel().getActiveFormDialog();
				if( formDialog!=null && id_field_name!=null )
				{
					formDialog.updateFieldNullsValidation(id_field_name, true);
				}
	    	}
		}
    }

    /**
     * A text-only test with no file system access: "a/run" is a file, while "a/", "a." and "C:"
     * are not.
     */
    private boolean isFile(String path)
    {
        return (!path.endsWith("/") && !path.endsWith(".") && !path.endsWith("\\") && !path.endsWith(":"));
    }

    /**
     * Decides on the resolved absolute path but returns the index of the last dot in the given
     * string: "run.str" gives 3, and "/a.b/run" gives -1.
     */
    private int filenameHasExtension(String filename)
    {
     	boolean has_extension = false;

        File f = getPathAsFile(filename);

        String abs_path = f.getAbsolutePath();

        int sep_posn = abs_path.lastIndexOf(File.separator);
        int dot_posn = abs_path.lastIndexOf('.');

		if ( dot_posn != -1 )
		{
		    if ( sep_posn == -1 ) has_extension = true;
			else if ( dot_posn > sep_posn )	has_extension = true;
		}

		if ( has_extension ) return filename.lastIndexOf('.');
		return -1;
    }

    /**
     * Returns where the trailing id range begins, or the length when there is none.
     */
    private int determinefilenameRange(String filename)
    {
    	boolean lookForDigit = true;
		boolean validRangeCharacter	= true;
		int posn = filename.length();
		int posn2 = posn;

		// scan back over digits separated by ; or , (and spaces) at the end of the filename
		// and return the index where this id range starts

	    while (validRangeCharacter && posn > 0) {
	    	// skip spaces
	        if (posn != filename.length())
	        {
	        	// Spaces are skipped only after the first step, so "run12 " has no id range and
	        	// returns 6.
	        	while (posn2 > 0 && filename.charAt(posn2-1) == ' ') {
	        		posn2--;
	            }
	        }
	        // look for digit before
	        if (lookForDigit) {
	        	// Each digit run moves the returned position to its start; a run of zero digits
	        	// ends the scan.
	        	int start = posn2;
	            while (posn2 > 0 && Character.isDigit(filename.charAt(posn2-1))) {
	            	posn2--;
	            }
	            if (posn2 < start) {
            		posn = posn2;
            		lookForDigit = false;
            	}
	        	else {
    		    	validRangeCharacter	= false;
	            }
	        }
	        else {
	        	// Only ';' or ',' may join two digit runs. "run1,3;7" returns 3, giving id
	        	// "1,3;7", while "run1," returns 5 because the trailing comma has no digits after
	        	// it.
	        	if (posn2 > 0 && (filename.charAt(posn2-1) == ';' || filename.charAt(posn2-1) == ',')) {
	        		posn2--;
	            	lookForDigit = true;
	            }
	            else {
	            	validRangeCharacter	= false;
	            }
	        }
	    }

	    return posn;
    }

 	public void setInputAllowed(boolean allowed)
	{
		// Delegates to the superclass without further changes.
		super.setInputAllowed(allowed);

	}
}
