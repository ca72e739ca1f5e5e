/*
 * Stand-in for the native server (which can't be had): its "ServerFile" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the server's "ServerFile" service (see client.ServerFile): one channel
 * per file, open data <code>mode\npath</code>; a relative path is under the root
 * folder. Reading: the file is sent in 8 KB messages, then the channel is closed with
 * "end of file"; a missing file is refused with "file not found". Writing: the
 * messages are written to the file; an empty message ends it, and the channel is then
 * closed with "end of file" (or the error).
 */
public class ServerFileService implements Service {

    private static final int CHUNK = 8192;

    private StubServer server;
    // the files being written, by channel
    private final Map<SSIPChannel, OutputStream> writing = new HashMap<SSIPChannel, OutputStream>();

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        String[] fields = Language.bytesToString(openData).split("\n", 2);
        if (fields.length < 2) {
            throw new IllegalArgumentException("no file name");
        }
        String mode = fields[0];
        File file = new File(fields[1]);
        if (!file.isAbsolute()) {
            file = new File(server.getRoot(), fields[1]);
        }
        server.log("ServerFile", "in", "open " + mode + " " + file);
        if (mode.startsWith("r")) {
            if (!file.isFile()) {
                throw new IllegalArgumentException("file not found");
            }
            // the file is sent at once, after the accept
            channel.accept(null);
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[CHUNK];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    channel.send(buffer, 0, n);
                }
                server.log("ServerFile", "out", file + " sent");
                channel.close("end of file");
            } catch (IOException e) {
                channel.close(e.getMessage());
            }
            return null;
        }
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(file, mode.startsWith("a"));
            synchronized (writing) {
                writing.put(channel, out);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        OutputStream out;
        synchronized (writing) {
            out = writing.get(channel);
        }
        if (data == null || out == null) {
            return;
        }
        try {
            if (data.length > 0) {
                out.write(data);
                return;
            }
            synchronized (writing) {
                writing.remove(channel);
            }
            out.close();
            server.log("ServerFile", "out", "written");
            channel.close("end of file");
        } catch (IOException e) {
            finish(channel);
            channel.close(e.getMessage());
        }
    }

    private void finish(SSIPChannel channel) {
        OutputStream out;
        synchronized (writing) {
            out = writing.remove(channel);
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                server.log("ServerFile", "error", e.getMessage());
            }
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        finish(channel);
    }
}
