/*
 * Stand-in for the native server (which can't be had): its "Resources" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Stand-in for the server's "Resources" service (see client.Resources): resources
 * are the files under the server's root folder. What the client puts is written under
 * root/_written/, and read from there first, so it reads back without changing the
 * shipped files. A name "Custom:path" is the file path (in the same places). A missing
 * *.png or *.gif is answered with a blank 1x1 PNG, any other missing resource with NO.
 */
public class ResourcesService implements Service {

    private static final String WRITTEN = "_written";

    private static byte[] blankImage = null;

    private StubServer server;

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] message = channel.recv();
        if (message == null) {
            return;
        }
        // "op\nid\nname" then, for a put, "\n" and the bytes
        int first = indexOf(message, 0);
        int second = (first < 0) ? -1 : indexOf(message, first + 1);
        int third = (second < 0) ? -1 : indexOf(message, second + 1);
        if (second < 0) {
            server.log("Resources", "in", "bad request");
            return;
        }
        String op = Language.bytesToString(message, 0, first);
        String id = Language.bytesToString(message, first + 1, second - first - 1);
        int nameEnd = (third < 0) ? message.length : third;
        String name = Language.bytesToString(message, second + 1, nameEnd - second - 1);
        server.log("Resources", "in", op + " " + id + " " + name);
        String reply;
        byte[] data = null;
        try {
            if (op.equals("G")) {
                data = get(name);
                reply = (data != null) ? "OK" : "NO\nresource not found: " + name;
            } else if (op.equals("P")) {
                byte[] content = (third < 0) ? new byte[0]
                        : Arrays.copyOfRange(message, third + 1, message.length);
                File file = new File(new File(server.getRoot(), WRITTEN), path(name));
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), content);
                reply = "OK";
            } else if (op.equals("E")) {
                reply = (find(name) != null) ? "OK" : "NO\nresource not found: " + name;
            } else {
                reply = "NO\nunknown request " + op;
            }
        } catch (IOException | IllegalArgumentException e) {
            reply = "NO\n" + e.getMessage();
        }
        server.log("Resources", "out", id + " " + reply
                + (data != null ? " (" + data.length + " bytes)" : ""));
        byte[] header = Language.stringToBytes(id + "\n" + reply + (data != null ? "\n" : ""));
        if (data == null) {
            channel.send(header);
        } else {
            byte[] all = Arrays.copyOf(header, header.length + data.length);
            System.arraycopy(data, 0, all, header.length, data.length);
            channel.send(all);
        }
    }

    /**
     * @return the resource's bytes, a blank image for a missing image, else null.
     */
    private byte[] get(String name) throws IOException {
        File file = find(name);
        if (file != null) {
            return Files.readAllBytes(file.toPath());
        }
        String lower = name.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".gif")) {
            return blankImage();
        }
        return null;
    }

    /**
     * @return the file of a resource, the one written by the client first; null if none.
     */
    private File find(String name) {
        String path = path(name);
        File written = new File(new File(server.getRoot(), WRITTEN), path);
        if (written.isFile()) {
            return written;
        }
        File shipped = new File(server.getRoot(), path);
        return shipped.isFile() ? shipped : null;
    }

    /**
     * @return the resource's path relative to the root; a name leading out of the root
     * is refused.
     */
    private static String path(String name) {
        String path = name.startsWith("Custom:") ? name.substring("Custom:".length()) : name;
        for (String part : path.split("[/\\\\]")) {
            if (part.equals("..")) {
                throw new IllegalArgumentException("resource name out of the root: " + name);
            }
        }
        return path;
    }

    private static synchronized byte[] blankImage() throws IOException {
        if (blankImage == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), "png", out);
            blankImage = out.toByteArray();
        }
        return blankImage;
    }

    private static int indexOf(byte[] data, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == '\n') {
                return i;
            }
        }
        return -1;
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
