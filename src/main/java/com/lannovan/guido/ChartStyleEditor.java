/*
 * The constructor finds this tab's renderer by counting the style bits set before its index, then
 * reads series 0's paint and stroke into samples. The "Select..." buttons change only the samples,
 * and nothing reaches the chart until updatePlotProperties. Subclasses build their rows with
 * translatedLabel and selectButton and hand them to addTab. Before sending "Stroke" or "Shape", a
 * subclass must fill availableStrokeSamples, and for "Shape" also shapeSample and
 * availableShapeSamples.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.mlt.GuidoMLTHandler;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.util.ResourceBundleWrapper;
import org.jfree.ui.PaintSample;
import org.jfree.ui.StrokeChooserPanel;
import org.jfree.ui.StrokeSample;

/**
 * One tab of the "Styles" panel GuidoChartPanel adds to the standard chart editor: the colour,
 * line and symbol of one series of the chart. The buttons of a subclass's rows send the commands
 * "Paint", "Primary Paint", "Secondary Paint", "Stroke" and "Shape", which open a chooser and
 * update the matching sample; updatePlotProperties applies the samples when the editor is closed
 * with OK.
 */
abstract class ChartStyleEditor extends JPanel implements ActionListener {

	/** The standard chart editor's texts ("General", "Select...", ...). */
	protected static ResourceBundle localizationResources =
		ResourceBundleWrapper.getBundle("org.jfree.chart.editor.LocalizationBundle");

	/**
	 * The histogramType bit of each statistics style index: histogram, cumulative frequency,
	 * normal distribution, markers. The chart holds one dataset for each bit set, in this order.
	 */
	private static final int[] STYLE_BITS = { 2, 1, 8, 0x10 };

	/**
	 * The chart whose series is edited; its histogramType decides which renderer this tab uses.
	 */
	protected GuidoChart theChart;
	/** Which series of the chart this editor edits (see STYLE_BITS); 0 for the first. */
	protected int chartStyleIdx;
	/** The chart's histogramType when the editor was opened. */
	protected int histogramType;
	/** True for a histogram: a two-colour bar fill, and an outline colour and stroke. */
	protected boolean histogram;
	/** Renderer of the edited series; null if the plot is not an XY plot. */
	protected XYItemRenderer renderer;

	/** Line colour, or the bar outline colour of a histogram. */
	protected PaintSample paintSample;
	/** Top and bottom colours of the histogram bars. */
	protected PaintSample primaryPaintSample;
	protected PaintSample secondaryPaintSample;
	/** Line stroke, or the bar outline stroke of a histogram. */
	protected StrokeSample strokeSample;
	/** Marker symbol, set by a subclass that offers one. */
	protected ShapeSample shapeSample;
	/** Choices offered by "Stroke" and "Shape". */
	protected StrokeSample[] availableStrokeSamples;
	protected ShapeSample[] availableShapeSamples;

	/**
	 * Takes the samples' starting values from the series' renderer: the renderer of the dataset at
	 * the style's position among the datasets the chart has.
	 */
	public ChartStyleEditor(GuidoChart chart, Plot plot, JTabbedPane tabs, int chartStyleIdxIn, boolean histogramIn) {
		theChart = chart;
		chartStyleIdx = chartStyleIdxIn;
		histogram = histogramIn;
		// This is a copy taken once, so later changes to the chart's histogramType do not move
		// this editor to another renderer.
		histogramType = chart.histogramType;

		if (plot instanceof XYPlot) {
			// For example, with histogramType 10 (bits 2 and 8) and chartStyleIdx 2, bit 2 counts
			// and bit 1 does not, so rendererIdx is 1, the second renderer.
			int rendererIdx = 0;
			// The loop stops at the table's end, so an index above 3 counts only the four known
			// bits.
			for (int i = 0; i < chartStyleIdx && i < STYLE_BITS.length; i++) {
				if ((histogramType & STYLE_BITS[i]) != 0)
					rendererIdx++;
			}
			renderer = ((XYPlot) plot).getRenderer(rendererIdx);
		}

		// Black and a 1-pixel stroke are used whenever the renderer is not an AbstractRenderer.
		Paint paint = Color.black;
		Stroke stroke = new BasicStroke(1f);
		if (renderer instanceof AbstractRenderer) {
			// Only series 0 is read here, and only series 0 is written back in
			// updatePlotProperties.
			paint = ((AbstractRenderer) renderer).lookupSeriesPaint(0);
			stroke = ((AbstractRenderer) renderer).lookupSeriesStroke(0);
		}
		// For a gradient, paintSample keeps the gradient itself; choosePaint then starts from its
		// first colour through toColour.
		paintSample = new PaintSample(paint);
		strokeSample = new StrokeSample(stroke);
		// A gradient splits into its two colours for the histogram samples, while a plain colour
		// fills both samples.
		if (paint instanceof GradientPaint) {
			primaryPaintSample = new PaintSample(((GradientPaint) paint).getColor1());
			secondaryPaintSample = new PaintSample(((GradientPaint) paint).getColor2());
		} else {
			primaryPaintSample = new PaintSample(paint);
			secondaryPaintSample = new PaintSample(paint);
		}
	}

	/** Opens the chooser of the button's sample; a cancelled chooser leaves the sample as it is. */
	public void actionPerformed(ActionEvent event) {
		// These strings must match the commands given to selectButton; any other command does
		// nothing.
		String command = event.getActionCommand();
		if (command.equals("Paint"))
			choosePaint(paintSample);
		else if (command.equals("Primary Paint"))
			choosePaint(primaryPaintSample);
		else if (command.equals("Secondary Paint"))
			choosePaint(secondaryPaintSample);
		else if (command.equals("Stroke"))
			chooseStroke();
		else if (command.equals("Shape"))
			chooseShape();
	}

	private void choosePaint(PaintSample sample) {
		// showDialog returns null on cancel, which the check below relies on.
		Color colour = JColorChooser.showDialog(this, localizationResources.getString("Series_Paint"),
			toColour(sample.getPaint()));
		if (colour != null)
			sample.setPaint(colour);
	}

	private void chooseStroke() {
		// The panel starts from the current stroke and offers the subclass's choices.
		StrokeChooserPanel panel = new StrokeChooserPanel(strokeSample, availableStrokeSamples);
		int result = JOptionPane.showConfirmDialog(this, panel, localizationResources.getString("Stroke_Selection"),
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION)
			strokeSample.setStroke(panel.getSelectedStroke());
	}

	private void chooseShape() {
		JComboBox selector = new JComboBox(availableShapeSamples);
		// Draws the list entries as shape samples.
		selector.setRenderer(new ShapeSample(null, false, "", 0f));
		// Preselects the entry whose name matches the current symbol; if several match the last
		// one wins, and if none matches the combo box keeps its first entry.
		for (int i = 0; i < availableShapeSamples.length; i++) {
			if (availableShapeSamples[i].getName().equals(shapeSample.getName()))
				selector.setSelectedIndex(i);
		}
		// This title is fixed English text, unlike the bundle-based titles of the other choosers.
		int result = JOptionPane.showConfirmDialog(this, selector, "Marker symbol",
			JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (result == JOptionPane.OK_OPTION && selector.getSelectedItem() != null)
			shapeSample.setSample((ShapeSample) selector.getSelectedItem());
	}

	/** A gradient counts as its first colour. */
	static Color toColour(Paint paint) {
		if (paint instanceof Color)
			return (Color) paint;
		if (paint instanceof GradientPaint)
			return ((GradientPaint) paint).getColor1();
		// Any other paint, such as a texture, counts as black.
		return Color.black;
	}

	/** A label whose text is replaced by its translation when that arrives. */
	protected JLabel translatedLabel(String key) {
		// The label shows the key itself until the translation callback replaces its text.
		final JLabel label = new JLabel(key);
		ClientManager.getMLT().registerGuidoTranslation(key, new GuidoMLTHandler() {
			public void applyTranslatedText(String text) {
				label.setText(text);
			}
		});
		return label;
	}

	/** A "Select..." button that sends the given command to this editor. */
	protected JButton selectButton(String command) {
		JButton button = new JButton(localizationResources.getString("Select..."));
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	/**
	 * Puts the rows under a "General" border and adds them to tabs as a tab named by the
	 * translation of titleKey, once that arrives.
	 */
	protected void addTab(final JTabbedPane tabs, String titleKey, JPanel interior) {
		// The rows sit at the top of the bordered panel, so they keep their height when the tab
		// grows.
		JPanel general = new JPanel(new BorderLayout());
		general.setBorder(BorderFactory.createTitledBorder(localizationResources.getString("General")));
		general.add(interior, BorderLayout.NORTH);

		final JPanel appearance = new JPanel(new BorderLayout());
		appearance.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		appearance.add(general, BorderLayout.CENTER);

		// The tab is added only when the translation is applied, so tabs appear in the order their
		// translations arrive.
		ClientManager.getMLT().registerGuidoTranslation(titleKey, new GuidoMLTHandler() {
			public void applyTranslatedText(String text) {
				tabs.add(text, appearance);
			}
		});
	}

	/**
	 * Applies the samples to the series' renderer. A histogram gets its two colours as a gradient
	 * fill and a drawn outline; any other series gets the colour and stroke of its line.
	 */
	public void updatePlotProperties(Plot plot) {
		// Without an XY renderer there is nothing to apply.
		if (renderer == null)
			return;
		if (histogram) {
			// Both histogram samples are reduced to plain colours by toColour before they form the
			// gradient.
			renderer.setSeriesPaint(0, new GradientPaint(0f, 0f, toColour(primaryPaintSample.getPaint()),
				0f, 0f, toColour(secondaryPaintSample.getPaint())));
			renderer.setSeriesOutlinePaint(0, paintSample.getPaint());
			renderer.setSeriesOutlineStroke(0, strokeSample.getStroke());
			// The outline is switched on only for an XYBarRenderer; other renderers get the
			// outline paint and stroke, but this flag is left as it is.
			if (renderer instanceof XYBarRenderer)
				((XYBarRenderer) renderer).setDrawBarOutline(true);
		} else {
			// For a non-histogram series the primary and secondary samples are ignored.
			renderer.setSeriesPaint(0, paintSample.getPaint());
			renderer.setSeriesStroke(0, strokeSample.getStroke());
		}
	}
}
