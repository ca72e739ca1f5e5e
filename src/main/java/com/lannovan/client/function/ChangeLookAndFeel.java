/*
 * Switches the application's look and feel on request. The four JIDE style names are applied in
 * place through the client manager. Any other name is stored and saved to the profile, and then
 * the client shuts down, but only after the user confirms. The work is queued with
 * SwingUtilities.invokeLater, so invoke returns before any change is made.
 */
package com.lannovan.client.function;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;
import com.lannovan.client.Profiles;
import com.lannovan.gui.SwingLookAndFeel;
import com.lannovan.guido.GuidoQuickDialogs;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *
 * This class is used to change the current look and feel at runtime.
 */
public class ChangeLookAndFeel implements Invokable
{
    @Override
    public String[] getAllOptions()
    {
        // Returns a copy so callers cannot alter the shared option list.
        String[]   result = new String[OPTION_LIST.length];
        System.arraycopy(OPTION_LIST,0,result,0,OPTION_LIST.length);
        return result;
    }

    @Override
    public void invoke(String fname,String args)
    {
        // The function name is ignored, and args must be a non-null look-and-feel name because run
        // calls equals on it.
        this.updateLookAndFeel(fname,args);
    }

    // change look and feel
    private void updateLookAndFeel(String fname,final String name)
    {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                if      (name.equals("OFFICE2003")) {
                    ClientManager.getSharedInstance().setLookAndFeelStyle(LookAndFeelFactory.OFFICE2003_STYLE);
                }
                else if (name.equals("VSNET"))      {
                    ClientManager.getSharedInstance().setLookAndFeelStyle(LookAndFeelFactory.VSNET_STYLE);
                }
                else if (name.equals("XERTO"))      {
                    ClientManager.getSharedInstance().setLookAndFeelStyle(LookAndFeelFactory.XERTO_STYLE);
                }
                else if (name.equals("ECLIPSE"))    {
                    ClientManager.getSharedInstance().setLookAndFeelStyle(LookAndFeelFactory.ECLIPSE_STYLE);
                }
                else {
                    // other look and feels need a restart: save the profile and shut down
                    int option = GuidoQuickDialogs.confirm(ClientManager.getActiveFrame(),"LOOK_AND_FEEL_CHANGE_SHUTDOWN_TITLE","LOOK_AND_FEEL_CHANGE_SHUTDOWN_MESSAGE",JOptionPane.YES_NO_OPTION);
                    // Declining leaves the current look and feel and the saved profile untouched.
                    if(option == JOptionPane.YES_OPTION) {
                        ClientManager.setLookAndFeelName(name);
                        Profiles.saveConfigResource();
                        ClientManager.getSharedInstance().shutdown();
                    }
                }
            }
        });
    }

    //static variables
    private static String[]  OPTION_LIST = SwingLookAndFeel.getAllNames();

}//end ChangeLookAndFeel class
