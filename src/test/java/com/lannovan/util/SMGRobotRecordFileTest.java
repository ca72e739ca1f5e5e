/*
 * Checks the macro robot in two tests that run in name order. The first builds events with a robot
 * that neither records nor plays back, writes their toString lines to a file, and parses them back
 * through a PlaybackBuffer. The second has the server start a recording robot, types Ctrl+1, A,
 * Ctrl+1 through the system event queue, and reads the file that robot writes. Both tests use the
 * shared client's stub server and main frame, and the static SMGRobot flags and instance.
 */
package com.lannovan.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.stubserver.StubServer;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The macro robot. Record mode is asked of the server once and then kept for the rest of the
 * session (SMGRobot has no way back), so the shared client of the test JVM (ClientFixture) is
 * put in it last: first a record file is read back (the events recorded as SMGRobot records
 * them and written one line each, as its shutdown writes the record buffer, then read as its
 * playback reads them), then the robot the server starts records with its hot key.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class SMGRobotRecordFileTest {

    /**
     * JUnit gives each test method a fresh directory and deletes it afterwards, so run1.bot and
     * run2.bot never meet.
     */
    @TempDir
    Path dir;

    @Test
    void aRecordFileReadsBackAsTheEventsRecorded() throws Exception {
        // The shared client's server is started here only so that the main frame used below
        // exists; its return value is not needed.
        ClientFixture.server();
        // the stand-in server gives no robot mode, so this robot neither records nor plays back
        SMGRobot robot = new SMGRobot();
        // The flags are static and are checked before any event is built, so the events below are
        // only constructed, never recorded by this robot.
        assertFalse(SMGRobot.recordEventsEnabled());
        assertFalse(SMGRobot.playbackEventsEnabled());

        JRootPane root = ClientManager.getMainFrame().getRootPane();
        List<SMGRobot.RobotEvent> recorded = new ArrayList<SMGRobot.RobotEvent>();
        // The event classes are inner classes of SMGRobot, so each needs the enclosing robot
        // instance, hence robot.new.
        recorded.add(robot.new RobotStartupEvent());
        recorded.add(robot.new RobotKeyEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, 0,
                InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'A')));
        // The press is at (10, 20) in root coordinates; the checks further down expect onScreen.x
        // + 10 and onScreen.y + 20, so a recorded mouse event holds screen coordinates.
        recorded.add(robot.new RobotMouseEvent(new MouseEvent(root, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON1_DOWN_MASK, 10, 20, 1, false, MouseEvent.BUTTON1)));
        recorded.add(robot.new RobotCuttingEvent("DH001;DH002"));
        List<String> lines = new ArrayList<String>();
        for (SMGRobot.RobotEvent event : recorded) {
            lines.add(event.toString());
        }
        Path file = dir.resolve("run1.bot");
        Files.write(file, lines);

        // Each line is parsed and pushed in file order, and the iterator must give the events back
        // in that same order.
        SMGRobot.PlaybackBuffer playback = robot.new PlaybackBuffer(file.toString());
        for (String line : Files.readAllLines(file)) {
            playback.push(playback.parseString(line));
        }
        // a line of the wrong form is dropped
        playback.push(playback.parseString("RobotKeyEvent:keyCode=65"));
        // lines holds exactly the four written events, so equality here also proves that the
        // malformed line added nothing.
        List<String> read = new ArrayList<String>();
        for (Iterator<SMGRobot.RobotEvent> i = playback.iterator(); i.hasNext(); ) {
            read.add(i.next().toString());
        }
        assertEquals(lines, read);

        Iterator<SMGRobot.RobotEvent> events = playback.iterator();
        events.next();
        SMGRobot.RobotKeyEvent key = (SMGRobot.RobotKeyEvent) events.next();
        assertEquals(KeyEvent.VK_A, key.getKeyCode());
        assertEquals(KeyEvent.KEY_PRESSED, key.getID());
        SMGRobot.RobotMouseEvent mouse = (SMGRobot.RobotMouseEvent) events.next();
        // getLocationOnScreen throws IllegalComponentStateException unless the root is showing, so
        // this needs the shared client's frame to be on screen.
        Point onScreen = root.getLocationOnScreen();
        assertEquals(onScreen.x + 10, mouse.getX());
        assertEquals(onScreen.y + 20, mouse.getY());
        assertEquals("DH001;DH002", ((SMGRobot.RobotCuttingEvent) events.next()).getCutting());
    }

    @Test
    void theRobotTheServerStartsRecordsWithCtrl1AndTheExitWritesNothingMore() throws Exception {
        StubServer server = ClientFixture.server();
        GuidoFrame main = (GuidoFrame) ClientManager.getMainFrame();
        // The text area is the view of the messager's scroll pane; its text is polled below for
        // the write message and searched for exceptions.
        JTextArea messages = (JTextArea) ClientManager.getMessagerForFrame(main).getMessagePanel()
                .getScrollPane().getViewport().getView();
        Path file = dir.resolve("run2.bot");
        server.command("robot " + file);
        try {
            // the robot starts (its title on the messages frame) while the Swing thread writes messages
            for (int i = 0; i < 500; i++) {
                Messager.println("Robot start " + i);
            }
            server.command("status smg_robot true");
            // Polls for at most 100 × 100 ms = 10 s. A robot that never starts shows up as the
            // failed title check, not here.
            for (int i = 0; i < 100 && SMGRobot.getInstance() == null; i++) {
                Thread.sleep(100);
            }
            // The title is read on the Swing thread. Re-posting the same FutureTask is harmless,
            // because a FutureTask runs its body only once and later runs do nothing.
            FutureTask<String> title = new FutureTask<String>(() -> main.getDockingManager().getFrame("messages_frame").getTitle());
            for (int i = 0; i < 100 && !title.isDone(); i++) {
                SwingUtilities.invokeLater(title);
                Thread.sleep(100);
            }
            assertTrue(title.get(20, TimeUnit.SECONDS).contains("(SMGRobot enabled:"), title.get());

            EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
            JRootPane root = main.getRootPane();
            for (int key : new int[] {KeyEvent.VK_1, KeyEvent.VK_A, KeyEvent.VK_1}) {
                // Only the two VK_1 keys carry CTRL_DOWN_MASK; A (keyCode 65) goes in plain, and
                // it is the key the file must contain.
                int modifiers = key == KeyEvent.VK_1 ? InputEvent.CTRL_DOWN_MASK : 0;
                queue.postEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
                queue.postEvent(new KeyEvent(root, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
            }
            String written = "Events have been written to " + file;
            // Waits at most 10 s for the message naming the file; if the file was never written,
            // readAllLines fails with NoSuchFileException.
            for (int i = 0; i < 100 && !messages.getText().contains(written); i++) {
                Thread.sleep(100);
            }
            List<String> lines = Files.readAllLines(file);
            assertEquals("RobotStartupEvent:timeStamp=0", lines.get(0));
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("RobotKeyEvent:keyCode=65:")), lines.toString());

            // the exit shuts the robot down twice: the file is written already, nothing more is
            SMGRobot.getInstance().shutdown(true);
            SMGRobot.getInstance().shutdown(true);
            // Gives any late write or message half a second to appear before the file and the text
            // are compared.
            Thread.sleep(500);
            assertEquals(lines, Files.readAllLines(file));
            assertFalse(messages.getText().contains("NullPointerException"), messages.getText());
        } finally {
            // Runs even when an assertion fails, so the server does not keep starting robots for
            // later tests of the shared client.
            server.command("robot off");
        }
    }
}
