/*
 * Interface for file views that report whether a file is hidden as a three-valued Boolean,
 * alongside the file's name, description and icon.
 */
package com.lannovan.util;

import java.io.File;

import javax.swing.Icon;

/**
 * What a file view of the server's files gives beyond javax.swing.filechooser.FileView: whether a
 * file is hidden, next to its name, description and icon.
 */
public interface FileViewExtension
{
/**
 * @return true if the file is hidden, null if the view cannot tell
 */
public Boolean isHidden(File f);

public String getName(File f);

public String getDescription(File f);

public Icon getIcon(File f);
}
