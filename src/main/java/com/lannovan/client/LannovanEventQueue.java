/*
 * Wraps AWT event dispatch so that every event is first shown to all registered event listeners,
 * then, if it is a key event, to the hot-key listeners whose key code matches, and only then
 * dispatched as usual. Both registries are static, so they are shared by every instance of the
 * queue, and registrations made at any time take effect from the next dispatched event.
 */
package com.lannovan.client;

import com.lannovan.gui.Messager;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * The client's event queue, pushed onto the system event queue at startup. Before an event is
 * dispatched it is shown to the registered event listeners (the macro robot records them), and
 * each key event of a hot key is shown to the key listeners of that key.
 */
public class LannovanEventQueue extends EventQueue {

  /**
   * Vector, so registration from any thread is synchronized with the snapshots taken during
   * dispatch.
   */
  private static Vector<AWTEventListener> eventListeners = new Vector<AWTEventListener>();
  private static Vector<HotKey> hotKeys = new Vector<HotKey>();

  private static class HotKey {
    final KeyListener listener;
    final int keyCode;

    HotKey(KeyListener listener, int keyCode) {
      this.listener = listener;
      this.keyCode = keyCode;
    }
  }

  public LannovanEventQueue() {
    super();
  }

  /**
   * Show every event dispatched from now on to the listener.
   */
  public static void addAWTEventListener(AWTEventListener listener) {
    eventListeners.add(listener);
  }

  /**
   * Make the key a hot key: each of its key events (pressed and released) is given to the
   * listener's keyTyped, which reads the event's id and modifiers, wherever the focus is.
   * @param listener The listener
   * @param keyCode The key code, e.g. KeyEvent.VK_1
   */
  public static void addKeyListener(KeyListener listener, int keyCode) {
    hotKeys.add(new HotKey(listener, keyCode));
  }

  protected void dispatchEvent(AWTEvent event) {
    // Iterates over an array snapshot, so a listener that registers another listener while
    // handling an event does not disturb this loop, and the new one sees only later events.
    for (AWTEventListener listener : eventListeners.toArray(new AWTEventListener[0])) {
      try {
        listener.eventDispatched(event);
      } catch (Exception e) {
        // A failing listener is logged and skipped, so the remaining listeners and the normal
        // dispatch still run.
        Messager.debug(this, "Error in event listener", e);
      }
    }
    if (event instanceof KeyEvent) {
      KeyEvent keyEvent = (KeyEvent) event;
      for (HotKey hotKey : hotKeys.toArray(new HotKey[0])) {
        // Only the key code is compared, so pressed and released events of the key both match,
        // whatever the modifiers; KEY_TYPED events carry VK_UNDEFINED as their key code and so do
        // not match a real key.
        if (hotKey.keyCode == keyEvent.getKeyCode()) {
          try {
            hotKey.listener.keyTyped(keyEvent);
          } catch (Exception e) {
            Messager.debug(this, "Error in hot key listener", e);
          }
        }
      }
    }
    // Normal dispatch comes last, so listeners always see an event before the component it is
    // meant for.
    super.dispatchEvent(event);
  }
}
