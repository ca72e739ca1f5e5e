/*
 * Plain holder for per-widget flags. At present it stores one key-capture switch, which starts off
 * and has a setter and a getter.
 */
package com.lannovan.guido;

/**
 * Per-widget settings shared by all Guido widgets, held apart from the Swing component.
 */
public class GuidoWidgetData
{
	/**
	 * While true the widget keeps its key presses: the client's default key handling (assist,
	 * apply, cancel, ...) is switched off around the widget's own processing.
	 */
	private boolean captureKeyEvents = false;

	/**
	 * Just stores the flag; nothing reacts to it here, so callers must read IsCapturingKeyEvents
	 * when they handle keys.
	 */
	public void SetCaptureKeyEvents(boolean capture)
	{
		captureKeyEvents = capture;
	}

	public boolean IsCapturingKeyEvents()
	{
		return captureKeyEvents;
	}
}
