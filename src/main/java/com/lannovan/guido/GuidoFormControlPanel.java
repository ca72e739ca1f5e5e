package com.lannovan.guido;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Panel holding the apply, cancel and help buttons of a form
 */
public class GuidoFormControlPanel
    extends GuidoPanel
{
    /**
     * A single listener serves every button; it tells them apart by the action command apply,
     * cancel or help.
     */
    ActionListener al;
    
	IButton okButton	= null;
	IButton cancelButton= null;
	IButton helpButton	= null;


    /** 
     * Constructor with required callback parameter
     * @param actionListener a listener to inform of button press events
     */
    public GuidoFormControlPanel(
		ActionListener actionListener )
    {
    	super();
    	al = actionListener;
    	setName( "control" );
    	setLayout( new FlowLayout() );
    }
    
    /**
     * adds the apply, cancel and help buttons
     */
    public void addDefaultButtons()
    {
		// Call order sets the left-to-right button order under FlowLayout.
		addApplyButton();
		addCancelButton();
		addHelpButton();
    }
    
    /**
     * adds an "apply" button
     */
    public void addApplyButton()
    {
        // Create some action for the keystrokes
        AbstractAction applyAction = new AbstractAction()
        {
        	public void actionPerformed(ActionEvent e)
        	{
    			// Re-issues the key event with command "apply", so the listener sees the same
    			// command as a click.
    			ActionEvent newEvent = new ActionEvent( e.getSource(), e.getID(), "apply" );
    			al.actionPerformed(newEvent);
        	}
        };
        
		okButton = new IButton("Apply");
		okButton.setActionCommand("apply");
		okButton.addActionListener(al);
		add(okButton);

        
        // attach keystroke actions to OK button
        InputMap inputMap = okButton.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
        ActionMap actionMap = okButton.getActionMap();

        if( inputMap != null && actionMap != null )
        {
            Iterator it = Guido.getApplyIterator();
    	    while( it.hasNext() )
        	{
        		// Each element must be an Integer key code. It is bound without modifiers.
        		int keyCode = ((Integer)it.next()).intValue();
	            inputMap.put( KeyStroke.getKeyStroke( keyCode, 0 ), "apply" );
        	    actionMap.put( "apply", applyAction );        	    
        	}
    	}
    }
    
    /**
     * adds a "cancel" button
     */
    public void addCancelButton()
    {
		cancelButton = new IButton("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(al);
		add(cancelButton);
	}

    /**
     * adds a "help" button
     */
    public void addHelpButton()
    {
		helpButton = new IButton("Help");
		helpButton.setActionCommand("help");
		helpButton.addActionListener(al);
		add(helpButton);
	}
}
