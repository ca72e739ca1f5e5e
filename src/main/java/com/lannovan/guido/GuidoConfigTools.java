/*
 * Writes parts of a configuration back as Tcl lines that a Guido script can read again.
 * Indentation comes from the object's depth in the ancestry. The println variants write plain
 * values, double-quoted escaped values, or braced unsubstituted values. writeMethodCalls emits the
 * method calls that restore state an object's own writeConfig does not save, using the println
 * variants and escape.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientCommand;

import java.io.PrintWriter;

/**
 * Helpers that write a configuration as a Guido script: one attribute command per line
 * ("-label "Main"", "-size 800 600"), indented three spaces per level of the object tree.
 */
public class GuidoConfigTools
{
	/** Spaces added for each level of the object tree. */
	private static final int INDENT_STEP = 3;

	/** The Guido property holding the licence key an object was locked with (setLicense). */
	public static final String LICENSE_PROPERTY = "lannovan.License";

	/**
	 * Return the indent of an object's command line: three spaces per ancestor.
	 */
	public static int getIndentForLevel(GuidoObject subject)
	{
		// Example: an object two levels down gets 6 spaces.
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
		// The value is written through its toString with no quoting, so a value with spaces is
		// read back as several words.
		out.println(key + " " + value);
	}

	/**
	 * Write "key "value" ..." with each value in double quotes, escaped so that Tcl reads it back
	 * unchanged. Nothing is written when the first value is null.
	 */
	public static void printlnDQ(PrintWriter out, int indent, String key, String... values)
	{
		// Example: key "-label" with values "Main" and null writes -label "Main" ""; a null first
		// value writes nothing.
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
	 * Write what no writeConfig of an object holds but its script gave it: its tip ("-tip",
	 * kept by GuidoObjectHelper.setTip), its place in its container ("$item setLayoutConstraint
	 * South"), the selection context a context menu's item shows for ("$item setContext
	 * PointMode"), each command of a Commandable widget in the form addCommand was given it
	 * ("$item addCommand {"client" "ABOUT"}", a node action "$item addCommand action {NAME}"),
	 * and the licence it was locked with ("$item setLicense rendering"). In the object's body
	 * the variable named after it holds its command.
	 */
	public static void writeMethodCalls(PrintWriter out, int indent, GuidoObject subject)
	{
		// Example: an object named ok yields ${ok}, the variable its body sets to its command.
		String var = "${" + subject.getName() + "}";
		GuidoUIObject ui = (subject instanceof GuidoUIObject) ? (GuidoUIObject) subject : null;
		if (ui != null && ui.getGuidoProperty(GuidoUIObject.TOOLTIP_MLT_KEY) != null)
		{
			printlnDQ(out, indent, "-tip", ui.getGuidoProperty(GuidoUIObject.TOOLTIP_MLT_KEY).toString());
		}
		if (ui != null && ui.getLayoutConstraint() != null)
		{
			printlnDQ(out, indent, var + " setLayoutConstraint", ui.getLayoutConstraint());
		}
		if (subject instanceof GuidoContextMenuItem && ((GuidoContextMenuItem) subject).getContext() != null)
		{
			println(out, indent, var + " setContext", ((GuidoContextMenuItem) subject).getContext());
		}
		GuidoCommandList commands = (subject instanceof Commandable) ? ((Commandable) subject).getCommands() : null;
		for (int i = 0; commands != null && i < commands.getCount(); i++)
		{
			String command = commands.getElementAt(i);
			String action = ClientCommand.ACTION_TYPE_STRING + " ";
			printIndent(out, indent);
			// Example: stored "action NAME" is written as ${ok} addCommand action {NAME}, the
			// two-word form execute accepts again.
			if (command.startsWith(action))
			{
				out.println(var + " addCommand " + ClientCommand.ACTION_TYPE_STRING + " {" + command.substring(action.length()) + "}");
			}
			else
			{
				// Other commands are braced whole, so their inner double quotes survive without
				// escaping.
				out.println(var + " addCommand {" + command + "}");
			}
		}
		if (ui != null && ui.getGuidoProperty(LICENSE_PROPERTY) != null)
		{
			println(out, indent, var + " setLicense", ui.getGuidoProperty(LICENSE_PROPERTY));
		}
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
			// Example: a"b$c becomes a\"b\$c, so Tcl neither ends the string nor substitutes a
			// variable.
			if (c == '\\' || c == '"' || c == '$' || c == '[' || c == ']')
			{
				result.append('\\');
			}
			// A newline becomes the two characters \n, keeping the written command on one line.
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
