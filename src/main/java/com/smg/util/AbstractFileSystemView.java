/*
 * Serves a RemoteFileSystem to Swing file choosers as a FileSystemView whose files are
 * AbstractFiles that call back into it. Two caches sit under the view's lock. Attributes are
 * cached by path, filled by single lookups and refreshed for every entry whenever a directory is
 * listed. Listings are cached by directory path but used only while updateDirectory is false.
 * mkdir, delete and rename drop the affected entries before calling the server, and the roots are
 * read once and then kept.
 */
package com.smg.util;

import com.lannovan.util.RemoteFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/**
 * A file system that is not the local one (the server's) seen as a FileSystemView, so that file
 * choosers and trees can show it. Its files are AbstractFiles. The attributes of files are kept
 * once read, until invalidated or until their directory is listed again; directory listings are
 * kept too unless directory updating is on, in which case every listing is read afresh.
 */
public class AbstractFileSystemView extends FileSystemView {

  private static final String NEW_FOLDER = "NewFolder";

  private final RemoteFileSystem fileSystem;

  // the roots, read once
  private String[] roots = null;
  /**
   * Starts true, so by default every listing is fetched from the server and the listings cache is
   * only written, never read.
   */
  private boolean updateDirectory = true;
  // path -> attributes
  private HashMap<String, RemoteFileSystem.Attributes> attributes =
      new HashMap<String, RemoteFileSystem.Attributes>();
  // directory path -> its files
  private HashMap<String, File[]> listings = new HashMap<String, File[]>();

  public AbstractFileSystemView(RemoteFileSystem fileSystem) {
    this.fileSystem = fileSystem;
  }

  /**
   * Whether every directory listing is read afresh (true) or a listing is kept once read.
   */
  public synchronized void setUpdateDirectory(boolean update) {
    updateDirectory = update;
    if (update) {
      // Turning updating on drops stored listings, so none of them survive into a later switch
      // back to false.
      listings.clear();
    }
  }

  /**
   * Forget what is known of the file at the path, so that it is read again.
   */
  public synchronized void invalidateFileAttributes(String path) {
    attributes.remove(path);
  }

  synchronized RemoteFileSystem.Attributes getAttributes(String path) {
    RemoteFileSystem.Attributes a = attributes.get(path);
    if (a == null) {
      // A null answer is not cached, so a path the server cannot describe is asked about again on
      // every query.
      a = fileSystem.getAttributes(path);
      if (a != null) {
        attributes.put(path, a);
      }
    }
    return a;
  }

  synchronized File[] listFiles(AbstractFile dir) {
    String path = dir.getPath();
    File[] files = updateDirectory ? null : listings.get(path);
    if (files == null) {
      LinkedHashMap<String, RemoteFileSystem.Attributes> entries = fileSystem.list(path);
      if (entries == null) {
        // A failed listing leaves both caches as they were and reaches callers as null.
        return null;
      }
      files = new File[entries.size()];
      int i = 0;
      for (Map.Entry<String, RemoteFileSystem.Attributes> e : entries.entrySet()) {
        AbstractFile f = new AbstractFile(this, path, e.getKey());
        // Each listing overwrites the attributes of its entries, so a listing refreshes what later
        // isFile or isHidden calls see.
        attributes.put(f.getPath(), e.getValue());
        files[i++] = f;
      }
      listings.put(path, files);
    }
    // A copy is returned so that callers which sort or change the array cannot alter the stored
    // listing.
    return files.clone();
  }

  // changes made through the files; each forgets what it makes out of date

  synchronized boolean mkdir(AbstractFile dir) {
    // The cache is cleared before the remote call, so even a failed change leaves no stale entry
    // behind.
    forget(dir);
    return fileSystem.mkdir(dir.getPath());
  }

  synchronized boolean delete(AbstractFile file) {
    forget(file);
    return fileSystem.delete(file.getPath());
  }

  synchronized boolean rename(AbstractFile file, File dest) {
    forget(file);
    // The destination's entry and its directory's listing are dropped too, because the file
    // appears there.
    attributes.remove(dest.getPath());
    if (dest.getParent() != null) {
      listings.remove(dest.getParent());
    }
    return fileSystem.rename(file.getPath(), dest.getPath());
  }

  private void forget(File file) {
    attributes.remove(file.getPath());
    // For an AbstractFile at a root getParent is null, so only the listings of real parents are
    // dropped.
    if (file.getParent() != null) {
      listings.remove(file.getParent());
    }
  }

  // FileSystemView

  public File createFileObject(String path) {
    return new AbstractFile(this, path);
  }

  public File createFileObject(File dir, String filename) {
    if (dir == null) {
      return new AbstractFile(this, filename);
    }
    return new AbstractFile(this, dir.getPath(), filename);
  }

  public File getChild(File parent, String fileName) {
    return createFileObject(parent, fileName);
  }

  public File createNewFolder(File containingDir) throws IOException {
    File folder = createFileObject(containingDir, NEW_FOLDER);
    // Tries NewFolder, then NewFolder.2, NewFolder.3 and so on; if NewFolder and NewFolder.2
    // exist, NewFolder.3 is created.
    for (int i = 2; folder.exists(); i++) {
      folder = createFileObject(containingDir, NEW_FOLDER + "." + i);
    }
    if (!folder.mkdir()) {
      throw new IOException("cannot create " + folder.getPath());
    }
    return folder;
  }

  private synchronized String[] roots() {
    // A null answer is not kept, so a failed read of the roots is tried again on the next call.
    if (roots == null) {
      roots = fileSystem.getRoots();
    }
    return roots;
  }

  public File[] getRoots() {
    String[] roots = roots();
    if (roots == null) {
      return new File[0];
    }
    File[] files = new File[roots.length];
    for (int i = 0; i < roots.length; i++) {
      files[i] = new AbstractFile(this, roots[i]);
    }
    return files;
  }

  public boolean isRoot(File f) {
    if (f == null) {
      return false;
    }
    String[] roots = roots();
    if (roots != null) {
      for (String root : roots) {
        // Each root is passed through java.io.File so it is normalized the way a file's path is;
        // with Unix-style paths, a root given as /data/ still matches a file whose path is /data.
        if (new File(root).getPath().equals(f.getPath())) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isFileSystemRoot(File dir) {
    return isRoot(dir);
  }

  public boolean isDrive(File dir) {
    return isRoot(dir);
  }

  public boolean isFloppyDrive(File dir) {
    return false;
  }

  public boolean isComputerNode(File dir) {
    return false;
  }

  public boolean isFileSystem(File f) {
    return true;
  }

  public boolean isLink(File file) {
    return false;
  }

  public boolean isHiddenFile(File f) {
    return f.isHidden();
  }

  public Boolean isTraversable(File f) {
    return Boolean.valueOf(f != null && f.isDirectory());
  }

  public boolean isParent(File folder, File file) {
    return folder != null && file != null && folder.getPath().equals(file.getParent());
  }

  /**
   * @return the user's home directory on the server, or null when it has none
   */
  public File getHomeDirectory() {
    String home = fileSystem.getHome();
    return (home == null || home.length() == 0) ? null : new AbstractFile(this, home);
  }

  public File getDefaultDirectory() {
    File home = getHomeDirectory();
    if (home != null) {
      return home;
    }
    File[] roots = getRoots();
    // Without a home directory the first root is used, and the result is null only when there are
    // no roots either.
    return (roots.length > 0) ? roots[0] : null;
  }

  public File getParentDirectory(File dir) {
    if (dir == null || isRoot(dir)) {
      return null;
    }
    String parent = dir.getParent();
    return (parent == null) ? null : new AbstractFile(this, parent);
  }

  public File[] getFiles(File dir, boolean useFileHiding) {
    // A plain File from the chooser is rewrapped by its path so that the listing goes to the
    // server.
    if (!(dir instanceof AbstractFile)) {
      dir = createFileObject(dir.getPath());
    }
    File[] files = ((AbstractFile) dir).listFiles();
    if (files == null) {
      return new File[0];
    }
    if (!useFileHiding) {
      return files;
    }
    ArrayList<File> shown = new ArrayList<File>();
    for (File f : files) {
      // With directory updating on, isHidden finds the attributes the listing has just stored, so
      // filtering costs no further remote calls.
      if (!f.isHidden()) {
        shown.add(f);
      }
    }
    return shown.toArray(new File[shown.size()]);
  }

  public String getSystemDisplayName(File f) {
    if (f == null) {
      return null;
    }
    String name = f.getName();
    // A root such as / has an empty name, so its path is shown instead.
    return (name.length() == 0) ? f.getPath() : name;
  }

  public String getSystemTypeDescription(File f) {
    return null;
  }

  public Icon getSystemIcon(File f) {
    if (f == null) {
      return null;
    }
    return UIManager.getIcon(f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon");
  }
}
