package com.lannovan.guido;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A Guido object whose settings are saved with the configuration. GuidoAncestry.save calls
 * writeConfig between the "cmd name {" and "}" lines of the object.
 */
public interface Configurable
{
	/**
	 * Read configuration information
	 */
	public void readConfig(BufferedReader in) throws IOException;

	/**
	 * Write configuration information: one attribute command ("-label ...", "-layout ...") per
	 * line, each at the given indent.
	 */
	public void writeConfig(PrintWriter out, int indent) throws IOException;
}
