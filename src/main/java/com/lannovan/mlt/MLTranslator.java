/*
 * Connects one SSIP channel in the constructor and then matches replies to requests by id. Each
 * request or sync takes the next id, is stored in pending and is sent, all under the object's
 * lock; channelMessageIncoming removes the entry and runs its handler outside the lock.
 * channelAccepted records the current language and releases the start latch that
 * getCurrentLanguage waits on; channelClosed releases it too and completes every open request.
 * Handlers run on the thread that delivers channel messages, or at once on the caller's thread
 * once the channel has closed.
 */
package com.lannovan.mlt;

import com.lannovan.client.ValueObject;
import com.lannovan.gui.Messager;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The multi-language translator: the "MLTranslator" channel, on which the server turns
 * keys into text of the current language. Requests are answered in the order they are
 * made, so a sync registered after some requests fires once they have all been
 * answered. Nothing here times out: when the channel closes every open request is
 * completed with its key.
 * <p>
 * Messages, fields separated by '\n', the last field may hold newlines:
 * <ul>
 * <li>C&rarr;S <code>T id kind key [arg...]</code>, kind G (Guido text), M (message key
 *     with arguments) or L (legacy text holding encoded keys); <code>S id</code> sync.</li>
 * <li>S&rarr;C <code>T id text</code>; <code>S id</code>.</li>
 * <li>The accept data is the name of the current language.</li>
 * </ul>
 */
public class MLTranslator implements SSIPChannelListener {

    // an MLT key inside a text is written {MLT:key}
    private static final String KEY_START = "{MLT:";
    private static final String KEY_END = "}";

    private SSIPChannel channel;
    private Language currentLanguage = null;
    private final CountDownLatch started = new CountDownLatch(1);
    /**
     * Set once, under the lock, by channelClosed; after that, request and registerSync complete
     * their handlers at once instead of sending.
     */
    private boolean closed = false;
    /**
     * T and S messages take their ids from this one counter, starting at 1, so every entry in
     * pending has its own id.
     */
    private int nextId = 1;
    // the requests not yet answered, in the order they were sent
    private final LinkedHashMap<Integer, Request> pending =
            new LinkedHashMap<Integer, Request>();

    /**
     * A request waiting for its reply; fallback is the text given when the channel
     * closes first.
     */
    private static abstract class Request {
        /**
         * Not final because request replaces it with an empty text when the key is null.
         */
        String fallback;
        Request(String fallback) {
            this.fallback = fallback;
        }
        abstract void apply(String text);
    }

    private static class TextRequest extends Request {
        MLTHandler handler;
        TextRequest(String fallback, MLTHandler handler) {
            super(fallback);
            this.handler = handler;
        }
        void apply(String text) {
            handler.applyTranslatedText(text);
        }
    }

    public MLTranslator(SSIPConnection connection) {
        channel = connection.connect("MLTranslator", this);
    }

    /**
     * @return the language the server translates into; waits until the server has
     * accepted the channel.
     */
    public Language getCurrentLanguage() {
        awaitStart();
        return currentLanguage;
    }

    /**
     * Translate a Guido text (a label, a tip...).
     */
    public void registerGuidoTranslation(String key, MLTHandler handler) {
        // The key itself is the fallback, so a closed channel hands back the untranslated key.
        request("G", key, null, new TextRequest(key, handler));
    }

    /**
     * Translate a Guido text; the handler gets the key back with the text.
     */
    public void registerGuidoTranslation(final String key, final MLTKeyHandler handler) {
        request("G", key, null, new Request(key) {
            void apply(String text) {
                handler.applyValue(key, text);
            }
        });
    }

    /**
     * Translate several Guido texts; the handler gets their translations joined, once
     * the last one has arrived.
     */
    public void registerGuidoTranslation(Vector keys, final MLTHandler handler) {
        // An empty list sends nothing and calls the handler at once with an empty text.
        if (keys.isEmpty()) {
            handler.applyTranslatedText("");
            return;
        }
        // Texts are appended in reply order, which matches key order since replies come in request
        // order. They are joined with no separator, so keys "File" and "Edit" translated as
        // themselves give "FileEdit".
        final StringBuilder joined = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            // Only the reply for the last key calls the handler, so it is called once, after every
            // earlier reply has been appended.
            final boolean last = (i == keys.size() - 1);
            String key = (String)keys.get(i);
            request("G", key, null, new Request(key) {
                void apply(String text) {
                    joined.append(text);
                    if (last) {
                        handler.applyTranslatedText(joined.toString());
                    }
                }
            });
        }
    }

    /**
     * Translate a message key with its arguments (args may be null).
     */
    public void registerMessageTranslation(String key, Vector args, MLTHandler handler) {
        request("M", key, args, new TextRequest(key, handler));
    }

    /**
     * Translate a legacy text: each encoded key in it is replaced by its text.
     */
    public void registerLegacyTranslation(String value, MLTHandler handler) {
        // The fallback is the text with its encoded keys spelled out, so "{MLT:a} and {MLT:b}"
        // falls back to "a and b".
        request("L", value, null, new TextRequest(decodeKeys(value), handler));
    }

    /**
     * The handler is called, with a null text (no translation, so a handler that also
     * takes translations, e.g. GuidoForm's title, tells the sync from them), once every
     * request made before has been answered.
     */
    public void registerSync(MLTHandler handler) {
        synchronized (this) {
            if (!closed) {
                int id = nextId++;
                // A null fallback means a closed channel gives the handler null, just as a sync
                // reply does.
                pending.put(id, new TextRequest(null, handler));
                channel.send(Language.stringToBytes("S\n" + id));
                return;
            }
        }
        // Reached only once the channel has closed; the handler runs outside the lock.
        handler.applyTranslatedText(null);
    }

    /**
     * Wait until every request made before has been answered.
     */
    public void waitForTranslations() {
        final CountDownLatch synced = new CountDownLatch(1);
        registerSync(new MLTHandler() {
            public void applyTranslatedText(String text) {
                synced.countDown();
            }
        });
        try {
            // If interrupted, the interrupt flag is set again and the method returns without the
            // sync having arrived.
            synced.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @return a future for the translation of a message key with its arguments.
     */
    public ValueObject getMessageTranslation(String key, String... args) {
        Vector<String> argList = null;
        // With no arguments, argList stays null and no extra fields are sent; the ValueObject is
        // itself the handler that receives the text.
        if (args.length > 0) {
            argList = new Vector<String>();
            for (String arg : args) {
                argList.add(arg);
            }
        }
        ValueObject value = new ValueObject();
        registerMessageTranslation(key, argList, value);
        return value;
    }

    /**
     * @return whether the text holds an encoded MLT key, so that it must be translated
     * as a legacy text.
     */
    public static boolean isLegacyTranslation(String value) {
        if (value == null) {
            return false;
        }
        int start = value.indexOf(KEY_START);
        // KEY_END is searched for from the key start onwards, so "{MLT:a}" counts as legacy while
        // "}{MLT:a" does not.
        return start >= 0 && value.indexOf(KEY_END, start) > 0;
    }

    /**
     * @return the key written so that it is recognised inside a text.
     */
    public static String encodeKey(String key) {
        return KEY_START + key + KEY_END;
    }

    /**
     * @return the keys encoded in the text, in order.
     */
    public static Vector<String> getEncodedMLTKeys(String text) {
        Vector<String> keys = new Vector<String>();
        int start = text.indexOf(KEY_START);
        while (start >= 0) {
            // A key start with no closing brace ends the scan; "Open {MLT:file.open} and {MLT:x}"
            // gives file.open, then x.
            int end = text.indexOf(KEY_END, start + KEY_START.length());
            if (end < 0) {
                break;
            }
            keys.add(text.substring(start + KEY_START.length(), end));
            // The next search starts after this key's end, so keys come out in order and never
            // overlap.
            start = text.indexOf(KEY_START, end + KEY_END.length());
        }
        return keys;
    }

    /**
     * The text with each encoded key replaced by the key itself: what a legacy text
     * says when it can't be translated.
     */
    private static String decodeKeys(String text) {
        if (text == null) {
            return "";
        }
        for (String key : getEncodedMLTKeys(text)) {
            // replace swaps every occurrence, so a key written twice is decoded on its first pass.
            text = text.replace(encodeKey(key), key);
        }
        return text;
    }

    private void request(String kind, String key, Vector args, Request request) {
        // A null key is sent as an empty key field and its fallback becomes empty too, so a closed
        // channel gives an empty text rather than null.
        if (key == null) {
            key = "";
            request.fallback = "";
        }
        // The id, the map entry and the send share one lock, so ids leave in increasing order and
        // pending keeps send order; the entry is stored before sending so a reply that arrives at
        // once finds it.
        synchronized (this) {
            if (!closed) {
                int id = nextId++;
                pending.put(id, request);
                StringBuilder message = new StringBuilder();
                // For example kind M, key err.x and arguments a and b, as id 7, are sent as T, 7,
                // M, err.x, a, b on separate lines.
                message.append("T\n").append(id).append('\n').append(kind).append('\n').append(key);
                if (args != null) {
                    for (Object arg : args) {
                        message.append('\n').append(arg);
                    }
                }
                channel.send(Language.stringToBytes(message.toString()));
                return;
            }
        }
        // Once closed, the request completes at once, on the caller's thread, with its fallback.
        apply(request, request.fallback);
    }

    private void apply(Request request, String text) {
        // A handler's exception or error is logged and swallowed, so one failing handler doesn't
        // stop the replies or the closing loop that follow it.
        try {
            request.apply(text);
        } catch (Throwable t) {
            Messager.debug("MLTranslator: translation handler failed: " + t);
        }
    }

    private void awaitStart() {
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
        String name = Language.bytesToString(acceptData);
        // Empty accept data gives English.
        currentLanguage = Language.getByName(name.length() > 0 ? name : "English");
        // Released after currentLanguage is set, so a waiting getCurrentLanguage reads the
        // language.
        started.countDown();
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        // Split into at most three fields, so a translated text keeps its newlines:
        // "T\n7\nHello\nworld" gives T, 7 and "Hello\nworld".
        String[] fields = Language.bytesToString(data).split("\n", 3);
        Request request;
        // A missing id field, or one that isn't a number, throws inside the try, and the message
        // is dropped.
        try {
            synchronized (this) {
                request = pending.remove(Integer.valueOf(fields[1]));
            }
        } catch (RuntimeException e) {
            Messager.debug("MLTranslator: bad message " + fields[0]);
            return;
        }
        // An S reply gives the handler null; a T reply without a text field gives an empty text.
        if (request == null) {
            Messager.debug("MLTranslator: reply to unknown request " + fields[1]);
        } else if (fields[0].equals("S")) {
            apply(request, null);
        } else {
            apply(request, fields.length > 2 ? fields[2] : "");
        }
    }

    /**
     * Every open request is completed with its key, and later ones at once.
     */
    public void channelClosed(SSIPChannel channel, String reason) {
        Messager.debug("MLTranslator closed: " + reason);
        Vector<Request> open;
        synchronized (this) {
            closed = true;
            // The open requests are copied and the map cleared under the lock, then completed
            // outside it in send order with their fallbacks.
            open = new Vector<Request>(pending.values());
            pending.clear();
        }
        // If the channel closed before being accepted, the language defaults to English and the
        // latch is released, so getCurrentLanguage doesn't wait forever.
        if (currentLanguage == null) {
            currentLanguage = Language.getByName("English");
        }
        started.countDown();
        for (Request request : open) {
            apply(request, request.fallback);
        }
    }
}
