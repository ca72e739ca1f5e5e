/*
 * Drives the client's selection handling end to end: each test sends SELECTION messages through
 * sel, then polls with waitFor until the client's lists, the properties pane rows or the server's
 * log show the effect. All tests share one static server and one properties pane, set up once in
 * startClient. Before each test the graphics view gets the focus, and after each test the
 * "graphics" list is cleared so no rows carry over. Checks that may race the client's message
 * handling are polled through waitFor rather than asserted at once.
 */
package com.lannovan.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.grid.AbstractPropertyTableModel;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.gui.nodes.PlotTableNode;
import com.lannovan.gui.nodes.PointNode;
import com.lannovan.gui.nodes.StringNode;
import com.lannovan.gui.nodes.TriangleNode;
import com.lannovan.guido.GuidoDocumentPane;
import com.lannovan.guido.GuidoGraphics;
import com.lannovan.guido.GuidoPopupMenu;
import com.lannovan.guido.GuidoPropertiesPane;
import com.lannovan.stubserver.StubServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The selection jobs through the client of the test JVM and its stand-in server
 * (ClientFixture): selection lists the server pushes, shown in the properties pane of
 * scripts/lannovan2.tcl; a property set from behind the licence gate; the graphics context menu
 * and its node actions; the SELECTION messages one by one.
 */
class SelectionJobsTest {

    /**
     * Each node is written as its type, then "\\r", then its fields on "\\n"-separated lines, kept
     * escaped as the server's input; the C and B messages below swap that "\\r" for "\\n" with
     * replace.
     */
    private static final String POINT = "PointNode\\rpit\\n1\\n0\\n4\\nx=100.5\\ny=200.25\\nz=12"
        + "\\npointID=4\\nsegmentID=0\\nstringID=1\\nlayer=pit\\ndfields=grade:2.5|rock:ore";
    private static final String STRING = "StringNode\\rpit\\n7\\nstringID=7\\nlength=152.3"
        + "\\nlength2D=150\\nclosed=false\\nsegmentCount=3\\npointCount=4\\nlayerName=pit";
    /**
     * x2=10 and triangleId=12 are the values checked once a C message puts this node at index 0 of
     * the graphics list.
     */
    private static final String TRIANGLE = "TriangleNode\\rtopo\\n12\\nS1\\nT1\\nx1=0\\ny1=0\\nz1=1"
        + "\\nx2=10\\ny2=0\\nz2=2\\nx3=0\\ny3=10\\nz3=3\\ntriangleId=12\\nlayer=topo";

    /**
     * Shared by every test: command feeds it input, and getLog returns the lines that logHas
     * searches.
     */
    private static StubServer server;
    /**
     * Found once in the main frame; rows reads its table model, so all tests observe the same
     * pane.
     */
    private static GuidoPropertiesPane pane;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
        // a graphics view of the main frame; with the focus in it the pane shows the "graphics"
        // list
        server.command("gui NEW GRAPHICS VIEW|context=graphics\\nview=gvew00071");
        // Polls until a GuidoGraphics named gvew00071 exists in some window, so the later lookups
        // by that name do not return null.
        waitFor(() -> find(GuidoGraphics.class, "gvew00071") != null);
        pane = find(ClientManager.getMainFrame(), GuidoPropertiesPane.class, null);
        assertNotNull(pane);
    }

    @BeforeEach
    void focusTheView() throws Exception {
        // Done on the event dispatch thread before every test, so the pane starts on the
        // "graphics" list that the row checks assume.
        SwingUtilities.invokeAndWait(() -> find(GuidoGraphics.class, "gvew00071").requestFocus());
    }

    /** The graphics list is empty again and so is the pane, so no test reads another's rows. */
    @AfterEach
    void clearTheGraphicsList() throws Exception {
        // X empties the named list; the wait needs both the list and the pane to be empty, so the
        // next test does not start while old rows remain.
        sel("Xgraphics");
        waitFor(() -> {
            try {
                return list("graphics").size() == 0 && rows().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Waits for the condition; while waiting, a read that meets a list being changed is retried. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 150 times at 100 ms, about 15 seconds in all; holds turns a RuntimeException
        // from the condition into false, so the poll goes on.
        for (int i = 0; i < 150 && !holds(condition); i++) {
            Thread.sleep(100);
        }
        // One last evaluation outside holds: a condition that is still false fails the assertion,
        // and one that still throws fails the test with its exception.
        assertTrue(condition.getAsBoolean());
    }

    private static boolean holds(BooleanSupplier condition) {
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Sends the SELECTION message, "\\n" and "\\r" written as in the server's input. */
    static void sel(String raw) {
        // The text is passed with its escapes unchanged; as the tests use it, the first letter
        // picks the message kind and a list or action name follows, as in "Lgraphics".
        server.command("sel " + raw);
    }

    /**
     * Searches the windows in Window.getWindows order and returns the first match, or null when
     * nothing matches.
     */
    static <T extends Component> T find(Class<T> type, String name) {
        for (Window w : Window.getWindows()) {
            T found = find(w, type, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends Component> T find(Component c, Class<T> type, String name) {
        // Depth-first: a matching container is returned before its children are searched, and a
        // null name matches any component of the type.
        if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The pane's rows: property name to value text. */
    static Map<String, String> rows() throws Exception {
        Map<String, String> result = new LinkedHashMap<String, String>();
        // The model is read on the event dispatch thread and its values are copied out, so the
        // caller gets a snapshot in table order; the checked exceptions of invokeAndWait are why
        // callers inside lambdas catch Exception.
        SwingUtilities.invokeAndWait(() -> {
            AbstractPropertyTableModel model = (AbstractPropertyTableModel)
                ((PropertyTable) pane.getWheelMouseComponent()).getModel();
            for (int i = 0; i < model.getPropertyCount(); i++) {
                Property p = model.getProperty(i);
                if (p != null) {
                    // String.valueOf turns a null value into the text "null", so an empty property
                    // never matches an expected number such as "12".
                    result.put(p.getName(), String.valueOf(p.getValue()));
                }
            }
        });
        return result;
    }

    /**
     * Passes once the row exists with exactly that text; a missing row gives null from get,
     * value.equals(null) is false, and the wait goes on.
     */
    static void waitForRow(String name, String value) throws Exception {
        waitFor(() -> {
            try {
                return value.equals(rows().get(name));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Whether a line of the server's log holds all the parts. */
    static boolean logHas(String... parts) {
        // All parts must appear in one and the same log line, not spread across lines.
        return server.getLog().stream().anyMatch(l -> {
            for (String p : parts) {
                if (!l.contains(p)) {
                    return false;
                }
            }
            return true;
        });
    }

    static SelectionList list(String name) {
        return SelectionListManager.getInstance().getList(name);
    }

    /**
     * Copies the list's nodes through forEach so that tests can index them with get.
     */
    static List<Object> nodes(String name) {
        List<Object> result = new ArrayList<Object>();
        list(name).forEach(result::add);
        return result;
    }

    @Test
    void selectionListsShowInThePropertiesPane() throws Exception {
        // the first node gives the rows, each value read over the list from the server
        sel("Lgraphics\\n" + POINT + "\\r" + STRING + "\\r" + TRIANGLE);
        waitForRow("x", "100.5");
        Map<String, String> rows = rows();
        assertEquals("12", rows.get("z"));
        assertEquals("4", rows.get("pointID"));
        // The grade row comes from the dfields field "grade:2.5|rock:ore", one of whose parts
        // shows as a row of its own.
        assertEquals("2.5", rows.get("grade"));
        // the point's and the string's IDs differ
        assertEquals("", rows.get("stringID"));

        // C with index 0 replaces the first node; here it is the point with x changed to 111, so
        // the x row moves from 100.5 to 111.
        sel("Cgraphics\\n0\\n" + POINT.replace("\\r", "\\n").replace("x=100.5", "x=111"));
        waitForRow("x", "111");
        // B makes the string the list's only node, so the rows now come from its fields.
        sel("Bgraphics\\n" + STRING.replace("\\r", "\\n"));
        waitForRow("length", "152.3");
        assertEquals("3", rows().get("segmentCount"));
        // an unknown type: a ProxyNode; the pane still reads the values over the list
        sel("Igraphics\\n1\\nDrillholeNode\\nDH7\\ndepth=120");
        waitFor(() -> list("graphics").size() == 2);
        assertTrue(nodes("graphics").get(1) instanceof SelectionList.ProxyNode);
        sel("Cgraphics\\n0\\n" + TRIANGLE.replace("\\r", "\\n"));
        waitForRow("x2", "10");
        assertEquals("12", rows().get("triangleId"));
        // X clears the list, and the pane is then expected to show no rows.
        sel("Xgraphics");
        waitFor(() -> {
            try {
                return rows().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    void aPropertySetFromBehindTheLicenceGateGoesToTheServer() throws Exception {
        // Loads the point alone, so the y and grade rows belong to it.
        sel("Bgraphics\\n" + POINT.replace("\\r", "\\n"));
        waitForRow("y", "200.25");
        AtomicReference<Property> y = new AtomicReference<Property>();
        AtomicReference<Property> grade = new AtomicReference<Property>();
        SwingUtilities.invokeAndWait(() -> {
            AbstractPropertyTableModel model = (AbstractPropertyTableModel)
                ((PropertyTable) pane.getWheelMouseComponent()).getModel();
            for (int i = 0; i < model.getPropertyCount(); i++) {
                if (model.getProperty(i) != null && "y".equals(model.getProperty(i).getName())) {
                    // unlicensed: the table edits nothing
                    assertFalse(model.isCellEditable(i, 1));
                    y.set(model.getProperty(i));
                }
                if (model.getProperty(i) != null && "grade".equals(model.getProperty(i).getName())) {
                    grade.set(model.getProperty(i));
                }
            }
        });
        // what the table's editor would do
        y.get().setValue("250.75");
        // Setting the value on the Property object itself, not through the table, is enough to log
        // a RUN APP request naming the property, its new value and the list's context.
        waitFor(() -> logHas("RUN APP", "SET PROPERTY ON SELECTION LIST", "property=\"y\"",
            "value=\"250.75\"", "context=\"graphics\""));
        // an element of an array property: the point's own element is set
        SwingUtilities.invokeAndWait(() -> grade.get().setValue("3.1"));
        // The element set through the grade row is logged under the property "dfields", not
        // "grade", together with its new value.
        waitFor(() -> logHas("NodeManager in", "\\nS\\n", "property=\"dfields\"", "value=\"3.1\""));
    }

    @Test
    void theContextMenuOffersTheItemsAndActionsOfTheSelection() throws Exception {
        // R registers a node action from a name, a true or false line and its conditions: JOIN
        // STRINGS needs StringNode types and at least two nodes, DELETE SELECTION at least one
        // node.
        sel("RJOIN STRINGS\\nfalse\\ntypes=StringNode;min=2");
        sel("RDELETE SELECTION\\ntrue\\nmin=1");
        sel("Lgraphics\\n" + POINT + "\\r" + STRING);
        // Waiting on both the list size and the action means the menu is asked for only after both
        // kinds of message have taken effect.
        waitFor(() -> list("graphics").size() == 2
            && NodeActionManager.getInstance().getAction("DELETE SELECTION") != null);
        GuidoDocumentPane documents = find(ClientManager.getMainFrame(), GuidoDocumentPane.class, null);
        AtomicReference<GuidoPopupMenu> menu = new AtomicReference<GuidoPopupMenu>();
        // getContextMenu is called on the event dispatch thread; its items are then keyed by their
        // text for lookup.
        SwingUtilities.invokeAndWait(() -> menu.set(documents.getContextMenu()));
        Map<String, JMenuItem> items = new LinkedHashMap<String, JMenuItem>();
        for (Component c : menu.get().getComponents()) {
            if (c instanceof JMenuItem) {
                items.put(((JMenuItem) c).getText(), (JMenuItem) c);
            }
        }
        // a point first: its mode's item; not all strings: no join
        assertTrue(items.containsKey("Edit point"));
        // The string is the second node, so its own mode item is not offered.
        assertFalse(items.containsKey("Edit string"));
        assertFalse(items.containsKey("JOIN STRINGS"));
        // Clicking the item sends the action to the server with the graphics context, which the
        // log check confirms.
        SwingUtilities.invokeAndWait(() -> items.get("DELETE SELECTION").doClick());
        waitFor(() -> logHas("RUN APP", "DELETE SELECTION\\n{", "context=\"graphics\""));

        // K drops DELETE SELECTION, which was registered with true, while JOIN STRINGS, registered
        // with false, stays.
        sel("K");
        waitFor(() -> NodeActionManager.getInstance().getAction("DELETE SELECTION") == null);
        assertNotNull(NodeActionManager.getInstance().getAction("JOIN STRINGS"));
    }

    @Test
    void eachSelectionMessageChangesItsList() throws Exception {
        sel("Aparsed\\nPointNode\\npit\\n1\\n0\\n4");
        sel("Aparsed\\nStringNode\\npit\\n7");
        sel("Iparsed\\n1\\nTriangleNode\\ntopo\\n12\\nS1\\nT1");
        waitFor(() -> list("parsed").size() == 3);
        List<Object> nodes = nodes("parsed");
        assertTrue(nodes.get(0) instanceof PointNode);
        assertTrue(nodes.get(1) instanceof TriangleNode);
        assertTrue(nodes.get(2) instanceof StringNode);

        // C at index 0 turns the point into a StringNode while the list keeps its three nodes.
        sel("Cparsed\\n0\\nStringNode\\npit\\n8");
        waitFor(() -> nodes("parsed").get(0) instanceof StringNode);
        // B leaves only this node; its unknown type becomes a ProxyNode whose data has the escaped
        // line breaks turned into real ones.
        sel("Bparsed\\nMysteryNode\\nM1\\nshape=round");
        waitFor(() -> list("parsed").size() == 1);
        SelectionList.ProxyNode proxy = (SelectionList.ProxyNode) nodes("parsed").get(0);
        assertEquals("MysteryNode", proxy.type);
        assertEquals("M1\nshape=round", proxy.data);
        sel("Lparsed\\nPointNode\\rpit\\n1\\n0\\n4\\nx=3\\rStringNode\\rpit\\n7");
        waitFor(() -> list("parsed").size() == 2);

        // D: each node sets the property through NodeManager
        sel("Dparsed\\nx\\n42.5");
        waitFor(() -> logHas("NodeManager in", "\\nS\\n", "property=\"x\"", "value=\"42.5\""));

        // a node's long key reaches the server whole
        sel("Bparsed\\nPlotTableNode\\n5000000000\\n1\\n2\\npenStyle=dash");
        // 5000000000 is above Integer.MAX_VALUE, 2147483647, yet the node is still built;
        // penStyle=dash shows that its fields were read.
        waitFor(() -> nodes("parsed").get(0) instanceof PlotTableNode);
        assertEquals("dash", ((PlotTableNode) nodes("parsed").get(0)).getPenStyle());

        // L with nothing after the line break empties the list, as X does below.
        sel("Lparsed\\n");
        waitFor(() -> list("parsed").size() == 0);
        sel("Aparsed\\nStringNode\\npit\\n7");
        waitFor(() -> list("parsed").size() == 1);
        sel("Xparsed");
        waitFor(() -> list("parsed").size() == 0);

        // An R whose last line is empty still registers the action, and the following K removes it
        // again.
        sel("RPARSED ACTION\\ntrue\\n");
        waitFor(() -> NodeActionManager.getInstance().getAction("PARSED ACTION") != null);
        sel("K");
        waitFor(() -> NodeActionManager.getInstance().getAction("PARSED ACTION") == null);
    }

    @Test
    void aMalformedSelectionMessageIsDroppedAndTheNextOneIsRead() throws Exception {
        sel("Amalformed\\nPointNode\\npit\\n1\\n0\\n4");
        // The index "one" is not a number, so this insertion adds nothing.
        sel("Imalformed\\none\\nStringNode\\npit\\n7");
        // An A with only a list name and no node adds nothing either.
        sel("Amalformed");
        sel("Amalformed\\nStringNode\\npit\\n9");
        // Two nodes means both malformed messages were dropped and the message after them was
        // still read.
        waitFor(() -> list("malformed").size() == 2);
        assertTrue(nodes("malformed").get(1) instanceof StringNode);
    }
}
