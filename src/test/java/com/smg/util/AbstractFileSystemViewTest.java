/*
 * Serves a temporary directory through a StubServer and checks AbstractFileSystemView over a
 * RemoteFileSystem on that connection. The served root is both home and the only root, and its
 * entries answer isFile, length and isDirectory from the server. New folders and renames must land
 * on the local disk, and a path above the root must neither exist nor be deletable.
 */
package com.smg.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;
import com.lannovan.util.RemoteFileSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractFileSystemViewTest {

    @TempDir
    Path root;

    @Test
    void serverFilesAreListedChangedAndRefusedOutsideTheRoot() throws Exception {
        // "12345" is five bytes, which is the 5 that length() must report later.
        Files.writeString(root.resolve("a.str"), "12345");
        Files.createDirectories(root.resolve("dir"));
        StubServer server = new StubServer(0, "stub", root.toFile(), new Properties());
        server.start();
        SSIPConnection connection = new SSIPConnection("localhost", server.getPort(), null,
                new MasterAuthenticator(Language.stringToBytes("stub")));
        try {
            assertTrue(connection.waitForLiveConnection());
            AbstractFileSystemView view = new AbstractFileSystemView(new RemoteFileSystem(connection));

            File home = view.getHomeDirectory();
            // The home path is compared with the canonical form of the temporary root, so the path
            // the view reports is resolved, not as given.
            assertEquals(root.toFile().getCanonicalPath(), home.getPath());
            assertTrue(view.isRoot(home));
            assertArrayEquals(new File[] { home }, view.getRoots());
            File[] files = view.getFiles(home, true);
            // The two entries are a.str and dir.
            assertEquals(2, files.length);
            File a = view.createFileObject(home, "a.str");
            assertTrue(a.isFile());
            assertEquals(5, a.length());
            assertTrue(view.createFileObject(home, "dir").isDirectory());
            assertEquals(home.getPath(), view.getParentDirectory(a).getPath());

            File made = view.createNewFolder(home);
            // The new folder is looked for on disk under the name NewFolder; the rename below
            // turns it into plans.
            assertTrue(Files.isDirectory(root.resolve("NewFolder")));
            assertTrue(made.renameTo(view.createFileObject(home, "plans")));
            assertTrue(Files.isDirectory(root.resolve("plans")));
            view.setUpdateDirectory(true);
            // The listing is taken after setUpdateDirectory(true); its three entries are a.str,
            // dir and plans.
            assertEquals(3, home.listFiles().length);

            // The parent of the served root lies outside it, so the view must report it as absent
            // and refuse to delete it.
            File outside = view.createFileObject(root.getParent().toString());
            assertFalse(outside.exists());
            assertFalse(outside.delete());
        } finally {
            connection.close("test over");
            server.stop();
        }
    }
}
