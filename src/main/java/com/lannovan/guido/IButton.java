/*
 * A JButton that registers itself with the client's MLTranslator under its key. Later,
 * applyTranslatedText replaces the label it started with, which is the key.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.mlt.MLTranslator;

import javax.swing.JButton;

/**
 * A button whose label is a translation key: it shows the key until the translated text
 * arrives, then the text.
 */
public class IButton extends JButton implements MLTHandler
{
	public IButton(String key)
	{
		super(key);
		MLTranslator mlt = ClientManager.getMLT();
		// With no translator the button never registers, and the key stays as its label.
		if (mlt != null)
		{
			mlt.registerGuidoTranslation(key, this);
		}
	}

	public void applyTranslatedText(String text)
	{
		setText(text);
	}
}
