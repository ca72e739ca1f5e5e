/*
 * Opens the message options dialog by running the forms/MessageOptions.tcl script as a client
 * action command. The function name and arguments are ignored.
 */
package com.lannovan.client.function;

import com.lannovan.client.ClientCommand;
import com.lannovan.client.ClientCommandHandler;
import com.lannovan.client.Invokable;
import com.lannovan.gui.Messager;

/**
 *
 * This class is used to invoke the message options dialog.
 */
public class MessageOptions implements Invokable
{
    @Override
    public String[] getAllOptions() { return null; }

    @Override
    public void invoke(String fname, String args)
    {
        try {
            String cmd = ClientCommand.createCommand(3,"forms/MessageOptions.tcl");
            ClientCommandHandler.getInstance().processActionCommand(cmd,true);
        }
        catch(Exception e) {
            // Failures are only written to the debug log.
            Messager.debug(this,e.toString());
        }
    }

}//end MessageOptions
