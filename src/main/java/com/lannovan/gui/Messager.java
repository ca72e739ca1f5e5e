/*
 * Holds one lazily created instance whose settings, buffer and windows are shared by static entry
 * points. User messages pass through translate, which gets the text either locally or through an
 * MLT callback. They then pass through deliver, which adds a prefix and a beep by kind and hands
 * the text to writeLine and show. show keeps the text in a bounded buffer and queues the Swing
 * update, so the panel list and the windows are touched only on the event thread. The debug stream
 * writes each line to the start-time console and, through writeLog, to a log file opened on first
 * use.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.guido.Guido;
import com.lannovan.guido.GuidoForm;
import com.lannovan.guido.GuidoMessager;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.mlt.MLTranslator;
import com.lannovan.util.ThrowableTools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The client's message output. Debug lines go to the debug output stream (the standard error the
 * program started with, plus the log file while logging is on). Messages for the user (println,
 * message, warning, error and report) also go to every registered GuidoMessager panel or, when no
 * panel is registered, to the message window. Message keys are translated through the MLT when a
 * client is running, and formatted with their arguments ({0}, {1}...) otherwise.
 */
public class Messager
{
	// Longest help line before splitLines breaks it.
	private static final int HELP_LINE_LENGTH = 60;
	// Most characters kept in the message buffer; older text is dropped first.
	private static final int BUFFER_LIMIT = 65536;

	/**
	 * Created on the first getMessager call and never replaced.
	 */
	private static Messager messager = null;
	// The standard error of the program's start, kept before ClientManager redirects it.
	private static final PrintStream console = System.err;
	/**
	 * One shared stream; it looks up the messager on every write, so changed log settings apply at
	 * once.
	 */
	private static final DebugOutputStream outputStream = new DebugOutputStream();

	/**
	 * These three are static, unlike the other settings, so they can be set before the instance
	 * exists.
	 */
	private static boolean helpDisplayed = false;
	private static boolean initialVisibleState = false;
	private static boolean forceInvisible = false;

	/**
	 * Off by default, so debug calls print nothing until it is enabled.
	 */
	private boolean debugEnabled = false;
	private boolean informationalEnabled = true;
	private boolean warningEnabled = true;
	private boolean beepEnabled = true;
	private boolean reportDialogUsed = true;
	private boolean logToFileEnabled = false;
	/**
	 * A relative name, resolved against the working directory when the first log write opens it.
	 */
	private String logFile = "lannovan.log";
	private OutputStream logStream = null;

	private Point assistWindowLocation = null;
	private Point reportWindowLocation = null;
	private Point messageWindowLocation = null;
	private Dimension messageWindowSize = null;
	private JFrame messageWindow = null;
	/**
	 * The message window's text panel, created together with the window.
	 */
	private MessagePanel messagePanel = null;

	// Text shown since the last clearBuffer; a panel registering later is given it.
	private StringBuffer buffer = new StringBuffer();
	/**
	 * Changed and iterated only on the event thread.
	 */
	private Vector<GuidoMessager> guidoMessagers = new Vector<GuidoMessager>();

	/**
	 * Writes to the starting standard error and, while logging is on, to the log file.
	 */
	private static class DebugOutputStream extends OutputStream
	{
		public void write(int b) throws IOException
		{
			// Single bytes take the array path so that they also reach the log file.
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			console.write(b, off, len);
			// Takes the messager's lock for the log write; the console write above runs outside
			// that lock.
			getMessager().writeLog(b, off, len);
		}

		public void flush() throws IOException
		{
			console.flush();
			getMessager().flushLog();
		}
	}

	private Messager()
	{
	}

	/**
	 * @return the one messager of this program.
	 */
	public static synchronized Messager getMessager()
	{
		if (messager == null)
		{
			messager = new Messager();
		}
		return messager;
	}

	/**
	 * @return the stream debug output is written to; ClientManager sends System.out and
	 * System.err there.
	 */
	public static OutputStream getOutputStream()
	{
		return outputStream;
	}

	// ---------------------------------------------------------------- debug output

	public static void debug(String msg)
	{
		// Debug text goes only to the debug stream, never to the buffer or the panels.
		if (getMessager().isDebugEnabled())
		{
			writeLine(msg);
		}
	}

	public static void debug(Object source, String msg)
	{
		debug(sourceName(source) + ": " + msg);
	}

	public static void debug(Object source, String msg, Throwable t)
	{
		// The stack trace follows the message on its own lines, and writeLine ends the last one.
		debug(sourceName(source) + ": " + msg + System.lineSeparator() + stackTrace(t));
	}

	public static void debug(Throwable t)
	{
		debug(stackTrace(t));
	}

	public static void debug(Object source, Throwable t)
	{
		debug(sourceName(source) + ": " + stackTrace(t));
	}

	private static String sourceName(Object source)
	{
		return source == null ? "null" : source.getClass().getName();
	}

	// The stack trace without its last line end, which writeLine adds.
	private static String stackTrace(Throwable t)
	{
		return ThrowableTools.getStackTraceString(t).stripTrailing();
	}

	private static void writeLine(String msg)
	{
		// Encoded with the platform's default charset; the whole line is written before the flush,
		// so it reaches the log in one piece.
		byte[] line = (msg + System.lineSeparator()).getBytes();
		try
		{
			outputStream.write(line, 0, line.length);
			outputStream.flush();
		}
		catch (IOException e)
		{
			// the console never throws; a failing log file has been closed by writeLog
		}
	}

	// ---------------------------------------------------------------- user messages

	/**
	 * Show a line of text as it is.
	 */
	public static void println(String msg)
	{
		// Unlike debug, this writes even while debug output is off, and then shows the line.
		writeLine(msg);
		getMessager().show(msg);
	}

	/**
	 * Show an informational message (a message key or plain text).
	 */
	public static void message(String key)
	{
		message(key, null);
	}

	public static void message(String key, Vector args)
	{
		if (getMessager().isInformationalEnabled())
		{
			translate(key, args, MessageKind.MESSAGE);
		}
	}

	public static void warning(String key)
	{
		warning(key, null);
	}

	public static void warning(String key, Vector args)
	{
		if (getMessager().isWarningEnabled())
		{
			translate(key, args, MessageKind.WARNING);
		}
	}

	/**
	 * Errors are always shown.
	 */
	public static void error(String key)
	{
		error(key, null);
	}

	public static void error(String key, Vector args)
	{
		translate(key, args, MessageKind.ERROR);
	}

	/**
	 * A report is shown in a dialog while the report dialog is used, as a message otherwise.
	 */
	public static void report(String key)
	{
		report(key, null);
	}

	public static void report(String key, Vector args)
	{
		translate(key, args, MessageKind.REPORT);
	}

	private enum MessageKind { MESSAGE, WARNING, ERROR, REPORT }

	/**
	 * With a live server connection the MLT translates the key and delivery waits for its handler
	 * callback, which is why kind is final; otherwise the key is formatted here and delivered
	 * before returning.
	 */
	private static void translate(String key, Vector args, final MessageKind kind)
	{
		MLTranslator mlt = null;
		try
		{
			// the translator needs the client's server connection
			if (ClientManager.getSharedInstance().getConnection() != null)
			{
				mlt = ClientManager.getMLT();
			}
		}
		catch (IllegalStateException e)
		{
			// no client running (tools, tests, the stand-in server)
		}
		if (mlt == null)
		{
			String text = key;
			if (args != null && !args.isEmpty())
			{
				try
				{
					// For example, the key "File {0} missing" with args ["a.txt"] gives "File
					// a.txt missing"; without args the key is delivered untouched, so its braces
					// and quotes are never processed.
					text = MessageFormat.format(key, args.toArray());
				}
				catch (IllegalArgumentException e)
				{
					// A key that is not a valid pattern, such as one with an unclosed brace, gets
					// the args appended instead, for example "Bad {x [1]".
					text = key + " " + args;
				}
			}
			getMessager().deliver(text, kind);
			return;
		}
		mlt.registerMessageTranslation(key, args, new MLTHandler()
		{
			public void applyTranslatedText(String text)
			{
				getMessager().deliver(text, kind);
			}
		});
	}

	private void deliver(String text, MessageKind kind)
	{
		// Warnings and errors get a prefix and a beep; messages pass through unchanged.
		switch (kind)
		{
			case WARNING:
				text = "Warning: " + text;
				beep();
				break;
			case ERROR:
				text = "Error: " + text;
				beep();
				break;
			case REPORT:
				// Only when the dialog is used, a display exists and windows are not forced hidden
				// does a report skip the buffer and panels; in every other case it falls through
				// and is shown like a message.
				if (reportDialogUsed && !GraphicsEnvironment.isHeadless() && !forceInvisible)
				{
					writeLine(text);
					showReport(text);
					return;
				}
				break;
			default:
				break;
		}
		writeLine(text);
		show(text);
		if (kind == MessageKind.WARNING || kind == MessageKind.ERROR)
		{
			// Queued after show's update, so by the time this runs the window has been built if no
			// panel is registered.
			showMessageWindow();
		}
	}

	private void beep()
	{
		// No beep on a headless system, where the toolkit has no display.
		if (beepEnabled && !GraphicsEnvironment.isHeadless())
		{
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * Append a line to the buffer and to every panel showing it.
	 */
	private void show(final String msg)
	{
		synchronized (buffer)
		{
			buffer.append(msg).append('\n');
			// Keeps only the newest BUFFER_LIMIT characters: at 65,600 characters the first 64 are
			// dropped, possibly in the middle of a line.
			if (buffer.length() > BUFFER_LIMIT)
			{
				buffer.delete(0, buffer.length() - BUFFER_LIMIT);
			}
		}
		// When headless, the text stays in the buffer and the debug stream, and no window or panel
		// is touched.
		if (GraphicsEnvironment.isHeadless())
		{
			return;
		}
		// The panel list and the windows are read and changed only on the event thread, which is
		// why register and unregister also go through it.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// With no registered panel, the message window takes the text and is built on
				// first use.
				if (guidoMessagers.isEmpty())
				{
					createMessageWindow();
					messagePanel.append(msg + "\n");
				}
				for (GuidoMessager guidoMessager : guidoMessagers)
				{
					guidoMessager.getMessagePanel().append(msg + "\n");
				}
			}
		});
	}

	/**
	 * Drop the buffered text and empty the panels showing it.
	 */
	public void clearBuffer()
	{
		synchronized (buffer)
		{
			buffer.setLength(0);
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (messagePanel != null)
				{
					// The window's panel is emptied through its text area; it exists only once the
					// window has been built.
					messagePanel.text_area.setText("");
				}
				for (GuidoMessager guidoMessager : guidoMessagers)
				{
					guidoMessager.getMessagePanel().cleanPanel();
				}
			}
		});
	}

	/**
	 * A GuidoMessager panel shows the messages from now on, starting with the buffered ones.
	 */
	public void registerGuidoMessager(final GuidoMessager guidoMessager)
	{
		final String text;
		synchronized (buffer)
		{
			// The snapshot is taken under the buffer lock, and the panel is added later on the
			// event thread. A message shown on this thread after the call reaches the panel
			// through its own update, queued behind this one.
			text = buffer.toString();
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				guidoMessagers.add(guidoMessager);
				guidoMessager.getMessagePanel().append(text);
			}
		});
	}

	public void unregisterGuidoMessager(final GuidoMessager guidoMessager)
	{
		// On the event thread the removal happens at once, so the panel gets no further text after
		// this returns.
		if (SwingUtilities.isEventDispatchThread())
		{
			guidoMessagers.remove(guidoMessager);
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				guidoMessagers.remove(guidoMessager);
			}
		});
	}

	// ---------------------------------------------------------------- windows

	/**
	 * Built on the Swing thread on the first message shown while no GuidoMessager is registered;
	 * visible from the start if the initial visible state says so.
	 */
	private void createMessageWindow()
	{
		// Built at most once; later calls keep the existing window and panel.
		if (messageWindow != null)
		{
			return;
		}
		messagePanel = new MessagePanel();
		messageWindow = new JFrame("Messages");
		// Closing only hides the window, so the panel and its text survive for the next warning or
		// error.
		messageWindow.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		messageWindow.getContentPane().add(messagePanel);
		// Uses the saved size, else 500 by 200 pixels.
		messageWindow.setSize(messageWindowSize != null ? messageWindowSize : new Dimension(500, 200));
		if (messageWindowLocation != null)
		{
			messageWindow.setLocation(messageWindowLocation);
		}
		if (initialVisibleState && !forceInvisible)
		{
			messageWindow.setVisible(true);
		}
	}

	private void showMessageWindow()
	{
		if (GraphicsEnvironment.isHeadless())
		{
			return;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Stays hidden while a registered panel shows the messages or windows are forced
				// invisible.
				if (messageWindow != null && guidoMessagers.isEmpty() && !forceInvisible)
				{
					messageWindow.setVisible(true);
				}
			}
		});
	}

	private void showReport(final String text)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JOptionPane pane = new JOptionPane(text, JOptionPane.INFORMATION_MESSAGE);
				final JDialog dialog = pane.createDialog("Report");
				// Non-modal, so an open report holds up neither the event thread nor the user.
				dialog.setModal(false);
				if (reportWindowLocation != null)
				{
					dialog.setLocation(reportWindowLocation);
				}
				dialog.addComponentListener(new java.awt.event.ComponentAdapter()
				{
					public void componentHidden(java.awt.event.ComponentEvent e)
					{
						// The position is remembered when the dialog is hidden, so the next report
						// opens where this one was.
						reportWindowLocation = dialog.getLocation();
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Show help text in the auto-help popup of the form owning the focused component.
	 */
	public static void showHelp(String help)
	{
		// Nothing happens when no component has the keyboard focus.
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focused == null)
		{
			return;
		}
		GuidoForm form = Guido.getForm(focused);
		if (form != null)
		{
			form.setHelpText(help);
		}
	}

	/**
	 * Break text into lines of at most HELP_LINE_LENGTH characters at spaces; a longer word stays
	 * whole on its own line. Existing line breaks are kept.
	 */
	public static String splitLines(String text)
	{
		StringBuffer out = new StringBuffer();
		// The -1 limit keeps empty lines, trailing ones included, so blank lines survive.
		String[] lines = text.split("\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			if (i > 0)
			{
				out.append('\n');
			}
			int lineLength = 0;
			// A run of spaces gives empty words, and each still adds one space, so spacing inside
			// a line is kept; trailing spaces are dropped by split.
			String[] words = lines[i].split(" ");
			for (int j = 0; j < words.length; j++)
			{
				if (j > 0)
				{
					// A word stays on the current line only if the space and the word still fit:
					// at 55 characters a 6-letter word would reach 62, so it starts a new line
					// counted as 6.
					if (lineLength + 1 + words[j].length() > HELP_LINE_LENGTH)
					{
						out.append('\n');
						lineLength = 0;
					}
					else
					{
						out.append(' ');
						lineLength++;
					}
				}
				out.append(words[j]);
				lineLength += words[j].length();
			}
		}
		return out.toString();
	}

	public static boolean getHelpDisplayed()
	{
		return helpDisplayed;
	}

	public static void setHelpDisplayed(boolean displayed)
	{
		helpDisplayed = displayed;
	}

	/**
	 * Whether the message window is visible when it is first built.
	 */
	public static void setInitialVisibleState(boolean visible)
	{
		initialVisibleState = visible;
	}

	/**
	 * While set, no message window or report dialog is shown (e.g. during shutdown).
	 */
	public static void setForceInvisible(boolean invisible)
	{
		forceInvisible = invisible;
	}

	public Point getAssistWindowLocation()
	{
		return assistWindowLocation;
	}

	public void setAssistWindowLocation(Point location)
	{
		assistWindowLocation = location;
	}

	public Point getReportWindowLocation()
	{
		return reportWindowLocation;
	}

	public void setReportWindowLocation(Point location)
	{
		reportWindowLocation = location;
	}

	public Point getMessageWindowLocation()
	{
		// Once the window is built, its current position is returned instead of the stored one, so
		// moves made by the user are reported.
		if (messageWindow != null)
		{
			return messageWindow.getLocation();
		}
		return messageWindowLocation;
	}

	public void setMessageWindowLocation(Point location)
	{
		messageWindowLocation = location;
		// Applied to a built window at once, and kept for a window built later.
		if (messageWindow != null)
		{
			messageWindow.setLocation(location);
		}
	}

	public Dimension getMessageWindowSize()
	{
		if (messageWindow != null)
		{
			return messageWindow.getSize();
		}
		return messageWindowSize;
	}

	public void setMessageWindowSize(Dimension size)
	{
		messageWindowSize = size;
		if (messageWindow != null)
		{
			messageWindow.setSize(size);
		}
	}

	public boolean isMessageWindowVisible()
	{
		return messageWindow != null && messageWindow.isVisible();
	}

	// ---------------------------------------------------------------- settings

	public boolean isDebugEnabled()
	{
		return debugEnabled;
	}

	public void setDebugEnabled(boolean enabled)
	{
		debugEnabled = enabled;
	}

	public boolean isInformationalEnabled()
	{
		return informationalEnabled;
	}

	public void setInformationalEnabled(boolean enabled)
	{
		informationalEnabled = enabled;
	}

	public boolean isWarningEnabled()
	{
		return warningEnabled;
	}

	public void setWarningEnabled(boolean enabled)
	{
		warningEnabled = enabled;
	}

	public boolean isBeepEnabled()
	{
		return beepEnabled;
	}

	public void setBeepEnabled(boolean enabled)
	{
		beepEnabled = enabled;
	}

	public boolean isReportDialogUsed()
	{
		return reportDialogUsed;
	}

	public void setReportDialogUsed(boolean used)
	{
		reportDialogUsed = used;
	}

	// ---------------------------------------------------------------- log file

	public boolean isLogToFileEnabled()
	{
		return logToFileEnabled;
	}

	/**
	 * Logging appends the debug output to the log file.
	 */
	public synchronized void setLogToFileEnabled(boolean enabled)
	{
		// Turning logging on opens nothing yet; the next debug write opens the file.
		logToFileEnabled = enabled;
		if (!enabled)
		{
			closeLog();
		}
	}

	public String getLogFile()
	{
		return logFile;
	}

	public synchronized void setLogFile(String name)
	{
		// A null or unchanged name is ignored; a new name closes the current file so that the next
		// write opens the new one.
		if (name != null && !name.equals(logFile))
		{
			closeLog();
			logFile = name;
		}
	}

	private synchronized void writeLog(byte[] b, int off, int len)
	{
		if (!logToFileEnabled)
		{
			return;
		}
		try
		{
			if (logStream == null)
			{
				// Opened in append mode, so lines from earlier runs are kept.
				logStream = new FileOutputStream(logFile, true);
			}
			logStream.write(b, off, len);
		}
		catch (IOException e)
		{
			// a log file that can't be written turns logging off
			logToFileEnabled = false;
			// Reported straight to the console, not through the debug stream, so the message does
			// not go back through the log path.
			closeLog();
			console.println("Messager: cannot write log file " + logFile + ": " + e);
		}
	}

	private synchronized void flushLog()
	{
		if (logStream != null)
		{
			try
			{
				logStream.flush();
			}
			catch (IOException e)
			{
				// A failed flush closes the stream but leaves logging on, so the next write tries
				// to reopen the file.
				closeLog();
			}
		}
	}

	private synchronized void closeLog()
	{
		if (logStream != null)
		{
			try
			{
				logStream.close();
			}
			catch (IOException e)
			{
				// nothing more can be done with it
			}
			// Cleared even when close fails, so the next write opens a fresh stream.
			logStream = null;
		}
	}

	/**
	 * Close the log file and the windows before the program exits.
	 */
	public void dispose()
	{
		// Logging is left enabled, so a later debug write would open the file again.
		closeLog();
		if (messageWindow != null)
		{
			messageWindow.dispose();
		}
	}
}
