/*
 * Each createComponent call asks the shared ClientManager for the named resource, loads its text
 * into a new GuidoHTMLPane and returns that pane inside a scroll pane, so every call gives a
 * separate component.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.guido.GuidoHTMLPane;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Creates the default document of a GuidoDocumentPane: an HTML page read from the server's
 * resources (for example "html/nodata.html"), shown read-only in a GuidoHTMLPane.
 */
public class DefaultHTMLDocumentFactory extends DocumentManager.ComponentFactory {

    /** Resource name of the page. */
    private final String document;

    public DefaultHTMLDocumentFactory(String document) {
        this.document = document;
    }

    /**
     * The page is fetched when the document is created. A page the server does not have leaves the
     * pane empty.
     */
    @Override
    public JComponent createComponent() {
        GuidoHTMLPane pane = new GuidoHTMLPane();
        String page = null;
        // A null or empty name skips the server request and ends up as the empty page below.
        if (document != null && document.length() > 0) {
            page = ClientManager.getSharedInstance().getResource(document);
        }
        if (page == null) {
            // Printed only while debug output is enabled.
            Messager.debug("No default document '" + document + "'");
            page = "";
        }
        pane.setCurrentValue(page);
        return new JScrollPane(pane);
    }
}
