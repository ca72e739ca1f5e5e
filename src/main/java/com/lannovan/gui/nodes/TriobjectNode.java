/*
 * Triobject node whose two-line key, layer then triobject, is parsed in the constructor and whose
 * two getters fetch live values from NodeManager.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TriobjectNode extends TriobjectNodeBase {

    /**
     * Expects at least two newline-separated lines; String.split drops trailing empty strings, so
     * "L1\n" yields one element and values[1] throws ArrayIndexOutOfBoundsException.
     */
    public TriobjectNode(String data) {
        String[] values = data.split("\n");
       _layerName = values[0];      
       _triobject = values[1];
    }

    
    public String getTriobjectId() {
        String result="";
        try {
            // Waits at most 500 ms for the NodeManager future; interruption, failure or timeout
            // all leave the empty string as the result.
            result  = NodeManager.getInstance().getPropertyValue("triobjectId", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }


    /**
     * The triangle layer
     */
    
    public String getLayer() {
        String result="";
        try {
            result  = NodeManager.getInstance().getPropertyValue("layer", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }


}
