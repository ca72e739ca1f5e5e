/*
 * Lookup table that maps a method word to a GuidoMethod for one kind of Guido object. add fills
 * the table, and processMethod picks the entry by argv[1] and calls it on the given object.
 */
package com.lannovan.guido;

import java.util.HashMap;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The Tcl methods of one kind of Guido object, by name. An object's cmdProc hands each call to
 * processMethod first; a name not in the table is left to the other method handlers.
 */
public class GuidoMethodHandler<Type extends GuidoObject>
{
	/**
	 * Keyed by each method's name, so lookups are exact and case-sensitive, and one name holds at
	 * most one method.
	 */
	private HashMap<String, GuidoMethod<Type>> methods = new HashMap<String, GuidoMethod<Type>>();

	/**
	 * Add a method; one added later under the same name replaces it.
	 */
	public void add(GuidoMethod<Type> method)
	{
		methods.put(method.name, method);
	}

	/**
	 * Call the method named by argv[1] on the object.
	 * @return true if the method is in the table, false to let other handlers try it
	 * @throws TclException from the method, e.g. for a wrong argument count
	 */
	public boolean processMethod(Type obj, Interp interp, TclObject[] argv) throws TclException
	{
		// argv must hold at least two entries, since argv[1] is the method word that follows the
		// object's own command.
		GuidoMethod<Type> method = methods.get(argv[1].toString());
		if (method == null)
		{
			// An unknown name leaves the interpreter result alone, so the next handler in the
			// chain can still claim it.
			return false;
		}
		method.call(obj, interp, argv);
		return true;
	}
}
