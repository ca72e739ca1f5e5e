/*
 * Opens a URL in this machine's browser through java.awt.Desktop, and reports every failure as an
 * IOException so that callers such as ClientCommandHandler handle only one exception type.
 */
package com.lannovan.client;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the web browser of the machine the client runs on. A remote client shows help
 * this way, since the server's help viewer would open on the server's machine.
 */
public class BrowserLauncher {

  /**
   * Open the URL in the desktop's browser.
   * @param url The URL, e.g. "http://host/help/index.html"
   * @exception IOException when the URL is malformed or there is no browser to open it
   */
  public static void openURL(String url) throws IOException {
    // The order matters: getDesktop is asked only once isDesktopSupported is true, and a supported
    // desktop may still lack BROWSE.
    if (!Desktop.isDesktopSupported() ||
        !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
      throw new IOException("no browser available to open " + url);
    }
    try {
      Desktop.getDesktop().browse(new URI(url));
    } catch (URISyntaxException e) {
      throw new IOException("invalid URL: " + url);
    }
  }
}
