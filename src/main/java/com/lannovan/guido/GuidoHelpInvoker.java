package com.lannovan.guido;

/**
 * A window that carries its own help page. ClientManager.showHelp asks it for the help URL (or
 * topic) and the help master file before falling back to the server's help.
 */
public interface GuidoHelpInvoker
{
	/**
	 * Set the help topic and the master help file it belongs to.
	 */
	public void setHelpID(String helpID, String helpIDMaster);

	/**
	 * Return the help URL or topic, or null for none.
	 */
	public String getHelpURL();

	/**
	 * Return the master help file, or null.
	 */
	public String getHelpMaster();
}
