/*
 * Answers a challenge whose text is "SimplePassword 1.0" with the MD5 digest of the challenge key
 * followed by the password bytes. If no password was given, the first call shows a modal dialog
 * and keeps the entered password for later calls. An unrecognized challenge, or a missing MD5
 * implementation, yields an empty array.
 */
package com.lannovan.net;

import com.lannovan.mlt.Language;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

/** An Authenticator that authenticates using a static password.  If
    instantiated without a fixed password, a graphical dialog pops up
    to request a password. */
class SimplePasswordAuthenticator extends AuthenticatorAdapter
{
  public SimplePasswordAuthenticator()
  {
  }

  public SimplePasswordAuthenticator(byte pass[])
  {
    password = pass;
  }

  /**
   * An empty array means no password is known yet, and it triggers the dialog in generateResponse.
   */
  byte password[] = new byte[0];

  public byte[] generateResponse(byte challenge[])
  {
    byte challengeStr[] = MasterAuthenticator.getChallengeStrFromChallenge(challenge);
    byte key[] = MasterAuthenticator.getKeyFromChallenge(challenge);
    String challengeText = Language.bytesToString(challengeStr);
    if (!challengeText.equals("SimplePassword 1.0"))
    {
      return new byte[0]; // challenge text not recognized
    }

    if (password.length==0)
    {
      final JDialog dialog = new JDialog();
      JPasswordField passField = new JPasswordField(32);
      JButton okBut = new JButton("OK");
      dialog.setTitle("Enter your Password");
      dialog.setModal(true);
      dialog.getContentPane().setLayout(new FlowLayout());
      dialog.getContentPane().add(passField);
      dialog.getContentPane().add(okBut);
      dialog.getRootPane().setDefaultButton(okBut);
      okBut.setDefaultCapable(true);
      okBut.addActionListener(new ActionListener()
	{
	  public void actionPerformed(ActionEvent e)
	  {
	    dialog.hide();
	  }
	}
	);
      dialog.pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // Centres the dialog on the screen; for example, a 400-pixel-wide dialog on a 1920-pixel
      // screen sits at x 760.
      dialog.setLocation((screenSize.width-dialog.getWidth())/2,
			 (screenSize.height-dialog.getHeight())/2);
      // Because the dialog is modal, show blocks until the OK button hides it, so the field is
      // read only after the password has been entered.
      dialog.show();
      password = MasterAuthenticator.getStringBytes(new String(passField.getPassword()));
    }
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      md.reset();
      md.update(key);
      md.update(password);
      return md.digest();
    }
    catch (NoSuchAlgorithmException e)
    {
      return new byte[0];
    }
  }
}
