/*
 * Wraps a java.io.File as a node whose path, name, extension, size and modification time are read
 * from the file on each call. Renames go through setFilename, which setExtension also uses. On
 * success setFilename swaps in the new File and fires change events through the inherited
 * propertySupport for each value that changed.
 */
package com.lannovan.gui.nodes;

import com.smg.util.AbstractFileSystemView;
import com.lannovan.client.ClientManager;

import java.io.File;
import java.util.Date;

public class FileNode
	extends FileNodeBase
{
	private File file;
	
	public FileNode(File file)
	{
		this.file = file;
	}

	@Override
	public String getPath()
	{
		return file.getAbsolutePath();
	}

	@Override
	public String getFilename()
	{
		return file.getName();
	}

	@Override
	public void setFilename(String value)
	{
		Date oldModified = new Date(file.lastModified());
		String oldFilename = getFilename();
		String oldExtension = getExtension();
		
		String newPath = getPath();
		// Cuts the old name off the end of the absolute path and appends the new one, e.g.
		// /data/a.txt renamed to b.csv gives /data/b.csv.
		newPath = newPath.substring(0, newPath.length() - oldFilename.length()) + value;
		AbstractFileSystemView fsv = ClientManager.getSharedInstance().getServerFileSystemView();
		File newFile = fsv.createFileObject(newPath);
		
		if(oldFilename.equals(value)) { return; }
		// If the rename fails, the File is kept and no event fires.
		if(file.renameTo(newFile))
		{
			
			file = newFile;
			propertySupport.firePropertyChange("filename", oldFilename, value);
			
			if(!getExtension().equals(oldExtension)) { propertySupport.firePropertyChange("extension", oldExtension, getExtension()); }	
			if(!getModified().equals(oldModified)) { propertySupport.firePropertyChange("modified", oldModified, getModified()); }
		}
	}

	@Override
	public String getExtension()
	{
		String name = getFilename();
        int lastSeparatorPos = name.lastIndexOf(File.separatorChar);
        int index = name.lastIndexOf('.');
        // getName holds no separator, so lastSeparatorPos is -1 and any dot counts: report.tar.gz
        // gives gz, .profile gives profile, README gives empty.
        if( (index != -1) && (index > lastSeparatorPos))
        {
            return name.substring(index +1);
        }
        return "";
	}

	@Override
	public void setExtension(String value)
	{
		String ext = getExtension();
		String newFilename = getFilename();
		// A dot is added only when there is no extension yet: notes with txt gives notes.txt,
		// while a.txt with an empty value gives "a." with the dot kept.
		if(ext.isEmpty() && !newFilename.endsWith(".") && !value.isEmpty()) { newFilename += "."; }
		newFilename = newFilename.substring(0, newFilename.length() - ext.length()) + value;
		setFilename(newFilename);
	}

	@Override
	public long getSize()
	{
		return file.length();
	}

	@Override
	public Date getModified()
	{
		// The same Date instance is updated and returned on every call, so a Date taken earlier
		// changes after a later call.
		dateObject.setTime(file.lastModified());
		return dateObject;
	}

	private Date dateObject = new Date();

}
