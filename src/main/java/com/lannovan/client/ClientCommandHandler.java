/*
 * Parses client command texts into ClientCommand objects and dispatches them by type. A command
 * can go to the server through ClientManager, to a node action on a selection list, to a client
 * function from ClientFunctionInstaller, to an external process, to a Tcl script in a GuidoInterp,
 * or to BrowserLauncher. ClientSSIGUIChannel sends server COMMAND messages here with inThread
 * true. Failures at every step are logged through Messager rather than thrown.
 */
package com.lannovan.client;

import com.lannovan.gui.Messager;
import com.lannovan.guido.GuidoInterp;
import com.lannovan.guido.GuidoScript;
import com.lannovan.selection.NodeAction;
import com.lannovan.selection.NodeActionManager;
import com.lannovan.selection.SelectionListManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import tcl.lang.TclException;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Runs client commands, the texts <code>"type" "value" ["options"]</code> of ClientCommand that
 * menu items, buttons, keys and the server issue:
 * <ul>
 * <li>server: the server command <code>value</code> (a menu selection);</li>
 * <li>action: the node action <code>value</code> on the graphics selection, or the server
 *     command of that name when no node action is registered for it;</li>
 * <li>client: the client function registered under the label <code>value</code>, given the
 *     options;</li>
 * <li>program: the program <code>value</code> on this machine, the options being its
 *     arguments;</li>
 * <li>script: the Tcl script <code>value</code> (a resource, else a file) with the options as
 *     its argv, in an interpreter of its own that is disposed, with its forms, when the script
 *     ends; persistentscript: the same, but the interpreter stays;</li>
 * <li>showhelp: the help URL given as options, in this machine's browser.</li>
 * </ul>
 */
public class ClientCommandHandler {

  private static ClientCommandHandler instance = null;

  private ClientCommandHandler() {
  }

  public static synchronized ClientCommandHandler getInstance() {
    if (instance == null) {
      instance = new ClientCommandHandler();
    }
    return instance;
  }

  /**
   * Run a client command on the calling thread.
   */
  public void processActionCommand(String command) {
    processActionCommand(command, false);
  }

  /**
   * Run a client command. A malformed command is refused and logged.
   * @param command The command text
   * @param inThread Whether to run it on a thread of its own, so that the caller (e.g. the
   *   Swing thread) returns at once and the command may block, as a script waiting on its form
   *   does
   */
  public void processActionCommand(String command, boolean inThread) {
    // Parsing happens on the caller's thread, so a malformed text is refused before any thread is
    // started.
    final ClientCommand cmd;
    try {
      cmd = new ClientCommand(command);
    } catch (MalformedClientCommandException e) {
      Messager.debug(this, "client command refused: " + e.getMessage());
      return;
    }
    if (inThread) {
      new Thread("client command " + cmd.getValue()) {
        public void run() {
          process(cmd);
        }
      }.start();
    } else {
      process(cmd);
    }
  }

  /**
   * Run the Tcl script resource on the calling thread and return when it has ended.
   * @param script The name of the script, e.g. "forms/SaveProfile.tcl"
   */
  public static void processTclScript(String script) {
    runScript(script, null, false);
  }

  private void process(ClientCommand cmd) {
    String value = cmd.getValue();
    String options = cmd.getOptions();
    if (value == null) {
      // a text without two quoted parts gives a command of unknown type and no value
      Messager.debug(this, "empty client command: " + cmd);
      return;
    }
    Messager.debug(this, "client command: " + cmd);
    // Server commands ignore the options; every other type reads them or passes them on, and they
    // may be null.
    switch (cmd.getType()) {
    case ClientCommand.SERVER_TYPE:
      ClientManager.getSharedInstance().invokeServerCommand(value);
      break;
    case ClientCommand.ACTION_TYPE:
      runAction(value, options);
      break;
    case ClientCommand.CLIENT_TYPE:
      Invokable function = ClientFunctionInstaller.getFunction(value);
      if (function != null) {
        // The label is passed as well because one function object can be registered under several
        // labels, such as SAVE CONFIG RESOURCE and SAVE CONFIG FILE, and only the label tells them
        // apart.
        function.invoke(value, options);
      } else {
        Messager.debug(this, "unknown client function: " + value);
      }
      break;
    case ClientCommand.PROGRAM_TYPE:
      runProgram(value, options);
      break;
    case ClientCommand.SCRIPT_TYPE:
      runScript(value.trim(), options, false);
      break;
    case ClientCommand.PERSISTENT_SCRIPT_TYPE:
      runScript(value.trim(), options, true);
      break;
    case ClientCommand.SHOW_HELP_TYPE:
      // Help takes its URL from the options, not the value, so a showhelp command without options
      // has nothing to open.
      if (options == null) {
        Messager.debug(this, "no help URL in " + cmd);
        break;
      }
      try {
        BrowserLauncher.openURL(options.trim());
      } catch (IOException e) {
        Messager.debug(this, e.getMessage());
      }
      break;
    default:
      Messager.debug(this, "unhandled client command: " + cmd);
    }
  }

  /**
   * Apply the node action to the selection of the active frame's context, as the context menu
   * shows it; without such a node action, ask the server for the action.
   */
  private void runAction(String name, String options) {
    NodeAction action = NodeActionManager.getInstance().getAction(name);
    if (action == null) {
      ClientManager.getSharedInstance().invokeServerCommand(name, true, options);
      return;
    }
    JFrame frame = ClientManager.getActiveFrame();
    // The plotting list is chosen only when the active frame's component name is "plot_frame"; any
    // other frame, or no active frame at all, uses the graphics list.
    String listName = (frame != null && "plot_frame".equals(frame.getName()))
        ? "plotting" : "graphics";
    action.applyTo(SelectionListManager.getInstance().getList(listName));
  }

  private void runProgram(String program, String options) {
    // The program is argv[0] and the options are split on whitespace: for example, value "xterm"
    // with options "-e top" gives [xterm, -e, top]. Quoting is not honoured, so no single argument
    // can hold a space.
    ArrayList<String> argv = new ArrayList<String>();
    argv.add(program);
    if (options != null) {
      StringTokenizer st = new StringTokenizer(options);
      while (st.hasMoreTokens()) {
        argv.add(st.nextToken());
      }
    }
    try {
      // The process is started and left running; its exit code is never read.
      new ProcessBuilder(argv).start();
    } catch (IOException e) {
      Messager.debug(this, "cannot run " + program + ": " + e.getMessage());
    }
  }

  private static void runScript(String name, String args, boolean persistent) {
    // Each run gets a fresh interpreter, so scripts share no Tcl state; a persistent script keeps
    // its own interpreter alive.
    GuidoInterp interp = new GuidoInterp();
    try {
      // The GuidoScript constructor runs the script, so this returns only when the script has
      // ended; args becomes its argv.
      new GuidoScript(interp, TclString.newInstance(name), args);
    } catch (TclException e) {
      // errorInfo traces an error inside the script; a script that can't be read leaves it empty
      String info = interp.getResult().toString();
      try {
        // If reading errorInfo itself fails, the interpreter result taken above is reported
        // instead.
        TclObject errorInfo = interp.getVar("errorInfo", 0);
        if (errorInfo.toString().length() > 0) {
          info = errorInfo.toString();
        }
      } catch (TclException ee) {
      }
      Messager.println("Error in script " + name + ":\n" + info);
    } finally {
      // Disposal waits for the events the script has already posted, so those still run. A
      // persistent script's interpreter is never disposed here.
      if (!persistent) {
        interp.disposeAfterPostedEvents();
      }
    }
  }
}
