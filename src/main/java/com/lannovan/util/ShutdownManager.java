/*
 * Keeps a single ordered list of registered top-level frames and asks them before the client
 * exits. notifyShutdown asks one frame; only Shutdownable frames are asked, and they always get
 * cleanup set to true. notifyAllShutdown walks a snapshot of the list and stops at the first veto.
 * Registration changes and the snapshot share the manager's lock, but the frames are called
 * outside it.
 */
package com.lannovan.util;

import com.lannovan.gui.Messager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the client's top-level frames and asks those that are Shutdownable to finish up before
 * the client exits or a frame closes. Any of them may veto.
 */
public class ShutdownManager {

    private static final ShutdownManager instance = new ShutdownManager();

    private final List<Object> frames = new ArrayList<Object>();

    private ShutdownManager() {
    }

    public static ShutdownManager getInstance() {
        return instance;
    }

    /**
     * A frame is kept once, however often it is added.
     */
    public synchronized void add(Object frame) {
        // contains compares with equals, so a frame equal to one already kept is not added again.
        if (!frames.contains(frame)) {
            frames.add(frame);
        }
    }

    public synchronized void remove(Object frame) {
        frames.remove(frame);
    }

    public synchronized void clear() {
        frames.clear();
    }

    /**
     * Tell the given frame that it is about to close.
     * @return true if it vetoes
     */
    public boolean notifyShutdown(Object frame) {
        if (frame instanceof Shutdownable) {
            boolean veto = ((Shutdownable)frame).shutdown(true);
            if (veto) {
                Messager.debug(this, "shutdown vetoed by " + frame);
            }
            return veto;
        }
        return false;
    }

    /**
     * Tell the frames, in the order they were added, that the client is about to exit. The first
     * veto stops it: later frames are not told.
     * @return true if a frame vetoes
     */
    public boolean notifyAllShutdown() {
        List<Object> copy;
        synchronized (this) {
            // The copy is taken under the lock, and the frames are then called without it. A frame
            // can thus add or remove frames during its shutdown without disturbing this loop.
            copy = new ArrayList<Object>(frames);
        }
        for (Object frame : copy) {
            if (notifyShutdown(frame)) {
                return true;
            }
        }
        return false;
    }
}
