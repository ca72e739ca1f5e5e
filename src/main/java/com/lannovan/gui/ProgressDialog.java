/*
 * Shows one non-modal window with a row for each running task, made of a label and an
 * indeterminate bar, stacked in a single-column grid. Rows are found by task id through the tasks
 * map. remove takes away the bar's parent row and disposes the window when no task is left.
 * Pressing Abort sets a flag that update returns. The flag is never reset, so after one press
 * every later update of any task returns true.
 */
package com.lannovan.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A small window showing one running bar per task that is being worked through (for example
 * loading the customisation dialog), with an Abort button. Tasks are known by an id: add shows
 * one, update moves it on and tells whether the user asked to abort, remove takes it away; the
 * window closes with its last task.
 */
public class ProgressDialog
{
	private JDialog dialog;
	/**
	 * Maps each task id to its bar; the bar's parent is the row panel, which remove takes out of
	 * taskPanel.
	 */
	private Map<Integer, JProgressBar> tasks = new LinkedHashMap<Integer, JProgressBar>();
	private JPanel taskPanel = new JPanel(new GridLayout(0, 1, 4, 4));
	private JButton abortButton = new JButton("Abort");
	/**
	 * volatile because the Abort button writes it on the event thread, while update may be called
	 * from the thread doing the work.
	 */
	private volatile boolean aborted = false;

	public ProgressDialog(Frame owner)
	{
		dialog = new JDialog(owner, "Progress", false);
		// The window's close box does nothing, so the window goes away only through remove.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		taskPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		// Abort starts disabled until setAbortEnabled turns it on.
		abortButton.setEnabled(false);
		abortButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					aborted = true;
					// The button is disabled after one press, since the flag cannot be taken back.
					abortButton.setEnabled(false);
				}
			});
		JPanel buttons = new JPanel();
		buttons.add(abortButton);

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(taskPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Shows a task with its message and a running bar. An id in use gets the new message.
	 */
	public void add(String message, int id)
	{
		Integer key = Integer.valueOf(id);
		JProgressBar bar = tasks.get(key);
		if (bar == null)
		{
			bar = new JProgressBar();
			bar.setIndeterminate(true);
			bar.setStringPainted(true);
			tasks.put(key, bar);
			JPanel row = new JPanel(new BorderLayout(4, 4));
			row.add(new JLabel(message == null ? "" : message), BorderLayout.NORTH);
			row.add(bar, BorderLayout.CENTER);
			taskPanel.add(row);
		}
		// For an id already in use only the bar's text changes; the label above it keeps the
		// message given first.
		bar.setString(message == null ? "" : message);
		// Packed and centred on every add, because a new row changes the window's size.
		dialog.pack();
		SwingTools.moveComponentToScreenCentre(dialog);
		dialog.setVisible(true);
	}

	/**
	 * Moves the task's bar on.
	 *
	 * @return true when the user has pressed Abort
	 */
	public boolean update(int id)
	{
		JProgressBar bar = tasks.get(Integer.valueOf(id));
		// An unknown id, or a window not on screen, skips the painting but still returns the flag.
		if (bar != null && bar.isShowing())
		{
			// The caller's work often runs on the event thread, so paint now.
			bar.paintImmediately(bar.getVisibleRect());
			abortButton.paintImmediately(abortButton.getVisibleRect());
		}
		return aborted;
	}

	/**
	 * Takes the task away; the window closes with the last one.
	 */
	public void remove(int id)
	{
		JProgressBar bar = tasks.remove(Integer.valueOf(id));
		if (bar != null)
		{
			// Removing the row takes away the task's label together with its bar.
			taskPanel.remove(bar.getParent());
		}
		if (tasks.isEmpty())
		{
			dialog.setVisible(false);
			dialog.dispose();
		}
		else
		{
			dialog.pack();
		}
	}

	public void setAbortEnabled(boolean enabled)
	{
		// After an abort the button stays disabled whatever is asked.
		abortButton.setEnabled(enabled && !aborted);
	}
}
