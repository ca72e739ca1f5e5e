/*
 * Every public method prints whole lines through one PrintWriter. Each line is preceded by four
 * spaces per indent level, and after each line the writer is flushed and checked, so a failed
 * write surfaces as an IOException from the call that made it. Entry writers open a block at the
 * given indent, write their settings one level deeper and close the block at the same indent, so
 * nested blocks need increasing indents from the caller. Object names and paths are quoted only
 * when needed, option values are always quoted, and command strings go between double quotes
 * exactly as given.
 */
package com.lannovan.gui;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes Guido configuration scripts: object blocks ("GuidoMenu name {" ... "}"), option lines
 * ("-label ...") and whole menu and tool bar entries as the customisation dialog saves them.
 * Inside an entry's block the settings that have an attribute command are written as options,
 * the others as calls of the entry's own methods ("$name addCommand ..."). The indent is given
 * in levels of four spaces.
 */
public class TclWriter
{
	/**
	 * One indent level; the indent argument counts these.
	 */
	private static final String INDENT = "    ";

	/**
	 * All output goes here; this class never closes it, so closing it is left to the caller.
	 */
	private PrintWriter out;

	public TclWriter(Writer out)
	{
		// An existing PrintWriter is used directly, so the error state check() reads is that
		// writer's own.
		if (out instanceof PrintWriter)
		{
			this.out = (PrintWriter)out;
		}
		else
		{
			this.out = new PrintWriter(out);
		}
	}

	/**
	 * Starts a block: "Type name {".
	 */
	public void writeObjBegin(int indent, String type, String name) throws IOException
	{
		// For example, writeObjBegin(1, "GuidoMenu", "File") writes four spaces and then GuidoMenu
		// File {, while the name My menu would be written as "My menu" because of the space.
		writeLine(indent, type + " " + quote(name) + " {");
	}

	/**
	 * Ends the block started at the same indent.
	 */
	public void writeObjEnd(int indent) throws IOException
	{
		writeLine(indent, "}");
	}

	/**
	 * Writes the text as it is after the indent; text holding several lines is written whole.
	 */
	public void writeProperty(int indent, String text) throws IOException
	{
		// A null text writes nothing at all, not even the indent.
		if (text == null)
		{
			return;
		}
		out.print(indentString(indent));
		out.print(text);
		// Text that already ends its line gets no second newline; in text of several lines only
		// the first line is indented.
		if (!text.endsWith("\n"))
		{
			out.println();
		}
		check();
	}

	public void writeLabel(int indent, String name, String label) throws IOException
	{
		writeObjBegin(indent, "GuidoLabel", name);
		writeOption(indent + 1, "-label", label);
		writeObjEnd(indent);
	}

	public void writeSeparator(int indent, String name) throws IOException
	{
		writeObjBegin(indent, "GuidoSeparator", name);
		writeObjEnd(indent);
	}

	/**
	 * A filler of the given width in characters.
	 */
	public void writeFiller(int indent, String name, float width) throws IOException
	{
		writeObjBegin(indent, "GuidoFiller", name);
		// The width is written in float's string form, so 2.5f gives -width 2.5 and 3f gives
		// -width 3.0.
		writeLine(indent + 1, "-width " + width);
		writeObjEnd(indent);
	}

	/**
	 * A script read in where the line stands: "GuidoScript path".
	 */
	public void writeScript(int indent, String path) throws IOException
	{
		writeLine(indent, "GuidoScript " + quote(path));
	}

	public void writeMenuItem(int indent, String name, String label, String statusItem, boolean uiActive,
		String cmdType, String cmdStr, String image) throws IOException
	{
		writeObjBegin(indent, "GuidoMenuItem", name);
		writeOption(indent + 1, "-label", label);
		writeStatus(indent + 1, name, statusItem, uiActive);
		writeCommand(indent + 1, name, cmdType, cmdStr);
		writeOption(indent + 1, "-icon", image);
		writeObjEnd(indent);
	}

	public void writeRadioButtonMenuItem(int indent, String name, String label, String statusItem,
		boolean uiActive, boolean selected, String cmdType, String cmdStr) throws IOException
	{
		writeObjBegin(indent, "GuidoRadioButtonMenuItem", name);
		writeOption(indent + 1, "-label", label);
		writeStatus(indent + 1, name, statusItem, uiActive);
		writeCommand(indent + 1, name, cmdType, cmdStr);
		// The selection state is always written, true or false, unlike the optional settings.
		writeLine(indent + 1, method(name, "setSelected") + " " + selected);
		writeObjEnd(indent);
	}

	/**
	 * The first command is the one of the unchecked item, the second that of the checked item.
	 */
	public void writeCheckBoxMenuItem(int indent, String name, String label, String statusItem,
		boolean uiActive, boolean selected, String cmdType1, String cmdStr1, String cmdType2,
		String cmdStr2) throws IOException
	{
		writeObjBegin(indent, "GuidoCheckBoxMenuItem", name);
		writeOption(indent + 1, "-label", label);
		writeStatus(indent + 1, name, statusItem, uiActive);
		writeCommand(indent + 1, name, cmdType1, cmdStr1);
		writeCommand(indent + 1, name, cmdType2, cmdStr2);
		writeLine(indent + 1, method(name, "setSelected") + " " + selected);
		writeObjEnd(indent);
	}

	public void writeButton(int indent, String name, String label, String cmdType, String cmdStr,
		String toolTip, String image) throws IOException
	{
		writeObjBegin(indent, "GuidoButton", name);
		writeOption(indent + 1, "-caption", label);
		writeCommand(indent + 1, name, cmdType, cmdStr);
		writeOption(indent + 1, "-tip", toolTip);
		writeOption(indent + 1, "-icon", image);
		writeObjEnd(indent);
	}

	/**
	 * The first command and image are those of the released button, the second those of the
	 * pressed button.
	 */
	public void writeToggleButton(int indent, String name, String label, String cmdType1,
		String cmdType2, String cmdStr1, String cmdStr2, String statusItem, boolean uiActive,
		String toolTip, String image1, String image2) throws IOException
	{
		writeObjBegin(indent, "GuidoToggleButton", name);
		writeOption(indent + 1, "-caption", label);
		writeStatus(indent + 1, name, statusItem, uiActive);
		// Here cmdType1 pairs with cmdStr1 and cmdType2 with cmdStr2, although the parameter list
		// gives both types before both strings.
		writeCommand(indent + 1, name, cmdType1, cmdStr1);
		writeCommand(indent + 1, name, cmdType2, cmdStr2);
		writeOption(indent + 1, "-tip", toolTip);
		writeOption(indent + 1, "-icon", image1);
		// The pressed image has no option form, so it is set through a method call, and only when
		// it is non-empty.
		if (image2 != null && image2.length() > 0)
		{
			writeLine(indent + 1, method(name, "setSelectedIconByName") + " " + quote(image2, true));
		}
		writeObjEnd(indent);
	}

	/**
	 * Writes "-option "value"", and nothing for a null or empty value.
	 */
	private void writeOption(int indent, String option, String value) throws IOException
	{
		// A missing setting leaves no line in the block rather than an option with an empty value.
		if (value != null && value.length() > 0)
		{
			writeLine(indent, option + " " + quote(value, true));
		}
	}

	private void writeStatus(int indent, String name, String statusItem, boolean uiActive) throws IOException
	{
		writeOption(indent, "-status_item", statusItem);
		// Only true is written; a false flag leaves no line.
		if (uiActive)
		{
			writeLine(indent, method(name, "setUIActive") + " true");
		}
	}

	/**
	 * A command in the client command form, type and value each in double quotes, e.g.
	 * $item3 addCommand {"client" "SEND ABORT MESSAGE"}. An empty command writes nothing.
	 */
	private void writeCommand(int indent, String name, String cmdType, String cmdStr) throws IOException
	{
		if (cmdType != null && cmdType.length() > 0 && cmdStr != null && cmdStr.length() > 0)
		{
			// Type and command go in unescaped, without quote(); for example, item3, "client" and
			// "SEND ABORT" give ${item3} addCommand {"client" "SEND ABORT"}.
			writeLine(indent, method(name, "addCommand") + " {\"" + cmdType + "\" \"" + cmdStr + "\"}");
		}
	}

	/**
	 * The call of a method of the object named: "$name method". In its body the variable named
	 * after the object holds the object's command.
	 */
	private static String method(String name, String method)
	{
		// The braces in ${name} let Tcl substitute a name that holds characters a bare $name would
		// stop at, such as a dot.
		return "${" + name + "} " + method;
	}

	private void writeLine(int indent, String text) throws IOException
	{
		out.print(indentString(indent));
		out.println(text);
		check();
	}

	private void check() throws IOException
	{
		// PrintWriter swallows IOExceptions, so flushing and then asking checkError is the only
		// way to see a failure; because the error flag stays set, every line after a failed one
		// throws as well.
		out.flush();
		if (out.checkError())
		{
			throw new IOException("error writing Tcl script");
		}
	}

	private static String indentString(int indent)
	{
		// Indent 2 gives eight spaces, and zero or a negative indent gives no indent.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < indent; i++)
		{
			buf.append(INDENT);
		}
		return buf.toString();
	}

	private static String quote(String word)
	{
		return quote(word, false);
	}

	/**
	 * Leaves a plain word as it is and puts anything else in double quotes, escaping the
	 * characters Tcl substitutes inside them.
	 */
	private static String quote(String word, boolean always)
	{
		if (word == null)
		{
			return "\"\"";
		}
		// With always set, the scan is skipped and the word is quoted unconditionally.
		boolean plain = !always && word.length() > 0;
		for (int i = 0; plain && i < word.length(); i++)
		{
			char c = word.charAt(i);
			// Whitespace and these characters force quoting; braces and semicolons lose their
			// meaning inside double quotes, so they need the quotes but no escape.
			if (Character.isWhitespace(c) || "\"{}[]$\\;".indexOf(c) >= 0)
			{
				plain = false;
			}
		}
		if (plain)
		{
			return word;
		}
		StringBuffer buf = new StringBuffer("\"");
		for (int i = 0; i < word.length(); i++)
		{
			char c = word.charAt(i);
			// Only the characters Tcl still substitutes inside double quotes get a backslash, so
			// a$b[1] becomes "a\$b\[1\]".
			if ("\"[]$\\".indexOf(c) >= 0)
			{
				buf.append('\\');
			}
			buf.append(c);
		}
		buf.append('"');
		return buf.toString();
	}
}
