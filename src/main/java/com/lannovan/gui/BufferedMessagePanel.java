/*
 * Adds two hooks to MessagePanel: cleanPanel empties the inherited text area, and getScrollPane
 * returns the inherited scroll pane for its GuidoMessager to use.
 */
package com.lannovan.gui;

import javax.swing.JScrollPane;

/**
 * The message panel of a GuidoMessager. Messager fills it with the text it has buffered so
 * far when the panel registers, then appends each new message.
 */
public class BufferedMessagePanel extends MessagePanel
{
	/**
	 * Empties the panel when its GuidoMessager is cleaned up.
	 */
	public void cleanPanel()
	{
		text_area.setText("");
	}

	/**
	 * The scroll pane takes the mouse wheel events for the panel.
	 */
	public JScrollPane getScrollPane()
	{
		return scroll_pane;
	}
}
