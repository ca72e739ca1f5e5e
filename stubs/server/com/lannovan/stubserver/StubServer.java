/*
 * Stand-in for the native server (which can't be had): a plain Java server on the project's own
 * com.lannovan.net in server mode. It listens on a loopback port, checks the password
 * (MD5(key + password), "SimplePassword 1.0"), answers the services of its table, logs one line
 * per message and takes commands from standard input and from a commands file.
 *
 *   java com.lannovan.stubserver.StubServer [-port 50000] [-password stub] [-root resources]
 *        [-options file] [-commands file]
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.MasterAuthenticator;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPConnection;
import com.lannovan.net.SSIPServiceHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The stand-in server. Each client gets one server-mode SSIPConnection; each channel it opens
 * gets a new Service of the service table, or is refused with "unknown service <name>".
 * Commands act on the newest client.
 */
public class StubServer implements SSIPServiceHandler {

    /** Longest text of a log line. */
    private static final int LOG_TEXT_LENGTH = 200;

    private int port;
    private String password;
    private File root;
    private Properties options;
    /** The English text of each message key, for the translator (MLTranslatorService). */
    private Properties texts;

    private ServerSocket serverSocket = null;
    private Thread acceptThread = null;
    /** Live client connections, the newest last. */
    private List<SSIPConnection> connections = new ArrayList<SSIPConnection>();
    /** Open channels of each connection, the newest last. */
    private Map<SSIPConnection, List<SSIPChannel>> channels = new HashMap<SSIPConnection, List<SSIPChannel>>();
    private Map<String, Supplier<Service>> services = new HashMap<String, Supplier<Service>>();
    private Map<String, Consumer<String>> commands = new HashMap<String, Consumer<String>>();
    private List<String> log = new ArrayList<String>();

    /**
     * A server for the loopback port (0 picks a free one) and password, serving the files under
     * root, with the given options.
     */
    public StubServer(int port, String password, File root, Properties options) {
        this.port = port;
        this.password = password;
        this.root = root;
        this.options = options;
        this.texts = MLTranslatorService.readTexts();

        // ---------------- service table: one line per service ----------------
        services.put("ClientCounter", ClientCounterService::new);
        services.put("DataBufferFactory", DataBufferFactoryService::new);
        services.put("StatusItem", StatusItemService::new);
        services.put("SSIOption", SSIOptionService::new);
        services.put("SSIConstants", SSIConstantsService::new);
        services.put("Resources", ResourcesService::new);
        services.put("ServerFile", ServerFileService::new);
        services.put("MLTranslator", MLTranslatorService::new);
        services.put("ExecServerFunction", ExecServerFunctionService::new);
        services.put("Security", SecurityService::new);
        services.put("ClientServerSync", ClientServerSyncService::new);
        services.put("ReportGenerator", ReportGeneratorService::new);
        services.put("AlertPopup", AlertPopupService::new);
        services.put("SSIGUI", SSIGUIService::new);
        services.put("SSIForm", SSIFormService::new);
        services.put("RemoteFileSystem", RemoteFileSystemService::new);
        services.put("NodeManager", NodeManagerService::new);
        services.put("SELECTION", SelectionService::new);
        services.put("BASICSTATSCHART", BasicStatsChartService::new);
        // ---------------- end of service table ----------------

        // ---------------- commands of the services ----------------
        DataBufferFactoryService.register(this);
        StatusItemService.register(this);
        SSIOptionService.register(this);
        ClientServerSyncService.register(this);
        ReportGeneratorService.register(this);
        AlertPopupService.register(this);
        SSIGUIService.register(this);
        SSIFormService.register(this);
        SelectionService.register(this);
        BasicStatsChartService.register(this);
        RobotFunctions.register(this);
        // ---------------- end of commands of the services ----------------

        addCommand("quit", rest -> stop());
        addCommand("close", rest -> {
            SSIPConnection connection = newestConnection();
            if (connection != null) {
                connection.close(rest);
            }
        });
        addCommand("wait", rest -> {
            if (!waitForLog(rest, 60000)) {
                log("StubServer", "error", "wait timed out: " + rest);
            }
        });
    }

    public static void main(String[] args) throws IOException {
        int port = 50000;
        String password = "stub";
        File root = new File("resources");
        Properties options = new Properties();
        File commandsFile = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-port")) {
                port = Integer.parseInt(args[i + 1]);
            }
            else if (args[i].equals("-password")) {
                password = args[i + 1];
            }
            else if (args[i].equals("-root")) {
                root = new File(args[i + 1]);
            }
            else if (args[i].equals("-options")) {
                try (InputStream in = new FileInputStream(args[i + 1])) {
                    options.load(in);
                }
            }
            else if (args[i].equals("-commands")) {
                commandsFile = new File(args[i + 1]);
            }
            else {
                System.err.println("usage: StubServer [-port 50000] [-password stub] [-root resources]"
                                   + " [-options file] [-commands file]");
                System.exit(1);
            }
        }

        final StubServer server = new StubServer(port, password, root, options);
        server.addCommand("quit", rest -> {
            server.stop();
            System.exit(0);
        });
        server.start();
        System.err.println("StubServer listening on port " + server.getPort());
        if (commandsFile != null) {
            final Reader file = new FileReader(commandsFile);
            Thread t = new Thread(() -> server.readCommands(file), "StubServer commands file");
            t.setDaemon(true);
            t.start();
        }
        server.readCommands(new InputStreamReader(System.in));
        // At the end of standard input the server goes on serving.
        try {
            server.acceptThread.join();
        }
        catch (InterruptedException e) {
            // end
        }
    }

    /** Start accepting clients on a thread of its own. */
    public void start() throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptClients, "StubServer accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** The port the server listens on. */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Stop listening and end every client connection. */
    public void stop() {
        try {
            serverSocket.close();
        }
        catch (IOException e) {
            log("StubServer", "error", e.toString());
        }
        List<SSIPConnection> open;
        synchronized (this) {
            open = new ArrayList<SSIPConnection>(connections);
        }
        for (SSIPConnection connection : open) {
            connection.close("server stopped");
        }
    }

    private void acceptClients() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                // made under the lock, so the client's first channels find their connection listed
                synchronized (this) {
                    SSIPConnection connection = new SSIPConnection(socket, this,
                            new MasterAuthenticator(Language.stringToBytes(password)));
                    connections.add(connection);
                    channels.put(connection, new ArrayList<SSIPChannel>());
                }
                log("SSIP", "connect", socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
            }
            catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log("SSIP", "error", e.toString());
                }
            }
        }
    }

    public File getRoot() {
        return root;
    }

    public Properties getOptions() {
        return options;
    }

    public Properties getTexts() {
        return texts;
    }

    /**
     * Log one line: service, direction and text, the text cut to 200 characters with its line
     * breaks written as \n. The line goes to standard error and to the log tests read.
     */
    public void log(String service, String direction, String text) {
        String t = (text == null) ? "" : text;
        if (t.length() > LOG_TEXT_LENGTH) {
            t = t.substring(0, LOG_TEXT_LENGTH);
        }
        String line = service + " " + direction + " " + t.replace("\n", "\\n");
        System.err.println(line);
        synchronized (log) {
            log.add(line);
            log.notifyAll();
        }
    }

    /** The lines logged so far. */
    public List<String> getLog() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    /** Wait up to ms milliseconds for a log line that contains substring. */
    public boolean waitForLog(String substring, long ms) {
        long end = System.currentTimeMillis() + ms;
        synchronized (log) {
            int checked = 0;
            while (true) {
                for (; checked < log.size(); checked++) {
                    if (log.get(checked).contains(substring)) {
                        return true;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    log.wait(left);
                }
                catch (InterruptedException e) {
                    return false;
                }
            }
        }
    }

    /** The newest client's open channel of the service, or null. */
    public synchronized SSIPChannel channel(String service) {
        SSIPConnection connection = newestConnection();
        if (connection == null) {
            return null;
        }
        List<SSIPChannel> open = channels.get(connection);
        for (int i = open.size() - 1; i >= 0; i--) {
            if (open.get(i).getService().equals(service)) {
                return open.get(i);
            }
        }
        return null;
    }

    private synchronized SSIPConnection newestConnection() {
        return connections.isEmpty() ? null : connections.get(connections.size() - 1);
    }

    /** Add the command word; its action gets the rest of the line. */
    public void addCommand(String word, Consumer<String> action) {
        synchronized (commands) {
            commands.put(word, action);
        }
    }

    /** Run one command line: its first word picks the command, which gets the rest. */
    public void command(String line) {
        String l = line.trim();
        if (l.length() == 0) {
            return;
        }
        int space = l.indexOf(' ');
        String word = (space < 0) ? l : l.substring(0, space);
        String rest = (space < 0) ? "" : l.substring(space + 1).trim();
        Consumer<String> action;
        synchronized (commands) {
            action = commands.get(word);
        }
        log("StubServer", "command", l);
        if (action == null) {
            log("StubServer", "error", "unknown command " + word);
            return;
        }
        try {
            action.accept(rest);
        }
        catch (RuntimeException e) {
            log("StubServer", "error", word + ": " + e);
        }
    }

    private void readCommands(Reader reader) {
        try (BufferedReader in = new BufferedReader(reader)) {
            String line;
            while ((line = in.readLine()) != null) {
                command(line);
            }
        }
        catch (IOException e) {
            log("StubServer", "error", e.toString());
        }
    }

    public void channelRequested(SSIPChannel channel, String service, byte[] openData) {
        log(service, "open", Language.bytesToString(openData));
        Supplier<Service> factory = services.get(service);
        if (factory == null) {
            refuse(channel, "unknown service " + service);
            return;
        }
        Service s = factory.get();
        byte[] acceptData;
        try {
            acceptData = s.open(this, channel, openData);
        }
        catch (IllegalArgumentException e) {
            refuse(channel, e.getMessage());
            return;
        }
        synchronized (this) {
            List<SSIPChannel> open = channels.get(channel.getConnection());
            if (open != null) {
                open.add(channel);
            }
        }
        channel.setListener(new ServiceListener(s));
        channel.accept(acceptData);
        log(service, "accept", (acceptData == null) ? "" : Language.bytesToString(acceptData));
    }

    private void refuse(SSIPChannel channel, String reason) {
        channel.reject(reason);
        log(channel.getService(), "refuse", reason);
    }

    public void connectionClosed(SSIPConnection connection, String reason) {
        synchronized (this) {
            connections.remove(connection);
            channels.remove(connection);
        }
        log("SSIP", "closed", reason);
    }

    /** Hands a channel's events to its service, keeping the list of open channels. */
    private class ServiceListener implements com.lannovan.net.SSIPChannelListener {
        private Service service;

        ServiceListener(Service service) {
            this.service = service;
        }

        public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
            service.channelAccepted(channel, acceptData);
        }

        public void channelMessageIncoming(SSIPChannel channel) {
            service.channelMessageIncoming(channel);
        }

        public void channelClosed(SSIPChannel channel, String reason) {
            synchronized (StubServer.this) {
                List<SSIPChannel> open = channels.get(channel.getConnection());
                if (open != null) {
                    open.remove(channel);
                }
            }
            log(channel.getService(), "close", reason);
            service.channelClosed(channel, reason);
        }
    }
}
