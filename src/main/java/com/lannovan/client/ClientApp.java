/*
 * Starts the client from the command line by parsing option flags into connection and display
 * settings and passing them to a new ClientManager. The defaults are localhost, port 50000,
 * product lannovan2, type released, client and splash shown, and not maximised. Any Throwable from
 * that construction is shown in an error dialog with its full stack trace, and the process then
 * exits with status 1.
 */
package com.lannovan.client;

import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class ClientApp {

  /**
   * Prints the accepted options and exits with status 1; it is reached for any token the parser
   * does not recognise.
   */
  private static void usage() {
    System.out.println("java com.lannovan.client.ClientApp [-product product] [-type type] [-port number] [-server name] [-password value] [-showclient value]");
    System.exit(1);
  }

  public static void main (String [] args) {
    // Asks AWT not to erase component backgrounds, set first before any window is created.
    System.setProperty("sun.awt.noerasebackground","true");
    String host = "localhost";
    String product = "lannovan2";
    String type = "released";
    byte [] pass = null;
    int port = 50000;
    boolean showClient = true;
    boolean showSplash = true;
    boolean maximised = false;

    // Arguments are joined with spaces and split again, so an argument that itself contains spaces
    // becomes several tokens.
    StringBuffer strBuf = new StringBuffer();
    for (int i=0;i<args.length;i++) {
      strBuf.append(args[i] + " ");
    }
    StringTokenizer st = new StringTokenizer(strBuf.toString()," ");
    // Flags match case-insensitively. A flag that expects a value but is the last token is ignored
    // and its default stays, while -maximised and -nosplash take no value.
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.equalsIgnoreCase("-product")) {
        if (st.hasMoreTokens()) {
           product = st.nextToken();
        }
      }
      else if (token.equalsIgnoreCase("-type")) {
        if (st.hasMoreTokens()) {
          type = st.nextToken();
        }
      }
      else if (token.equalsIgnoreCase("-port")) {
        if (st.hasMoreTokens()) {
          port = Integer.parseInt(st.nextToken());
        }
      }
      else if (token.equalsIgnoreCase("-server")) {
        if (st.hasMoreTokens()) {
          host = st.nextToken();
        }
      }
      else if (token.equalsIgnoreCase("-maximised")) {
          maximised = true;
      }
      else if (token.equalsIgnoreCase("-password")) {
        if (st.hasMoreTokens()) {
          // The password is kept as bytes in the platform default charset.
          pass = st.nextToken().getBytes();
        }
      }
      else if (token.equalsIgnoreCase("-showclient")) {
        if (st.hasMoreTokens()) {
          // Only the word true, in any letter case, shows the client; any other value hides it.
          showClient = (st.nextToken().equalsIgnoreCase("true"));
        }
      }
      else if(token.equalsIgnoreCase("-nosplash")){
          showSplash = false;
      }
      else {
        usage();
      }
    }
    try {
      new ClientManager
        (
        product,
        type,
        port,
        host,
        pass,
        showClient,
        showSplash,
        maximised
      );
    }
    catch (Throwable t) {
      t.printStackTrace();
      String trace = com.lannovan.util.ThrowableTools.getStackTraceString(t);
      String msg = "Error running client manager:\n\n" + trace;
      JOptionPane.showMessageDialog
        (
          null,
          msg,
          null,
          JOptionPane.ERROR_MESSAGE
        );
      System.exit(1);
    }
  }

}
