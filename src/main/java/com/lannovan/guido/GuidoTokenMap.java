/*
 * Process-wide registry that maps string tokens to GuidoObject instances, plus a counter that
 * hands out new tokens. All state is static, and every method is synchronized on the class, so
 * token generation and map access are serialized across threads.
 */
package com.lannovan.guido;

import java.util.HashMap;

/**
 * The unique tokens of the Guido objects, each mapped to its object. A token is the qualified
 * name of an object: its Tcl command is "_Guido@" followed by the token.
 */
public class GuidoTokenMap
{
	private static HashMap<String, GuidoObject> map = new HashMap<String, GuidoObject>();

	/**
	 * Incremented before each use, so the first token is "g1"; a long cannot realistically run
	 * out.
	 */
	private static long counter = 0;

	/**
	 * Return a token no other object has had in this client run, e.g. "g17".
	 */
	public static synchronized String getUniqueString()
	{
		counter++;
		return "g" + counter;
	}

	public static synchronized void put(String token, GuidoObject obj)
	{
		// Putting a token again replaces the object stored under it.
		map.put(token, obj);
	}

	/**
	 * Return the object of the token, or null when the token is unknown or was removed.
	 */
	public static synchronized GuidoObject get(String token)
	{
		return map.get(token);
	}

	public static synchronized void remove(String token)
	{
		map.remove(token);
	}
}
