/*
 * A JViewport whose preferred, minimum and maximum sizes are taken from the component it shows,
 * falling back to Guido's default sizes when it shows nothing. For a GuidoTable view the preferred
 * size is adjusted: its height may be reset to a fixed number of text rows, and its width is
 * capped relative to the active frame.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;

import javax.swing.JViewport;

/**
 *  A custom JViewport whose sizes follow its view; table views
 *  are limited in width and given a minimum height in rows.
 *
**/
  class GuidoViewport extends JViewport  
{


	public Dimension getPreferredSize() 
	{
		Dimension size;
		Component v = getView();
		if (v != null) 
		{
			size = v.getPreferredSize();
			if (v instanceof GuidoTable)
			{
				GuidoTable table = (GuidoTable)v;
	
				// At most five rows are used, so a table allowing 8 rows still gets 5, and one
				// allowing 3 gets 3.
				int row_count = Math.min( table.getMaximumRowCount(),5);
				// When the table's getHeightBaseChar value is below row_count, the height becomes
				// row_count times the line height of a fresh GuidoField's font; with 5 rows and a
				// 16-pixel line that gives 80.
				if ( table.getHeightBaseChar() < row_count )
				{
					GuidoField gf = new GuidoField();
					FontMetrics fontMetrics = gf.getFontMetrics(gf.getFont());
					size.height = row_count * fontMetrics.getHeight();
				}
				
				// The width cap is 500 pixels with no active frame, otherwise nine tenths of the
				// frame width, so a 1000-pixel frame caps the table at 900.
				int maxWidth = 500;
				if ( ClientManager.getActiveFrame() != null )
				{
					maxWidth = ( ClientManager.getActiveFrame().getSize().width * 9 ) / 10;
				}
				if ( size.width > maxWidth )
				{
					size.width = maxWidth;
				}
			}
		}
		else
			size = Guido.getMinimumSize();
		return size;
	}

	
	public Dimension getMaximumSize() 
	{
		Dimension size;
		if (getView() != null)
			size = getView().getMaximumSize();
		else
			size = Guido.getMaximumSize();
		return size;
	}

	/**
	 * The view's preferred size, not its minimum size, is reported as the minimum, so the viewport
	 * is not laid out smaller than its content asks for.
	 */
	public Dimension getMinimumSize() 
	{
		Dimension size;
		if (getView() != null)
			size = getView().getPreferredSize();
		else
			size = Guido.getMinimumSize();
		return size;
	}
	
	
	public void processKeyEvent(KeyEvent event) 
	{
		super.processKeyEvent(event);
	}
	
	
										
}  // class GuidoViewport
