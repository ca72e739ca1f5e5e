/*
 * Builds a two-row editor for line weight and colour. Each row holds a label, the superclass's
 * sample of the current value and a select button. Strokes of 1, 2 and 3 pixels are offered, and
 * the editor is added to the chart's tab pane as the Stability tab.
 */
package com.lannovan.guido;

import java.awt.BasicStroke;
import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jfree.chart.plot.Plot;
import org.jfree.layout.LCBLayout;
import org.jfree.ui.StrokeSample;

/**
 * Style tab of a stability chart: the colour and line weight of its first series.
 */
class StabilityChartStyleEditor extends ChartStyleEditor {

	public StabilityChartStyleEditor(GuidoChart chart, Plot plot, JTabbedPane tabs) {
		super(chart, plot, tabs, 0, false);

		availableStrokeSamples = new StrokeSample[] {
			new StrokeSample(new BasicStroke(1f)), new StrokeSample(new BasicStroke(2f)),
			new StrokeSample(new BasicStroke(3f)) };

		setLayout(new BorderLayout());
		JPanel interior = new JPanel(new LCBLayout(2));
		interior.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		interior.add(translatedLabel("Line weight"));
		interior.add(strokeSample);
		interior.add(selectButton("Stroke"));

		interior.add(translatedLabel("Colour"));
		interior.add(paintSample);
		interior.add(selectButton("Paint"));

		addTab(tabs, "Stability", interior);
	}
}
