/*
 * Checks that reading an index file and one message file per language fills a map from entry name
 * to a language-to-text map, also for numbers the index never names.
 */
package com.lannovan.mlt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading the message files of an install: its index and a file per language.
 */
class FileIOTest {

    @TempDir
    Path dir;

    @Test
    void aLanguageLineWhoseNumberTheIndexLacksGetsAnEntryOfItsOwn() throws Exception {
        Files.writeString(dir.resolve("index"), "1 FRM_OPEN :\n");
        // Numbers 7 and 8 appear in the default file but not in the index; their default texts
        // come back under the "english" key.
        Files.writeString(dir.resolve("default"), "1 Open\n7 Seven\n8 Eight\n");
        Files.writeString(dir.resolve("french"), "1 Ouvrir\n7 Sept\n");
        HashMap entries = new HashMap();
        assertTrue(new FileIO(false).readLannovanMessages(entries, new HashMap(), new HashMap(), dir.toFile()));
        assertEquals("Ouvrir", ((Map) entries.get("FRM_OPEN")).get("french"));
        assertEquals("Seven", ((Map) entries.get("7")).get("english"));
        assertEquals("Sept", ((Map) entries.get("7")).get("french"));
        assertEquals("Eight", ((Map) entries.get("8")).get("english"));
        // An unindexed number is keyed by its own digits, never by a null name.
        assertFalse(entries.containsKey(null));
    }
}
