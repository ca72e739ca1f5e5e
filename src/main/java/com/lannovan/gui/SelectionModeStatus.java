/*
 * Keeps the latest value reported for each status key and forgets a key when it is cleared, with
 * both methods synchronized so reports from different threads cannot clash.
 */
package com.lannovan.gui;

import com.lannovan.client.StatusItem;

import java.util.HashMap;

/**
 * Follows the graphics selection state the server reports: the context menu registers one
 * instance under both "select_mode" and "current_tool", so it holds the latest value of each.
 */
public class SelectionModeStatus implements StatusItem
{
	private HashMap<String, String> state = new HashMap<String, String>();

	public synchronized void updateStatus(String key, String value)
	{
		Messager.debug("Selection state " + key + " = " + value);
		state.put(key, value);
	}

	public synchronized void clearStatus(String key)
	{
		state.remove(key);
	}

}
