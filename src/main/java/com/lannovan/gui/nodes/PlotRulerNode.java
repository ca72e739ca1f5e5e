/*
 * Implements a ruler node that keeps only its identity and fetches or pushes every display
 * property on demand. Each accessor sends the property name, INTERFACE_ID and the getData identity
 * string through the NodeManager singleton, then waits at most 500 ms for the reply. A getter
 * converts the reply text to its own type; if the wait is interrupted, fails or times out, it
 * returns the value it started with. Setters send the new value as text the same way and return
 * normally whether or not a reply arrives. The constructor must receive the three-line format that
 * getData produces, because every request re-sends that string.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlotRulerNode extends PlotRulerNodeBase {

    /**
     * Parses the identity written by getData: key, plot number and page number, one per line.
     * split drops trailing empty strings, so "5\n2" and "5\n2\n" both yield two fields and throw
     * ArrayIndexOutOfBoundsException at fields[2]. Lines after the third are ignored, and a null
     * data throws NullPointerException.
     */
    public PlotRulerNode(String data) {
        String[]     fields = data.split("\n");

        // These fields are declared in the base class, and getData writes them back in this same
        // order, so the identity round-trips as long as toLong and toInteger read what
        // NodeManager.toString writes.
        _groupKey = NodeManager.toLong(fields[0]);
        _plot_num = NodeManager.toInteger(fields[1]);
        _page_num = NodeManager.toInteger(fields[2]);
    }

    @Override
    public String getPenStyle() {
        // result stays empty if no reply arrives in time, so callers get "" instead of an
        // exception.
        String              result = "";

        try {
            // Blocks the calling thread for up to 500 ms while the request is answered; a property
            // grid that reads several rows waits up to that long for each one.
            String         val = NodeManager.getInstance().getPropertyValue("penStyle",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = val;
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        // Returns either the reply text as received or the initial empty string.
        return result;
    }

    @Override
    public void setPenStyle(String value) {
        String              result = "";

        try {
            // The value is turned into text by NodeManager.toString and the reply is awaited, so
            // the write has been answered or has timed out before this method returns. Any of the
            // three caught exceptions ends the call quietly.
            String         val = NodeManager.getInstance().setPropertyValue("penStyle",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = val;
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public String getRulerText() {
        String              result = "";

        try {
            // Uses the same request pattern as getPenStyle, under the name "rulerText", which is
            // also the name the base class lists in hasProperty.
            String         val = NodeManager.getInstance().getPropertyValue("rulerText",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = val;
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }

    @Override
    public void setRulerText(String value) {
        String              result = "";

        try {
            // The request is sent under "rulerText", so the value is stored under the same name
            // getRulerText reads.
            String         val = NodeManager.getInstance().setPropertyValue("rulerText",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = val;
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public String getUnitsText() {
        String              result = "";

        try {
            // Same pattern as getRulerText, under the name "unitsText"; an empty string comes back
            // on timeout or failure.
            String         val = NodeManager.getInstance().getPropertyValue("unitsText",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = val;
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }

    @Override
    public void setUnitsText(String value) {
        String              result = "";

        try {
            String         val = NodeManager.getInstance().setPropertyValue("unitsText",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = val;
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public int getDecimals() {
        // Starts at 0, so a timed-out or failed request looks the same to the caller as a real
        // setting of zero decimals.
        int                 result = 0;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("decimals",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            // The reply text is parsed by NodeManager.toInteger. getDecimals declares no checked
            // exceptions, so anything that method throws is unchecked, falls outside the three
            // catches and propagates to the caller.
            result = NodeManager.toInteger(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}

        return result;
    }

    @Override
    public void setDecimals(int value) {
        int                 result = 0;

        try {
            // The int goes out as text through NodeManager.toString, matching the text form that
            // getDecimals parses back.
            String         val = NodeManager.getInstance().setPropertyValue("decimals",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toInteger(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public String getFontName() {
        // Starts at "Courier New", so a failed or timed-out request yields that font name, whereas
        // the other text getters fall back to "".
        String              result = "Courier New";

        try {
            String         val = NodeManager.getInstance().getPropertyValue("fontName",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            // Once a reply arrives it replaces the default outright, whatever its content.
            result = val;
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}

        return result;
    }

    @Override
    public void setFontName(String value) {
        String              result = "Courier New";

        try {
            // Sent under "fontName", the same name that getFontName requests.
            String         val = NodeManager.getInstance().setPropertyValue("fontName",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = val;
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public double getHeight() {
        // Falls back to 0.0 when no reply arrives within 500 ms.
        double              result = 0.0;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("height",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toDouble(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}

        return result;
    }

    @Override
    public void setHeight(double value) {
        double              result = 0.0;

        try {
            // The double goes out as text, so the precision that reaches the other side depends on
            // NodeManager.toString.
            String         val = NodeManager.getInstance().setPropertyValue("height",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toDouble(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public boolean getBold() {
        // Falls back to false, so a failed request reports the text as not bold.
        boolean             result = false;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("bold",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toBoolean(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }

    @Override
    public void setBold(boolean value) {
        boolean             result = false;

        try {
            // The boolean is sent in the text form NodeManager.toString gives it, and getBold
            // reads it back with toBoolean.
            String         val = NodeManager.getInstance().setPropertyValue("bold",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toBoolean(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public boolean getItalic() {
        // Same pattern as getBold, under "italic"; false on timeout or failure.
        boolean             result = false;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("italic",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toBoolean(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }

    @Override
    public void setItalic(boolean value) {
        boolean             result = false;

        try {
            String         val = NodeManager.getInstance().setPropertyValue("italic",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toBoolean(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public boolean getUnderline() {
        // Same pattern as getBold, under "underline"; false on timeout or failure.
        boolean             result = false;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("underline",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toBoolean(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }

    @Override
    public void setUnderline(boolean value) {
        boolean             result = false;

        try {
            String         val = NodeManager.getInstance().setPropertyValue("underline",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toBoolean(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public double getStartSize() {
        // The start-symbol size, fetched under "startSize"; 0.0 if no reply arrives in time.
        double              result = 0.0;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("startSize",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toDouble(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }

    @Override
    public void setStartSize(double value) {
        double              result = 0.0;

        try {
            // Sent under "startSize"; the base class wires this setter to the grid row in the
            // "Start Symbol" category.
            String         val = NodeManager.getInstance().setPropertyValue("startSize",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toDouble(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public boolean getStartFill() {
        // Only a getter exists here for startFill; the base class shows this flag as a
        // non-editable grid row.
        boolean             result = false;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("startFill",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toBoolean(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }

    @Override
    public double getEndSize() {
        // The end-symbol size mirrors getStartSize under the name "endSize".
        double              result = 0.0;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("endSize",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toDouble(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }

    @Override
    public void setEndSize(double value) {
        double              result = 0.0;

        try {
            // Sent under "endSize"; the grid row for this setter sits in the "End Symbol"
            // category.
            String         val = NodeManager.getInstance().setPropertyValue("endSize",
                    INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toDouble(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
    }

    @Override
    public boolean getEndFill() {
        // Read-only like startFill: fetched under "endFill" and false on timeout or failure.
        boolean             result = false;

        try {
            String         val = NodeManager.getInstance().getPropertyValue("endFill",
                    INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);

            result = NodeManager.toBoolean(val);
        }
        catch (InterruptedException e) {}
        catch (ExecutionException e) {}
        catch (TimeoutException e) {}
        return result;
    }


}
