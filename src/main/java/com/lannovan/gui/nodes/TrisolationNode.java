/*
 * Trisolation node whose three-line key is parsed in the constructor and whose getters each ask
 * NodeManager for one named property of that key under interface 6, waiting up to 500 ms. Failures
 * of any kind fall back to a default instead of propagating: the empty string for text, zero for
 * counts, and a synthetic label for user-data names. User data is an indexed property: its count,
 * the name of each entry and each value are fetched by separate calls.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TrisolationNode extends TrisolationNodeBase {

    /**
     * Line order is layer, trisolation, triobject, matching getData in the base class; "L\nS\nO"
     * sets the three fields in turn, and fewer than three lines, after split drops trailing empty
     * ones, throws ArrayIndexOutOfBoundsException.
     */
    public TrisolationNode(String data) {
        String[] values = data.split("\n");
       _layerName = values[0];
       _trisolation = values[1];
       _triobject = values[2];
    }

    public String getTrisolationId() {
        String result="";
        try {
            // Each getter blocks the calling thread for up to 500 ms; a grid that reads every row
            // can therefore wait several times that long in sequence.
            result  = NodeManager.getInstance().getPropertyValue("trisolationId", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }

    
    public String getTriobjectId() {
        String result="";
        try {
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

    
    public String getName() {
        String result="";
        try {
            result  = NodeManager.getInstance().getPropertyValue("name", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }

    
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

    
    public String getVolume() {
        String result="";
        try {
            result  = NodeManager.getInstance().getPropertyValue("volume", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }

    
    public int getTriangleCount() {
        int result=0;
        try {
            // The property name is spelled TriangleCount, matching the name in the base class, and
            // the text reply is converted with NodeManager.toInteger.
            String val = NodeManager.getInstance().getPropertyValue("TriangleCount", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toInteger(val);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        // Stays 0 on interruption, failure or timeout, indistinguishable from a real count of
        // zero.
        return result;

    }

    
    public String getStatus() {
        String result="";
        try {
            result  = NodeManager.getInstance().getPropertyValue("status", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }

    
    public String getValid() {
        String result="";
        try {
            result  = NodeManager.getInstance().getPropertyValue("valid", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }

    
    public int getUserDataCount() {
        int result=0;
        try {
            // Counts come from getArrayPropertyCount rather than getPropertyValue; a failed lookup
            // returns 0, and the grid then shows no user-data rows.
            result  = NodeManager.toInteger(NodeManager.getInstance().getArrayPropertyCount("userData", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS));
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }

    
    public String getUserDataName(int index) {
        // The pre-filled label, such as userData[2] for index 2, is kept if the name lookup fails
        // or times out.
        String result="userData["+index+"]";
        try {
            result  = NodeManager.getInstance().getArrayPropertyName("userData",index, INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
        }
        catch (ExecutionException e2) {
        }
        catch (TimeoutException e3) {
        }

        return result;

    }

    
    public String getUserData(int index) {
        String result="";
        try {
            // Uses the indexed overload, which takes the index between the property name and
            // INTERFACE_ID.
            result  = NodeManager.getInstance().getPropertyValue("userData", index,INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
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
