/*
 * Adapts java.io.File to a remote file system. Path handling stays with File, while existence,
 * type, permissions, size, time, listing and changes are delegated to the view, which caches what
 * it reads. Attributes the view cannot supply (null) read as a missing, unreadable, empty file.
 * The list and filter methods all build on listFiles, and parent and absolute files are wrapped
 * again so they stay with the same view.
 */
package com.smg.util;

import com.lannovan.util.RemoteFileSystem;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * A file of a file system seen through an AbstractFileSystemView: the path is parsed as a
 * java.io.File path, but every question about the file and every change to it goes to the
 * view's file system instead of the local disk.
 */
public class AbstractFile extends File {

  private final AbstractFileSystemView view;

  public AbstractFile(AbstractFileSystemView view, String path) {
    super(path);
    this.view = view;
  }

  public AbstractFile(AbstractFileSystemView view, String parent, String child) {
    super(parent, child);
    this.view = view;
  }

  /**
   * Asked of the view on every call; the view's cache is keyed by getPath(), so a relative and an
   * absolute spelling of one file are two separate entries.
   */
  private RemoteFileSystem.Attributes attributes() {
    return view.getAttributes(getPath());
  }

  public boolean exists() {
    RemoteFileSystem.Attributes a = attributes();
    return a != null && a.exists;
  }

  public boolean isDirectory() {
    RemoteFileSystem.Attributes a = attributes();
    return a != null && a.exists && a.directory;
  }

  public boolean isFile() {
    RemoteFileSystem.Attributes a = attributes();
    return a != null && a.exists && !a.directory;
  }

  public boolean canRead() {
    RemoteFileSystem.Attributes a = attributes();
    // Unlike isDirectory and isFile, the permission checks do not require exists.
    return a != null && a.readable;
  }

  public boolean canWrite() {
    RemoteFileSystem.Attributes a = attributes();
    return a != null && a.writable;
  }

  public boolean isHidden() {
    RemoteFileSystem.Attributes a = attributes();
    return a != null && a.hidden;
  }

  public long length() {
    RemoteFileSystem.Attributes a = attributes();
    return (a == null) ? 0L : a.length;
  }

  public long lastModified() {
    RemoteFileSystem.Attributes a = attributes();
    return (a == null) ? 0L : a.lastModified;
  }

  public String[] list() {
    File[] files = listFiles();
    // A null listing passes through as null, matching what File.list returns when a directory
    // cannot be listed.
    if (files == null) {
      return null;
    }
    String[] names = new String[files.length];
    for (int i = 0; i < files.length; i++) {
      names[i] = files[i].getName();
    }
    return names;
  }

  public String[] list(FilenameFilter filter) {
    File[] files = listFiles(filter);
    if (files == null) {
      return null;
    }
    String[] names = new String[files.length];
    for (int i = 0; i < files.length; i++) {
      names[i] = files[i].getName();
    }
    return names;
  }

  public File[] listFiles() {
    return view.listFiles(this);
  }

  public File[] listFiles(FilenameFilter filter) {
    File[] files = listFiles();
    // A null filter keeps every entry, as File.listFiles does.
    if (files == null || filter == null) {
      return files;
    }
    ArrayList<File> result = new ArrayList<File>();
    for (File f : files) {
      if (filter.accept(this, f.getName())) {
        result.add(f);
      }
    }
    return result.toArray(new File[result.size()]);
  }

  public File[] listFiles(FileFilter filter) {
    File[] files = listFiles();
    if (files == null || filter == null) {
      return files;
    }
    ArrayList<File> result = new ArrayList<File>();
    for (File f : files) {
      if (filter.accept(f)) {
        result.add(f);
      }
    }
    return result.toArray(new File[result.size()]);
  }

  /**
   * A root of the view's file system has no parent, even when its path has one on this machine.
   */
  public String getParent() {
    return view.isRoot(this) ? null : super.getParent();
  }

  public File getParentFile() {
    String parent = getParent();
    // Wrapped again so that the parent's queries also go through the view and not the local disk.
    return (parent == null) ? null : new AbstractFile(view, parent);
  }

  public File getAbsoluteFile() {
    // getAbsolutePath follows File's local rule: a relative path is resolved against this JVM's
    // working directory, not a directory on the server.
    return new AbstractFile(view, getAbsolutePath());
  }

  public File getCanonicalFile() {
    // No symbolic links are resolved and no IOException is thrown; the absolute path serves as the
    // canonical one.
    return getAbsoluteFile();
  }

  public String getCanonicalPath() {
    return getAbsolutePath();
  }

  public boolean mkdir() {
    return view.mkdir(this);
  }

  public boolean delete() {
    return view.delete(this);
  }

  public boolean renameTo(File dest) {
    return view.rename(this, dest);
  }
}
