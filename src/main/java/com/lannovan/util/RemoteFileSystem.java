/*
 * Works on the server's file system over one channel and offers calls for roots, home, attributes,
 * listing, mkdir, delete and rename. Every public call goes through request, which numbers the
 * message, sends it and waits on this object's monitor. The channel listener callbacks store each
 * reply under its id and wake the waiters. Requests from several threads can be pending at once
 * because wait releases the monitor. Once the channel is closed, every pending and later call
 * answers null or false.
 */
package com.lannovan.util;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The "RemoteFileSystem" channel: the server's file system, asked file by file. Every call
 * blocks until the server answers, at most TIMEOUT milliseconds; a call that fails, times out or
 * finds the channel closed answers null or false.
 * <p>
 * Messages: C&rarr;S <code>id\nop\npath[\nnewPath]</code>, op <code>R</code> the roots,
 * <code>H</code> the home directory, <code>A</code> the attributes of the path, <code>L</code>
 * the entries of the directory, <code>M</code> make the directory, <code>D</code> delete,
 * <code>N</code> rename to newPath; S&rarr;C <code>id\nOK\nresult</code> or
 * <code>id\nNO\nreason</code>. Lists are one entry a line. The attributes are
 * <code>exists directory readable writable hidden length lastModified</code>, the flags
 * written 1 or 0, separated by spaces; a directory entry is its attributes, a space and its
 * name.
 */
public class RemoteFileSystem implements SSIPChannelListener {

  private static final String SERVICE = "RemoteFileSystem";
  /**
   * The most any call waits for its reply, counted from the moment it is sent: 10 seconds.
   */
  private static final long TIMEOUT = 10000;

  /**
   * The attributes of a file on the server.
   */
  public static class Attributes {
    public final boolean exists;
    public final boolean directory;
    public final boolean readable;
    public final boolean writable;
    public final boolean hidden;
    public final long length;
    public final long lastModified;

    /**
     * The array needs at least seven fields. A missing field or a non-numeric length or time
     * throws a RuntimeException, which getAttributes and list catch. Any flag text other than "1"
     * reads as false.
     */
    Attributes(String[] f) {
      exists = f[0].equals("1");
      directory = f[1].equals("1");
      readable = f[2].equals("1");
      writable = f[3].equals("1");
      hidden = f[4].equals("1");
      length = Long.parseLong(f[5]);
      lastModified = Long.parseLong(f[6]);
    }
  }

  private SSIPChannel channel;
  private boolean closed = false;
  /**
   * Ids start at 1 and grow by one with each request, so a reply finds its waiter by number.
   */
  private int nextRequest = 1;
  // request id -> reply ({status, result}), null until it arrives
  private HashMap<Integer, String[]> replies = new HashMap<Integer, String[]>();

  public RemoteFileSystem(SSIPConnection connection) {
    channel = connection.connect(SERVICE, this);
  }

  /**
   * @return the roots of the server's file system, or null
   */
  public String[] getRoots() {
    return lines(request("R", "", null));
  }

  /**
   * @return the user's home directory on the server, or null
   */
  public String getHome() {
    return request("H", "", null);
  }

  /**
   * @return the attributes of the path, or null when the server did not answer
   */
  public Attributes getAttributes(String path) {
    String text = request("A", path, null);
    try {
      // The trim drops a trailing newline or blank, so the seventh field parses as a plain number.
      return (text == null) ? null : new Attributes(text.trim().split(" "));
    } catch (RuntimeException e) {
      Messager.debug(this, "bad attributes of " + path + ": " + text);
      return null;
    }
  }

  /**
   * @return the attributes of each entry of the directory by name, or null when it cannot be
   *   listed
   */
  public LinkedHashMap<String, Attributes> list(String path) {
    String[] lines = lines(request("L", path, null));
    if (lines == null) {
      return null;
    }
    LinkedHashMap<String, Attributes> entries = new LinkedHashMap<String, Attributes>();
    for (String line : lines) {
      // The limit of 8 keeps spaces inside the name, e.g. "1 0 1 1 0 120 0 my file.txt" gives the
      // name "my file.txt". A line with fewer than eight fields throws and is skipped.
      String[] f = line.split(" ", 8);
      try {
        // Entries keep the server's order; a repeated name keeps its first position and takes the
        // later attributes.
        entries.put(f[7], new Attributes(f));
      } catch (RuntimeException e) {
        Messager.debug(this, "bad entry of " + path + ": " + line);
      }
    }
    return entries;
  }

  public boolean mkdir(String path) {
    // Any OK reply counts as success, even with an empty result, because request then returns ""
    // rather than null.
    return request("M", path, null) != null;
  }

  public boolean delete(String path) {
    return request("D", path, null) != null;
  }

  public boolean rename(String path, String newPath) {
    return request("N", path, newPath) != null;
  }

  private static String[] lines(String text) {
    if (text == null) {
      return null;
    }
    // The empty case is handled apart because "".split gives one empty line rather than none; an
    // empty directory lists as zero entries.
    return (text.length() == 0) ? new String[0] : text.split("\n");
  }

  /**
   * @return the result, or null when the server refused or did not answer
   */
  private synchronized String request(String op, String path, String arg) {
    if (closed) {
      return null;
    }
    int id = nextRequest++;
    // The placeholder lets channelMessageIncoming recognise the id as awaited. Replies for any
    // other id are dropped.
    replies.put(id, null);
    channel.send(Language.stringToBytes(id + "\n" + op + "\n" + path
        + (arg == null ? "" : "\n" + arg)));
    long end = System.currentTimeMillis() + TIMEOUT;
    String[] reply;
    try {
      // The loop re-checks after every wake-up, since notifyAll also wakes requests waiting for
      // other ids, and wait can return early.
      while ((reply = replies.get(id)) == null && !closed) {
        long left = end - System.currentTimeMillis();
        if (left <= 0) {
          Messager.debug(this, "no answer for " + op + " " + path);
          return null;
        }
        wait(left);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    } finally {
      // The entry is removed on every path, including a timeout, so a late reply finds no key and
      // is ignored.
      replies.remove(id);
    }
    // A null reply here means the channel closed before the answer came.
    if (reply == null || !reply[0].equals("OK")) {
      return null;
    }
    return reply[1];
  }

  public void channelAccepted(SSIPChannel ch, byte[] acceptData) {
  }

  public synchronized void channelMessageIncoming(SSIPChannel ch) {
    byte[] data = ch.recv();
    if (data == null) {
      return;
    }
    // The limit of 3 keeps the newlines inside the result, which multi-line answers such as lists
    // need.
    String[] fields = Language.bytesToString(data).split("\n", 3);
    try {
      // A non-numeric id, or a reply without a status line, throws here or at fields[1] and is
      // only logged.
      Integer id = Integer.valueOf(fields[0].trim());
      if (replies.containsKey(id)) {
        // A reply with no result line stores "" so that request can still return a non-null value
        // for OK.
        replies.put(id, new String[] { fields[1], fields.length > 2 ? fields[2] : "" });
        notifyAll();
      }
    } catch (RuntimeException e) {
      Messager.debug(this, "bad file system reply: " + fields[0]);
    }
  }

  public synchronized void channelClosed(SSIPChannel ch, String reason) {
    // Setting closed and waking every waiter makes all pending requests return null at once.
    closed = true;
    notifyAll();
  }
}
