package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.mlt.MLTranslator;

import java.awt.Container;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Modal message and confirm dialogs whose title, message and button labels are translated before
 * the dialog is shown. Each call blocks until the dialog closes.
 */
public class GuidoQuickDialogs {
  /* Dialog modes */
  /** specifies a yes/no type dialog (qd_confirm only). */
  public static final int YES_NO = 0;
  /** specifies a yes/no/cancel type dialog (qd_confirm only). */
  public static final int YES_NO_CANCEL = 1;
  
  /* Return values */
  /** specifies that YES/OK was chosen from a qd_confirm. */
  public static final int YES = 0;
  /** specifies that NO was chosen. */
  public static final int NO = 1;
  /** specifies that CANCEL was chosen. */
  public static final int CANCEL = 2;
  /** specifies that the confirm dialog box was closed. */
  public static final int CLOSED = -1;

  /** specifies that OK was chosen from a qd_confirm. */
  public static final int OK = 0;
  /** specifies an ok/cancel type dialog (qd_confirm only). */
  public static final int OK_CANCEL = 2;
  
  /**
   * Passed as the option type by inform, warn and error. It matches no case in the type switch, so
   * those dialogs show the OK and Cancel labels.
   */
  private static final int UNDEFINED = -1;
  
  /* Dialog types */
  private static final int QD_INFORM = 0;
  private static final int QD_WARN = 1;
  private static final int QD_ERROR = 2;
  private static final int QD_CONFIRM = 3;

  public static void inform(Container parent, String msg) {
    inform(parent, "Information", msg, (Vector)null);
  }

  public static void inform(Container parent, String title, String msg) {
    inform(parent, title, msg, (Vector)null);
  }

  /**
   * A single argument is wrapped in a one-element Vector, and a null argument is wrapped too.
   */
  public static void inform(Container parent, String title, String msg,
                            String arg) {
    Vector args = new Vector();
    args.add(arg);
    inform(parent, title, msg, args);
  }

  public static void inform(Container parent, String title, String msg,
                            Vector args) {
    new GuidoQuickDialogs(QD_INFORM, parent, title, null, msg, args,
                          UNDEFINED);
  }

  public static void warn(Container parent, String msg) {
    warn(parent, "Warning", msg, (Vector)null);
  }

  public static void warn(Container parent, String title, String msg) {
    warn(parent, title, msg, (Vector)null);
  }

  public static void warn(Container parent, String title, String msg,
                          String arg) {
    Vector args = new Vector();
    args.add(arg);
    warn(parent, title, msg, args);
  }

  public static void warn(Container parent, String title, String msg,
                          Vector args) {
    new GuidoQuickDialogs(QD_WARN, parent, title, null, msg, args,
                          UNDEFINED);
  }

  public static void error(Container parent, String msg) {
    error(parent, "Error", msg);
  }

  public static void error(Container parent, String title, String msg) {
    error(parent, title, msg, (Vector)null);
  }

  public static void error(Container parent, String title, String msg,
                           String arg) {
    Vector args = new Vector();
    args.add(arg);
    error(parent, title, msg, args);
  }

  public static void error(Container parent, String title, String msg,
                           Vector args) {
    new GuidoQuickDialogs(QD_ERROR, parent, title, null, msg, args,
                          UNDEFINED);
  }


  /**
   * Confirms a 'yes/no/cancel' question
   *
   * @param parent
   * @param msg
   * @param type
   * @return int value representing answer
   */
  public static int confirm(Container parent, String msg, int type) {
    return confirm(parent, "Confirm", msg,(Vector)null, type);
  }


  /**
   * Confirms a 'yes/no/cancel' question with title
   *
   * @param parent
   * @param title
   * @param msg
   * @param type
   * @return int value representing answer
   */
  public static int confirm(Container parent, String title, String msg, int type) {
    return confirm(parent, title, msg,(Vector)null, type);
  }


  /**
   * Confirms a 'yes/no/cancel' question with title and argument
   *
   * @param parent
   * @param title
   * @param msg
   * @param arg
   * @param type
   * @return int value representing answer
   */
  public static int confirm(Container parent, String title, String msg,
      String arg, int type) {
    Vector args = new Vector();
    args.add(arg);
    return confirm(parent, title, msg, args, type);
  }

  /**
   * Confirms a 'yes/no/cancel' question with title and arguments
   *
   * @param parent
   * @param title
   * @param msg
   * @param args
   * @param type
   * @return int value representing answer
   */
  public static int confirm(Container parent, String title, String msg,
                            Vector args, int type) {
    GuidoQuickDialogs qdialog =
      new GuidoQuickDialogs(QD_CONFIRM, parent, title, null, msg, args, type);

    // showOptionDialog returns the position of the chosen button in options, or -1 when the dialog
    // is closed. For OK_CANCEL, Cancel is at position 1, so it is mapped to CANCEL here.
    int answer = qdialog.getReturnValue();
    return (type == OK_CANCEL && answer == 1) ? CANCEL : answer;
  }

  //*****************************************************************************
  // Main class implementation follows
  //*****************************************************************************

  private int mode = UNDEFINED;

  private Container parent = null;
  private String translatedTitle = null;
  private String translatedMsg = null;
  private int type = YES_NO;
  private int rval = 0;

  // MLT handling
  private Object translationLock = new Object();

  public GuidoQuickDialogs(int mode, Container parent, String title, Vector titleArgs,
                            String msg, Vector msgArgs, int type) {
    this.mode = mode;
    // A null parent falls back to the client's active frame. Otherwise the dialog is centred on
    // the enclosing form.
    this.parent = getForm(parent);
    this.type = type;
    MLTranslator mlt = ClientManager.getMLT();

    // Submit the strings for translation
    mlt.registerMessageTranslation(title, titleArgs, new TitleTextHandler());
    mlt.registerMessageTranslation(msg, msgArgs, new MsgTextHandler());

    // Extract the standard button strings
    String okMsg;
    String cancelMsg;
    String yesMsg;
    String noMsg;
    // If any one label lookup fails, all four labels fall back to English together, so the buttons
    // stay consistent.
    try {
      okMsg = ClientManager.getMLT().getMessageTranslation("OK").get();
      cancelMsg = ClientManager.getMLT().getMessageTranslation("Cancel").get();
      yesMsg = ClientManager.getMLT().getMessageTranslation("Yes").get();
      noMsg = ClientManager.getMLT().getMessageTranslation("No").get();
    } catch (Exception e) {
      okMsg = "OK";
      cancelMsg = "Cancel";
      yesMsg = "Yes";
      noMsg = "No";
    }
    Object[] options = {okMsg, cancelMsg};

    // The type values line up with JOptionPane's YES_NO, YES_NO_CANCEL and OK_CANCEL option types,
    // because type is also passed straight to showOptionDialog.
    switch (type) {
      case YES_NO:
        String[] btns = new String[] { yesMsg, noMsg };
        options = btns;
        break;
      case YES_NO_CANCEL:
        String[] mbtns = new String[] { yesMsg, noMsg, cancelMsg };
        options = mbtns;
        break;
      case OK_CANCEL:
        String[] okbtns = new String[] { okMsg, cancelMsg };
        options = okbtns;
        break;
      default:
        break;
    }

    // The sync handler is registered while holding the lock. Its notify needs the same lock, so
    // from another thread it cannot fire before wait() has released it.
    synchronized (translationLock) {
      try {
        mlt.registerSync(new SyncHandler());
        // wait until we're done
        translationLock.wait();
      }
      catch (InterruptedException e) {
        // On interrupt the dialog is still shown, using whatever translations have arrived.
        Messager.debug(e.toString());
      }
    }

    // A title or message that was never translated is shown as an empty string.
    switch (mode) {
      case QD_INFORM:
        JOptionPane.showOptionDialog(
            parent,
            translatedMsg == null ? "" : translatedMsg,
            translatedTitle == null ? "" : translatedTitle,
            type,
            JOptionPane.INFORMATION_MESSAGE,
            null,
            options,
            options[0]);
        break;
      case QD_WARN:
        JOptionPane.showOptionDialog(
            parent,
            translatedMsg == null ? "" : translatedMsg,
            translatedTitle == null ? "" : translatedTitle,
            type,
            JOptionPane.WARNING_MESSAGE,
            null,
            options,
            options[0]);
        break;
      case QD_ERROR:
        JOptionPane.showOptionDialog(
            parent,
            translatedMsg == null ? "" : translatedMsg,
            translatedTitle == null ? "" : translatedTitle,
            type,
            JOptionPane.ERROR_MESSAGE,
            null,
            options,
            options[0]);
        break;
      case QD_CONFIRM:
        // Only confirm records the answer. The other modes leave rval at 0.
        rval= JOptionPane.showOptionDialog(
            parent,
            translatedMsg == null ? "" : translatedMsg,
            translatedTitle == null ? "" : translatedTitle,
            type,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[0]);
        break;
      default:
        break;
    }
  }

  private Container getForm(Container parent) {
    if (parent == null) {
      // get the client's active frame
      return(ClientManager.getActiveFrame());
    }
    // get enclosing form
    return(Guido.getForm(parent));
  }


  private int getReturnValue() {
    return rval;
  }

  //*****************************************************************************
  // MLT Event Handler classes follow
  //*****************************************************************************

  class SyncHandler implements MLTHandler {
    public void applyTranslatedText(String text) {
      // Notify the awaiting thread
      synchronized (translationLock) {
        translationLock.notifyAll();
      }
    }
  }


  class TitleTextHandler implements MLTHandler {
    public void applyTranslatedText(String text) {
      // Set the title
      if (text != null) {
        translatedTitle = text;
      }
    }
  }


  class MsgTextHandler implements MLTHandler {
    public void applyTranslatedText(String text) {
      // Set the message text
      if (text != null) {
        translatedMsg = text;
      }
    }
  }
}
