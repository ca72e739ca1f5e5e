/*
 * Checks two client managers on the Swing event thread. The first test builds a frame by script in
 * which button a names c as its next focus target, then reads the result through both the frame's
 * traversal policy and LannovanFocusManager. The second test registers the lower panel of a
 * layered frame with LannovanRepaintManager and counts its paints after one repaint. Each test
 * calls ClientFixture.server() first and builds on the event thread with invokeAndWait. It polls
 * from the test thread until showing or painting happens, and in finally restores what it changed:
 * the active frame, or the previous repaint manager and the enabled flag.
 */
package com.lannovan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoInterp;

import java.awt.Component;
import java.awt.Graphics;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.FocusManager;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import tcl.lang.ReflectObject;

/**
 * The focus and repaint managers of the client of the test JVM (ClientFixture): the focus
 * manager the client installs follows the focus order a script names; the repaint manager runs
 * on the stand-in NativeInterface, which applies no native clipping.
 */
class FocusRepaintJobsTest {

    @Test
    void focusFollowsTheNamedNextComponentAndSkipsOneThatTakesNoInput() throws Exception {
        ClientFixture.server();
        // The cast needs the client's focus manager to be the current one, so the fixture call
        // above comes first.
        LannovanFocusManager manager = (LannovanFocusManager) FocusManager.getCurrentManager();
        GuidoInterp interp = new GuidoInterp();
        // A one-element array lets the lambda on the event thread hand the frame back, since a
        // local captured by a lambda must be effectively final.
        final GuidoFrame[] frame = new GuidoFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The script puts four buttons, a to d, in one panel and names c as what follows
                // a, so b, next in layout order, is passed over.
                interp.eval("GuidoFrame focus_frame { $focus_frame setSize 300 200"
                        + "\n GuidoPanel p { GuidoButton a { }; GuidoButton b { }; GuidoButton c { }; GuidoButton d { } }"
                        + "\n $a setNextFocusableComponentName c }");
                // The frame is read from the interpreter's result before the next eval sets that
                // result again.
                frame[0] = (GuidoFrame) ReflectObject.get(interp, interp.getResult());
                interp.eval("$focus_frame interact");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        try {
            // Waits up to 50 × 100 ms, five seconds, for the frame to show; past that the lookups
            // go on and the assertions report any failure.
            for (int i = 0; i < 50 && !frame[0].isShowing(); i++) {
                Thread.sleep(100);
            }
            Component a = Guido.getComponentByName(frame[0], "a");
            Component c = Guido.getComponentByName(frame[0], "c");
            Component d = Guido.getComponentByName(frame[0], "d");
            SwingUtilities.invokeAndWait(() -> {
                // the traversal Tab takes in the frame is the manager's
                assertSame(c, frame[0].getFocusTraversalPolicy().getComponentAfter(frame[0], a));
                // Both directions are checked: after a comes c, and before c comes a, so the named
                // link is read backward as well.
                assertSame(c, manager.getComponentAfter(frame[0], a));
                assertSame(a, manager.getComponentBefore(frame[0], c));
                // With c disabled it takes no input, and the manager moves on to d, the component
                // after c.
                c.setEnabled(false);
                assertSame(d, manager.getComponentAfter(frame[0], a));
            });
        } finally {
            // Runs in finally on the event thread, so a failed assertion still closes the frame.
            SwingUtilities.invokeAndWait(frame[0]::disposeFrame);
            // the closed frame was the active one: the main frame is again
            ClientManager.setActiveFrame(ClientManager.getMainFrame());
        }
    }

    @Test
    void aHeavyComponentIsRepaintedWithoutNativeClipping() throws Exception {
        ClientFixture.server();
        AtomicInteger paints = new AtomicInteger();
        // Counts each call of paintComponent, which is the only measure this test reads.
        JPanel heavy = new JPanel() {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                paints.incrementAndGet();
            }
        };
        JPanel cover = new JPanel();
        JFrame frame = new JFrame("Repaint");
        // RepaintManager.setCurrentManager is global to the application, so the one in place is
        // kept to be put back in finally.
        RepaintManager previous = RepaintManager.currentManager(frame);
        try {
            SwingUtilities.invokeAndWait(() -> {
                heavy.setBounds(0, 0, 200, 150);
                // The cover, a 100 by 50 region at 50,50 on PALETTE_LAYER, lies over the middle of
                // heavy's 200 by 150 bounds, so heavy is partly hidden.
                cover.setBounds(50, 50, 100, 50);
                frame.getLayeredPane().add(heavy, JLayeredPane.DEFAULT_LAYER);
                frame.getLayeredPane().add(cover, JLayeredPane.PALETTE_LAYER);
                frame.setSize(300, 250);
                frame.setVisible(true);
                // The manager is swapped in and heavy is registered with it in the same
                // event-thread step, after the frame is shown.
                RepaintManager.setCurrentManager(new LannovanRepaintManager());
                LannovanRepaintManager.addHeavy(heavy);
            });
            // isEnabled reads a static flag, which finally sets back to false so later tests find
            // it off.
            assertTrue(LannovanRepaintManager.isEnabled());
            // the shown frame's own paints are over before counting
            for (int i = 0; i < 100 && paints.get() == 0; i++) {
                Thread.sleep(100);
            }
            // A further half second lets paints still queued from showing the frame finish, so
            // they are not counted after the reset.
            Thread.sleep(500);
            paints.set(0);
            // The one repaint whose paints are counted, requested on the event thread.
            SwingUtilities.invokeAndWait(heavy::repaint);
            for (int i = 0; i < 100 && paints.get() == 0; i++) {
                Thread.sleep(100);
            }
            // The wait after the first paint gives any second paint time to arrive, so an extra
            // repaint would show up as a count of 2.
            Thread.sleep(500);
            // painted once by Swing; the native layer applied no clip, so no repaint of its own
            assertEquals(1, paints.get());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                RepaintManager.setCurrentManager(previous);
                frame.dispose();
            });
            LannovanRepaintManager.enabled = false;
        }
    }
}
