/*
 * Runs Guido script commands end to end, each test in a GuidoInterp of its own, against the client
 * and server that ClientFixture shares across the tests. Scripts are evaluated on the Swing event
 * thread through evalObject, which carries a Tcl failure out of the invokeAndWait lambda and
 * rethrows it on the test thread. Tests turn a script's result back into its Java object with
 * ReflectObject.get and check the Swing state directly. Where a frame or dialog must appear first,
 * the test polls with short sleeps until it is showing, and the server's options and log confirm
 * that calls reached it.
 */
package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.stubserver.StubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The tree and script utility jobs, through the client of the test JVM and its stand-in server
 * (ClientFixture): Guido scripts in an interpreter of their own, reaching the client's
 * resources, translations, options and server functions.
 */
class TreeAndScriptJobsTest {

    /**
     * The server from ClientFixture, set once for all tests; its options and request log are read
     * back to check what scripts sent.
     */
    private static StubServer server;

    /**
     * A fresh folder for each test, holding the script files the tests write and run.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startClient() throws Exception {
        // Set once before any test, so every test talks to the same server and client.
        server = ClientFixture.server();
    }

    /** Evaluates the script on the Swing thread; returns its result. */
    private static String eval(GuidoInterp interp, String script) throws Exception {
        return evalObject(interp, script).toString();
    }

    /**
     * The one-element array carries either the result or the failure out of the lambda, which can
     * neither assign a local nor throw the checked TclException. The caller gets the failure
     * rethrown here, after invokeAndWait has returned.
     */
    private static TclObject evalObject(GuidoInterp interp, String script) throws Exception {
        final Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                interp.eval(script);
                result[0] = interp.getResult();
            } catch (TclException e) {
                // The message is read from the interpreter's result, where the failing script left
                // its error text, before any later eval on this interpreter replaces it.
                result[0] = new TclException(interp, interp.getResult().toString());
            }
        });
        if (result[0] instanceof TclException) {
            throw (TclException) result[0];
        }
        return (TclObject) result[0];
    }

    /**
     * Depth-first, in the order each container lists its children, so a dialog's buttons come back
     * in layout order; a JButton is added but not searched inside.
     */
    private static List<JButton> buttons(Container c) {
        List<JButton> found = new ArrayList<JButton>();
        for (Component child : c.getComponents()) {
            if (child instanceof JButton) {
                found.add((JButton) child);
            } else if (child instanceof Container) {
                found.addAll(buttons((Container) child));
            }
        }
        return found;
    }

    @Test
    void aScriptTreeCallsItsCallbacksOnSelectionAndLoadsATableTreeFromTheServer() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        // The frame holds one branch with two leaves; each leaf writes its name to ::picked when
        // it gains focus, and the tree counts valueChanged events in ::changes.
        GuidoFrame frame = (GuidoFrame) ReflectObject.get(interp, evalObject(interp,
                "GuidoFrame tree_frame { $tree_frame setSize 300 300"
                + "\n GuidoTree t { GuidoTreeBranch holes { -label \"Holes\""
                + "\n   GuidoTreeLeaf dh1 { -label \"DH001\"; $dh1 setActionCallback focusGained {set ::picked DH001} }"
                + "\n   GuidoTreeLeaf dh2 { -label \"DH002\"; $dh2 setActionCallback focusGained {set ::picked DH002} } } }"
                + "\n $t setActionCallback valueChanged {incr ::changes} }"));
        // The loop below polls up to 50 times, 100 ms apart (about 5 s), until the tree is
        // showing, before selection is tested.
        eval(interp, "$tree_frame interact");
        GuidoTree tree = (GuidoTree) Guido.getComponentByName(frame, "t");
        try {
            for (int i = 0; i < 50 && !tree.isShowing(); i++) {
                Thread.sleep(100);
            }
            // ::changes starts at 0 here, so the later "1" counts only the valueChanged of this
            // one selection.
            eval(interp, "set ::changes 0; $t setSelectedNode $dh2");
            assertEquals("DH002", eval(interp, "set ::picked"));
            assertEquals("1", eval(interp, "set ::changes"));

            // a branch grafted onto itself is refused, not copied into itself without end
            GuidoTreeBranch holesBranch = (GuidoTreeBranch) tree.getRootNode().getChildAt(0);
            // Wraps the Java branch as a Tcl object in variable h, so the script can pass the same
            // branch as both arguments.
            interp.setVar("h", ReflectObject.newInstance(interp, GuidoTreeBranch.class, holesBranch), 0);
            assertThrows(TclException.class, () -> eval(interp, "$t graftTreeNode $h $h"));
            // Still 2 children, dh1 and dh2, so the refused graft left the branch as it was.
            assertEquals(2, holesBranch.getChildCount());

            // the field of the path to open is selected where it is loaded
            eval(interp, "$t expandPath {demo\\holes\\rock}");
            // The Java "\\" gives one backslash in the Tcl path. The loader then fills the tree
            // from the server's DatabaseTreeStructure for handle demo, and the path opened earlier
            // is resolved as the nodes load.
            eval(interp, "$t setDatabaseHandle demo; $t installTreeLoader DatabaseTreeStructure");
            GuidoTreeBranch root = tree.getRootNode();
            // Three components: the root demo, the branch holes and its field rock.
            assertEquals(3, tree.getSelectionPath().getPathCount());
            assertEquals("demo", root.getCurrentValue());
            assertEquals(2, root.getChildCount());
            GuidoTreeBranch holes = (GuidoTreeBranch) root.getChildAt(0);
            assertEquals("holes", holes.getLabelText());
            assertEquals(5, holes.getChildCount());
            // Index 4 is the last of the five children of holes.
            GuidoTreeNode rock = (GuidoTreeNode) holes.getChildAt(4);
            assertTrue(rock instanceof GuidoTreeLeaf);
            assertEquals("holes.rock", rock.getCurrentValue());
            assertEquals(rock, tree.getSelectionPath().getLastPathComponent());
        } finally {
            // Disposed on the event thread, in finally, so a failed assertion still closes the
            // frame.
            SwingUtilities.invokeAndWait(frame::disposeFrame);
            // the closed frame was the active one: the main frame is again
            ClientManager.setActiveFrame(ClientManager.getMainFrame());
        }
    }

    @Test
    void aLegendTreeBuildsFromAScriptAndShowsItsBooleanLeavesAsCheckBoxes() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        // One branch layers holding a leaf pit whose format is boolean and whose value is true.
        GuidoLegendTree tree = (GuidoLegendTree) ReflectObject.get(interp, evalObject(interp,
                "GuidoLegendTree legend { GuidoTreeBranch layers { -label \"Layers\""
                + "\n GuidoTreeLeaf pit { -label \"Pit\"; $pit setFormat boolean; $pit setCurrentValue true } } }"));
        GuidoTreeNode pit = (GuidoTreeNode) tree.getRootNode().getChildAt(0).getChildAt(0);
        // A new ARGB image has every pixel 0 (fully transparent), so any nonzero pixel after
        // painting shows the icon drew something.
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> {
            // The arguments are not selected, not expanded, leaf, row 1 and no focus.
            JLabel cell = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, pit, false, false, true, 1, false);
            cell.getIcon().paintIcon(cell, image.getGraphics(), 0, 0);
        });
        // the check box is painted: the icon is not left blank
        assertTrue(IntStream.range(0, 40 * 40).anyMatch(i -> image.getRGB(i % 40, i / 40) != 0));
    }

    @Test
    void scriptsRunWithTheirArgumentsAndReachTheClientsResourcesTranslationsAndOptions() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        // a script resource of the server, run inside a panel, builds its objects there
        eval(interp, "GuidoPanel p { GuidoScript scripts/toolbars/commandchooser.tcl first_run }");
        assertEquals("first_run", eval(interp, "lindex $argv end"));
        // The lookup is scoped to panel p, so it finding command_chooser shows that the script
        // built its objects inside that panel.
        assertEquals("command_chooser", eval(interp, "[GuidoFunction getComponentByName command_chooser $p] getName"));
        // a script file, with its arguments
        Path script = Files.writeString(dir.resolve("args.tcl"), "set got [lrange $argv end-1 end]");
        eval(interp, "GuidoScript " + script + " north 12");
        assertEquals("north 12", eval(interp, "set got"));

        // Per the assertion, translating a key with its argument gives back the key and argument
        // joined by a space.
        assertEquals("MLT_HOLES_LOADED 3", eval(interp, "GuidoFunction translate MLT_HOLES_LOADED 3"));
        // The resource text must match the file under resources/, resolved against the working
        // directory.
        assertEquals(Files.readString(Path.of("resources/scripts/windows_menu.tcl")),
                eval(interp, "GuidoResource get scripts/windows_menu.tcl"));

        // setting an option leaves the script's variables alone
        eval(interp, "set 25 kept; set grid kept; GuidoSSIOption set drill_spacing 25");
        assertEquals("25", server.getOptions().getProperty("drill_spacing"));
        assertEquals("25", eval(interp, "GuidoSSIOption get drill_spacing"));
        eval(interp, "GuidoSSIOption status_set snap_mode grid");
        // Waits up to 5000 ms. The log writes newlines as a backslash followed by n, hence "\\n"
        // in the Java literal.
        assertTrue(server.waitForLog("StatusItem in U\\nsnap_mode\\ngrid", 5000));
        assertEquals("kept kept", eval(interp, "list $25 $grid"));

        // b holds the parameter buffer the server returned for DatabaseTreeStructure with handle
        // demo.
        eval(interp, "set b [GuidoExecServer DatabaseTreeStructure {DatabaseHandle demo}]");
        assertEquals("samples", eval(interp, "GuidoGetParamBufferValue $b Table(1)_Label"));
        // Only Table(1) is in the buffer, so asking for Table(2) fails, and the message names the
        // missing variable.
        TclException e = assertThrows(TclException.class, () -> eval(interp, "GuidoGetParamBufferValue $b Table(2)_Label"));
        assertTrue(e.getMessage().startsWith("invalid variable name 'Table(2)_Label'"), e.getMessage());
    }

    @Test
    void aScriptsSizeAndAlignmentReadBackAsSet() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        GuidoPanel panel = (GuidoPanel) ReflectObject.get(interp, evalObject(interp,
                "GuidoPanel sized { GuidoFiller gap { $gap setWidth 10 }; GuidoButton low { $low setAlignmentY bottom } }"));
        // getWidth comes back as text for a double, so it is parsed and compared within 1e-9.
        assertEquals(10.0, Double.parseDouble(eval(interp, "$gap getWidth")), 1e-9);
        // The value "bottom" reads back as Component.BOTTOM_ALIGNMENT.
        assertEquals(Component.BOTTOM_ALIGNMENT, Guido.findComponentNamed(panel, "low").getAlignmentY());
    }

    @Test
    void anErrorCaughtInAnObjectsBodyOrAScriptLeavesLaterObjectsUnderTheirOwnParent() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        GuidoPanel panel = (GuidoPanel) ReflectObject.get(interp, evalObject(interp,
                "GuidoPanel p2 { catch { GuidoPanel bad { error boom } }; GuidoButton ok { } }"));
        assertNotNull(Guido.getComponentByName(panel, "ok"));
        Path bad = Files.writeString(dir.resolve("bad.tcl"), "error boom");
        // A failing script file, also caught, must not leave a parent behind for the next object.
        eval(interp, "catch {GuidoScript " + bad + "}");
        GuidoPanel next = (GuidoPanel) ReflectObject.get(interp, evalObject(interp, "GuidoPanel q { }"));
        // q is built at top level after both errors, so it must have no ancestor.
        assertNull(next.getAncestry().getAncestor());
    }

    @Test
    void aFormsConfirmReturnsTheAnswerChosen() throws Exception {
        GuidoInterp interp = new GuidoInterp();
        eval(interp, "GuidoForm f { }");
        // the question waits for its answer, so it is asked from a thread of its own
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(() -> {
            try {
                interp.eval("$f confirm {Delete the holes?}");
                return interp.getResult().toString();
            } catch (TclException ex) {
                // The error text is returned instead of thrown, so an unexpected failure shows up
                // in the assertion on the answer.
                return ex.toString();
            }
        });
        JDialog dialog = null;
        // Polls up to 100 times, 100 ms apart (about 10 s), over all windows for a showing JDialog
        // whose JOptionPane carries this question.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                JOptionPane pane = w.isShowing() && w instanceof JDialog
                        ? (JOptionPane) Guido.getComponentByClass((JDialog) w, JOptionPane.class) : null;
                if (pane != null && "Delete the holes?".equals(pane.getMessage())) {
                    dialog = (JDialog) w;
                }
            }
        }
        assertNotNull(dialog);
        // the buttons are Yes, No and Cancel, in that order
        JButton no = buttons(dialog).get(1);
        // The click runs on the event thread, which answers the question and lets the future
        // complete.
        SwingUtilities.invokeAndWait(no::doClick);
        // Waits at most 10 s for the confirm to return its answer.
        assertEquals("No", answer.get(10, TimeUnit.SECONDS));
    }
}
