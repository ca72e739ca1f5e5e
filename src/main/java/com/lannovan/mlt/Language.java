/*
 * Keeps one Language per name in a static map guarded by its own lock, creating entries on first
 * request, so instances can be compared by identity. Each carries a settable menu font that starts
 * as plain Dialog 12. The static helpers convert between strings and UTF-8 bytes for the server.
 */
package com.lannovan.mlt;

import java.awt.Font;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A language the client can be translated into, with the menu font used for it. There is one
 * instance per name. Also converts text to and from the bytes sent to the server (UTF-8).
 */
public class Language {

    /**
     * Grows only: nothing here removes a language once requested.
     */
    private static final Map<String, Language> languages = new HashMap<String, Language>();

    private final String name;
    private Font font = new Font("Dialog", Font.PLAIN, 12);

    private Language(String name) {
        this.name = name;
    }

    /**
     * Return the language of the given name, made on its first request.
     */
    public static Language getByName(String name) {
        synchronized (languages) {
            Language language = languages.get(name);
            if (language == null) {
                language = new Language(name);
                languages.put(name, language);
            }
            return language;
        }
    }

    /**
     * Return the names of every language requested so far.
     */
    public static Set<String> getAllNames() {
        synchronized (languages) {
            // A sorted copy, so the set returned iterates in name order and doesn't change when
            // languages are added later.
            return Collections.unmodifiableSet(new java.util.TreeSet<String>(languages.keySet()));
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The font menus are drawn with while this language is current.
     */
    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public String toString() {
        return name;
    }

    /**
     * Decode bytes received from the server; null gives null.
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes, int off, int len) {
        // Decodes only the len bytes that start at off.
        return new String(bytes, off, len, StandardCharsets.UTF_8);
    }

    /**
     * Encode text for the server.
     */
    public static byte[] stringToBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
