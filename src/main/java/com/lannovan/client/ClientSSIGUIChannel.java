package com.lannovan.client;

import com.lannovan.gui.Messager;
import com.lannovan.gui.SSIFormChannel;
import com.lannovan.gui.SSIGUIFormDialog;
import com.lannovan.guido.GuidoForm;
import com.lannovan.guido.GuidoProgressPanel;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.io.IOException;
import java.util.HashSet;
import java.util.Stack;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * The "SSIGUI" channel: the GUI conversation with the server. The client sends its menu
 * selections, key messages, cancels and help requests; the server sends GUI messages, which go
 * to the registered message handlers, Tcl to evaluate, client commands and the cancel stack.
 * <p>
 * Every message is <code>id\ntype\nargs</code>; args may hold newlines.
 * <ul>
 * <li>C&rarr;S <code>MENU SELECT</code> (args <code>name\nisAction\ninvokedBy</code>),
 *     <code>APPLY</code>, <code>ASSIST</code>, <code>VIEWER</code> (the viewer command),
 *     <code>MACRO CANCEL PAUSE</code>, <code>CANCEL</code> and <code>ABORT</code> (id: the
 *     cancel id), <code>HELP</code> (<code>path\nmaster</code>), and what the callers send
 *     themselves (SIO view messages, SHIFT KEY, ACCELERATOR KEY, RUN APP).</li>
 * <li>S&rarr;C <code>EVAL</code> (a Tcl script for the client's interpreter),
 *     <code>COMMAND</code> (a client command <code>"type" "value" ["options"]</code>),
 *     <code>PUSH CANCEL</code> and <code>POP CANCEL</code> (args: the cancel id),
 *     <code>PROGRESS START</code> (<code>id\nmax\ntext</code>, a max of 0 bouncing),
 *     <code>PROGRESS UPDATE</code> (<code>id\nvalue</code>, answered by ABORT with that id once
 *     Abort was pressed) and <code>PROGRESS END</code> (<code>id</code>) for the progress panel
 *     of the active frame, <code>MESSAGE</code> (<code>level\ntext</code>, level error, warning
 *     or other) for the messager; any other type is offered to each message handler in turn
 *     until one takes it.</li>
 * </ul>
 */
public class ClientSSIGUIChannel implements SSIPChannelListener {

    /**
     * Takes the GUI messages of the server that it knows.
     */
    public interface MessageHandler {
        /**
         * @return true if the message was taken
         */
        public boolean processMessage(String type, String args);
    }

    private static final String SERVICE = "SSIGUI";

    private SSIPChannel channel = null;
    // set once the server accepted or refused the channel
    private boolean started = false;
    private boolean closed = false;

    private Vector<MessageHandler> handlers = new Vector<MessageHandler>();

    // ids of the server activities that can be cancelled, the current one on top
    private Stack<Integer> cancelStack = new Stack<Integer>();
    // run once when the cancel stack next becomes empty
    private Runnable menuEnableCallback = null;

    // ids of the server's tasks in the progress panel, which is shown while there are any
    private HashSet<Integer> progressIds = new HashSet<Integer>();

    public ClientSSIGUIChannel() {
    }

    public void addMessageHandler(MessageHandler handler) {
        handlers.add(handler);
    }

    /**
     * Open the channel on the connection, telling the server the product and the user.
     */
    public void Init(SSIPConnection connection) {
        String openData = "product=" + ClientManager.getSharedInstance().getProduct()
                + "\nuser=" + ClientManager.getUserName();
        channel = connection.connect(SERVICE, Language.stringToBytes(openData), this);
    }

    /**
     * Block until the server has accepted or refused the channel.
     */
    public synchronized void waitForStart() {
        while (!started) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Send a message to the server.
     * @param id The message id (the cancel id for cancels, 0 or -1 otherwise)
     * @param type The message type, e.g. "MENU SELECT"
     * @param args The arguments, newline separated
     * @throws IOException when the channel is not open
     */
    public void send(int id, String type, String args) throws IOException {
        SSIPChannel ch;
        synchronized (this) {
            ch = channel;
            if (ch == null || closed) {
                throw new IOException("GUI channel not open");
            }
        }
        ch.send(Language.stringToBytes(id + "\n" + type + "\n" + (args == null ? "" : args)));
    }

    /**
     * Send a message whose failure is only logged.
     */
    private void sendQuietly(int id, String type, String args) {
        try {
            send(id, type, args);
        } catch (IOException e) {
            Messager.debug(this, type + " not sent: " + e.getMessage());
        }
    }

    public void menuSelect(String name) {
        menuSelect(name, false, null);
    }

    /**
     * Run a server command.
     * @param name The command, e.g. "EXIT"
     * @param isAction Whether the command is a node action on the selection
     * @param invokedBy What invoked it, or null
     */
    public void menuSelect(String name, boolean isAction, String invokedBy) {
        Messager.debug(this, "menuSelect: " + name);
        sendQuietly(0, "MENU SELECT", name + "\n" + isAction + "\n"
                + (invokedBy == null ? "" : invokedBy));
        // plain commands are kept as the recently used ones of the context menu
        if (!isAction) {
            ClientManager.getSelectionContextManager().addRecentCommand(name);
        }
    }

    public void sendApply() {
        sendQuietly(0, "APPLY", "");
    }

    public void sendAssist() {
        sendQuietly(0, "ASSIST", "");
    }

    public void sendViewerMessage(String command) {
        sendQuietly(0, "VIEWER", command);
    }

    public void macroCancelPause() {
        sendQuietly(0, "MACRO CANCEL PAUSE", "");
    }

    /**
     * Ask the server to display help.
     * @param path A help URL, or "#topic"
     * @param master The help master document, or null
     */
    public void displayHelp(String path, String master) {
        sendQuietly(0, "HELP", path + "\n" + (master == null ? "" : master));
    }

    /**
     * Cancel the server activity with the given cancel id.
     */
    public void doCancel(int cancelId) {
        sendQuietly(cancelId, "CANCEL", "");
    }

    /**
     * Abort the server activity with the given cancel id.
     */
    public void doAbort(int cancelId) {
        sendQuietly(cancelId, "ABORT", "");
    }

    public synchronized boolean isCancelStackEmpty() {
        return cancelStack.isEmpty();
    }

    /**
     * @return the cancel id of the current activity, -1 when there is none
     */
    public synchronized int peekCancelId() {
        return cancelStack.isEmpty() ? -1 : cancelStack.peek().intValue();
    }

    /**
     * Set what runs, on the Swing thread, when the last activity on the cancel stack has ended.
     * It runs once.
     */
    public synchronized void setMenuEnableCallback(Runnable callback) {
        menuEnableCallback = callback;
    }

    /**
     * @return the form of the active server-driven form dialog, or null
     */
    public GuidoForm getActiveForm() {
        SSIGUIFormDialog dialog = getActiveFormDialog();
        return dialog == null ? null : dialog.getForm();
    }

    /**
     * @return the server-driven form dialog opened last and still open, or null
     */
    public SSIGUIFormDialog getActiveFormDialog() {
        return SSIFormChannel.getActiveFormDialog();
    }

    // SSIPChannelListener

    public synchronized void channelAccepted(SSIPChannel ch, byte[] acceptData) {
        started = true;
        notifyAll();
    }

    public void channelMessageIncoming(SSIPChannel ch) {
        byte[] data = ch.recv();
        if (data == null) {
            return;
        }
        String[] fields = Language.bytesToString(data).split("\n", 3);
        if (fields.length < 2) {
            Messager.debug(this, "bad GUI message: " + fields[0]);
            return;
        }
        processMessage(fields[1], fields.length > 2 ? fields[2] : "");
    }

    public synchronized void channelClosed(SSIPChannel ch, String reason) {
        Messager.debug(this, "GUI channel closed: " + reason);
        closed = true;
        started = true;
        notifyAll();
        ServerApp.channelClosed();
    }

    private void processMessage(String type, String args) {
        if (type.equals("EVAL")) {
            // the client's interpreter is used on the Swing thread, as for the configuration script
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ClientManager.getGuidoInterp().interpret(args);
                }
            });
        } else if (type.equals("COMMAND")) {
            ClientCommandHandler.getInstance().processActionCommand(args, true);
        } else if (type.equals("PUSH CANCEL") || type.equals("POP CANCEL")) {
            Integer cancelId;
            try {
                cancelId = Integer.valueOf(args.trim());
            } catch (NumberFormatException e) {
                Messager.debug(this, "bad cancel id: " + args);
                return;
            }
            if (type.equals("PUSH CANCEL")) {
                synchronized (this) {
                    cancelStack.push(cancelId);
                }
            } else {
                popCancel(cancelId);
            }
        } else if (type.startsWith("PROGRESS ")) {
            progress(type.substring(9), args.split("\n", 3));
        } else if (type.equals("MESSAGE")) {
            String[] fields = args.split("\n", 2);
            String text = fields.length > 1 ? fields[1] : "";
            if (fields[0].equals("error")) {
                Messager.error(text);
            } else if (fields[0].equals("warning")) {
                Messager.warning(text);
            } else {
                Messager.println(text);
            }
        } else {
            for (MessageHandler handler : handlers.toArray(new MessageHandler[0])) {
                try {
                    if (handler.processMessage(type, args)) {
                        return;
                    }
                } catch (Exception e) {
                    Messager.debug(this, "Error handling " + type, e);
                    return;
                }
            }
            Messager.debug(this, "unhandled GUI message: " + type);
        }
    }

    /**
     * Pass a server task on to the progress panel of the active frame, on the Swing thread. The
     * panel (with the frame's wait cursor) shows from the first task's start to the last one's end.
     * @param what START (fields id, max, text), UPDATE (id, value) or END (id)
     */
    private void progress(final String what, final String[] fields) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                GuidoProgressPanel panel = ClientManager.getProgressForFrame(ClientManager.getActiveFrame());
                if (panel == null) {
                    Messager.debug(ClientSSIGUIChannel.this, "no progress panel for PROGRESS " + what);
                    return;
                }
                try {
                    int id = Integer.parseInt(fields[0].trim());
                    if (what.equals("START")) {
                        int max = Integer.parseInt(fields[1].trim());
                        String text = fields.length > 2 ? fields[2] : "";
                        if (progressIds.isEmpty()) {
                            panel.setVisible(true);
                        }
                        progressIds.add(id);
                        if (max == 0) {
                            panel.add(text, id);
                        } else {
                            panel.add(text, max, id);
                        }
                    } else if (what.equals("UPDATE")) {
                        if (panel.update(Integer.parseInt(fields[1].trim()), id)) {
                            doAbort(id);
                        }
                    } else if (what.equals("END")) {
                        panel.removeTask(id);
                        if (progressIds.remove(id) && progressIds.isEmpty()) {
                            panel.setVisible(false);
                        }
                    } else {
                        Messager.debug(ClientSSIGUIChannel.this, "unknown progress message: " + what);
                    }
                } catch (RuntimeException e) {
                    // a number that isn't one, or a field missing
                    Messager.debug(ClientSSIGUIChannel.this, "bad PROGRESS " + what + ": " + e);
                }
            }
        });
    }

    private void popCancel(Integer cancelId) {
        final Runnable callback;
        synchronized (this) {
            cancelStack.remove(cancelId);
            if (!cancelStack.isEmpty() || menuEnableCallback == null) {
                return;
            }
            callback = menuEnableCallback;
            menuEnableCallback = null;
        }
        SwingUtilities.invokeLater(callback);
    }
}
