/*
 * Records a user's mouse and keyboard input, plus clipboard snapshots taken on request, into text
 * macro files. It then replays those files with java.awt.Robot and reports whether clipboard
 * snapshots taken during the replay match the recorded ones. The mode is fetched lazily from the
 * server by the static enabled checks, and init() creates the instance only when a mode is on.
 * While recording, eventDispatched turns AWT key and mouse events into RobotEvents in
 * recordBuffer, each stamped with the milliseconds since the previous event by the shared
 * checkPoint clock, and shutdown writes their toString lines to outputFile. Playback parses each
 * file line back through PlaybackBuffer, replays the events on another thread with scaled sleeps,
 * then compares cuttings and writes a results file.
 */
package com.lannovan.util;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.AutoCompletionComboBox;
import com.smg.util.AbstractFileSystemView;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.client.StatusItem;
import com.lannovan.client.LannovanEventQueue;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.guido.GuidoDockableFrame;
import com.lannovan.guido.GuidoMessager;
import com.lannovan.guido.GuidoObject;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class SMGRobot implements AWTEventListener, Shutdownable
{
    /**
     * Extension, matched case-insensitively, that the file prompt lists and that is appended to
     * names typed without it, e.g. "login" becomes "login.bot".
     */
    private final String MACRO_EXT = "bot";

    /**
     * Separates fields in a serialized event line, e.g.
     * "RobotKeyEvent:keyCode=65:modifiers=0:modifiersExt=0:id=401:timeStamp=120". parseString
     * splits on it with StringTokenizer, so field values must not contain it, which is why
     * clipboard text has it replaced by ';'.
     */
    public static final String TOKEN_DELIMITER = ":";
    /**
     * Bit flags combined in mode. NOT_INITIALISED stays set alone when the server enables neither
     * feature, so every enabled check keeps re-querying until a mode is found.
     */
    private static final int RECORD_EVENTS = 0x00000001;
    private static final int PLAYBACK_EVENTS = 0x00000002;
    private static final int NOT_INITIALISED = 0x00000004;
    /**
     * Starts as NOT_INITIALISED (4). initMode ORs in the other flags, so a record-only mode
     * becomes 5, which no longer equals 4 and stops further server queries. startRobotRecording
     * clears the playback bit.
     */
    private static int mode = NOT_INITIALISED;

    /**
     * Taken from KeyEvent constants so they can serve as switch case labels in processKeyEvent and
     * eventDispatched. Each acts only with CTRL held.
     */
    public static final int recordingHotKey = KeyEvent.VK_1;
    public static final int clipboardHotKey = KeyEvent.VK_2;
    public static final int playbackHotKey  = KeyEvent.VK_3;

    /**
     * Base of the recorded event kinds: each subclass writes itself as one delimited line with
     * toString and reads that line back with parseString. It is an inner class so that its field
     * initializer can call the outer checkPoint().
     */
    public abstract class RobotEvent
    {
        protected int modifiers = 0;
        protected int modifiersExt = 0;
        protected int id = 0;
        /**
         * Set when the object is constructed, giving the gap since the previous event was created.
         * For events built only to parse a file line, this value is replaced by the parsed
         * timeStamp.
         */
        protected int timeStamp = checkPoint(); //in milliseconds

        abstract public String toString();

        public int getID()
        {
            return id;
        }

        public int getModifiers()
        {
            return modifiers;
        }

        public int getTimeStamp()
        {
            return timeStamp;
        }
    }

    // clipboard contents captured during recording
    public class RobotCuttingEvent extends RobotEvent
    {
        /**
         * Clipboard text as stored, with newlines already replaced by "<br>" and delimiters by ';'
         * in processKeyEvent. The no-arg constructor starts it as "" ready for parsing.
         */
        private String cutting = null;

        public RobotCuttingEvent()
        {
            super();
            cutting = "";
        }

        public RobotCuttingEvent(String cutting)
        {
            super();
            this.cutting = cutting;
        }

        public String toString()
        {
            String str =
                "RobotCuttingEvent" + TOKEN_DELIMITER +
                "cutting=" + cutting +
                TOKEN_DELIMITER +
                "timeStamp=" + timeStamp;
            return str;
        }


        public String getCutting()
        {
            return cutting;
        }

        /**
         * Expects exactly three tokens: the type name, "cutting=<text>" and "timeStamp=<ms>".
         * Splitting with limit 2 keeps any '=' inside the text, so "cutting=a=b" yields "a=b".
         * Returns false on a wrong count or key; a non-numeric timeStamp throws
         * NumberFormatException.
         */
        public boolean parseString(String str)
        {
            StringTokenizer st = new StringTokenizer(str, TOKEN_DELIMITER);

            if (st.countTokens() == 3)
            {
                // class type
                st.nextToken();

                // cutting
                String[] a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("cutting"))
                {
                    cutting = a[1];
                }
                else
                {
                    return false;
                }

                // timeStamp
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("timeStamp"))
                {
                    timeStamp = Integer.valueOf(a[1]);
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Marker pushed first when recording starts. Its timeStamp is 0 because startRobotRecording
     * resets the clock just before creating it; playback only sleeps on it.
     */
    public class RobotStartupEvent extends RobotEvent
    {
        public RobotStartupEvent()
        {
            super();
        }

        public String toString()
        {
            String str =
                "RobotStartupEvent" + TOKEN_DELIMITER +
                "timeStamp=" + timeStamp;
            return str;
        }

        /**
         * Accepts exactly two tokens, the type name and "timeStamp=<ms>", and returns false
         * otherwise.
         */
        public boolean parseString(String str)
        {
            StringTokenizer st = new StringTokenizer(str, TOKEN_DELIMITER);

            if (st.countTokens() == 2)
            {
                // class type
                st.nextToken();

                // timeStamp
                String[] a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("timeStamp"))
                {
                    timeStamp = Integer.valueOf(a[1]);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Holds a mouse event's screen position, button data, modifiers, id and the source component's
     * class name. Playback reads only the position, id and modifiers.
     */
    public class RobotMouseEvent extends RobotEvent
    {
        private int button = 0;
        private int clickCount = 0;
        private Point screenLocation = null;
        private String component = null;

        /**
         * The AWT event's point is relative to its source component, and Robot.mouseMove works in
         * screen coordinates, so the point is converted to screen coordinates here.
         */
        public RobotMouseEvent(MouseEvent mouseEvent)
        {
            super();
            button = mouseEvent.getButton();
            clickCount = mouseEvent.getClickCount();
            modifiers = mouseEvent.getModifiers();
            modifiersExt = mouseEvent.getModifiersEx();
            screenLocation = new Point(mouseEvent.getPoint());

            JFrame frame = ClientManager.getMainFrame();
            // Conversion happens only when a main frame exists and the event has a component;
            // otherwise the component-relative point is kept as is.
            if (frame != null)
                if (mouseEvent.getComponent() != null)
                    SwingUtilities.convertPointToScreen(screenLocation, mouseEvent.getComponent());

            id = mouseEvent.getID();

            // Only the class name is kept, as text for the macro file; playback never reads it.
            if (mouseEvent.getComponent() != null)
                component = mouseEvent.getComponent().getClass().getName();
        }

        /**
         * Starting values for parsing. screenLocation must be a real Point because parseString
         * assigns its x and y in place.
         */
        public RobotMouseEvent()
        {
            super();
            button = 0;
            clickCount = 0;
            modifiers = 0;
            modifiersExt = 0;
            screenLocation = new Point(0, 0);
            id = 0;
            component = "";
        }

        public int getX()
        {
            return screenLocation.x;
        }

        public int getY()
        {
            return screenLocation.y;
        }

        /**
         * Produces nine tokens. The location is written as "x,y" inside one token, because a ':'
         * between the two values would split it into separate tokens.
         */
        public String toString()
        {
            String str =
                "RobotMouseEvent" + TOKEN_DELIMITER +
                "button=" + button +
                TOKEN_DELIMITER +
                "clickCount=" + clickCount +
                TOKEN_DELIMITER +
                "modifiers=" + modifiers +
                TOKEN_DELIMITER +
                "modifiersExt=" + modifiersExt +
                TOKEN_DELIMITER +
                "screenLocation=" + screenLocation.x + "," + screenLocation.y +
                TOKEN_DELIMITER +
                "component=" + component +
                TOKEN_DELIMITER +
                "id=" + id +
                TOKEN_DELIMITER +
                "timeStamp=" + timeStamp;
            return str;
        }

        /**
         * Needs exactly nine tokens in the order toString writes them, with each key checked
         * case-insensitively. The first mismatch returns false, but fields already assigned stay
         * changed. Example: "screenLocation=-5,20" sets x to -5 and y to 20.
         */
        public boolean parseString(String str)
        {
            StringTokenizer st = new StringTokenizer(str, TOKEN_DELIMITER);

            if (st.countTokens() == 9)
            {
                // class type
                st.nextToken();

                // button
                String[] a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("button"))
                {
                    this.button = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // clickCount
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("clickCount"))
                {
                    clickCount = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // modifiers
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("modifiers"))
                {
                    modifiers = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // modifiersExt
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("modifiersExt"))
                {
                    modifiersExt = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // screenLocation
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("screenLocation"))
                {
                    // Limit 2 splits only at the first comma, into x and y.
                    String[] b = a[1].split(",", 2);
                    screenLocation.x = Integer.valueOf(b[0]);
                    screenLocation.y = Integer.valueOf(b[1]);
                }
                else
                {
                    return false;
                }

                // component
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("component"))
                {
                    component = a[1];
                }
                else
                {
                    return false;
                }

                // id
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("id"))
                {
                    id = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // timeStamp
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("timeStamp"))
                {
                    timeStamp = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Keeps only the key code, modifiers and id. Playback presses or releases by keyCode and
     * produces no input for other ids such as KEY_TYPED.
     */
    public class RobotKeyEvent extends RobotEvent
    {
        private int keyCode = 0;

        public RobotKeyEvent()
        {
            super();
            keyCode = 0;
            modifiers = 0;
            modifiersExt = 0;
            id = 0;
        }

        public RobotKeyEvent(KeyEvent keyEvent)
        {
            super();
            keyCode = keyEvent.getKeyCode();
            modifiers = keyEvent.getModifiers();
            modifiersExt = keyEvent.getModifiersEx();
            id = keyEvent.getID();
        }

        public int getKeyCode()
        {
            return keyCode;
        }

        public String toString()
        {

            String str =
                "RobotKeyEvent" +
                TOKEN_DELIMITER +
                "keyCode=" + keyCode +
                TOKEN_DELIMITER +
                "modifiers=" + modifiers +
                TOKEN_DELIMITER +
                "modifiersExt=" + modifiersExt +
                TOKEN_DELIMITER +
                "id="+id +
                TOKEN_DELIMITER +
                "timeStamp=" + timeStamp;

            return str;
        }

        /**
         * Six tokens are required: type name, keyCode, modifiers, modifiersExt, id and timeStamp,
         * in that order. Any other count or key returns false.
         */
        public boolean parseString(String str)
        {
            StringTokenizer st = new StringTokenizer(str, TOKEN_DELIMITER);

            if (st.countTokens() == 6)
            {
                // class type
                st.nextToken();

                // keyCode
                String[] a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("keyCode"))
                {
                    keyCode = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // modifiers
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("modifiers"))
                {
                    modifiers = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // modifiersExt
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("modifiersExt"))
                {
                    modifiersExt = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // id
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("id"))
                {
                    id = Integer.valueOf(a[1]);
                }
                else
                {
                    return false;
                }

                // timeStamp
                a = st.nextToken().split("=", 2);
                if (a[0].equalsIgnoreCase("timeStamp"))
                {
                    timeStamp = Integer.valueOf(a[1]);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Ordered holder of events. A ConcurrentLinkedQueue lets one thread push while another
     * iterates, with the iterator giving a weakly consistent view.
     */
    public abstract class EventBuffer
    {
        private ConcurrentLinkedQueue<RobotEvent> buffer = new ConcurrentLinkedQueue<RobotEvent>();

        public EventBuffer()
        {
        }

        public void clear()
        {
            buffer.clear();
        }

        /**
         * Nulls are dropped, so a failed PlaybackBuffer.parseString result can be pushed without a
         * check.
         */
        public void push(RobotEvent event)
        {
            if (event != null)
            {
                buffer.add(event);
            }

        }

        public Iterator<RobotEvent> iterator()
        {
            return buffer.iterator();
        }

        /**
         * Returns the cutting events in their buffered order, which outputResults pairs up by
         * index.
         */
        public Vector<RobotCuttingEvent> getCuttingEvents()
        {
            Vector<RobotCuttingEvent> events = new Vector<RobotCuttingEvent>();

            Iterator<RobotEvent> i = buffer.iterator();
            while (i.hasNext())
            {
                RobotEvent event = i.next();
                if (event instanceof RobotCuttingEvent)
                {
                    events.add((RobotCuttingEvent)event);
                }
            }
            return events;
        }
    }

    /**
     * Collects events for the file being recorded; during playback it holds the clipboard cuttings
     * captured by the hotkey, which outputResults compares against.
     */
    public class RecordBuffer extends EventBuffer
    {
        public RecordBuffer()
        {
            super();
        }
    }

    /**
     * Holds one macro file's parsed events and keeps the file name for the results message.
     */
    public class PlaybackBuffer extends EventBuffer
    {
        private String filename = null;

        public PlaybackBuffer(String filename)
        {
            super();
            this.filename = filename;
        }

        public String getFilename()
        {
            return filename;
        }

        /**
         * Picks the event type from the line's prefix and lets that type parse itself. Returns
         * null either when the prefix is unknown, after printing an error, or when the parse
         * fails, which prints nothing.
         */
        public RobotEvent parseString(String str)
        {
            if (str.startsWith("RobotStartupEvent"))
            {
                RobotStartupEvent event = new RobotStartupEvent();
                if (event.parseString(str))
                {
                    return event;
                }
            }
            else if (str.startsWith("RobotKeyEvent"))
            {
                RobotKeyEvent event = new RobotKeyEvent();
                if (event.parseString(str))
                {
                    return event;
                }
            }
            else if (str.startsWith("RobotMouseEvent"))
            {
                RobotMouseEvent event = new RobotMouseEvent();
                if (event.parseString(str))
                {
                    return event;
                }
            }
            else if (str.startsWith("RobotCuttingEvent"))
            {
                RobotCuttingEvent event = new RobotCuttingEvent();
                if (event.parseString(str))
                {
                    return event;
                }
            }
            else
            {
                Messager.println("Error parsing: " + str);
            }

            return null;
        }
    }

    /**
     * Works only when the system event queue is a LannovanEventQueue; otherwise it throws. The
     * clipboard and playback hotkeys are always registered, and the recording hotkey only in
     * record mode. If both modes are set, playback starts at once.
     */
    public SMGRobot() throws UnsupportedOperationException
    {
        // The check needs the installed system queue. The listeners themselves are registered
        // through LannovanEventQueue's static methods.
        EventQueue eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();

        if (eventQueue instanceof LannovanEventQueue)
        {
            LannovanEventQueue queue = (LannovanEventQueue)eventQueue;

            // Routes dispatched AWT events to eventDispatched, which stores them only while
            // recording.
            LannovanEventQueue.addAWTEventListener(this);
            if (recordEventsEnabled())
            {
                LannovanEventQueue queue2 = (LannovanEventQueue)eventQueue;
                // Each hotkey gets its own KeyAdapter registered for that key code. Each adapter
                // forwards to processKeyEvent, which then filters on CTRL and the event id.
                LannovanEventQueue.addKeyListener(new KeyAdapter()
                    {
                        public void keyTyped(KeyEvent e)
                        {
                            processKeyEvent(e);
                        }
                    }, recordingHotKey);
            }

            LannovanEventQueue queue2 = (LannovanEventQueue)eventQueue;
            LannovanEventQueue.addKeyListener(new KeyAdapter()
                {
                    public void keyTyped(KeyEvent e)
                    {
                        processKeyEvent(e);
                    }
                }, clipboardHotKey);

            LannovanEventQueue queue3 = (LannovanEventQueue)eventQueue;
            LannovanEventQueue.addKeyListener(new KeyAdapter()
                {
                    public void keyTyped(KeyEvent e)
                    {
                        processKeyEvent(e);
                    }
                }, playbackHotKey);

            if (recordEventsEnabled())
            {
                // Lets the first CTRL-1 start recording rather than stop it. It is set only here,
                // and only in record mode.
                recordingPrimed = true;
                Messager.println("SMGRobot primed for recording.");
                Messager.println("Press CTRL-" + KeyEvent.getKeyText(recordingHotKey) + " to start and stop recording.");
                Messager.println("Press CTRL-" + KeyEvent.getKeyText(clipboardHotKey) + " to record the current clipboard contents.");
                Messager.println("Press CTRL-" + KeyEvent.getKeyText(playbackHotKey) + " to playback a macro.");

                // Appends hotkey help to the title of the dockable frame that holds the main
                // frame's messager, when there is one. getKeyText supplies the key label, giving
                // for example "CTRL-1".
                GuidoMessager messager = ClientManager.getMessagerForFrame(ClientManager.getMainFrame());
                if (messager != null)
                {
                    GuidoObject ancestor = messager.getAncestry().getAncestor();
                    if (ancestor instanceof GuidoDockableFrame)
                    {
                        String title = ((GuidoDockableFrame)ancestor).getTitle();
                        title = title + " (SMGRobot enabled: ";
                        title = title + " CTRL-" + KeyEvent.getKeyText(recordingHotKey) + "=start/stop";
                        title = title + " CTRL-" + KeyEvent.getKeyText(clipboardHotKey) + "=clipboard";
                        title = title + " CTRL-" + KeyEvent.getKeyText(playbackHotKey) + "=play)";
                        ((GuidoDockableFrame)ancestor).setTitle(title);
                    }
                }

                if (playbackEventsEnabled())
                {
                    Messager.println("Wait for playback to finish before you start recording.");
                }
            }

            // Playback at startup uses the inputFiles that initMode already loaded from the
            // server's playbackMode.
            if (playbackEventsEnabled())
            {
                startPlaybackThread();
            }

            return;
        }

        throw new UnsupportedOperationException("Failed to initialise com.lannovan.util.SMGRobot");
    }

    /**
     * Lists macro names from the server file system view's home directory in an editable combo
     * box. Returns the chosen or typed name with ".bot" added when missing, or "" when nothing was
     * confirmed.
     */
    private String promptForFileName(String prompt)
    {
        AbstractFileSystemView afsv = ClientManager.getSharedInstance().getServerFileSystemView();
        File cwd = new File(afsv.getHomeDirectory().getAbsolutePath());
        String[] files = cwd.list(new FilenameFilter(){
                                          public boolean accept(File dir, String name)
                                          {
                                              // For "a.b.bot" the split gives ["a","b","bot"], so
                                              // the last part decides. A name made only of dots
                                              // splits to an empty array and is rejected, while
                                              // "bot" with no dot gives ["bot"] and is accepted.
                                              String[] s = name.split("\\.");
                                              if(s.length > 0)
                                              {
                                                  return s[s.length - 1].equalsIgnoreCase(MACRO_EXT);
                                              }
                                              else
                                              {
                                                  return false;
                                              }
                                          }
                                      });

        // Made non-strict in createContentPanel, so a name that is not in the list can be typed.
        final AutoCompletionComboBox combo = new AutoCompletionComboBox(files);

        // Filled only by the OK action. The method reads it after setVisible(true) returns, so it
        // stays empty after Cancel or after closing the window.
        final StringBuffer filename = new StringBuffer();
        class MacroDialog extends StandardDialog
        {
            public MacroDialog()
            {
                super(ClientManager.getActiveFrame(), "Macro filename");
            }

            /**
             * The banner shows the caller's prompt with an info icon whose bytes come from the
             * client's resources.
             */
            public JComponent createBannerPanel()
            {
                Object data = ClientManager.getSharedInstance().getResourceBytes("icons/msgbox-info.png");
                ImageIcon icon = new ImageIcon((byte [])data);
                BannerPanel headerPanel = new BannerPanel("", prompt, icon);
                headerPanel.setFont(new Font("Tahoma", Font.PLAIN, 11));
                headerPanel.setBackground(Color.WHITE);
                headerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
                return headerPanel;
            }

            public JComponent createContentPanel()
            {
                JPanel panel = new JPanel(new BorderLayout(10, 10));
                panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

                combo.setStrict(false);
                combo.setPreferredSize(new Dimension(300, 24));
                panel.add(combo);
                setInitFocusedComponent(combo);
                return panel;
            }

            public ButtonPanel createButtonPanel()
            {
                ButtonPanel buttonPanel = new ButtonPanel();
                final JButton okButton = new JButton();
                final JButton cancelButton = new JButton();

                okButton.setName("OK");
                cancelButton.setName("CANCEL");

                buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
                buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
                okButton.setAction(new AbstractAction(UIManager.getString("OptionPane.okButtonText"))
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            setDialogResult(RESULT_AFFIRMED);
                            // Appended after the result is set and before the dialog closes, so
                            // the value is in place when promptForFileName continues.
                            filename.append(combo.getModel().getSelectedItem().toString());
                            setVisible(false);
                            dispose();
                        }
                    });

                cancelButton.setAction(new AbstractAction(UIManager.getString("OptionPane.cancelButtonText"))
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            setDialogResult(RESULT_CANCELLED);
                            setVisible(false);
                            dispose();
                        }
                    });

                setDefaultCancelAction(cancelButton.getAction());
                setDefaultAction(okButton.getAction());
                getRootPane().setDefaultButton(okButton);
                buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                return buttonPanel;
            }
        }
        MacroDialog dialog = new MacroDialog();

        dialog.pack();
        dialog.setLocationRelativeTo(ClientManager.getActiveFrame());
        dialog.setVisible(true);

        // nothing entered (e.g. cancelled): leave empty so callers can detect it
        if (filename.length() == 0)
        {
            return filename.toString();
        }

        // Examples: "test" becomes "test.bot", "test.BOT" is kept, and "test.txt" becomes
        // "test.txt.bot".
        String[] s = filename.toString().split("\\.");
        if(s.length != 0 && s[s.length - 1].equalsIgnoreCase(MACRO_EXT))
        {
            return filename.toString();
        }
        else
        {
            return filename.toString() + "." + MACRO_EXT;
        }
    }

    /**
     * Acts only on a key press made with CTRL down; releases and unmodified keys return at once.
     */
    private void processKeyEvent(KeyEvent e)
    {
        if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != KeyEvent.CTRL_DOWN_MASK)
        {
            return;
        }

        if (e.getID() != KeyEvent.KEY_PRESSED)
        {
            return;
        }

        // Matches the pressed key's code against the three hotkey constants; other keys fall to
        // default and do nothing.
        switch (e.getKeyCode()) {
        case recordingHotKey:
            // In the primed, idle state CTRL-1 starts recording. In any other state, including a
            // second press while recording, it clears the recording flag and writes the buffer
            // through shutdown.
            if(recordingPrimed == true && recording == false)
            {
                // outputFile may already hold the server's recordMode value. When it is empty,
                // including after shutdown cleared it, the user is asked for a name.
                if(outputFile == null || outputFile.equals(""))
                {
                    outputFile = promptForFileName("Enter the filename of the macro to create.");
                }

                if(outputFile == null || outputFile.equals(""))
                {
                    Messager.println("Cancelled");
                    return;
                }

                startRobotRecording();
            }
            else
            {
                // Clearing the flag stops eventDispatched from adding events while shutdown writes
                // the buffer.
                recording = false;
                shutdown(false);
            }
            break;

        case clipboardHotKey:
            // The value stays "<empty>" when reading the clipboard throws, for example when it
            // holds no text, and in that case nothing is pushed.
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            String selection = "<empty>";
            try
            {
                selection = (String)clip.getData(DataFlavor.stringFlavor);
            }
            catch (Exception exception)
            {
                Messager.println(exception.toString());
            }
            // Keeps the text on one line and free of the field delimiter so the saved line parses
            // back, e.g. "a:b\nc" becomes "a;b<br>c". Playback compares these replaced forms.
            selection = selection.replaceAll("\n", "<br>");
            selection = selection.replaceAll(TOKEN_DELIMITER, ";");
            Messager.println("Clipboard contents saved: " + selection);
            if (!selection.equals("<empty>"))
            {
                recordBuffer.push(new RobotCuttingEvent(selection));
            }
            break;

        // Works in any mode. The chosen file goes through loadPlaybackFiles, so it may be a single
        // macro or a regression list.
        case playbackHotKey:
            String inputFile = promptForFileName("Enter the filename of the macro to play.");

            if (inputFile == null || inputFile.equals(""))
            {
                Messager.println("Cancelled");
                return;
            }

            loadPlaybackFiles(inputFile);

            startPlaybackThread();
            break;

        default:
            break;
        }
    }

    /**
     * Pairs, by position, the clipboard cuttings from the played file with those in recordBuffer,
     * which collects cuttings taken during this run. The loop runs to the longer list and fills
     * the missing side with "none".
     */
    private void outputResults(PlaybackBuffer playbackBuffer)
    {
        Vector<RobotCuttingEvent> playbackCuttingEvents = playbackBuffer.getCuttingEvents();
        Vector<RobotCuttingEvent> recordCuttingEvents = recordBuffer.getCuttingEvents();

        // Example: 2 cuttings in the file and 1 captured gives 2 rounds, and the second compares
        // the file's value against "none" and fails.
        int cuttingEventCount = playbackCuttingEvents.size();
        if (cuttingEventCount < recordCuttingEvents.size())
        {
            cuttingEventCount = recordCuttingEvents.size();
        }

        StringBuffer outputString = new StringBuffer();

        for (int i = 0; i < cuttingEventCount; ++i)
        {
            String playbackValue = "none";
            if (i < playbackCuttingEvents.size())
            {
                playbackValue = playbackCuttingEvents.get(i).getCutting();
            }

            String recordedValue = "none";
            if (i < recordCuttingEvents.size())
            {
                recordedValue = recordCuttingEvents.get(i).getCutting();
            }

            outputString.append("------RESULTS------\n");
            // A pair passes only when both sides are present and equal, so two missing values
            // never count as a pass.
            if (recordedValue.equals(playbackValue) && !recordedValue.equals("none"))
            {
                outputString.append("PASS\n");
            }
            else
            {
                outputString.append("FAIL\n");
            }
            outputString.append("Recorded value=");
            outputString.append(recordedValue);
            outputString.append("\nPlayback value:");
            outputString.append(playbackValue);
            outputString.append("\n-------------------\n");
        }

        if (cuttingEventCount == 0)
        {
            outputString.append("No clipboard comparison.\n");
        }

        outputString.append("Finished running " + playbackBuffer.getFilename());

        Messager.println(outputString.toString());

        try
        {
            // The name is built from Date.toString() with spaces and colons turned into
            // underscores. It is written relative to the working directory, overwriting any file
            // of that name.
            String filename = "results_" + (new Date()).toString();
            filename = filename.replace(" ", "_");
            filename = filename.replace(":", "_");

            FileOutputStream out = new FileOutputStream(filename, false);
            out.write(outputString.toString().getBytes());
            out.flush();
            out.close();
            Messager.println("Results written to " + filename);
        }
        catch (Exception e)
        {
            Messager.println(e.toString());
        }

        //Release the ctrl key before finishing.
        try
        {
            Robot robot = new Robot();
            robot.keyRelease(KeyEvent.VK_CONTROL);
        }
        catch (Exception e)
        {
            Messager.println(e.toString());
        }
    }

    /**
     * Clears earlier state and parses every file in inputFiles into playbackBuffers. Only then
     * does it start the replay on a ThreadManager thread, so the replay's sleeps don't block the
     * caller.
     */
    private void startPlaybackThread()
    {
        // recordBuffer is cleared too, so outputResults sees only the cuttings captured during
        // this run.
        playbackBuffers.clear();
        recordBuffer.clear();

        if (loadPlaybackEvents())
        {
            ThreadManager.invoke("SMGRobot playback",
                new Runnable(){
                    public void run()
                    {
                        startRobotPlayback();
                    }
                });
        }
        else
        {
            Messager.println("Failed to start playback");
        }
    }

    /**
     * Called from the CTRL-1 handler once outputFile is known.
     */
    private void startRobotRecording()
    {
        // Resets the shared clock so the startup marker pushed below gets timeStamp 0 and later
        // events measure their gaps from it.
        checkPoint = -1;
        recording = true;
        recordBuffer.clear();
        playbackBuffers.clear();
        // Clearing the playback bit lets eventDispatched record even when playback was enabled at
        // startup.
        mode &= ~PLAYBACK_EVENTS;

        recordBuffer.push(new RobotStartupEvent());

        Messager.println("Recording has started.");
    }

    /**
     * Polls every 10 ms until the main frame is showing, then replays each buffer once in file
     * order and reports its results. Any exception, such as an interrupted sleep or a Robot that
     * can't be created, is printed and returns without the exit step.
     */
    private void startRobotPlayback()
    {
        try
        {
            Messager.println("Starting SMGRobot playback.");
            Messager.println("Try not to move your mouse or press any keys...");

            while(true)
            {
                JFrame frame = ClientManager.getMainFrame();
                if(frame != null && frame.isShowing())
                {
                    Robot robot = null;
                    robot = new Robot();

                    // Each buffer is reported by outputResults right after its own events finish.
                    for (PlaybackBuffer buffer : playbackBuffers)
                    {
                        Iterator i = buffer.iterator();
                        while (i.hasNext())
                        {
                            RobotEvent event = (RobotEvent)i.next();
                            if (event instanceof RobotKeyEvent)
                            {
                                // Key ids other than press and release, such as KEY_TYPED, produce
                                // no input but still take their sleep below.
                                if (event.getID() == KeyEvent.KEY_PRESSED)
                                {
                                    robot.keyPress(((RobotKeyEvent)event).getKeyCode());
                                }
                                else if (event.getID() == KeyEvent.KEY_RELEASED)
                                {
                                    robot.keyRelease(((RobotKeyEvent)event).getKeyCode());
                                }
                            }
                            else if (event instanceof RobotMouseEvent)
                            {
                                // Moves and drags both become a pointer move, and a drag keeps
                                // whatever button the preceding press left down. Clicks, enters
                                // and exits produce nothing and only sleep.
                                if (event.getID() == MouseEvent.MOUSE_MOVED)
                                {
                                    robot.mouseMove(((RobotMouseEvent)event).getX(),
                                                    ((RobotMouseEvent)event).getY());
                                }
                                else if (event.getID() == MouseEvent.MOUSE_PRESSED)
                                {
                                    // The recorded getModifiers() value serves as the button mask,
                                    // e.g. InputEvent.BUTTON1_MASK for a left press.
                                    robot.mousePress(event.getModifiers());
                                }
                                else if (event.getID() == MouseEvent.MOUSE_RELEASED)
                                {
                                    robot.mouseRelease(event.getModifiers());
                                }
                                else if (event.getID() == MouseEvent.MOUSE_DRAGGED)
                                {
                                    robot.mouseMove(((RobotMouseEvent)event).getX(),
                                                    ((RobotMouseEvent)event).getY());
                                }
                            }
                            else if (event instanceof RobotStartupEvent || event instanceof RobotCuttingEvent)
                            {
                            }
                            else
                            {
                                Messager.println("Unknown event:" + event.toString());
                                continue;
                            }
                            // Sleeps for the event's recorded gap times speedFactor: with factor
                            // 0.5, a 200 ms gap sleeps 100 ms, and the cast truncates the product.
                            // Unknown events skip this sleep through the continue above.
                            Thread.sleep((long)(event.getTimeStamp() * speedFactor));
                        }

                        outputResults(buffer);
                    }
                    // Leaves the wait loop after one pass over all buffers.
                    break; //Run once
                }
                else
                {
                    Thread.sleep(10);
                }
            }
        }
        catch (Exception e)
        {
            Messager.println(e.toString());
            return;
        }

        // exitAfterPlayback comes from the server's exit_after_playback. The client shuts down
        // only after a run that threw nothing.
        if (exitAfterPlayback)
        {
            ClientManager.getSharedInstance().shutdown();
        }
    }

    /**
     * Reads each name in inputFiles as a macro file, skips lines starting with "#", and adds one
     * PlaybackBuffer per file. Unparsable lines become null and are dropped by push. An I/O error,
     * a non-numeric field or a null inputFiles aborts the load, prints the error and returns
     * false.
     */
    private boolean loadPlaybackEvents()
    {
        try
        {
            Iterator fileIt = inputFiles.iterator();
            while (fileIt.hasNext())
            {
                String filename = (String)fileIt.next();

                PlaybackBuffer buffer = new PlaybackBuffer(filename);
                BufferedReader reader = new BufferedReader(new FileReader(filename));
                String line = null;
                while ( (line = reader.readLine()) != null )
                {
                    if (line.startsWith("#"))
                    {
                        continue;
                    }

                    buffer.push(buffer.parseString(line));
                }
                reader.close();

                playbackBuffers.add(buffer);
            }
            return true;
        }
        catch (Exception e)
        {
            Messager.println(e.toString());
            return false;
        }

    }

    /**
     * Returns the whole milliseconds since the previous call and moves the reference to now. The
     * first call after a reset to -1 only starts the clock and returns 0. Example: 2,700,000 ns
     * elapsed gives 2.7, which truncates to 2 ms.
     */
    private int checkPoint()
    {
        if( checkPoint == -1) //Initialise it on first call
        {
            checkPoint = System.nanoTime();
            return 0;
        }
        else
        {
            long currentTime = System.nanoTime();
            int time = (int) ((currentTime - checkPoint) * 0.000001); //in ms
            // A negative difference is turned positive, so a gap is never stored below zero.
            if (time < 0)
            {
                time *= -1;
            }
            checkPoint = currentTime;
            return time;
        }
    }

    /**
     * Records only in record mode, with the playback bit clear and the recording flag set, so
     * replayed input isn't captured. Being synchronized, two calls never stamp and push at the
     * same time.
     */
    public synchronized void eventDispatched(AWTEvent event)
    {
        if (!playbackEventsEnabled() && recordEventsEnabled())
        {
            if (!recording)
            {
                return;
            }

            if (event instanceof KeyEvent)
            {
                // Only the CTRL-1 press is skipped. Its release, the CTRL key's own events and
                // every other key are recorded.
                switch (((KeyEvent)event).getKeyCode()) {
                case recordingHotKey:
                    if ((((KeyEvent)event).getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
                    {
                        if (((KeyEvent)event).getID() == KeyEvent.KEY_PRESSED)
                        {
                            // the recording hotkey press itself is not recorded
                            return;
                        }
                    }
                    break;
                }
                recordBuffer.push(new RobotKeyEvent((KeyEvent)event));
            }
            else if (event instanceof MouseEvent)
            {
                // Any mouse event reaching here is recorded, including moves, enters and exits,
                // each stamped with the gap since the previous event.
                recordBuffer.push(new RobotMouseEvent((MouseEvent)event));
            }
        }
    }

    /**
     * Null until init runs with a mode enabled.
     */
    public static SMGRobot getInstance()
    {
        return instance;
    }

    /**
     * With no mode on, registers the "smg_robot" status item. When that item's value becomes
     * "true", it sets the "record_events" option to "" and calls init again, which re-queries the
     * server because mode is still NOT_INITIALISED. With a mode on, creates the instance, which
     * throws UnsupportedOperationException unless the system queue is a LannovanEventQueue.
     */
    public static void init()
    {
        if (!recordEventsEnabled() && !playbackEventsEnabled())
        {
            ClientManager.getSharedInstance().registerStatusItem(
                "smg_robot", new StatusItem()
                {
                    public void updateStatus(String key, String value)
                    {
                        if (value.equalsIgnoreCase("true"))
                        {
                            ClientManager.setSSIOption("record_events", "");
                            SMGRobot.init();
                        }
                    }

                    public void clearStatus(String key)
                    {
                    }
                });
        }
        else
        {
            instance = new SMGRobot();
        }
    }

    /**
     * Writes every buffered event, one toString line each, over outputFile. Always returns false.
     * Clearing outputFile makes the next CTRL-1 prompt for a new name, and a call before then (the
     * exit calls this twice) writes nothing.
     */
    public boolean shutdown(boolean cleanup)
    {
        // Nothing is written when no instance exists or no output name is set, such as after an
        // earlier call already cleared it.
        if (instance == null || outputFile == null)
        {
            return false;
        }

        // Only record mode writes. Each event's toString becomes one line, in buffered order,
        // overwriting the file.
        if (recordEventsEnabled())
        {
            try
            {
                FileOutputStream out = new FileOutputStream(outputFile, false);
                Iterator i = recordBuffer.iterator();
                while (i.hasNext())
                {
                    String event = i.next().toString();
                    out.write((event.toString() + "\n").getBytes());
                }
                out.flush();
                out.close();
            }
            catch (Exception e)
            {
                Messager.println(e.toString());
            }
        }

        Messager.println("Recording stopped. Events have been written to " + outputFile);
        outputFile = null;

        return false;
    }

    /**
     * Asks the server function "GetRobotMode" for the mode; recordMode names the file to record
     * into. playbackMode is read only when recordMode is present, and a playback list that loads
     * enables playback and sets speed_factor and exit_after_playback. A failed or timed-out call
     * leaves mode at NOT_INITIALISED, so the next check asks again.
     */
    private static void initMode()
    {
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();
        if (buffer != null)
        {
            try
            {
                mode = NOT_INITIALISED;
                if (ExecServerFunction.exec("GetRobotMode", buffer) >= 0 )
                {
                    String str = buffer.getStringValue("recordMode");
                    if(str != null)
                    {
                        outputFile = str;
                        mode |= RECORD_EVENTS;
                        str = buffer.getStringValue("playbackMode");
                    }

                    if (str != null && loadPlaybackFiles(str))
                    {
                        mode |= PLAYBACK_EVENTS;
                        // speed_factor must parse as a double. exit_after_playback counts as on
                        // for "true" in any letter case.
                        speedFactor = Double.valueOf(buffer.getStringValue("speed_factor"));
                        exitAfterPlayback = buffer.getStringValue("exit_after_playback").equalsIgnoreCase("true");
                    }
                }
            }
            catch (TimedOutException e)
            {
                Messager.println(e.toString());
            }
            buffer.dispose();
        }
    }

    private static boolean loadPlaybackFiles(String playbackFile)
    {
        // Replaced before reading, so a failed read leaves an empty list rather than the previous
        // names.
        inputFiles = new Vector<String>();
        try
        {
            BufferedReader reader = new BufferedReader(new FileReader(playbackFile));
            String line = null;
            boolean firstLine = true;
            while((line = reader.readLine()) != null)
            {
                if(firstLine)
                {
                    if(line.startsWith("@RegressionTestFile"))
                    {
                        firstLine = false;
                    }
                    else
                    {
                        inputFiles.add(playbackFile);
                        break;
                    }
                }
                else
                {
                    if(!line.startsWith("#") && !line.matches("^\\s*$"))
                    {
                        inputFiles.add(line);
                    }
                }
            }
            reader.close();
            return true;
        }
        catch (Exception e)
        {
            Messager.println(e.toString());
            return false;
        }
    }

    /**
     * The first call queries the server through initMode. Later calls reuse mode, unless no flag
     * was set, in which case they query again.
     */
    public static boolean recordEventsEnabled()
    {
        if (mode == NOT_INITIALISED)
        {
            initMode();
        }
        return (mode & RECORD_EVENTS) == RECORD_EVENTS;
    }

    public static boolean playbackEventsEnabled()
    {
        if (mode == NOT_INITIALISED)
        {
            initMode();
        }
        return (mode & PLAYBACK_EVENTS) == PLAYBACK_EVENTS;
    }

    /**
     * Multiplier applied to each recorded gap during replay; values below 1 replay faster.
     */
    private static double speedFactor = 1.0;
    private static boolean exitAfterPlayback = false;
    /**
     * Reference time for checkPoint, in System.nanoTime units, shared by all events. The value -1
     * means the next event created restarts timing with a 0 gap.
     */
    private static long checkPoint = -1; //Reference timer in nanoseconds
    private static SMGRobot instance = null;
    /**
     * Set by the constructor in record mode; it lets CTRL-1 start a recording.
     */
    private static boolean recordingPrimed = false;
    /**
     * True between the CTRL-1 press that starts a recording and the one that stops it.
     */
    private static boolean recording = false;
    /**
     * Macro file that shutdown writes. It is set from the server's recordMode or from the prompt,
     * and cleared after each write.
     */
    private static String outputFile = null;
    /**
     * Macro file names for the next playback, replaced by each call to loadPlaybackFiles.
     */
    private static Vector<String> inputFiles = null;
    /**
     * One parsed buffer per entry of inputFiles, rebuilt by startPlaybackThread.
     */
    private Vector<PlaybackBuffer> playbackBuffers = new Vector<PlaybackBuffer>();
    /**
     * Holds the events of the current recording, or the cuttings captured during a playback run.
     */
    private RecordBuffer recordBuffer = new RecordBuffer();
}
