package com.lannovan.util;

import com.lannovan.client.ClientManager;
import com.lannovan.mlt.MLTHandler;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/** ExtensionFileFilter is a subclass of javax.swing.filechooser.FileFilter.
 *  It provides a convenient means to filter files against a single extension
 *  or multiple extensions. */
public class ExtensionFileFilter extends FileFilter {

    /** Create an instance of FileFilter as used by JFileChooser to filter
     *  selectable files by a single extension */
    public ExtensionFileFilter(String extension) {
        this(extension, null, null);
    }

    /** Create an instance of FileFilter as used by JFileChooser to filter
     *  selectable files by a single extension and give it a description */
    public ExtensionFileFilter(String extension, String description) {
        this(extension, description, null);
    }

    /** Creates a file filter for a single extension, with optional
     * description and name. */
    public ExtensionFileFilter(String extension, String description, String name) {
        // this() installs the translation handler first, so every description set below goes
        // through that handler and not straight into the field.
        this();
        if (extension != null) {
            addExtension(extension);
        }
        if (description != null) {
            setDescription(description);
        }
        if (name != null) {
            setName(name);
        }
    }

    public void setName(String name) {
        filterName = name;
    }

    public String getName() {
        return filterName;
    }

    /** Create an instance of FileFilter as used by JFileChooser to filter
     *  selectable files by a list of file extensions */
    public ExtensionFileFilter(String[] filters) {
        this(filters, null, null);
    }

    /** Create an instance of FileFilter as used by JFileChooser to filter
     *  selectable files by a list of file extensions and give it a description */
    public ExtensionFileFilter(String[] filters, String description) {
        this(filters, description, null);
    }

    /** Creates a filefilter and adds a bunch o' extensions
     * extensions MUST NOT have a "." prepended
     * extensions use Hash lookup to optimize speed
     */
    public ExtensionFileFilter(String[] filters, String description, String name) {
        this();
        // filters must be non-null. Extensions are stored lowercase, so "STR" and "str" are one
        // entry; a duplicate just replaces the earlier one.
        for (int i = 0; i < filters.length; i++) {
            // Add extensions to file description. Note will ignore file without
            // extension if "" added to filters.
            addExtension(filters[i]);
        }
        if (description != null) {
            setDescription(description);
        }
        if (name != null) {
            setName(name);
        }
    }

    /** Return true if this file should be shown in the directory pane, false
     * if it shouldn't. Directories are always shown.
     */
    public boolean accept(File f) {
        // A null file is rejected. Matching is case-insensitive because both the stored keys and
        // the looked-up extension are lowercase; "Data.STR" matches "str".
        if (f != null) {
            if (f.isDirectory())
                return true;

            String extension = getExtension(f);
            if (extension != null && filters.get(extension) != null) {
                return true;
            };
        }
        return false;
    }

    /** Return an extension (w/o period) of this filter, skipping wildcards.
     */
    public String getExtension() {
        // Hashtable keys come back in hash order, not the order added, so with several extensions
        // any non-wildcard one may be returned. Null means there are no extensions or only "*".
        Enumeration extensions = filters.keys();

        if (extensions == null || !extensions.hasMoreElements())
            return null;

        String ext = (String) extensions.nextElement();
        
        // Skip over wildcard extensions if possible
        if (ext.equals("*")) {
            while (ext.equals("*")
            && extensions.hasMoreElements())
                ext = (String) extensions.nextElement();
        }
        
        if (ext.equals("*")) {
            return null;
        } else {
            return ext;
        }
    }

    public String getExtension(File f) {
        if (f != null) {
            String filename = f.getName();
            int i = filename.lastIndexOf('.');
            // i > 0 rejects names that only start with a dot, such as ".profile", and the upper
            // bound rejects a trailing dot, such as "name.". "a.tar.gz" gives "gz".
            if (i > 0 && i < filename.length() - 1) {
                return filename.substring(i + 1).toLowerCase();
            };
        }
        return null;
    }

    /** Adds a filetype "dot" extension to filter against.
     *
     * For example: the following code will create a filter that filters
     * out all files except those that end in ".jpg" and ".tif":
     *
     *   ExtensionFileFilter filter = new ExtensionFileFilter();
     *   filter.addExtension("jpg");
     *   filter.addExtension("tif");
     *
     * Note that the "." before the extension is not needed. */
    public void addExtension(String extension) {
        if (filters == null) {
            filters = new Hashtable<String, ExtensionFileFilter>(5);
        }
        // The value is only a non-null marker for the lookup in accept. Clearing the cached text
        // forces getDescription to rebuild it with the new extension.
        filters.put(extension.toLowerCase(), this);
        fullDescription = null;
    }

    /** Returns the human readable description of this filter. For
     * example: "JPEG and GIF Image Files (*.jpg, *.gif)" */
    public String getDescription() {
        // Built once and cached until an extension, the description or the list flag changes.
        // Description "Strings" with extension "str" gives "Strings (.str)"; with no description
        // it gives "(.str)". The extension order follows hash order.
        if (fullDescription == null) {
            if (description == null || isExtensionListInDescription()) {
                fullDescription = description == null ? "(" : description + " (";

                // build the description from the extension list
                Enumeration extensions = filters.keys();

                if (extensions != null && extensions.hasMoreElements()) {
                    fullDescription += "." + (String) extensions.nextElement();
                    while (extensions.hasMoreElements()) {
                        fullDescription += ", ." + (String) extensions.nextElement();
                    };
                }
                fullDescription += ")";
            } else {
                fullDescription = description;
            };
        };
        return fullDescription;
    }

    /** Sets the human readable description of this filter. For
     * example: filter.setDescription("Gif and JPG Images"); */
    public void setDescription(String description) {
        // The handler is always set by this(), so the description field changes only through
        // applyTranslatedText. The untranslated text is kept as the key.
        descriptionMLTKey = description;
        if (file_filter_desc_text_handler != null) {
            if (ClientManager.getMLT() != null) {
                ClientManager.getMLT().registerGuidoTranslation(description, file_filter_desc_text_handler);
            } else {
                file_filter_desc_text_handler.applyTranslatedText(description);
            }
        } else {
            this.description = description;
            fullDescription = null;
        }
    }

    public void setDescription(Vector descriptions) {
        // Parts are joined with no separator: "Grid " and "Files" give "Grid Files". A null
        // element adds the text "null".
        String text = "";
        for (int i=0; i < descriptions.size(); i++) {
            text = text + (String)descriptions.get(i);
        }
        descriptionMLTKey = text;
        if (file_filter_desc_text_handler != null) {
            if (ClientManager.getMLT() != null) {
                ClientManager.getMLT().registerGuidoTranslation(descriptions, file_filter_desc_text_handler);
            } else {
                text = "";
                for (int i=0; i < descriptions.size(); i++) {
                    text = text + (String)descriptions.get(i);
                }
                file_filter_desc_text_handler.applyTranslatedText(text);
            }
        } else {
            text = "";
            for (int i=0; i < descriptions.size(); i++) {
                text = text + (String)descriptions.get(i);
            }
            this.description = text;
            fullDescription = null;
        }
    }
    /** Determines whether the extension list (.jpg, .gif, etc) should
     * show up in the human readable description.
     *
     * Only relevent if a description was provided in the constructor
     * or using setDescription(); */
    public void setExtensionListInDescription(boolean b) {
        // Cleared so the next getDescription rebuilds the text with the new setting.
        useExtensionsInDescription = b;
        fullDescription = null;
    }

    /** Returns whether the extension list (.jpg, .gif, etc) should
     * show up in the human readable description.
     * 
     * Only relevent if a description was provided in the constructor
     * or using setDescription(); */
    public boolean isExtensionListInDescription() {
        return useExtensionsInDescription;
    }

    public String getDescriptionMLTKey()
    {
        return descriptionMLTKey;
    }

    public void setDescriptionMLTKey(String descriptionMLTKey)
    {
        this.descriptionMLTKey = descriptionMLTKey;
    }


    /** Creates a file filter that accepts no files. Instead, use
     * addExtension() to add file types. */
    public ExtensionFileFilter() {
        this.filters = new Hashtable<String, ExtensionFileFilter>();

        // Translated text replaces the description and clears the cache, so the next
        // getDescription uses the translation.
        file_filter_desc_text_handler = new MLTHandler() {
            public void applyTranslatedText(String text) {
                description = text;
                fullDescription = null;
            }
        };

    }
    
    /** Private Member Variables */

    private static String TYPE_UNKNOWN = "Type Unknown";
    private static String HIDDEN_FILE = "Hidden File";

    private Hashtable<String, ExtensionFileFilter> filters = null;
    private String description = null;
    private String fullDescription = null;
    private boolean useExtensionsInDescription = true;
    private String filterName = null;
    private String descriptionMLTKey = null;

    private MLTHandler file_filter_desc_text_handler;

} // end the ExtensionFileFilter class
