package com.lannovan.guido;

import com.jidesoft.status.ProgressStatusBarItem;

public class GuidoProgress extends ProgressStatusBarItem {
	int min;
	int max;
	int currentValue;
	boolean isBouncy;

	public GuidoProgress(String text, int min, int max) {		
		setProperties(min, min, max, false);
		setProgressBarWidth(200);
		showProgress();
	}

	public GuidoProgress(String msg) {
		 this(msg, 0, 100);
	}

	public GuidoProgress() {
		this("Processing...");
	}

	public String toString() {
		return new String("Min " + Integer.toString(min) + ", Max "
				+ Integer.toString(max) + ", Value "
				+ Integer.toString(currentValue));
	}

	public int getValue() {
		return currentValue;
	}

	public void setValue(int value) {
		currentValue = value;
		// The percentage is (value-min)/(max-min)*100: min 0, max 200 and
		// value 50 give 25. When max equals min, the double division gives Infinity or NaN, which
		// the int cast turns into Integer.MAX_VALUE or 0.
		int percent = (int)((double)(value-min)/(max-min)*100);
		setProgress(percent);
	}

	public void setProperties(int currentValue, int min, int max,
			boolean isBouncy) {
		this.min = min;
		this.max = max;
		this.currentValue = currentValue;
		this.isBouncy = isBouncy;
	
		// A bouncy item shows an indeterminate bar.
		setIndeterminate(isBouncy);
	}

	public int getMinimum() {
		return min;
	}

	public int getMaximum() {
		return max;
	}

	// The text itself is not shown; the item is only invalidated.
	public void setText(String text) {
		invalidate();
	}
}
