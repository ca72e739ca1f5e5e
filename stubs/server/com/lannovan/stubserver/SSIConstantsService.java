/*
 * Stand-in for the native server (which can't be had): its "SSIConstants" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.Properties;
import java.util.TreeSet;

/**
 * Stand-in for the server's "SSIConstants" service (see util.SSIConstants): the
 * channel is accepted with the options named <code>constant.NAME</code>, as
 * <code>NAME=value</code> lines.
 */
public class SSIConstantsService implements Service {

    static final String PREFIX = "constant.";

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        Properties options = server.getOptions();
        StringBuilder sb = new StringBuilder();
        for (String key : new TreeSet<String>(options.stringPropertyNames())) {
            if (key.startsWith(PREFIX)) {
                sb.append(key.substring(PREFIX.length())).append('=')
                  .append(options.getProperty(key)).append('\n');
            }
        }
        return Language.stringToBytes(sb.toString());
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        channel.recv();
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
