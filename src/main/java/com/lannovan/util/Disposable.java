package com.lannovan.util;

/**
 * This interface tags an object needing a method to be called to release
 * resources but can not rely on finalize() being called. If a class implements
 * this interface, callers should always call dispose() before discarding any
 * remaining references to the class implementing dispose().
 */
public interface Disposable {
    /**
     * This method tells the implementing class to clean up any resources it
     * may be using. It is recommended the calling code set the instance
     * to null after calling dispose()
     */
    void dispose();
}
