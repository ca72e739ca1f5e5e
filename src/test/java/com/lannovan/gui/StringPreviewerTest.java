/*
 * Drives a StringPreviewer through the property-change path a file chooser would use, giving it
 * three temporary files in turn and polling its md field, which fills or clears later than the
 * call that selects the file. One previewer serves all three files, so each wait has to tell the
 * new model from the one the last file left behind. The second wait therefore watches xmax reach
 * 300, and the third waits for md to become null.
 */
package com.lannovan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lannovan.client.ClientFixture;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The string previewer loads the wireframe of a string file; a file that is not one leaves it
 * without a model.
 */
class StringPreviewerTest {

    @TempDir
    Path dir;

    /** The client of the stand-in server, started unless another test class already did. */
    @BeforeAll
    static void startClient() throws Exception {
        ClientFixture.server();
    }

    /**
     * Fires the event a chooser sends when its selection changes, with no old value and the file
     * as the new one, through forcePropertyChange.
     */
    private static void select(StringPreviewer preview, File file) {
        preview.forcePropertyChange(new PropertyChangeEvent(preview,
                JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, null, file));
    }

    @Test
    void loadsAStringFileAndDropsTheModelForAMalformedOne() throws Exception {
        // Rows are string, y, x, z, description; string 0 ends a string.
        File good = Files.writeString(dir.resolve("pit.str"), "pit,header\n0,0,0,0\n"
                + "1,100.0,250.0,12.5,crest\n1,110.0,260.0,14.0\n0,0,0,0\n"
                + "2,90.0,240.0,10.0\n2,95.0,270.0,11.0\n0,0,0,0\n").toFile();
        File bad = Files.writeString(dir.resolve("notes.str"), "a\nb\nthis is not a string file\n").toFile();

        StringPreviewer preview = new StringPreviewer();
        select(preview, good);
        // Polls at most 50 times at 100 ms, about five seconds, because the model appears after
        // select returns; if it never does, assertNotNull below reports it.
        for (int i = 0; i < 50 && preview.md == null; i++)
            Thread.sleep(100);
        assertNotNull(preview.md);
        // Extents come from the x and y columns: x values 250, 260, 240 and 270 give xmin 240 and
        // xmax 270, and y values 100, 110, 90 and 95 give ymax 110.
        assertEquals(240f, preview.md.xmin);
        assertEquals(270f, preview.md.xmax);
        assertEquals(110f, preview.md.ymax);

        // both header lines are skipped, and a row of two coordinates keeps the row after it
        File shortRow = Files.writeString(dir.resolve("short.str"), "pit,header\naxis line\n"
                + "1,100.0,250.0\n1,110.0,300.0,14.0\n").toFile();
        select(preview, shortRow);
        // The good file's model is still set, so waiting on null alone would end at once; xmax
        // 300, which only the new file has, marks it loaded.
        for (int i = 0; i < 50 && (preview.md == null || preview.md.xmax != 300f); i++)
            Thread.sleep(100);
        assertNotNull(preview.md);
        // 250 can only come from the two-coordinate row and 300 only from the row after it, so
        // both rows were read.
        assertEquals(250f, preview.md.xmin);
        assertEquals(300f, preview.md.xmax);

        select(preview, bad);
        // Here the wait runs the other way: it ends once the malformed file has dropped the model.
        for (int i = 0; i < 50 && preview.md != null; i++)
            Thread.sleep(100);
        assertNull(preview.md);
    }
}
