/*
 * An ItemListener to add to a combo box. On each selection it copies the matching entry of the
 * box's command list into the action command. Only one target is served, and events from other
 * sources are ignored.
 */
package com.lannovan.guido;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Sets the action command of the target combo box to the command that goes with the item just
 * selected, so that the action the selection fires runs that command: the command added for the
 * item's position when the combo has one command per item, else its one (first) command.
 */

public class GuidoComboBoxActionChanger implements ItemListener {
	/**
	 * Fixed at construction; the box whose selections are watched and whose action command is
	 * changed.
	 */
	private JComboBox target = null;
	public GuidoComboBoxActionChanger (JComboBox target) {
		this.target = target;
	}
	public void itemStateChanged (ItemEvent event) {
		// Only selections of the target count, and only for a target with a command list.
		if (event.getSource () == target &&
			event.getStateChange () == ItemEvent.SELECTED &&
			target instanceof Commandable) {

			GuidoCommandList commands = ((Commandable) target).getCommands ();
			// With no commands the action command is left as it was.
			if (commands != null && commands.getCount () > 0) {
				String cmd = null;
				// With several commands, the command is picked by the selected index; for example,
				// with three commands, choosing item 1 sets the second. With a single command,
				// every selection sets that command.
				if (commands.getCount () > 1) {
					// an item beyond the commands has none
					cmd = commands.getElementAt (target.getSelectedIndex ());
				}
				else {
					cmd = commands.getFirstElement ();
				}
				target.setActionCommand (cmd);
			}
		}
	}
	/**
	 * Shows the class and target, as in "(...GuidoComboBoxActionChanger)[target=...]".
	 */
	public String toString () {
		StringBuffer details = new StringBuffer ();
		details.append ("(" + getClass ().getName () + ")");
		details.append ("[");
		details.append ("target="+target);
		details.append ("]");
		return details.toString ();
	}
}
