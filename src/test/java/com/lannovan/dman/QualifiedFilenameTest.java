/*
 * Checks how a qualified file name splits into a format prefix and a physical path. The letter
 * before a Windows drive colon does not count as a prefix, while a word before a colon does.
 * Replacing the physical path keeps the prefix. A name counts as the program's own when it has no
 * prefix or when the prefix is that format's.
 */
package com.lannovan.dman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Format prefixes of qualified file names: a drive letter is not one, and a new path keeps the
 * prefix.
 */
class QualifiedFilenameTest {

    @Test
    void prefixIsAWordBeforeAColonButNotADriveLetter() {
        QualifiedFilename drive = new QualifiedFilename("C:\\data\\pit.str");
        // A single letter before the colon is taken as a drive, so the whole text stays the
        // physical path.
        assertFalse(drive.hasPrefixes());
        assertEquals("C:\\data\\pit.str", drive.getQualifiedFilename());
        assertTrue(drive.isLannovanFilename());

        QualifiedFilename dxf = new QualifiedFilename("dxf:C:\\data\\pit.dxf");
        assertEquals("dxf:", dxf.getFormatPrefix());
        // Only the first word and its colon belong to the prefix; the drive colon stays in the
        // path.
        assertEquals("C:\\data\\pit.dxf", dxf.getPhysicalFilename());
        assertFalse(dxf.isLannovanFilename());
        dxf.setPhysicalFilename("pit2.dxf");
        // The stored prefix is put back in front of the new path.
        assertEquals("dxf:pit2.dxf", dxf.getQualifiedFilename());

        assertTrue(new QualifiedFilename("lannovan2str:pit1.str").isLannovanFilename());
        // An empty name has no prefix, and the getter returns null rather than an empty string.
        assertNull(new QualifiedFilename("").getFormatPrefix());
    }
}
