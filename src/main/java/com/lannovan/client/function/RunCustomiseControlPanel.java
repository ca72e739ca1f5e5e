/*
 * Opens the dialog for customising menus and toolbars on a separate thread. If profileChanged has
 * been set, an error message is shown instead. The instance passes itself to the dialog it
 * creates.
 */
package com.lannovan.client.function;

import com.lannovan.client.Invokable;
import com.lannovan.gui.CustomiseControlPanel;
import com.lannovan.gui.Messager;

/**
 *
 * This class is used to modify the guido menus
 */
public class RunCustomiseControlPanel implements Invokable {

    private CustomiseControlPanel ccpanel = null;
    private boolean profileChanged = false;

    public RunCustomiseControlPanel() {
        runCCP = this;
    }

    private RunCustomiseControlPanel runCCP;

    @Override
    public String[] getAllOptions() { return null; }

    @Override
    public void invoke(String fname, String arg) {

        // invoke returns at once, and the dialog is built on this thread.
        Thread scriptThread = new Thread("Customise Control Panel") {

            @Override
            public void run() {

                if (!profileChanged) {
                    ccpanel = new CustomiseControlPanel(null, "Modify Menus and Toolbars", true,runCCP.getRunCCP());
                } else {
                    Messager.error("SSI_CUSTOMISE_CANNOT_USE_FUNCTION");
                }
            }
        };

        scriptThread.start();

    }//end invoke

    /**
     * Sets the flag read on the next invoke; true blocks the dialog from opening.
     */
    public void profileChanged (boolean newProfile) {
        profileChanged = newProfile;
    }

    public RunCustomiseControlPanel getRunCCP() {
        return this;
    }


}//end RunCustomiseControlPanel
