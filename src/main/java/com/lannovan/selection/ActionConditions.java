/*
 * Parses a condition text once into an optional set of node type names and a size range. holdFor
 * then tests a selection list against them, checking the size range first and then every node's
 * type.
 */
package com.lannovan.selection;

import com.lannovan.gui.Messager;

import java.util.HashSet;

/**
 * When a node action applies to a selection list. The conditions text is a list of clauses
 * separated by ';', all of which must hold; an empty text always holds:
 * <ul>
 * <li><code>types=PointNode|StringNode</code>: every node is of one of these types (the node
 *     class name, or the server's type name for a node the client has no class for);</li>
 * <li><code>min=1</code>, <code>max=2</code>: the number of nodes is at least, at most this.</li>
 * </ul>
 * For example "types=StringNode;min=1" holds for one or more strings.
 */
public class ActionConditions {

	/**
	 * Null means any node type passes.
	 */
	private HashSet<String> types = null;
	private int min = 0;
	private int max = Integer.MAX_VALUE;

	public ActionConditions(String conditions) {
		for (String clause : conditions.split(";")) {
			clause = clause.trim();
			if (clause.length() == 0)
				continue;
			int eq = clause.indexOf('=');
			// A clause without '=' has the whole clause as its key and an empty value. A later
			// clause with the same key overrides an earlier one.
			String key = (eq < 0) ? clause : clause.substring(0, eq).trim();
			String value = (eq < 0) ? "" : clause.substring(eq + 1).trim();
			try {
				if (key.equals("types")) {
					types = new HashSet<String>();
					for (String type : value.split("\\|"))
						types.add(type.trim());
				} else if (key.equals("min")) {
					min = Integer.parseInt(value);
				} else if (key.equals("max")) {
					max = Integer.parseInt(value);
				} else {
					Messager.debug(this, "unknown action condition: " + clause);
				}
			} catch (NumberFormatException e) {
				// Unknown or malformed clauses are only logged. A bad number leaves the bound as
				// it was, 0 or Integer.MAX_VALUE.
				Messager.debug(this, "bad action condition: " + clause);
			}
		}
	}

	/**
	 * @param list The selection list, null counting as an empty one
	 */
	public boolean holdFor(SelectionList list) {
		// A null list counts as size 0, so "min=1" rejects it, and the type check is skipped. With
		// "min=1;max=2", a list of three nodes fails here.
		int size = (list == null) ? 0 : list.size();
		if (size < min || size > max)
			return false;
		if (types != null && list != null) {
			for (Object node : list) {
				// Proxy nodes are matched by the type name they carry; other nodes are matched by
				// their simple class name, without the package.
				String type = (node instanceof SelectionList.ProxyNode)
					? ((SelectionList.ProxyNode) node).type
					: node.getClass().getSimpleName();
				if (!types.contains(type))
					return false;
			}
		}
		return true;
	}
}
