package com.lannovan.client;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.utils.Lm;
import com.smg.util.AbstractFileSystemView;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataBufferFactory;
import com.lannovan.gui.AlertPopup;
import com.lannovan.gui.ChartDocumentFactory;
import com.lannovan.gui.DocumentManager;
import com.lannovan.gui.DraggableWindow;
import com.lannovan.gui.GraphicsDocumentFactory;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SSIFormChannel;
import com.lannovan.gui.LannovanFocusManager;
import com.lannovan.gui.LannovanRepaintManager;
import com.lannovan.gui.SwingLookAndFeel;
import com.lannovan.gui.SwingTools;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoCommandChooser;
import com.lannovan.guido.GuidoConfig;
import com.lannovan.guido.GuidoControlPanel;
import com.lannovan.guido.GuidoFileChooser;
import com.lannovan.guido.GuidoFileTree;
import com.lannovan.guido.GuidoForm;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoGraphics;
import com.lannovan.guido.GuidoHelpInvoker;
import com.lannovan.guido.GuidoInterp;
import com.lannovan.guido.GuidoLegendTree;
import com.lannovan.guido.GuidoMessager;
import com.lannovan.guido.GuidoNavigator;
import com.lannovan.guido.GuidoObject;
import com.lannovan.guido.GuidoPlanesTree;
import com.lannovan.guido.GuidoProgressPanel;
import com.lannovan.guido.GuidoScript;
import com.lannovan.guido.navtree.NavTree;
import com.lannovan.mlt.Language;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.mlt.MLTranslator;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.report.ReportGenerator;
import com.lannovan.selection.NodeActionManager;
import com.lannovan.selection.NodeManager;
import com.lannovan.selection.SelectionContextManager;
import com.lannovan.selection.SelectionListManager;
import com.lannovan.util.DragAndDropFix;
import com.lannovan.util.RemoteFileSystem;
import com.lannovan.util.SMGRobot;
import com.lannovan.util.SSIConstants;
import com.lannovan.util.SSIOption;
import com.lannovan.util.ShutdownManager;
import com.lannovan.util.StreamImageSource;
import com.lannovan.util.ThreadManager;
import com.lannovan.util.TimedOutException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import tcl.lang.ReflectObject;
import tcl.lang.TCL;
import tcl.lang.TclException;

/**
 * A manager object for GUI clients which provides an abstraction of operations
 * shared by GUI clients.
 */
public class ClientManager {

    public static final String DUMMY = "DUMMY";

    public static final String MACRO_EVENT_SET_PAUSE = "setPause";
    public static final String MACRO_EVENT_CANCEL_PAUSE = "cancelPause";
    public static final String MACRO_EVENT_SLOW_PLAY = "slowPlay";

    // shared instance of the ClientManager
    private static ClientManager defaultClientManager = null;

    // a place to store association of frames with command choosers
    private static WeakHashMap<JFrame, GuidoCommandChooser> frameToChooser
            = new WeakHashMap<JFrame, GuidoCommandChooser>();

    // a place to store association of frames with progress panels
    private static WeakHashMap<JFrame, GuidoProgressPanel> frameToProgress
            = new WeakHashMap<JFrame, GuidoProgressPanel>();

    // a place to store association of frames with messagers
    private static WeakHashMap<JFrame, GuidoMessager> frameToMessager
            = new WeakHashMap<JFrame, GuidoMessager>();

    // a place to store association of frames with file trees
    private static WeakHashMap<JFrame, GuidoNavigator> frameToNavigator
            = new WeakHashMap<JFrame, GuidoNavigator>();
    private static WeakHashMap<GuidoPlanesTree, Object> planes
            = new WeakHashMap<GuidoPlanesTree, Object>();

    // a place to associate frames with graphics displays
    private static WeakHashMap<JFrame, GuidoGraphics> frameToGraphics
            = new WeakHashMap<JFrame, GuidoGraphics>();

    // support for customised key actions    
    private static HashMap<String, String> customisedKeys = null;
    private static HashMap<KeyStroke, ActionListener> keysToActions = null;

    // support for scripted GuidoObjects
    private static WeakHashMap<GuidoObject, String> objectToScript
            = new WeakHashMap();

    // look and feel type
    private static String lookAndFeelName;

    // whether or not to perform default handling of keys
    private static boolean allowDefaultKeyHandling = true;

    // the channel
    private ClientSSIGUIChannel clientSSIGUIChannel = null;
    private static String host;
    private static int port;

    // the product name (eg "vision")
    private String product;
    String releaseType;
    // the connection
    private byte[] password;
    private SSIPConnection connection = null;
    // the file channel
    private AbstractFileSystemView afsv = null;
    // the browser launching object
    private BrowserLauncher browserLauncher = null;
    // the output stream where debug output will go
    private OutputStream debugOutputStream = Messager.getOutputStream();
    // The TCL interpreter
    private GuidoInterp interp = new GuidoInterp();
    // Build of the object tree from the configuration script
    private GuidoConfig config = null;
    // message handling
    private Messager messager;
    // the report generator
    private ReportGenerator reportGenerator;
    // the client mutex synchoniser
    private ClientServerSync syncChannel;
    // the option channel object
    private SSIOption ssiOptionChannel;
    // the legend channel object
    private GuidoLegendTree ssiLegendChannel;
    // the alert popup channel object
    private AlertPopup alertPopupChannel;
    // the SSI constants channel object
    private SSIConstants ssiConstants = new SSIConstants();
    // vector of system fonts filled by the option channel
    private Vector systemFonts = new Vector();
    // the security handler
    private Security securityHandler;
    // the sub directory for the configuration script
    private String configScriptName;
    // the active GuidoFrame
    private JFrame activeFrame;
    // the main GuidoFrame
    private JFrame mainFrame = null;
    private String mainFrameLabel = null;
    // The visible dialogs
    private Vector<JDialog> visibleDialogs = new Vector<JDialog>();
    // the splash window
    private JWindow splashWindow = null;
    //All frames
    private ArrayList<GuidoFrame> frameList = new ArrayList<GuidoFrame>();
    // is auto save of the configuration enabled?
    private boolean autoSaveConfigEnabled = false;
    // macro status object
    public MacroStatus macroStatus = null;
    Resources resource = null;
    private static boolean navigatorNeedsUpdate = false;
    private static boolean planesNeedsUpdate = false;
    protected static boolean runningInApplet = false;
    private static boolean bitmapMode = false;
    private SelectionContextManager contextManager = null;
    private static int currentDropAction = 0;
    private static boolean profileModified = false;
    private LannovanFocusManager lannovanFocusManager = new LannovanFocusManager();
    private Vector<GuidoForm> displayedForms = new Vector<GuidoForm>();
    private static boolean clientStartupComplete = false;

    public ClientManager(String product, String releaseType,
            int port, String host, boolean applet,
            byte[] pass, boolean showclient,
            boolean showSplash, boolean maximised) throws Exception {

        // The JIDE licence is registered before the JIDE extension is installed below.
        Lm.verifyLicense("Example Mining Company", "Sample Application",
                "LICENSE_KEY_PLACEHOLDER");
        
        // The flag is set first because the two try blocks below tolerate failures only when
        // running in an applet.
        ClientManager.runningInApplet = applet;
        // Only one ClientManager may exist. The instance is registered before any startup step,
        // because getSharedInstance is used by the calls below, such as getSSIOption and getMLT.
        // Registration is not undone, so a second construction is rejected even after this one
        // throws.
        if (defaultClientManager != null) {
            throw new IllegalStateException("ClientManager already running");
        }
        defaultClientManager = this;

        // set toolkit properties
        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        Guido.setDebug(false);

        // use our own os if we're not in an applet
        try {
            // Output is redirected to the debug stream. Where this is refused, for example by an
            // applet security manager, the failure is ignored only in an applet.
            System.setErr(new PrintStream(debugOutputStream));
            System.setOut(new PrintStream(debugOutputStream));
        } catch (Exception e) {
            if (!applet) {
                throw e;
            }
        }

        // make a LannovanFocusManager the current focus manager
        try {
            // Swing gives its layout traversal to the focus manager current when the first root
            // pane is made; one made first leaves Tab to LannovanFocusManager's traversal.
            new JRootPane();
            FocusManager.setCurrentManager(this.lannovanFocusManager);
        } catch (Exception e) {
            if (!applet) {
                throw e;
            }
        }
        // Creation of the manager for the context menu
        this.contextManager = new SelectionContextManager();
        // Install the Jide extensions
        LookAndFeelFactory.installJideExtension(3);
        // Disable focus indicator to prevent ugliness around docking tab keys
        UIManager.getDefaults().put("JideTabbedPane.showFocusIndicator", Boolean.FALSE);
        // disable chevron
        UIManager.getDefaults().put("Chevron.alwaysVisible", Boolean.FALSE);
        // Reduced border to remove gap between browser and 3D planes view
        UIManager.getDefaults().put("JideTabbedPane.contentBorderInsets", new Insets(0, 0, 0, 0));
        // Reduced border to remove the black border around the side docks
        UIManager.put("DockableFrame.slidingEastBorder", BorderFactory.createEmptyBorder());
        UIManager.put("DockableFrame.slidingWestBorder", BorderFactory.createEmptyBorder());
        UIManager.put("DockableFrame.slidingNorthBorder", BorderFactory.createEmptyBorder());
        UIManager.put("DockableFrame.slidingSouthBorder", BorderFactory.createEmptyBorder());

        // Add proper Win2k icons to file chooser
        LoadWindowsImageIcon("FileChooser.upFolderIcon", "UpFolder");
        LoadWindowsImageIcon("FileChooser.newFolderIcon", "NewFolder");
        LoadWindowsImageIcon("FileChooser.listViewIcon", "ListView");
        LoadWindowsImageIcon("FileChooser.detailsViewIcon", "DetailsView");

        messager = messager.getMessager();

        this.product = product;
        this.releaseType = releaseType;
        // host and port are static, so each construction overwrites the values shared by the
        // class.
        this.host = host;
        this.port = port;
        this.password = pass;

        // install client functions
        ClientFunctionInstaller cfi = new ClientFunctionInstaller();

        // Without the custom repaint manager, tooltips and popup menus are forced into heavyweight
        // windows.
        if (!LannovanRepaintManager.isEnabled()) {
            ToolTipManager ttm = ToolTipManager.sharedInstance();
            ttm.setLightWeightPopupEnabled(false);
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        }

        // install our event queuer
        java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().push(new LannovanEventQueue());

        // The splash window is shown before connecting. It is shown again after the GUI channel
        // starts, which brings the same window back to the front.
        if (showSplash && showclient) {
            showSplashWindow();
        }

        long timeDiff = System.currentTimeMillis();

        // The DUMMY product skips the whole server startup. The connection then stays null, so the
        // resource methods return null or false and macroStatus stays null.
        if (!product.equals(ClientManager.DUMMY)) {
            try {
                // set up connection to server
                connection = new SSIPConnection(host, port, null, new MasterAuthenticator(password));

                if (!(connection.waitForLiveConnection()))
                        this.shutdown();

                // The ClientNode Manager needs to have the connection established!
                NodeActionManager tempNodeActionManager = new NodeActionManager();
                        
                // The macroStatus Manager needs to have the ClientManager established!
                macroStatus = new MacroStatus();
                
                // set up sub channels
                clientSSIGUIChannel = new ClientSSIGUIChannel();
                clientSSIGUIChannel.addMessageHandler(new GraphicsDocumentFactory());
                clientSSIGUIChannel.addMessageHandler(new ChartDocumentFactory());
                clientSSIGUIChannel.Init(connection);    
                SSIFormChannel.SSIFormCreateChannel(connection);                
                ssiOptionChannel = new SSIOption(connection, systemFonts);                
                
                //wait for the channel to start
                ssiOptionChannel.waitForStart();
                
                alertPopupChannel = new AlertPopup(connection);
                
                String graphicsModeOption = ClientManager.getSSIOption("graphics_mode");
                // Bitmap mode is on only when the option equals "bitmap", ignoring case. A missing
                // option leaves it false.
                if( graphicsModeOption != null )
                                ClientManager.bitmapMode = (graphicsModeOption.compareToIgnoreCase("bitmap") == 0);                

                //wait for the channel to start
                clientSSIGUIChannel.waitForStart();

                if (showSplash && showclient) {
                    showSplashWindow();
                }

                // install security handler
                securityHandler = new Security(connection);
                
                reportGenerator = new ReportGenerator(connection);
                
                syncChannel = new ClientServerSync(connection);
                
                // The security handler is created before this check. shutdown is called when it
                // does not report OK.
                if( !securityHandler.isOK() )
                            shutdown();
                
                //Node Manager listens to the connection
                NodeManager tempNodeManager =  new NodeManager(connection);
                
                // The ClientNode Manager needs to have the connection established!
                SelectionListManager tempSelectionListManager = new SelectionListManager(connection);
                
                // read configuration script
                if (showclient) {

                    // Runnable.run cannot throw checked exceptions. This one-element array carries
                    // the failure out of the event thread so it can be rethrown on the calling
                    // thread, where the catch blocks below close the connection.
                    final Exception[] outer = new Exception[1];
                    SwingTools.invokeAndWaitNoThrow(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // The statistics product picks its script from the "statistics
                                // application" option, for example "scripts/<option>.tcl", and
                                // uses scripts/basic_statistics.tcl when the option is unset.
                                // Every other product uses "scripts/<product>.tcl", for example
                                // scripts/vision.tcl.
                                if( product.equals("statistics") ){
                                    if( ClientManager.getSSIOption("statistics application") != null )
                                        configScriptName = "scripts/" + ClientManager.getSSIOption("statistics application") + ".tcl";
                                    else
                                        configScriptName = "scripts/basic_statistics.tcl";
                                }else{
                                    configScriptName = "scripts/" + product + ".tcl";
                                }
                                String startScript = getResource(configScriptName);
                                // A null or empty script aborts startup with a TclException, which
                                // closes the connection.
                                if (startScript != null && startScript.length() > 0) {
                                    processConfigScript(startScript);
                                    if (showclient) {
                                        // processConfigScript makes the first GuidoFrame in the
                                        // script the active frame, so that frame becomes the main
                                        // frame.
                                        ClientManager.setMainFrame(activeFrame);
                                    }
                                }
                                else
                                    throw new TclException(interp, "Empty configuration script", TCL.ERROR);                                    
                            }
                            catch (Exception e)
                            {
                                outer[0] = e;
                            }
                        }
                    });
                    if (outer[0] != null)
                        throw outer[0];
                }

                // wait until the translator has synchronised
                final CountDownLatch counter = new CountDownLatch(1);
                // The latch is released by the first sync callback. await has no timeout, so the
                // constructor blocks until the translator has answered once.
                ClientManager.getMLT().registerSync( new MLTHandler() {
                        public void applyTranslatedText(String text) {
                            counter.countDown(); // pop straight away, listening to sync just to make sure we have the translator
                        }
                    });
                counter.await(); 
                    
                // Any failure here is swallowed and unlicencedStr keeps its previous value.
                // Statistics always uses an empty prefix.
                try {
                    ClientManager.unlicencedStr = ClientManager.getMLT().getMessageTranslation("LANNOVAN_UNLICENCED").get();
                
                    if( product.equals("statistics") )
                        ClientManager.unlicencedStr = "";
                
                }
                catch (Exception MLTException) {}
                
                // When an old custom profile is present, the current profile is reset to "" before
                // being re-applied on the event thread below.
                if (Profiles.getOldCustomProfile() != null) {
                    Profiles.setProfile("", false);
                }
                
                SwingTools.invokeAndWaitNoThrow(new Runnable(){
                    public void run(){
                        Profiles.changeProfile(Profiles.getCurrentProfile(), false);
                    }
                });
                
                SwingTools.invokeAndWaitNoThrow(new Runnable(){
                    public void run(){
                        // Either the maximised argument or the APP_START_MODE option set to
                        // "maximized" maximises every frame created from the configuration script.
                        if( maximised || "maximized".equals(ClientManager.getSSIOption("APP_START_MODE")) )
                        {
                            for( GuidoFrame f : frameList )
                            {
                                f.setExtendedState( Frame.MAXIMIZED_BOTH );
                            }
                        }
                    }
                });
                
                // notify server that we've just inited
                notifyInited(); 
                
                // This is reached only after a full connected startup. With the DUMMY product, or
                // when startup throws, clientStartupIsComplete stays false.
                clientStartupComplete = true;
            } // catch tcl exception
            catch (TclException tcle) {
                String stackTrace =
                        com.lannovan.util.ThrowableTools.getStackTraceString(tcle);
                closeConnection(stackTrace);
                tcle.printStackTrace();
                throw tcle;
            } catch (MalformedURLException murle) {
                String stackTrace =
                        com.lannovan.util.ThrowableTools.getStackTraceString(murle);
                closeConnection(stackTrace);
                murle.printStackTrace();
                throw murle;
            } catch (UnknownHostException uhe) {
                String stackTrace =
                        com.lannovan.util.ThrowableTools.getStackTraceString(uhe);
                closeConnection(stackTrace);
                uhe.printStackTrace();
                throw uhe;
            } catch (IOException ioe) {
                String stackTrace =
                        com.lannovan.util.ThrowableTools.getStackTraceString(ioe);
                closeConnection(stackTrace);
                ioe.printStackTrace();
                throw ioe;
            } catch (Exception e) {
                String stackTrace =
                        com.lannovan.util.ThrowableTools.getStackTraceString(e);
                closeConnection(stackTrace);
                e.printStackTrace();
                throw e;
            }

        }

        Messager.debug("***********************");
        Messager.debug("Client manager details:");
        Messager.debug("product = " + product);
        Messager.debug("host = " + host);
        Messager.debug("port = " + port);
        Messager.debug("***********************\n");
        Messager.debug("user.language = " + System.getProperty("user.language"));
        Messager.debug("user.region = " + System.getProperty("user.region"));
        Messager.debug("file.encoding = " + System.getProperty("file.encoding"));

        if (showclient) {
            disposeSplashWindow();
        }

         //install the status item model listens to the connection.
        registerStatusItem("cwd", new StatusItem()
                {
                    public void updateStatus(String key, String value)
                    {
                        try
                            {
                                // The server's cwd status becomes user.dir. Any failure to set the
                                // property is ignored.
                                System.setProperty("user.dir",value);
                            }
                        catch (Exception e)
                            {
                            }
                    }

                    public void clearStatus(String key){}
                } 
        );
        
        SMGRobot.init();  
        
        // Register status item for Licence message
        registerStatusItem( "licensed", new StatusItem() {
            public void updateStatus( String key, String value ) {
                // Only the exact value "true" counts as licensed. Clearing the status counts as
                // licensed. Either way the main frame title is rebuilt.
                ClientManager.licensed = value.equals( "true" );
                ClientManager.updateMainFrameLabel();
            }

            public void clearStatus( String key ) {
                ClientManager.licensed = true;
                ClientManager.updateMainFrameLabel();
            }
        });
                
    }
    
    public ClientManager( String product, String releaseType,
                            int port, String host,
                            byte[] pass, boolean showclient, boolean showSplash, boolean maximised) throws Exception {
        // The applet flag defaults to false.
        this( product, releaseType, port, host, false, pass, showclient, showSplash, maximised );
    }
    
    public ClientManager( String product, String releaseType,
                            int port, String host, 
                            boolean showclient, boolean showSplash, boolean maximised )  throws Exception {
        // The applet flag defaults to false, and an empty password is used.
        this( product, releaseType, port, host, false, new byte[0], showclient, showSplash, maximised );
    }

    public String getProduct() {
        return product;
    }

    /**
     * Return the current instance of the ClientManager.
     */
    public static ClientManager getSharedInstance() {
        // This never returns null. It throws until a constructor has registered an instance.
        if (defaultClientManager == null) {
            throw new IllegalStateException("ClientManager not initialised");
        }
        return defaultClientManager;
    }

    public SSIPConnection getConnection() {
        return this.connection;
    }

    /**
     * Without a connection there is nothing to close.
     */
    public void closeConnection(String reason) {
        if (connection != null) {
            connection.close(reason);
        }
    }

    public static void setNavigatorUpdate(boolean Value) {
        navigatorNeedsUpdate = Value;
    }

    public static void setPlanesUpdate(boolean Value) {
        planesNeedsUpdate = Value;
    }

    /**
     * Each pending refresh runs once, with an empty path, and its flag is then cleared.
     */
    public static void flushTreeUpdates() {
        if (ClientManager.navigatorNeedsUpdate) {
            ClientManager.refreshNavigator("");
            ClientManager.navigatorNeedsUpdate = false;
        }
        if (ClientManager.planesNeedsUpdate) {
            ClientManager.refreshPlanes("");
            ClientManager.planesNeedsUpdate = false;
        }
    }

    public void setCurrentDragAndDropMode(int flag) {
        ClientManager.currentDropAction = flag;
    }

    public int getCurrentDragAndDropMode() {
        return ClientManager.currentDropAction;
    }

    /**
     * Launch an SSIP command to display the help system at the given URL.
     */
    public static void showHelp(String helpPath, String helpMaster) {
        getSSIGUIChannel().displayHelp(helpPath, helpMaster);
    }

    public void showHelp(Component comp) {
        showHelp(comp, false);
    }

    public void showHelp(Component comp, boolean helpURLType) {

        String helpVal = null;
        String helpURL = null;
        String helpMaster = null;

        if (comp instanceof GuidoHelpInvoker) {
            helpURL = ((GuidoHelpInvoker) comp).getHelpURL();
            helpMaster = ((GuidoHelpInvoker) comp).getHelpMaster();
        }

        // A component without its own help URL falls back to the server's help URL, and that value
        // is always treated as a topic, not a URL.
        if (helpURL == null) {
            helpVal = serverhelpURL();
            helpURLType = false;
        } else {
            helpVal = helpURL;
        }

        if (helpVal != null) {
            if (!helpURLType) {
                // Topics are sent with a leading "#", so "topic" becomes "#topic". Full URLs are
                // sent unchanged.
                helpVal = "#" + helpVal;
            }
            ClientManager.showHelp(helpVal, helpMaster);
        }
    }

    public String serverhelpURL() {
        String url = null;
        DataBuffer buffer = getDataBufferFactory().create();
        if (buffer != null) {
            try {
                // A negative server result raises IllegalArgumentException to the caller. A
                // timeout only leaves the URL null.
                if (ExecServerFunction.exec("ServerHelpURL", buffer) < 0) {
                    throw new IllegalArgumentException();
                }

                url = buffer.getStringValue("helpURL");
            } catch (TimedOutException toe) {
            } // ignore it
            buffer.dispose();
        }
        return url;
    }

    public String getResource(String name) {
        String result = null;

        if (this.getConnection() != null) {
            result = this.getResourceChannel().getAsString(name);
        }

        return result;
    }

    public byte[] getResourceBytes(String name) {
        byte[] result = null;

        if (this.getConnection() != null) {
            result = this.getResourceChannel().getAsBytes(name);
        }

        return result;
    }

    public boolean putResourceNow(String name, String resource, boolean askProfile) throws IOException {
        boolean result = false;

        if (resource != null) {
            result = putResourceBytesNow(name, Language.stringToBytes(resource), askProfile);
        }

        return result;
    }

    public boolean putResourceBytesNow(String name, byte[] b, boolean askProfile) {
        boolean result = false;

        if (this.getConnection() != null) {
            if (b != null) {
                // With askProfile the write is queued on a background thread and true is returned
                // at once. The result then does not show whether the put succeeded.
                if (askProfile) {
                    result = true;
                    this.putResourceBytes(name, b);
                } else {
                    result = this.getResourceChannel().put(name, b);
                }
            }
        }

        return result;
    }

    public void putResource(String name, String resource) throws IOException {
        if (resource != null) {
            putResourceBytes(name, Language.stringToBytes(resource));
        }
    }

    public void putResourceBytes(final String name, final byte[] b) {

        if (this.getConnection() != null && b != null) {
            ThreadManager.invokeLater("put resource", new Runnable() {

                public void run() {
                    // a resource that doesn't exist yet may be written without a profile
                    boolean allowUpgrade = false;
                    // A resource that does not exist yet may be written without a profile. An
                    // existing one needs a profile first.
                    if ( Profiles.getCurrentProfile().equals("") &&  
                            !ClientManager.this.getResourceChannel().resourceExists(name) )
                            allowUpgrade = true;

                    // if a profile has not been selected, then force profile selection (unless user is
                        // being upgraded of course)
                    if (Profiles.getCurrentProfile().equals("") && !allowUpgrade) {
                            // force user to pick profile
                        ClientManager.setProfileModified(true);
                        ClientCommandHandler.processTclScript("forms/SaveProfile.tcl");
                        ClientManager.setProfileModified(false);
                        if (Profiles.getCurrentProfile().equals("")) {
                            // warn user
                            Messager.warning("PUT_RESOURCE_FAILED_NO_PROFILE");
                        }
                    }
                    // The put is made even when no profile was chosen after the warning.
                    ClientManager.this.getResourceChannel().put(name, b);
                        
                }
            });
        }
    }

    public void pushCancelListener(CancelListener l) {
    }

    public void popCancelListener(CancelListener l) {
    }

    public void fireCancel() {
    }

    public void registerCancelComponent(Component c) {
    }

    /**
     * Return the file system view of the server's file system, creating it
     * on first use. Subclasses may override this to use some other file
     * system view.
     * @return AbstractFileSystemView set up for the server's file system.
     */
    public AbstractFileSystemView getServerFileSystemView() {

        // The view is created on first use and then reused.
        if (afsv == null) {
            // set up the server file system view
            RemoteFileSystem rfs = new RemoteFileSystem(connection);
            afsv = new AbstractFileSystemView(rfs);
        }

        return afsv;
    }


    /**
     * Return a file chooser for the server file system view, or a local
     * file system file chooser if there is no server file system view.
     * @return The file chooser.
     */
    public GuidoFileChooser getFileChooser() {

        GuidoFileChooser file_chooser;
        AbstractFileSystemView afsv = getServerFileSystemView();
        if (afsv != null) {
            Messager.debug("Remote");
            file_chooser = getRemoteFileChooser(afsv);
        } else {
            Messager.debug("Local");
            file_chooser = new GuidoFileChooser();
        }
        return file_chooser;

    }

    protected GuidoFileChooser getRemoteFileChooser(AbstractFileSystemView afsv) {
        GuidoFileChooser fc = new com.lannovan.guido.GuidoFileChooser(afsv);
        fc.setDialogTitle("File Chooser");

        File home = afsv.getHomeDirectory();
        // Directory updating is turned on only when the server reports a home directory.
        if (home != null) {
            afsv.setUpdateDirectory(true);
        }
        return fc;
    }

    /**
     * Return the channel to the brickwork server.
     */
    public static ClientSSIGUIChannel getSSIGUIChannel() {
        return getSharedInstance().clientSSIGUIChannel;
    }


    /**
     * Return the GuidoConfig object
     */
    public GuidoConfig getConfig() {
        return config;
    }

    /**
     * Return the object through which status message to be passed to the user
     * client is sent
     */
    public static Messager getMessager() {
        return getSharedInstance().messager;
    }

        private MLTranslator  mlt = null;
    public static synchronized MLTranslator getMLT() {
        MLTranslator mlt = null;
        ClientManager cm = ClientManager.getSharedInstance();
        if ( cm != null ) {
            // The translator is created once, on first use. The method is synchronized on the
            // class, so concurrent first calls share one instance.
            if (cm.mlt == null) {
                cm.mlt = new MLTranslator(cm.getConnection());
            }
            mlt = cm.mlt;
        }
        return mlt;
    }
    
    /**
     * Factory interface   exec() and put() commands only.
     */
    private DataBufferFactory dataBufferFactory = null;
    private static String unlicencedStr;
    private static boolean licensed;

    private String planName;
    

    public static DataBufferFactory getDataBufferFactory() {
        DataBufferFactory dbf = null;
        ClientManager cm = getSharedInstance();

        if (cm != null) {
            if (cm.dataBufferFactory == null) {
                // The factory is created once, on first use, bound to the current connection.
                cm.dataBufferFactory =
                        new DataBufferFactory(cm.getConnection());
            }
            dbf = cm.dataBufferFactory;
        }
        return dbf;
    }

    public static String getConfigScriptName() {
        return getSharedInstance().configScriptName;
    }

    /**
     * Shut down the whole client.
     */
    public void shutdown() {
        // Shutdown is refused while a profile form has the profile marked as modified.
        if (isProfileModified()) {
            return;
        }
                
        SMGRobot robot=SMGRobot.getInstance();
        
        if (robot !=null)
                robot.shutdown(true);  //shutdown nicely

        Messager.setForceInvisible(true);
        Messager.debug(this, "shutting down client ...");

        if (isAutoSaveConfigEnabled()) {
            Profiles.saveConfigResource();
        }

        boolean shutdown_vetoed = false;
        ShutdownManager sm = ShutdownManager.getInstance();
        if (sm != null) {
            // A true result from notifyAllShutdown vetoes the exit. The messager is then kept and
            // the VM keeps running.
            boolean force_shutdown = sm.notifyAllShutdown();

            if (force_shutdown) {
                shutdown_vetoed = true;
            }
        }

        if (!shutdown_vetoed) {
            notifyServerExit();
            closeConnection("exit");
            messager.dispose();
            System.exit(0);
        }
    }

    /**
     * Notify any listeners that the given frame is about to shutdown.
     */
    public void shutdownFrame(GuidoFrame frame) {
        Messager.debug(this, "shutting down frame: " + frame);

        if (frame != null) {
            ShutdownManager sm = ShutdownManager.getInstance();

            if (sm != null) {
                boolean veto_shutdown = sm.notifyShutdown(frame);

                // The frame is removed from the ShutdownManager only when no listener vetoes.
                if (!veto_shutdown) {
                    sm.remove(frame);
                }
            }
        }
    }

    /**
     * Return the name of the associated Swing look and feel.
     */
    public static String getLookAndFeelName() {
        return lookAndFeelName;
    }


    public static boolean setLookAndFeelName(String name) {
        // get the look object from the factory
        SwingLookAndFeel look =
                SwingLookAndFeel.getByNameIgnoreCase(name);
        if (look == null) {
            Messager.debug("ClientManager.setLookAndFeel: " +
                    "called with name '" + name + "'");
            return false;
        }
        // The canonical name is stored, so a name given with different case is saved in its
        // registered spelling.
        lookAndFeelName = look.getName();
        return true;
    }


    public void setLookAndFeelStyle(int style) {
        LookAndFeelFactory.installJideExtension(style);
        // Every frame is refreshed, including its dockable bar and docking managers when present,
        // so the new JIDE style applies everywhere.
        for (GuidoFrame frame : frameList) {
            SwingUtilities.updateComponentTreeUI(frame);
            if (frame.getDockableBarManager() != null) {
                frame.getDockableBarManager().updateComponentTreeUI();
            }
            if (frame.getDockingManager() != null) {
                frame.getDockingManager().updateComponentTreeUI();
            }
        }
    }

    public static SwingLookAndFeel getSwingLookAndFeel() {
        SwingLookAndFeel look =
                SwingLookAndFeel.getByNameIgnoreCase(getLookAndFeelName());
        return look;
    }

    public void setLookAndFeel(String name) {
        if (setLookAndFeelName(name)) {
            // install the look and feel
            Messager.debug("Setting look and feel to '" + lookAndFeelName + "'");

            String lookClassName =
                    SwingLookAndFeel.getByName(lookAndFeelName).getClassName();

            if (lookClassName == null) {
                return;
            }

            try {
                UIManager.setLookAndFeel(lookClassName);
                for (GuidoFrame frame : frameList) {
                    Messager.debug(this, "Updating look and feel for frame " + frame);
                    SwingUtilities.updateComponentTreeUI(frame);
                }
            } catch (Exception e) {
                Messager.debug(this, "Error setting look and feel to " + name +
                        ": " + e.toString());
            }
        }
    }

    public static void setClientBusy(boolean is_busy) {
    }

    public static boolean isClientBusy() {
        return false;
    }

    public void invokeServerCommand(String name) {
        invokeServerCommand(name, false);
    }

    public void invokeServerCommand(String name, boolean isAction) {
        invokeServerCommand(name, isAction, null);
    }

    public void invokeServerCommand(final String name, final boolean isAction, final String invokedBy) {
        if (name == null) {
            return;
        }

        invokeServerCommand(new Runnable() {

            public void run() {
                ClientManager.getSSIGUIChannel().menuSelect(name, isAction, invokedBy);
            }
        });
    }

    public void invokeServerCommand(final ServerApp app) {
        invokeServerCommand(new Runnable() {

            public void run() {
                app.invoke();
            }
        });
    }

    private void invokeServerCommand(Runnable r) {
        if (r == null) {
            return;
        }

        ClientSSIGUIChannel channel = ClientManager.getSSIGUIChannel();
        if (channel == null) {
            return;
        }

        // While a server activity is still on the cancel stack, the command is not run now. It is
        // stored as the menu-enable callback and the current activity is cancelled, so the command
        // runs later through that callback.
        if (!(channel.isCancelStackEmpty())) {
            channel.setMenuEnableCallback(r);
            cancelCurrentActivity();
            return;
        }

        GuidoCommandChooser function_chooser = ClientManager.
                getCommandChooserForFrame(getActiveFrame());
        // The command runs when the active frame has no command chooser or the chooser is enabled.
        // Otherwise it is dropped without notice.
        if (function_chooser == null || function_chooser.isEnabled()) {
            GuidoGraphics graphics = ClientManager.
                    getGraphicsForFrame(getActiveFrame());
            r.run();
        }
    }

    public void invokeClientCommand(String name) {
        if (name == null) {
            return;
        }

        ClientCommandHandler handler = ClientCommandHandler.getInstance();
        if (handler != null) {
            try {
                String cmd = ClientCommand.createCommand(1, name);
                handler.processActionCommand(cmd);
            } catch (Exception e) {
                Messager.debug(this, "Error creating command: " + e.toString());
            }
        } else {
            Messager.debug(this, "Error accessing client command handler");
        }
    }

    public static void invokeClientScript(String script_name, String args) {
        ClientManager cm = getSharedInstance();

        if (script_name == null) {
            return;
        }

        ClientCommandHandler handler = ClientCommandHandler.getInstance();
        if (handler != null) {
            try {
                String cmd = ClientCommand.createCommand(3, script_name, args);
                handler.processActionCommand(cmd);
            } catch (Exception e) {
                Messager.debug(cm, "Error creating command: " + e.toString());
            }
        } else {
            Messager.debug(cm, "Error accessing client command handler");
        }
    }

    public void doCancel(int cancelId) {
        ClientManager cm = getSharedInstance();
        if (cm == null) {
            return;
        }

        ClientSSIGUIChannel channel = ClientManager.getSSIGUIChannel();
        if (channel != null) {
            channel.doCancel(cancelId);
        }
    }

    public void cancelCurrentActivity() {
        ClientManager cm = getSharedInstance();

        if (cm == null) {
            return;
        }

        ClientSSIGUIChannel channel = ClientManager.getSSIGUIChannel();
        if (channel == null) {
            return;
        }

        if (!channel.isCancelStackEmpty()) {
            // Only the activity at the top of the cancel stack is cancelled.
            int cancelId = channel.peekCancelId();

            Messager.debug("current cancel id: " + cancelId);
            channel.doCancel(cancelId);
        } else {
            Messager.debug("cancel stack empty");
        }
    }

    public static SelectionContextManager getSelectionContextManager() {
        return getSharedInstance().contextManager;
    }

    /**
     * Set the main frame of the application to the given frame. This method
     * should be called in clients that use multiple top-level frames to
     * indicate
     * which frame is the main frame.
     * @param frame The new main frame
     */
    public static void setMainFrame(final JFrame frame) {
        // run on EDT
        SwingTools.invokeAndWaitNoThrow(new Runnable() {

            public void run() {
                ClientManager cm = ClientManager.getSharedInstance();

                if (cm != null) {
                    cm.mainFrame = frame;

                    if (frame instanceof GuidoFrame) {
                        GuidoFrame mainFrame = (GuidoFrame) frame;

                        // set main frame label
                        if (cm.mainFrameLabel != null) {
                            mainFrame.setGuidoLabel(cm.mainFrameLabel);
                        }
                    }
                }
            }
        });
    }

    public static JFrame getMainFrame() {
        JFrame result = null;
        ClientManager cm = ClientManager.getSharedInstance();

        if (cm != null) {
            result = cm.mainFrame;
        }

        return result;
    }

    private static synchronized void updateMainFrameLabel() {
        ClientManager cm = ClientManager.getSharedInstance();
        String str = (cm.mainFrameLabel == null ? "" : cm.mainFrameLabel);

        // An unlicensed client gets the prefix in front of the label. For example, label "Main"
        // becomes unlicencedStr + " Main", and a null label is treated as "".
        if (!ClientManager.licensed) {
            str = ClientManager.unlicencedStr + " " + str;
        }

        if (cm.mainFrame != null) {
            // The main frame must be a GuidoFrame for the label to be set here.
            GuidoFrame mainFrame = (GuidoFrame) cm.mainFrame;
            mainFrame.setGuidoLabel(str);
        }
    }

    public static void setMainFrameLabel(String str) {
        getSharedInstance().mainFrameLabel = str;
        updateMainFrameLabel();
    }

    /**
     * @return the main frame's label as the script gave it, without the unlicensed prefix
     */
    public static String getMainFrameLabel() {
        return getSharedInstance().mainFrameLabel;
    }

    /**
     * Return the currently active frame, or null if no active frame is set.
     */
    public static JFrame getActiveFrame() {
        JFrame result = null;
        ClientManager cm = ClientManager.getSharedInstance();

        if (cm != null) {
            result = cm.activeFrame;
        }

        return result;
    }

    /**
     * Set the active frame. This frame will be the target of toggle messages.
     */
    public static void setActiveFrame(JFrame frame) {
        ClientManager cm = ClientManager.getSharedInstance();

        if (cm != null) {
            cm.activeFrame = frame;
        }
    }

    /**
     * Registers a dialog as visible, putting it at the top of the stack
     */
    public static void showDialog(JDialog dialog) {
        ClientManager cm = ClientManager.getSharedInstance();
        if (cm != null) {
            // visibleDialogs works as a stack. The most recently shown dialog is the current one.
            synchronized (cm.visibleDialogs) {
                cm.visibleDialogs.add(dialog);
            }
        }
    }

    public static JDialog getCurrentDialog() {
        JDialog result = null;
        ClientManager cm = ClientManager.getSharedInstance();
        if (cm != null) {
            synchronized (cm.visibleDialogs) {
                if (cm.visibleDialogs.size() > 0) {
                    result = cm.visibleDialogs.lastElement();
                }
            }
        }
        return result;
    }

    public static void currentDialogToFront() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JDialog dialog = ClientManager.getCurrentDialog();
                if (dialog != null) {
                    dialog.setVisible(true);
                    dialog.requestFocus();
                } else {
                    if (ClientManager.getActiveFrame() != null) {
                        ClientManager.getActiveFrame().requestFocus();
                    }
                }

            }
        });
    }

    /**
     * Removes a made visible dialog from the visible list and sets a new
     * Dialog to the top of the stack
     */
    public static void hideDialog(JDialog dialog) {
        ClientManager cm = ClientManager.getSharedInstance();
        if (cm != null) {
            synchronized (cm.visibleDialogs) {
                // Removal drops the first matching entry. The front-raising only queues work on
                // the event thread, so no Swing work runs under this lock.
                cm.visibleDialogs.remove(dialog);
                ClientManager.currentDialogToFront();
            }
        }
    }

    /**
     * Return the command chooser that is or belongs to the given frame.
     * The association is cached once a command chooser has been found.
     * If the given frame is not associated with a command
     * chooser, a value of null is returned.
     * @param frame The frame object
     * @return The guido command chooser, or null if none was found.
     */
    public static GuidoCommandChooser getCommandChooserForFrame(final JFrame frame) {
        // NPE
        if (frame == null) {
            return null;
        }

        GuidoCommandChooser commandChooser;

        // containsKey separates "never looked up" from a stored value. The keys are weak, so
        // entries for discarded frames drop out. Only non-null choosers are cached, so a frame
        // without one is searched again on each call.
        if (frameToChooser.containsKey(frame)) {
            commandChooser = frameToChooser.get(frame);
        } else {
            commandChooser = (GuidoCommandChooser)
                    Guido.getComponentByClass(frame,
                    GuidoCommandChooser.class);

            if (commandChooser != null) {
                frameToChooser.put(frame, commandChooser);
            }
        }

        return commandChooser;
    }

    /**
     * Return the file tree of the given class that is or belongs to the given
     * frame, also searching the frame's dockable frames.
     * If the given frame is not associated with such a tree,
     * a value of null is returned.
     * @param frame The frame object
     * @param klass Class wanted
     * @return The guido file tree, or null if none was found.
     */
    public static GuidoFileTree getTreeForFrame(JFrame frame, Class klass) {
        // the tree to be returned
        GuidoFileTree tree =
                (GuidoFileTree) Guido.getComponentByClass(frame, klass);

        // if our tree is null, it's likely the docking frame was used, so get the...
        if (tree == null) {
            if (frame instanceof GuidoFrame) {
                DockingManager dockManager = ((GuidoFrame) frame).getDockingManager();
                Object[] frames = dockManager.getAllFrames().toArray();

                // iterate all of the frames on the dockingManager
                for (Object key : frames) {
                    DockableFrame dockFrame = dockManager.getFrame(key.toString());
                    if (dockFrame != null) {
                        // get all of the components on the dockingFrame
                        Component[] components = dockFrame.getContentPane().getComponents();
                        for (Component component : components) {
                            // if one of the components matches the class we are looking for, return it
                            if (component.getClass() == klass) {
                                tree = (GuidoFileTree) component;
                                return tree;
                            }
                        }
                    }
                }
            }
        }
        return tree;
    }

    /**
     * Return the navigator that is or belongs to the given frame, also
     * searching the frame's dockable frames. The association is cached
     * once a navigator has been found.
     * If the given frame is not associated with a GuidoNavigator,
     * a value of null is returned.
     * @param frame The frame object
     * @return The guido navigator, or null if none was found.
     */
    public static GuidoNavigator getNavigatorForFrame(JFrame frame) {
        GuidoNavigator navigator;

        if (frameToNavigator.containsKey(frame)) {
            navigator = frameToNavigator.get(frame);
        } else {
            navigator = (GuidoNavigator)
                    Guido.getComponentByClass(frame,
                    GuidoNavigator.class);
            if (navigator == null) {
                if (frame instanceof GuidoFrame) {
                    DockingManager dockManager = ((GuidoFrame) frame).getDockingManager();
                    Object[] frames = dockManager.getAllFrames().toArray();

                    // The labelled break leaves both loops at the first navigator found.
                    frameLoop:
                    // iterate all of the frames on the dockingManager
                    for (Object key : frames) {
                        DockableFrame dockFrame = dockManager.getFrame(key.toString());
                        if (dockFrame != null) {
                            // get all of the components on the dockingFrame
                            Component[] components = dockFrame.getContentPane().getComponents();
                            // if one of the components is a Navigator, return it
                            for (Component component : components) {
                                if (component instanceof GuidoNavigator) {
                                    navigator = (GuidoNavigator) component;
                                    break frameLoop;
                                }
                            }
                        }
                    }
                }
            }
            // A navigator is cached only once found, so frames without one are searched again on
            // each call.
            if (navigator != null) {
                frameToNavigator.put(frame, navigator);
            }
        }

        return navigator;
    }

    /**
     * Return the progress panel that is or belongs to the given frame.
     * The result of the first lookup is cached for the frame.
     * If the given frame is not associated with a GuidoProgressPanel,
     * a value of null is returned.
     * @param frame The frame object
     * @return The guido progress panel, or null if none was found.
     */
    public static GuidoProgressPanel getProgressForFrame(JFrame frame) {
        // NPE
        if (frame == null) {
            return null;
        }

        GuidoProgressPanel progressPanel;

        if (frameToProgress.containsKey(frame)) {
            progressPanel = frameToProgress.get(frame);
        } else {
            progressPanel = (GuidoProgressPanel)
                    Guido.getComponentByClass(frame,
                    GuidoProgressPanel.class);
            frameToProgress.put(frame, progressPanel);
        }

        return progressPanel;
    }

    /**
     * Return the command messager that is or belongs to the given frame.
     * The association is cached once a messager has been found.
     * If the given frame is not associated with a messager,
     * a value of null is returned.
     * @param frame The frame object
     * @return The guido messager, or null if none was found.
     */
    public static GuidoMessager getMessagerForFrame(JFrame frame) {
        // NPE
        if (frame == null) {
            return null;
        }

        GuidoMessager guidoMessager;

        if (frameToMessager.containsKey(frame)) {
            guidoMessager = frameToMessager.get(frame);
        } else {
            guidoMessager = (GuidoMessager)
                    Guido.getComponentByClass(frame, GuidoMessager.class);

            if (guidoMessager != null) {
                frameToMessager.put(frame, guidoMessager);
            }
        }

        return guidoMessager;
    }


    public static void getHubStatus(String filePath, GuidoNavigator navigator) {
        DataBuffer db = getDataBufferFactory().create();

        // One path is sent as hubFile(0), with a count of 1.
        db.setStringValue("hubFile(0)", filePath);
        db.setIntegerValue("numPaths", 1);

        try {
            ExecServerFunction.exec("GetFileStatus", db);
        } catch (TimedOutException ex) {
            Logger.getLogger(NavTree.class.getName()).log(Level.SEVERE, null, ex);
        }

        // mappings is read even after a timeout.
        String hubMappings = db.getStringValue("mappings");
        ClientManager.refreshHubIconStatus(hubMappings, navigator);
    }

    public static void doHubLocalRefresh(String filePaths) {
        DataBuffer db = getDataBufferFactory().create();

        db.setStringValue("hubFile(0)", filePaths);
        db.setIntegerValue("numPaths", 1);

        try {
            ExecServerFunction.exec("HubLocalRefresh", db);
        } catch (TimedOutException ex) {
            Logger.getLogger(NavTree.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void refreshHubIconStatus(final String filePathMappings, final GuidoNavigator useNavigator) {
        if (useNavigator != null) {
            SwingTools.invokeLaterIfNeeded(new Runnable() {

                public void run() {
                    useNavigator.refreshPathHubStatus(filePathMappings);
                }
            });
        } else {
            // Without a navigator, every top-level frame that has a navigator is refreshed.
            for (Iterator it = ClientManager.getFramesIterator(); it.hasNext();) {
                JFrame frame = (JFrame) it.next();
                GuidoNavigator navigator = ClientManager.getNavigatorForFrame(frame);
                if (navigator != null) {
                    ClientManager.refreshHubIconStatus(filePathMappings, navigator);
                }
            }
        }
    }

    public static boolean isHubFile(String filePath) {
        boolean isHubFile = false;

        DataBuffer db = getDataBufferFactory().create();

        if (db != null) {
            db.setStringValue("hubFile(0)", filePath);
            db.setIntegerValue("numPaths", 1);

            try {
                ExecServerFunction.exec("GetFileStatus", db);
                String hubMappings = db.getStringValue("mappings");
                if (hubMappings != null) {
                    // mappings holds path;status pairs, and countTokens is taken before any token
                    // is read. A single pair counts as in the hub for any status except
                    // PATHNOTINHUB. With several pairs, only the pair whose path equals filePath
                    // and whose status is FOLDERINHUB counts.
                    StringTokenizer tokenizer = new StringTokenizer(hubMappings, ";");
                    if (tokenizer.countTokens() == 2) {
                        String nextFolderPath = tokenizer.nextToken();
                        String hubStatus = tokenizer.nextToken();
                        isHubFile = !hubStatus.equals("PATHNOTINHUB");
                    } else if (tokenizer.countTokens() > 2) {
                        while (tokenizer.hasMoreTokens()) {
                            String nextFolderPath = tokenizer.nextToken();
                            String hubStatus = tokenizer.nextToken();
                            if (nextFolderPath.equals(filePath) && hubStatus.equals("FOLDERINHUB")) {
                                isHubFile = true;
                            }

                        }
                    }
                }
            } catch (TimedOutException ex) {
                Logger.getLogger(NavTree.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return isHubFile;
    }

    public static boolean isHubAvailable() {
        boolean isAvailable = false;

        DataBuffer db = getDataBufferFactory().create();
        if (db != null) {
            try {
                // Any non-negative result means yes. A timeout or any other exception means no.
                // The two checks below follow the same rule.
                if (ExecServerFunction.exec("GetIsHubAvailable", db) >= 0) {
                    isAvailable = true;
                }
            } catch (Exception ex) {
            }

        }
        return isAvailable;
    }

    public static boolean isHubEnabled() {
        String isEnabled = ClientManager.getSSIOption("hub_enabled");
        // Only the exact option value "true" enables the hub. A missing option counts as disabled.
        return isEnabled != null && isEnabled.equals("true");
    }

    public static boolean isHubInstalled() {
        boolean isInstalled = false;

        DataBuffer db = getDataBufferFactory().create();
        if (db != null) {
            try {
                if (ExecServerFunction.exec("GetIsHubInstalled", db) >= 0) {
                    isInstalled = true;
                }
            } catch (Exception ex) {
            }

        }
        return isInstalled;
    }

    public static boolean isHubBlocked() {
        boolean isBlocked = false;

        DataBuffer db = getDataBufferFactory().create();
        if (db != null) {
            try {
                if (ExecServerFunction.exec("GetIsHubBlocked", db) >= 0) {
                    isBlocked = true;
                }
            } catch (Exception ex) {
            }

        }
        return isBlocked;
    }

    public static void refreshNavigator(final String path) {

        // iterate trough all of the top-level frames
        for (Iterator it = ClientManager.getFramesIterator(); it.hasNext();) {
            // get the frame and it's associated navigator
            JFrame frame = (JFrame) it.next();
            final GuidoNavigator navigator = ClientManager.getNavigatorForFrame(frame);
            if (navigator != null) {
                SwingTools.invokeLaterIfNeeded(new Runnable() {

                    public void run() {
                        navigator.refreshPath(path);
                    }
                });
            }
        }
    }

    public static void refreshPlanes(final String path) {
        // planes is used as a weak set. Its values are always null, and trees no longer referenced
        // elsewhere drop out.
        for (Iterator it = planes.keySet().iterator(); it.hasNext();) {
            GuidoPlanesTree planesTree = (GuidoPlanesTree) it.next();
            if (planesTree != null) {
                SwingTools.invokeLaterIfNeeded(new Runnable() {

                    public void run() {
                        planesTree.refreshPath(path);
                    }
                });
            }
        }
    }

    public void addPlanesTree(GuidoPlanesTree tree) {
        planes.put(tree, null);
    }

    /**
     * Return the guido graphics object that belongs to the given window.
     * @param frame The window the graphics display is associated with.
     * @return The guido graphics that is associated with the frame, if any.
     */
    public static GuidoGraphics getGraphicsForFrame(JFrame frame) {
        GuidoGraphics graphics;

        if (frameToGraphics.containsKey(frame)) {
            graphics = frameToGraphics.get(frame);
        } else {
            graphics = (GuidoGraphics)
                    Guido.getComponentByClass(frame,
                    GuidoGraphics.class);

            frameToGraphics.put(frame, graphics);
        }

        return graphics;
    }

    /**
     * Refresh the guido graphics displays of the current active window.
     */
    public static void refreshGuidoGraphics(final Component source) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JFrame frame = getActiveFrame();

                if (frame != null) {
                    GuidoGraphics graphics = getGraphicsForFrame(frame);

                    if (graphics != null) {
                        // Only the area covered by the source is repainted, clipped to the
                        // graphics bounds. For example, a source at (10,20) sized 50x30 over 40x40
                        // graphics repaints (10,20,30,20).
                        if (source != null) {
                            Point origin = SwingUtilities.convertPoint(source,
                                    0, 0, graphics);
                            Rectangle clip = new Rectangle(origin,
                                    source.getSize());
                            clip = clip.intersection(new Rectangle(graphics.
                                    getSize()));
                            graphics.repaint(clip.x, clip.y,
                                    clip.width, clip.height);
                        } else {
                            graphics.repaint();
                        }
                    }
                }
            }
        });
    }
    // status item channel object
    private StatusItemChannel statusItemChannel = null;

    /**
     * The status item channel is created once, on first use. Every register, unregister and update
     * goes through it.
     */
    private synchronized StatusItemChannel getStatusItemChannel() {
        if (statusItemChannel == null) {
            statusItemChannel = new StatusItemChannel(connection);
        }
        return statusItemChannel;
    }

    /**
     * Register for status item event notification.
     */
    public void registerStatusItem(String key, StatusItem item) {
        getStatusItemChannel().registerStatusItem(key, item);
    }

    /**
     * Unregister for a particular status item.
     */
    public void unRegisterStatusItem(String key, StatusItem item) {
        getStatusItemChannel().unRegisterStatusItem(key, item);
    }

    public void unRegisterStatusItem(String key) {
        // A copy is taken so that unregistering does not change the collection being iterated.
        Collection<StatusItem> items =
                getStatusItemChannel().getCopyOfItemsForKey(key);

        for (StatusItem item : items) {
            unRegisterStatusItem(key, item);
        }
    }

    /**
     * Send keys and values.
     * A status item can be set
     * @param key The status item.
     * @param value The associated string value.
     */
    public void updateStatus(String key, String value) {
        getStatusItemChannel().updateStatus(key, value);
    }

    /**
     * Hide the splash window.
     */
    public synchronized void hideSplashWindow() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                if (splashWindow != null && splashWindow.isVisible()) {
                    splashWindow.setVisible(false);
                }
            }
        });
    }

    /**
     * Hide and dispose the splash window.
     */
    public synchronized void disposeSplashWindow() {
        if (splashWindow != null) {
            DragAndDropFix.invokeLater(new Runnable() {

                public void run() {
                    splashWindow.setVisible(false);
                    splashWindow.dispose();
                }
            });
        }
    }

    /**
     * Add the given frame to the set of top-level frames for this client.
     */
    public void addFrame(GuidoFrame frame) {
        ShutdownManager sm = ShutdownManager.getInstance();

        if (sm != null) {
            sm.add(frame);
        }

        // A frame is listed once, but it is passed to the ShutdownManager on every call. The menu
        // font is applied only when the frame is first added.
        if (!frameList.contains(frame)) {
            frameList.add(frame);

            SwingTools.updateMenuFont(frame, Guido.getDefaults().getMenuFont());
        }

        // Pending documents are flushed each time a frame is added.
        DocumentManager.flushPendingDocuments();
    }

    public boolean removeFrame(GuidoFrame frame) {
        boolean removed = false;
        ShutdownManager sm = ShutdownManager.getInstance();

        if (sm != null) {
            sm.remove(frame);
        }

        if (this.frameList.contains(frame)) {
            removed = this.frameList.remove(frame);
        }

        return removed;
    }

    public void clearFrames() {
        ShutdownManager sm = ShutdownManager.getInstance();

        if (sm != null) {
            sm.clear();
        }

        this.frameList.clear();
    }

    public int getFrameCount() {
        return this.frameList.size();
    }

    public boolean containsFrame(GuidoFrame frame) {
        return frameList.contains(frame);
    }

    /**
     * Return an iterator over all top-level frames belonging to this
     * client.
     */
    public static Iterator<GuidoFrame> getFramesIterator() {
        // This iterates the live list. Adding or removing frames while iterating throws
        // ConcurrentModificationException.
        return getSharedInstance().frameList.iterator();
    }

    /**
     * Notify the server that our display has been asked to exit.
     */
    public void notifyServerExit() {
        // EXIT goes through invokeServerCommand, so the cancel-stack and command-chooser rules
        // apply to it.
        this.invokeServerCommand("EXIT");
    }

    //
    //-------- server file methods
    //

    /**
     * Open a server file for input.
     * @param filename Name of the file to open.
     * @return A readable InputStream to the server file.
     */
    public InputStream openServerFileInputStream(String filename)
            throws IOException {
        return new ServerFile(this.getConnection(), filename, "rb").getInputStream();
    }

    /**
     * Open an image file from a server file.
     * @param filename The image file name.
     * @return The image encoded in the file.
     */
    public Image openServerFileImage(String filename) throws IOException {
        return Toolkit.getDefaultToolkit().createImage(
                new StreamImageSource(openServerFileInputStream(filename)));
    }

    /**
     * Open a server file for ouput.
     * @param filename Name of the file to open.
     * @param append Flag to append to the end of the file if it already
     *        exists. If false, the existing file will be truncated.
     * @return An OutputStream.
     */
    public OutputStream openServerFileOutputStream(String filename,
            boolean append) throws IOException {
        // The mode strings follow C fopen, so "ab" appends and "wb" truncates. "rt", "at" and "wt"
        // are the text variants.
        return new ServerFile(this.getConnection(), filename,
                append ? "ab" : "wb").getOutputStream();
    }

    /**
     * Open a server file for output. If the file already exists, it will be
     * truncated.
     * @param filename Name of the file to open.
     * @return An OutputStream
     */
    public OutputStream openServerFileOutputStream(String filename)
            throws IOException {
        return openServerFileOutputStream(filename, false);
    }

    /**
     * Open a server text file for reading.
     * @param filename Name of the file to open.
     * @return A reader
     */
    public Reader openServerFileReader(String filename) throws IOException {
        // No charset is given, so the reader decodes with the platform default charset. The writer
        // below does the same.
        return new InputStreamReader(new ServerFile(this.getConnection(), filename,
                "rt").getInputStream());
    }

    /**
     * Open a server text file for writing.
     * @param filename Name of the file to open.
     * @param append Flag to append to the end of the file if it already
     *        exists. If false, the existing file will be truncated.
     * @return A Writer
     */
    public Writer openServerFileWriter(String filename, boolean append)
            throws IOException {
        return new OutputStreamWriter(new ServerFile(this.getConnection(),
                filename, append ? "at" : "wt").getOutputStream());
    }

    /**
     * Open a server text file for output. If the file already exists, it will be
     * truncated.
     * @param filename Name of the file to open.
     * @return An Writer.
     */
    public Writer openServerFileWriter(String filename) throws IOException {
        return openServerFileWriter(filename, false);
    }

    public void setAutoSaveConfigEnabled(boolean flag) {
        autoSaveConfigEnabled = flag;

        // Turning auto save on without a profile opens the SaveProfile form. If no profile is
        // chosen there, auto save stays off.
        if (flag && (Profiles.getCurrentProfile()).equals("")) {
            // no profile has been selected,
            // force user to pick profile
            ClientCommandHandler.processTclScript("forms/SaveProfile.tcl");
            if ((Profiles.getCurrentProfile()).equals("")) {
                // warn user
                Messager.warning("FIO_CANNOT_AUTO_SAVE_TO_NO_PROFILE");
                autoSaveConfigEnabled = false;
            }
        }

        // The status sent reflects the final setting, including a refusal above.
        if (autoSaveConfigEnabled) {
            updateStatus("auto save window", "true");
        } else {
            updateStatus("auto save window", "false");
        }
    }

    public boolean isAutoSaveConfigEnabled() {
        return autoSaveConfigEnabled;
    }

    public void toggleAutoSaveConfigEnabled() {
        autoSaveConfigEnabled = !autoSaveConfigEnabled;
    }

    public void updateMenuFont(Font font) {
        Messager.debug(this, "Updating menu fonts with font " + font);

        for (GuidoFrame frame : frameList) {
            Messager.debug(this, "Updating font for frame " + frame);
            SwingTools.updateMenuFont(frame, font);
        }
    }

    /**
     * Return a map of customised accelerator keys.
     * @return The keys map.
     */
    public static synchronized HashMap getCustomisedKeyActionsMap() {
        // make sure we have a client manager
        ClientManager cm = getSharedInstance();

        // has the map been created yet ?
        if (customisedKeys == null) {
            customisedKeys = new HashMap<String, String>();

            DataBuffer buffer = getDataBufferFactory().create();
            try {
                if (ExecServerFunction.exec("GetCustomisedKeys", buffer) >= 0) {
                    // The server returns the keys as f1 to f12. They are stored as F1 to F12
                    // because that is the form KeyStroke.getKeyStroke(String) parses when the
                    // bindings are built.
                    for (int i = 1; i <= 12; i++) {
                        String value = buffer.getStringValue("f" + i);
                        if (value != null) {
                            customisedKeys.put(("F" + i), value);
                        }
                    }
                }
            } catch (TimedOutException e) {
            }
            buffer.dispose();
        }
        // The map is fetched from the server only once per run. If that request times out, the map
        // stays empty for the rest of the session. Callers get a clone, so changing the returned
        // map never alters the cache.
        return (HashMap) customisedKeys.clone();
    }

    /**
     * Return the customised key that triggers the specified command
     * string. The command should be of the form:
     * <tt> VIEW "P1" 0 FUNCTION "PLAN TOGGLE LAYER" 0 0 </tt>.
     *
     * @param cmd The function to search for.
     * @return The accelerator string of the key (of the form Fx), or an empty
     * string if none was found
     */
    public static String getCustomisedKeyForFunction(String cmd) {
        String key_string = ""; // return value

        if (cmd != null) {
            // Splitting on the double quote puts each quoted part at an odd index. For VIEW "P1" 0
            // FUNCTION "PLAN TOGGLE LAYER" 0 0 the fields are [VIEW , P1,  0 FUNCTION , PLAN
            // TOGGLE LAYER,  0 0]. Index 3 is therefore the second quoted string, and a command
            // with fewer than two quoted parts returns "".
            String[] cmd_fields = cmd.split("\"");
            if (cmd_fields.length > 3) {
                // This is built in the same form as the customised key values, for example
                // FUNCTION PLAN TOGGLE LAYER, so it can be compared with them directly.
                String function_value = "FUNCTION " + cmd_fields[3];

                HashMap keyMap = getCustomisedKeyActionsMap();
                if (keyMap.containsValue(function_value)) {
                    Iterator keyIterator = keyMap.keySet().iterator();
                    while (keyIterator.hasNext()) {
                        String next_key;
                        Object key = keyIterator.next();
                        next_key = (String) key;

                        if ((keyMap.get(next_key)).equals(function_value)) {
                            key_string = next_key;
                            break;
                        }
                    }
                }
            }
        }

        return key_string;
    }

    public static void setAllowDefaultKeyHandling(boolean defaultKeyHandlingSetting) {
        ClientManager.allowDefaultKeyHandling = defaultKeyHandlingSetting;
    }

    public static void addDefaultKeyStrokes(JComponent component) {
        // The key table is built on the first call only and then shared by every component passed
        // in. allowDefaultKeyHandling is read when a key is pressed, not here, so changing it
        // later takes effect without rebuilding the table.
        if (keysToActions == null) {
            ActionListener listener = null;
            ActionListener navListener = null;
            ActionListener messagerListener = null;
            int keyCode = 0;

            keysToActions = new HashMap<KeyStroke, ActionListener>();
            final ClientManager cm = getSharedInstance();

            // create action listener to handle ASSIST event
            listener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (ClientManager.allowDefaultKeyHandling &&
                            ClientManager.getSSIGUIChannel() != null) {
                        ClientManager.getSSIGUIChannel().sendAssist();
                    }
                }
            };

            // get the list of ASSIST keyCodes
            for (Iterator it = Guido.getAssistIterator(); it.hasNext();) {
                keyCode = (Integer) it.next();
                KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0, false);
                keysToActions.put(keyStroke, listener);
            }

            // create action listener to handle APPLY event
            listener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (ClientManager.allowDefaultKeyHandling &&
                            ClientManager.getSSIGUIChannel() != null) {
                        ClientManager.getSSIGUIChannel().sendApply();
                    }
                }
            };

            // get the list of APPLY keyCodes
            for (Iterator it = Guido.getApplyIterator(); it.hasNext();) {
                keyCode = (Integer) it.next();
                KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0, false);
                keysToActions.put(keyStroke, listener);
            }

            // create action listener to handle SHIFT message
            listener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (ClientManager.allowDefaultKeyHandling &&
                            ClientManager.getSSIGUIChannel() != null) {
                        try {
                            ClientManager.getSSIGUIChannel().send(0, "SHIFT KEY", "");
                        } catch (IOException ex) {
                            Messager.debug(this, ex);
                        }
                    }
                }
            };

            // get list of SHIFT keyCodes
            for (Iterator it = Guido.getShiftIterator(); it.hasNext();) {
                keyCode = (Integer) it.next();
                KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0, false);
                keysToActions.put(keyStroke, listener);
            }

            // create action listeners to handle ACCELERATOR;
            // numeric keypad digits are sent as the ordinary digit key codes
            for (Iterator it = Guido.getAcceleratorIterator(); it.hasNext();) {
                final Integer finalKeyCode;
                Integer originalKeyCode = (Integer) it.next();
                // KeyEvent codes 96 to 105 are the numeric keypad digits VK_NUMPAD0 to VK_NUMPAD9,
                // and 48 to 57 are VK_0 to VK_9. Subtracting 48 maps one range onto the other, so
                // keypad 3 (99) is sent as 51. The key stroke is still bound to the original
                // keypad code; only the code sent to the server changes.
                if (originalKeyCode >= 96 && originalKeyCode <= 105) {
                    finalKeyCode = (originalKeyCode - 96 + 48);
                } else {
                    finalKeyCode = originalKeyCode;
                }
                KeyStroke keyStroke = KeyStroke.getKeyStroke(originalKeyCode, 0, false);
                keysToActions.put(keyStroke, new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        if (ClientManager.allowDefaultKeyHandling &&
                                ClientManager.getSSIGUIChannel() != null) {
                            try {
                                ClientManager.getSSIGUIChannel().send(0, "ACCELERATOR KEY",
                                        finalKeyCode.toString());
                            } catch (IOException ex) {
                                Messager.debug(this, ex);
                            }
                        }
                    }
                });
            }

            listener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    if (ClientManager.allowDefaultKeyHandling) {
                        cm.cancelCurrentActivity();
                    }
                }
            };

            // get list of CANCEL keyCodes
            for (Iterator it = Guido.getCancelIterator(); it.hasNext();) {
                keyCode = (Integer) it.next();
                KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, 0, false);
                keysToActions.put(keyStroke, listener);
            }

            // finally make actions for customised FKeys
            HashMap keymap = ClientManager.getCustomisedKeyActionsMap();

            // create an ActionListener for each key 
            for (Iterator it = keymap.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                String value = (String) keymap.get(key);
                KeyStroke keyStroke = KeyStroke.getKeyStroke(key);

                if (value != null && value.startsWith("FUNCTION ")) {
                    // This strips the 9-character prefix "FUNCTION ", so "FUNCTION PLAN TOGGLE
                    // LAYER" becomes "PLAN TOGGLE LAYER".
                    final String function = value.substring(9);

                    if (function.equals("NAVIGATOR FOCUS")) {
                        if (navListener == null) {
                            navListener = new ActionListener() {

                                public void actionPerformed(ActionEvent e) {
                                    if (ClientManager.allowDefaultKeyHandling) {
                                        GuidoNavigator nav = ClientManager.
                                                getNavigatorForFrame(
                                                ClientManager.getActiveFrame());
                                        if (nav != null) {
                                            nav.requestFocus();
                                        }
                                    }
                                }
                            };
                        }
                        keysToActions.put(keyStroke, navListener);
                    } else if (function.equals("TOGGLE MESSAGE WINDOW")) {
                        if (messagerListener == null) {
                            messagerListener = new ActionListener() {

                                public void actionPerformed(ActionEvent event) {
                                    if (ClientManager.allowDefaultKeyHandling) {
                                        try {
                                            String command =
                                                    ClientCommand.createCommand(1, "TOGGLE MESSAGE LOG");
                                            ClientCommandHandler.getInstance().processActionCommand(command);
                                        } catch (Exception e) {
                                            Messager.debug(this, e.toString());
                                        }
                                    }
                                }
                            };
                        }
                        keysToActions.put(keyStroke, messagerListener);
                    } else {
                        listener = new ActionListener() {

                            public void actionPerformed(ActionEvent e) {
                                if (ClientManager.allowDefaultKeyHandling &&
                                        ClientManager.getSSIGUIChannel() != null) {
                                    // The current server activity is cancelled before the function
                                    // is selected.
                                    cm.cancelCurrentActivity();
                                    ClientManager.getSSIGUIChannel().menuSelect(function);
                                }
                            }
                        };
                        keysToActions.put(keyStroke, listener);
                    }
                }
            }
        }

        // add all of the actions to the component
        for (Iterator it = keysToActions.keySet().iterator(); it.hasNext();) {
            KeyStroke keyStroke = (KeyStroke) it.next();
            ActionListener listener = keysToActions.get(keyStroke);
            // WHEN_IN_FOCUSED_WINDOW makes the keys fire wherever focus is inside the window, not
            // only in this component.
            component.registerKeyboardAction(listener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
    }

    /**
     * Recalls a file on the server with the RECALL ANY FILE command.
     * The file path is converted to a relative path where possible.
     * @param file the file to recall, either logical or physical
     * @param mode the recall display mode
     * @return the return code of the command
     */
    public static int recallFile(String file, String mode) {
        // No extra arguments are sent, so no "args" value is set.
        String[] args = new String[0];
        return recallFile(file, mode, args);
    }

    /**
     * Recalls a file on the server with the RECALL ANY FILE command.
     * The file path is converted to a relative path where possible.
     * @param file the file to recall, either logical or physical
     * @param mode the recall display mode
     * @param args the list of arguments to be passed with the file
     * @return the return code of the command
     */
    public static int recallFile(String file, String mode, String[] args) {
        ClientManager cm = getSharedInstance();

        DataBuffer pBuffer = getDataBufferFactory().create();
        if (pBuffer != null) {
            try {
                pBuffer.setStringValue("AbsolutePath", file);
                // The relative path replaces the argument only when the server succeeds. Otherwise
                // the path is sent as given.
                if (ExecServerFunction.exec("GetRelativePath", pBuffer) >= 0) {
                    file = pBuffer.getStringValue("RelativePath");
                }
            } catch (TimedOutException toe) {
            } // give up
            pBuffer.dispose();
        }

        Messager.debug(cm, "recallFile(" + file + "," + mode + ")");

        DataBuffer buffer = new DataBuffer();

        buffer.setStringValue("file", file);

        buffer.setStringValue("mode", mode);

        // convert array to composite arg array
        String argsList = "";
        // The arguments are joined with "|", so {"a","b","c"} becomes "a|b|c". An empty array sets
        // no "args" value at all.
        if (args.length > 0) {
            for (int i = 0; i < args.length; i++) {
                // append next arg
                argsList += args[i];
                // if it isn't the last item in the array, add a delimiter
                if (i < args.length - 1) {
                    argsList += "|";
                }
            }
            buffer.setStringValue("args", argsList);
        }

        // issue command
        int return_code = Integer.parseInt(ServerApp.exec("RECALL ANY FILE", buffer));

        return return_code;
    }

    /**
     * Recalls a file on the server with the RECALL ANY FILE command,
     * using the display mode "none".
     * @param file the file to recall, either logical or physical
     * @return the return code of the command
     */
    public static int recallFile(String file) {
        // The display mode "none" is used.
        return recallFile(file, "none");
    }

    public void sendAbortMessage() {
        // The macro status is also cleared when a macro is tracked.
        this.clientSSIGUIChannel.doAbort(1);

        if (macroStatus != null) {
            macroStatus.clearStatus("");
        }
    }

    public static String getScriptForObject(GuidoObject object) {
        return objectToScript.get(object);
    }

    public static void setScriptForObject(GuidoObject object, String scriptName) {
        objectToScript.put(object, scriptName);
    }

    /**
     * macroStatus exists only after a server connection, so with the DUMMY product no macro is
     * ever playing.
     */
    public boolean macroIsPlaying() {
        if (macroStatus != null) {
            return macroStatus.macroIsPlaying;
        }
        return false;
    }

    public boolean macroIsPaused() {
        // macroStatus is created only during connected startup; before it (the password dialog
        // takes keys then) no macro is paused. macroIsSlowPlay and macroEvent need macroStatus.
        return macroStatus != null && macroStatus.macroIsPaused;
    }

    public boolean macroIsSlowPlay() {
        return macroStatus.macroSlow;
    }

    public void macroEvent(String event) {
        // Events are ignored unless a macro is playing. Pausing and slow play flush tree refreshes
        // held back during playback.
        if (macroStatus.macroIsPlaying) {
            if (event.equalsIgnoreCase(MACRO_EVENT_SET_PAUSE)) {
                macroStatus.macroIsPaused = true;
                flushTreeUpdates();
            } else if (event.equalsIgnoreCase(MACRO_EVENT_CANCEL_PAUSE)) {
                macroStatus.macroIsPaused = false;
            } else if (event.equalsIgnoreCase(MACRO_EVENT_SLOW_PLAY)) {
                macroStatus.macroSlow = true;
                flushTreeUpdates();
            }
        }
    }

    public static void setSSIOption(String key, String option) {
        // "false" is used as the sync value.
        setSSIOption(key, option, "false");
    }

    /**
     * The server is updated first and then the local copy. A timeout is only logged, and the local
     * copy is still set.
     */
    public static void setSSIOption(String key, String option, String sync) {
        DataBuffer buffer = getDataBufferFactory().create();
        buffer.setStringValue("key", key);
        buffer.setStringValue("option", option);
        buffer.setStringValue("sync", sync);

        try {
            ExecServerFunction.exec("SetSSIOption", buffer);
        } catch (TimedOutException e) {
            Messager.debug(e);
        }
        buffer.dispose();

        // now set in the local version of the option channel
        SSIOption.set(key, option);
    }

    public static String getSSIOption(String key) {
        return SSIOption.getString(key);
    }

    public static int getIntConstant(String key) {
        return SSIConstants.getInteger(key);
    }

    public static double getDoubleConstant(String key) {
        return SSIConstants.getDouble(key);
    }

    public static String getStringConstant(String key) {
        return SSIConstants.getString(key);
    }

    public static Vector getFonts() {
        return getSharedInstance().systemFonts;
    }

    public static String fioMapFile(String logicalFile) {
        DataBuffer buffer = getDataBufferFactory().create();
        buffer.setStringValue("logicalFile", logicalFile);

        try {
            ExecServerFunction.exec("FioMapFile", buffer);
        } catch (TimedOutException e) {
            Messager.debug(e);
        }

        // physicalFile is read even after a timeout.
        return buffer.getStringValue("physicalFile");
    }

    public static boolean fioLogicalExists(String logicalFile) {
        DataBuffer buffer = getDataBufferFactory().create();
        buffer.setStringValue("logicalFile", logicalFile);

        try {
            ExecServerFunction.exec("FioMapFile", buffer);
        } catch (TimedOutException e) {
            Messager.debug(e);
        }

        // logicalExists comes from the same FioMapFile call and is read even after a timeout.
        return buffer.getBooleanValue("logicalExists");
    }

    public static boolean isRunningInApplet() {
        return runningInApplet;
    }

    public void RegisterDisplayedForm(GuidoForm form) {
        displayedForms.add(form);
    }

    public void DeregisterDisplayedForm(GuidoForm form) {
        if (displayedForms.contains(form)) {
            displayedForms.remove(form);
        }
    }

    public boolean IsFormActive() {
        boolean return_code = false;

        if (getSSIGUIChannel() != null) {
            if (getSSIGUIChannel().getActiveForm() != null) {
                return_code = true;
            }
        }

        if (return_code == false) {
            if (displayedForms.size() > 0) {
                return_code = true;
            }
        }

        return (return_code);
    }

    public GuidoForm GetActiveForm() {
        GuidoForm return_value = null;

        if (getSSIGUIChannel() != null) {
            if (getSSIGUIChannel().getActiveForm() != null) {
                return_value = getSSIGUIChannel().getActiveForm();
            }
        }

        if (return_value == null) {
            if (displayedForms.size() > 0) {
                return_value = displayedForms.lastElement();
            }
        }

        return (return_value);
    }

    private ClientManager() {
    }

    //
    //-------------------- utility methods
    //
    /**
     * Create the component for the client splash window.  This method
     * may be overridden by subclasses to provide product specific splash
     * screens.
     */
    public JPanel createSplashPanel() {
        JLabel splashLogoLabel = null;
        JPanel splashLogoPanel = new JPanel();

        splashLogoPanel.setLayout(new BorderLayout());

        String s = System.getProperty("os.arch");

        String logoPath;
        
        // Statistics uses the first word of the title, so "Name Rest" becomes
        // "resources/Name.png". A title without a space gives an empty path.
        if( product.equals("statistics") ){
            logoPath = AboutBox.createTitleString();
            if( logoPath.indexOf(" ") > 0 )
                logoPath = "resources/"+logoPath.substring( 0, logoPath.indexOf(" ") )+".png";
            else
                logoPath = "";
        }else{
            // A 64-bit architecture name, such as amd64, selects "resources/<product>-64.png".
            if (s.contains("64")) {
                logoPath = "resources/" + product + "-64.png";
            } else {
                logoPath = "resources/" + product + ".png";
            }
        }
            
        // There is no leading slash, so the path resolves inside this class's package.
        URL iconURL = getClass().getResource(logoPath);
        if (iconURL != null) {
            // assume image exists (and is loadable?)
            ImageIcon logoIcon = new ImageIcon(iconURL);
            if (logoIcon != null) {
                splashLogoLabel = new JLabel(logoIcon);
                splashLogoPanel.add(splashLogoLabel, BorderLayout.CENTER);
            }
        } else {
            // When no image is found, the product name is shown as 24-point text in a 300x100
            // panel.
            splashLogoLabel = new JLabel(product);
            splashLogoLabel.setHorizontalAlignment(JLabel.CENTER);
            splashLogoLabel.setFont(new Font("Dialog", Font.PLAIN, 24));
            splashLogoLabel.setDoubleBuffered(true);

            splashLogoPanel.setSize(new Dimension(300, 100));
            splashLogoPanel.setPreferredSize(new Dimension(300, 100));
            splashLogoPanel.add(splashLogoLabel, BorderLayout.CENTER);
        }
        return splashLogoPanel;
    }

    /**
     * Create the splash window.
     */
    private synchronized void showSplashWindow() {
        // The splash window is built once. Later calls only show it again and bring it to the
        // front.
        if (splashWindow == null) {
            JPanel splashLogoPanel = createSplashPanel();

            // now create the panel that will contain the logo
            JPanel splashPanel = new JPanel();
            splashPanel.setDoubleBuffered(true);
            splashPanel.setBorder(BorderFactory.createMatteBorder(3, 3, 3, 3,
            Color.lightGray));
            splashPanel.setLayout(new BorderLayout());
            splashPanel.add(splashLogoPanel, BorderLayout.NORTH);

            // now make the window outside the frames of guido
            splashWindow = new DraggableWindow();
            splashWindow.getContentPane().add(splashPanel, BorderLayout.CENTER);
            splashWindow.pack();
            SwingTools.moveComponentToScreenCentre(splashWindow);
        }

        if (splashWindow != null) {
            splashWindow.setVisible(true);
            splashWindow.toFront();
        }
    }

    private void processConfigScript(String script) throws TclException {
        CountDownLatch counter = null;

        interp.interpret(script);
        // The configuration script's result must be a reflected GuidoConfig.
        this.config = (GuidoConfig) ReflectObject.get(interp,
                interp.getResult());

        // now set up windows etc and display them
        Enumeration childEnum = config.getAncestry().getChildEnum();

        GuidoObject child;
        GuidoFrame frame;
        while (childEnum.hasMoreElements()) {
            child = (GuidoObject) childEnum.nextElement();

            if (child instanceof GuidoFrame) {
                frame = (GuidoFrame) child;

                // The first GuidoFrame in the script becomes the active frame. Later frames do not
                // replace it.
                if (activeFrame == null) {
                    activeFrame = frame;
                }

                // behaviour of frame depends on client
                frame.interactFrame();
            }
        }
    }

    private void notifyInited() {
        this.connection.connect("ClientCounter", null, null);
    }

    public Resources getResourceChannel() {
        // The channel is created on first use and stays null while there is no connection.
        if (this.connection != null && this.resource == null) {
            this.resource = new Resources(this.connection);
        }

        return this.resource;
    }

    private static void LoadWindowsImageIcon(String UIKey, String name) {
        // These icons are looked up in the JDK's Windows look-and-feel resources. When they are
        // absent, the UIManager keys are left unchanged.
        URL url = java.lang.Object.class.getResource(
                "/com/sun/java/swing/plaf/windows/icons/" +
                name + ".gif");

        if (url != null) {
            Image image = Toolkit.getDefaultToolkit().getImage(url);
            if (image != null) {
                UIManager.put(UIKey, new ImageIcon(image));
            }
        }
    }

    /**
     * Class to hold Macro status information.
     */
    private class MacroStatus implements StatusItem {

        protected boolean macroIsPlaying = false;
        protected boolean macroIsPaused = false;
        protected boolean macroSlow = false;

        /**
         * Registration happens in the constructor, so macro status events arrive once the status
         * channel exists.
         */
        MacroStatus() {
            // register with the client manager for status items
            registerStatusItem("macro playback", this);
        }

        public void updateStatus(String key, String value) {
            // Any value other than "true" ends playback and flushes the held-back tree refreshes.
            if (value.equalsIgnoreCase("true")) {
                macroIsPlaying = true;
            } else {
                macroIsPlaying = false;
                // update trees on playback end
                ClientManager.flushTreeUpdates();
            }
        }

        public void clearStatus(String key) {
            this.macroIsPlaying = false;
            this.macroSlow = false;

            // When a paused macro is cleared, the server is also told to cancel the pause.
            if (this.macroIsPaused) {
                ClientManager.this.clientSSIGUIChannel.macroCancelPause();
                macroIsPaused = false;
            }

            // update trees on playback end
            ClientManager.flushTreeUpdates();
        }
    }

    static {
        // add a property change listener on the UIManager, hack to fix problem of text on tabbed panes
        UIManager.addPropertyChangeListener(new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent pce) {
                if ("lookAndFeel".equals(pce.getPropertyName())) {
                    Insets tabInsets = UIManager.getInsets("TabbedPane.tabInsets");
                    // This runs on every look and feel change and adds one pixel above and below
                    // tab text. For example, insets with top 2 and bottom 2 become 3 and 3.
                    ++tabInsets.top;
                    ++tabInsets.bottom;
                    UIManager.put("TabbedPane.tabInsets", tabInsets);
                }
            }
        });

        // initialise currentLookAndFeel
        String className =
                SwingLookAndFeel.getSystemLookAndFeel().getClassName();
        // This runs before any constructor, so getLookAndFeelName is valid before startup. The
        // system look and feel is installed at class load, and a failure to install it is ignored.
        lookAndFeelName =
                SwingLookAndFeel.getByClassName(className).getName();

        // set it up before Lannovan starts
        try {
            UIManager.setLookAndFeel(className);
        } catch (Exception e) {
        }

        // Licensing starts as unlicensed with no prefix until the translator and the "licensed"
        // status provide values.
        ClientManager.unlicencedStr = null;
        ClientManager.licensed = false;
    }
    
    public void enableFocusManager() {
        lannovanFocusManager.setEnabled(true);
    }
    
    public void disableFocusManager() {
        lannovanFocusManager.setEnabled(false);
    }
    
    public void setPlanName( String name ) {
            planName = name;
            updateStatus( "PlanName", name );
    }

    
    public String getPlanName() {
            return planName;
    }

    public static void setProfileModified(boolean modified) {
        try {
            final boolean m = modified;
            final JFrame frame = getActiveFrame();
            final GuidoGraphics graphics = getGraphicsForFrame(frame);

            // This waits for the cursor change on the event thread. Any failure, such as no active
            // frame or graphics, is only logged, and the flag is still set afterwards.
            SwingTools.invokeAndWait(new Runnable() {

                public void run() {
                    Cursor cursor = new Cursor(m ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
                    frame.setCursor(cursor);
                    graphics.setCursor(cursor);
                }
            });
        } catch (Exception e) {
            Messager.debug("Exception thrown while attempting to change cursor.");
        }
        // shutdown() reads this flag and refuses to exit while it is true.
        profileModified = modified;
    }

    public static boolean isProfileModified() {
        return profileModified;
    }

    public GuidoObject[] getChildList(GuidoObject parentNode) {
        GuidoObject[] list = parentNode.getAncestry().getAllChildren();
        // A node without children gives an empty array, never null.
        if (list == null) {
            list = new GuidoObject[0];
        }
        return list;
    }

    public GuidoControlPanel getControlPanel() {
        GuidoControlPanel controlPanel = null;
        GuidoFrame mFrame = null;
        GuidoConfig config = getConfig();
        GuidoObject[] configList = getChildList(config);

        int i;
        // The loop does not break, so the last GuidoFrame child of the configuration is used.
        for (i = 0; i < configList.length; i++) {
            if (configList[i] instanceof GuidoFrame) {
                mFrame = (GuidoFrame) configList[i];
            }
        }
        if (mFrame == null) {
            Messager.debug(this, "main frame = null");
            return null;
        }

        GuidoObject[] frameList = getChildList(mFrame);
        GuidoScript mainScript = null;
        // The first control panel found under that frame is returned.
        for (i = 0; i < frameList.length; i++) {
            if (frameList[i] instanceof GuidoControlPanel) {
                controlPanel = (GuidoControlPanel) frameList[i];
                break;
            }

        }

        if (controlPanel == null) {
            Messager.debug(this, "control panel = null");
            return null;
        }

        return controlPanel;
    }

    public String getProductName() {
        return product;
    }

    public static String getUserName() {
        return System.getProperty("user.name");
    }

    public static boolean isRemoteClient() {
        return ClientManager.bitmapMode;
    }

    public static GuidoInterp getGuidoInterp() {
        return ClientManager.getSharedInstance().interp;
    }

    public static boolean clientStartupIsComplete() {
        return ClientManager.clientStartupComplete;
    }

    public static boolean isLicensed() {
        return licensed;
    }
    
        public Security getSecurity() {
                return securityHandler;
        }

    
}
