/*
 * Stand-in for the native server (which can't be had): its "MLTranslator" service, for the
 * stand-in server StubServer, with its English text table english.properties beside it.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the server's "MLTranslator" service (see mlt.MLTranslator): the
 * language is English, and a key's English text is its entry in the server's text
 * table (english.properties), or the key itself when the table has none. Requests
 * are answered at once, in order: <code>T id G key</code> gives the key's text,
 * <code>T id M key arg...</code> the key's text with each argument put in its place
 * {0}, {1}... (an argument the text has no place for follows it, after a space),
 * <code>T id L text</code> the text with each encoded key {MLT:key} replaced by the
 * key's text; <code>S id</code> is echoed.
 */
public class MLTranslatorService implements Service {

    private static final Pattern ENCODED_KEY = Pattern.compile("\\{MLT:([^}]*)\\}");
    private static final Pattern ARGUMENT_PLACE = Pattern.compile("\\{(\\d{1,3})\\}");

    private StubServer server;

    /**
     * @return the English text table, key to text, that ships beside this class
     */
    static Properties readTexts() {
        Properties texts = new Properties();
        try (InputStream in = MLTranslatorService.class.getResourceAsStream("english.properties")) {
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return texts;
    }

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
    private String translate(String kind, String rest) {
        final Properties texts = server.getTexts();
        if (kind.equals("M")) {
            final String[] fields = rest.split("\n", -1);
            final boolean[] placed = new boolean[fields.length];
            String key = fields[0];
            String text = ARGUMENT_PLACE.matcher(texts.getProperty(key, key)).replaceAll(m -> {
                int i = Integer.parseInt(m.group(1)) + 1;
                if (i >= fields.length) {
                    return Matcher.quoteReplacement(m.group());
                }
                placed[i] = true;
                return Matcher.quoteReplacement(fields[i]);
            });
            for (int i = 1; i < fields.length; i++) {
                if (!placed[i]) {
                    text = text + " " + fields[i];
                }
            }
            return text;
        } else if (kind.equals("L")) {
            return ENCODED_KEY.matcher(rest).replaceAll(
                    m -> Matcher.quoteReplacement(texts.getProperty(m.group(1), m.group(1))));
        }
        return texts.getProperty(rest, rest);
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
