/*
 * Stand-in for the native server (which can't be had): its "AlertPopup" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

/**
 * Stand-in for the server's "AlertPopup" service (see gui.AlertPopup): the command
 * <code>alert [error|warning|info] text</code> sends <code>level\ntext</code> to the
 * newest client (level info when not given).
 */
public class AlertPopupService implements Service {

    private StubServer server;

    public static void register(final StubServer server) {
        server.addCommand("alert", rest -> {
            String[] words = rest.trim().split("\\s+", 2);
            String level = "info";
            String text = rest.trim();
            if (words.length == 2 && words[0].matches("error|warning|info")) {
                level = words[0];
                text = words[1];
            }
            SSIPChannel channel = server.channel("AlertPopup");
            if (channel != null) {
                server.log("AlertPopup", "out", level + " " + text);
                channel.send(Language.stringToBytes(level + "\n" + text));
            }
        });
    }

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data != null) {
            server.log("AlertPopup", "in", Language.bytesToString(data));
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
