/*
 * Lets the user drag variogram model markers, which are the last dataset of the plot, and see the
 * model curve, the dataset before it, recomputed live in every docked chart of the same frame. A
 * press hit-tests a marker with findMarker and sets modelling. Each drag then moves the marker or
 * edits an anisotropy factor through moveMarker and redraws curves with updateCurve and
 * C_vg_gamma, and release or exit sends the marker set to the server with updateServer. Model
 * type, anisotropy mode, direction and factors are static, so every panel shares them, and
 * one-shot status items from ClientManager refresh them. The panel also adds Tile and Tab popup
 * commands that re-dock all frames, a custom Properties dialog with style tabs, variogram-specific
 * zoom resets and a dispose that drops chart and listener references.
 */
package com.lannovan.guido;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;
import com.smg.util.AbstractFileSystemView;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.StatusItem;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.DocumentFrame;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.TimedOutException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.editor.ChartEditorManager;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Expects its parent to be a GuidoChart; most handlers cast getParent() without checking.
 */
public class GuidoChartPanel extends ChartPanel {
	/**
	 * True from a press that hit a marker until release or exit; while set, drags edit markers
	 * instead of zooming, and the end of the gesture pushes the model to the server.
	 */
	boolean modelling = false;
	/**
	 * Action commands of the two added popup items, dispatched in actionPerformed.
	 */
	static String TILE_COMMAND = "TILE_COMMAND";
	static String TAB_COMMAND = "TAB_COMMAND";

    /**
     * Shared by all panels and created in the first constructor call from the anisotropy image
     * resource.
     */
    static Cursor anisotropyCursor = null;
    
	/**
	 * Model type codes read by C_vg_gamma; the current code arrives through the vg_type_int status
	 * item on each marker press. VGModel_NULL adds nothing for markers with a positive range.
	 */
	public static final int VGModel_NULL = 0;
	public static final int VG_EXPONENTIAL = 1;
	public static final int VG_SPHERICAL = 2;
	public static final int VG_GAUSSIAN = 3;
	public static final int VG_HOLE = 4;
	static int vgType = VGModel_NULL;

	/**
	 * Set when the anisotropy_editing status value equals "true"; while set, drags change a
	 * direction factor instead of moving a marker.
	 */
	static boolean anisotropy_editing = false;
	/**
	 * Direction of the chart being handled: 1 for a "semi-major: " title, 2 for "minor: ", 0 for
	 * "major: " or an unprefixed title. The drag and press loops reassign it for each chart, so
	 * C_vg_gamma uses the value of the chart whose curve it computes.
	 */
	static int variogramId = 0;
	/**
	 * Range multipliers for the semi-major and minor directions; 1.0 leaves lags unchanged and a
	 * negative value marks a direction with no correlation left.
	 */
	static double major_semi_major = 1.0;
	static double major_minor = 1.0;
	/**
	 * HTML text of the anisotropy_ellipse status item, rebuilt by moveMarker in anisotropy mode.
	 */
	String anisotropy_ellipse;
	
	/**
	 * Data coordinates of the current drag position; in anisotropy mode they stay at the press
	 * point and give the longest range.
	 */
	double selectedMarkerX;
	double selectedMarkerY;
	/**
	 * Position of the marker nearest the last hit test.
	 */
	double nearX;
	double nearY;

	/**
	 * Index of the marker picked by findMarker, or -1 when none is close enough; also handed to
	 * the renderer for highlighting.
	 */
	int bestId;

	public GuidoChartPanel(JFreeChart chart) {
		super(chart);
		
	       // Save As starts in the server's home directory.
        AbstractFileSystemView afsv = ClientManager.getSharedInstance().getServerFileSystemView();
        File f = afsv.getHomeDirectory().getAbsoluteFile();
        setDefaultDirectoryForSaveAs(f);
		
        if (anisotropyCursor == null) {
            // The cursor hotspot is the image's top-left corner.
            anisotropyCursor = Toolkit.getDefaultToolkit().createCustomCursor(new ImageIcon(ClientManager.getSharedInstance().getResourceBytes("images/anisotropy.gif")).getImage(), new Point(0,0), "editAnisotropy");
        }
	}
	
	/**
	 * Does nothing unless the parent chart is in the variogram context and no form is active. It
	 * first registers for the anisotropy mode and both factors; each handler stores the value in
	 * its static field and then unregisters, so each registration serves one update. With on false
	 * it clears the assist message; with on true and at least one marker it posts a hint. Last, it
	 * switches the glass pane cursor and shows the glass pane only while on.
	 */
	private void setCursor(boolean on) {
		if (((GuidoChart)this.getParent()).getContext() != null && ((GuidoChart)this.getParent()).getContext().equals("variogram") && !ClientManager.getSharedInstance().IsFormActive()) {
		    ClientManager.getSharedInstance().registerStatusItem("anisotropy_editing", new StatusItem() {
                public void updateStatus(String key, String value) {
                    GuidoChartPanel.anisotropy_editing = value.equals("true");
                    ClientManager.getSharedInstance().unRegisterStatusItem("anisotropy_editing", this);
                }

                public void clearStatus(String key) {}		        
		    });

		    ClientManager.getSharedInstance().registerStatusItem("major_semi_major", new StatusItem() {
                public void updateStatus(String key, String value) {
                    GuidoChartPanel.major_semi_major = Double.parseDouble(value);
                    ClientManager.getSharedInstance().unRegisterStatusItem("major_semi_major", this);
                }

                public void clearStatus(String key) {}           
            });
            
            ClientManager.getSharedInstance().registerStatusItem("major_minor", new StatusItem() {
                public void updateStatus(String key, String value) {
                    GuidoChartPanel.major_minor = Double.parseDouble(value);
                    ClientManager.getSharedInstance().unRegisterStatusItem("major_minor", this);
                }

                public void clearStatus(String key) {}             
            });
		    
		    if (!on) {
		        ClientManager.getSharedInstance().updateStatus("assist message", null);
		    } else {
                XYPlot plot = (XYPlot)this.getChart().getPlot();
                
                int markerIdx = plot.getDatasetCount() - 1;
                
                // The marker points are on the last data series
                XYSeriesCollection markerDataset = (XYSeriesCollection)plot.getDataset(markerIdx);   
		        
                // Markers count as present only if the last dataset exists and its first series
                // holds a point.
                boolean modelExists = ((markerDataset != null) && (markerDataset.getSeriesCount() > 0) && (markerDataset.getItemCount(0) > 0));
                
                if (modelExists) {
                    String message = null;
    		        if (anisotropy_editing) {
    		            message = "Drag a blue marker to edit the anisotropy factors.";
    		        } else {
    		            message = "Drag the blue markers to edit the model structures.";
    		        }
    		    
                    // The hint goes through the translation service, and the status is set only
                    // when the translated text is applied.
                    ClientManager.getMLT().registerGuidoTranslation(message, new GuidoMLTHandler() {
                        public void applyTranslatedText(String text) {
                            ClientManager.getSharedInstance().updateStatus("assist message", text);
                        }
                    });
                }
		    }

		    // Register this cursor on the glass pane of the active frame.
		    JFrame frame = ClientManager.getActiveFrame();
		    if (frame != null) {
		    	Component glass = frame.getGlassPane();
		    	if (glass != null) {
		    		// The anisotropy cursor appears only in anisotropy mode; otherwise the default
		    		// cursor is restored.
		    		if (on && anisotropy_editing)  glass.setCursor(anisotropyCursor);
		    		else glass.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		    		// The glass pane is shown only while on, so leaving the panel hides it again.
		    		glass.setVisible(on);
		    	}
		    }

        }
	}
	
	/**
	 * Sends the whole marker set, not only the moved marker, to the server routine
	 * UpdateVariogram. Keys are X0, Y0, X1, Y1 and so on in series order, plus both anisotropy
	 * factors as strings; three markers give X0 to X2, Y0 to Y2 and the two factors. Nothing is
	 * sent without markers, and a timeout is only printed to standard error, leaving the local
	 * markers unchanged.
	 */
	private void updateServer() {
		XYPlot plot = (XYPlot)this.getChart().getPlot();
		
		// The marker points are on the last data series
		int markerIdx = plot.getDatasetCount() - 1;
		XYSeriesCollection markerDataset = (XYSeriesCollection)plot.getDataset(markerIdx);	
		
		if (markerDataset != null && markerDataset.getSeriesCount() > 0 && markerDataset.getItemCount(0) > 0) {
			DataBuffer buffer = ClientManager.getDataBufferFactory().create();
			// Build params for UpdateVariogram routine on the server.
			for (int idx = 0; idx < markerDataset.getItemCount(0); ++ idx) {
				double markerX = markerDataset.getX(0, idx).doubleValue();
				double markerY = markerDataset.getY(0, idx).doubleValue();
				buffer.setStringValue("X"+ idx, Double.toString(markerX));
				buffer.setStringValue("Y"+ idx, Double.toString(markerY));
			}
			
			buffer.setStringValue("major_semi_major", Double.toString(major_semi_major));
			buffer.setStringValue("major_minor", Double.toString(major_minor));
						
			try {
				ExecServerFunction.exec("UpdateVariogram", buffer);
			} catch (TimedOutException except) {
				System.err.println("Update Variogram: Timed out");			
			}
		}   
	}
	
	/**
	 * Leaving the panel ends a drag as a release does: a pending edit is sent once, modelling is
	 * cleared, and the cursor and glass pane are reset.
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		if (modelling)
			updateServer();		
		modelling = false;
		
	    setCursor(false);
		
		super.mouseExited(e);
	}
	
	/**
	 * Returns the model value at lag delta as a sum over all markers, where a marker's x is a
	 * structure range and its y its sill. A marker with range 0 or less is a nugget and adds its
	 * full sill. Otherwise the lag is scaled by the current direction's factor and fed to the
	 * vgType model. Exponential with range 10, sill 2 and lag 5 in the major direction adds 2 × (1
	 * − e^−1.5) ≈ 1.554; spherical with the same numbers adds 2 × (0.75 − 0.0625) = 1.375, and any
	 * lag at or past the range adds the full sill.
	 */
	private double C_vg_gamma(XYSeriesCollection markerDataset, double delta) {
		double gamma = 0.0;
		
		// sum up structure components for this modelling lag
		
		for (int idx = 0; idx < markerDataset.getItemCount(0); ++ idx) {
			double range = markerDataset.getX(0, idx).doubleValue();
			if (range > 0) {
				// Anisotropy of range applied here along variogramId direction
				double distance = delta;
				// In direction 1 with factor 2, a lag of 5 is evaluated as 10, so the structure
				// rises faster there; a negative factor turns the distance into the −1 flag.
				if (variogramId == 1) {
					distance *= major_semi_major;
					if (major_semi_major < 0) distance = -1.0;
				} else if (variogramId == 2) {
					distance *= major_minor;
					if (major_minor < 0) distance = -1.0;
				}
				
				int model = vgType;
				// A distance of exactly 0 adds nothing for a ranged structure; only the −1 flag
				// adds the full sill in the else branch.
				if (distance > 0.0) {
					switch(model) {
					case VGModel_NULL: break;
					case VG_EXPONENTIAL: gamma += markerDataset.getY(0, idx).doubleValue() * (1.0 - Math.exp(-3.0 * distance / range)); break;
					case VG_SPHERICAL: if (distance < range) gamma += markerDataset.getY(0, idx).doubleValue()* (1.5 * distance / range - 0.5 * Math.pow((distance / range), 3)); else gamma += markerDataset.getY(0, idx).doubleValue(); break;
					case VG_GAUSSIAN: gamma += markerDataset.getY(0, idx).doubleValue() * (1.0 - Math.exp(-3.0 * (distance / range) * (distance / range))); break;
					case VG_HOLE: gamma += markerDataset.getY(0, idx).doubleValue() * (1.0 - Math.sin(distance / range) / Math.abs(distance / range)); break;
					default: assert false; break;
					}					
				} else {
					// Anisotropy factor indicates no more correlation along this directin
					if (distance < -0.5) {
						// Contribute nugget to what's left
						gamma += markerDataset.getY(0, idx).doubleValue();
					}
				}
			} else {
				// Contribute nugget to what's left
				gamma += markerDataset.getY(0, idx).doubleValue();
			}
		}
		
		return gamma;
	}
	
	/**
	 * Keeps the curve's x values and replaces each y with C_vg_gamma at that x, by deleting the
	 * point and adding it again. It relies on variogramId having been set for this curve's chart
	 * before the call.
	 */
	private void updateCurve(XYSeriesCollection markerDataset, XYSeriesCollection curveDataset) {
		// Move every curve point
		for (int idx = 0; idx < curveDataset.getSeries(0).getItemCount(); ++ idx) {
			// calculate new gamma
			double x = curveDataset.getSeries(0).getX(idx).doubleValue();
			double y = C_vg_gamma(markerDataset, x);	
			curveDataset.getSeries(0).delete(idx, idx);
			curveDataset.getSeries(0).add(x, y);
		}
	}

	/**
	 * Applies one drag step to one chart's markers. In anisotropy mode the markers stay put and
	 * the current direction's factor is derived from the drag; otherwise the picked marker is
	 * replaced by the point under the mouse. updateParameters is true only for the chart under the
	 * mouse, so the status texts are rebuilt once per step although every docked chart is moved.
	 */
	private void moveMarker(XYSeriesCollection markerDataset, XYSeriesCollection curveDataset, double chartX, double chartY, boolean updateParameters) {
		// New chart mouse coords just map to a marker move; the curve is then
		// re-evaluated from the resulting marker set.

		int idx;
		Point2D p = new Point2D.Double(selectedMarkerX, selectedMarkerY);

		double min_dist = Double.MAX_VALUE;
		// Marker 0 is the nugget and stays at x = 0, so only its sill follows the mouse.
		if (bestId == 0) {
			chartX = 0.0;
		}
		if (anisotropy_editing) {
			// Editing of anisotropy (chartX is shortest range, selectedMarkerX is eventual longest range)
			if (updateParameters) {
				double anisotropy = 0;
				// The factor is the start x over the current x, at least 1: starting at 30 and
				// dragging to 10 gives 3.0, while dragging to 40 gives 0.75, raised to 1.0.
				// Dragging to x = 0 gives −1, which C_vg_gamma treats as no correlation.
				if (chartX > 0.0) {
					anisotropy = selectedMarkerX / chartX;
					if (anisotropy < 1.0)
						anisotropy = 1.0;
				}
				else
					anisotropy = -1.0;
				// Direction 0 gets no factor; mousePressed refuses anisotropy editing on the major
				// chart.
				if (variogramId == 1)
					major_semi_major = anisotropy;
				else if (variogramId == 2)
					major_minor = anisotropy;		
				
				// Registers for the current ellipse text; the handler stores it in the field and
				// unregisters itself.
				ClientManager.getSharedInstance().registerStatusItem("anisotropy_ellipse", new StatusItem() {
					public void updateStatus(String key, String value) {
	                    anisotropy_ellipse = value;
	                    ClientManager.getSharedInstance().unRegisterStatusItem("anisotropy_ellipse", this);
	                }

	                public void clearStatus(String key) {}		        
			    });
				// The current text must be non-null and contain "<br>&nbsp;". Everything before it
				// is kept and the two factor rows are rebuilt after it. A negative factor is shown
				// as "-".
				anisotropy_ellipse = anisotropy_ellipse.substring(0, anisotropy_ellipse.indexOf("<br>&nbsp;")) + "<br>&nbsp;<br>&nbsp;<br>";
				DecimalFormat numberFormat = new DecimalFormat();
				numberFormat = new DecimalFormat("#.000");
				// The semi-major row comes first, then the minor row; only a non-negative minor
				// factor closes the text with </html>.
				if (major_semi_major >= 0)
					anisotropy_ellipse += (numberFormat.format(major_semi_major)) + "<br>";
				else              
					anisotropy_ellipse += "-<br>";
				
				if (major_minor >= 0)
					anisotropy_ellipse += (numberFormat.format(major_minor)) + "<br></html>";
				else
					anisotropy_ellipse += "-<br>";
				ClientManager.getSharedInstance().updateStatus("anisotropy_ellipse", anisotropy_ellipse);
			}
		} else {
			// Normal structure marker editing
			markerDataset.getSeries(0).delete(bestId, bestId);
			markerDataset.getSeries(0).add(chartX, chartY);
			
			if (updateParameters) {
				// Sills list every marker, rounded to 7 significant digits with HALF_DOWN and
				// stripped of trailing zeros, so 0.25000000 shows as 0.25. Ranges skip marker 0,
				// the nugget, and use three decimals.
				String Sills = "";
				String Ranges = "";	
				for (idx = 0; idx < markerDataset.getItemCount(0); ++ idx) {
					double markerX = markerDataset.getX(0, idx).doubleValue();
					double markerY = markerDataset.getY(0, idx).doubleValue();
					BigDecimal bigDecimal = new BigDecimal(markerY, new MathContext(7, RoundingMode.HALF_DOWN));
					Sills += bigDecimal.stripTrailingZeros().toPlainString() + "<br>"; 
					if (idx > 0) {
						DecimalFormat numberFormat = new DecimalFormat();
						numberFormat = new DecimalFormat("#.000");
						Ranges += (numberFormat.format(markerX)) + "<br>"; 
					}
				}
				// Pads both lists with "-" rows until idx reaches 6: three markers get three extra
				// rows, giving six sill rows and five range rows.
				while (idx <= 5) {
					Ranges += "-<br>";
					Sills += "-<br>"; 
					++idx;
				}
				ClientManager.getSharedInstance().updateStatus("vg_sills", Sills);
				ClientManager.getSharedInstance().updateStatus("vg_ranges", Ranges);
			}
		}
	}

	/**
	 * Edits the model only while modelling is set and the chart type is empty, "all orientations"
	 * or "cross variogram"; other modelling charts get the default drag. Without modelling, the
	 * default drag runs only outside the variogram context, so a variogram chart ignores drags
	 * that did not start on a marker.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (modelling) {
			GuidoChart chart = (GuidoChart)(this.getParent());
			if (chart.getType().equals("") || chart.getType().equals("all orientations") || chart.getType().equals("cross variogram")) {
				XYPlot plot = (XYPlot)this.getChart().getPlot();

				// Mouse pixels are converted to data values with the plot's own axes and screen
				// data area.
				double chartX = plot.getDomainAxis().java2DToValue(e.getX(), this.getScreenDataArea(), plot.getDomainAxisEdge());
				double chartY = plot.getRangeAxis().java2DToValue(e.getY(), this.getScreenDataArea(), plot.getRangeAxisEdge());

				// The model data points are on the last data series
				int markerIdx = plot.getDatasetCount() - 1;
				XYSeriesCollection markerDataset = (XYSeriesCollection)plot.getDataset(markerIdx);
				
				// Clamps the point to x between 0 and the domain's upper bound and y within the
				// range axis bounds, so a marker cannot leave the visible plot.
				if (chartX < 0.0) chartX = 0;
				if (chartY < plot.getRangeAxis().getLowerBound()) chartY = plot.getRangeAxis().getLowerBound();
				if (chartX > plot.getDomainAxis().getUpperBound()) chartX = plot.getDomainAxis().getUpperBound();
				if (chartY > plot.getRangeAxis().getUpperBound()) chartY = plot.getRangeAxis().getUpperBound();

				// Highlights the picked marker before the other charts are moved.
				highlightPoint(plot);

				// Now move all other markers sympathetically
				GuidoFrame frameToUse = GuidoFrame.getFrameWithContext(chart.getContext());
				DockingManager man = frameToUse.getDocumentPane().getDockingManager();
				Object frames[] = man.getAllFrameNames().toArray();
				for (int idx = 0; idx < frames.length; ++ idx) {
					DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[idx]);

					GuidoChart localChart = (GuidoChart)docFrame.getMainComponent();
					// variogramId comes from each chart's title prefix before its markers and
					// curve are touched.
					if (localChart.getChartTitle().startsWith("minor: ")) variogramId = 2;
					else if (localChart.getChartTitle().startsWith("semi-major: ")) variogramId = 1;
					else if (localChart.getChartTitle().startsWith("major: ")) variogramId = 0;
					else variogramId = 0;
					
					// Temporarily disable change events.
					XYPlot localPlot = (XYPlot)localChart.masterChart.getChart().getPlot();
					// Notifications stay off while points are deleted and re-added, so each chart
					// redraws once per step instead of once per point.
					localChart.masterChart.getChart().setNotify(false);
					
					// The one before the last data series is the model curve, the last is the markers
					int curveIdx = localPlot.getDatasetCount() - 2;
					XYSeriesCollection curveDataset = (XYSeriesCollection)localPlot.getDataset(curveIdx);
					int localMarkerIdx = localPlot.getDatasetCount() - 1;
					markerDataset = (XYSeriesCollection)localPlot.getDataset(localMarkerIdx);	
					
					// Charts without a marker or curve point are skipped, but their notification
					// is still restored.
					if (markerDataset != null && curveDataset != null && markerDataset.getSeriesCount() > 0 && curveDataset.getSeriesCount() > 0 && markerDataset.getItemCount(0) > 0 && curveDataset.getItemCount(0) > 0) {
						moveMarker(markerDataset, curveDataset, chartX, chartY, (localChart == chart));
						updateCurve(markerDataset, curveDataset);
					}
					
					localChart.masterChart.getChart().setNotify(true);
				}

				// The moved marker may now sit at another index, so bestId becomes the marker
				// whose coordinates equal the dragged point.
				markerDataset = (XYSeriesCollection)plot.getDataset(markerIdx);
				for (int idx = 0; idx < markerDataset.getItemCount(0); ++ idx) {
					double markerX = markerDataset.getX(0, idx).doubleValue();
					double markerY = markerDataset.getY(0, idx).doubleValue();
					if (markerX == chartX && markerY == chartY && idx != bestId) bestId = idx; 
				}
				highlightPoint(plot);
				// In anisotropy mode the start point stays fixed, because moveMarker divides its x
				// by the current one.
				if (!anisotropy_editing) {
					selectedMarkerX = chartX;
					selectedMarkerY = chartY;
				}
			} else {
				super.mouseDragged(e);
			}
		} else if (((GuidoChart)this.getParent()).getContext() != null && !((GuidoChart)this.getParent()).getContext().equals("variogram")) {
			super.mouseDragged(e);
		}
	}
	
	/**
	 * Picks the marker nearest the point in data units, storing its index in bestId and its
	 * position in nearX and nearY. It then rejects that marker when it lies more than a twentieth
	 * of the axis span away in x or in y. With axes from 0 to 100 and 0 to 2, a marker is accepted
	 * only within 5 in x and 0.1 in y. Returns bestId, which is -1 when no marker qualifies or the
	 * series is empty.
	 */
	public int findMarker(XYSeriesCollection markerDataset, double chartX, double chartY, double minX, double minY, double maxX, double maxY) {
		int idx;
		Point2D p = new Point2D.Double(chartX, chartY);
		double min_dist = Double.MAX_VALUE;
		bestId = -1;
		nearX = 0.0;
		nearY = 0.0;
		for (idx = 0; idx < markerDataset.getItemCount(0); ++ idx) {
			double markerX = markerDataset.getX(0, idx).doubleValue();
			double markerY = markerDataset.getY(0, idx).doubleValue();
			double dist = p.distance(markerX, markerY);
			if (dist < min_dist) {
				min_dist = dist;
				bestId = idx;
				nearX = markerX;
				nearY = markerY;
			}
		}
		
		if (Math.abs(nearX - chartX) > ((maxX - minX)/20.0) || (Math.abs(nearY - chartY) > ((maxY - minY)/20.0))) {
			bestId = -1;
		}
		
		return bestId;
	}

	/**
	 * Passes bestId to the renderer of the last dataset, the one that draws the markers.
	 */
	public void highlightPoint(XYPlot plot) {
		int markerIdx = plot.getDatasetCount() - 1;
		// The marker points are on the last data series
		XYSeriesCollection markerDataset = (XYSeriesCollection)plot.getDataset(markerIdx);

		GuidoXYLineAndShapeRenderer renderer = (GuidoXYLineAndShapeRenderer)plot.getRenderer(plot.getDatasetCount() - 1);
		renderer.setBestID(bestId);
	}
	
	/**
	 * Clears the highlight by passing -1 to the same renderer, leaving bestId unchanged.
	 */
	public void unHighlightPoint(XYPlot plot) {
		int markerIdx = plot.getDatasetCount() - 1;
		// The marker points are on the last data series
		XYSeriesCollection markerDataset = (XYSeriesCollection)plot.getDataset(markerIdx);

		GuidoXYLineAndShapeRenderer renderer = (GuidoXYLineAndShapeRenderer)plot.getRenderer(plot.getDatasetCount() - 1);
		renderer.setBestID(-1);
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {
	    setCursor(true);
		super.mouseEntered(e);
	}
	
	/**
	 * In the variogram context with no form active, hovering only updates the highlight: a marker
	 * within the findMarker tolerance is highlighted, and any other point or a point outside the
	 * axis bounds clears it. setCursor runs on every move, so the status items and hint are
	 * refreshed each time. Other contexts get the default behaviour.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if (((GuidoChart)this.getParent()).getContext() != null && ((GuidoChart)this.getParent()).getContext().equals("variogram") && !ClientManager.getSharedInstance().IsFormActive()) {
			GuidoChart chart = (GuidoChart)(this.getParent());
			setCursor(true);
			if (chart.getType().equals("") || chart.getType().equals("all orientations") || chart.getType().equals("cross variogram")) {
				XYPlot plot = (XYPlot)this.getChart().getPlot();
				double chartX = plot.getDomainAxis().java2DToValue(e.getX(), this.getScreenDataArea(), plot.getDomainAxisEdge());
				double chartY = plot.getRangeAxis().java2DToValue(e.getY(), this.getScreenDataArea(), plot.getRangeAxisEdge());

				// The model data points are on the last data series
				int markerIdx = plot.getDatasetCount() - 1;
				XYSeriesCollection markerDataset = (XYSeriesCollection)plot.getDataset(markerIdx);

				// See if we are within bounds of the plot
				if (chartX <= plot.getDomainAxis().getUpperBound() && chartX >= plot.getDomainAxis().getLowerBound() && chartY <= plot.getRangeAxis().getUpperBound() && chartY >= plot.getRangeAxis().getLowerBound() && markerDataset != null && markerDataset.getSeriesCount() > 0 && markerDataset.getItemCount(0) > 0) {
					int idx = findMarker(markerDataset, chartX, chartY, plot.getDomainAxis().getLowerBound(), plot.getRangeAxis().getLowerBound(), plot.getDomainAxis().getUpperBound(), plot.getRangeAxis().getUpperBound());
			
					if (idx >= 0) {
						highlightPoint(plot);
					} else {
						unHighlightPoint(plot);
					}
				} else {
					unHighlightPoint(plot);
				}
			}
		} else {
			super.mouseMoved(e);
		}
	}

	/**
	 * Starts a model edit on a left press in the variogram context with no form active. It
	 * refreshes anisotropy_editing, sets variogramId from this chart's title, and refuses
	 * anisotropy editing on the major chart with a warning. If the press lands inside the axis
	 * bounds near a marker, it stores the start point, asks for the model type, and sets modelling
	 * when any docked chart has both markers and a curve. Other presses go to the default handler.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (((GuidoChart)this.getParent()).getContext() != null && ((GuidoChart)this.getParent()).getContext().equals("variogram") && (e.getButton() == MouseEvent.BUTTON1) && !ClientManager.getSharedInstance().IsFormActive()) {
			GuidoChart chart = (GuidoChart)(this.getParent());
            ClientManager.getSharedInstance().registerStatusItem("anisotropy_editing", new StatusItem() {
                public void updateStatus(String key, String value) {
                    GuidoChartPanel.anisotropy_editing = value.equals("true");
                    ClientManager.getSharedInstance().unRegisterStatusItem("anisotropy_editing", this);
                }

                public void clearStatus(String key) {}
            });

	        if (chart.getChartTitle().startsWith("minor: ")) variogramId = 2;
	        else if (chart.getChartTitle().startsWith("semi-major: ")) variogramId = 1;
	        else if (chart.getChartTitle().startsWith("major: ")) {
	        	variogramId = 0;
	        	if (anisotropy_editing) {
	        		Messager.warning("VG_NOT_FOR_MAJOR_DIRECTION");
	        		return;	// No anisotropy editing for major direction wanted.
	        	}
	        } else variogramId = 0;
	        
			if (chart.getType().equals("") || chart.getType().equals("all orientations") || chart.getType().equals("cross variogram")) {
				XYPlot plot = (XYPlot)this.getChart().getPlot();
				double chartX = plot.getDomainAxis().java2DToValue(e.getX(), this.getScreenDataArea(), plot.getDomainAxisEdge());
				double chartY = plot.getRangeAxis().java2DToValue(e.getY(), this.getScreenDataArea(), plot.getRangeAxisEdge());

				XYSeriesCollection markerDataset = (XYSeriesCollection)plot.getDataset(plot.getDatasetCount() - 1);	
				
				if (chartX <= plot.getDomainAxis().getUpperBound() && chartX >= plot.getDomainAxis().getLowerBound() && chartY <= plot.getRangeAxis().getUpperBound() && chartY >= plot.getRangeAxis().getLowerBound() && markerDataset != null && markerDataset.getSeriesCount() > 0 && markerDataset.getItemCount(0) > 0) {
					int idx = findMarker(markerDataset, chartX, chartY, plot.getDomainAxis().getLowerBound(), plot.getRangeAxis().getLowerBound(), plot.getDomainAxis().getUpperBound(), plot.getRangeAxis().getUpperBound());
					if (idx >= 0) {
						// Edit the marker the mouse is near, but update the whole model
						if (chartX < 0.0) chartX = 0;
						if (chartY < plot.getRangeAxis().getLowerBound()) chartY = plot.getRangeAxis().getLowerBound();

						selectedMarkerX = chartX;
						selectedMarkerY = chartY;

						// vg_type_int arrives as an integer string matching the VG_ constants and
						// is read once per press.
						ClientManager.getSharedInstance().registerStatusItem("vg_type_int", new StatusItem() {
							public void updateStatus(String key, String value) {
								GuidoChartPanel.vgType = Integer.valueOf(value);
								ClientManager.getSharedInstance().unRegisterStatusItem("vg_type_int", this);
							}

							public void clearStatus(String key) {}
						});

						GuidoFrame frameToUse = GuidoFrame.getFrameWithContext(chart.getContext());
						DockingManager man = frameToUse.getDocumentPane().getDockingManager();
						Object frames[] = man.getAllFrameNames().toArray();

						for (int idx2 = 0; idx2 < frames.length; ++ idx2) {
							DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[idx2]);

							GuidoChart localChart = (GuidoChart)docFrame.getMainComponent();
							// Unlike the drag loop, a title without a known prefix keeps the
							// previous variogramId here.
							if (localChart.getChartTitle().startsWith("minor: ")) variogramId = 2;
					        else if (localChart.getChartTitle().startsWith("semi-major: ")) variogramId = 1;
					        else if (localChart.getChartTitle().startsWith("major: ")) variogramId = 0;

							plot = (XYPlot)localChart.masterChart.getChart().getPlot();
							localChart.masterChart.getChart().setNotify(false);

							int markerIdx = plot.getDatasetCount() - 1;
							int curveIdx = plot.getDatasetCount() - 2;

							XYSeriesCollection curveDataset = (XYSeriesCollection)plot.getDataset(curveIdx);

							markerDataset = (XYSeriesCollection)plot.getDataset(markerIdx);

							// modelling is only ever set to true in this loop, so one chart with
							// data is enough.
							if (markerDataset != null && curveDataset != null && markerDataset.getSeriesCount() > 0 && curveDataset.getSeriesCount() > 0 && markerDataset.getItemCount(0) > 0 && curveDataset.getItemCount(0) > 0) {
								modelling = true;
							}
							localChart.masterChart.getChart().setNotify(true);
						}
					}
				}
			}
		} else {
			super.mousePressed(e);
		}
	}
	
	/**
	 * Ends a drag: the final marker set is sent once, then modelling is cleared so later drags
	 * fall back to the default behaviour.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (modelling)
			updateServer();
		modelling = false;
		super.mouseReleased(e);
	}

	/**
	 * The item starts with the untranslated title, and its text is replaced when the translation
	 * is applied; its command is handled by this panel's actionPerformed.
	 */
	private void addTranslatedMenuItemToPopup(JPopupMenu menu, String title, String command) {
		final JMenuItem item = new JMenuItem(title);
		ClientManager.getMLT().registerGuidoTranslation(title, new GuidoMLTHandler() {
			public void applyTranslatedText(String text) {
				item.setText(text);
			}
		});
		item.setActionCommand(command);
		item.addActionListener(this);
		menu.add(item);	
	}
	
    /**
     * When GuidoChart asks for the simple context menu, no popup is created; otherwise Tile and
     * Tab items are appended to the standard JFreeChart menu.
     */
    @Override
    protected JPopupMenu createPopupMenu(boolean properties, boolean save, boolean print, boolean zoom) {
        if (GuidoChart.getUseSimpleContextMenu()) {
        	return null;
        }
    	JPopupMenu menu = super.createPopupMenu(properties, save, print, zoom);
    	
    	addTranslatedMenuItemToPopup(menu, "Tile Windows", TILE_COMMAND);
    	addTranslatedMenuItemToPopup(menu, "Tab Windows", TAB_COMMAND);
    	
        return menu;
    }

    // Return number of columns needed to set up an "approximately" square layout of "n" frames
    private int getColumns(int n) {
    	int f1 = 1;
    	int f2 = n;
    	int f1good = 1;
    	int f2good = n;
    	int difference = 0;
    	difference = n - 1;
    	// Searches divisors i up to n/2 for the pair i × n/i with the smallest difference; because
    	// of <=, the later of two equal pairs wins, so 12 gives 4 columns and 3 rows. If the best
    	// pair still differs by more than 5, the search repeats for n + 1, up to n = 50: 7 has
    	// only 1 × 7, so 8 is tried and gives 4 columns. For 0 or 1 frames the inner loop never
    	// runs and 1 is returned.
    	do {
			f1 = 1;
	    	f2 = n;
	    	f1good = 1;
	    	f2good = n;
	    	difference = n - 1;
	    	for (int i = 1; i < (n / 2) + 1; ++i) {
	    		if (n % i == 0) {
	    			int diff = Math.abs(n/i - i);
	    			if (diff <= difference) {
	    				difference = diff;
	    				f1good = i;
	    				f2good = n/i;
	    			}
	    		}
	    	}
	    	// n grows after every pass, so a count with no close pair is laid out as a larger one,
	    	// leaving gaps in the last row.
	    	n++;
    	} while (difference > 5 && n < 51);
    	return f1good;	// we want more columns than rows !!
    }
    
    /**
     * Re-docks every frame of this chart's context into a grid of getColumns columns. The frame
     * with a red tab title is remembered as the highlighted one, or frame 0 if there is none.
     * Charts are flagged as tiling while the docking runs, and the docking is queued with
     * invokeLater so it runs after the current event.
     */
    public void tile() {
        GuidoChart chart = (GuidoChart)(this.getParent());
		GuidoFrame frameToUse = GuidoFrame.getFrameWithContext(chart.getContext());
		DockingManager man = frameToUse.getDocumentPane().getDockingManager();
		Object frames[] = man.getAllFrameNames().toArray();
		final int columns = getColumns(frames.length);
		
		// Remember which one is currently highlighted
		int idx2 = 0;
		for (int idx = 0; idx < frames.length; ++ idx) {
			DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[idx]);
			((GuidoChart)docFrame.getMainComponent()).setTiling(true);
	    	JideTabbedPane tabbedPane = docFrame.getJideTabbedPaneContainer();
			if (tabbedPane.getForegroundAt(tabbedPane.indexOfComponent(docFrame)) == Color.red) {
				idx2 = idx;
			}
		}
		
		// Now re-dock in tile-form
		final int indexOfFirstChartInBottomRow = ((frames.length-1)/columns) * columns;
		final int useIdx = idx2;
		
		SwingUtilities.invokeLater( 
			new Runnable() { 
				public void run() { 

					for (int idx = indexOfFirstChartInBottomRow; idx >= 0; idx -= columns) {
						// Dock the first frame of each group of "columns" and gather the rest of the group with it
						man.dockFrame((String)frames[idx], 8, 0);
						for (int idx2 = 1; idx2 < columns; ++idx2) {
							if (idx + idx2 < frames.length) {
								man.moveFrame((String)frames[idx + idx2], (String)frames[idx]);
							}
						}
					}
				
					for (int idx = 0; idx < frames.length; idx += columns) {
						// Split each group of "columns" out beside its first frame
						for (int idx2 = columns-1; idx2 >= 1; idx2--) {
							if (idx+idx2 < frames.length) {
								man.moveFrame((String)frames[idx + idx2], (String)frames[idx], 4);
							}
						}
					}
				
					// Restore the charts to their original
					for (int idx = 0; idx < frames.length; ++ idx) {
						DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[idx]);
						((GuidoChart)docFrame.getMainComponent()).setTiling(false);
						// The remembered frame is activated while every chart is switched back
						// from tiling and marked with the tiled style.
						if (idx == useIdx) man.activateFrame(docFrame.getKey());
						((GuidoChart)docFrame.getMainComponent()).setChartPresentationStyle(GuidoChart.ChartLayout.tiled);
					}
					// The remembered frame's tab title is made red again, so tile and tab can find
					// it next time.
					DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[useIdx]);
			    	docFrame.getJideTabbedPaneContainer().setForegroundAt(docFrame.getJideTabbedPaneContainer().indexOfComponent(docFrame), Color.red);
				}
			}
		);
    }
    
    /**
     * Works like tile but gathers all frames into frame 0's group and marks every chart with the
     * tabbed style.
     */
    public void tab() {
        GuidoChart chart = (GuidoChart)(this.getParent());
		GuidoFrame frameToUse = GuidoFrame.getFrameWithContext(chart.getContext());
		DockingManager man = frameToUse.getDocumentPane().getDockingManager();
		Object frames[] = man.getAllFrameNames().toArray();
		getColumns(frames.length);
		
		// Remember which one is currently highlighted
		int idx2 = 0, idx;
		
		for (idx = 0; idx < frames.length; ++ idx) {
			DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[idx]);
			((GuidoChart)docFrame.getMainComponent()).setTiling(true);
	    	JideTabbedPane tabbedPane = docFrame.getJideTabbedPaneContainer();
			if (tabbedPane.getForegroundAt(tabbedPane.indexOfComponent(docFrame)) == Color.red) {
				idx2 = idx;
			}		}
		
		// Now re-dock in tabs
		final int useIdx = idx;
		final int useIdx2 = idx2;
		
		SwingUtilities.invokeLater( 
			new Runnable() { 
				public void run() { 

					man.dockFrame((String)frames[0], 8, 0);
				
					for (int idx2 = 1; idx2 < useIdx; ++ idx2) {
						man.moveFrame((String)frames[idx2], (String)frames[0]);
					}
				
					// Restore the charts to their original
					for (int idx2 = 0; idx2 < frames.length; ++ idx2) {
						DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[idx2]);
						((GuidoChart)docFrame.getMainComponent()).setTiling(false);
						if (idx2 == useIdx2) man.activateFrame(docFrame.getKey());
						((GuidoChart)docFrame.getMainComponent()).setChartPresentationStyle(GuidoChart.ChartLayout.tabbed);
					}
					
					DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[useIdx2]);
			    	docFrame.getJideTabbedPaneContainer().setForegroundAt(docFrame.getJideTabbedPaneContainer().indexOfComponent(docFrame), Color.red);
				}
			}
		);
    }
    
	/**
	 * Re-applies the layout of the given context's frames in frame order: the first chart in the
	 * tiled style triggers tile and the first in the tabbed style triggers tab. A frame that does
	 * not hold a GuidoChart ends the search, and tile and tab work on this panel's own parent
	 * context, not on chartContext.
	 */
	public void maintainLayout(String chartContext) {
        GuidoChart chart = (GuidoChart)(this.getParent());
		GuidoFrame frameToUse = GuidoFrame.getFrameWithContext(chartContext);
		DockingManager man = frameToUse.getDocumentPane().getDockingManager();
		Object frames[] = man.getAllFrameNames().toArray();
		for (int idx = 0; idx < frames.length; ++idx) {
			DocumentFrame docFrame = (DocumentFrame)man.getFrame((String)frames[idx]);
			try {
				if (((GuidoChart)docFrame.getMainComponent()).getChartPresentationStyle() == GuidoChart.ChartLayout.tiled) {
					tile();
					return;
				}
				if (((GuidoChart)docFrame.getMainComponent()).getChartPresentationStyle() == GuidoChart.ChartLayout.tabbed) {
					tab();
					return;
				}
			} catch (java.lang.ClassCastException e) {
				return;	// Nothing to do here
			}
		}
	}

	/**
	 * Handles Properties, the three zoom resets and the two layout commands; every other command
	 * goes to ChartPanel.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		String command = event.getActionCommand();
		if (command.equals("PROPERTIES")) {
	        GuidoChart chart = (GuidoChart)(this.getParent());
	        // Only statistics, variogram and stability charts get the extended dialog.
	        if (!(chart.getContext().equals("statistics")) && !(chart.getContext().equals("variogram")) && !(chart.getContext().equals("stability"))) {
			    super.actionPerformed(event);
	    	    return;
	        }

			// Grab the standard (!) JFreeChart panel
			ChartEditor editor = ChartEditorManager.getChartEditor(this.getChart());
	        // Relies on the standard editor holding a panel whose first child is its tab pane,
	        // which receives the Styles tab.
	        JPanel panel = (JPanel)((JPanel)editor).getComponent(0);
	        JTabbedPane tabbedPane = (JTabbedPane)panel.getComponent(0);
	        
			// Add our custom panel to it
			final Plot plot = this.getChart().getPlot();
			final JPanel masterPanel = new JPanel(new BorderLayout());
			masterPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			panel = new JPanel(new BorderLayout());
			final TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Styles:");
			panel.setBorder(tb);
			ClientManager.getMLT().registerGuidoTranslation("Styles:", new GuidoMLTHandler() {
				public void applyTranslatedText(String text) {
					tb.setTitle(text);
				}
			});
			JTabbedPane tabs = new JTabbedPane();
			tabs.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			panel.add(tabs, BorderLayout.CENTER);
			
		    // Style editors are collected so their settings can be applied after OK.
		    Vector<ChartStyleEditor> styles = new Vector<ChartStyleEditor>();
		    if (chart.getContext().equals("variogram")) {
			    styles.add(new VGChartStyleEditor(chart, plot, tabs));
		    } else if (chart.getContext().equals("stability")) {
			    styles.add(new StabilityChartStyleEditor(chart, plot, tabs));
		    } else if ((chart.histogramType > 0) && (chart.histogramType <= 32)) {
				if ((chart.histogramType & 2) != 0) styles.add(new StatsChartStyleEditor(chart, plot, tabs, 0, true));
				if ((chart.histogramType & 1) != 0) styles.add(new StatsChartStyleEditor(chart, plot, tabs, 1, false));
				if ((chart.histogramType & 8) != 0) styles.add(new StatsChartStyleEditor(chart, plot, tabs, 2, false));
				if ((chart.histogramType & 0x10) != 0) styles.add(new StatsChartStyleEditor(chart, plot, tabs, 3, false));	    
		    }
			
			masterPanel.add(panel, BorderLayout.CENTER);
			// The Styles tab is added to the editor only when the translated title is applied.
			ClientManager.getMLT().registerGuidoTranslation("Styles", new GuidoMLTHandler() {
				public void applyTranslatedText(String text) {
					tabbedPane.addTab(text, masterPanel);
				}
			});
	        
			String okMsg, cancelMsg;
			// If either translation lookup fails for any reason, both labels fall back to English.
			try {
				okMsg = ClientManager.getMLT().getMessageTranslation("OK").get();
				cancelMsg = ClientManager.getMLT().getMessageTranslation("Cancel").get();
			} catch (Exception e) {
				okMsg = "OK";
				cancelMsg = "Cancel";
			}			
			Object[] yesNoOptions = {okMsg, cancelMsg};
			int result = JOptionPane.showOptionDialog(this, editor, localizationResources.getString("Chart_Properties"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, yesNoOptions, yesNoOptions[0]);
			
			// On OK the standard editor is applied first, then each style editor in order; Cancel
			// changes nothing.
			if (result == JOptionPane.OK_OPTION) {
				// Update the chart series properties from the collected style details.
				editor.updateChart(this.getChart());
				for (int idx = 0; idx < styles.size(); ++idx) {
					styles.elementAt(idx).updatePlotProperties(plot);
				}
			}
		} else if (command.equals("ZOOM_RESET_BOTH")) {
	        GuidoChart chart = (GuidoChart)(this.getParent());
	        // Variogram charts with a stored two-value extent reset to fixed bounds with auto
	        // range off: element 0 of extent and origin for the domain, element 1 of each for the
	        // range. Other charts use the JFreeChart reset.
	        if (chart.getContext().equals("variogram") && chart.extent.size() == 2) {
				final XYPlot plot = (XYPlot)this.getChart().getPlot();
				plot.getDomainAxis().setAutoRange(false);
				plot.getDomainAxis().setUpperBound(chart.extent.elementAt(0).doubleValue());
				plot.getRangeAxis().setAutoRange(false);
				plot.getRangeAxis().setUpperBound(chart.extent.elementAt(1).doubleValue());
				plot.getDomainAxis().setAutoRange(false);
	        	plot.getDomainAxis().setLowerBound(chart.origin.elementAt(0).doubleValue());
	        	plot.getRangeAxis().setAutoRange(false);
	        	plot.getRangeAxis().setLowerBound(chart.origin.elementAt(1).doubleValue());
	        } else {
	        	super.actionPerformed(event);
	        }
		} else if (command.equals("ZOOM_RESET_RANGE")) {
	        GuidoChart chart = (GuidoChart)(this.getParent());
	        if (chart.getContext().equals("variogram") && chart.extent.size() == 2) {
				final XYPlot plot = (XYPlot)this.getChart().getPlot();
				plot.getRangeAxis().setAutoRange(false);
				plot.getRangeAxis().setUpperBound(chart.extent.elementAt(1).doubleValue());
	        	plot.getRangeAxis().setAutoRange(false);
	        	plot.getRangeAxis().setLowerBound(chart.origin.elementAt(1).doubleValue());
	        } else {
	        	super.actionPerformed(event);
	        }
		} else if (command.equals("ZOOM_RESET_DOMAIN")) {
	        GuidoChart chart = (GuidoChart)(this.getParent());
	        if (chart.getContext().equals("variogram") && chart.extent.size() == 2) {
				final XYPlot plot = (XYPlot)this.getChart().getPlot();
	        	plot.getDomainAxis().setAutoRange(false);
	        	plot.getDomainAxis().setUpperBound(chart.extent.elementAt(0).doubleValue());
	        	plot.getDomainAxis().setAutoRange(false);
	        	plot.getDomainAxis().setLowerBound(chart.origin.elementAt(0).doubleValue());
	        } else {
	        	super.actionPerformed(event);
	        }
		} else if (command.equals(TAB_COMMAND)) {
	    	tab();
		} else if (command.equals(TILE_COMMAND)) {
	    	tile();
		} else {
			super.actionPerformed(event);
		}
	}
	
	/**
	 * Drops the chart, its title, every chart, mouse and motion listener and the popup menu. Each
	 * removal loop takes the first listener until none is left. Afterwards the listener list and
	 * UI delegate are null.
	 */
	@SuppressWarnings("deprecation")
	public void dispose() {
		// Release the chart, listeners and other references held by this panel.
		JFreeChart chart = getChart();
		if (chart != null) {
			chart.setTitle((TextTitle) null);
			setChart(null);
		}
		
		while (((ChartMouseListener[]) getListeners(ChartMouseListener.class)).length > 0) {
			removeChartMouseListener(((ChartMouseListener[]) getListeners(ChartMouseListener.class))[0]);
		}
		while (getMouseListeners().length > 0) {
			removeMouseListener(getMouseListeners()[0]);
		}
		while (getMouseMotionListeners().length > 0) {
			removeMouseMotionListener(getMouseMotionListeners()[0]);
		}
		setDefaultDirectoryForSaveAs(null);
		setFont(null);
		setForeground(null);
		setLayout(null);
		listenerList = null;
		ui = null;
		setPopupMenu(null);
	}
}
