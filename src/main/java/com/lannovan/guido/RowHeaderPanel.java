/*
 * Keeps a vertical stack of header components in step with a table's rows. setRows trims the stack
 * or extends it, asking the model for each new row's header and falling back to a numbered label,
 * then gives every header one width and the row height. BoxLayout along the Y axis stacks the
 * children in order, so child i is the header of row i.
 */
package com.lannovan.guido;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The strip down the left of a table (the row header view of its scroll pane) that holds one
 * header per row, each as high as a table row. A row gets the header component its table model
 * gives, else a label with the row's number counted from 1.
 */
public class RowHeaderPanel extends JPanel
{
	public RowHeaderPanel()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Brings the headers in line with the rows: headers for rows that are new are added (with
	 * their number), those for rows that are gone are removed, and every header is sized to the
	 * row height. Headers already there keep their text.
	 */
	public void setRows(GuidoTableModel model, int rowCount, int rowHeight)
	{
		while (getComponentCount() > rowCount)
		{
			// Headers are removed from the end, so each remaining header stays at the index of its
			// row.
			remove(getComponentCount() - 1);
		}
		while (getComponentCount() < rowCount)
		{
			int row = getComponentCount();
			JComponent header = model.getRowHeader(row);
			if (header == null)
			{
				JLabel label = new JLabel(String.valueOf(row + 1), SwingConstants.CENTER);
				label.setFont(UIManager.getFont("TableHeader.font"));
				label.setBorder(BorderFactory.createCompoundBorder(
					UIManager.getBorder("TableHeader.cellBorder"),
					BorderFactory.createEmptyBorder(0, 2, 0, 2)));
				header = label;
			}
			add(header);
		}
		// Widths are read from the preferred sizes, which the loop below overwrites, so a later
		// call starts from the width set before and the strip never gets narrower.
		int width = 0;
		for (int i = 0; i < getComponentCount(); i++)
		{
			width = Math.max(width, getComponent(i).getPreferredSize().width);
		}
		// wide enough for a three digit row number
		width = Math.max(width, new JLabel("000").getPreferredSize().width + 4);
		for (int i = 0; i < getComponentCount(); i++)
		{
			// With preferred, minimum and maximum all one size, BoxLayout can't stretch or shrink
			// a header, so each stays exactly one row high.
			Dimension size = new Dimension(width, rowHeight);
			JComponent header = (JComponent)getComponent(i);
			header.setPreferredSize(size);
			header.setMinimumSize(size);
			header.setMaximumSize(size);
		}
		revalidate();
		repaint();
	}
}
