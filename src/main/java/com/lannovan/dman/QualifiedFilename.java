/*
 * Splits the string of a file field into a format prefix and a physical path, once, in the
 * constructor. Callers can then change either part and rebuild the string with
 * getQualifiedFilename. getPluginQualifiedName gives a bare path a prefix by asking
 * PluginManager's reader plugins in turn.
 */
package com.lannovan.dman;

import java.io.File;

/**
 * A file name as file fields hold it: an optional format prefix naming the plugin that reads or
 * writes the file, then the physical path, e.g. "dxf:C:\data\pit.dxf". A prefix is a word of two
 * or more letters, digits or underscores before a colon, so a drive letter ("C:") is part of the
 * path.
 */
public class QualifiedFilename {

    /** Format prefix with its colon, or null. */
    private String formatPrefix = null;
    /**
     * The text after the prefix's colon, or the whole string when there is no prefix.
     */
    private String physicalFilename;

    public QualifiedFilename(String qualifiedName) {
        // Only the first colon is looked at. A null name throws here.
        int colon = qualifiedName.indexOf(':');
        // The test colon >= 2 rejects a one-letter drive, so "C:\x" stays whole, while "dxf:C:\x"
        // gives prefix "dxf:" and path "C:\x". The \w+ test means "my file:x" has no prefix.
        if (colon >= 2 && qualifiedName.substring(0, colon).matches("\\w+")) {
            formatPrefix = qualifiedName.substring(0, colon + 1);
            physicalFilename = qualifiedName.substring(colon + 1);
        } else {
            physicalFilename = qualifiedName;
        }
    }

    /**
     * The name of a chosen file: prefixed with the first reader plugin whose filter accepts it, or
     * left plain if none does.
     */
    public static QualifiedFilename getPluginQualifiedName(String path) {
        QualifiedFilename name = new QualifiedFilename(path);
        if (name.hasPrefixes()) {
            return name;
        }
        File file = new File(path);
        // The first accepting reader wins, so the order of the server's reply decides between
        // overlapping filters. This call may trigger PluginManager's one-time load.
        for (FormatPlugin plugin : PluginManager.getInstance().getReaderPlugins()) {
            if (plugin.getFileFilter().accept(file)) {
                name.setFormatPrefix(plugin.getPrefix());
                break;
            }
        }
        return name;
    }

    public boolean hasPrefixes() {
        return formatPrefix != null;
    }

    public String getFormatPrefix() {
        return formatPrefix;
    }

    public void setFormatPrefix(String prefix) {
        formatPrefix = prefix;
    }

    public String getPhysicalFilename() {
        return physicalFilename;
    }

    /** Replaces the path and keeps the format prefix. */
    public void setPhysicalFilename(String path) {
        physicalFilename = path;
    }

    /** Prefix and path; just the path when there is no prefix. */
    public String getQualifiedFilename() {
        return (formatPrefix != null) ? formatPrefix + physicalFilename : physicalFilename;
    }

    /** True without a prefix or with the prefix of one of the server's own formats. */
    public boolean isLannovanFilename() {
        // The prefix is lowercased before the comparison, so it can match only if LANNOVAN_PREFIX
        // holds no upper-case letters.
        return formatPrefix == null || formatPrefix.toLowerCase().startsWith(FormatPlugin.LANNOVAN_PREFIX);
    }
}
