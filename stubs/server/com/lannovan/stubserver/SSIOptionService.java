/*
 * Stand-in for the native server (which can't be had): its "SSIOption" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the server's "SSIOption" service (see util.SSIOption): the channel is
 * accepted with the server's options, one <code>key=value</code> line each, and the
 * four logical fonts as <code>font=name</code> lines. The command
 * <code>option key value</code> changes an option and sends <code>O\nkey\nvalue</code>
 * to the newest client. Options starting "constant." are served by SSIConstantsService.
 */
public class SSIOptionService implements Service {

    private static final String[] FONTS = { "Dialog", "Monospaced", "SansSerif", "Serif" };

    private StubServer server;

    public static void register(final StubServer server) {
        server.addCommand("option", rest -> {
            String[] words = rest.trim().split("\\s+", 2);
            String value = words.length > 1 ? words[1] : "";
            server.getOptions().setProperty(words[0], value);
            SSIPChannel channel = server.channel("SSIOption");
            if (channel != null) {
                server.log("SSIOption", "out", "O " + words[0] + " " + value);
                channel.send(Language.stringToBytes("O\n" + words[0] + "\n" + value));
            }
        });
    }

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        Properties options = server.getOptions();
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<String>(options.stringPropertyNames())) {
            if (!key.startsWith(SSIConstantsService.PREFIX)) {
                sb.append(key).append('=').append(options.getProperty(key)).append('\n');
            }
        }
        for (String font : FONTS) {
            sb.append("font=").append(font).append('\n');
        }
        return Language.stringToBytes(sb.toString());
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data != null) {
            server.log("SSIOption", "in", Language.bytesToString(data));
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
