/*
 * Drives the running client inside this JVM against the shared StubServer from ClientFixture, and
 * checks the results through Swing component state and through the server's log lines. Scripts run
 * in the client's Tcl interpreter on the event thread through evalResult, which carries either the
 * result or a TclException back to the test thread. Most checks poll: logGrows and logHas wait up
 * to 10 s for log lines, and inline loops wait up to 5 s for titles, focus or the cancel stack.
 * Every test shares one client and one server, so tests that add frames dispose them and make the
 * main frame active again.
 */
package com.lannovan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.docking.DockableFrame;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoCheckBoxMenuItem;
import com.lannovan.guido.GuidoDockableFrame;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoInterp;
import com.lannovan.guido.GuidoLabel;
import com.lannovan.guido.GuidoMenu;
import com.lannovan.guido.GuidoMenuItem;
import com.lannovan.guido.GuidoSplitPane;
import com.lannovan.guido.GuidoTabbedPane;
import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPConnection;
import com.lannovan.stubserver.StubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The start jobs through the client of the test JVM and its stand-in server
 * (ClientFixture): the launch, windows built from a script, server commands and cancels, client
 * commands the server sends, the default keys, the Windows menu and closing frames. The full exit
 * (System.exit) ends the JVM, so it is not run here.
 */
class StartJobsTest {

    /**
     * Shared by every test and set once in startClient; all log checks read this server's log.
     */
    private static StubServer server;
    private static GuidoFrame main;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
        // The cast to GuidoFrame is what the menu, docking-manager and key tests below rely on.
        main = (GuidoFrame) ClientManager.getMainFrame();
    }

    /** Evaluates the script in the client's interpreter on the Swing thread; returns its result. */
    static TclObject evalResult(String script) throws Exception {
        // Holds either the TclObject result or a TclException, because the lambda given to
        // invokeAndWait cannot throw the checked exception itself.
        AtomicReference<Object> result = new AtomicReference<Object>();
        SwingUtilities.invokeAndWait(() -> {
            GuidoInterp interp = ClientManager.getGuidoInterp();
            try {
                interp.eval(script);
                result.set(interp.getResult());
            } catch (TclException e) {
                // After a failed eval the interpreter's result holds the error text, so the
                // rebuilt exception carries the message that tests match on, such as "wrong #
                // args".
                result.set(new TclException(interp, interp.getResult().toString()));
            }
        });
        // The error is rethrown on the calling thread, so assertThrows in a test sees the script's
        // failure.
        if (result.get() instanceof TclException) {
            throw (TclException) result.get();
        }
        return (TclObject) result.get();
    }

    static String eval(String script) throws Exception {
        return evalResult(script).toString();
    }

    /** Whether more log lines than before hold the part, waited for up to 10 s. */
    static boolean logGrows(long before, String part) throws InterruptedException {
        // Polls every 100 ms, at most 100 times, and stops as soon as the count differs from
        // before; for example, with before = 2 and a third matching line logged after 300 ms, the
        // loop ends after about three polls and the method returns true.
        for (int i = 0; i < 100 && countLog(part) == before; i++) {
            Thread.sleep(100);
        }
        return countLog(part) > before;
    }

    /** Whether a log line of the server holds all the parts, waited for up to 10 s. */
    static boolean logHas(String... parts) throws InterruptedException {
        // The log is checked before each sleep, so a line that is already there returns at once.
        // Unlike logGrows, this does not compare with an earlier count, so an older matching line
        // also satisfies it.
        for (int i = 0; i < 100; i++) {
            if (countLog(parts) > 0) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * A line counts only when it holds every part. The parts used in the tests contain a literal
     * backslash followed by n between message fields, and this is matched as plain text. With no
     * parts, every line matches.
     */
    static long countLog(String... parts) {
        return server.getLog().stream().filter(l -> {
            for (String p : parts) {
                if (!l.contains(p)) {
                    return false;
                }
            }
            return true;
        }).count();
    }

    /**
     * A depth-first search of the menu tree. A matching element is returned before its subelements
     * are searched, and null means no match anywhere. The cast to Component is reached only after
     * isInstance succeeds.
     */
    static <T> T find(MenuElement[] elements, String name, Class<T> type) {
        for (MenuElement e : elements) {
            if (type.isInstance(e) && name.equals(((Component) e).getName())) {
                return type.cast(e);
            }
            T found = find(e.getSubElements(), name, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A depth-first search by name that leaves out c itself; when two components share a name, the
     * first one in child order wins.
     */
    static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Presses the key (no modifiers) in the frame, as its key bindings receive it. */
    static void press(GuidoFrame frame, int keyCode) throws Exception {
        // Starting from the root pane reaches the root pane's own bindings and the window-wide
        // ones, without any component needing to hold the focus.
        press(frame.getRootPane(), keyCode);
    }

    /** Presses the key in the component, as its, its ancestors' and its window's bindings receive it. */
    static void press(Component c, int keyCode) throws Exception {
        // processKeyBindings goes straight to the input and action maps and skips focus and key
        // listeners, so the binding fires even when the window is not focused. A modifier mask of
        // 0 and CHAR_UNDEFINED make it a bare key press.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.processKeyBindings(new KeyEvent(c,
                KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    @Test
    void launchShowsTheMainWindowAndAWrongPasswordOrNoServerEndsInAnError() throws Exception {
        assertTrue(main.isShowing());
        assertEquals("main", main.getName());
        // unlicensed: the translated prefix stands before the frame's label
        for (int i = 0; i < 50 && !main.getTitle().startsWith("Unlicenced"); i++) {
            Thread.sleep(100);
        }
        assertEquals("Unlicenced Lannovan", main.getTitle());
        assertEquals("file_menu", main.getJMenuBar().getMenu(0).getName());
        // Each accept or event line shows that the client opened that channel or reported its
        // start; the assertion message names the line that is missing.
        for (String channel : new String[] {"SSIGUI accept", "SSIOption accept", "Security accept",
                "ClientCounter event client started"}) {
            assertTrue(logHas(channel), channel);
        }

        // With a wrong password, the connection must report no live connection within 20 s, and
        // the server must log exactly one more closed connection than before.
        long closed = countLog("SSIP closed");
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertFalse(new SSIPConnection("localhost",
                server.getPort(), null, new MasterAuthenticator(Language.stringToBytes("wrong"))).waitForLiveConnection()));
        for (int i = 0; i < 50 && countLog("SSIP closed") == closed; i++) {
            Thread.sleep(100);
        }
        assertEquals(closed + 1, countLog("SSIP closed"));

        int freePort;
        // Port 0 gives a free port, and the socket is closed at once, so nothing listens there
        // when the connection is tried.
        try (ServerSocket s = new ServerSocket(0)) {
            freePort = s.getLocalPort();
        }
        assertThrows(IOException.class, () -> new SSIPConnection("localhost", freePort, null,
                new MasterAuthenticator(Language.stringToBytes("stub"))));
    }

    @Test
    void withoutAPasswordTheDialogTakesTheTypedOneBeforeTheMacroStatusIsMade() throws Exception {
        ClientManager cm = ClientManager.getSharedInstance();
        // The field is saved here and restored in the finally block, so the later tests see the
        // client's real macro status.
        Object macroStatus = cm.macroStatus;
        // the dialog opens inside the connection, before the client makes its macro status
        ClientManager.class.getField("macroStatus").set(cm, null);
        try {
            // The connection runs on its own thread because the password dialog opens during it;
            // this leaves the test thread free to find the dialog and fill it in.
            FutureTask<SSIPConnection> connecting = new FutureTask<SSIPConnection>(() -> {
                SSIPConnection c = new SSIPConnection("localhost", server.getPort(), null, new MasterAuthenticator(null));
                return c.waitForLiveConnection() ? c : null;
            });
            new Thread(connecting).start();
            JDialog dialog = showing(JDialog.class, "Enter your Password");
            JPasswordField field = all(dialog, JPasswordField.class).get(0);
            for (char ch : "stub".toCharArray()) {
                // Each character is sent as KEY_PRESSED with its key code and then as KEY_TYPED
                // with VK_UNDEFINED, the pair a real keystroke produces; the typed event is the
                // one that puts the character in the field.
                for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED}) {
                    SwingUtilities.invokeAndWait(() -> field.dispatchEvent(new KeyEvent(field, id, System.currentTimeMillis(),
                            0, id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.getExtendedKeyCodeForChar(ch), ch)));
                }
            }
            // The first button found in component order is taken as the one that submits the typed
            // password.
            SwingUtilities.invokeAndWait(all(dialog, JButton.class).get(0)::doClick);
            // Waits up to 20 s; a null result would mean the typed password did not give a live
            // connection.
            SSIPConnection connection = connecting.get(20, TimeUnit.SECONDS);
            assertNotNull(connection);
            connection.close("done");
        } finally {
            ClientManager.class.getField("macroStatus").set(cm, macroStatus);
        }
    }

    @Test
    void aScriptBuildsWindowsAndObjectMethodsActOnTheCurrentObject() throws Exception {
        // ReflectObject.get turns the Tcl handle returned by the GuidoFrame command into the Java
        // frame; the script's nested names become component names, which named and find look up.
        GuidoFrame frame = (GuidoFrame) ReflectObject.get(ClientManager.getGuidoInterp(), evalResult(
                "GuidoFrame script_frame {"
                + "\n -label \"Built\""
                + "\n GuidoControlPanel cp { GuidoMenuBar mb { GuidoMenu m { -label \"Menu\""
                + "\n   GuidoMenuItem mi { -label \"Item\" } } }"
                + "\n  GuidoToolBar tb { -label \"Tools\"; GuidoButton tbb { -caption \"Go\" } } }"
                + "\n GuidoPanel p { GuidoLabel lbl { -label \"First\" }"
                + "\n  GuidoSplitPane sp { GuidoPanel left { }; GuidoPanel right { } }"
                + "\n  GuidoTabbedPane tabs { GuidoPanel tab1 { -label \"One\" }; GuidoPanel tab2 { -label \"Two\" } } } }"));
        try {
            assertEquals("Built", frame.getTitle());
            assertEquals("Menu", frame.getJMenuBar().getMenu(0).getText());
            assertNotNull(find(frame.getJMenuBar().getSubElements(), "mi", GuidoMenuItem.class));
            assertNotNull(frame.getDockableBarManager().getDockableBar("tb"));
            GuidoLabel label = (GuidoLabel) named(frame, "lbl");
            assertEquals("First", label.getText());
            GuidoSplitPane split = (GuidoSplitPane) named(frame, "sp");
            assertEquals("left", split.getLeftComponent().getName());
            assertEquals("right", split.getRightComponent().getName());
            GuidoTabbedPane tabs = (GuidoTabbedPane) named(frame, "tabs");
            assertEquals(2, tabs.getTabCount());
            assertEquals("Two", tabs.getTitleAt(1));

            // Each object in the script is reachable as a Tcl variable of its name, so methods
            // called on $lbl act on the label found above.
            assertEquals("lbl", eval("$lbl getName"));
            eval("$lbl setLabel \"Second\"; $lbl setTip \"A tip\"; $lbl setVisible false");
            assertEquals("Second", label.getText());
            // The tooltip does not appear at once, so this polls for up to 5 s before comparing.
            for (int i = 0; i < 50 && label.getToolTipText() == null; i++) {
                Thread.sleep(100);
            }
            assertEquals("A tip", label.getToolTipText());
            assertFalse(label.isVisible());

            // Too few arguments give a usage error that names the object, and a class command with
            // a name but no body is refused the same way.
            TclException e = assertThrows(TclException.class, () -> eval("$lbl setTip"));
            assertTrue(e.getMessage().startsWith("wrong # args: should be \"lbl setTip"), e.getMessage());
            e = assertThrows(TclException.class, () -> eval("GuidoLabel only_a_name"));
            assertTrue(e.getMessage().startsWith("wrong # args"), e.getMessage());
        } finally {
            // The frame is disposed on the event thread even when an assertion fails, so it does
            // not outlive this test.
            SwingUtilities.invokeAndWait(frame::disposeFrame);
        }
    }

    @Test
    void aMenuServerCommandIsSentAndOneDuringAServerActivityWaitsForItsCancel() throws Exception {
        // These log patterns are the menu messages the server receives on channel 0; the delete
        // message ends with a false flag field.
        String delete = "SSIGUI in 0\\nMENU SELECT\\nDELETE CUTTING PLANES\\nfalse";
        String planes = "SSIGUI in 0\\nMENU SELECT\\n2D/3D PLANES MODE";
        long deletes = countLog(delete);
        long planesBefore = countLog(planes);
        GuidoMenuItem deleteItem = find(main.getJMenuBar().getSubElements(), "delete_cutting_planes", GuidoMenuItem.class);
        SwingUtilities.invokeAndWait(deleteItem::doClick);
        assertTrue(logGrows(deletes, delete));

        // The server pushes cancel id 7, and the loop waits up to 5 s until the client's cancel
        // stack holds it.
        server.command("gui PUSH CANCEL|7");
        for (int i = 0; i < 50 && ClientManager.getSSIGUIChannel().isCancelStackEmpty(); i++) {
            Thread.sleep(100);
        }
        GuidoMenuItem planesItem = find(main.getJMenuBar().getSubElements(), "planes_mode", GuidoMenuItem.class);
        // While the cancel is pushed, the click sends CANCEL with id 7 and the planes command is
        // not logged; only after POP CANCEL does the held command reach the server.
        SwingUtilities.invokeAndWait(planesItem::doClick);
        assertTrue(logHas("SSIGUI in 7\\nCANCEL"));
        assertEquals(planesBefore, countLog(planes));
        server.command("gui POP CANCEL|7");
        assertTrue(logGrows(planesBefore, planes));
    }

    @Test
    void aClientCommandFromTheServerRunsItsFunctionAndAMalformedOneIsRefused() throws Exception {
        // The first command names "clientx" and the second "client", so exactly one more ABORT is
        // expected. The 300 ms pause gives any second abort time to arrive before the count is
        // checked.
        long aborts = countLog("SSIGUI in 1\\nABORT");
        server.command("cmd \"clientx\" \"SEND ABORT MESSAGE\"");
        server.command("cmd \"client\" \"SEND ABORT MESSAGE\"");
        assertTrue(logGrows(aborts, "SSIGUI in 1\\nABORT"));
        Thread.sleep(300);
        assertEquals(aborts + 1, countLog("SSIGUI in 1\\nABORT"));
    }

    @Test
    void theDefaultAndCustomisedKeysSendApplyAssistCancelAFunctionAndF1AsksForHelp() throws Exception {
        long applies = countLog("SSIGUI in 0\\nAPPLY");
        long assists = countLog("SSIGUI in 0\\nASSIST");
        // F2 and F3 pressed on the main frame are expected to send APPLY and ASSIST on channel 0.
        press(main, KeyEvent.VK_F2);
        assertTrue(logGrows(applies, "SSIGUI in 0\\nAPPLY"));
        press(main, KeyEvent.VK_F3);
        assertTrue(logGrows(assists, "SSIGUI in 0\\nASSIST"));
        // As in the menu test, Escape pressed with cancel 9 pushed sends CANCEL with that id; the
        // POP afterwards empties the stack again for later tests.
        server.command("gui PUSH CANCEL|9");
        for (int i = 0; i < 50 && ClientManager.getSSIGUIChannel().isCancelStackEmpty(); i++) {
            Thread.sleep(100);
        }
        press(main, KeyEvent.VK_ESCAPE);
        assertTrue(logHas("SSIGUI in 9\\nCANCEL"));
        server.command("gui POP CANCEL|9");

        // a customised key (GetCustomisedKeys, f5 in the stand-in's options) sends its function
        long edits = countLog("SSIGUI in 0\\nMENU SELECT\\nEDIT POINT");
        press(main, KeyEvent.VK_F5);
        assertTrue(logGrows(edits, "SSIGUI in 0\\nMENU SELECT\\nEDIT POINT"));

        // F1 sends the frame's help id; the main frame has none, and asks the server for its
        // help topic (ServerHelpURL, helpURL in the stand-in's options)
        long helps = countLog("SSIGUI in 0\\nHELP\\n#start.htm\\n");
        press(main, KeyEvent.VK_F1);
        assertTrue(logGrows(helps, "SSIGUI in 0\\nHELP\\n#start.htm\\n"));
        // The frame's help id has a topic and a second field, and F1 pressed in it sends both, in
        // that order.
        GuidoFrame helped = (GuidoFrame) ReflectObject.get(ClientManager.getGuidoInterp(),
                evalResult("GuidoFrame helped_frame { $helped_frame setHelpID topics/start.htm manual }"));
        eval("$helped_frame show");
        press(helped, KeyEvent.VK_F1);
        assertTrue(logHas("SSIGUI in 0\\nHELP\\n#topics/start.htm\\nmanual"));
        SwingUtilities.invokeAndWait(helped::disposeFrame);
        // The later tests act on the main frame, so it is made active again after the help frame
        // is disposed.
        ClientManager.setActiveFrame(main);
    }

    @Test
    void customisedKeysReachTheMainFrameFromItsPanesAndTheMessagesKeyLeavesTheFocusWhereItWas() throws Exception {
        // f6 and f8 in the stand-in's options: EDIT LINE and TOGGLE MESSAGE WINDOW
        JTree tree = (JTree) Guido.getComponentByClass((Container) named(main, "navigator"), JTree.class);
        String edit = "SSIGUI in 0\\nMENU SELECT\\nEDIT LINE";
        long edits = countLog(edit);
        press(named(main, "documents"), KeyEvent.VK_F6);
        assertTrue(logGrows(edits, edit));
        press(tree, KeyEvent.VK_F6);
        // The first press already raised the count by one, so the second must pass edits + 1.
        assertTrue(logGrows(edits + 1, edit));

        DockableFrame messages = main.getDockingManager().getFrame("messages_frame");
        // The tree needs the focus before F8 is pressed; toFront comes first, and focus is then
        // awaited for up to 5 s.
        SwingUtilities.invokeAndWait(() -> {
            main.toFront();
            tree.requestFocus();
        });
        for (int i = 0; i < 50 && !tree.isFocusOwner(); i++) {
            Thread.sleep(100);
        }
        // The first F8 hides the messages frame and the second shows it again; after each press
        // the tree must still own the focus.
        for (boolean hidden : new boolean[] {true, false}) {
            press(tree, KeyEvent.VK_F8);
            for (int i = 0; i < 50 && messages.isHidden() != hidden; i++) {
                Thread.sleep(100);
            }
            assertEquals(hidden, messages.isHidden());
            Thread.sleep(300);
            // The empty task runs only after every event queued before it, so any focus change
            // caused by the toggle has been processed before the check.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(tree.isFocusOwner());
        }
    }

    @Test
    void theWindowsMenuListsShowsAndHidesTheDockableFrames() throws Exception {
        // a frame of its own with the main frame's Windows menu script (the main frame's menu is
        // filled once, for the frame active when it is first opened)
        GuidoFrame frame = (GuidoFrame) ReflectObject.get(ClientManager.getGuidoInterp(), evalResult(
                "GuidoFrame docks_frame { $docks_frame setSize 400 300"
                + "\n GuidoControlPanel docks_cp { GuidoMenuBar docks_mb { GuidoMenu docks_windows {"
                + "\n  -label \"Windows\"; -delayed_script scripts/windows_menu.tcl } } }"
                + "\n GuidoDockableFrame tools_frame { -label \"Tools\" }"
                + "\n GuidoDockableFrame log_frame { -label \"Log\"; $log_frame setInitSide south } }"));
        try {
            // The frame is made active before the menu opens, because the Windows menu script
            // lists the dockable frames of the active frame.
            eval("$docks_frame interact");
            ClientManager.setActiveFrame(frame);
            GuidoMenu windows = (GuidoMenu) frame.getJMenuBar().getMenu(0);
            SwingUtilities.invokeAndWait(() -> {
                // Selecting the menu is what runs its delayed script and fills the items;
                // deselecting it closes the menu again.
                windows.setSelected(true);
                windows.setSelected(false);
            });
            List<String> listed = new ArrayList<String>();
            GuidoCheckBoxMenuItem log = null;
            for (Component c : windows.getMenuComponents()) {
                // Every item is expected to be a GuidoCheckBoxMenuItem; any other kind of item
                // would fail the cast.
                listed.add(((GuidoCheckBoxMenuItem) c).getText());
                if ("Log".equals(((GuidoCheckBoxMenuItem) c).getText())) {
                    log = (GuidoCheckBoxMenuItem) c;
                }
            }
            // Items follow the order in which the dockable frames are declared in the script.
            assertEquals(List.of("Tools", "Log"), listed);
            GuidoDockableFrame logFrame = (GuidoDockableFrame) frame.getDockingManager().getFrame("log_frame");
            // A shown frame is listed as checked; each click on its item switches it between
            // hidden and shown.
            assertTrue(log.isSelected());
            SwingUtilities.invokeAndWait(log::doClick);
            assertTrue(logFrame.isHidden());
            SwingUtilities.invokeAndWait(log::doClick);
            assertFalse(logFrame.isHidden());
        } finally {
            SwingUtilities.invokeAndWait(frame::disposeFrame);
            ClientManager.setActiveFrame(main);
        }
    }

    @Test
    void exitAsksFirstWhenMoreFramesAreOpenAndCloseFrameClosesASecondFrame() throws Exception {
        GuidoFrame second = (GuidoFrame) ReflectObject.get(ClientManager.getGuidoInterp(),
                evalResult("GuidoFrame second_frame { -label \"Second\"; $second_frame setSize 300 200 }"));
        eval("$second_frame interact");
        ClientManager cm = ClientManager.getSharedInstance();
        // The count includes the main frame, so 2 means the main frame and second_frame.
        assertEquals(2, cm.getFrameCount());
        ClientManager.setActiveFrame(second);

        // With more than one frame open, EXIT FRAME asks for confirmation. Answering No must leave
        // both frames open, and the 500 ms pause lets anything the answer started take effect
        // first.
        cm.invokeClientCommand("EXIT FRAME");
        JDialog confirm = showing(JDialog.class, "Confirm Application Exit");
        JButton no = all(confirm, JButton.class).stream().filter(b -> "No".equals(b.getText())).findFirst().get();
        SwingUtilities.invokeAndWait(no::doClick);
        Thread.sleep(500);
        assertTrue(main.isShowing());
        assertEquals(2, cm.getFrameCount());

        // CLOSE FRAME acts on the active frame, set to second above; once it is no longer
        // displayable, only the main frame remains, first in the frame iterator.
        cm.invokeClientCommand("CLOSE FRAME");
        for (int i = 0; i < 50 && second.isDisplayable(); i++) {
            Thread.sleep(100);
        }
        assertFalse(second.isDisplayable());
        assertEquals(1, cm.getFrameCount());
        assertSame(main, ClientManager.getFramesIterator().next());
        ClientManager.setActiveFrame(main);
    }

    /**
     * Scans every window every 100 ms for up to 10 s and matches the type, showing state and exact
     * title. On failure it throws AssertionError naming the dialog type, so the test fails instead
     * of hanging.
     */
    static <T extends Dialog> T showing(Class<T> type, String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Collects every descendant of the type, excluding c itself, in depth-first order with each
     * parent before its children; callers rely on this order when they take the element at index
     * 0.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }
}
