/*
 * Opens the SCL library path setup by constructing SclLibrarySetup on a new named thread, so
 * invoke returns at once; its arguments are ignored.
 */
package com.lannovan.client.function;

import com.lannovan.client.Invokable;
import com.lannovan.gui.SclLibrarySetup;

/**
 *
 * This class is used to set which SCL Libraries are used
 */
public class RunSclLibrarySetup implements Invokable {

    public RunSclLibrarySetup() {
    }

    @Override
    public String[] getAllOptions() {
        return null;
    }

    @Override
    public void invoke(String fname, String arg) {

        Thread scriptThread = new Thread("Change SCL Library Paths") {

            @Override
            public void run() {
                new SclLibrarySetup();
            }
        };

        scriptThread.start();

    }
}
