package com.lannovan.mlt;

/**
 * Receives the text registered with the MLTranslator once the server has translated
 * it into the current language.
 */
public interface MLTHandler {

    /**
     * @param text the translated text
     */
    public void applyTranslatedText(String text);
}
