package com.lannovan.util;

import java.util.Vector;

import javax.swing.SwingUtilities;

/** Operations unrelated to completing a drag and drop are delayed until
 *  the drag and drop operation completes. */
public class DragAndDropFix {

    /** If a drag and drop operation is in progress, then queue the runnable to be
     *  invoked at the end of the drag and drop operation. Otherwise run
     *  the runnable immediately */
    public static synchronized void invoke(Runnable r) {
        // Without a drag the runnable runs at once on the caller's thread. Runnables queued during
        // a drag always run later on the event dispatch thread.
        if (!dragAndDropInProgress) {
            r.run();
        } else {
            runnablesToInvoke.add(r);
        }
    }

    /** Test for drag and drop in progress. If no drag and drop in progress,
     *  then perform SwingUtilities.invokeLater on the runnable. Otherwise add
     *  to the list of runnables to call at the end of the drag and drop operation */
    public static synchronized void invokeLater(Runnable r) {
        if (!dragAndDropInProgress) {
            SwingUtilities.invokeLater(r);
        } else {
            runnablesToInvoke.add(r);
        }
    }

    /** Marks a drag and drop operation as in progress; runnables passed to
     *  invoke and invokeLater are queued from now on. */
    public static synchronized void dragAndDropStarting() {
        dragAndDropInProgress = true;
    }

    /** Marks the drag and drop operation as finished and runs all queued
     *  runnables later on the event dispatch thread. */
    public static synchronized void dragAndDropFinished() {
        dragAndDropInProgress = false;

        // If another drag starts before this runs, the queue is left intact and is drained only
        // when that later drag finishes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // invoke runnables on event dispatch thread and in the order
                // they were submitted. Sync prevents new drags from starting
                // while old ones are being run.
                synchronized (DragAndDropFix.class) {
                    if (dragAndDropInProgress) {
                        // a new drag started before this one finished
                    } else {
                        // Each runnable is removed before it runs, so submission order holds. All
                        // run under the class lock, so invoke and invokeLater calls on other
                        // threads wait until the queue is empty.
                        while (runnablesToInvoke.size() > 0) {
                            ((Runnable) runnablesToInvoke.remove(0)).run();
                        }
                    }
                }
            }
        });
    }

    /** Runnables to call at the end of the drag and drop operation */
    private static Vector runnablesToInvoke = new Vector();

    /** Used to figure out if a drag and drop operation is in progress */
    private static boolean dragAndDropInProgress = false;

}
