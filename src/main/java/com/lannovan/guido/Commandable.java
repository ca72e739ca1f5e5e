/*
 * Declares the single accessor through which other code reaches a widget's stored command list.
 */
package com.lannovan.guido;

/**
 * A widget that carries commands in the client command form ("type" "value" ["options"]),
 * stored by the Tcl methods addCommand and setCommand and run by GuidoActionHandler when the
 * widget is activated.
 */
public interface Commandable
{
	public GuidoCommandList getCommands();
}
