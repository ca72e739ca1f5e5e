/*
 * Builds and shows an About dialog that combines server-supplied version data with local platform
 * details. createTitleString and createInfoString each fill a fresh DataBuffer through
 * ExecServerFunction.exec("GetVersionInformation") and then read named keys from it.
 * initComponents assembles the dialog from createButtonPanel, createContentPanel and
 * createBannerPanel: the content goes on the left, the banner and buttons sit on a gradient panel
 * on the right, and a status bar runs along the bottom. invoke sizes the dialog and shows it over
 * the active frame. The buttons print the acknowledgement text, copy the version text to the
 * clipboard, or close the dialog.
 */
package com.lannovan.client;

import com.jidesoft.status.LabelStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.PaintPanel;
import com.jidesoft.utils.Lm;
import com.jidesoft.utils.SystemInfo;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.guido.GuidoButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class AboutBox extends com.jidesoft.dialog.StandardDialog implements Invokable {
  
  /**
   * Disables resizing so the dialog keeps the size computed by pack.
   */
  public AboutBox() {
    setResizable(false);
  }
  
  /**
   * Ignores both key and options; packing before positioning gives the dialog a known size, so
   * setLocationRelativeTo can center it over the frame returned by ClientManager.getActiveFrame.
   */
  public void invoke (String key, String options) {
    pack ();
    setLocationRelativeTo (ClientManager.getActiveFrame());
    setVisible (true);
  }
  
  /**
   * Offers no invocation options to callers of the Invokable interface.
   */
  public String [] getAllOptions() {
    return null;
  }
  
  
  /**
   * Static so it can be called without a dialog instance, as the copy action does. Every call
   * issues a fresh GetVersionInformation request and returns its product_version_with_build entry.
   * A failed request is only printed, after which the buffer is read as it stands, and a missing
   * entry yields the empty string.
   */
  public static String createTitleString() {
    DataBuffer buffer = new DataBuffer();
    if (buffer != null) {
      try {
        ExecServerFunction.exec("GetVersionInformation",buffer);
      }  catch (Exception e) {
        e.printStackTrace();
      }
    }
    String title = buffer.getStringValue("product_version_with_build");
    //error protection
    if (title == null)
      title = "";
    return title;
  }
  
  /**
   * Builds newline-terminated lines of system details from its own GetVersionInformation request
   * plus local SystemInfo and Lm values. Server-side entries that come back null are left out,
   * while the operating system, Java and JIDE version lines are always written.
   */
  public String createInfoString() {
    String info = "";
    createTitleString();
    String str = "";
    DataBuffer buffer = new DataBuffer();
    if (buffer != null) {
      try {
        ExecServerFunction.exec("GetVersionInformation",buffer);
      }  catch (Exception e) {
        e.printStackTrace();
      }
    }
    info += "Operating system: " + SystemInfo.getOS() + " " + SystemInfo.getOSVersion() + "\n";
    int numProcessors = buffer.getIntegerValue ("num_processors");
		// Up to four processors get one line each from processor1..processorN, so 2 gives "CPU 1:
		// ..." and "CPU 2: ...". Above four, only processor1 is shown, so 8 gives the single line
		// "CPU 8 core: <processor1 value>".
		if (numProcessors <= 4) {
			for (int i = 0; i < numProcessors; i ++) {
				str = buffer.getStringValue("processor" + (i + 1));
				info += "CPU " + (i + 1) + ": " + str + "\n";
			}
		} else {
			str = buffer.getStringValue("processor1");
			info += "CPU " + numProcessors + " core: " + str + "\n";
		}
    str =	buffer.getStringValue("executable_date");
    if (str != null)
      info += "Lannovan build date: " + str + "\n";
    str = buffer.getStringValue("video");
    if (str != null)
      info += "Video adapter: " + str + "\n";
    str =	buffer.getStringValue("host_id");
    if (str != null)
      info += "Host ID: " + str + "\n";
    str = buffer.getStringValue("display");
    if (str != null)
      info += "Display variable: " + str + "\n";
    str = buffer.getStringValue("external_display");
    if (str != null)
      info +=	"External display variable: " + str + "\n";
    str = buffer.getStringValue("graphics_port");
    if (str != null)
      info += "Server listening on port: " + str + "\n";
    info += "Java version: " + SystemInfo.getJavaVersion() + "\n";
    str = buffer.getStringValue("hoops_version");
    if(str != null)
    	info += "Hoops 3D/GS version: " + str + "\n";
    info += "JIDE Software version: " + Lm.getProductVersion() + "\n";
    return info;
  }
  
  /**
   * Uses the title as the banner heading and the info lines as its body over a white-to-light-gray
   * gradient, then widens the preferred size by 70 pixels beyond what the text needs.
   */
  public JComponent createBannerPanel() {
    String info = createInfoString();
    
    com.lannovan.client.ClientManager.getSharedInstance();
    String title = createTitleString();
    
    com.jidesoft.dialog.BannerPanel panel = new com.jidesoft.dialog.BannerPanel(title, info);
    panel.setGradientPaint
      (
       SystemColor.white,
       new java.awt.Color (222, 222, 222),
       false
       );
    java.awt.Dimension d = panel.getPreferredSize();
    d.width += 70;
    panel.setPreferredSize(d);
    return panel;
  }
  
  /**
   * Builds three buttons whose tooltips and labels come from message translations. Each lookup
   * failure is swallowed and str keeps its previous text, so if ACKNOWLEDGEMENTS cannot be
   * translated, that button is labelled with the ABOUT_TIP1 text.
   */
  public com.jidesoft.dialog.ButtonPanel createButtonPanel() {
    String str = "";
    ValueObject valueObject = null;
    try {
      valueObject = ClientManager.getMLT().getMessageTranslation ("ABOUT_TIP1");
      str = valueObject.get();
    } catch (Exception e) {}
    
    com.jidesoft.dialog.ButtonPanel panel = new com.jidesoft.dialog.ButtonPanel();
    GuidoButton copyRightAckButton = new GuidoButton ();
    copyRightAckButton.setToolTipText(str);
    copyRightAckButton.setBorderPainted(true);
    copyRightAckButton.setMargin(new Insets(1, 1, 1, 1));
    panel.addButton (copyRightAckButton);
    try {
      valueObject = ClientManager.getMLT().getMessageTranslation ("ACKNOWLEDGEMENTS");
      str = valueObject.get();
    }
    catch (Exception e) {}
    // The acknowledgements action only calls createLicenseText, so the text goes to the Messager
    // output rather than into this dialog.
    copyRightAckButton.setAction
      (
       new AbstractAction (str) {
        public void actionPerformed
          (
           ActionEvent e
           ) {
          try {
            AboutBox.createLicenseText();
          } catch (Exception restoreError) {}
        }
      }
       );
    GuidoButton infoCopyButton = new GuidoButton ();
    try {
      valueObject = ClientManager.getMLT().getMessageTranslation ("ABOUT_TIP2");
      str = valueObject.get();
    }
    catch (Exception e) {}
    infoCopyButton.setToolTipText(str);
    infoCopyButton.setMargin(new Insets(1, 1, 1, 1));
    infoCopyButton.setBorderPainted
      (
       true
       );
    panel.addButton (infoCopyButton);
    try {
      valueObject = ClientManager.getMLT().getMessageTranslation ("COPY_TO_CLIPBOARD");
      str = valueObject.get();
    }
    catch (Exception e) {}
    infoCopyButton.setAction
      (
       new AbstractAction (str) {
        public void actionPerformed
          (
           ActionEvent e
           ) {
          try {
            // The copied text is the title, a newline, then the info lines, rebuilt at click time
            // from a new server query.
            String info = AboutBox.createTitleString()+ "\n" + createInfoString();
            
            StringSelection stringSelection = new StringSelection(info);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection object is passed as its own clipboard owner.
            clipboard.setContents(stringSelection, stringSelection);

          } catch (Exception restoreError) {}
        }
      }
       );
    
    GuidoButton closebutton = new GuidoButton ();
    
    try {
      valueObject = ClientManager.getMLT().getMessageTranslation ("ABOUT_TIP3");
      str = valueObject.get();
    }
    catch (Exception e) {}
    closebutton.setToolTipText(str);
    closebutton.setBorderPainted(true);
    closebutton.setMargin(new Insets(1, 1, 1, 1));
    // applies translation
    try {
      ValueObject value = (ClientManager.getMLT().getMessageTranslation("Close"));
      closebutton.applyTranslatedText(value.get());
    }
    catch (Exception ex) {}
    // Hides the dialog first so it disappears, then disposes it to release its native resources.
    closebutton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
      }
    });
    
    panel.addButton(closebutton);
    
    return panel;
  }
  
  /**
   * Joins fixed acknowledgement blocks in a set order, each preceded by two newlines, echoes the
   * result through Messager.println and returns it.
   */
  public static String createLicenseText() {
    String licenseText = "";
    
    
    String gemcom=
      "\n\n"
      +"GEOVIA Surpac\u2122\n"
      +"Copyright \u00a9 Dassault Syst\u00e8mes GEOVIA Inc.";
    
    String wintab=
      "\n\n"
      +"Copyright 1991-1998 by LCS/Telegraphics.";
    
    String shewchuk=
      "\n\n"
      +"Shewchuk Predicates: "
      +"Copyright Jonathan Richard Shewchuk.";
    
    String jide=
      "\n\n"
      +"Copyright (c) 2002 - 2011 JIDE Software, Inc, all rights reserved.";
    
    String mdmessage=
      "\n\n"
      +"derived from the RSA Data Security, Inc. MD5 Message-Digest Algorithm\n"
      +"Copyright (C) 1991-2, RSA Data Security, Inc. Created 1991. All rights reserved.";
    
    String stylereportpro=
      "\n\n"
      +"Copyright (c) 1996-2000, InetSoft Technology Corp.";
    
    String stringUnicode =
      "\n\n"
      +"Copyright \u00a9 1991-2011 Unicode, Inc. All rights reserved.";
    
    String strFloatpoint =
      "\n\n"
      +"Robust Text to Floating point conversion: Copyright (c) 1991, 1996 by AT&T.";
    
    licenseText = gemcom +wintab + shewchuk + jide + mdmessage + stylereportpro+ stringUnicode + strFloatpoint;
    Messager.println(licenseText);
    return licenseText;
  }
  
  
  /**
   * The left-hand content is the splash panel produced by the shared ClientManager.
   */
  public JComponent createContentPanel() {
    // Use ClientManager to create the splash screen.
    
    ClientManager client=ClientManager.getSharedInstance();
    return client.createSplashPanel();
  }
  
  /**
   * Creates all three parts before placing them, so the gradient width can be taken from the
   * right-hand panel once it is filled.
   */
  protected void initComponents() {
    setTitle(createTitleString());
    
    com.jidesoft.dialog.ButtonPanel buttons = createButtonPanel();
    JComponent content = createContentPanel();
    JComponent banner = createBannerPanel();
    
    JPanel panel1 = new JPanel();
    panel1.setLayout(new BorderLayout());
    panel1.add(content, BorderLayout.CENTER);
    
    PaintPanel panel2 = new PaintPanel();
    panel2.setLayout(new BorderLayout());
    // Makes the banner and button components non-opaque so the gradient painted by panel2 shows
    // through them.
    JideSwingUtilities.setOpaqueRecursively(banner, false);
    panel2.add(banner, BorderLayout.CENTER);
    
    JPanel iconAndButtons = new JPanel();
    iconAndButtons.setLayout(new BorderLayout());
    iconAndButtons.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
    iconAndButtons.add(buttons, BorderLayout.SOUTH);
    JideSwingUtilities.setOpaqueRecursively(iconAndButtons, false);
    panel2.add(iconAndButtons, BorderLayout.SOUTH);
    Color colour1 = SystemColor.white;
    Color colour2 = new Color (222,222,222);
    // Measured after the banner and buttons are added, so the horizontal gradient runs from white
    // at the left edge to light gray at the panel's preferred width.
    int width = panel2.getPreferredSize().width;
    
    GradientPaint painter = new GradientPaint( 0, 0, colour1, width, 0, colour2);
    panel2.setBackgroundPaint(painter);
    
    setLayout (new BorderLayout());
    add (panel1, BorderLayout.WEST);
    add (panel2, BorderLayout.EAST);
    
    // The status bar holds an empty label that stretches (VARY) and a memory usage item of fixed
    // width (FIX).
    StatusBar statusBar = new StatusBar();
    com.jidesoft.status.LabelStatusBarItem label = new LabelStatusBarItem("");
    statusBar.add(label, JideBoxLayout.VARY);
    com.jidesoft.status.MemoryStatusBarItem mem = new com.jidesoft.status.MemoryStatusBarItem();
    statusBar.add(mem, JideBoxLayout.FIX);
    add(statusBar, BorderLayout.SOUTH);
  }
}
