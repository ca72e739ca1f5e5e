/*
 * Declares the file properties a node exposes, with only filename and extension writable.
 */
package com.lannovan.gui.nodes;

import java.util.Date;

public interface IFileNode
{
	String getPath();

	String getFilename();

	void setFilename(String value);

	String getExtension();

	void setExtension(String value);

	long getSize();

	Date getModified();

}
