/*
 * Holds one named, ordered list of selected nodes, tells registered listeners when it changes, and
 * reads or writes node properties across the whole list. Each type/data string pair becomes an
 * instance of a class in com.lannovan.gui.nodes built through a one-String constructor, or a
 * ProxyNode when that fails. Reads go through getPropertyValue, which caches one combined value
 * per property key. Every fire method and every property write drops cached entries so the next
 * read recomputes. Writes set matching properties on client-side nodes directly and send a server
 * command for the others.
 */
package com.lannovan.selection;

import com.jidesoft.grid.Property;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ServerApp;
import com.lannovan.gui.nodes.ArrayElementProperty;
import com.lannovan.gui.nodes.INode;
import com.lannovan.gui.nodes.NodeJideDescriptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class SelectionList implements Iterable<Object>
{
	public final String name;
	public SelectionList(String listName) {
		super();
		this.name = listName;
	}
	/**
	 * Placeholder stored when a type/data pair cannot become a node object, so every pair still
	 * takes one position and later indexes stay valid.
	 */
	public class ProxyNode
	{
		public final String type;
		public final String data;
		public ProxyNode(String typeName, String nodeData) {
			super();
			this.type = typeName;
			this.data = nodeData;
		}
	}
	
	/**
	 * Returns the new instance, or null after printing the exception when the constructor cannot
	 * be called or throws; callers treat null as the signal to store a ProxyNode.
	 */
	private static Object createObject(Constructor constructor, 
			Object[] arguments) {

		Object object = null;

		try {
			object = constructor.newInstance(arguments);
		} catch (InstantiationException e) {
			System.out.println(e);
		} catch (IllegalAccessException e) {
			System.out.println(e);
		} catch (IllegalArgumentException e) {
			System.out.println(e);
		} catch (InvocationTargetException e) {
			System.out.println(e);
		}
		return object;
	}


	public static Class getNodeClass(String type)
	{
		try {
		// The type is appended to the package, so "Foo" loads com.lannovan.gui.nodes.Foo.
		return Class.forName("com.lannovan.gui.nodes." + type);
		}
		catch (ClassNotFoundException e) {
			// An unknown type gives null, which createNode passes on so the pair becomes a
			// ProxyNode.
			return null;
		}
	}
	
	/**
	 * Appends at the end and, unlike the replace and update methods, fires no listener event.
	 */
	public void addNode(String nodeType, String data)
	{
		doInsertNode(this.size(), nodeType, data);
	}
	
	/**
	 * Clearing first makes size() zero, so the node goes in at index 0 and the list holds exactly
	 * one element when listeners hear listChanged.
	 */
	public void replaceWithNode(String nodeType, String data)
	{
		nodes.clear();
		doInsertNode(this.size(), nodeType, data);
		fireListChanged();
	}
	
	public void replaceWithNode(Object node)
	{
		nodes.clear();
		doInsertNode(this.size(), node);
		fireListChanged();
	}
	
	/**
	 * Fires no event; index must lie between 0 and size(), otherwise Vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void insertNode(int index, String nodeType, String data)
	{
		doInsertNode(index, nodeType, data);
	}
	
	public void insertNode(int index, Object node) {
		doInsertNode(index, node);
	}
	
	/**
	 * Takes alternating type and data entries: {"T1","d1","T2","d2"} puts T1 at index 0 and T2 at
	 * 1 (index/2); an odd length fails the assertion when assertions are on, else reading index+1
	 * throws.
	 */
	public void replaceWithArray(String[] internalData) {
		assert(internalData.length % 2 == 0);
		nodes.clear();
		for (int index=0; index < internalData.length; index+=2) 
			doInsertNode(index / 2, internalData[index], internalData[index+1]);
		fireListChanged();
	}
	
	/**
	 * Rebuilds the element at index in place by removing it and inserting the new node at the same
	 * position, then reports only that new element to listeners.
	 */
	public void updateNode(int index, String type, String data)
	{
		nodes.remove(index);
		doInsertNode(index, type, data);
		fireNodeChanged(index);
	}
	
	public int size()
	{
		return nodes.size();
	}
	
	public void clear()
	{
		nodes.clear();
		fireListCleared();
	}
	
	public void addChangeListener(ChangeListener listener) {listeners.add(listener);}
	/**
	 * Callbacks run synchronously on the thread that changed the list, in registration order.
	 */
	public interface ChangeListener
	{
		public void listCleared();
		public void nodeChanged(Object node);
		public void listChanged();
	}
	
	/**
	 * Every fire method empties the whole property cache before notifying, so listeners reading
	 * values during the callback get fresh ones.
	 */
	public void fireNodeChanged(int index) {
		this.clearPropertyValueCache();
		for (ChangeListener l : listeners) {
			l.nodeChanged(nodes.get(index));
		}
	}
	
	public void fireListChanged() {
		this.clearPropertyValueCache();
		for (ChangeListener l : listeners) {
			l.listChanged();
		}
	}
	
	public void fireListCleared()
	{
		clearPropertyValueCache();
		for (ChangeListener l : listeners) {
			l.listCleared();
		}
	}
	
	public Iterator<Object> iterator() {
		return nodes.iterator();
	}
	
	/**
	 * Elements are node objects created from type/data strings or ProxyNode placeholders.
	 */
	private Vector<Object> nodes = new Vector<Object>();
	Vector<ChangeListener> listeners = new Vector<ChangeListener>();
	/**
	 * Combined values keyed by property name, or by name plus array index for array elements
	 * ("pos" and 2 give "pos2"); a stored null still counts as a hit.
	 */
	private Map<String, Object> cachedPropertyValues = new HashMap<String, Object>();

	
	/**
	 * Throws NoSuchMethodException when the class has no public constructor taking one String;
	 * doInsertNode catches it.
	 */
	private Object createNode(String type, String data) throws NoSuchMethodException {
		Class nodeClass = getNodeClass(type);
		
		if (nodeClass != null) {
			Constructor nodeConstructor = nodeClass.getConstructor(new Class[]{String.class});
			return createObject(nodeConstructor, new Object[]{data});
			}
		else
			return null;
	}

	/**
	 * For an unknown class, a missing constructor or a constructor error, object stays null and
	 * the finally block stores a ProxyNode, so the insertion still happens.
	 */
	private void doInsertNode(int index, String nodeType, String data) {
		Object object = null;
		try {
			object = createNode(nodeType, data);
		}
		catch (NoSuchMethodException e){
			//do nothing
		}
		finally {
			if (object == null) 
				object = new ProxyNode(nodeType, data);
			this.doInsertNode(index, object);
		}
	}
	
	private void doInsertNode(int index, Object node)
	{
		nodes.insertElementAt(node, index);
	}
	
	/**
	 * Applies a value received as text to every property matching the name ignoring case, on all
	 * descriptor nodes whether client- or server-side, and sends nothing to the server;
	 * SelectionListManager calls this for incoming set-property messages.
	 */
	public void doSetPropertyValue(String propertyName, String propertyValue)
	{
		this.clearPropertyValueCache(propertyName);
		for (Object o : this)
		{
			if (o instanceof NodeJideDescriptor) 
			{
				NodeJideDescriptor d = (NodeJideDescriptor)o;
				for (Property p : d.getJideProperties())
				{
					if (p.getName().equalsIgnoreCase(propertyName))
						p.setValue(propertyValue);
				}
			}
		}
	}
	
	/**
	 * Client-side nodes are updated in place; if any descriptor node is server-side, one
	 * background thread sends a single SET PROPERTY ON SELECTION LIST command carrying the
	 * property name, this list's name and the value's text. A null value skips the command. Only
	 * the cache entry for this exact name is dropped, not array-element entries.
	 */
	public void setPropertyValue(final String propertyName, 
								 final Object propertyValue)
	{
		this.clearPropertyValueCache(propertyName);
		int serverSideCount = 0;
		for (Object o : this)
		{
			if (o instanceof NodeJideDescriptor) 
			{
				NodeJideDescriptor d = (NodeJideDescriptor)o;
				if (d.isClientSideNode())
				{
					for (Property p : d.getJideProperties())
					{
						if (p.getName().equalsIgnoreCase(propertyName))
							p.setValue(propertyValue);
					}
				}
				else
					serverSideCount++;
			}
		}
		// Only descriptor nodes are counted; ProxyNode entries are neither updated nor reported.
		if (serverSideCount > 0) {
			new Thread(){
				public void run() {
					if (propertyValue != null) {
						ServerApp app = new ServerApp("SET PROPERTY ON SELECTION LIST");
						app.setParamValue("property", propertyName);
						app.setParamValue("context", SelectionList.this.name);
						app.setParamValue("value", propertyValue.toString());
						ClientManager.getSharedInstance().invokeServerCommand(app);
					}
				}
			}.start();

		}
	}
	
	/**
	 * Writes one element of an array property: each node sets its own element property, a
	 * server-side node through NodeManager.
	 */
	public void setPropertyValue(String arrayName, int arrayIndex, Object propertyValue)
	{
		// Same key form getPropertyValue(name, index) reads: name and index concatenated.
		this.clearPropertyValueCache(arrayName + arrayIndex);
		for (Object o : this)
		{
			if (o instanceof NodeJideDescriptor)
			{
				for (Property p : ((NodeJideDescriptor)o).getJideProperties())
				{
					// Only array-element properties whose array name matches ignoring case and
					// whose index is equal are set; no server command is sent here.
					if (p instanceof ArrayElementProperty
							&& ((ArrayElementProperty)p).getArrayName().equalsIgnoreCase(arrayName)
							&& ((ArrayElementProperty)p).getArrayIndex() == arrayIndex)
						p.setValue(propertyValue);
				}
			}
		}
	}
	
	private void cachePropertyValue(String name, Object value) {
		cachedPropertyValues.put(name, value);
	}
	
	public void clearPropertyValueCache() {
		cachedPropertyValues.clear();
	}
	
	private void clearPropertyValueCache(String propertyName) {
		cachedPropertyValues.remove(propertyName);
	}
	
	/**
	 * Merges one property over all nodes: client-side nodes are read one by one, and any other
	 * element, ProxyNode included, sets a flag so NodeManager supplies one server value at the
	 * end. A negative arrayIndex means a plain property. A null value gives way to the next one,
	 * so null then "red" yields "red"; two differing values such as "red" then "blue" yield the
	 * multiple-values text, cached and returned at once without querying the server.
	 */
	private Object getNodesPropertyValues(String propertyName, int arrayIndex) {
		Object value = null;
		boolean serverSide = false;
		String multiValueKey = "** multiple values **";
		String multiValueText = "";
		try {
			// The untranslated key is used when the translation lookup throws.
			multiValueText = ClientManager.getMLT().getMessageTranslation(multiValueKey).get();
		}
		catch (Exception e)
		{
			multiValueText = multiValueKey;
		}
		
		for (int i=0; i<nodes.size(); i++)
		{
			Object node = nodes.get(i);
			if (nodes.get(i) instanceof NodeJideDescriptor)
			{
				if (((NodeJideDescriptor)node).isClientSideNode())
				{
					INode n = (INode)node;
					Object newValue = null;
					if (arrayIndex < 0) 
						newValue = n.getPropertyValue(propertyName);
					else
						newValue = n.getPropertyValue(propertyName, arrayIndex);
					if (value == null)
						value = newValue;
					else if (!value.equals(newValue))
					{
						value = multiValueText;
						cachePropertyValue(arrayIndex < 0 ? propertyName : propertyName + arrayIndex, value);
						return value;
					}
				}
				else
					serverSide = true;
			}
			else
				serverSide = true;
		}
		// The server value is merged with the client result by the same rule; caching on this path
		// is left to the callers.
		if (serverSide)
		{
			Object newValue = NodeManager.getAllPropertyValues(propertyName, arrayIndex);
			if (value == null)
				value = newValue;
			else if (!value.equals(newValue))
				value = multiValueText;
		}
		return value;
	}
	
	/**
	 * A cached entry is returned even when it is null; an empty list yields null, and that null
	 * stays cached until a fire method or write clears it.
	 */
	public Object getPropertyValue(String propertyName)
	{
		Object value = null;
		if (cachedPropertyValues.containsKey(propertyName)) 
			return cachedPropertyValues.get(propertyName);
		if (nodes.size() > 0) 
			value = getNodesPropertyValues(propertyName, -1);
		cachePropertyValue(propertyName, value);
		return value;
	}

	public Object getPropertyValue(String propertyName, int arrayIndex)
	{
		Object value = null;
		String cachedName = propertyName + arrayIndex;
		if (cachedPropertyValues.containsKey(cachedName)) 
			return cachedPropertyValues.get(cachedName);
		if (nodes.size() > 0) 
			value = getNodesPropertyValues(propertyName, arrayIndex);
		cachePropertyValue(cachedName, value);
		return value;
	}
	
	
	
	/**
	 * Looks only at the first element and its first property matching the name ignoring case; an
	 * empty list or a first element that is not a descriptor gives false.
	 */
	public boolean hasPropertyValue(String propertyName)
	{
		if (nodes.size() == 0)
			return false;
		else 
		{
			if (nodes.get(0) instanceof NodeJideDescriptor) 
			{
				NodeJideDescriptor d = (NodeJideDescriptor)nodes.get(0);
				for (Property p : d.getJideProperties())
				{
					if (p.getName().equalsIgnoreCase(propertyName))
						return p.hasValue();
				}
			}
		}
		return false;
	}
	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);		
	}

}
