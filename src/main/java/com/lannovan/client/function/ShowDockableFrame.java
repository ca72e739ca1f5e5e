/*
 * Runs show, hide, pin and unpin commands against the docking manager of the active GuidoFrame,
 * and answers shown and pinned queries through a static method. Both entries split the options on
 * commas into a frame name and an action. They do nothing, or return false, when the active frame
 * is not a GuidoFrame, the name is unknown or the action is missing. A static list of frame keys,
 * shared by both entries, records which frames have had their one-time show-and-hide.
 */
package com.lannovan.client.function;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;
import com.lannovan.guido.GuidoFrame;

import java.util.Vector;

import javax.swing.JFrame;

/**
 * This class displays, pins and unpins docked windows given certain options.
 * The options strings to this can be of the form "{FrameName},{OPTION}", where the possible options are "show", "hide",
 * "pin" and "unpin".
 */
public class ShowDockableFrame implements Invokable {
	public static final String SHOW_DOCKABLE_FRAME = "DOCKABLE FRAME OPTIONS";
    /**
     * Static, yet replaced with an empty list by every constructor call, so creating an instance
     * forgets which frames were already prepared.
     */
    private static Vector<String> initialisedFrames;

	public ShowDockableFrame() {
        initialisedFrames = new Vector<String>();
	}
	
	public String[] getAllOptions() {
		return null;
	}

	/**
	 * Displays/hides/pins/unpins the frame with the specified name and option.
	 */
	public void invoke(String key, String options) {

		DockingManager dockingManager = null;
		JFrame activeFrame = ClientManager.getActiveFrame();
		if (activeFrame instanceof GuidoFrame)
		    dockingManager = ((GuidoFrame) activeFrame).getDockingManager();

        // For "Output,show" this gives ["Output", "show"]; parts after the second are ignored, and
        // action words compare ignoring case.
        String[] splits = options.split(",");
        if ((splits.length >= 2) && (dockingManager != null)) {
            DockableFrame frame = dockingManager.getFrame(splits[0]);
            if (frame != null) {
                if (splits[1].equalsIgnoreCase("show")) {

                    // A frame with init mode 0 that is not yet listed is shown and hidden once,
                    // and its key recorded, before the real show; later calls skip this step.
                    if ((!initialisedFrames.contains(frame.getKey())) && (frame.getInitMode() == 0)) {
                        initialisedFrames.add(frame.getKey());
                        dockingManager.showFrame(frame.getKey());
                        dockingManager.hideFrame(frame.getKey());
                    }
                    dockingManager.showFrame(frame.getKey());
                }
                else
                if (splits[1].equalsIgnoreCase("hide")) {
                    dockingManager.hideFrame(frame.getKey());
                }
                else
                if (splits[1].equalsIgnoreCase("pin")) {
                    // Pin toggles only when the frame is not docked and unpin only when it is, so
                    // repeating either command changes nothing.
                    if (!frame.isDocked())
                        dockingManager.toggleAutohideState(frame.getKey());
                }
                else
                if (splits[1].equalsIgnoreCase("unpin")) {
                    if (frame.isDocked())
                        dockingManager.toggleAutohideState(frame.getKey());
                }
            }
        }
	}

    /**
     * Unlike invoke, a shown query can change the frame by running the one-time show-and-hide; any
     * other action word returns false.
     */
    public static boolean queryDockableFrame(String options) {

		DockingManager dockingManager = null;
		JFrame activeFrame = ClientManager.getActiveFrame();
		if (activeFrame instanceof GuidoFrame)
		    dockingManager = ((GuidoFrame) activeFrame).getDockingManager();

        String[] splits = options.split(",");
        if ((splits.length >= 2) && (dockingManager != null)) {
            DockableFrame frame = dockingManager.getFrame(splits[0]);
            if (frame != null) {
                if (splits[1].equalsIgnoreCase("shown")) {

                    if ((!initialisedFrames.contains(frame.getKey())) && (frame.getInitMode() == 0)) {
                        initialisedFrames.add(frame.getKey());
                        dockingManager.showFrame(frame.getKey());
                        dockingManager.hideFrame(frame.getKey());
                    }
                    return !frame.isHidden();
                }
                else
                if (splits[1].equalsIgnoreCase("pinned")) {
                    return frame.isDocked();
                }
            }
        }
        return false;
    }
}
