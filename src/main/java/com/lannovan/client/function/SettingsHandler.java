package com.lannovan.client.function;

import com.lannovan.gui.XMLPropertyHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 *
 * This interface is used to define the SAX callback methods for settings.xml
 */
public interface SettingsHandler extends XMLPropertyHandler {

    /**
     * Bracket the whole settings document; the handler here builds the page tree only at its end.
     */
    public void start_settings(Attributes meta) throws SAXException;

    public void end_settings() throws SAXException;

    /**
     * Bracket one page element, whose properties become that page's sub-pages.
     */
    public void start_page(Attributes meta) throws SAXException;

    public void end_page() throws SAXException;
}
