/*
 * Turns a Swing ActionEvent into a run of the source's GuidoCommandList, passing the event's
 * action command string to execute. Nothing runs when the source is a GuidoWidget whose validated
 * flag is false.
 */
package com.lannovan.guido;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Runs the command of a Commandable widget when the widget is activated (a menu item chosen, a
 * button pressed). It is added after the widget's GuidoValidation listener, so a widget whose
 * value failed validation runs nothing.
 */
public class GuidoActionHandler implements ActionListener
{
	private Commandable source;

	public GuidoActionHandler(Commandable source)
	{
		this.source = source;
	}

	public void actionPerformed(ActionEvent e)
	{
		// A Commandable that is not a GuidoWidget has no validated flag and is never blocked here.
		if (source instanceof GuidoWidget && !((GuidoWidget)source).isValidated())
		{
			return;
		}

		GuidoCommandList commands = source.getCommands();
		// A cleaned up widget has no command list.
		if (commands != null)
		{
			commands.execute(e.getActionCommand());
		}
	}

	public String toString()
	{
		return "(" + getClass().getName() + ")[source=" + source + "]";
	}
}
