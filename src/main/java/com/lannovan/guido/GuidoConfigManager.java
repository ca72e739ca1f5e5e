/*
 * A lazily created, process-wide registry of configurations; all access is synchronized on the
 * single instance. setCurrent goes through add, so the current configuration is always also held.
 */
package com.lannovan.guido;

import java.util.ArrayList;

/**
 * Keeps every GuidoConfig that was built, and which one is current: the configuration built
 * last.
 */
public class GuidoConfigManager
{
	/**
	 * getInstance creates this on first use; the synchronized method keeps two threads from
	 * creating two managers.
	 */
	private static GuidoConfigManager instance = null;

	private ArrayList<GuidoConfig> configs = new ArrayList<GuidoConfig>();
	private GuidoConfig current = null;

	private GuidoConfigManager()
	{
	}

	public static synchronized GuidoConfigManager getInstance()
	{
		if (instance == null)
		{
			instance = new GuidoConfigManager();
		}
		return instance;
	}

	/**
	 * Add a configuration; one already held (by identity) is not added twice.
	 */
	public synchronized void add(GuidoConfig config)
	{
		for (GuidoConfig c : configs)
		{
			// Identity rather than equals is compared, so two distinct configurations that compare
			// equal are both kept.
			if (c == config)
			{
				return;
			}
		}
		configs.add(config);
	}

	/**
	 * Make the configuration current; it is added first if it is not held yet.
	 */
	public synchronized void setCurrent(GuidoConfig config)
	{
		// add is reentrant here because both methods lock the same instance.
		add(config);
		current = config;
	}
}
