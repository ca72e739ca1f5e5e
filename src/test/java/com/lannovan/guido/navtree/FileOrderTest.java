/*
 * Checks how NavTreeNode lists a real folder, and that NavTreeModel.binaryInsert and
 * NavTreeNode.invalidate keep the same order: folders first, then names compared without regard to
 * case.
 */
package com.lannovan.guido.navtree;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The navigator's order of files: folders first, then names ignoring case; a node lists its
 * folder that way, and insertion and reloading keep it.
 */
class FileOrderTest {

    @TempDir
    Path dir;

    /**
     * Labels of the children in index order, taken from each child's toString.
     */
    private static List<String> names(NavTreeNode node) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < node.getChildCount(); i++)
            names.add(node.getChildAt(i).toString());
        return names;
    }

    @Test
    void nodeListsFoldersFirstThenNamesIgnoringCase() throws Exception {
        Files.createDirectory(dir.resolve("zeta"));
        Files.createDirectory(dir.resolve("Alpha"));
        for (String name : new String[] { "b.str", "A.dtm", "c.txt" })
            Files.createFile(dir.resolve(name));

        NavTreeNode node = new NavTreeNode(dir.toFile());
        assertEquals(Arrays.asList("Alpha", "zeta", "A.dtm", "b.str", "c.txt"), names(node));

        // A new file goes in its place; the same file again is not added.
        File added = Files.createFile(dir.resolve("B2.txt")).toFile();
        NavTreeModel model = new NavTreeModel(node);
        model.binaryInsert(node, new NavTreeNode(added));
        model.binaryInsert(node, new NavTreeNode(added));
        // B2.txt lands between b.str and c.txt, which only a case-ignoring comparison gives, since
        // plain order puts uppercase B before b.str. The second insert leaves a single entry.
        assertEquals(Arrays.asList("Alpha", "zeta", "A.dtm", "b.str", "B2.txt", "c.txt"), names(node));

        // A reload after a rename merges the listing into the same order.
        Files.move(dir.resolve("A.dtm"), dir.resolve("d.dtm"));
        // invalidate rereads the folder: A.dtm leaves, and d.dtm takes its place after c.txt.
        node.invalidate();
        assertEquals(Arrays.asList("Alpha", "zeta", "b.str", "B2.txt", "c.txt", "d.dtm"), names(node));
    }
}
