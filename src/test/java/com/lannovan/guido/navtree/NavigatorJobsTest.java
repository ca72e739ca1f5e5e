/*
 * Drives the navigator tree, the planes tree and the hub commands in the running client's windows,
 * then checks the effects on files under the server's root folder and in the server's request log.
 * Every Swing call goes through edt, which runs a Callable on the event thread and returns its
 * value; waitFor polls a condition there for up to about 10 s. Commands are reached as a user
 * would reach them: by clicking context-menu items built with getMenuForPaths, by key presses sent
 * to processKeyEvent, or by renaming through the tree model. Each test deletes the files it made
 * in a finally block.
 */
package com.lannovan.guido.navtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.stubserver.StubServer;
import com.smg.util.AbstractFileSystemView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The navigator, hub and planes tree jobs in the main window of the client of the test JVM
 * (ClientFixture), on files made for the test under the stand-in server's root folder.
 */
class NavigatorJobsTest {

    private static StubServer server;
    /**
     * The server's root folder on disk, where tests create files and check what the commands did.
     */
    private static Path root;
    /**
     * The client's view of the server's files, which supplies the File objects the trees hold.
     */
    private static AbstractFileSystemView fsv;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
        root = server.getRoot().toPath();
        fsv = ClientManager.getSharedInstance().getServerFileSystemView();
    }

    /**
     * The list carries the value out of the lambda. A checked exception is wrapped because
     * Runnable cannot throw it, and invokeAndWait then reports the failure to the caller. get(0)
     * is reached only after the call returned, and a null result is stored and returned as null.
     */
    private static <T> T edt(Callable<T> call) throws Exception {
        List<T> result = new ArrayList<T>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(call.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return result.get(0);
    }

    /** Waits for the condition, asked on the event thread. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 tries 100 ms apart; the condition is asked once more for the assertion, so a
        // timeout fails there.
        for (int i = 0; i < 100 && !edt(condition); i++) {
            Thread.sleep(100);
        }
        assertTrue(edt(condition));
    }

    /** The tree of exactly that class in the client's windows. */
    private static <T extends NavTree> T tree(Class<T> type) throws Exception {
        // Returns the first match found in any frame, or null if no frame holds one.
        return edt(() -> {
            for (Frame frame : Frame.getFrames()) {
                T tree = find(frame, type);
                if (tree != null) {
                    return tree;
                }
            }
            return null;
        });
    }

    private static <T> T find(Component c, Class<T> type) {
        // The class must match exactly rather than by instanceof, so asking for NavTree does not
        // return a subclass such as PlanesTree.
        if (c.getClass() == type) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TreePath path(NavTree tree, File file) throws Exception {
        // The model maps the file to its tree path; a null path fails with the file's path as the
        // message.
        TreePath path = edt(() -> ((NavTreeModel) tree.getModel()).getPathForFile(file));
        assertNotNull(path, file.getPath());
        return path;
    }

    /** The node its folder's node in the tree holds for the file of the path, or null. */
    private static NavTreeNode shown(TreePath path) {
        // Matches by user object among the folder node's current children, so it finds whatever
        // node the folder now holds for the file, and gives null once the file has left the
        // folder. It reads Swing state, so it is called only through waitFor or edt.
        Object file = ((NavTreeNode) path.getLastPathComponent()).getUserObject();
        NavTreeNode parent = (NavTreeNode) path.getParentPath().getLastPathComponent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (file.equals(((NavTreeNode) parent.getChildAt(i)).getUserObject())) {
                return (NavTreeNode) parent.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> labels(NavTree tree, TreePath path) throws Exception {
        return edt(() -> {
            List<String> labels = new ArrayList<String>();
            // A menu is built for this single path, and only the texts of its JMenuItems are kept.
            for (Component c : tree.getMenuForPaths(new TreePath[] { path }).getComponents()) {
                if (c instanceof JMenuItem) {
                    labels.add(((JMenuItem) c).getText());
                }
            }
            return labels;
        });
    }

    /** The series navtest of the plan view, as the planes tree holds it. */
    private static NavTreeNode series(PlanesTree tree) {
        // The type node "plan view" is looked up under the model's root, then its child navtest.
        PlanesTreeModel model = (PlanesTreeModel) tree.getModel();
        NavTreeNode type = model.getTypeNodeByName((NavTreeNode) model.getRoot(), "plan view");
        return model.getChildNodeByName(type, "navtest");
    }

    private static String planes(NavTreeNode series) {
        List<String> planes = new ArrayList<String>();
        for (int i = 0; i < series.getChildCount(); i++) {
            // Each plane's toString, listed as in "[P1, P2]".
            planes.add(series.getChildAt(i).toString());
        }
        return planes.toString();
    }

    /** Clicks the item of that label in the context menu of the path. */
    private static void click(NavTree tree, TreePath path, String label) throws Exception {
        edt(() -> {
            // A fresh menu is built for each call, and the first item whose text equals the label
            // is clicked. An AssertionError is not an Exception, so edt lets it pass out
            // unwrapped.
            JPopupMenu menu = tree.getMenuForPaths(new TreePath[] { path });
            for (Component c : menu.getComponents()) {
                if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
                    ((JMenuItem) c).doClick();
                    return null;
                }
            }
            throw new AssertionError("no menu item " + label);
        });
    }

    /** Renames the file as the tree's cell editor does on committing a new name. */
    private static void rename(NavTree tree, File file, String name) throws Exception {
        TreePath path = path(tree, file);
        edt(() -> { tree.getModel().valueForPathChanged(path, name); return null; });
    }

    private static void key(NavTree tree, TreePath path, int modifiers, int keyCode) throws Exception {
        edt(() -> {
            // as a user would: open the folder, then select the file
            tree.expandPath(path.getParentPath());
            tree.setSelectionPath(path);
            // A KEY_PRESSED event with the given modifiers and key, for example CTRL_DOWN_MASK
            // with VK_C, is handed straight to the tree without going through focus. A pressed
            // event carries no character, hence CHAR_UNDEFINED.
            tree.processKeyEvent(new KeyEvent(tree, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** The result the server answered to the latest run of the application. */
    private static String appResult(String app) throws InterruptedException {
        // Waits up to 10 s for the application's name to appear in the log.
        assertTrue(server.waitForLog(app, 10000));
        List<String> log = server.getLog();
        String request = null;
        for (String line : log) {
            int at = line.indexOf("RUN APP\\n");
            if (at >= 0 && line.contains("\\n" + app + "\\n")) {
                // "RUN APP\n" is 9 characters, counting the backslash and the n, so the request is
                // the field after it, up to the next escaped newline. For example, "RUN
                // APP\n7\nRENAME PLANE\n…" gives 7. A later matching line overwrites an earlier
                // one, so the latest run wins.
                request = line.substring(at + 9).split("\\\\n")[0];
            }
        }
        String answer = "APP RESULT\\n" + request + "\\n";
        assertTrue(server.waitForLog(answer, 10000));
        for (String line : server.getLog()) {
            if (line.contains(answer)) {
                // The rest of the answer line after "APP RESULT\n7\n" is the result, for example
                // "0".
                return line.substring(line.indexOf(answer) + answer.length());
            }
        }
        return null;
    }

    private static void delete(Path path) throws Exception {
        if (Files.exists(path)) {
            try (Stream<Path> paths = Files.walk(path)) {
                // Files.walk includes the path itself. Reverse order puts each child before its
                // folder, so every folder is empty when it is deleted; a path that does not exist
                // is left alone.
                for (Path p : paths.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) {
                    Files.delete(p);
                }
            }
        }
    }

    @Test
    void navigatorCommandsActOnTheFilesOnDisk() throws Exception {
        NavTree tree = tree(NavTree.class);
        File rootFolder = fsv.getRoots()[0];
        // The File for navtest is made before the folder exists; the New Folder and rename steps
        // below create it on disk.
        File folder = fsv.createFileObject(rootFolder, "navtest");
        Path dir = root.resolve("navtest");
        // Once the program has made its server-file chooser, the server view reads directories
        // afresh, so that a refresh shows new files (AbstractFileSystemView.setUpdateDirectory).
        ClientManager.getSharedInstance().getFileChooser();
        try {
            TreePath rootPath = path(tree, rootFolder);
            // An existing file under hub, which the copy below duplicates into navtest.
            File design = fsv.createFileObject(root.resolve("hub/pit_design.str").toString());

            // New Folder on the root creates NewFolder1.
            click(tree, rootPath, "New Folder");
            assertTrue(Files.isDirectory(root.resolve("NewFolder1")));
            // the new folder is selected, its name in the editor
            File newFolder = fsv.createFileObject(rootFolder, "NewFolder1");
            waitFor(() -> tree.isEditing()
                    && newFolder.equals(((NavTreeNode) tree.getEditingPath().getLastPathComponent()).getUserObject())
                    && tree.getEditingPath().equals(tree.getSelectionPath()));
            // The editor is closed before the folder is renamed through the model.
            edt(() -> tree.stopEditing());
            rename(tree, newFolder, "navtest");
            assertTrue(Files.isDirectory(dir));
            // sub and x.txt are made straight on disk, so navtest has a folder with a child to
            // expand.
            Files.createDirectories(dir.resolve("sub"));
            Files.writeString(dir.resolve("sub/x.txt"), "x");

            // Ctrl+C on the design file, then Ctrl+V on navtest, copies the file into navtest.
            key(tree, path(tree, design), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_C);
            key(tree, path(tree, folder), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V);
            assertTrue(Files.exists(dir.resolve("pit_design.str")));
            // a folder open beside the renamed file stays open
            TreePath sub = path(tree, fsv.createFileObject(folder, "sub"));
            // sub is opened here so the check after the rename can show it stayed open.
            edt(() -> { tree.expandPath(sub); return null; });
            rename(tree, fsv.createFileObject(folder, "pit_design.str"), "b.str");
            assertTrue(Files.exists(dir.resolve("b.str")));
            assertTrue(edt(() -> tree.isExpanded(sub)));
            TreePath filePath = path(tree, fsv.createFileObject(folder, "b.str"));

            // Open recalls the file by its path relative to the work directory; the server's verbs
            // go to OpenFile.
            click(tree, filePath, "Open");
            // Waits up to 10 s for the request naming the path relative to the work directory.
            assertTrue(server.waitForLog("file=\"navtest/b.str\"", 10000));
            click(tree, filePath, "print");
            assertTrue(server.waitForLog("operation=\"print\"", 10000));

            // Cut and Paste move the file to the folder html, Delete deletes it; each time it
            // leaves its folder in the tree too
            File html = fsv.createFileObject(rootFolder, "html");
            // Ctrl+X on b.str, then Ctrl+V on html, moves the file.
            key(tree, filePath, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_X);
            key(tree, path(tree, html), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V);
            assertTrue(Files.exists(root.resolve("html/b.str")));
            // The node for b.str must leave navtest's children in the tree.
            waitFor(() -> shown(filePath) == null);
            TreePath movedPath = path(tree, fsv.createFileObject(html, "b.str"));
            // The Delete key without modifiers.
            key(tree, movedPath, 0, KeyEvent.VK_DELETE);
            assertFalse(Files.exists(root.resolve("html/b.str")));
            waitFor(() -> shown(movedPath) == null);

            // The work directory goes to navtest and then back to the root, leaving the root as it
            // was.
            click(tree, path(tree, folder), "Set as work directory");
            waitFor(() -> folder.equals(tree.getCurrentDirectory()));
            click(tree, rootPath, "Set as work directory");
            waitFor(() -> rootFolder.equals(tree.getCurrentDirectory()));
        } finally {
            // NewFolder1 and html/b.str are removed too, in case the rename or the delete did not
            // happen.
            delete(dir);
            delete(root.resolve("NewFolder1"));
            delete(root.resolve("html/b.str"));
        }
    }

    @Test
    void hubStatusAndCommandsShowOnlyWhileTheHubIsEnabled() throws Exception {
        NavTree tree = tree(NavTree.class);
        File hub = fsv.createFileObject(root.resolve("hub").toString());
        TreePath hubPath = path(tree, hub);
        // Start Hub is clicked on the hub folder; it is turned off again in finally.
        click(tree, hubPath, "Start Hub");
        try {
            // The condition is read from ClientManager on the event thread.
            waitFor(ClientManager::isHubEnabled);
            edt(() -> { tree.collapsePath(hubPath); tree.expandPath(hubPath); return null; });
            TreePath designPath = path(tree, fsv.createFileObject(hub, "pit_design.str"));
            // With the hub on, the folder reports FOLDERINHUB and its design file
            // LOCALLYUNMODIFIED.
            assertEquals("FOLDERINHUB", ((NavTreeNode) hubPath.getLastPathComponent()).getHubFileStatus());
            assertEquals("LOCALLYUNMODIFIED", ((NavTreeNode) designPath.getLastPathComponent()).getHubFileStatus());

            // Request Lock is offered while the hub is enabled, and clicking it sends HUB LOCK to
            // the server.
            assertTrue(labels(tree, designPath).contains("Request Lock"));
            click(tree, designPath, "Request Lock");
            assertTrue(server.waitForLog("HUB LOCK", 10000));

            click(tree, designPath, "Stop using Hub");
            waitFor(() -> !ClientManager.isHubEnabled());
            // With the hub off, Request Lock is gone and Start Hub is offered again.
            List<String> labels = labels(tree, designPath);
            assertFalse(labels.contains("Request Lock"));
            assertTrue(labels.contains("Start Hub"));
        } finally {
            // The hub option is set to false on the server even if Stop failed, so later tests
            // start without the hub.
            server.command("option hub_enabled false");
        }
    }

    @Test
    void planesTreeListsThePlanesAndRenameSendsRenamePlane() throws Exception {
        // createDirectories returns the series folder; the empty files P1 and P2 are its planes.
        Path series = Files.createDirectories(root.resolve("planes/plan view/navtest"));
        Files.createFile(series.resolve("P1"));
        Files.createFile(series.resolve("P2"));
        try {
            PlanesTree tree = tree(PlanesTree.class);
            // The tree reads the planes folder again so the new series shows.
            edt(() -> { tree.refreshFiles(); return null; });
            NavTreeNode seriesNode = edt(() -> series(tree));
            // The renderer's label shows the series by its name navtest.
            assertEquals("navtest", edt(() -> ((JLabel) tree.getCellRenderer().getTreeCellRendererComponent(
                    tree, seriesNode, false, false, false, 0, false)).getText()));
            assertEquals("[P1, P2]", edt(() -> planes(seriesNode)));

            // Child 1 is P2.
            TreePath planePath = new TreePath(((NavTreeNode) seriesNode.getChildAt(1)).getPath());
            edt(() -> { tree.getModel().valueForPathChanged(planePath, "P3"); return null; });
            // The server answered 0 to the RENAME PLANE run.
            assertEquals("0", appResult("RENAME PLANE"));
            // The request names the old plane, P2.
            assertTrue(server.getLog().stream().anyMatch(l -> l.contains("RENAME PLANE") && l.contains("plane=\"P2\"")));
            assertTrue(Files.exists(series.resolve("P3")));
            // The tree catches up to the new name, listing P1 and P3.
            waitFor(() -> "[P1, P3]".equals(planes(series(tree))));

            // while a macro plays on, the tree shows the new name only at its end
            ClientManager cm = ClientManager.getSharedInstance();
            // Sets the client's macro playback status to true.
            cm.updateStatus("macro playback", "true");
            try {
                // Child 1 is now P3.
                TreePath p3 = edt(() -> new TreePath(((NavTreeNode) series(tree).getChildAt(1)).getPath()));
                edt(() -> { tree.getModel().valueForPathChanged(p3, "P4"); return null; });
                assertTrue(Files.exists(series.resolve("P4")));
                assertTrue(server.waitForLog("plane=\"P3\"", 10000));
                // The file is already P4 and the request was sent, yet the tree still lists P3
                // while playback is on.
                assertEquals("[P1, P3]", edt(() -> planes(series(tree))));
            } finally {
                // Playback ends in finally so the status does not stay true for later tests.
                cm.updateStatus("macro playback", "false");
            }
            // Once playback ends, the tree shows P4.
            waitFor(() -> "[P1, P4]".equals(planes(series(tree))));
        } finally {
            // Only the navtest series is removed; the planes and "plan view" folders stay.
            delete(series);
        }
    }
}
