/*
 * Holds the command texts of one Commandable widget and runs the one the widget was activated
 * with. add, clear and the index getters keep the list in insertion order, and out-of-range
 * indexes yield null rather than an exception. execute rewrites a node action to client command
 * form, parses it, and decides whether to run it. It then passes the command to the shared
 * ClientCommandHandler and chooses between a separate thread for scripts and the calling thread
 * for other types. guidoObjectCleanup empties the list and drops the owner.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientCommand;
import com.lannovan.client.ClientCommandHandler;
import com.lannovan.client.MalformedClientCommandException;
import com.lannovan.gui.Messager;

import java.util.Vector;

/**
 * The commands of a Commandable widget, in the order addCommand stored them. Each is a client
 * command text, "type" "value" ["options"] (see ClientCommand), e.g.
 * <pre>"client" "SEND ABORT MESSAGE"</pre> or <pre>"server" "SETTINGS"</pre>.
 * A two-state widget keeps the command of its released state first and that of its pressed
 * state last (see GuidoButtonActionChanger).
 */
public class GuidoCommandList
{
	/**
	 * Insertion order matters: a two-state widget reads its first and last entries.
	 */
	private Vector<String> commands = new Vector<String>();
	/**
	 * Used only as the source of debug messages.
	 */
	private Commandable owner;

	public GuidoCommandList(Commandable owner)
	{
		this.owner = owner;
	}

	public void add(String command)
	{
		commands.add(command);
	}

	public void clear()
	{
		commands.clear();
	}

	public int getCount()
	{
		return commands.size();
	}

	/**
	 * @return the command at the index, or null when there is none
	 */
	public String getElementAt(int index)
	{
		if (index < 0 || index >= commands.size())
		{
			return null;
		}
		return commands.elementAt(index);
	}

	public String getFirstElement()
	{
		return getElementAt(0);
	}

	public String getLastElement()
	{
		// On an empty list the index is -1, so null is returned.
		return getElementAt(commands.size() - 1);
	}

	/**
	 * Runs the command the widget was activated with (its action command) through the client
	 * command handler. A command of this list always runs. A command the list does not hold
	 * runs only when it is in the client command form with a known type: a widget copied from
	 * another (a context menu entry) carries the original's command as its action command but
	 * an empty list, while a widget without command has its text as action command, which is
	 * not run, and neither is a null command. Scripts run on a thread of their own, as they may
	 * wait for their forms; other commands run on the calling thread.
	 */
	public void execute(String command)
	{
		if (command == null)
		{
			return;
		}
		// A node action item ("$item addCommand action NAME", see GuidoMenuItem) holds the
		// command "action NAME"; it runs as the client command "action" "NAME".
		if (command.startsWith(ClientCommand.ACTION_TYPE_STRING + " "))
		{
			// Example: "action NAME" becomes the command createCommand builds from ACTION_TYPE and
			// "NAME".
			command = ClientCommand.createCommand(ClientCommand.ACTION_TYPE,
				command.substring(ClientCommand.ACTION_TYPE_STRING.length() + 1).trim());
		}

		ClientCommand parsed;
		try
		{
			parsed = new ClientCommand(command);
		}
		catch (MalformedClientCommandException e)
		{
			// Text that does not parse is logged and ignored, whether or not the list holds it.
			Messager.debug(owner, "not a command: " + command);
			return;
		}
		// Parsing succeeded, so the command has the client form; it is still dropped when its type
		// is unknown and the list does not hold it.
		if (!commands.contains(command) && parsed.getType() == ClientCommand.UNKNOWN_TYPE)
		{
			return;
		}

		ClientCommandHandler handler = ClientCommandHandler.getInstance();
		if (handler == null)
		{
			Messager.debug(owner, "no client command handler for: " + command);
			return;
		}
		// Both script types run on their own thread; every other type runs on the caller's thread.
		boolean inThread = parsed.getType() == ClientCommand.SCRIPT_TYPE
			|| parsed.getType() == ClientCommand.PERSISTENT_SCRIPT_TYPE;
		handler.processActionCommand(command, inThread);
	}

	public void guidoObjectCleanup()
	{
		commands.clear();
		// Any later execute still works, but a failed parse would then log without an owner.
		owner = null;
	}

	public String toString()
	{
		return "(" + getClass().getName() + ")[" + commands + "]";
	}
}
