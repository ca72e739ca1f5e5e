/*
 * Runs SettingsParser with a dynamic-proxy handler that records every handler call as its method
 * name plus the element's name attribute. The DTD reference in the documents is resolved to the
 * file in resources/forms, so the calls, or a parse failure, follow the DTD.
 */
package com.lannovan.client.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * SettingsParser on the shipped forms/settings.xml and on a settings file its DTD refuses.
 * Without a client the product is unknown, so the category and choice calls (which ask it) are
 * left out; the others arrive in document order.
 */
class SettingsParserTest {

    private static final File FORMS = new File("resources/forms");

    /** The DTD from the resources folder, as DefaultPreferences gives it from the server. */
    private static final EntityResolver RESOLVER = (publicId, systemId) ->
        systemId.contains("settings.dtd")
            ? new InputSource(new FileInputStream(new File(FORMS, "settings.dtd"))) : null;

    /** A handler noting each call as "method name", name being the element's name attribute. */
    private static SettingsHandler recorder(List<String> calls) {
        // Every SettingsHandler method goes through this one lambda. A name is appended only when
        // the first argument is Attributes, and an element without a name attribute gives "null",
        // as in "start_settings null".
        return (SettingsHandler) Proxy.newProxyInstance(SettingsHandler.class.getClassLoader(),
            new Class<?>[] { SettingsHandler.class }, (proxy, method, args) -> {
                String name = (args != null && args[0] instanceof Attributes)
                    ? " " + ((Attributes) args[0]).getValue("name") : "";
                calls.add(method.getName() + name);
                return null;
            });
    }

    private static void parse(String xml, List<String> calls) throws Exception {
        // The XML is read from a string, and only the entity resolver above supplies the DTD.
        new SettingsParser(recorder(calls), RESOLVER).parse(new InputSource(new StringReader(xml)));
    }

    @Test
    void theShippedSettingsArriveInOrder() throws Exception {
        List<String> calls = new ArrayList<String>();
        // The file is read as UTF-8 and passed in as text.
        parse(new String(Files.readAllBytes(new File(FORMS, "settings.xml").toPath()), StandardCharsets.UTF_8), calls);

        assertEquals("start_settings null", calls.get(0));
        assertEquals("end_settings", calls.get(calls.size() - 1));
        assertTrue(calls.indexOf("start_page General") < calls.indexOf("start_properties Start-up"));
        assertTrue(calls.contains("handle_boolean plot_preview"));
        assertTrue(calls.contains("handle_plotter default_plotter"));
        assertTrue(calls.contains("start_executable text_editor"));
        // the copies depend on the preview given before them
        int copies = calls.indexOf("start_integer plot_copies");
        // The condition and its option test come right after the integer starts, and end_integer
        // four calls later shows that they sit inside it.
        assertEquals("start_enabledif null", calls.get(copies + 1));
        assertEquals("handle_option_equals plot_preview", calls.get(copies + 2));
        assertEquals("end_integer", calls.get(copies + 4));
    }

    @Test
    void anElementTheDtdDoesNotAllowEndsTheParse() {
        List<String> calls = new ArrayList<String>();
        String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE settings SYSTEM \"settings.dtd\">\n"
            + "<settings><page name=\"P\"><properties name=\"Q\"><category name=\"C\">"
            + "<integer name=\"n\" text=\"N\"/><slider name=\"s\" text=\"S\"/>"
            + "<boolean name=\"b\" text=\"B\"/></category></properties></page></settings>";

        // The boolean after the refused element is never handled, so the parse stops at the error
        // and does not skip the element.
        assertThrows(SAXParseException.class, () -> parse(xml, calls));
        assertFalse(calls.contains("handle_boolean b"));
    }
}
