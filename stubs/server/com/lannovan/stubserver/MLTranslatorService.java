/*
 * Stand-in for the native server (which can't be had): its "MLTranslator" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the server's "MLTranslator" service (see mlt.MLTranslator): the
 * language is English, and a key's English text is the key itself. Requests are
 * answered at once, in order: <code>T id G key</code> gives the key,
 * <code>T id M key arg...</code> the key followed by its arguments,
 * <code>T id L text</code> the text with each encoded key {MLT:key} replaced by the
 * key; <code>S id</code> is echoed.
 */
public class MLTranslatorService implements Service {

    private static final Pattern ENCODED_KEY = Pattern.compile("\\{MLT:([^}]*)\\}");

    private StubServer server;

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        return Language.stringToBytes("English");
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        String message = Language.bytesToString(data);
        server.log("MLTranslator", "in", message);
        String reply;
        if (message.startsWith("S\n")) {
            reply = message;
        } else {
            String[] fields = message.split("\n", 4);
            if (fields.length < 4 || !fields[0].equals("T")) {
                return;
            }
            reply = "T\n" + fields[1] + "\n" + translate(fields[2], fields[3]);
        }
        server.log("MLTranslator", "out", reply);
        channel.send(Language.stringToBytes(reply));
    }

    /**
     * @return the English text of a request of the kind.
     */
    private static String translate(String kind, String rest) {
        if (kind.equals("M")) {
            return String.join(" ", rest.split("\n"));
        } else if (kind.equals("L")) {
            return ENCODED_KEY.matcher(rest).replaceAll(m -> Matcher.quoteReplacement(m.group(1)));
        }
        return rest;
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
