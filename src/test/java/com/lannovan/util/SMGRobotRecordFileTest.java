package com.lannovan.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JRootPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The macro robot's record file read back. Record mode is asked of the server once and then kept
 * for the rest of the session (SMGRobot has no way back), so the shared client of the test JVM
 * (ClientFixture) is not put in it: the events are recorded as SMGRobot records them and written
 * one line each, as its shutdown writes the record buffer, then read as its playback reads them.
 */
class SMGRobotRecordFileTest {

    @TempDir
    Path dir;

    @Test
    void aRecordFileReadsBackAsTheEventsRecorded() throws Exception {
        ClientFixture.server();
        // the stand-in server gives no robot mode, so this robot neither records nor plays back
        SMGRobot robot = new SMGRobot();
        assertFalse(SMGRobot.recordEventsEnabled());
        assertFalse(SMGRobot.playbackEventsEnabled());

        JRootPane root = ClientManager.getMainFrame().getRootPane();
        List<SMGRobot.RobotEvent> recorded = new ArrayList<SMGRobot.RobotEvent>();
        recorded.add(robot.new RobotStartupEvent());
        recorded.add(robot.new RobotKeyEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED, 0,
                InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_A, 'A')));
        recorded.add(robot.new RobotMouseEvent(new MouseEvent(root, MouseEvent.MOUSE_PRESSED, 0,
                InputEvent.BUTTON1_DOWN_MASK, 10, 20, 1, false, MouseEvent.BUTTON1)));
        recorded.add(robot.new RobotCuttingEvent("DH001;DH002"));
        List<String> lines = new ArrayList<String>();
        for (SMGRobot.RobotEvent event : recorded) {
            lines.add(event.toString());
        }
        Path file = dir.resolve("run1.bot");
        Files.write(file, lines);

        SMGRobot.PlaybackBuffer playback = robot.new PlaybackBuffer(file.toString());
        for (String line : Files.readAllLines(file)) {
            playback.push(playback.parseString(line));
        }
        // a line of the wrong form is dropped
        playback.push(playback.parseString("RobotKeyEvent:keyCode=65"));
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
        Point onScreen = root.getLocationOnScreen();
        assertEquals(onScreen.x + 10, mouse.getX());
        assertEquals(onScreen.y + 20, mouse.getY());
        assertEquals("DH001;DH002", ((SMGRobot.RobotCuttingEvent) events.next()).getCutting());
    }
}
