/*
 * Stand-in for the native server (which can't be had): its "RemoteFileSystem" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the server's "RemoteFileSystem" service (see util.RemoteFileSystem): the
 * server's root folder is the only root and the home directory; requests
 * <code>id\nop\npath[\nnewPath]</code> are answered from the files on this machine,
 * <code>id\nOK\nresult</code> or <code>id\nNO\nreason</code>. Paths outside the root folder are
 * refused, and so is a change of the root folder itself. Relative paths are taken from the work
 * directory, and paths starting
 * <code>PLANES:\</code> are those of the planes folder (see FileFunctions).
 */
public class RemoteFileSystemService implements Service {

    private static final String SERVICE = "RemoteFileSystem";

    private StubServer server;
    private File root;

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        try {
            root = server.getRoot().getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("no root folder: " + e.getMessage());
        }
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        String message = Language.bytesToString(data);
        server.log(SERVICE, "in", message);
        String[] f = message.split("\n", 4);
        String reply;
        try {
            reply = "OK\n" + answer(f[1], f.length > 2 ? f[2] : "", f.length > 3 ? f[3] : null);
        } catch (Exception e) {
            reply = "NO\n" + e.getMessage();
        }
        reply = f[0] + "\n" + reply;
        server.log(SERVICE, "out", reply);
        channel.send(Language.stringToBytes(reply));
    }

    private String answer(String op, String path, String newPath) throws IOException {
        if (op.equals("R") || op.equals("H")) {
            return root.getPath();
        }
        File file = inRoot(path);
        if (op.equals("A")) {
            return attributes(file);
        }
        if (op.equals("L")) {
            File[] files = file.listFiles();
            if (files == null) {
                throw new IOException("not a directory: " + path);
            }
            StringBuilder list = new StringBuilder();
            for (File entry : files) {
                if (list.length() > 0) {
                    list.append('\n');
                }
                list.append(attributes(entry)).append(' ').append(entry.getName());
            }
            return list.toString();
        }
        if (file.equals(root)) {
            throw new IOException("the root folder can't be changed");
        }
        boolean done;
        if (op.equals("M")) {
            done = file.mkdir();
        } else if (op.equals("D")) {
            done = file.delete();
        } else if (op.equals("N")) {
            done = file.renameTo(inRoot(newPath));
        } else {
            throw new IOException("unknown request " + op);
        }
        if (!done) {
            throw new IOException("failed: " + op + " " + path);
        }
        return "";
    }

    private File inRoot(String path) throws IOException {
        if (path.startsWith(FileFunctions.PLANES_ROOT) || !new File(path).isAbsolute()) {
            return FileFunctions.file(server, path);
        }
        File file = new File(path).getCanonicalFile();
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.equals(root)) {
                return file;
            }
        }
        throw new IOException("outside the root folder: " + path);
    }

    private static String attributes(File f) {
        return flag(f.exists()) + " " + flag(f.isDirectory()) + " " + flag(f.canRead()) + " "
            + flag(f.canWrite()) + " " + flag(f.isHidden()) + " " + f.length() + " " + f.lastModified();
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
