package com.lannovan.util;

/**
 * Something that has work to finish before the client exits or its frame closes.
 */
public interface Shutdownable {

    /**
     * Finish up before shutdown.
     * @param cleanup true to release resources as well
     * @return true to veto the shutdown
     */
    boolean shutdown(boolean cleanup);
}
