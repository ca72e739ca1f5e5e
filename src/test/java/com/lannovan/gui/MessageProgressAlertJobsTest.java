/*
 * Drives the main window's messages panel, progress panel and alert dialogs from both sides. The
 * program writes through Messager and client commands, and the server sends text commands through
 * StubServer.command. Server messages arrive asynchronously and are applied on the event thread,
 * so every check goes through waitFor, which evaluates its condition on the event thread every 100
 * ms for up to ten seconds. The helpers first and alert walk the component tree and the open
 * windows to find the widgets to check. The server's log is read to see what the client sent back.
 */
package com.lannovan.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.docking.DockableFrame;
import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoMessager;
import com.lannovan.guido.GuidoProgressPanel;
import com.lannovan.guido.GuidoToggleButton;
import com.lannovan.stubserver.StubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tcl.lang.TclException;

/**
 * The messages, progress and alert jobs of the main window, through the client of the test JVM
 * and its stand-in server (ClientFixture): the server pushes messages and progress tasks over the
 * GUI channel (stand-in command gui) and alerts over the AlertPopup channel (command alert).
 */
class MessageProgressAlertJobsTest {

    /**
     * Shared by all tests: the client of the test JVM and its server are fetched once, along with
     * the main frame.
     */
    private static StubServer server;
    private static GuidoFrame main;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
        main = (GuidoFrame) ClientManager.getMainFrame();
    }

    /**
     * Returns true as soon as the condition holds, or false after 100 tries of 100 ms each, about
     * ten seconds; the caller asserts on the result.
     */
    private static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            final boolean[] met = { false };
            // The condition reads Swing state, so it runs inside invokeAndWait and passes its
            // answer out through a one-element array.
            SwingUtilities.invokeAndWait(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Depth-first in child order: a direct child that matches wins over anything inside it, and
     * the result is null when nothing matches.
     */
    private static <T> T first(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = first((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** @return the showing alert dialog with that text, or null */
    private static JDialog alert(String text) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                JOptionPane pane = first((JDialog) w, JOptionPane.class);
                // The option pane's message is compared with equals, so only a message that is
                // exactly the text matches.
                if (pane != null && text.equals(pane.getMessage())) {
                    return (JDialog) w;
                }
            }
        }
        return null;
    }

    @Test
    void theMessagerShowsTheProgramsAndTheServersTextClearsAndIsToggled() throws Exception {
        GuidoMessager messager = ClientManager.getMessagerForFrame(main);
        JTextArea area = (JTextArea) messager.getMessagePanel().getScrollPane().getViewport().getView();
        Messager.println("Program line 1");
        // The server's line carries a warning level before an escaped newline; the area is
        // expected to show it with a Warning: prefix.
        server.command("gui MESSAGE|warning\\nServer line 1");
        // The failure message is the area's text, read when the assertion is built.
        assertTrue(waitFor(() -> area.getText().contains("Program line 1\n")
                && area.getText().contains("Warning: Server line 1\n")), area.getText());

        SwingUtilities.invokeAndWait(() -> {
            try {
                // $messages names the messager in the client's interpreter; clearBuffer is
                // evaluated on the event thread.
                ClientManager.getGuidoInterp().eval("$messages clearBuffer");
            } catch (TclException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(waitFor(() -> area.getText().isEmpty()), area.getText());

        // main is made the active frame before the toggle command, whose effect is then read from
        // main's docking frame.
        ClientManager.setActiveFrame(main);
        DockableFrame frame = main.getDockingManager().getFrame("messages_frame");
        // The starting state is recorded so both toggles are checked relative to it and the pair
        // leaves the frame as it was.
        boolean hidden = frame.isHidden();
        ClientManager.getSharedInstance().invokeClientCommand("TOGGLE MESSAGE LOG");
        assertTrue(waitFor(() -> frame.isHidden() != hidden));
        ClientManager.getSharedInstance().invokeClientCommand("TOGGLE MESSAGE LOG");
        assertTrue(waitFor(() -> frame.isHidden() == hidden));
    }

    @Test
    void aServerTaskShowsInTheProgressPanelAndAbortReachesTheServer() throws Exception {
        ClientManager.setActiveFrame(main);
        GuidoProgressPanel panel = ClientManager.getProgressForFrame(main);
        JLabel label = first(panel, JLabel.class);
        JProgressBar bar = first(panel, JProgressBar.class);
        assertFalse(panel.isVisible());

        // Task 42 with a total of 0 shows as an indeterminate bar carrying its text.
        server.command("gui PROGRESS START|42\\n0\\nSearching");
        assertTrue(waitFor(() -> panel.isShowing() && "Searching".equals(label.getText()) && bar.isIndeterminate()));
        server.command("gui PROGRESS END|42");
        // Task 41 has a total of 200, and the update of 50 is expected to set the bar to 25, since
        // 50 of 200 is 25 per cent.
        server.command("gui PROGRESS START|41\\n200\\nLoading drill holes");
        server.command("gui PROGRESS UPDATE|41\\n50");
        assertTrue(waitFor(() -> "Loading drill holes".equals(label.getText()) && bar.getValue() == 25));
        assertFalse(bar.isIndeterminate());
        // Before the click the server's log holds no abort for task 41, so the later waitForLog
        // sees one the click caused.
        assertFalse(server.getLog().stream().anyMatch(l -> l.contains("SSIGUI in 41\\nABORT")));

        GuidoToggleButton abort = first(panel, GuidoToggleButton.class);
        SwingUtilities.invokeAndWait(abort::doClick);
        // An update is sent after the click, and the log is then waited on for up to five seconds
        // for the abort of task 41.
        server.command("gui PROGRESS UPDATE|41\\n60");
        assertTrue(server.waitForLog("SSIGUI in 41\\nABORT", 5000));
        server.command("gui PROGRESS END|41");
        // Ending the only remaining task hides the panel again.
        assertTrue(waitFor(() -> !panel.isVisible()));
    }

    private static final String SELECTION_HINT =
            "Box selection: drag a box in the graphics view to select what lies inside it.";

    @Test
    void anAlertFromTheServerPopsUpAndAHintShowsOnce() throws Exception {
        server.command("alert warning Pit wall moving");
        assertTrue(waitFor(() -> alert("Pit wall moving") != null));
        SwingUtilities.invokeAndWait(() -> alert("Pit wall moving").dispose());

        // the selection list manager asks for its hint when the box select tool is first chosen
        server.command("status graphics_current_tool boxSelect");
        // Choosing the box select tool for the first time pops up the hint dialog.
        assertTrue(waitFor(() -> alert(SELECTION_HINT) != null));
        SwingUtilities.invokeAndWait(() -> alert(SELECTION_HINT).dispose());
        // A second request for the same hint, followed by a one-second wait, must leave no such
        // dialog showing.
        AlertPopup.showHint("MLT_SELECTION_MODE_INFO");
        Thread.sleep(1000);
        SwingUtilities.invokeAndWait(() -> assertNull(alert(SELECTION_HINT)));
    }
}
