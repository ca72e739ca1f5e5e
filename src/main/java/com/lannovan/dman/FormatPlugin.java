/*
 * Holds what one server format plugin declares: its display name, prefix, extensions, data types,
 * and whether files with other extensions are accepted. All fields are set once in the
 * constructor, which also builds the file filter from the masks, name and prefix. getFileFilter
 * always returns that one object, so a filter a caller has chosen can be mapped back to its
 * plugin.
 */
package com.lannovan.dman;

import com.lannovan.util.ExtensionFileFilter;

import java.util.Arrays;
import java.util.List;

/**
 * A file format the server can read or write, as the server's format plugin list describes it. A
 * file of the format is named by its qualified name, "prefix:path" (see QualifiedFilename).
 */
public class FormatPlugin {

    /** Prefix of the server's own formats, e.g. "lannovan2str:". */
    static final String LANNOVAN_PREFIX = "lannovan";

    private final String name;
    private final String prefix;
    /**
     * The constructor stores the caller's array and getFileMasks returns that same array, so a
     * change to it shows through the getter.
     */
    private final String[] fileMasks;
    /**
     * Arrays.asList gives a fixed-size list backed by the array passed in.
     */
    private final List<String> types;
    private final boolean unknownExtension;
    /** One filter per plugin: callers find a plugin by the identity of its filter. */
    private final ExtensionFileFilter fileFilter;

    /**
     * @param name             shown in the chooser and in warnings, e.g. "AutoCAD DXF"
     * @param prefix           format prefix with its colon, e.g. "dxf:"
     * @param fileMasks        extensions without the dot, the first being the default
     * @param types            data types the format holds, e.g. "Strings", "3DObjects"
     * @param unknownExtension true if the format also takes files with other extensions
     */
    public FormatPlugin(String name, String prefix, String[] fileMasks, String[] types,
            boolean unknownExtension) {
        this.name = name;
        this.prefix = prefix;
        this.fileMasks = fileMasks;
        this.types = Arrays.asList(types);
        this.unknownExtension = unknownExtension;
        this.fileFilter = new ExtensionFileFilter(fileMasks, name, prefix);
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String[] getFileMasks() {
        return fileMasks;
    }

    public ExtensionFileFilter getFileFilter() {
        return fileFilter;
    }

    /** Type names match ignoring case. */
    public boolean isTypeSupported(String type) {
        // A null or unlisted type gives false, and an empty type list supports nothing.
        for (String t : types) {
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    /** True for the server's own formats, whose files need no qualified name. */
    public boolean isLannovanPlugin() {
        // Lower-casing the prefix makes "Lannovan2str:" count as well as "lannovan2str:".
        return prefix.toLowerCase().startsWith(LANNOVAN_PREFIX);
    }

    public boolean canSupportUnknownExtension() {
        return unknownExtension;
    }
}
