/*
 * Builds a settings dialog from forms/settings.xml and sends changed values back to the server.
 * invoke fetches the current values into optionBuffer, then parseXML drives a SettingsHandlerImpl.
 * Its SAX callbacks build OptionPage objects, with each properties block becoming a sub-page under
 * the current page, and hand the PageList to DefaultPrefForm, which shows the pages as a tree
 * beside a card panel. The outer class is the Storage for parsed values: optionValues holds the
 * live values and optionValuesOriginal a snapshot taken after parsing. When the form is applied,
 * the keys whose values differ from that snapshot go into a SETTINGS ServerApp call run on its own
 * thread.
 */
package com.lannovan.client.function;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.PageList;
import com.jidesoft.swing.JideScrollPane;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.tree.StyledTreeCellRenderer;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.Invokable;
import com.lannovan.client.ServerApp;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.gui.XMLPropertyHandlerImpl;
import com.lannovan.guido.GuidoForm;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.util.TimedOutException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * This class is used to set Options w.r.t to the current Guido Config set
 * on the server.
 */
public final class DefaultPreferences implements Invokable, XMLPropertyHandlerImpl.Storage
{
    /**
     * Shows each page node by its translated display title instead of the default node text. Nodes
     * whose user object is not an OptionPage keep the text the superclass set.
     */
    static class CategoryTreeCellRenderer extends StyledTreeCellRenderer {
        @Override
        public Component getTreeCellRendererComponent(
                                                      JTree tree,
                                                      Object value,
                                                      boolean selected,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus) {
            Component comp =
                super.getTreeCellRendererComponent(
                                                   tree,
                                                   value,
                                                   selected,
                                                   expanded,
                                                   leaf,
                                                   row,
                                                   hasFocus);
            if (value instanceof DefaultMutableTreeNode
                && comp instanceof JLabel) {
                JLabel label = (JLabel)comp;
                DefaultMutableTreeNode node =
                    (DefaultMutableTreeNode)value;
                Object userObject = node.getUserObject();
                if (userObject instanceof OptionPage) {
                    OptionPage page = (OptionPage)userObject;
                    label.setText(page.getDisplayTitle());
                }
            }
            return comp;
        }
    }

    /**
     * Form with the page tree on the left and a CardLayout panel on the right. setPageList must
     * run before initialize, because initialize selects the first row only when firstPage has been
     * set.
     */
    class DefaultPrefForm extends GuidoForm
    {
        JTree                       tree;
        PageList                    pages;
        JPanel                      dialogPanel;
        CardLayout                  cardLayout;
        DefaultMutableTreeNode      root      = null;
        DefaultMutableTreeNode      firstPage = null;
        CategoryTreeCellRenderer    rend      = null;

        DefaultPrefForm()
        {
            super(ClientManager.getActiveFrame());
            tree = new JTree();
            dialogPanel = new JPanel();
            dialogPanel.setPreferredSize(new Dimension(450,520));
            cardLayout = new CardLayout();
            dialogPanel.setLayout(cardLayout);
            JideSplitPane split = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
            getMainPanel().setLayout(new BorderLayout());
            getMainPanel().add(split,BorderLayout.CENTER);
            split.add(new JideScrollPane(tree));
            split.add(dialogPanel);
            // The split is proportional, so the tree gets about 30% of the width; a failure in
            // setProportions is only printed.
            split.setProportionalLayout(true);
            try {
                split.setProportions(new double[] {0.3});
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * When the frame is going apply configuration to the ServerApplication.
         */
        @Override
        public void tryToApplyFrame()
        {
            super.tryToApplyFrame();
            // The SETTINGS call receives only the changed parameters, and nothing is set for keys
            // equal to their snapshot.
            final ServerApp app = new ServerApp("SETTINGS");
            Object newValue, oldValue;
            String strValue;

            for(String key:optionValues.keySet()) {
                newValue = optionValues.get(key);
                oldValue = optionValuesOriginal.get(key);
                // The reference check skips values that are unchanged or null in both maps. A
                // value changed to null is sent as an empty string; otherwise equals decides
                // whether it really changed.
                if(newValue != oldValue) {
                    if(newValue == null)
                        app.setParamValue(key,"");
                    else if(newValue.equals(oldValue) == false) {
                        // Booleans are sent as the per-key strings from trueValues or falseValues,
                        // registered through setTrueValue and setFalseValue. A key with no string
                        // registered yields null.
                        if(newValue instanceof Boolean) {
                            Boolean b = (Boolean)newValue;
                            if(b) strValue = trueValues.get(key);
                            else  strValue = falseValues.get(key);
                        }
                        else if(newValue instanceof XMLPropertyHandlerImpl.Option)
                            strValue = ((XMLPropertyHandlerImpl.Option)newValue).getValue();
                        else if(newValue instanceof Color) {
                            Color c = (Color)newValue;
                            // Colors go as channel fractions from 0 to 1. For example,
                            // Color(255,0,0) gives "r=1.0 g=0.0 b=0.0".
                            strValue = "r="+(c.getRed()/255d)+" g="+(c.getGreen()/255d)+ " b="+(c.getBlue()/255d);
                        }
                        else strValue = newValue.toString();
                        app.setParamValue(key,strValue);
                    }
                }
            }
            // The server call runs on a new thread, so tryToApplyFrame returns without waiting for
            // it.
            new Thread() {
                @Override
                public void run()
                {
                    app.invoke();
                }
            }.start();
        }

        void setPageList(PageList list)
        {
            try {
                pages = list;
                // The first pass puts every page directly under the root and records its node. The
                // second pass moves each page that has a parent under that parent's node, since
                // add detaches a node from its old parent. For pages A and A1 with parent A, the
                // tree ends as root > A > A1. Each page must be an OptionPage for the cast to
                // succeed.
                DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
                Map<OptionPage,DefaultMutableTreeNode> nodes = new HashMap<OptionPage,DefaultMutableTreeNode>();
                for(int i=0;i<pages.getPageCount();i++) {
                    AbstractDialogPage page = pages.getPage(i);
                    DefaultMutableTreeNode node = new DefaultMutableTreeNode(page);
                    // firstPage is the node of the first page in the list, which configureTree
                    // checks before selecting a row.
                    if(firstPage == null) firstPage = node;
                    root.add(node);
                    nodes.put((OptionPage)page,node);
                }
                for(int i=0;i<pages.getPageCount();i++) {
                    AbstractDialogPage page       = pages.getPage(i);
                    AbstractDialogPage parentPage = page.getParentPage();
                    if(parentPage != null) {
                        DefaultMutableTreeNode pageNode = nodes.get(page);
                        DefaultMutableTreeNode parentNode= nodes.get(parentPage);
                        parentNode.add(pageNode);
                    }
                }
                DefaultTreeModel model = new DefaultTreeModel(root);
                tree.setModel(model);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        void setCurrentPage(OptionPage page)
        {
            // The page is added as a card, keyed by its full title, only the first time it is
            // shown; later selections just flip to that card.
            page.initialize();
            if(page.getParent() != dialogPanel)
                dialogPanel.add(page,page.getFullTitle());
            cardLayout.show(dialogPanel,page.getFullTitle());
        }

        void initialize()
        {
            configureTree(tree);
            addDefaultButtons();
        }

        /**
         * The renderer is created once and reused for later calls.
         */
        TreeCellRenderer createTreeCellRenderer() {
            if (rend == null) {
                rend = new CategoryTreeCellRenderer();
            }
            return rend;
        }

        /**
         * Configure the tree.
         *
         * @param tree  the tree
         */
        protected void configureTree(final JTree tree)
        {
            // One click expands a node, and the hidden root makes the top-level pages the first
            // visible level.
            tree.setToggleClickCount(1);
            tree.setCellRenderer(createTreeCellRenderer());
            tree.setRootVisible(false);
            tree.setShowsRootHandles(false);
            tree.addTreeSelectionListener(new TreeSelectionListener() {
                @Override
                public void valueChanged(TreeSelectionEvent e)
                {
                    try {
                        if (tree.getSelectionPath() == null) {
                            return;
                        }
                        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
                        // Selecting a page that has sub-pages walks down through first children to
                        // a leaf. Each step's expansion is queued on the event thread, so the page
                        // shown is that leaf's page rather than the one clicked.
                        for(; !treeNode.isLeaf(); treeNode = (DefaultMutableTreeNode)treeNode.getChildAt(0)) {
                            final DefaultMutableTreeNode tn = treeNode;
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() { tree.expandPath(new TreePath(tn.getPath())); }
                            };
                            SwingUtilities.invokeLater(runnable);
                        }
                        if(treeNode != null) {
                            Object userObject = treeNode.getUserObject();
                            if (userObject instanceof OptionPage) {
                                setCurrentPage((OptionPage) userObject);
                            }
                        }
                    }
                    catch(Exception ex) {
                        Messager.debug(ex.toString());
                    }
                }
            });
            try {
                if(firstPage != null) {
                    // Selecting row 0 fires the listener above, so the form opens on the first
                    // row's first leaf page.
                    tree.setSelectionRow(0);
                }
            }
            catch(Exception e) {
                Messager.debug(e.toString());
            }
        }
    }

    /**
     * SAX callbacks that turn settings.xml into pages. start_settings opens a PageList, and each
     * page element becomes a top-level OptionPage. Each properties element inside a page becomes a
     * sub-page whose parent is that page, and end_settings hands the finished list to the form.
     */
    private class SettingsHandlerImpl extends XMLPropertyHandlerImpl implements SettingsHandler
    {
        static final boolean  DEBUG  = false;

        PageList pages;

        OptionPage currentPage    = null;
        OptionPage currentSubPage = null;

        DefaultPrefForm form;

        public SettingsHandlerImpl(DefaultPrefForm form) {
            super(DefaultPreferences.this);
            this.form = form;
        }

        public void start_settings(Attributes meta)
            throws SAXException
        {
            pages = new PageList();
        }

        public void end_settings()
            throws SAXException
        {
            form.setPageList(pages);
        }

        public void start_page(Attributes meta)
            throws SAXException
        {
            String title = meta.getValue("name");
            currentPage = new OptionPage(title);
            currentPage.setLayout(new BoxLayout(currentPage,BoxLayout.Y_AXIS));
            pages.append(currentPage);
        }

        public void end_page()
            throws SAXException
        {
            // Cleared so that a properties element outside any page gets a null parent and stays
            // at the top level of the tree.
            currentPage = null;
        }

        public void start_properties(Attributes meta)
            throws SAXException
        {
            // The superclass starts its own property handling before the sub-page is created from
            // the element's name attribute.
            super.start_properties(meta);
            currentSubPage = new OptionPage(meta.getValue("name"));
            pages.append(currentSubPage);
            currentSubPage.setParentPage(currentPage);
        }

        public Component end_properties()
            throws SAXException
        {
            // The component the superclass built for the properties block fills the sub-page's
            // options container; a null result leaves the sub-page empty.
            Component c = super.end_properties();
            if(c != null) {
                currentSubPage.options.setLayout(new BorderLayout());
                currentSubPage.options.add(c,BorderLayout.CENTER);
            }
            currentSubPage = null;
            return c;
        }
    }

    /**
     * A dialog page whose tree label follows the translation registered for its name, while the
     * superclass keeps the untranslated name as the title.
     */
    private static class OptionPage extends AbstractDialogPage
    {
        private String displayTitle;

        public OptionPage(String name) {
            super(name);
            displayTitle = name;
            ClientManager.getMLT().registerMessageTranslation(name,null,new MLTHandler() {
                public void applyTranslatedText(String text) {
                    displayTitle = text;
                }
            });
        }

        /**
         * Builds the page on first use by placing the options container, filled in end_properties,
         * in its center.
         */
        public void lazyInitialize() {
            setLayout(new BorderLayout());
            add(options,BorderLayout.CENTER);
        }

        public String getDisplayTitle() {
            return displayTitle;
        }


        public Container options = new Container();
    }

    /**
     * Returns null, so this function offers no option list.
     */
    public String[]  getAllOptions(){ return null; }

    /**
     * Reads the editable parameters from the server
     * with their current values and shows the settings form.
     */
    public void invoke(String label, String arg)
    {
        // A wait cursor covers the server fetch and the parsing, and it is cleared before the form
        // starts interacting.
        ClientManager.getActiveFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        optionBuffer = ClientManager.getDataBufferFactory().create();
        try {
            // A timeout is ignored, and the form is still built from whatever the buffer holds.
            ExecServerFunction.exec("GetDefaultPreferencesValues",optionBuffer);
        }
        catch(TimedOutException to) {}
        DefaultPrefForm form = new DefaultPrefForm();
        form.setGuidoLabel("Settings");
        // Parsing builds the pages and fills the option maps through this object as Storage. It
        // must run before initialize so the tree has pages to select.
        DefaultPreferences.parseXML(new SettingsHandlerImpl(form));
        form.initialize();
        // The buffer is released here, so getOriginalOptions is only meaningful while the form is
        // being built.
        optionBuffer.dispose();
        // The snapshot taken here is the baseline that tryToApplyFrame compares against.
        this.optionValuesOriginal = new HashMap<String,Object>(optionValues);
        form.pack();
        ClientManager.getActiveFrame().setCursor(null);
        form.interactFrame();
    }

    static void parseXML(final SettingsHandler handler)
    {
        // Any system id containing settings.dtd is served from the forms/settings.dtd resource.
        // Returning null for others lets the parser resolve them in its usual way.
        EntityResolver resolver = new EntityResolver() {
            public InputSource resolveEntity(String publicId,String systemId) {
                if(systemId.indexOf("settings.dtd") != -1) {
                    InputSource inStream = null;
                    String in = ClientManager.getSharedInstance().getResource("forms/settings.dtd");
                    inStream = new InputSource(new StringReader(in));
                    return inStream;
                }
                return null;
            }
        };
        SettingsParser parser = new SettingsParser(handler,resolver);
        // Parser failures are only printed, and invoke carries on to show the form with whatever
        // was built.
        try {
            String in = ClientManager.getSharedInstance().getResource("forms/settings.xml");
            InputSource inStream = new InputSource(new StringReader(in));
            if(inStream != null) {
                parser.parse(inStream);
            }
        }
        catch(ParserConfigurationException ex) {
            ex.printStackTrace();
        }
        catch(SAXException ex) {
            ex.printStackTrace();
        }
        catch(IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Values as they stood right after parsing, used to detect changes when the form is applied.
     */
    private HashMap<String,Object>  optionValuesOriginal = new HashMap<String,Object>();

    /**
     * Per-key strings sent to the server for a checked or an unchecked boolean option.
     */
    private Map<String,String> trueValues       = new HashMap<String,String>();
    private Map<String,String> falseValues      = new HashMap<String,String>();
    private DataBuffer optionBuffer;

    /**
     * Live option values keyed by parameter name, filled and edited through the Storage setters.
     */
    private Map<String,Object> optionValues   = new HashMap<String,Object>();
    private Map<String,Class>  optionTypes    = new HashMap<String,Class>();

    public void setTrueValue(String name,String value)
    {
        this.trueValues.put(name,value);
    }

    public String getTrueValue(String name)
    {
        return this.trueValues.get(name);
    }

    public void setFalseValue(String name,String value)
    {
        this.falseValues.put(name,value);
    }

    public String getFalseValue(String name)
    {
        return this.falseValues.get(name);
    }

    public void setValue(String name,Object value)
    {
        this.optionValues.put(name,value);
    }

    public Object getValue(String name)
    {
        return this.optionValues.get(name);
    }

    public void setType(String name,Class type)
    {
        this.optionTypes.put(name,type);
    }

    /**
     * Get the option buffer read from the server.
     *
     * @return  the option buffer
     */
    public DataBuffer getOriginalOptions()
    {
        return this.optionBuffer;
    }

}//end DefaultPreferences class
