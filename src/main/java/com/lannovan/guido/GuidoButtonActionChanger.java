/*
 * Item listener that keeps a button's action command in step with its selection state: selecting
 * sets the last command in its list, and deselecting sets the first. It acts only on events from
 * its own target, only when the target is Commandable, and only when the list has at least one
 * command.
 */
package com.lannovan.guido;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;

/**
 * Switches the action command of the target button between its first and
 * last command as its selection state changes.
 */

public class GuidoButtonActionChanger implements ItemListener {
	private AbstractButton target = null;
	public GuidoButtonActionChanger (AbstractButton target) {
		this.target = target;
	}
	public AbstractButton getTarget () {
		return target;
	}
	public void itemStateChanged (ItemEvent event) {
		Object source = event.getSource ();
		// Events from any other source are ignored, so each button needs its own changer.
		if (source == target &&
			target instanceof Commandable) {
			
			Commandable commandable = (Commandable) target;
			
			// With a single command, the first and last entries are the same, so the action
			// command does not change.
			if (commandable.getCommands ().getCount () > 0) {
				String cmd = null;
				if (event.getStateChange()== ItemEvent.SELECTED) {
					cmd = commandable.getCommands ().getLastElement ();
				}
				else if (event.getStateChange()== ItemEvent.DESELECTED) {
					cmd = commandable.getCommands ().getFirstElement ();
				}
				target.setActionCommand (cmd);
			}
		}
	}
	public String toString () {
		StringBuffer details = new StringBuffer ();    
		details.append ("(" + getClass ().getName () + ")");
		details.append ("[");
		details.append(paramString());
		details.append ("]");
		return details.toString ();
	}
	
	public String paramString () {
		StringBuffer params = new StringBuffer ();
		params.append ("target="+target);
		return params.toString ();
	}
}
