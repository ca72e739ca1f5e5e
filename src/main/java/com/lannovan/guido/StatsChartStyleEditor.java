/*
 * Builds one tab of the stats chart style editor for the series selected by chartStyleIdx, which
 * also picks the tab title from "Histogram", "Cumulative Frequency", "Normal Distribution" or
 * "Markers". The constructor fills the inherited paint and stroke samples from series 0 of the
 * renderer. It then lays out label, sample and button rows, and registers translation handlers
 * that set the label texts and add the tab once its translated title arrives. When chartStyleIdx
 * is 1 it also adds display-style and marker controls. For that case, updatePlotProperties applies
 * those controls to the plot, sends them to the server and stores them in the chart's series
 * settings.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.TimedOutException;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.layout.LCBLayout;
import org.jfree.ui.PaintSample;
import org.jfree.ui.StrokeSample;

// Defines the tab panel for a sub-panel of the stats chart style editor.
class StatsChartStyleEditor extends ChartStyleEditor {
	JComboBox markerType;
	/**
	 * Created only when chartStyleIdx is 1, and updatePlotProperties uses a non-null value to tell
	 * that the marker controls exist.
	 */
	JSpinner markerSize;
	JComboBox displayType;
	/**
	 * Holds the translated text of the "Line" option once its handler has run.
	 * updatePlotProperties compares the selected combo item with it to decide whether markers are
	 * shown.
	 */
	String translatedLine = "";
	
	// Defines the tab panel for a sub-panel of the stats chart style editor.
	public StatsChartStyleEditor(GuidoChart chart, Plot plot, JTabbedPane tabs, int chartStyleIdxIn, boolean histogram) {
		
		// Initialize the superclass
		super( chart,  plot,  tabs,  chartStyleIdxIn,  histogram);
		
		// There are 27 marker codes, and the loop below indexes exactly 27 entries, so the array
		// and the count must change together.
		String[] markers = {
				"*", "X", "+", ".", "O", "(*)", "(.)", "(+)", "(x)", "(O)", "[]", "[*]", "[x]",
				"<>", "<*>", "<+>", "/\\", "/*\\", "|>", "|*>", "<|", "<*|", "\\/", "\\*/", "|", "/", "\\"};
		availableShapeSamples = new ShapeSample[27];
		for (int i = 0; i < 27; i++)
			availableShapeSamples[i] = VGChartStyleEditor.getShape(markers[i], 5f);
			
		String[] labels = {"Histogram", "Cumulative Frequency", "Normal Distribution", "Markers"};

		if (plot instanceof XYPlot && histogramType != 0) {
			int seriesIndex = 0;
			
			if (chartStyleIdx == 1 && (chart.histogramType & 2) != 0)
				seriesIndex = 1;
			else if (chartStyleIdx == 2) {
				if ((chart.histogramType & 2) != 0)
					seriesIndex++;

				if ((chart.histogramType & 1) != 0)
					seriesIndex++;
			}
			
			// For the histogram tab the fill of series 0 is split. A gradient supplies separate
			// top and bottom colours, while a solid paint is used for both.
			if (chartStyleIdx == 0) {
				// histogram
				
				if (renderer.getSeriesPaint(0) instanceof GradientPaint) {
					primaryPaintSample = new PaintSample(((GradientPaint)renderer.getSeriesPaint(0)).getColor1());
					secondaryPaintSample = new PaintSample(((GradientPaint)renderer.getSeriesPaint(0)).getColor2());
				} else {
					primaryPaintSample = new PaintSample(renderer.getSeriesPaint(0));
					secondaryPaintSample = new PaintSample(renderer.getSeriesPaint(0));
				}
				// Histogram bars take their outline stroke and outline paint, and the other tabs
				// take the series line stroke and paint instead.
				strokeSample = new StrokeSample(renderer.getSeriesOutlineStroke(0));
				paintSample = new PaintSample(renderer.getSeriesOutlinePaint(0));
			} else {
				paintSample = new PaintSample(renderer.getSeriesPaint(0));
				strokeSample = new StrokeSample(renderer.getSeriesStroke(0));		
			}
		}
		setLayout(new BorderLayout());
		
		// Stroke samples
		availableStrokeSamples = new StrokeSample[3];
		availableStrokeSamples[0] = new StrokeSample(new BasicStroke(1f));
		availableStrokeSamples[1] = new StrokeSample(new BasicStroke(2f));
		availableStrokeSamples[2] = new StrokeSample(new BasicStroke(3f));
		
		JPanel general = new JPanel(new BorderLayout());
		general.setBorder(BorderFactory.createTitledBorder(localizationResources.getString("General")));

		// Each row adds three components (label, sample or control, button). An empty JLabel fills
		// the third column where a row has no button, which keeps the columns aligned.
		JPanel interior = new JPanel(new LCBLayout(6));
		interior.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		
		JButton button = null;
		
		// Only chartStyleIdx 1, the "Cumulative Frequency" entry in labels, gets the style combo
		// and the marker symbol and size rows.
		if (chartStyleIdx == 1) {
			String[] options = {"Line and Markers", "Line"};
			displayType = new JComboBox();
			
			// The preview shape is rebuilt from the stored symbol name at size 5. The real size
			// comes from the spinner.
			shapeSample = VGChartStyleEditor.getShape(theChart.seriesSettings.elementAt(1).symbol.getName(), 5f);
			final GuidoXYLineAndShapeRenderer lineRenderer = (GuidoXYLineAndShapeRenderer)renderer;
			
			// Both combo options are added by translation handlers in registration order, and each
			// handler re-selects the option. Index 1 ("Line") is chosen only when series 0 shapes
			// are explicitly hidden, otherwise index 0. Selecting index 1 before the second item
			// exists throws, and the empty catch ignores that.
			ClientManager.getMLT().registerGuidoTranslation("Line and Markers", new GuidoMLTHandler() {

				public void applyTranslatedText(String text) {
					displayType.addItem(text);
					
					try {
						displayType.setSelectedIndex(lineRenderer.getSeriesShapesVisible(0) != null && !lineRenderer.getSeriesShapesVisible(0) ? 1 : 0);
					} catch (Exception except) {
					}
				}
			});
			
			ClientManager.getMLT().registerGuidoTranslation("Line", new GuidoMLTHandler() {

				public void applyTranslatedText(String text) {
					displayType.addItem(text);
					// Recording the translated text lets updatePlotProperties recognise the "Line"
					// choice whatever language is used.
					translatedLine = text;
					
					try {
						displayType.setSelectedIndex(lineRenderer.getSeriesShapesVisible(0) != null && !lineRenderer.getSeriesShapesVisible(0) ? 1 : 0);
					} catch (Exception except) {
					}
				}
			});

			final JLabel variogramTrace = new JLabel("Style");			
			ClientManager.getMLT().registerGuidoTranslation("Style", new GuidoMLTHandler() {

				public void applyTranslatedText(String text) {
					variogramTrace.setText(text);
				}
			});
			interior.add(variogramTrace);
			interior.add(displayType);
			interior.add(new JLabel(""));	
			
			// The action command string tells this listener which sample the Select button edits.
			button = new JButton(localizationResources.getString("Select..."));
			button.setActionCommand("Shape");
			button.addActionListener(this);
			
			final JLabel markerSymbol = new JLabel("Marker symbol");			
			ClientManager.getMLT().registerGuidoTranslation("Marker symbol", new GuidoMLTHandler() {

				public void applyTranslatedText(String text) {
					markerSymbol.setText(text);
				}
			});
			interior.add(markerSymbol);
			interior.add(shapeSample);
			interior.add(button);
			
			// The spinner allows 1 to 30 in steps of 1, starting from the stored symbol size
			// truncated to an int. SpinnerNumberModel rejects a starting value outside that range.
			int size = (int)theChart.seriesSettings.elementAt(1).symbol.getSymbolSize();
			markerSize = new JSpinner(new SpinnerNumberModel(size, 1, 30, 1));
			
			final JLabel markerSizeLabel = new JLabel("Marker size");			
			ClientManager.getMLT().registerGuidoTranslation("Marker size", new GuidoMLTHandler() {

				public void applyTranslatedText(String text) {
					markerSizeLabel.setText(text);
				}
			});
			
			interior.add(markerSizeLabel);

			// The wrapper pins the spinner to the west so it keeps its preferred width instead of
			// stretching across the column.
			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.add(markerSize, BorderLayout.WEST);
			interior.add(wrapper);
			interior.add(new JLabel(""));	
		}

		// When histogramType is 16, the line weight row is left out.
		if (histogramType != 16) {
			final JLabel lineWeight = new JLabel("Line weight");			
			ClientManager.getMLT().registerGuidoTranslation("Line weight", new GuidoMLTHandler() {

				public void applyTranslatedText(String text) {
					lineWeight.setText(text);
				}
			});
			interior.add(lineWeight);
			button = new JButton(localizationResources.getString("Select..."));
			button.setActionCommand("Stroke");
			button.addActionListener(this);
			
			interior.add(strokeSample);
			interior.add(button);
		}
		
		final JLabel colour = new JLabel("Colour");			
		ClientManager.getMLT().registerGuidoTranslation("Colour", new GuidoMLTHandler() {

			public void applyTranslatedText(String text) {
				colour.setText(text);
			}
		});
		
		interior.add(colour);
		
		button = new JButton(localizationResources.getString("Select..."));
		button.setActionCommand("Paint");
		button.addActionListener(this);
		
		interior.add(paintSample);
		interior.add(button);
		
		// The top and bottom colour rows show primaryPaintSample and secondaryPaintSample. The
		// constructor sets these above only for chartStyleIdx 0 on an XYPlot with a non-zero
		// histogramType.
		if (histogram) {
			final JLabel topColour = new JLabel("Top colour");			
			ClientManager.getMLT().registerGuidoTranslation("Top colour", new GuidoMLTHandler() {

				public void applyTranslatedText(String text) {
					topColour.setText(text);
				}
			});
			interior.add(topColour);
			button = new JButton(localizationResources.getString("Select..."));
			button.setActionCommand("Primary Paint");
			button.addActionListener(this);
			
			interior.add(primaryPaintSample);
			interior.add(button);
			
			final JLabel bottomColour = new JLabel("Bottom colour");			
			ClientManager.getMLT().registerGuidoTranslation("Bottom colour", new GuidoMLTHandler() {

				public void applyTranslatedText(String text) {
					bottomColour.setText(text);
				}
			});
			interior.add(bottomColour);
			button = new JButton(localizationResources.getString("Select..."));
			button.setActionCommand("Secondary Paint");
			button.addActionListener(this);
			
			interior.add(secondaryPaintSample);
			interior.add(button);
		}
		
		general.add(interior, BorderLayout.NORTH);

		final JPanel appearance = new JPanel(new BorderLayout());
		appearance.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		appearance.add(general, BorderLayout.CENTER);
		
		// The tab is added only when this handler runs, under the translated title. labels is
		// indexed by chartStyleIdx, so it must be between 0 and 3.
		ClientManager.getMLT().registerGuidoTranslation(labels[chartStyleIdx], new GuidoMLTHandler() {

			public void applyTranslatedText(String text) {
				tabs.add(text, appearance);
			}
		});
	}

	// Update the properties on the plot
	public void updatePlotProperties(Plot plot) {
		// The common paint and stroke settings are applied by the superclass first. What follows
		// adds only the marker-specific changes.
		super.updatePlotProperties(plot);
		
		if (markerSize != null) {
			// Marker shape and fill go to renderer 1 of the plot, while marker visibility below is
			// set on this editor's own renderer.
			XYItemRenderer markerRenderer = ((XYPlot)plot).getRenderer(1);
			int useMarkerSize = (Integer)markerSize.getValue();
			// The shape is rebuilt from the chosen symbol name at the spinner size. For example, a
			// size of 8 gives the same symbol scaled to 8 instead of the preview's 5.
			markerRenderer.setSeriesShape(0, VGChartStyleEditor.getShape(shapeSample.getName(), useMarkerSize).getShape());
			((GuidoXYLineAndShapeRenderer)markerRenderer).setSeriesShapesFilled(0, shapeSample.getFill());
			
			// The server receives cdf_style as the combo index (0 for line and markers, 1 for
			// line), together with the marker name and size.
			DataBuffer buffer = ClientManager.getDataBufferFactory().create();
			
			buffer.setIntegerValue("cdf_style", displayType.getSelectedIndex());
			buffer.setStringValue("cdf_marker_style", shapeSample.getName());
			buffer.setIntegerValue("cdf_marker_size", (Integer)markerSize.getValue());
			
			// A timeout is only logged, and the local renderer and series settings are still
			// updated below.
			try {
				ExecServerFunction.exec("BasicStatisticsStyles", buffer);
			} catch (TimedOutException except) {
				System.err.println("Update Basic Statistics Styles: Timed out");				
			}
				
			// Matching against the translated "Line" text hides the markers. Any other selection
			// shows them.
			if (((String)displayType.getSelectedItem()).equals(translatedLine))
				((GuidoXYLineAndShapeRenderer)renderer).setSeriesShapesVisible(0, false);
			else
				((GuidoXYLineAndShapeRenderer)renderer).setSeriesShapesVisible(0, true);
			
			// These values are written to series settings element 1, which the constructor reads,
			// so a later editor opens with the values just applied.
			theChart.seriesSettings.elementAt(1).symbol = new ShapeSample(markerRenderer.getSeriesShape(0), shapeSample.getFill(),
					shapeSample.getName(), useMarkerSize);
			// The cast requires the paint sample to hold a Color, not another kind of Paint.
			theChart.seriesSettings.elementAt(1).primaryColour = (Color)paintSample.getPaint();
			theChart.seriesSettings.elementAt(1).stroke = strokeSample.getStroke();
		}
	}
}
