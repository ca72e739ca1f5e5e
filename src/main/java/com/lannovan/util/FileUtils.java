package com.lannovan.util;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.Security;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Utility code for treatment of files.
 */
public class FileUtils implements StringConstants
{
    static private boolean         hasCopied         = false;
    static private boolean         hasCut            = false;
    static private int             fileAmount        = 0;
    static Vector                  cutFiles;
    static public String[]         nonExceptedOSCommands = {"new", "open", "edit", "printto", "openAsReadOnly"};
    
    private static String iconSize;
    public static String adjustIconName(String iconName)
    {
        // Read once and cached. A missing option or any value other than 16, 24 or 32 becomes
        // "16", so with "24", "tb_<iconsize>.gif" becomes "tb_24.gif".
        if(iconSize == null)
        {
            iconSize = ClientManager.getSSIOption("UI.toolbar.icon_size");
        }
        if(iconSize == null  || 
         !(iconSize.equals("16") || iconSize.equals("24") || iconSize.equals("32")))
        {
           iconSize = "16";
        }
        return iconName.replace("<iconsize>", iconSize);
    }

    /**
     * Copy in the text contained in a file to a string and then return it.
     * @param name of the text file.
     * @return the text contained in the file.
     * @exception IOException if anything goes wrong.
     */
    public static String copyTextFileToString( String name ) throws IOException
    {
        // Each line gets "\n" whatever its original terminator was, so CRLF becomes LF and a last
        // line without a newline gains one.
        StringBuffer sb = new StringBuffer();

        BufferedReader in = new BufferedReader( new FileReader( name ) );
        while ( true )
        {
            String line = in.readLine();
            if ( line == null )
            {
                break;
            }
            sb.append( line );
            sb.append( "\n" );
        }
        in.close();

        return sb.toString();
    }

    /**
     * Append an extension to a name.  Returns null if name or ext is null or
     * name already ends with ext.
     * @param name the name of an object which may or may not have an extension yet.
     * @param ext the extension to append.  The ext which has a leading dot.
     * @return the new name with an extension.
     */
    public static String appendExtension( String name, String ext )
    {
        String result = null;
        // Null is also returned when name already ends with ext, so callers must handle null.
        // ("pit", ".dtm") gives "pit.dtm"; ("pit.dtm", ".dtm") gives null. The check is
        // case-sensitive.
        if ( ( name != null ) && ( ext != null ) && !name.endsWith( ext ) )
        {
            result = name + ext;
        }
        return result;
    }
    
    /**
     * Presents a list of commands that are available for the given file.
     * @param file File to get commands for
     * @return Set of commands available for given file
     */
    public static Set<String> getCommandsForFile( File file )
    {
        String absolutePath = file.getAbsolutePath();
        ClientManager manager = ClientManager.getSharedInstance();
        Security security = manager.getSecurity();
        Set<String> commands = new HashSet<String>(); 
        if ( !file.isDirectory() )
        {
            commands.add("Open");
            commands.add("Edit");
            commands.add("Convert File(s)");
        }
        else
        {
            commands.add("Set as work directory");
            commands.add("New Folder");
            commands.add("Open in Windows Explorer");
        }
        commands.add("SSI_DEFMGR_CUT");
        commands.add("Copy");
        if ( file.isDirectory() )
        {
            commands.add("SSI_DEFMGR_PASTE");
        }

        String name = file.getAbsolutePath();
        // The extension starts at the last dot in the whole absolute path, so a dot in a directory
        // name with an extensionless file yields text that matches neither case.
        int indx = name.lastIndexOf( '.' );
        if ( indx != -1 )
        {
            String ext = name.substring( indx );
            if ( ext.equalsIgnoreCase(".mdl"))
            {
                commands.add("View Audit");
            }
            else if ( ext.equalsIgnoreCase(".dwf") && security.classEnabled( "DraftSight Connector" ) )
            {
                commands.add("Open in DraftSight");
                if ( "draftsight".equals( ClientManager.getSSIOption( "plot_editor" ) ) )
                {
                    // When the plot editor option is "draftsight", "Open" is replaced by "Open in
                    // Plotting Window".
                    commands.remove("Open");
                    commands.add("Open in Plotting Window");
                }
            }
        }
        commands.add("FIO_DELETE_LABEL");
        commands.add("FIO_RENAME_LABEL");
        commands.add("FIO_PROPERTIES_LABEL");
        commands.add("Refresh");
        return commands;
    }
    
    /**
     * Reports information about a file through the FILE_PROPERTIES message.
     * @param file the file to view properties for:
     */
    public static void showFileProperties( File file )
    {
        // Invalidate any cached information about this dir - so we can
        // make sure we have current values.
        if ( !ClientManager.getSharedInstance().getServerFileSystemView().isRoot( file ) )
        {
            // Roots are not invalidated. The arguments are positional for FILE_PROPERTIES: path,
            // length, date, type, hidden, read-only.
            ClientManager.getSharedInstance().getServerFileSystemView().invalidateFileAttributes( file.getPath() );
        }
        Vector<String> args = new Vector<String>();
        args.add( file.getPath() );
        args.add( String.valueOf( file.length() ) );
        String filedate = DateFormat.getDateInstance().format(new Date(file.lastModified()));
        args.add( filedate );
        int indx = file.getAbsolutePath().lastIndexOf( '.' );
        if ( indx != -1 )
        {
            String ext = file.getAbsolutePath().substring( indx );
            // "pit.dtm" gives ".dtm File". Files without a dot are described as "Directory" or
            // "Unknown File".
            args.add( ext + " File" );
        }
        else
        {
            if ( file.isDirectory() )
            {
                args.add( "Directory" );
            }
            else
            {
                args.add( "Unknown File" );
            }
        }
        args.add( String.valueOf( file.isHidden() ) );
        // Read-only is reported as the inverse of canWrite.
        args.add( String.valueOf( !file.canWrite() ) );
        Messager.report( "FILE_PROPERTIES", args );  
    }

     /**
     * Copies the currently selected files and stores them in the clipboard. Not
     * used to copy the files from one location to another.
     * @param files The Vector of files to put on the clipboard
     * @param action "CUT" or "COPY"
     */
    public static int filesToClipboard( Vector files, String action )
    { 
        int return_code = 0;
        
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();
        
        if ( buffer != null )
        {
            // Every path is followed by ';', so two files give "C:\a.str;C:\b.str;".
            String allFiles = "";
            for(int i=0; i < files.size(); i++)
            {
                File file = (File) files.get( i );
                allFiles = allFiles + file.getAbsolutePath() + ";";
            }
            try
            {
                buffer.setStringValue( "fileNames", allFiles );
                ExecServerFunction.exec( "CopyFiles", buffer );
                 
                if (action.equalsIgnoreCase( "CUT" ))
                {
                    hasCut = true;
                    hasCopied = false;
                    // The caller's Vector is held by reference; pasteFiles clears it after a
                    // cut-paste, so the caller's list is emptied too.
                    cutFiles = files;
                }
                if(action.equalsIgnoreCase("COPY"))
                {
                    hasCut = false;
                    hasCopied = true;
                }
                // Recorded so pasteFiles can check whether the clipboard still holds this set. A
                // timeout leaves the flags and the count unchanged, but the status is still read.
                fileAmount = buffer.getIntegerValue( "numFiles" );
            }
            catch(TimedOutException except)
            {}//ignore
            return_code = buffer.getIntegerValue( "status" );
        }
        // Without a buffer, 0 is returned.
        return return_code;
    }
    
    /**
     * Looks up the actions available on the server for the given files.
     * @param files the files to get actions for.
     * @return the actions, or an empty string if the files do not all share one extension.
     */
    public static String getActions(Vector files)
    {
        // files must be non-empty. All files need an extension and must share it, ignoring case;
        // otherwise "" is returned. The server is asked about the first file only.
        boolean noActions = false;
        String actions = "";
        // if the file extensions for all the files are not the same (or if none of the files have extensions)
        // no actions.
        String currentExt = "";
        for ( int i = 0; i < files.size(); i++ )
        {
            File file = (File) files.get( i );
            String name = file.getAbsolutePath();
            int indx = name.lastIndexOf( '.' );
            if ( indx == -1 )
            {
                noActions = true;
                break;
            }
            if ( i != 0 )
            {
                String extension = name.substring( indx );	
                if ( !currentExt.equalsIgnoreCase( extension ) )
                {
                    noActions = true;
                    break;
                }
            }
            currentExt = name.substring( indx );
        }
        if ( !noActions )
        // look up on the server
        {
            DataBuffer buffer = ClientManager.getDataBufferFactory().create();
            if ( buffer != null )
            {
                try
                {
                    buffer.setStringValue( "fileName", ((File) files.get( 0 )).getAbsolutePath() );
                    ExecServerFunction.exec( "GetFileOptions", buffer );
                    actions = buffer.getStringValue( "actions" );
                }
                catch(TimedOutException e)
                {}//ignore
            }
        }
        return actions;
    }
    
    /**
     * Cause files to be deleted on the server. A warning is shown if the deletion fails.
     * @param files the files to be deleted.
     */
    public static int deleteFiles( final Vector files, boolean cutPasteOperation, boolean withHub )
    {
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();
        
        if ( buffer != null )
        {
            String allFiles = "";
            for(int i=0; i < files.size(); i++)
            {
                File file = (File) files.get( i );
                allFiles = allFiles + file.getAbsolutePath() + ";";
            }
            if(withHub)
            {
                // The hub flag is sent only when set; otherwise the key is left out.
                buffer.setIntegerValue( "pathInHub", 1);                
            }
            try
            {
                buffer.setStringValue( "fileNames", allFiles );
                
                if (cutPasteOperation)
                    buffer.setIntegerValue( "cutPasteOperation", 1 );
                else
                    buffer.setIntegerValue( "cutPasteOperation", 0 );
                
                ExecServerFunction.exec( "DeleteFiles", buffer );
            }
            catch(TimedOutException except) //ignore
            {}
            int return_code = buffer.getIntegerValue( "status" );
            // A negative status shows one warning listing every path and returns -1. Otherwise the
            // parent of each file is refreshed.
            if ( return_code < 0 )
            {
                Vector<String> args = new Vector<String>();
                args.add( allFiles );
                Messager.warning( "FIO_DELETE_ERR", args );
                return -1;
            } 
            else 
            {
                for ( int i = 0; i < files.size(); i++ )
                {
                    File file = (File) files.get( i );
                    //Must have an absolute path
                    String path = file.getAbsolutePath();
                    // The parent is found by the last separator, '\\' or '/'. A shared parent is
                    // refreshed once per file.
                    int index = Math.max( path.lastIndexOf( '\\' ), path.lastIndexOf( '/' ) );
                    if ( index != -1 )
                    {
                        ClientManager.refreshNavigator(path.substring( 0, index)); // only the parent
                    }
                }
            }
        }
        // Also returned when no buffer could be created.
        return 0;
    }

    /**
     * Cause files to be deleted, with the paths marked as being in the hub.
     * @param files the files to be deleted.
     */
    public static int deleteWithHub( Vector files)
    {
        return deleteFiles(files, false, true);
    }
    
    /**
     * Cause files to be deleted.
     * @param files the files to be deleted.
     */
    public static int deleteFiles( Vector files )
    {
        return deleteFiles(files, false, false);
    }
    
    public static int pasteFiles( String directory )
    {
        int return_code = 0;
        String files = "";
        DataBuffer buf = ClientManager.getDataBufferFactory().create();
        if(buf!=null)
        {
            try
            {
                ExecServerFunction.exec( "NumFilesClipboard", buf);
            }
            catch(TimedOutException e)                     
            {} //ignore
        }
        // The clipboard count is compared with the count recorded at cut time. Source folders are
        // refreshed only when they match.
        int numFiles = buf.getIntegerValue("numFiles");
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();
        String quit;
        if ( buffer != null )
        {
            try
            {
                buffer.setStringValue( "directory", directory );
                if ( hasCut )
                {
                    buffer.setStringValue( "action", "CUT" );
                    ExecServerFunction.exec( "PasteFiles", buffer );
                    quit = buffer.getStringValue( "quit" );
                    // A quit reply of "true" returns -1 and leaves cutFiles untouched, so the
                    // sources are not refreshed.
                    if ( quit.equalsIgnoreCase( "true" ) )
                    return_code = -1;
                    if ( return_code == 0 )
                    {
                        if ( fileAmount == numFiles )
                        {
                            for ( int i = 0; i < cutFiles.size(); i++ )
                            {
                                File file = (File) cutFiles.get( i );
                                //Must have an absolute path
                                String path = file.getAbsolutePath();
                                int index = Math.max( path.lastIndexOf( '\\' ), path.lastIndexOf( '/' ) );
                                if ( index != -1 )
                                {
                                    ClientManager.refreshNavigator(path.substring( 0, index)); // only the parent
                                }
                            }
                        }
                        cutFiles.clear(); 
                    }
                }
                else
                {
                    buffer.setStringValue( "action", "COPY" );
                    ExecServerFunction.exec( "PasteFiles", buffer );
                }
            }
            catch(TimedOutException e)                         
            {}//ignore

            // The destination is always refreshed, even after a timeout. Hub directories also get
            // a local hub refresh and a status update.
            ClientManager.refreshNavigator(directory);      
            if ((ClientManager.isHubAvailable()) && (ClientManager.isHubFile(directory)))
            {
                ClientManager.doHubLocalRefresh(directory);
                ClientManager.getHubStatus(directory, null);
            }
        }
        return return_code;        
    }

    private static void messageDialog( String title )
    {
        JOptionPane show = new JOptionPane( title, JOptionPane.INFORMATION_MESSAGE );
        JDialog dialog = show.createDialog( null, "Program Message" );
        dialog.setVisible( true );
    }

}
