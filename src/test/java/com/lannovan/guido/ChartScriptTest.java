package com.lannovan.guido;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.gui.DocumentFrame;

import java.io.File;

import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The chart scripts the server sends a chart: a histogram with its bins, axes and title, and a dataset
 * the chart refuses.
 */
class ChartScriptTest {

    /** The client of the stand-in server, started unless another test class already did. */
    @BeforeAll
    static void startClient() throws Exception {
        ClientFixture.server();
    }

    @Test
    void histogramScriptDrawsItsBinsAndAMalformedBinIsRefused() {
        // In the client the chart is the content of a document frame, whose tab takes the title.
        GuidoChart chart = new GuidoChart();
        DocumentFrame frame = new DocumentFrame(chart, "chart1", "Chart");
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

        GuidoChartPanel drawn = chart.masterChart;
        assertThrows(NumberFormatException.class, () -> chart.parseStatusString(
                "newChart;settings=chartType=XY;dataset=settings=SeriesType=Histogram:grade=0=x=3;end="));
        assertSame(drawn, chart.masterChart);
    }
}
