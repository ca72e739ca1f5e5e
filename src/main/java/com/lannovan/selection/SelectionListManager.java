/*
 * Receives selection-list updates over the SSIP channel named SELECTION and applies them to
 * SelectionList objects kept by name, creating each list the first time it is named. Each message
 * is one prefix letter followed by newline-separated fields, and channelMessageIncoming chooses
 * the handler from that letter. Besides list edits, messages can register or clear server-defined
 * node actions with NodeActionManager and set a property on a list's nodes. The constructor also
 * publishes itself through getInstance and shows a hint once when the graphics tool status becomes
 * box select.
 */
package com.lannovan.selection;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ServerApp;
import com.lannovan.client.StatusItem;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.AlertPopup;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class SelectionListManager implements SSIPChannelListener
{
	/**
	 * Each branch tests its letter with indexOf(...)==0, a starts-with check; since every code is
	 * a distinct single character, the first character alone picks the branch.
	 */
	public final String NODE_ADDED_MSG = "A";
	public final String REPLACE_WITH_NODE_MSG = "B";
	public final String NODE_INSERTED_MSG = "I";
	public final String NODE_ERASED_MSG = "E";
	public final String NODE_CHANGED_MSG = "C";
	public final String NODE_CLEARED_MSG = "X";
	public final String LIST_CHANGED_MSG = "L";
	public final String CLEAR_TEMPORARY_NODE_ACTIONS = "K";
	public final String REGISTER_SERVER_NODE_ACTION = "R";
	public final String SET_PROPERTY_ON_LIST_MSG = "D";

	/**
	 * Set by the constructor, so it stays null until a manager is built and then refers to the
	 * most recently built one.
	 */
	static SelectionListManager instance;
	public static SelectionListManager getInstance(){
		return instance;
	}
	
	Map<String, SelectionList> selectionLists = new HashMap<String, SelectionList>();
	
	/**
	 * Never returns null: an unknown name creates and stores an empty list. Synchronized like the
	 * message handler so both use the map under the same lock.
	 */
	public synchronized SelectionList getList(String name){
		SelectionList result = selectionLists.get(name);
		if(result==null){result = new SelectionList(name); selectionLists.put(name, result);}
		return result;
	}

	SSIPChannel channel = null;
	StatusItem statusItem = null;
	public SelectionListManager(SSIPConnection connection){
		// Messages arriving on this channel are delivered to channelMessageIncoming.
		channel = connection.connect("SELECTION", null, this);
		instance = this;

		// On the first update whose value is boxSelect, the hint is shown on its own thread and
		// the item unregisters itself, so the hint appears only once.
		statusItem = new StatusItem(){
			public void updateStatus(String key, String value) {
				if(value.equalsIgnoreCase("boxSelect")){
					new Thread(){
						public void run(){
							AlertPopup.showHint("MLT_SELECTION_MODE_INFO");
						}
					}.start();
					ClientManager.getSharedInstance().unRegisterStatusItem("graphics_current_tool", SelectionListManager.this.statusItem);
				}
			}
			public void clearStatus(String key) {}
		};
		ClientManager.getSharedInstance().registerStatusItem("graphics_current_tool", statusItem);

	}

	@Override
	public void channelAccepted(SSIPChannel channel, byte[] msg) {}

	@Override
	public synchronized void channelMessageIncoming(SSIPChannel channel) {
		// Handlers run under the manager's lock, one message at a time; any exception while
		// parsing or applying is printed and the message is dropped.
		String msg = Language.bytesToString(channel.recv());
		try{
			if(msg.indexOf(NODE_ADDED_MSG)==0){
				msg = msg.substring(NODE_ADDED_MSG.length()); // msg (listName\nnodeType\nnodeValue)
				// A limit of 3 keeps newlines inside the node value, so a value containing line
				// breaks arrives whole as args[2].
				String[] args = msg.split("\n",3);
				getList(args[0]).addNode(args[1], args[2]);
			}else if(msg.indexOf(REPLACE_WITH_NODE_MSG)==0){
				msg = msg.substring(REPLACE_WITH_NODE_MSG.length()); // msg (listName\nnodeType\nnodeValue)
				String[] args = msg.split("\n",3);
				getList(args[0]).replaceWithNode(args[1], args[2]);
			}else if(msg.indexOf(NODE_INSERTED_MSG)==0){
				msg = msg.substring(NODE_INSERTED_MSG.length()); // msg (listName\nindex\nnodeType\nnodeValue)
				String[] args = msg.split("\n",4);
				getList(args[0]).insertNode(Integer.parseInt(args[1]), args[2], args[3]);
			}else if(msg.indexOf(NODE_ERASED_MSG)==0){
				msg = msg.substring(NODE_ERASED_MSG.length()); // msg (listname\nnodeType\nnodeValue)
				msg.split("\n",3);
				assert(false);
			}else if(msg.indexOf(NODE_CHANGED_MSG)==0){
				msg = msg.substring(NODE_CHANGED_MSG.length()); // msg (listname\nindex\nnodeType\nnodeValue)
				String[] args = msg.split("\n",4);
				SelectionList list = getList(args[0]);
				int index = Integer.parseInt(args[1]);
				String type = args[2];
				String internalData = args[3];
				list.updateNode(index, type, internalData);
			}else if(msg.indexOf(NODE_CLEARED_MSG) == 0) {
				msg = msg.substring(NODE_CLEARED_MSG.length()); // msg (listName)
				// A limit of 1 leaves the whole remainder in args[0], so the list name is
				// everything after the prefix.
				String[] args = msg.split("\n",1);
				getList(args[0]).clear();
			}else if (msg.indexOf(LIST_CHANGED_MSG) == 0) {
				try {
					// The second field holds the nodes as carriage-return-separated entries
					// alternating type and value, e.g. T1, v1, T2, v2 give two nodes; an empty
					// field clears the list instead.
					msg = msg.substring(LIST_CHANGED_MSG.length()); // msg (listName\nnodeType1\rnodeValue1\r...)
					String[] args = msg.split("\n", 2);
					if (args[1].length() > 0) {
						String[] internalData = args[1].split("\r");
						assert(internalData.length % 2 == 0);
						getList(args[0]).replaceWithArray(internalData);
					}
					else 
						getList(args[0]).clear();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} 
			else if (msg.indexOf(CLEAR_TEMPORARY_NODE_ACTIONS) == 0)
			{
				// Only the prefix matters here; the message carries no list name.
				NodeActionManager.getInstance().clearTemporaryActions();
			}
			else if (msg.indexOf(REGISTER_SERVER_NODE_ACTION) == 0)
			{
				msg = msg.substring(REGISTER_SERVER_NODE_ACTION.length()); // msg (actionName\nisTemporary\nconditions)
				String[] args = msg.split("\n", 3);
				final String conditions = args[2];
				final String actionName = args[0];
				// Any text other than true, ignoring case, registers a permanent action.
				boolean isTemporary = args[1].equalsIgnoreCase("true");
				NodeActionManager.getInstance().registerAction(
						new ActionConditions(conditions),
						new NodeAction(actionName, actionName){
							// Applying the action runs ServerApp.exec on a new thread with the
							// action name and the list's name; the returned future completes with
							// Boolean.TRUE once that call returns.
							public Future<Object> applyTo(SelectionList list) {
								final DataBuffer buf = new DataBuffer();
								buf.setStringValue("action", actionName);
								buf.setStringValue("context", list.name);
								FutureTask<Object> result =
									new FutureTask<Object>(new Runnable(){
										public void run() {
											ServerApp.exec(actionName, buf); 
										}
									}, Boolean.TRUE);
								new Thread(result).start();
								return result;
							}
						}, isTemporary);
			}
			else if (msg.indexOf(SET_PROPERTY_ON_LIST_MSG) == 0) {
				msg = msg.substring(SET_PROPERTY_ON_LIST_MSG.length()); // msg (listName\npropertyName\nvalue)
				String[] args = msg.split("\n", 3);
				SelectionList l = getList(args[0]);
				if (l != null)
					l.doSetPropertyValue(args[1], args[2]);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void channelClosed(SSIPChannel channel, String reason) {
	}
}
