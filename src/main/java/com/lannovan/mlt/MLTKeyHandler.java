package com.lannovan.mlt;

/**
 * Receives a translation together with the key it was registered for, so that one
 * handler can tell a reply for an old key from one for the current key.
 */
public interface MLTKeyHandler {

    /**
     * @param key the key as registered
     * @param translatedValue its text in the current language
     */
    public void applyValue(String key, String translatedValue);
}
