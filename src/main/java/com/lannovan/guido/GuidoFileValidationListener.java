/*
 * Checks the file name(s) typed into a file widget whenever a validation event arrives. It may
 * first complete the name from a numeric ID field, then splits a semicolon-separated list. For
 * each name without an extension it builds candidate extensions from the extension field, a format
 * plugin's masks, a type letter or the widget's file mask. Each candidate path is then tested for
 * existence, readability or writability, according to the access type given to the constructor. A
 * failure shows a Messager warning and marks the widget not validated; a passing path is
 * remembered, per table row when the widget is a table column cell, so that re-checking the same
 * single name returns at once.
 */
package com.lannovan.guido;

import com.smg.util.AbstractFileSystemView;
import com.lannovan.client.ClientManager;
import com.lannovan.dman.FormatPlugin;
import com.lannovan.dman.PluginManager;
import com.lannovan.dman.QualifiedFilename;
import com.lannovan.gui.Messager;

import java.awt.Container;
import java.io.File;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Description: Listen for validation events on a file widget such as a GuidoFileBrowserField.
 * Tries to guess the file extension if none is entered, and checks that the file can be
 * accessed in the requested way.
 */
public class GuidoFileValidationListener extends GuidoActionListenerAdapter implements
        GuidoValidationListener {
    /**
     * The file widget whose current value is read, possibly rewritten with a completed path, and
     * flagged through setValidated.
     */
    private GuidoWidget widget;
    private String type;
    /**
     * Only when true is the user asked to confirm overwriting an existing writable file.
     */
    private boolean newStyle;
    /**
     * Last path that passed. For a table column it is reloaded from tableRowsConfirmed before each
     * comparison, so it reflects the current row.
     */
    private String previouslyConfirmed = null;
    /**
     * Both are set lazily by checkForTableColumn. tableRowsConfirmed maps a row index (Integer) to
     * the path confirmed for that row.
     */
    private GuidoTable table = null;
    private HashMap tableRowsConfirmed = null;

    /**
     * @param type
     *            "exist" to ensure the existence of the file, "read" to ensure that the file
     *            can be read, "write" or "create" to ensure that the file can be written there.
     */
    public GuidoFileValidationListener(GuidoWidget obj, String type) {
        this.widget = obj;
        this.type = type;
        this.newStyle = false;
    }

    public GuidoFileValidationListener(GuidoWidget obj, String type, boolean newStyle) {
        this.widget = obj;
        this.type = type;
        this.newStyle = newStyle;
    }

    /**
     * Ends any active cell edit before checking. The boolean from checkFileAccess is not used
     * here; the outcome reaches the widget only through setValidated and the warnings shown.
     */
    public void guidoValidationEvent(GuidoValidationEvent e) {
        if (checkForTableColumn()) {
            if (table.getCellEditor() != null) {
                table.stopEditor();
            }
        }

        checkFileAccess();
    }

    public void guidoFocusLostActionEvent(GuidoActionEvent e) {
        if (checkForTableColumn()) {
            if (table.getCellEditor() != null) {
                table.stopEditor();
            }
        }
    }

    /**
     * The table lookup happens once. After that, table stays set and each call just reports
     * whether the widget lives in a table column.
     */
    private boolean checkForTableColumn() {
        if (table == null
                && widget instanceof GuidoTableCell
                && ((GuidoTableCell)widget).isTableColumn()) {
            table = ((GuidoTableCell)widget).getColumnsTable();
            if (tableRowsConfirmed == null) {
                tableRowsConfirmed = new HashMap();
            }
        }
        return table != null;
    }

    /**
     * Decides from the absolute path (server view if available, else a local File) whether the
     * last dot follows the last File.separator. It returns that dot's index in the original
     * string, or -1. For example, "out.csv" gives 3, while "/data/run.1/out" gives -1 because its
     * dot sits in a directory name.
     */
    private int filenameHasExtension(String filename) {
        boolean has_extension = false;
        File f;
        AbstractFileSystemView afsv = ClientManager.getSharedInstance().getServerFileSystemView();
        if (afsv != null) {
            f = afsv.createFileObject(filename);
        } else {
            f = new File(filename);
        }
        String abs_path = f.getAbsolutePath();
        int sep_posn = abs_path.lastIndexOf(File.separator);
        int dot_posn = abs_path.lastIndexOf('.');

        if (dot_posn != -1) {
            if (sep_posn == -1) {
                has_extension = true;
            } else {
                if (dot_posn > sep_posn) {
                    has_extension = true;
                }
            }
        }
        if (has_extension) {
            return filename.lastIndexOf('.');
        } else {
            return -1;
        }
    }

    private boolean isNewStyleForm() {
        return newStyle;
    }

    /**
     * Returns true when no candidate failed. Warnings, setValidated(false) and any rewrite of the
     * widget's value happen as side effects while it runs.
     */
    private synchronized boolean checkFileAccess() {
        boolean found = false;
        boolean retainFocus = false;
        boolean multipleFiles = false;
        boolean notAtEnd = true;
        boolean id_range = false;
        int offset = 0;
        int newOffset = 0;
        AbstractFileSystemView afsv = ClientManager.getSharedInstance().getServerFileSystemView();
        String filePathString = "";
        String tempPathString = "";

        String filenamestr = widget.getCurrentValue();
        String preferredExtension = "";

        // The file name may need an id number to complete it; if the id
        // field holds a single number, complete the filename from it.
        if (widget instanceof GuidoFileBrowserField
                && ((GuidoFileBrowserField)widget).getIDField() != null
                && !"".equals(((GuidoFileBrowserField)widget).getIDField().getCurrentValue())
                && filenameHasExtension(filenamestr) == -1) {
            GuidoWidget IDField = ((GuidoFileBrowserField)widget).getIDField();
            String id_value = IDField.getCurrentValue();
            // Format code 6, or a comma, semicolon or dot in the ID, sets id_range. That skips
            // every file check, and the method returns true.
            if (IDField.getValidation().getFormat() == 6
                    || id_value.indexOf(',') != -1 || id_value.indexOf(';') != -1 || id_value.indexOf('.') != -1) {
                id_range = true;
            } else {
                try {
                    Double.valueOf(Double.parseDouble(id_value));
                    filenamestr += id_value;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        // Each pass handles one ';'-separated entry. The loop repeats while the widget is still
        // validated and entries remain, so the first failure stops the remaining entries.
        if (!id_range) {
            String filebak = filenamestr;
            do {
                found = false;
                // An entry with no directory borrows the directory of the latest entry that had
                // one. For example, "/d/a.x;b.x" checks "/d/a.x" and then "/d/b.x". A leading
                // entry with no directory gets an empty prefix.
                if ((newOffset = filebak.indexOf(';', offset)) != -1) {
                    multipleFiles = true;
                    filenamestr = filebak.substring(offset, newOffset);
                    File file = new File(filenamestr);
                    filePathString = file.getParent();
                    if (filePathString == null) {
                        filePathString = tempPathString;
                        filenamestr = filePathString + filenamestr;
                    } else {
                        filePathString += "/";
                        tempPathString = filePathString;
                    }
                    offset = newOffset + 1;
                } else {
                    // With no further ';', a single-name value is used whole. The tail of a list
                    // gets the last known directory prefixed when it has none.
                    filenamestr = filebak;
                    notAtEnd = false;
                    if (multipleFiles) {
                        multipleFiles = false;
                        filenamestr = filebak.substring(offset, filebak.length());
                        if (new File(filenamestr).getParent() == null) {
                            filenamestr = filePathString + filenamestr;
                        }
                    }
                }
                if (filenamestr != null && filenamestr.length() > 0) {
                    String ext_list = "";
                    QualifiedFilename qualName = new QualifiedFilename(filenamestr);
                    String temp_filenamestr;
                    // From here on, both names are the physical filename taken from
                    // QualifiedFilename, and idx records whether the user typed an extension.
                    filenamestr = temp_filenamestr = qualName.getPhysicalFilename();
                    int idx = filenameHasExtension(temp_filenamestr);
                    if (idx == -1) {
                        if (widget instanceof GuidoFileBrowserField) {
                            GuidoFileBrowserField fileBrowser = (GuidoFileBrowserField)widget;
                            GuidoWidget extensionField = fileBrowser.getFileExtensionFieldWidget();
                            if (extensionField != null) {
                                preferredExtension = extensionField.getCurrentValue();
                            }

                            // For a prefixed name, a non-empty extension field wins. Otherwise the
                            // plugin's masks are joined with spaces, and with neither the list
                            // stays empty.
                            if (qualName.hasPrefixes()) {
                                String format_prefix = qualName.getFormatPrefix();
                                FormatPlugin plugin = PluginManager.getInstance().getFormatPlugin(format_prefix);

                                // Look for the specific file format extension
                                if (!preferredExtension.equals("")) {
                                    ext_list = preferredExtension;
                                } else if (plugin != null) {
                                    String[] filemasks = plugin.getFileMasks();
                                    for (int i = 0; i < filemasks.length; i++) {
                                        if (i != 0) {
                                            ext_list += " ";
                                        }
                                        ext_list += filemasks[i];
                                    }
                                }
                            } else {
                                // For the special cases of string data, time series and
                                // outline file types, take the file extension from the
                                // supplementary file type field...
                                boolean foundExtension = true;
                                // The type field maps S to "str", D to "dtm" and T to "txt",
                                // case-insensitively. An empty field or any other letter falls
                                // back to the file mask.
                                if (widget instanceof GuidoFileBrowserField
                                        && ((GuidoFileBrowserField)widget).getTypeField() != null
                                        && !"".equals(((GuidoFileBrowserField)widget).getTypeField().getCurrentValue())) {
                                    String temp_type = ((GuidoFileBrowserField)widget).getTypeField().getCurrentValue();
                                    if (temp_type.equalsIgnoreCase("S")) // String
                                                                         // data
                                    {
                                        ext_list = "str";
                                    } else if (temp_type.equalsIgnoreCase("D")) // Time
                                                                                // Series
                                                                                // Data
                                    {
                                        ext_list = "dtm";
                                    } else if (temp_type.equalsIgnoreCase("T")) // Outline
                                    {
                                        ext_list = "txt";
                                    } else {
                                        foundExtension = false;
                                    }
                                } else {
                                    foundExtension = false;
                                }
                                if (!foundExtension) {
                                    // Get the file format extensions from the file mask.
                                    ext_list = ((GuidoFileBrowserField)widget).getFileMask();

                                    // Remove the str_plugins and obj_plugins entries
                                    int index = ext_list.indexOf("str_plugins");
                                    String prefix, suffix;
                                    if (index != -1) {
                                        prefix = ext_list.substring(0, index);
                                        suffix = ext_list.substring(index + 11);
                                        ext_list = prefix.concat(suffix.trim());
                                        if (!ext_list.equals("")) {
                                            index = ext_list.indexOf("obj_plugins");
                                            if (index != -1) {
                                                prefix = ext_list.substring(0, index);
                                                suffix = ext_list.substring(index + 11);
                                                ext_list = prefix.concat(suffix.trim());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A typed extension becomes the only candidate, so at most one path is
                        // tried.
                        ext_list = temp_filenamestr.substring(idx + 1);
                    }
                    // In a do-while, continue jumps to the loop condition, so this entry is
                    // skipped without any access check and the next entry (if any) is taken.
                    if (ext_list == null || ext_list.equals("")) {
                        // TODO: use the default format from the file browser or
                        // from the default file prefix.. or at least the
                        // correct mask for the filebrowser.
                        continue;
                    }
                    // Candidates are tried in order until one is found. A leading "*." or "." is
                    // stripped, the rest is lowercased, and it replaces any extension already on
                    // the name. For example, "/d/out" with "*.CSV *.txt" tries "/d/out.csv" and
                    // then "/d/out.txt"; an empty or "*" candidate leaves the name unchanged.
                    StringTokenizer ext_tok = new StringTokenizer(ext_list.trim(), " ");
                    while (ext_tok.hasMoreTokens() && !found) {
                        String ext = ext_tok.nextToken().toLowerCase();
                        if (ext.startsWith("*.")) {
                            ext = ext.substring(2);
                        } else if (ext.startsWith(".")) {
                            ext = ext.substring(1);
                        }
                        if (ext.equals("") || ext.equals("*")) {
                        } // don't add an extension if no or wildcard ext
                        else {
                            int dot_idx = filenameHasExtension(temp_filenamestr);
                            if (dot_idx != -1) {
                                temp_filenamestr = temp_filenamestr.substring(0, dot_idx);
                            }
                            temp_filenamestr += "." + ext;
                        }

                        File file = afsv != null ? afsv.createFileObject(temp_filenamestr) : new File(temp_filenamestr);

                        Vector filename = new Vector();
                        filename.add(temp_filenamestr);

                        if (checkForTableColumn()) {
                            previouslyConfirmed = (String)tableRowsConfirmed.get(new Integer(table.getCurrentRow()));
                        }

                        // offset stays 0 only for a value without ';', since a list entry advances
                        // offset before it is checked. So the early return, like the rewrite
                        // below, applies only to single names.
                        if (previouslyConfirmed != null && file.toString().equals(previouslyConfirmed) && offset == 0) {
                            return true;
                        } else if (type.equalsIgnoreCase("exist")) { // Only
                                                                     // checking
                                                                     // file
                                                                     // accessibility.
                            if (!file.exists()) {
                                // A missing file with candidates still left is silently skipped.
                                // The warning and failure come only when the last candidate also
                                // fails.
                                if (!ext_tok.hasMoreTokens()) {
                                    // Is it a directory browser?
                                    if (widget instanceof GuidoFileBrowserField
                                            && ((GuidoFileBrowserField)widget).getBrowserType().equals("directory")) {
                                        Messager.warning("APP_DIRNOTFND", filename);
                                    } // it's a file
                                    else {
                                        Messager.warning("APP_FILNOTFND", filename);
                                    }
                                    widget.setValidated(false);
                                    retainFocus = true;
                                }
                            } else // found
                            {
                                found = true;
                            }
                        } else if (type.equalsIgnoreCase("read")) {
                            if (!file.canRead()) {
                                if (!ext_tok.hasMoreTokens()) {
                                    Messager.warning("FIO_NO_READ_PERM", filename);
                                    widget.setValidated(false);
                                    retainFocus = true;
                                }
                            } else // found
                            {
                                found = true;
                            }
                        } else if (type.equalsIgnoreCase("write") || type.equalsIgnoreCase("create")) {
                            // found is set at once, so for write or create the first candidate is
                            // always the one used. The checks below are skipped for an empty name
                            // when null is allowed.
                            found = true;
                            // Skip the checks for an allowed null filename
                            if (!widget.getValidation().isNullAllowed() || file.getName().length() > 0) {
                                // A typed extension must match a mask token after its "*." is
                                // removed, or the mask must contain "*". For example, with mask
                                // "*.csv *.txt", "csv" passes and "dat" fails.
                                if (idx != -1 && widget instanceof GuidoFileBrowserField) {
                                    // User has supplied a filename with an
                                    // extension.
                                    // Confirm that the extension is valid for the
                                    // current filename suffices

                                    if (!qualName.hasPrefixes()) {
                                        boolean valid_ext = false;
                                        StringTokenizer t = new StringTokenizer(((GuidoFileBrowserField)widget).getFileMask());
                                        while (t.hasMoreTokens()) {
                                            String token = t.nextToken();
                                            if (token.startsWith("*.") && token.length() > 2) {
                                                token = token.substring(2);
                                            }
                                            if (token.equals(ext) || token.equals("*")) {
                                                valid_ext = true;
                                                break;
                                            }
                                        }
                                        if (!valid_ext) {
                                            Vector args = new Vector();
                                            args.add(filenamestr);
                                            Messager.warning("FIO_INVALID_SAVE_FILE_EXTENSION", args);
                                            widget.setValidated(false);
                                            retainFocus = true;
                                            // Since idx != -1 there was only one candidate and
                                            // found is already true, so the candidate loop ends
                                            // here. The false validated flag then stops the entry
                                            // loop.
                                            continue;
                                        }
                                    } else {
                                        String format_prefix = qualName.getFormatPrefix();
                                        FormatPlugin plugin = PluginManager.getInstance().getFormatPlugin(format_prefix);
                                        if (plugin != null) {
                                            if (!plugin.getFileFilter().accept(file)
                                                    && !plugin.canSupportUnknownExtension()) {
                                                Vector args = new Vector();
                                                args.add(plugin.getName());
                                                args.add(ext);
                                                Messager.warning("FIO_INVALID_PLUGIN_FILE_EXTENSION", args);
                                                widget.setValidated(false);
                                                retainFocus = true;
                                                continue;
                                            }
                                        }
                                    }
                                }
                                // An existing writable file is confirmed for overwrite only in
                                // new-style forms; a "no" fails validation. currentDialogToFront
                                // runs whether or not a dialog was shown.
                                if (file.exists()) {
                                    if (file.canWrite()) {
                                        if (isNewStyleForm()
                                                && GuidoQuickDialogs.confirm((Container)widget,
                                                                             "FIO_OVERWRITE_TITLE",
                                                                             "FIO_OVERWRITE_BODY",
                                                                             file.toString(),
                                                                             JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION) {
                                            widget.setValidated(false);
                                            retainFocus = true;
                                        }
                                        // reassert the dialog's input focus over
                                        // which the modal dialog has taken focus
                                        ClientManager.currentDialogToFront();
                                    } else // can't write here
                                    {
                                        Messager.warning("FIO_NO_WRITE_PERM", filename);
                                        widget.setValidated(false);
                                        retainFocus = true;
                                    }
                                }
                            }
                        } else {
                            // An unknown access type only warns. found is set and retainFocus is
                            // left false, so the entry still counts as passing.
                            Vector args = new Vector();
                            found = true;
                            args.add(type);
                            Messager.warning("FIO_UNKNOWN_ACCESS_TYPE", args);
                        }
                        // The field is rewritten only for a single name whose extension was
                        // guessed and whose resolved path differs, ignoring case. For example,
                        // "out" may become "/d/out.csv".
                        if (found &&
                            idx == -1 &&
                            offset == 0 &&
                            !filenamestr.equalsIgnoreCase(file.toString())) {
                            // Do not fire a textchanged event as it triggers a file change and upsets the revert
                            // button
                            widget.getGuidoEventHandler().suspendGuidoActionEvents();
                            widget.setCurrentValue(file.toString());
                            widget.getGuidoEventHandler().resumeGuidoActionEvents();
                        }
                        // A path that did not fail is stored per table row, or in
                        // previouslyConfirmed otherwise, which enables the early return on the
                        // next check.
                        if (!retainFocus) {
                            if (table != null) {
                                tableRowsConfirmed.put(new Integer(table.getCurrentRow()), file.toString());
                            } else {
                                previouslyConfirmed = file.toString();
                            }
                        }
                    }
                }
            } while (widget.isValidated() && multipleFiles && notAtEnd);
        }
        // retainFocus is set by every failure path, so true here means every checked candidate
        // passed or was skipped.
        return !retainFocus;
    }
}
