/*
 * Loads the server's format plugins once, on the first getInstance call, and sorts them into a
 * reader list and a writer list. The getters hand out those lists as fresh arrays, and
 * getFormatPlugin searches them by prefix. getInstance is synchronized, so the first caller runs
 * load while any other caller waits, and every later caller shares the same lists. Each plugin
 * record is read by its index from the reply buffer, normalised, and added to one or both lists by
 * its access word.
 */
package com.lannovan.dman;

import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;

import java.util.Vector;

/**
 * The server's file format plugins, read once with the server function GetFormatPlugins. Its
 * reply holds "nPlugins" and, for each plugin i from 0, "name_i", "prefix_i", "masks_i" and
 * "types_i" (space separated), "access_i" ("read", "write" or "readwrite") and
 * "unknownExtension_i". A failed call leaves the lists empty.
 */
public class PluginManager {

    /**
     * Stays null until the first getInstance call, which creates and loads it under the class
     * lock.
     */
    private static PluginManager instance = null;

    /**
     * Filled only by load. A single plugin object sits in both lists when its access allows both
     * reading and writing.
     */
    private final Vector<FormatPlugin> readers = new Vector<FormatPlugin>();
    private final Vector<FormatPlugin> writers = new Vector<FormatPlugin>();

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
            // Runs while the lock is still held, so no other caller can get the instance before
            // its lists are filled.
            instance.load();
        }
        return instance;
    }

    private void load() {
        DataBuffer buffer = new DataBuffer();
        try {
            // A negative result counts as failure. The return still passes through the finally
            // block, so the buffer is disposed.
            if (ExecServerFunction.exec("GetFormatPlugins", buffer) < 0) {
                Messager.debug("No format plugins from the server");
                return;
            }
            // A missing count makes the loop condition false at once, so no plugin is read.
            Integer count = buffer.getIntegerValue("nPlugins");
            for (int i = 0; count != null && i < count; i++) {
                String prefix = buffer.getStringValue("prefix_" + i);
                // A record without a prefix could never be found by getFormatPlugin, so it is
                // skipped. The loop still moves on to the next index.
                if (prefix == null || prefix.length() == 0) {
                    continue;
                }
                String name = buffer.getStringValue("name_" + i);
                Boolean unknown = buffer.getBooleanValue("unknownExtension_" + i);
                // The name falls back to the prefix, and a colon is added when the prefix lacks
                // one, so "dxf" is stored as "dxf:". A missing unknownExtension counts as false.
                FormatPlugin plugin = new FormatPlugin((name != null) ? name : prefix,
                        prefix.endsWith(":") ? prefix : prefix + ":",
                        split(buffer.getStringValue("masks_" + i)),
                        split(buffer.getStringValue("types_" + i)),
                        unknown != null && unknown.booleanValue());
                String access = buffer.getStringValue("access_" + i);
                // With no access word the plugin goes into both lists. The test is a substring
                // check, so "readwrite" matches both "read" and "write".
                if (access == null || access.toLowerCase().contains("read")) {
                    readers.add(plugin);
                }
                if (access == null || access.toLowerCase().contains("write")) {
                    writers.add(plugin);
                }
            }
        } catch (Exception e) {
            // Any exception ends the reading, and plugins added before it stay in the lists.
            Messager.debug("Reading the format plugins failed: " + e);
        } finally {
            buffer.dispose();
        }
    }

    /**
     * Trims first and then splits on runs of whitespace, so " a  b " gives ["a", "b"]. Null or
     * blank input gives an empty array, not [""].
     */
    private static String[] split(String list) {
        if (list == null || list.trim().length() == 0) {
            return new String[0];
        }
        return list.trim().split("\\s+");
    }

    public FormatPlugin[] getReaderPlugins() {
        // A new array on every call, so a caller that changes it leaves the list untouched.
        return readers.toArray(new FormatPlugin[readers.size()]);
    }

    public FormatPlugin[] getWriterPlugins() {
        return writers.toArray(new FormatPlugin[writers.size()]);
    }

    /**
     * @param prefix a format prefix, e.g. "lannovan2str:"; matched ignoring case
     * @return the reader or writer plugin of that prefix, or null
     */
    public FormatPlugin getFormatPlugin(String prefix) {
        if (prefix == null) {
            return null;
        }
        // Readers are searched first, so a plugin in both lists is found there. Stored prefixes
        // always end with a colon, so the argument must include it.
        for (FormatPlugin plugin : readers) {
            if (plugin.getPrefix().equalsIgnoreCase(prefix)) {
                return plugin;
            }
        }
        for (FormatPlugin plugin : writers) {
            if (plugin.getPrefix().equalsIgnoreCase(prefix)) {
                return plugin;
            }
        }
        return null;
    }
}
