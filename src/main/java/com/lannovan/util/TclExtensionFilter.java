/*
 * A file filter built with the "tcl" extension and the "Tcl scripts" description.
 */
package com.lannovan.util;

/**
 * File chooser filter showing Tcl scripts (*.tcl) and directories.
 */
public class TclExtensionFilter extends ExtensionFileFilter {

    public TclExtensionFilter() {
        super("tcl", "Tcl scripts");
    }
}
