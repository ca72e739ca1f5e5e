package com.lannovan.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MessagePanel extends JPanel
{
	protected JTextArea		text_area;
	protected JScrollPane 	scroll_pane;
	/**
	 * Constructs and enitialises this message instance.
	 */
	public MessagePanel()
	{
		super(new BorderLayout());
		text_area = new JTextArea();
		text_area.setLineWrap(true);
		text_area.setEditable(false);
		text_area.setWrapStyleWord(true);
		scroll_pane = new JScrollPane();
		scroll_pane.getViewport().add(text_area);
		this.add(scroll_pane, BorderLayout.CENTER);
		scroll_pane.getVerticalScrollBar().getModel().addChangeListener( new VerticalScrollChangeListener(scroll_pane));
	}

	/**
	 * Append a message to this panel.
	 * @param msg the message text.
	 */
	public void append(String msg)
	{
		text_area.append(msg);
	}

	/**
	 * Keeps the newest text visible: whenever the scrollbar maximum changes, such as when appended
	 * text grows the area, the view jumps to the bottom, even if the user had scrolled up.
	 */
	class VerticalScrollChangeListener implements ChangeListener
	{
		JScrollPane scrollPane = null;
		int lastMax = 0;
		
		VerticalScrollChangeListener (JScrollPane scroll)
		{
			this.scrollPane = scroll;
			// The starting maximum is recorded so the first real change is detected.
			this.lastMax = scroll.getVerticalScrollBar().getMaximum();
		}
		
		public void stateChanged(ChangeEvent e)
		{
			// After the viewport has meaningfull extents and is ready to display
			// the text area, it will alter the vertical scrollbar maximum to
			// include the height of the text area. This makes the scrollbar
			// suddenly look like there is more or less viewable area than there
			// actually is.
			//
			// Detect the above and change the scrollbar value to the bottom to hide
			// the above oddity.
			//
			JScrollBar scroll_bar = scroll_pane.getVerticalScrollBar();
			if ((scroll_bar != null) && (lastMax != scroll_bar.getMaximum()))
			{
				// If the maximum value has changed (which it has) we want to make the
				// value relative to the bottom rather than the top of the scrollbar
				// that is, we want the value to be maximum - visibleAmount
				//
				lastMax = scroll_bar.getMaximum();
				// Maximum minus visible amount is the last valid value. Example: maximum 500 and
				// visible 100 gives 400.
				scroll_bar.setValue(scroll_bar.getMaximum() - scroll_bar.getVisibleAmount());
				scrollPane.invalidate();
			}
		}
		
	}
}
