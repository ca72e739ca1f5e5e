/*
 * Turns a settings XML document into calls on a SettingsHandler by acting as the SAX content
 * handler for a validating parser that is not namespace-aware. The public parse methods all end in
 * the private static parse, which builds the parser, installs this object as both content and
 * error handler, and runs it. When an element opens, its name and a copy of its attributes are
 * pushed on a stack and the matching start or handle method is called. When it closes, the stack
 * is popped and the matching end method, if there is one, is called. Character data collects in a
 * shared buffer that is cleared at every element boundary.
 */
package com.lannovan.client.function;

import com.lannovan.client.ClientManager;

import java.io.IOException;
import java.net.URL;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

public class SettingsParser implements ContentHandler {
    /**
     * Receives the start, handle and end callbacks; an element whose name matches none of the
     * branches below produces no call.
     */
    private SettingsHandler handler;
    /**
     * May be null, in which case the parser keeps its own entity resolution.
     */
    private EntityResolver resolver;
    private Stack<Object[]> context;    // <[ qname, Attributes ]>
    private StringBuffer buffer;        // Stores the text contents of the current tag.

    /**
     * Creates a new settings parser.
     *
     * @param handler A handler to dispatch to.
     * @param resolver an optional resolver to use during the parse.
     */
    public SettingsParser(SettingsHandler handler, EntityResolver resolver) {
        this.handler = handler;
        this.resolver = resolver;

        // Initial capacity only; the buffer grows as characters arrive.
        buffer = new StringBuffer(111);
        context = new Stack<Object[]>();
    }

    public final void setDocumentLocator(Locator locator) {
    }

    public final void startDocument() throws SAXException {
    }

    public final void endDocument() throws SAXException {
    }

    public final void startElement(String ns, String name, String qname, Attributes attrs) throws SAXException {

        // Text gathered before this child opens is discarded first. The push comes before the
        // callback, so the error handler sees a non-empty stack once any element has started.
        dispatch(true);
        // The attributes are copied because a SAX parser may reuse its Attributes object after
        // this call returns.
        context.push(new Object[] { qname, new AttributesImpl(attrs) });

        // Any exception from a handler method is printed and swallowed, so one bad element does
        // not stop the parse.
        try {
            if ("settings".equals(qname))
                handler.start_settings(attrs);
            else if ("executable".equals(qname))
                handler.start_executable(attrs);
            else if ("category".equals(qname)) {
                // For one product name, a category whose name attribute is "Language" (ignoring
                // case) gets no start_category call, yet endElement still calls end_category for
                // it.
                if (ClientManager.getSharedInstance().getProduct().equalsIgnoreCase("surpaccn")) {
                    if (!(attrs.getValue("name").equalsIgnoreCase("Language")))
                        handler.start_category(attrs);
                } else
                    handler.start_category(attrs);
            } else if ("option_equals".equals(qname))
                handler.handle_option_equals(attrs);
            else if ("integer".equals(qname))
                handler.start_integer(attrs);
            else if ("choice".equals(qname)) {
                // Same product filter as for categories; the matching end_choice call on close
                // still happens.
                if (ClientManager.getSharedInstance().getProduct().equalsIgnoreCase("surpaccn")) {
                    if (!(attrs.getValue("name").equalsIgnoreCase("Language")))
                        handler.start_choice(attrs);
                } else
                    handler.start_choice(attrs);
            } else if ("page".equals(qname))
                handler.start_page(attrs);
            else if ("boolean".equals(qname))
                handler.handle_boolean(attrs);
            else if ("properties".equals(qname))
                handler.start_properties(attrs);
            else if ("text".equals(qname))
                handler.start_text(attrs);
            else if ("option".equals(qname))
                handler.handle_option(attrs);
            else if ("enabledif".equals(qname))
                handler.start_enabledif(attrs);
            else if ("colour".equals(qname))
                handler.handle_colour(attrs);
            else if ("font".equals(qname))
                handler.handle_font(attrs);
            else if ("float".equals(qname))
                handler.handle_float(attrs);
            else if ("plotter".equals(qname))
                handler.handle_plotter(attrs);
            else if ("file".equals(qname))
                handler.handle_file(attrs);
            else if ("directory".equals(qname))
                handler.handle_directory(attrs);
            else if ("fontname".equals(qname))
                handler.handle_fontname(attrs);	      
        } catch (Exception e) {
            // The element is already on the context stack, so endElement still pops it normally.
            e.printStackTrace();
        }
    }

    /**
     * Elements such as boolean, option, colour or file get only a handle call on open and nothing
     * here.
     */
    public final void endElement(String ns, String name, String qname) throws SAXException {
        try {
            // Clears any text inside this element before popping; dispatch(false) peeks the stack,
            // which still holds this element at this point.
            dispatch(false);
            context.pop();

            if ("settings".equals(qname))
                handler.end_settings();
            else if ("executable".equals(qname))
                handler.end_executable();
            else if ("category".equals(qname))
                handler.end_category();
            else if ("choice".equals(qname))
                handler.end_choice();
            else if ("page".equals(qname))
                handler.end_page();
            else if ("properties".equals(qname))
                handler.end_properties();
            else if ("text".equals(qname))
                handler.end_text();
            else if ("enabledif".equals(qname))
                handler.end_enabledif();
            else if ("integer".equals(qname))
                handler.end_integer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SAX may split one run of text over several calls, so pieces are appended; whitespace between
     * tags is buffered as well.
     */
    public final void characters(char[] chars, int start, int len) throws SAXException {
        buffer.append(chars, start, len);
    }

    public final void ignorableWhitespace(char[] chars, int start, int len) throws SAXException {
    }

    public final void processingInstruction(String target, String data) throws SAXException {
    }

    public final void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    public final void endPrefixMapping(String prefix) throws SAXException {
    }

    public final void skippedEntity(String name) throws SAXException {
    }

    /**
     * With fireOnlyIfMixed true, an empty buffer returns at once without touching the stack.
     * Otherwise the top entry is read and the buffer emptied: for "<page>ab<text/></page>", "ab"
     * stays buffered until text opens, where it is cleared.
     */
    private void dispatch(boolean fireOnlyIfMixed) throws SAXException {
        if (fireOnlyIfMixed && buffer.length() == 0)
            return;
        Object[] ctx = context.peek();
        String here = (String) ctx[0];
        Attributes attrs = (Attributes) ctx[1];
        buffer.delete(0, buffer.length()); // Reset buffer.
    }

    public void parse(InputSource input) throws SAXException, ParserConfigurationException, IOException {
        // Parses with this instance, so its resolver, if set, is used.
        parse(input, this);
    }

    public void parse(URL url) throws SAXException, ParserConfigurationException, IOException {
        // The URL's external form becomes the system id that the parser opens.
        parse(new InputSource(url.toExternalForm()), this);
    }

    public static void parse(InputSource input, SettingsHandler handler) throws SAXException, ParserConfigurationException, IOException {
        // Each call builds a fresh parser with no resolver.
        parse(input, new SettingsParser(handler, null));
    }

    public static void parse(URL url, SettingsHandler handler) throws SAXException, ParserConfigurationException, IOException {
        parse(new InputSource(url.toExternalForm()), handler);
    }

    private static void parse(InputSource input, SettingsParser recognizer) throws SAXException, ParserConfigurationException, IOException {
        // Create a JAXP SAXParserFactory and configure it
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Validation needs a DTD; a document without one raises an error that reaches the handler
        // below.
        factory.setValidating(true);
        factory.setNamespaceAware(false);
        // Do not expand external general entities from the document
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

        // Create a JAXP SAXParser and obtain its XMLReader
        SAXParser saxParser = factory.newSAXParser();
        XMLReader parser = saxParser.getXMLReader();

        parser.setContentHandler(recognizer);

        // Install our default error handler which throws immediately upon
        // encountering a validity error.
        parser.setErrorHandler(recognizer.getDefaultErrorHandler());

        // If there is an entity resolver, attach it to the parser now.
        if (recognizer.resolver != null) parser.setEntityResolver(recognizer.resolver);

        // Reads the whole document, calling back into recognizer on this thread before returning.
        parser.parse(input);
    }

    /**
     * Errors and fatal errors are rethrown, which ends the parse; warnings are ignored.
     */
    protected ErrorHandler getDefaultErrorHandler() {
        return new ErrorHandler() {
            public void error(SAXParseException ex) throws SAXException {
                // An empty stack means no element has started yet, which is reported as a missing
                // DOCTYPE before rethrowing.
                if (context.isEmpty()) System.err.println("Missing DOCTYPE.");
                throw ex;
            }

            public void fatalError(SAXParseException ex) throws SAXException {
                throw ex;
            }

            public void warning(SAXParseException ex) throws SAXException {
            }
        };
    }
}
