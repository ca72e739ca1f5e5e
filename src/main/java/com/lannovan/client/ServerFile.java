/*
 * Specialises a server stream channel for files. Reading is left to the superclass, while
 * getOutputStream wraps the superclass stream so that its close sends an empty end marker and then
 * blocks until the server closes the channel. fileChannel, ended and endReason are set by the
 * channel callbacks and guarded by the object's monitor. finishWriting waits on the same monitor
 * and is woken by the callbacks' notifyAll.
 */
package com.lannovan.client;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPConnection;
import com.lannovan.net.ServerStreamChannel;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file on the server, read or written as a stream over its own "ServerFile"
 * channel. The open data is <code>mode\npath</code>, mode as for C fopen
 * (rb, wb, ab, rt, wt, at).
 * <p>
 * Reading: the server sends the file in chunks and closes the channel with
 * "end of file", or "file not found" (a FileNotFoundException) or another reason
 * (an IOException).
 * <p>
 * Writing: the client sends the bytes in chunks; closing the output stream sends an
 * empty message, and the server closes the channel with "end of file" once the file is
 * written, so that what was written can be read back as soon as close returns.
 */
public class ServerFile extends ServerStreamChannel {

    // how long closing a written file waits for the server, in milliseconds
    private static final long CLOSE_TIMEOUT = 30000;

    // These fields have no initialisers: the channel can be accepted while the
    // superclass constructor is still running, before initialisers would run.
    private SSIPChannel fileChannel;
    private boolean ended;
    private String endReason;
    private OutputStream fileOutputStream;

    /**
     * Open a server file.
     * @param connection the server connection
     * @param name the file's path on the server
     * @param mode rb, wb, ab, rt, wt or at
     */
    public ServerFile(SSIPConnection connection, String name, String mode) {
        super(connection, "ServerFile", Language.stringToBytes(mode + "\n" + name));
    }

    /**
     * @return the stream writing the file; its close waits until the server has
     * written the file.
     */
    public synchronized OutputStream getOutputStream() {
        if (fileOutputStream == null) {
            // Created once and reused, so every caller writes through the same wrapper.
            fileOutputStream = new FilterOutputStream(super.getOutputStream()) {
                public void write(byte[] b, int off, int len) throws IOException {
                    // FilterOutputStream would otherwise write an array one byte at a time;
                    // forwarding it whole keeps each write as one chunk.
                    out.write(b, off, len);
                }

                public void close() throws IOException {
                    // The underlying stream is closed before the end marker is sent.
                    out.close();
                    finishWriting();
                }
            };
        }
        return fileOutputStream;
    }

    /**
     * Tell the server the file is complete and wait until it has closed the channel.
     */
    private synchronized void finishWriting() throws IOException {
        long end = System.currentTimeMillis() + CLOSE_TIMEOUT;
        boolean marked = false;
        while (!ended) {
            // The channel may not be accepted yet; the marker is sent once, as soon as fileChannel
            // exists, and channelAccepted's notifyAll wakes this loop for that.
            if (fileChannel != null && !marked) {
                fileChannel.send(new byte[0]);
                marked = true;
            }
            long left = end - System.currentTimeMillis();
            // When the deadline passes, the channel is closed and writing fails, instead of
            // blocking forever.
            if (left <= 0) {
                if (fileChannel != null) {
                    fileChannel.close("timed out");
                }
                throw new IOException("server file not closed by the server");
            }
            try {
                // wait releases the monitor, so the channel callbacks can enter to set fileChannel
                // or ended.
                wait(left);
            } catch (InterruptedException e) {
                throw new IOException("interrupted");
            }
        }
        // Any close reason other than "end of file", in any case, becomes the exception's message;
        // for example, "file not found".
        if (!endReason.equalsIgnoreCase("end of file")) {
            throw new IOException(endReason);
        }
    }

    public void channelAccepted(SSIPChannel c, byte[] openResponseData) {
        synchronized (this) {
            // Set under the monitor before the superclass is told, so a waiting finishWriting can
            // send its marker.
            fileChannel = c;
            notifyAll();
        }
        super.channelAccepted(c, openResponseData);
    }

    public void channelClosed(SSIPChannel c, String reason) {
        // The superclass handles the close first; only then are waiting writers woken with the
        // reason.
        super.channelClosed(c, reason);
        synchronized (this) {
            ended = true;
            endReason = reason;
            notifyAll();
        }
    }
}
