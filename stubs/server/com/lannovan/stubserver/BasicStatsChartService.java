/*
 * Stand-in for the native server (which can't be had): its "BASICSTATSCHART" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the server's "BASICSTATSCHART" service (see guido.GuidoChart): each chart of the
 * client opens a channel with its handshake (the view name of its NEW CHART VIEW message) as the
 * open data; the channel is accepted, and what the client sends on it is logged.
 * <p>
 * Command: <code>chart handshake script</code> sends the chart script (e.g.
 * <code>newChart;...</code>) to the chart of that handshake. The chart itself is asked for
 * with the SSIGUI command <code>gui NEW CHART VIEW|context=statistics\nview=handshake</code>.
 */
public class BasicStatsChartService implements Service {

    private static final String SERVICE = "BASICSTATSCHART";

    /** The open chart channels, by handshake. */
    private static final Map<String, SSIPChannel> CHARTS = new ConcurrentHashMap<String, SSIPChannel>();

    private StubServer server;
    private String handshake;

    public static void register(final StubServer server) {
        server.addCommand("chart", rest -> {
            String[] words = rest.trim().split("\\s+", 2);
            SSIPChannel channel = CHARTS.get(words[0]);
            if (channel == null || words.length < 2) {
                server.log(SERVICE, "error", "no chart " + words[0] + " or no script");
                return;
            }
            server.log(SERVICE, "out", words[0] + " " + words[1]);
            channel.send(Language.stringToBytes(words[1]));
        });
    }

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        handshake = (openData == null) ? "" : Language.bytesToString(openData);
        CHARTS.put(handshake, channel);
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data != null) {
            server.log(SERVICE, "in", handshake + " " + Language.bytesToString(data));
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        CHARTS.remove(handshake, channel);
        server.log(SERVICE, "closed", handshake + " " + reason);
    }
}
