package com.lannovan.guido;

import java.io.PrintWriter;

/**
 * Helpers that write a configuration as a Guido script: one attribute command per line
 * ("-label "Main"", "-size 800 600"), indented three spaces per level of the object tree.
 */
public class GuidoConfigTools
{
	/** Spaces added for each level of the object tree. */
	private static final int INDENT_STEP = 3;

	/**
	 * Return the indent of an object's command line: three spaces per ancestor.
	 */
	public static int getIndentForLevel(GuidoObject subject)
	{
		return GuidoAncestryTools.getLevel(subject) * INDENT_STEP;
	}

	/**
	 * Every Guido command that builds a configurable object takes a body, so such an object is
	 * always written as "cmd name { ... }".
	 */
	public static boolean hasCommandBody(GuidoObject subject)
	{
		return subject instanceof Configurable;
	}

	public static void printIndent(PrintWriter out, int indent)
	{
		for (int i = 0; i < indent; i++)
		{
			out.print(' ');
		}
	}

	/**
	 * Write "key value" with the value as it prints, e.g. "-hidden true" or "-size 800 600"; the
	 * words of a value with spaces become separate arguments.
	 */
	public static void println(PrintWriter out, int indent, String key, Object value)
	{
		printIndent(out, indent);
		out.println(key + " " + value);
	}

	/**
	 * Write "key "value" ..." with each value in double quotes, escaped so that Tcl reads it back
	 * unchanged. Nothing is written when the first value is null.
	 */
	public static void printlnDQ(PrintWriter out, int indent, String key, String... values)
	{
		if (values.length == 0 || values[0] == null)
		{
			return;
		}
		StringBuffer line = new StringBuffer(key);
		for (int i = 0; i < values.length; i++)
		{
			line.append(" \"");
			line.append(escape(values[i] != null ? values[i] : ""));
			line.append("\"");
		}
		printIndent(out, indent);
		out.println(line.toString());
	}

	/**
	 * Write "key {value}", for a value Tcl must read without any substitution (a script, a
	 * property list). Nothing is written for a null value.
	 */
	public static void printlnBraced(PrintWriter out, int indent, String key, String value)
	{
		if (value == null)
		{
			return;
		}
		printIndent(out, indent);
		out.println(key + " {" + value + "}");
	}

	/**
	 * Escape the characters Tcl substitutes inside double quotes.
	 */
	private static String escape(String value)
	{
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' || c == '"' || c == '$' || c == '[' || c == ']')
			{
				result.append('\\');
			}
			if (c == '\n')
			{
				result.append("\\n");
			}
			else
			{
				result.append(c);
			}
		}
		return result.toString();
	}
}
