/*
 * Stand-in for the native server (which can't be had): its "ReportGenerator" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

/**
 * Stand-in for the server's "ReportGenerator" service (see report.ReportGenerator):
 * the command <code>report format file</code> asks the newest client for a report of
 * the files of the root folder (name, size, last modified) in the format (.not, .csv,
 * .htm, .pdf, .ps, .log; "-" for the option report_format), written to the server file
 * (relative to the root). The client's answer is logged.
 */
public class ReportGeneratorService implements Service {

    private static int nextId = 1;

    private StubServer server;

    public static void register(final StubServer server) {
        server.addCommand("report", rest -> {
            String[] words = rest.trim().split("\\s+", 2);
            SSIPChannel channel = server.channel("ReportGenerator");
            if (channel == null || words.length < 2) {
                server.log("ReportGenerator", "refused", "usage: report <format> <file>, with a client");
                return;
            }
            String format = words[0].equals("-") ? "" : words[0];
            StringBuilder report = new StringBuilder();
            report.append("Files of ").append(server.getRoot().getName()).append('\n');
            report.append("Name\tSize\tModified");
            File[] files = server.getRoot().listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    report.append('\n').append(file.getName()).append('\t')
                          .append(file.isDirectory() ? "" : String.valueOf(file.length())).append('\t')
                          .append(new Date(file.lastModified()));
                }
            }
            String message;
            synchronized (ReportGeneratorService.class) {
                message = (nextId++) + "\n" + format + "\n" + words[1] + "\n" + report;
            }
            server.log("ReportGenerator", "out", message);
            channel.send(Language.stringToBytes(message));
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
            server.log("ReportGenerator", "in", Language.bytesToString(data));
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
