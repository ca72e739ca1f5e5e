package com.lannovan.client.function;

import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;

/**
 *
 * This class is used to send an abort message to the
 * server application
 */
public class SendAbortMessage implements Invokable
{
    /**
     * The label identifying the function to send an abort message.
     */
    public static final String  SEND_ABORT_MESSAGE_FUNC = "SEND ABORT MESSAGE";

    @Override
    public String[]  getAllOptions() { return null; }

    @Override
    public void invoke(String fname,String args)
    {
        // Any non-null label sends the abort; args is ignored, and nothing happens without a
        // client manager.
        if (fname != null){
            ClientManager cm = ClientManager.getSharedInstance();
            if (cm != null) cm.sendAbortMessage();
        }
    }

}
