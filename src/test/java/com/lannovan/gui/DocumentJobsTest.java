/*
 * Sends GUI commands to the client as the server would, in the form "gui TYPE|args". The args are
 * key=value lines joined by a literal backslash-n. The helpers look documents up on the Swing
 * thread and poll with waitFor until the client has acted. Each test uses its own view names and
 * destroys its views, so the main frame's document pane is left as it was found. Tests that build
 * a frame with a Tcl script close it in a finally block. Closing also makes the main frame active
 * again, so later commands reach it.
 */
package com.lannovan.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.docking.DockingManager;
import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.guido.GuidoChart;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoGraphics;
import com.lannovan.guido.GuidoHTMLPane;
import com.lannovan.stubserver.StubServer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.jfree.chart.plot.XYPlot;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The document jobs through the client of the test JVM and its stand-in server
 * (ClientFixture): the graphics views the server opens, activates, renames, docks and destroys
 * in the main frame's document pane, a document pane's HTML page, and a chart the server draws,
 * toggles and closes over its BASICSTATSCHART channel.
 */
class DocumentJobsTest {

    private static StubServer server;
    /**
     * The client's main frame; its document pane holds the graphics views.
     */
    private static GuidoFrame main;

    @BeforeAll
    static void startClient() throws Exception {
        server = ClientFixture.server();
        main = (GuidoFrame) ClientManager.getMainFrame();
    }

    /**
     * Polls for up to ten seconds, then flushes the Swing queue and checks once more. A false
     * condition fails only after the wait, and the final check sees any Swing update still
     * pending.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(condition.getAsBoolean());
    }

    static boolean logHas(String part) {
        // Waits up to ten seconds for a log line containing the part.
        return server.waitForLog(part, 10000);
    }

    /** The document of the graphics view, looked up on the Swing thread as the client does. */
    static DocumentFrame view(String name) {
        return document("graphics", name);
    }

    static DocumentFrame document(String context, String name) {
        // The lookup runs on the Swing thread, and the AtomicReference carries its result back
        // out.
        AtomicReference<DocumentFrame> doc = new AtomicReference<DocumentFrame>();
        try {
            SwingUtilities.invokeAndWait(() -> doc.set(DocumentManager.getDocument(context, name)));
        } catch (Exception e) {
            // Checked exceptions are wrapped so that view and document can be used inside
            // BooleanSupplier lambdas.
            throw new AssertionError(e);
        }
        return doc.get();
    }

    /** Disposes a frame of the test; the main frame is the active one again. */
    static void close(GuidoFrame frame) throws Exception {
        SwingUtilities.invokeAndWait(frame::disposeFrame);
        // Restores the main frame as the active one, so later tests start from it.
        ClientManager.setActiveFrame(main);
    }

    static void gui(String type, String args) throws Exception {
        server.command("gui " + type + "|" + args);
    }

    /** The server opens the graphics views (each waited for). */
    static void open(String... views) throws Exception {
        for (String v : views) {
            // One command per view, each naming the graphics context.
            gui("NEW GRAPHICS VIEW", "context=graphics\\nview=" + v);
        }
        // Only the last view is waited for, relying on the views being opened in the order sent.
        waitFor(() -> view(views[views.length - 1]) != null);
    }

    /** The server destroys the graphics views. */
    static void destroy(String... views) throws Exception {
        // All the names go in one command, comma-separated in parentheses.
        gui("SIO DESTROY VIEW", "context=graphics\\nview=(" + String.join(",", views) + ")");
        waitFor(() -> view(views[views.length - 1]) == null);
    }

    @Test
    void newCopyAndSplitViewsLayOutBesideTheFirstAsTheLayoutReports() throws Exception {
        open("gvew00001");
        DocumentFrame first = view("gvew00001");
        // A new view opens in the main frame's pane, and its graphics component takes the view's
        // name.
        assertEquals(main, SwingUtilities.getWindowAncestor(first));
        assertEquals("gvew00001", find(first, GuidoGraphics.class).getName());

        // The split is placed relative to the first view, and the copy is made from it.
        gui("NEW GRAPHICS VIEW", "context=graphics\\nview=gvew00002\\naction=splitvertright\\nrefview=gvew00001");
        gui("NEW GRAPHICS VIEW", "context=graphics\\nview=gvew00003\\naction=copy\\nrefview=gvew00001");
        waitFor(() -> view("gvew00003") != null);
        assertTrue(view("gvew00003").isShowing());
        // the copy is a tab beside the first, the split lies to the right of them
        assertEquals(first.getParent(), view("gvew00003").getParent());
        // The split's left edge lies right of the first view's middle.
        assertTrue(SwingUtilities.convertPoint(view("gvew00002"), 0, 0, main).x
                > SwingUtilities.convertPoint(first, first.getWidth() / 2, 0, main).x);

        // The server asks for the layout, and the client replies with a ViewportLayout option.
        gui("SIO GET VIEWPORT LAYOUT", "context=graphics\\nview=gvew00001");
        // The layout names views by their digits only, without the gvew part.
        waitFor(() -> server.getOptions().getProperty("ViewportLayout", "").contains("00003"));
        String layout = server.getOptions().getProperty("ViewportLayout");
        // Both tabbed views are docked on ltDoc, and ltDoc is docked left of 00002.
        assertTrue(layout.contains("(dock_viewport \"00001\" \"on\" \"ltDoc\")"), layout);
        assertTrue(layout.contains("(dock_viewport \"00003\" \"on\" \"ltDoc\")"), layout);
        assertTrue(layout.contains("(dock_viewport \"ltDoc\" \"left\" \"00002\")"), layout);
        destroy("gvew00001", "gvew00002", "gvew00003");
    }

    @Test
    void activateRenameAndDockActOnTheNamedView() throws Exception {
        open("gvew00011", "gvew00012");
        gui("SIO ACTIVATE VIEW", "context=graphics\\nview=gvew00011");
        // Activating a view is reported back to the server.
        assertTrue(logHas("SIO VIEW ACTIVATED\\ncontext=graphics\\nview=gvew00011"));
        // The border is driven by the server's active_view status rather than by the activation
        // command.
        server.command("status active_view.graphics 00011");
        // The border sits on the graphics component's parent.
        JComponent border11 = (JComponent) find(view("gvew00011"), GuidoGraphics.class).getParent();
        JComponent border12 = (JComponent) find(view("gvew00012"), GuidoGraphics.class).getParent();
        waitFor(() -> border11.getBorder() instanceof LineBorder);
        assertEquals(new Color(30, 180, 70), ((LineBorder) border11.getBorder()).getLineColor());
        // The other view gets no line border.
        assertFalse(border12.getBorder() instanceof LineBorder);

        gui("SIO RENAME VIEW", "context=graphics\\nview=gvew00012\\naction=Section 12");
        // The new tab title comes from the action value.
        waitFor(() -> "Section 12".equals(view("gvew00012").getTabTitle()));

        gui("SIO DOCK VIEW", "context=graphics\\nview=gvew00012\\nrefview=gvew00011\\naction=below");
        // Docking below moves the view out of the first view's tab container.
        waitFor(() -> view("gvew00012").isShowing() && view("gvew00012").getParent() != view("gvew00011").getParent());
        assertTrue(SwingUtilities.convertPoint(view("gvew00012"), 0, 0, main).y
                > SwingUtilities.convertPoint(view("gvew00011"), 0, 0, main).y);
        destroy("gvew00011", "gvew00012");
    }

    @Test
    void destroyRemovesViewsAndTheViewMenuAsksTheServerToCopyAndDestroy() throws Exception {
        open("gvew00021", "gvew00022", "gvew00023", "gvew00024");
        // One view is destroyed alone and two as a list, which covers both command forms.
        gui("SIO DESTROY VIEW", "context=graphics\\nview=gvew00021");
        destroy("gvew00022", "gvew00023");
        assertNull(view("gvew00021"));
        assertNull(view("gvew00022"));

        DocumentFrame doc = view("gvew00024");
        DockingManager manager = main.getDocumentPane().getDockingManager();
        JPopupMenu menu = new JPopupMenu();
        // The view's customizer fills an empty popup menu, as the docking manager would do for it.
        SwingUtilities.invokeAndWait(() -> doc.getPopupMenuCustomizer().customizePopupMenu(menu, manager, doc, true));
        JMenuItem copy = (JMenuItem) menu.getComponent(0);
        JMenuItem close = (JMenuItem) menu.getComponent(1);
        assertEquals("Copy view", copy.getText());
        SwingUtilities.invokeAndWait(copy::doClick);
        // The client's own requests are logged with the prefix SSIGUI in -1.
        assertTrue(logHas("SSIGUI in -1\\nSIO COPY VIEW\\ncontext=graphics\\nview=gvew00024\\naction=copy"));
        assertEquals("Close", close.getText());
        // Close removes the view in the client and then reports the destruction to the server.
        SwingUtilities.invokeAndWait(close::doClick);
        assertNull(view("gvew00024"));
        assertTrue(logHas("SSIGUI in -1\\nSIO DESTROY VIEW\\ncontext=graphics\\nview=gvew00024"));
        // the views the server destroyed, alone or listed, are not sent back to it
        for (String v : new String[] {"gvew00021", "gvew00022", "gvew00023"}) {
            // Only a destroy that starts in the client carries the in -1 prefix.
            assertFalse(server.getLog().stream().anyMatch(l -> l.contains("in -1\\nSIO DESTROY VIEW\\ncontext=graphics\\nview=" + v)), v);
        }
    }

    @Test
    void aViewForAContextWithoutItsFrameWaitsForTheFrame() throws Exception {
        gui("NEW GRAPHICS VIEW", "context=plotting\\nview=pvew00001");
        // No frame exists for the plotting context yet, so after half a second the view must still
        // be missing.
        Thread.sleep(500);
        assertNull(document("plotting", "pvew00001"));
        // Builds a frame with the plotting context and a document pane; the pending view then
        // opens in it.
        SwingUtilities.invokeAndWait(() -> ClientManager.getGuidoInterp().interpret(
                "GuidoFrame plot_frame { $plot_frame setContext plotting; $plot_frame setSize 400 300;"
                + " GuidoDocumentPane plot_documents { } }; $plot_frame interact"));
        waitFor(() -> document("plotting", "pvew00001") != null);
        GuidoFrame plot = GuidoFrame.getFrameWithContext("plotting");
        // The view belongs to the new frame, not to the main one.
        assertEquals(plot, SwingUtilities.getWindowAncestor(document("plotting", "pvew00001")));
        close(plot);
    }

    @Test
    void aViewNameWithNoIdAfterItsZerosIsNotOpened() throws Exception {
        // The bad name is sent first. Waiting for gvew00040, sent after it, gives the client time
        // to act on both before checking.
        gui("NEW GRAPHICS VIEW", "context=graphics\\nview=gvew0000");
        open("gvew00040");
        assertNull(view("gvew0000"));
        destroy("gvew00040");
    }

    @Test
    void aDocumentPaneShowsItsHtmlPageFromTheResourcesAtOnce() throws Exception {
        GuidoHTMLPane mainPage = find(main.getDocumentPane(), GuidoHTMLPane.class);
        // The main frame's pane already shows its default page.
        assertTrue(mainPage.getText().contains("No data loaded"), mainPage.getText());
        SwingUtilities.invokeAndWait(() -> ClientManager.getGuidoInterp().interpret(
                "GuidoFrame html_frame { $html_frame setContext html; $html_frame setSize 400 300;"
                + " GuidoDocumentPane html_documents { $html_documents setDefaultDocument html/nodata.html } };"
                + " $html_frame interact"));
        GuidoFrame frame = GuidoFrame.getFrameWithContext("html");
        try {
            // One flush is enough: the page must show without any polling.
            SwingUtilities.invokeAndWait(() -> { });
            GuidoHTMLPane html = find(frame, GuidoHTMLPane.class);
            assertTrue(html.isShowing());
            assertTrue(html.getText().contains("No data loaded"), html.getText());
            // The default document is registered as DefaultDoc and cannot be hidden.
            assertFalse(document("html", "DefaultDoc").isHidable());
        } finally {
            close(frame);
        }
    }

    @Test
    void aServerChartTogglesGridLegendAndLabelsAndCloseRemovesIt() throws Exception {
        SwingUtilities.invokeAndWait(() -> ClientManager.getGuidoInterp().interpret(
                "GuidoFrame stats_frame { $stats_frame setContext statistics; $stats_frame setSize 500 400;"
                + " GuidoDocumentPane stats_documents { } }; $stats_frame interact"));
        GuidoFrame stats = GuidoFrame.getFrameWithContext("statistics");
        try {
            gui("NEW CHART VIEW", "context=statistics\\nview=chart7");
            // The client opens the BASICSTATSCHART channel for the view, and an accept must follow
            // the open in the log.
            waitFor(() -> {
                List<String> log = server.getLog();
                int open = log.indexOf("BASICSTATSCHART open chart7");
                return open >= 0 && log.subList(open, log.size()).contains("BASICSTATSCHART accept ");
            });
            // Titles the chart Grades and gives it one histogram series, grade, holding two items.
            server.command("chart chart7 newChart;context=statistics;settings=title=Grades|chartType=XY;type=2;"
                    + "dataset=settings=SeriesType=Histogram|Name=grade|XAxisLabel=Class|YAxisLabel=Count"
                    + ":grade=0=1=3|1=2=5;end=");
            waitFor(() -> document("statistics", "chart7") != null
                    && "Grades".equals(document("statistics", "chart7").getTabTitle()));
            GuidoChart chart = (GuidoChart) document("statistics", "chart7").getMainComponent();
            XYPlot plot = (XYPlot) chart.masterChart.getChart().getPlot();
            // A new chart shows its domain grid lines and its legend.
            assertTrue(plot.isDomainGridlinesVisible());
            assertNotNull(chart.masterChart.getChart().getLegend());
            // its pop-up menu offers to tile and to tab the charts
            List<String> commands = new ArrayList<String>();
            for (Component item : chart.masterChart.getPopupMenu().getComponents()) {
                if (item instanceof JMenuItem) {
                    commands.add(((JMenuItem) item).getActionCommand());
                }
            }
            assertTrue(commands.containsAll(List.of("TILE_COMMAND", "TAB_COMMAND")), commands.toString());

            // Three toggles in one command, each inverting its current state.
            server.command("chart chart7 toggleGrid;toggleLegend;toggleLabels;end");
            waitFor(() -> !plot.isDomainGridlinesVisible() && chart.masterChart.getChart().getLegend() == null
                    && plot.getRenderer(0).getBaseItemLabelsVisible());

            server.command("chart chart7 close;end");
            // Closing the chart removes its document.
            waitFor(() -> document("statistics", "chart7") == null);
        } finally {
            close(stats);
        }
    }

    /**
     * A depth-first search that returns the first component of the type, or null when none is
     * found.
     */
    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
