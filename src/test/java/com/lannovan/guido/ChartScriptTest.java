package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.gui.DocumentFrame;
import com.lannovan.gui.DocumentManager;
import com.lannovan.stubserver.StubServer;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The chart scripts the server sends a chart: a histogram with its bins, axes and title, a
 * dataset the chart refuses, and a variogram chart whose model is edited with the mouse.
 */
class ChartScriptTest {

    /** The client of the stand-in server, started unless another test class already did. */
    @BeforeAll
    static void startClient() throws Exception {
        // Called only to start the shared client and server; its return value is not needed here.
        ClientFixture.server();
    }

    @Test
    void histogramScriptDrawsItsBinsAndAMalformedBinIsRefused() {
        // In the client the chart is the content of a document frame, whose tab takes the title.
        GuidoChart chart = new GuidoChart();
        // The frame wraps the chart so the test can check that the script's title reaches the tab.
        DocumentFrame frame = new DocumentFrame(chart, "chart1", "Chart");
        // Steps are split by ';' and settings by '|'. A dataset's name follows ':', and its bins
        // are split by '|', each being three '='-separated numbers whose third is the height, as
        // the asserted heights 3 and 7 show; type=2 becomes histogramType.
        chart.parseStatusString("newChart;context=statistics;settings=title=Grades|chartType=XY;type=2;"
                + "dataset=settings=SeriesType=Histogram|Name=grade|XAxisLabel=Class|YAxisLabel=Count"
                + ":grade=0=1=3|1=2=7|2=3=4|3=4=1;end=");

        XYPlot plot = (XYPlot) chart.masterChart.getChart().getPlot();
        XYDataset bins = plot.getDataset(0);
        assertEquals("Grades", chart.masterChart.getChart().getTitle().getText());
        assertEquals("Grades", frame.getTabTitle());
        assertEquals(4, bins.getItemCount(0));
        assertEquals(3.0, bins.getYValue(0, 0));
        assertEquals(7.0, bins.getYValue(0, 1));
        // every bin lies inside the range axis, not only the first
        assertTrue(plot.getRangeAxis().getUpperBound() >= 7.0, "range axis ends at " + plot.getRangeAxis().getUpperBound());
        assertEquals(2, chart.histogramType);

        // The panel drawn before the bad script is kept, so assertSame can show that a refused
        // dataset leaves it in place.
        GuidoChartPanel drawn = chart.masterChart;
        // "x" stands where a bin needs a number, and the NumberFormatException leaves
        // parseStatusString uncaught.
        assertThrows(NumberFormatException.class, () -> chart.parseStatusString(
                "newChart;settings=chartType=XY;dataset=settings=SeriesType=Histogram:grade=0=x=3;end="));
        assertSame(drawn, chart.masterChart);
        // a category chart after the XY one
        chart.parseStatusString("newChart;settings=title=Counts|chartType=Category;end=");
        assertTrue(chart.masterChart.getChart().getPlot() instanceof CategoryPlot);
    }

    /**
     * A variogram chart script: the experimental points, a second relation, the model curve and
     * the model markers (nugget at 0, one structure at 30), as the panel's editing expects them.
     */
    static String variogram(String title, String type) {
        // numberRelations=4 matches the four datasets. Each point is lag=gamma= with an empty
        // third field, and the type argument fills the second chartType step; the tests pass an
        // empty one.
        return "newChart;context=variogram;numberRelations=4;settings=title=" + title + "|chartType=XY;chartType="
                + type + ";dataset=settings=SeriesType=Line Marker XY|XAxisLabel=Lag|YAxisLabel=Gamma"
                + ":experimental=10=0.4=|20=0.7=|30=0.9=|40=1.0=;dataset=settings=SeriesType=Line XY:pairs=10=0.4=|40=1.0="
                + ";dataset=settings=SeriesType=Line XY:model=0=0.1=|10=0.5=|20=0.8=|30=1.0=|40=1.0="
                + ";dataset=settings=SeriesType=Line Marker XY:structures=0=0.1=|30=0.9=;end=";
    }

    /** The server sends the styles a variogram chart reads, none of them listened to yet. */
    static void sendVariogramStyles(StubServer server) throws Exception {
        // These are the keys the chart reads; curr_chart_colour's 0, 0, 255 is what the blue
        // series paint in the variogram test checks.
        for (String status : new String[] {"curr_line_style ---", "curr_marker_style [*]",
                "curr_label_font_name Dialog", "curr_label_font_style 0", "curr_label_font_size 10",
                "curr_marker_size 6", "curr_line_weight 1", "curr_chart_colour {{0} {0} {255}}",
                "curr_label_font {Dialog 0 10}", "curr_line_drawing Lines"}) {
            server.command("status " + status);
        }
        // a key sent after them: once it is there, so are they
        List<String> fence = new CopyOnWriteArrayList<String>();
        ClientManager.getSharedInstance().registerStatusItem("styles_fence", new StatusItem() {
            public void updateStatus(String key, String value) {
                fence.add(value);
            }
            public void clearStatus(String key) {
            }
        });
        server.command("status styles_fence sent");
        // Waits up to ten seconds; if the fence never arrives, fence.get(0) throws and the test
        // fails there.
        for (int i = 0; i < 100 && fence.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("sent", fence.get(0));
    }

    @Test
    void aVariogramChartDrawsWithTheStylesTheServerSentBeforeIt() throws Exception {
        sendVariogramStyles(ClientFixture.server());
        GuidoChart chart = new GuidoChart();
        new DocumentFrame(chart, "vg1", "Chart");
        chart.parseStatusString(variogram("grade", ""));

        XYPlot plot = (XYPlot) chart.masterChart.getChart().getPlot();
        // One dataset for each relation; dataset 3 holds the two structure markers, at lags 0 and
        // 30.
        assertEquals(4, plot.getDatasetCount());
        assertEquals(Color.blue, plot.getRenderer(0).getSeriesPaint(0));
        assertEquals(2, plot.getDataset(3).getItemCount(0));
    }

    /** A left-button mouse event at the chart point (x, y) of the panel's plot. */
    static MouseEvent mouse(GuidoChartPanel panel, int id, double x, double y) {
        // Converts chart values to pixels within the screen data area, so the event lands on the
        // plotted point; this needs a laid-out area, which is why the drag test waits for a
        // positive width.
        XYPlot plot = (XYPlot) panel.getChart().getPlot();
        Rectangle2D area = panel.getScreenDataArea();
        return new MouseEvent(panel, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                (int) Math.round(plot.getDomainAxis().valueToJava2D(x, area, plot.getDomainAxisEdge())),
                (int) Math.round(plot.getRangeAxis().valueToJava2D(y, area, plot.getRangeAxisEdge())),
                1, false, MouseEvent.BUTTON1);
    }

    @Test
    void aVariogramModelMarkerDraggedWithTheMouseUpdatesTheServer() throws Exception {
        StubServer server = ClientFixture.server();
        sendVariogramStyles(server);
        // Building the frame is Swing work, so it runs on the event thread; the script gives the
        // frame the variogram context and a document pane to hold the chart view.
        SwingUtilities.invokeAndWait(() -> ClientManager.getGuidoInterp().interpret(
                "GuidoFrame vg_frame { $vg_frame setContext variogram; $vg_frame setSize 600 450;"
                + " GuidoDocumentPane vg_documents { } }; $vg_frame interact"));
        GuidoFrame frame = GuidoFrame.getFrameWithContext("variogram");
        try {
            server.command("gui NEW CHART VIEW|context=variogram\\nview=vgchart1");
            assertTrue(server.waitForLog("BASICSTATSCHART open vgchart1", 10000));
            // Looks for an accept only after the open entry, so an accept logged earlier in the
            // run is not taken for this one; after ten seconds it goes on regardless.
            for (int i = 0; i < 100; i++) {
                List<String> log = server.getLog();
                int open = log.indexOf("BASICSTATSCHART open vgchart1");
                if (log.subList(open, log.size()).contains("BASICSTATSCHART accept ")) {
                    break;
                }
                Thread.sleep(100);
            }
            server.command("chart vgchart1 " + variogram("grade", ""));
            GuidoChart chart = null;
            // Waits until the document exists, holds a chart panel and has a laid-out data area,
            // since mouse() works out pixels from that area.
            for (int i = 0; i < 100 && (chart == null || chart.masterChart == null
                    || chart.masterChart.getScreenDataArea().getWidth() <= 0); i++) {
                Thread.sleep(100);
                DocumentFrame doc = DocumentManager.getDocument("variogram", "vgchart1");
                chart = (doc == null) ? null : (GuidoChart) doc.getMainComponent();
            }
            GuidoChartPanel panel = chart.masterChart;
            // the structure marker at lag 30 is dragged to lag 25
            SwingUtilities.invokeAndWait(() -> {
                panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_PRESSED, 30, 0.9));
                panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_DRAGGED, 25, 0.9));
                panel.dispatchEvent(mouse(panel, MouseEvent.MOUSE_RELEASED, 25, 0.9));
            });
            // the new range, about 25, goes to the status and to the server's model
            assertTrue(server.waitForLog("StatusItem in U\\nvg_ranges\\n2", 10000));
            assertTrue(server.waitForLog("UpdateVariogram\\nclient_", 10000));
            // X1 starting with 2 confirms the range sent is the dragged lag of about 25 and not
            // the old 30.
            assertTrue(server.getLog().stream().anyMatch(l -> l.contains("UpdateVariogram") && l.contains("X1=\"2")));
        } finally {
            // Disposing the frame and making the main frame active again keeps the variogram frame
            // from staying active for later tests.
            SwingUtilities.invokeAndWait(frame::disposeFrame);
            ClientManager.setActiveFrame(ClientManager.getMainFrame());
        }
    }
}
