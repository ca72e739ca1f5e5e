/*
 * Builds a "Windows" menu with one check box item per dockable frame of the active GuidoFrame that
 * is Trackable, reports isTrackable true and is a GuidoDockableFrame. A single ShowingChanger
 * handles every event: an item state change sets the action command to Show or Hide, the action
 * then shows or hides the frame by key, and opening the menu resyncs check marks with
 * isTrackableShowing. disableUpdateOnSelected only takes effect if called before
 * create(GuidoMenu), since that is where the menu listener is attached.
 */
package com.lannovan.guido;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.lannovan.client.ClientManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class TrackableMenu
{
  private ShowingChanger showingChanger = new ShowingChanger();

  protected boolean updateOnSelected = true;

  public TrackableMenu()
  {
  }

  public GuidoMenu create()
  {
    GuidoMenu topMenu = new GuidoMenu();
    topMenu.setGuidoLabel("Windows");
    create(topMenu);
    return topMenu;
  }
  
  /**
   * Null when the active frame is not a GuidoFrame; create then adds no items and menu actions do
   * nothing.
   */
  private DockingManager getDockingManager() {
	  JFrame activeFrame = ClientManager.getActiveFrame();
	  if (activeFrame instanceof GuidoFrame) {
		  return ((GuidoFrame) activeFrame).getDockingManager();
	  }
	  return null;
  }
  
  public void disableUpdateOnSelected() {
	  updateOnSelected = false;
  }

  public void create(GuidoMenu topMenu)
  {
    if (updateOnSelected)
      topMenu.addMenuListener(showingChanger);

    DockingManager dockingManager = getDockingManager();
    if (dockingManager != null) {
  	  // Each entry of getAllFrames is turned into a string and used as the key for getFrame.
  	  Object[] frames = dockingManager.getAllFrames().toArray(); 
  	  for (int i = 0; i < frames.length; i++) {
        DockableFrame frame = dockingManager.getFrame(frames[i].toString());
        if (frame instanceof Trackable) {
          if (((Trackable)frame).isTrackable()) {
            if (frame instanceof GuidoDockableFrame)
        	  topMenu.add(create((Trackable)frame));
          }
        }
      }
    }
  }

  private JCheckBoxMenuItem create(Trackable trackable)
  {
    GuidoCheckBoxMenuItem menuItem = new TrackableCheckBoxMenuItem(trackable);
    menuItem.setGuidoLabel(trackable.getTrackableName());
    // The state is set before the listeners are added, so this initial value does not reach
    // ShowingChanger.
    menuItem.setState(trackable.isTrackableShowing());
    // On a click Swing fires the item event before the action event, so itemStateChanged has
    // already set Show or Hide when actionPerformed reads the command.
    menuItem.addItemListener(showingChanger);
    menuItem.addActionListener(showingChanger);
	return menuItem;
  }
  
  class ShowingChanger implements ItemListener, ActionListener, MenuListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();
      menuItem.setActionCommand(e.getStateChange() == ItemEvent.SELECTED ? "Show" : "Hide");
    }

    public void actionPerformed(ActionEvent e)
    {
      JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();
      if (menuItem instanceof TrackableCheckBoxMenuItem){
	      DockableFrame frame = (DockableFrame)((TrackableCheckBoxMenuItem)menuItem).getTrackable();
  	      DockingManager dockingManager = getDockingManager();
		  if (dockingManager != null) {
		    // Any command other than Hide, compared ignoring case, shows the frame.
		    if(e.getActionCommand().equalsIgnoreCase("Hide"))
		      dockingManager.hideFrame(frame.getKey());
		    else
		      dockingManager.showFrame(frame.getKey());
          } 
      }
    }

	public void menuCanceled(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	/**
	 * Resyncs check marks each time the menu opens, so frames shown or hidden elsewhere display
	 * correctly; setSelected fires the item event, updating the action command, but no action
	 * event.
	 */
	public void menuSelected(MenuEvent e) {
      GuidoMenu menu = (GuidoMenu)e.getSource();
      for(int i=0;i<menu.getItemCount();i++) {
          if (menu.getItem(i) instanceof TrackableCheckBoxMenuItem){
          TrackableCheckBoxMenuItem menuItem = (TrackableCheckBoxMenuItem)menu.getItem(i);
          Trackable track = menuItem.getTrackable();
          menuItem.setSelected(track.isTrackableShowing());
          }
        }    
	}
  }
  /**
   * Keeps the frame behind each item so event handlers can reach it from the event source.
   */
  class TrackableCheckBoxMenuItem extends GuidoCheckBoxMenuItem{
    private Trackable trackable = null;
    
    public TrackableCheckBoxMenuItem(Trackable trackable){
      this.trackable = trackable;
    }
    
    public Trackable getTrackable(){
      return trackable;
    }
    
    
  }
}
