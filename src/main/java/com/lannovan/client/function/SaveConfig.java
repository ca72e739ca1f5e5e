/*
 * Saves the current configuration either as the user profile, by running the forms/SaveProfile.tcl
 * script, or to a Tcl file. invoke dispatches on the function name, compared without regard to
 * case, and a null or unmatched name does nothing. A file save without a given name uses a save
 * dialog to pick one. The write runs on a ConfigFileSaver thread, so the caller does not wait.
 */
package com.lannovan.client.function;

import com.lannovan.client.ClientCommand;
import com.lannovan.client.ClientCommandHandler;
import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;
import com.lannovan.gui.Messager;
import com.lannovan.guido.GuidoConfig;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.util.FileUtils;
import com.lannovan.util.TclExtensionFilter;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 *
 * This class is used to save the current Guido config
 */
public class SaveConfig implements Invokable
{
    /**
     * The label identifying the function to save the guido config as the profile.
     */
    public static final String  SAVE_CONFIG_RESOURCE_FUNC = "SAVE CONFIG RESOURCE";

    /**
     * The label identifying the function to save the guido config to a file.
     */
    public static final String  SAVE_CONFIG_FILE_FUNC = "SAVE CONFIG FILE";

    @Override
    public String[]  getAllOptions() { return null; }

    @Override
    public void invoke(String fname,String outputName)
    {
        if (fname != null){
            if (fname.equalsIgnoreCase(SAVE_CONFIG_RESOURCE_FUNC)){
                this.saveConfigResource(outputName);
            }
            else if (fname.equalsIgnoreCase(SAVE_CONFIG_FILE_FUNC)){
                this.saveConfigFile(outputName);
            }
        }
    }

    private String chooseOutputName()
    {
        // Returns null when the dialog is cancelled or gives no file, which makes saveConfigFile
        // skip saving.
        String      name = null;

        // set up a file chooser for the output
        JFileChooser    fileChooser = new JFileChooser(currentDirectory);
        FileFilter      filter = new TclExtensionFilter();

        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);

        // choose the output file
        int status = fileChooser.showSaveDialog(null);
        if (status == JFileChooser.APPROVE_OPTION){

            // get the name of the selected output file
            File    file = fileChooser.getSelectedFile();
            if (file != null){
                name = file.getAbsolutePath();
                if (name != null){
                    name = FileUtils.appendExtension(name,".tcl");
                    // The directory is remembered only after a successful choice, so the next
                    // dialog opens there. While it is still null, the first dialog starts in
                    // JFileChooser's default directory.
                    currentDirectory = fileChooser.getCurrentDirectory();
                }
            }
        }
        return name;
    }

    private void saveConfigResource(String args)
    {
        // The profile script runs only when the active frame is a GuidoFrame; otherwise the
        // request is just logged. The argument is not used.
        if(ClientManager.getActiveFrame() instanceof GuidoFrame){
            String script = "forms/SaveProfile.tcl";
            String command = ClientCommand.createCommand(3, script);
            ClientCommandHandler.getInstance().processActionCommand(command);
        }
        else{
            Messager.debug("current active frame is not a GuidoFrame!");
        }

    }

    private void saveConfigFile(String args)
    {
        // choose the output name
        String  outputName = args;
        // An explicit name skips the dialog.
        if (outputName == null){
            outputName = this.chooseOutputName();
        }

        if (outputName != null){

            ConfigFileSaver saver = new ConfigFileSaver(outputName);

            saver.start();
        }
    }

    /**
     * Writes the shared client configuration to the given path, away from the calling thread.
     * Nothing happens when there is no client manager or no config.
     */
    class ConfigFileSaver extends Thread {

        private String outputName = null;

        public ConfigFileSaver(String outputName){
            this.outputName = outputName;
        }

        @Override
        public void run() {

            ClientManager cm = ClientManager.getSharedInstance();
            if (cm != null){

                GuidoConfig config = cm.getConfig();
                if (config != null){

                    try {
                        config.save(this.outputName);
                    }
                    catch (Exception e){
                        // A failed save is only written to the debug log, and the user gets no
                        // message.
                        Messager.debug(this,"Error saving config to " + this.outputName + ": " + e.toString());
                    }

                }
            }

        }
    }

    /**
     * Kept per instance, so later dialogs open where the last save went.
     */
    private File    currentDirectory = null;

}
