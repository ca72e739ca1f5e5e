/*
 * Two parts share this class. The editor tab's constructor fills the superclass's samples from the
 * first series settings and lays out five rows of label, control and button, and
 * updatePlotProperties writes the edits back to the renderer and to those settings. The static
 * helpers are getShape, which builds marker shapes from names, and patternToDashes, which turns
 * line style text into dash arrays. The editor uses getShape both to show the stored symbol and to
 * rebuild it at the spinner's size, so only the symbol's name passes from the chooser to the plot.
 */
package com.lannovan.guido;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.layout.LCBLayout;
import org.jfree.ui.StrokeSample;

/**
 * Style tab of a variogram chart: colour, line, marker symbol and size of the experimental
 * variogram, the chart's first series. It also builds the marker symbols and line dash patterns
 * the charts use.
 */
class VGChartStyleEditor extends ChartStyleEditor {

	/** Every marker name getShape knows. */
	static final String[] MARKERS = {
		"*", "X", "+", ".", "O", "(*)", "(.)", "(+)", "(x)", "(O)", "[]", "[*]", "[x]",
		"<>", "<*>", "<+>", "/\\", "/*\\", "|>", "|*>", "<|", "<*|", "\\/", "\\*/", "|", "/", "\\"};

	/**
	 * Size in pixels the marker is built at when the edits are applied; the symbol row shows its
	 * samples at size 5.
	 */
	JSpinner markerSize;
	JCheckBox drawLines;

	public VGChartStyleEditor(GuidoChart chart, Plot plot, JTabbedPane tabs) {
		super(chart, plot, tabs, 0, false);

		GuidoChart.SeriesSettings settings = theChart.seriesSettings.elementAt(0);
		// Without a stored symbol the default is "(*)" at size 4, which also gives the spinner its
		// start value.
		ShapeSample symbol = (settings.symbol != null) ? settings.symbol : getShape("(*)", 4f);
		// Rebuilt at size 5 so the row looks the same whatever size is stored; only the name is
		// taken from the stored symbol.
		shapeSample = getShape(symbol.getName(), 5f);
		availableShapeSamples = new ShapeSample[MARKERS.length];
		for (int i = 0; i < MARKERS.length; i++)
			availableShapeSamples[i] = getShape(MARKERS[i], 5f);
		availableStrokeSamples = new StrokeSample[] {
			new StrokeSample(new BasicStroke(1f)), new StrokeSample(new BasicStroke(2f)),
			new StrokeSample(new BasicStroke(3f)) };

		setLayout(new BorderLayout());
		JPanel interior = new JPanel(new LCBLayout(6));
		interior.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

		interior.add(translatedLabel("Colour"));
		interior.add(paintSample);
		interior.add(selectButton("Paint"));

		interior.add(translatedLabel("Line weight"));
		interior.add(strokeSample);
		interior.add(selectButton("Stroke"));

		drawLines = new JCheckBox("", settings.lines);
		interior.add(translatedLabel("Lines"));
		interior.add(drawLines);
		// Empty labels fill the third column where a row has no select button, keeping three
		// components per row for LCBLayout.
		interior.add(new JLabel(""));

		interior.add(translatedLabel("Marker symbol"));
		interior.add(shapeSample);
		interior.add(selectButton("Shape"));

		// The spinner's range is 1..30, so a stored size outside it is brought inside.
		int size = Math.max(1, Math.min(30, (int) symbol.getSymbolSize()));
		// For instance a stored 4.7 truncates to 4, 0.5 truncates to 0 and is raised to 1, and 45
		// is lowered to 30.
		markerSize = new JSpinner(new SpinnerNumberModel(size, 1, 30, 1));
		// The wrapper keeps the spinner at its preferred width on the left instead of stretching
		// it across the column.
		JPanel wrapper = new JPanel(new BorderLayout());
		wrapper.add(markerSize, BorderLayout.WEST);
		interior.add(translatedLabel("Marker size"));
		interior.add(wrapper);
		interior.add(new JLabel(""));

		addTab(tabs, "Variogram", interior);
	}

	/**
	 * Applies colour and line, then the symbol and lines setting, and keeps them in the chart's
	 * first series settings, which every experimental variogram series shares, so a redrawn chart
	 * keeps them.
	 */
	public void updatePlotProperties(Plot plot) {
		super.updatePlotProperties(plot);
		// Without a renderer only the superclass's settings are applied, and the series settings
		// stay as they were.
		if (renderer == null)
			return;

		// The spinner model holds Integers, so the cast holds; the symbol is rebuilt at this size
		// from the name the symbol row currently shows.
		int size = (Integer) markerSize.getValue();
		ShapeSample symbol = getShape(shapeSample.getName(), size);
		renderer.setSeriesShape(0, symbol.getShape());
		// Fill and line visibility are set only on an XYLineAndShapeRenderer; other renderers get
		// just the shape.
		if (renderer instanceof XYLineAndShapeRenderer) {
			((XYLineAndShapeRenderer) renderer).setSeriesShapesFilled(0, symbol.getFill());
			((XYLineAndShapeRenderer) renderer).setSeriesLinesVisible(0, drawLines.isSelected());
		}

		GuidoChart.SeriesSettings settings = theChart.seriesSettings.elementAt(0);
		settings.symbol = symbol;
		settings.lines = drawLines.isSelected();
		settings.primaryColour = toColour(paintSample.getPaint());
		settings.stroke = strokeSample.getStroke();
	}

	/**
	 * Builds a marker symbol of the given size (its width in pixels), centred on the origin.
	 * Single characters are line symbols: "*", "X", "+", "|", "/", "\", a filled dot "." and a
	 * circle "O". Two or more characters are an outline with an optional mark inside: "(..)"
	 * circle, "[..]" square, "<..>" diamond, "/..\" and "\../" triangles pointing up and down,
	 * "|..>" and "<..|" triangles pointing right and left. Inside, "*" fills the outline and ".",
	 * "+", "x" and "O" add a dot, plus, cross or circle. An unknown name gives "(*)".
	 */
	static ShapeSample getShape(String marker, float size) {
		// r is half the size, so the outlines span -r..r on each axis; size 5 gives r = 2.5 and a
		// 5 by 5 shape.
		float r = size / 2f;
		GeneralPath path = new GeneralPath();
		boolean fill = false;

		// Every fallback recurses with "(*)", which always resolves, so the recursion is one level
		// deep; the sample returned then carries the name "(*)", not the unknown name.
		if (marker == null)
			return getShape("(*)", size);
		if (marker.length() == 1) {
			switch (marker.charAt(0)) {
			case '*':
				addPlus(path, r);
				// 0.7 × √2 ≈ 0.99, so the diagonal arm ends lie about r from the centre, as the
				// plus arms do.
				addCross(path, r * 0.7f);
				break;
			case 'X':
				addCross(path, r);
				break;
			case '+':
				addPlus(path, r);
				break;
			case '.':
				// The dot is 2r/3 across and is the only single-character symbol that is filled.
				path.append(new Ellipse2D.Float(-r / 3f, -r / 3f, 2 * r / 3f, 2 * r / 3f), false);
				fill = true;
				break;
			case 'O':
				path.append(new Ellipse2D.Float(-r, -r, 2 * r, 2 * r), false);
				break;
			case '|':
				path.append(new Line2D.Float(0f, -r, 0f, r), false);
				break;
			case '/':
				// Java2D's y axis points down, so this runs from lower left to upper right on
				// screen.
				path.append(new Line2D.Float(-r, r, r, -r), false);
				break;
			case '\\':
				path.append(new Line2D.Float(-r, -r, r, r), false);
				break;
			default:
				return getShape("(*)", size);
			}
			return new ShapeSample(path, fill, marker, size);
		}

		// ends is the first and last character and inner is what lies between: "[x]" gives "[]"
		// and "x", while "<>" gives "<>" and an empty inner, a plain diamond.
		String ends = marker.substring(0, 1) + marker.substring(marker.length() - 1);
		String inner = marker.substring(1, marker.length() - 1);
		// With y down, the apex (0, -r) of "/\" points up on screen and the apex (0, r) of "\/"
		// points down.
		if (ends.equals("()"))
			path.append(new Ellipse2D.Float(-r, -r, 2 * r, 2 * r), false);
		else if (ends.equals("[]"))
			path.append(new Rectangle2D.Float(-r, -r, 2 * r, 2 * r), false);
		else if (ends.equals("<>"))
			addPolygon(path, new float[] { 0f, -r, r, 0f, 0f, r, -r, 0f });
		else if (ends.equals("/\\"))
			addPolygon(path, new float[] { 0f, -r, r, r, -r, r });
		else if (ends.equals("\\/"))
			addPolygon(path, new float[] { 0f, r, r, -r, -r, -r });
		else if (ends.equals("|>"))
			addPolygon(path, new float[] { -r, -r, r, 0f, -r, r });
		else if (ends.equals("<|"))
			addPolygon(path, new float[] { r, -r, -r, 0f, r, r });
		else
			return getShape("(*)", size);

		// Inner marks go into the outline's path. "*" fills the whole outline, and the other marks
		// are drawn over it. "x" is matched ignoring case, so "[X]" is a cross too, and any other
		// inner text gives "(*)". At size 5, "[x]" is a 5 by 5 square with cross arms reaching
		// ±1.25.
		if (inner.equals("*"))
			fill = true;
		else if (inner.equals("."))
			path.append(new Ellipse2D.Float(-r / 5f, -r / 5f, 2 * r / 5f, 2 * r / 5f), false);
		else if (inner.equals("+"))
			addPlus(path, r / 2f);
		else if (inner.equalsIgnoreCase("x"))
			addCross(path, r / 2f);
		else if (inner.equals("O"))
			path.append(new Ellipse2D.Float(-r / 2f, -r / 2f, r, r), false);
		else if (inner.length() > 0)
			return getShape("(*)", size);
		return new ShapeSample(path, fill, marker, size);
	}

	private static void addPlus(GeneralPath path, float r) {
		path.append(new Line2D.Float(-r, 0f, r, 0f), false);
		path.append(new Line2D.Float(0f, -r, 0f, r), false);
	}

	private static void addCross(GeneralPath path, float r) {
		path.append(new Line2D.Float(-r, -r, r, r), false);
		path.append(new Line2D.Float(-r, r, r, -r), false);
	}

	/** A closed outline through the points x0, y0, x1, y1, ... */
	private static void addPolygon(GeneralPath path, float[] points) {
		// Built as its own closed path and appended unconnected, so it doesn't join onto a line
		// from an earlier append.
		GeneralPath polygon = new GeneralPath();
		polygon.moveTo(points[0], points[1]);
		for (int i = 2; i < points.length; i += 2)
			polygon.lineTo(points[i], points[i + 1]);
		polygon.closePath();
		path.append(polygon, false);
	}

	/**
	 * Turns a line style, as StringLineStyles names them, into a BasicStroke dash array; null is a
	 * solid line. The style is drawn literally: "-" is a dash of 10, "." a dot of 5, a space a gap
	 * of 10, and marks not followed by a space are followed by a gap of 5. The style repeats, so
	 * dashes at its end that repeat those at its start are the next repeat ("-.-" is "-.").
	 * "center" and "phantom" are long dash and one or two dots. null, "", and dashes only ("---")
	 * are solid.
	 */
	static float[] patternToDashes(String pattern) {
		if (pattern == null)
			return null;
		// The named styles are checked before the parsing, which would skip all their characters
		// and return null.
		if (pattern.equals("center"))
			return new float[] { 40, 10, 10, 10 };
		if (pattern.equals("phantom"))
			return new float[] { 40, 10, 10, 10, 10, 10 };

		// lead counts the leading dashes; a style made only of dashes returns null here.
		int lead = 0;
		while (lead < pattern.length() && pattern.charAt(lead) == '-')
			lead++;
		if (lead == pattern.length())
			return null;
		String period = pattern;
		// Trailing dashes equal to the leading run are dropped only when the style is longer than
		// both runs together, so the runs don't overlap: "---.---" becomes "---." and gives {30,
		// 5, 5, 5}.
		if (lead > 0 && pattern.endsWith(pattern.substring(0, lead)) && pattern.length() > 2 * lead)
			period = pattern.substring(0, pattern.length() - lead);

		ArrayList<Float> dashes = new ArrayList<Float>();
		int i = 0;
		while (i < period.length()) {
			char c = period.charAt(i);
			// A run of dashes is one mark of 10 per dash, and each dot is its own mark of 5:
			// "-.-", with period "-.", gives 10, gap 5, 5, gap 5.
			if (c == '-' || c == '.') {
				float on = 0f;
				if (c == '-') {
					while (i < period.length() && period.charAt(i) == '-') {
						on += 10f;
						i++;
					}
				} else {
					on = 5f;
					i++;
				}
				dashes.add(on);
				if (i >= period.length() || period.charAt(i) != ' ')
					dashes.add(5f);
			} else if (c == ' ') {
				float off = 0f;
				while (i < period.length() && period.charAt(i) == ' ') {
					off += 10f;
					i++;
				}
				// A gap follows a mark; spaces at the start of a style, before any mark, are
				// dropped.
				if (dashes.size() % 2 == 1)
					dashes.add(off);
				else if (dashes.size() > 0)
					dashes.set(dashes.size() - 1, dashes.get(dashes.size() - 1) + off);
			} else {
				// Other characters add nothing, but the mark before them has already taken its gap
				// of 5, so in "-x " the spaces lengthen that gap: {10, 15}.
				i++;
			}
		}
		// Each mark adds its length and then exactly one gap, so the array alternates on and off
		// and has an even length; a style with no marks is solid.
		if (dashes.isEmpty())
			return null;
		float[] result = new float[dashes.size()];
		for (int j = 0; j < result.length; j++)
			result[j] = dashes.get(j);
		return result;
	}
}
