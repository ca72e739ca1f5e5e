/*
 * Closes the active GuidoFrame or shuts the whole client down, depending on the key passed to
 * invoke. Closing the frame that comes first in the client's frame order is treated as an exit.
 * Exiting first shuts the robot instance down. Both paths then hand the work to a new thread,
 * which reads the frame count when it runs. A close with one frame left, or an exit the user
 * confirms while several frames are open, shuts the client down; a close with several frames open
 * closes only that frame.
 */
package com.lannovan.client.function;

import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;
import com.lannovan.guido.GuidoFrame;
import com.lannovan.guido.GuidoQuickDialogs;
import com.lannovan.util.SMGRobot;

import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class closes the active frame, or exits the client if the active frame is
 * the first frame. To exit, use the key "EXIT FRAME" instead of "CLOSE FRAME";
 * when more than one frame is open the user will be prompted with a dialog
 * asking if they really want to exit.
 */
public class ShutdownFrame implements Invokable {

    public static final String CLOSE_FRAME_FUNC = "CLOSE FRAME";
    public static final String EXIT_FRAME_FUNC = "EXIT FRAME";
    private static final String EXIT_MESSAGE = "Close all windows and exit?";
    private static final String CONFIRM_EXIT_TITLE = "Confirm Application Exit";

	public ShutdownFrame() {
		super();
	}
	
	public String[] getAllOptions() {
		return null;
	}
	
	/**
	 * Keys compare ignoring case; a null or unknown key does nothing.
	 */
	public void invoke(String key, String options) {
        if (key != null) {
            if (key.equalsIgnoreCase(CLOSE_FRAME_FUNC)) {
                closeFrame(options);
            } else
            if (key.equalsIgnoreCase(EXIT_FRAME_FUNC)) {
                exitFrame(options);
            }
        }
	}

    private void closeFrame(String options) {
        ClientManager cm = ClientManager.getSharedInstance();
        if (cm != null) {
            JFrame frame = ClientManager.getActiveFrame();
            if (frame != null) {
                if (frame instanceof GuidoFrame) {
                    GuidoFrame guidoFrame = (GuidoFrame) frame;
                    if (guidoFrame != null) {
                        Iterator it = ClientManager.getFramesIterator();
                        // Only the first frame the iterator returns counts; for that frame the
                        // exit path runs, including its confirmation prompt.
                        if (it.hasNext() && (guidoFrame == it.next())) {
                            exitFrame(options);
                        }
                        else {
                            FrameCloser closer = new FrameCloser(guidoFrame);
                            closer.start();
                        }
                    }
                }
            }
        }
    }

    private void exitFrame(String options) {
        ClientManager cm = ClientManager.getSharedInstance();
        if (cm != null) {
            SMGRobot robot = SMGRobot.getInstance();
            // Runs before the active frame is checked, so the robot is shut down even when no
            // GuidoFrame is active.
            if (robot != null)
                robot.shutdown(true);
            JFrame frame = ClientManager.getActiveFrame();
            if (frame != null) {
                if (frame instanceof GuidoFrame) {
                    GuidoFrame guidoFrame = (GuidoFrame) frame;
                    if (guidoFrame != null) {
                        FrameExiter exiter = new FrameExiter(guidoFrame);
                        exiter.start();
                    }
                }
            }
        }
    }

    /**
     * Runs on its own thread so that invoke returns at once.
     */
    class FrameCloser extends Thread {
        private GuidoFrame frame = null;

        public FrameCloser(GuidoFrame guidoFrame) {
            frame = guidoFrame;
        }

        public void run() {
            ClientManager cm = ClientManager.getSharedInstance();
            if (cm != null) {
                int frameCount = cm.getFrameCount();
                // The count is read when the thread runs, not when the close was requested.
                if (frameCount <= 1) {
                    cm.shutdown();
                }
                else {
                    cm.shutdownFrame(frame);
                }
            }
        }
    }

    class FrameExiter extends Thread {
        private GuidoFrame frame = null;

        public FrameExiter(GuidoFrame guidoFrame) {
            frame = guidoFrame;
        }

        public void run() {
            ClientManager cm = ClientManager.getSharedInstance();
            if (cm != null) {
                boolean performShutdown = true;
                int frameCount = cm.getFrameCount();
                // With only one frame open no dialog appears and shutdown goes ahead.
                if (frameCount > 1) {
                    String msg;
                    String title;
                    try {
                        msg = ClientManager.getMLT().getMessageTranslation(EXIT_MESSAGE).get();
                        title = ClientManager.getMLT().getMessageTranslation(CONFIRM_EXIT_TITLE).get();                        
                    } catch (Exception e) {
                        msg = EXIT_MESSAGE;
                        title = CONFIRM_EXIT_TITLE;
                    }
                    int option = GuidoQuickDialogs.confirm(null, title, msg, JOptionPane.YES_NO_OPTION);
                    // Any result other than YES_OPTION cancels the shutdown.
                    performShutdown = (option == JOptionPane.YES_OPTION);
                }
                if (performShutdown)
                    cm.shutdown();
            }
        }
    }
}
