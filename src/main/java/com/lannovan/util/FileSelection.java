/*
 * Wraps a list of files as drag-and-drop or clipboard data, offering it only under the Java
 * file-list flavor.
 */
package com.lannovan.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

/**
 *  Transferable carrying a list of files.
 */
public class FileSelection implements Transferable
{
    DataFlavor[] flavors = { DataFlavor.javaFileListFlavor };
    List         list;

    public FileSelection( List list )
    {
        this.list = list;
    }

    public Object getTransferData( DataFlavor flavor )
    {
        List result = null;
        // Flavors are compared by reference, so only the shared javaFileListFlavor instance
        // returns the list; any other flavor yields null.
        if ( flavor == flavors[0] )
        {
            result = list;
        }
        return result;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    public boolean isDataFlavorSupported( DataFlavor flavor )
    {
        return flavors[0] == flavor;
    }
}
