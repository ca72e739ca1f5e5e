package com.lannovan.client.function;

import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;

/**
 *
 * This class is used to process commands for the graphics viewer using client
 * functions.  The command is sent as a viewer message over the GUI channel.
 */
public class GraphicsViewer implements Invokable
{
    @Override
    public String[] getAllOptions() { return null; }

    @Override
    public void invoke(String fname, String viewerCommand) {
        // Does nothing when the label is null or no client manager exists; the command is
        // forwarded unchanged.
        if(fname != null) {
            ClientManager cm = ClientManager.getSharedInstance();
            if(cm != null)
                ClientManager.getSSIGUIChannel().sendViewerMessage(viewerCommand);
        }
    }

}//end GraphicsViewer
