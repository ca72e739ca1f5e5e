package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.guido.GuidoNavigator;
import com.lannovan.guido.navtree.NavTree;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.util.Matrix3D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class StringPreviewer extends JPanel
    implements MouseListener, MouseMotionListener,
			   PropertyChangeListener
	{
	// Threshold controlling when we start to wait to draw a string "planners" file
	private int lineThreshold = 10000;
	private int waitThreshold = 10;	// wait for 10 milliseconds
	// message string telling the user there is no image to be drawn (marked internationalizable)
	private String noPreviewText = "No preview available";
	/** This is the 3D model to be displayed. */
    Model3D              md;
    float                xfac;
    File f = null;
    int                  prevx, prevy;
    float                xtheta, ytheta;
    float                scalefudge = 1.0f;
    Matrix3D             amat = new Matrix3D();
    Matrix3D             tmat = new Matrix3D();
    String               mdname = null;
    // guards loadModelThread and the file name it is loading
    Object thread_lock = new Object();
    // set to null when idle
    LoadModelThread loadModelThread = null;
        
    /** Clear the background when painting. */
    	private boolean clearBackground = true;

	/**
	 * Helper method to convert a tree path to the underlying file node it represents.
	 * @param path  a TreePath in a GuidoNavTree
	 * @return  the File associated with the path
	 */
	private File getFileForPath(TreePath path)
		{
		if (path == null)
			return null;
		String filePath = NavTree.navTreeNodeToString(
		        path.getLastPathComponent());
		return new File(filePath);
		}
	/**
	 * Primary constructor for StringPreviewer when used in permanent panel
	 * @param nav  the associated GuidoNavigator        
	 * @param panel  the panel whose resizing sets the preferred size of this previewer
	 */
	public StringPreviewer( GuidoNavigator nav, JPanel panel)
		{
		this();	// call no arg constructor
		clearBackground = false;	// allow image to show through panel background
		setOpaque(false);			// allow image to show through panel background
		nav.addTreeSelectionListener( new TreeSelectionListener() {
			public void valueChanged( TreeSelectionEvent e)
					{
					if ((e.getNewLeadSelectionPath()!=null) && (e.getNewLeadSelectionPath().getLastPathComponent()!=null))
						{
						getFileForPath(e.getNewLeadSelectionPath());
						// The name matches JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, so
						// propertyChange treats a tree selection like a chooser selection.
						PropertyChangeEvent p = new PropertyChangeEvent( new Object(),
						    "SelectedFileChangedProperty", e.getOldLeadSelectionPath(),
						    getFileForPath(e.getNewLeadSelectionPath()));
						propertyChange(p);
						}
					}
				});
		panel.addComponentListener( new ComponentAdapter( ) {
		    public void componentResized(ComponentEvent e) {
		        StringPreviewer.this.setPreferredSize(((JComponent)e.getSource()).getPreferredSize());
		    }
		});
		// check for initial file in nav panel; may have remote selected
		File selectedFile = getFileForPath(nav.getSelectionPath());
		if (selectedFile!=null)
			{
			f=selectedFile;
			loadModel();
			}
		}

	/** Primary constructor; use when adding to a JFileChooser as 'preview' accessory.
     * @param fc  the JFileChooser to which this preview is to be added
     */
	public StringPreviewer(JFileChooser fc)
		{
		this();	// call no args constructor
		setPreferredSize(new Dimension(200, 100));
		fc.addPropertyChangeListener(this);
		}
		
	/** Basic constructor shared by the other constructors.
     */
	public StringPreviewer()        
		{
		clearBackground = false;
		setOpaque(false);
		// Starting tilt, so the model is not first seen edge-on.
		amat.yrot(20.0);
		amat.xrot(20.0);
		addMouseListener(this);
		addMouseMotionListener(this);
		if (ClientManager.getMLT()!=null)
			ClientManager.getMLT().registerGuidoTranslation(noPreviewText, new GuidoMLTHandler()
				{
				public void applyTranslatedText(String translatedText)
						{
						noPreviewText = translatedText;
						}
				});
		}

	/**
	 * Starts or redirects a background load of f. A .dtm selection loads the .str file beside it,
	 * e.g. "pit.dtm" becomes "pit.str". A name ending in a dot keeps an empty extension and clears
	 * the model.
	 */
	public void loadModel()
	    {
	    if (f!=null)
		    {
	        String fileName = f.getAbsolutePath();
	        String extension = "";
	        int dotIndex = fileName.lastIndexOf('.');
	        if (dotIndex < fileName.length()-1)
	            {
	            extension = fileName.substring(dotIndex+1);
	            if (extension.equalsIgnoreCase("dtm"))
	                {
	                extension = "str";
	                fileName = fileName.substring(0, dotIndex+1)+"str";
	                }
	            }
			if (extension.equalsIgnoreCase("str"))
				{
				// Only one loader thread exists at a time. If one is running it is handed the new
				// name and picks it up at its next check instead of a second thread starting.
				synchronized (thread_lock)
				    {
		            if (loadModelThread==null)
		                {
		                loadModelThread = new LoadModelThread(fileName);
		                loadModelThread.start();
		                }
		            else
		                loadModelThread.setFileName(fileName);
				    }
				}
	        else
	            md=null;
		    }
	    }
	
	// This is called to force the property change
	// when the modal preview dialog is started up.
	// We're assuming that the modal preview dialog
	// will not cause this object to be visible
	// so we won't get the initial preview that way
	public void forcePropertyChange(PropertyChangeEvent e)
	    {
	    String prop = e.getPropertyName();
		if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
			{
		    f = (File)e.getNewValue();
		    loadModel();
		    }
	    }
	public void propertyChange(PropertyChangeEvent e)
		{
		String prop = e.getPropertyName();
		if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
			{
		    f = (File)e.getNewValue();
		    // isShowing() isn't valid while creating a file modal file chooser dialog
		    if (isShowing())
		        {
			    loadModel();
			    getRootPane().invalidate();
			    getRootPane().validate();
			    getRootPane().repaint();
			    }
			}
		}

	// Part of MouseListener
       public void mousePressed(MouseEvent e)
	    {
            prevx = e.getX();
            prevy = e.getY();
            e.consume();
	    }

	    // Part of MouseMotionListener
       public void mouseDragged(MouseEvent e)
	    {
            int x = e.getX();
            int y = e.getY();
            tmat.unit();
            // Vertical drag turns about x and horizontal drag about y. E.g. a 50 px drag right on
            // a 200 px high panel turns 50*360/200 = 90 degrees. The turns accumulate in amat.
            float xtheta = (prevy - y) * 360.0f / getSize().width;
            float ytheta = (x - prevx) * 360.0f / getSize().height;
            tmat.xrot(xtheta);
            tmat.yrot(ytheta);
            amat.mult(tmat);
            prevx = x;
            prevy = y;
            e.consume();
            repaint();
	    }
	public void mouseClicked(MouseEvent e)
	    {
	    }
	public void mouseReleased(MouseEvent e)
	    {
	    }
	public void mouseEntered(MouseEvent e)
	    {
	    }
	public void mouseExited(MouseEvent e)
	    {
    	}
	     // Part of MouseMotionListener
        public void mouseMoved(MouseEvent e)
	    {
	    }

	public void paintComponent(Graphics g)
	    {
	    Rectangle r= g.getClipBounds();
		if (clearBackground)
            g.clearRect(r.x,r.y,r.width,r.height);
        if (md==null)
            {
            Color c= g.getColor();
            g.setColor(SystemColor.black);
			Rectangle b1 = getBounds();
            Rectangle2D b2 = g.getFontMetrics().getStringBounds(noPreviewText, g);
			// Centres the text on the panel: x = width/2 - textWidth/2. Adding half the text
			// height puts the baseline just below the middle.
			g.drawString(noPreviewText, (int)(b1.width/2 - b2.getWidth()/2.0), (int)(b1.height/2 + b2.getHeight()/2.0)); 
            g.setColor(c);
            }
        else if (md != null)
            {
            // Scales by the largest extent so the model fits either way. E.g. on a 400x200 panel
            // with a 100-unit extent, f1=4 and f2=2, giving xfac=0.7*2=1.4.
            float xw = md.xmax - md.xmin;
            float yw = md.ymax - md.ymin;
            float zw = md.zmax - md.zmin;
            if (yw > xw)
                xw = yw;
            if (zw > xw)
                xw = zw;
            float f1 = (float) getSize().width / xw;
            float f2 = (float) getSize().height / xw;
            xfac = .7f * (f1 < f2 ? f1 : f2)*scalefudge;
            md.mat.unit();
            // Centres the bounding box on the origin before the drag rotation is applied, so the
            // model rotates about its middle.
            md.mat.translate(-(md.xmin + md.xmax) / 2.0f, -(md.ymin + md.ymax) / 2.0f,
		         -(md.zmin + md.zmax) / 2.0f);
            md.mat.mult(amat);
            // The negative y factor flips the y axis to screen coordinates, where y grows
            // downward.
            md.mat.scale(xfac, -xfac, 16 * xfac / getSize().width);
            md.mat.translate(getSize().width / 2, getSize().height / 2, 8.0f);
            md.transformed = false;
            md.paint(g);
            }
    	}

	public String getAppletInfo() {
	    return "Title: ThreeD \nAuthor: Sam Example? \nAn applet to put a 3D model into a page.";
	}

	public String[][] getParameterInfo() {
	    String[][] info = {
		{ "model",  "path string", "The path to the model to be displayed."},
		{ "scale",      "float",       "The scale of the model.  Default is 1."}
	    };
	    return info;
	}

	/**
	 * Makes the loader thread exit at its next check. It does not interrupt a read in progress.
	 */
	public void dispose() {
		synchronized (thread_lock)
			{
			if (loadModelThread!=null)
				loadModelThread.setFileName(null);
			}
		}
        
	/**
	 * Load the file in a separate thread.
	 */
	class LoadModelThread extends Thread
	    {
		String fileName;
		/**
		 * Don't start it - let the creator start it because we need to check
		 * first if it is already running.
		 */
		LoadModelThread(String fileName)
		    {
			this.fileName = fileName;
			// Lowest priority so loading yields to the event thread.
			setPriority(Thread.MIN_PRIORITY);
		    }
		/** Tell this thread to load a file. */
		void setFileName(String fileName)
		    {
			this.fileName = fileName;
		    }
		/** Run until there are no more files to load. */
		public void run()
		    {
			String nextFileName = null;
			for (;;)
			    {
				synchronized (thread_lock)
				    {
					// Names are compared by reference, so a newly passed String counts as a new
					// request even when its text is the same. A null name, set by dispose, also
					// ends the thread, and the field is cleared under the lock so loadModel starts
					// a fresh thread next time.
					if ((fileName == null) || (fileName == nextFileName))
					    {
						loadModelThread = null;
						return;
					    }
					nextFileName = fileName;
				    }
				
				try 
				    {
	                Messager.debug(StringPreviewer.this, "loading '"+nextFileName+"'...");
					InputStream in = new FileInputStream(nextFileName);
					StreamTokenizer st = new StreamTokenizer(
						 new BufferedReader(
							  new InputStreamReader(in)));
					st.eolIsSignificant(true);
					st.commentChar('#');
					// Commas count as whitespace, so fields may be separated by commas or spaces.
					// "#" starts a comment.
					st.whitespaceChars(',', ',');


					int n = 0;
							int prev = -1;
							int string_num = 0;
							String point_descr = "";
							boolean  terminating_point = false;

					Model3D newModel = new Model3D();

					// skip the first two lines
					for (int i=0; i<2; i++)
						do
							st.nextToken();
						while (!(st.ttype == StreamTokenizer.TT_EOL
							|| st.ttype == StreamTokenizer.TT_EOF));
							
					int lineCount = 0;
					// Parsing stops as soon as a different name is handed over (again by
					// reference). The partial model is not discarded: the code after the loop
					// still publishes it, and the outer loop then loads the new name.
					while (st.ttype != StreamTokenizer.TT_EOF && fileName == nextFileName)
					    {
						switch (st.nextToken())
						    {
							case StreamTokenizer.TT_EOL:
									// Once more than lineThreshold lines have been read, each
									// further line sleeps waitThreshold ms so large files do not
									// starve the UI.
									if (lineCount++ > lineThreshold)
										try
											{
											Thread.sleep(waitThreshold);
											}
										catch (Exception e)
											{
											Messager.println(e.toString());
											}
    								break;
							case StreamTokenizer.TT_EOF:
								// pick up and continue
								break;
							// A data row is: string number, y, x, z, then an optional description,
							// e.g. "3,100.0,250.0,12.5,crest" gives string 3, y=100, x=250,
							// z=12.5. Missing coordinates stay 0.
							case StreamTokenizer.TT_NUMBER:
							// String number 0 ends the current string, so the next point starts a
							// new polyline and is not joined to the previous one.
							if ((int) st.nval == 0) {
								prev = -1;
								while (!(st.ttype == StreamTokenizer.TT_EOL
									|| st.ttype == StreamTokenizer.TT_EOF))
									st.nextToken();
                            }
							else
							{
								string_num = (int)st.nval;
							
								double x = 0.0;
								double y = 0.0;
								double z = 0.0;
								if (st.nextToken() == StreamTokenizer.TT_NUMBER) {
									y = st.nval;
									if (st.nextToken() == StreamTokenizer.TT_NUMBER) {
										x = st.nval;
										if (st.nextToken() == StreamTokenizer.TT_NUMBER) {
											z = st.nval;
										}
									}
								}
								point_descr = "";
								if (st.ttype == StreamTokenizer.TT_NUMBER)
									st.nextToken();
								if (st.ttype == StreamTokenizer.TT_WORD) {
									point_descr = st.sval;
								}
								
								terminating_point = false;
								// A row for string 99 or 999 at 0,0,0 described "END" adds no
								// vertex and no segment.
								if ((string_num == 99) || (string_num == 999)) {
									if ((x == 0.0) &&
											(y == 0.0) &&
											(z == 0.0) &&
											(point_descr.equals("END"))) {
										terminating_point = true;
									}
								}

								if (!terminating_point) {
									n++;
									newModel.addVert((float) x, (float) y, (float) z);
								}
								while (!(st.ttype == StreamTokenizer.TT_EOL
									|| st.ttype == StreamTokenizer.TT_EOF))
									st.nextToken();
								// Joins the previous vertex to this one using 0-based indices: the
								// first two points of a string give add(0, 1).
								if ((prev != -1) && (! terminating_point))
									newModel.add(prev-1, n-1);
								prev = n;
							}
							break;
						// Any other token at the start of a row, such as a word, fails the load,
						// and the catch clears the model.
						default:
							throw new IOException(st.toString());
						}
					}
					in.close();
					newModel.findBB();
					newModel.compress();
					StringPreviewer.this.md = newModel;
	                Messager.debug(StringPreviewer.this, "'"+nextFileName+"' loaded.");
				}
				catch (java.io.IOException ioe)
				    {
				    StringPreviewer.this.md = null;
	                Messager.debug(StringPreviewer.this, "error loading '"+nextFileName+"'", ioe);
				    }
			    // Runs after every attempt, failed or not, so the panel shows either the new model
			    // or the "no preview" text.
			    StringPreviewer.this.revalidate();
			    StringPreviewer.this.repaint();
			}
		}
	}
}
