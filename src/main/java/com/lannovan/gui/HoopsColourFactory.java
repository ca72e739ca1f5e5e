package com.lannovan.gui;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.util.Cache;
import com.lannovan.util.TimedOutException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Factory class to manage instances of HoopsColour. Keeps a cache
 * of HoopsColours and creates HoopsColours requested via named
 * colours
 * 
 */
public class HoopsColourFactory
{
	/**
	 * One static cache shared by all callers. Keys are the bare name for the default palette,
	 * otherwise "palette:name". It is filled by populateCache and by successful server lookups.
	 */
	private static Cache cache;
	
	// Static initializer
	static
	{
		cache = new Cache();
	}
	
	/**
	 * Empty the HoopsColour cache
	 */
	public static void emptyCache()
	{
		cache.clear();
	}
	
	/**
	 * Populate the internal HoopsColour cache. Colours are added
	 * to this cache and can then be requested locally using their
	 * symbolic name, i.e. 'RED'
	 * @param colours - The colours that should be added to the cache
	 * @param palette - The palette into which the colours are being
	 * inserted.  If null, the colours will be inserted as 'default'
	 * colours
	 */
	public static void populateCache(HashMap<String, HoopsColour> colours, String palette)
	{
		// Keys are stored as given, but the getters lowercase the name before looking it up. So
		// only lower-case keys added here are found; others fall through to the server.
		String colourKey = "";
		String colourName = "";
		Set<Map.Entry<String, HoopsColour>> colourSet = colours.entrySet();
		for (Map.Entry<String, HoopsColour> pair : colourSet)
		{
			colourKey = pair.getKey();
			// Fully qualify the colour name with it's palette name
			colourName = "";
			// An empty palette is treated like null: the colours go in as defaults under their
			// bare names.
			if ((palette != null) && (!palette.isEmpty()))
				colourName = palette + ":" + colourKey;
			else
				colourName = colourKey;
			cache.put(colourName, pair.getValue());
		}
	}
	
	/**
	 * Return a colour defined in the 'default' palette
	 * @param colourName - The symbolic name of the requested colour
	 * @return The HoopsColour to which 'colourName' refers, null if it
	 * cannot be determined
	 */
	public static HoopsColour getColour(String colourName)
	{
		HoopsColour colour = null;
		
		if (colourName != null)
		{
			// Lowercased before both the cache lookup and the server request, so "RED" and "red"
			// resolve to the same entry.
			colourName = colourName.toLowerCase();
			
			// Try the cache first
			colour = (HoopsColour)cache.get(colourName);
			
			// Not in cache, request from server
			if (colour == null)
				colour = getColourFromServer(null, colourName);
		}
		
		return (colour);
	}
	
	/**
	 * Return a colour defined in a named palette. The colour is looked up
	 * in the cache as "paletteName:colourName".
	 * @param paletteName - The name of the palette
	 * @param colourName - The symbolic name of the requested colour
	 * @return The HoopsColour to which 'colourName' refers, null if it
	 * cannot be determined
	 */
	public static HoopsColour getCustomColour(String paletteName, String colourName)
	{
		HoopsColour colour = null;
		
		if (colourName != null)
		{
			// Only the colour name is lowercased; the palette name keeps its case in the key.
			colourName = colourName.toLowerCase();
			
			// Try the cache first
			colour = (HoopsColour)cache.get(paletteName + ":" + colourName);
			
			// Not in cache, request from server
			if (colour == null)
				colour = getColourFromServer(paletteName, colourName);
		}
		
		return (colour);
	}
	
	/**
	 * Request a HoopsColour with the given symbolic name from the server. Place this colour into the cache.
	 * If the request completes successfully a new HoopsColour will be returned, otherwise null will be returned.
	 * @param paletteName - An optional name of a custom palette
	 * @param colourName - The symbolic name of the colour being requested
	 * @return The requested HoopsColour, or null if this cannot be created.
	 */
	private static HoopsColour getColourFromServer(String paletteName, String colourName)
	{
		HoopsColour result = null;
		
		DataBuffer buffer = ClientManager.getDataBufferFactory().create();
		buffer.setStringValue("colour", colourName);
		if (paletteName != null)
			buffer.setStringValue("palette", paletteName);
		int errorCode;
		try
		{
			// A negative code or a timeout returns null and caches nothing, so the next request
			// for that colour asks the server again.
			errorCode = ExecServerFunction.exec("ColourColours", buffer);
			if (errorCode >= 0)
			{
				// Create a HoopsColour and put this into the cache
				float r = buffer.getRealValue("red").floatValue();
				float g = buffer.getRealValue("green").floatValue();
				float b = buffer.getRealValue("blue").floatValue();
				
				result = new HoopsColour(r, g, b);
				
				if (paletteName != null)
					cache.put(paletteName + ":" + colourName, result);
				else
					cache.put(colourName, result);
			} // colour found
		} // try
		catch (TimedOutException toe)
		{
			// Function failed
		}
		// The buffer is disposed whether or not the lookup succeeded.
		buffer.dispose();
		
		return (result);
	}
}
