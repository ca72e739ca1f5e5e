/*
 * Builds the configuration through GuidoConfig's constructor, then walks the ancestry's children
 * and shows each GuidoFrame. So every object in the body exists before any window opens.
 */
package com.lannovan.guido;

import java.util.Enumeration;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclString;

/**
 * GuidoApp - a configuration that a script runs as an application: "GuidoApp name {body}" builds
 * the frames and objects of its body like GuidoConfig, becomes the current configuration, and
 * shows the frames it built.
 */
public class GuidoApp extends GuidoConfig
{
	/** constructor */
	public GuidoApp(Interp interp, String name, String body) throws TclException
	{
		super(interp, name, TclString.newInstance(body));

		Enumeration<GuidoObject> children = getAncestry().getChildEnum();
		while (children.hasMoreElements())
		{
			GuidoObject child = children.nextElement();
			// Children of other types are left as they are.
			if (child instanceof GuidoFrame)
			{
				((GuidoFrame)child).interactFrame();
			}
		}
	}
}
