/*
 * Holds a named tree of DataValue nodes and reads or writes its nodes through path keys such as
 * a.b(2).c, which searchValue splits into name steps and index steps. Each read and write first
 * makes sure this side owns the buffer. grabOwnership sends a GRAB message through the factory and
 * waits until owner is true; the factory sets owner when a RELEASE message naming this buffer
 * arrives. releaseOwnership sends the whole root value out as text. getNameEnumeration walks the
 * tree depth first and yields a path key for each scalar leaf, in the syntax searchValue accepts.
 */
package com.lannovan.data;

import com.lannovan.util.ParseException;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;

/**
*
* @connects com.lannovan.data.DataValue lnkBuffer 1 1
*/
public class DataBuffer {

    private DataBufferFactory	factory				= null;
    /**
     * The package constructor starts every buffer as owner, including those from the public
     * constructor, parseString and both factory create methods; only setOwner changes it.
     */
    private boolean		    owner				= false;
    private String				name				= null;
    private DataValue							value;

	/**
	 * By default this is the buffer itself, so the wait in releaseOwnership and the notifyAll the
	 * factory issues on a GRAB message act on the same monitor; dispose sets it to null.
	 */
	Object						owner_lock = this;

    public DataBuffer() {
        this(null, null);
    }

    /**
     * Starts as owner with an empty root DataValue named like the buffer. The factory stays null
     * for buffers from the public constructor or parseString, and releaseOwnership then sends
     * nothing.
     */
    DataBuffer(DataBufferFactory factory, String name) {
        this.factory = factory;
        this.name	 = name;
        this.owner	 = true;

        this.value = new DataValue(name);
    }

    /**
     * Set the value of this buffer.
     * @param value the new value
     */
    public void setDataValue(DataValue value) {
    	this.value = value;
    }

    /**
     * Return the value of this buffer.
     *
     * @return the value
     */
    public DataValue getDataValue() {
        return value;
    }

    /**
     * Return the name of this buffer
     *
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Return whether this buffer is owned locally
     *
     * @return true if owned locally
     */
    public boolean isOwner() {
        return owner;
    }

	synchronized void setOwner(boolean is_owner) {
		this.owner = is_owner;
	}

    /**
     * Grab ownership of this buffer.
     */
    public synchronized void grabOwnership() {
        if (!owner) {
            factory.sendGrabMessage(this);
            // Re-checks owner after each wake-up, so neither a notify nor an interrupt ends the
            // wait until owner is true; interrupts are swallowed.
            while (owner == false) {
                try {
					wait();
				} catch (InterruptedException e) { }
            }
        }
    }

    /**
     * Release ownership of this buffer
     */
    public synchronized void releaseOwnership() {
        // The RELEASE message carries the serialized root value, so the receiving factory can
        // adopt the whole tree under this buffer's name.
        if (owner && factory != null) {
            factory.sendReleaseMessage(this);
            synchronized (owner_lock) {
				try {
					wait();
				} catch (InterruptedException e) { }
            }
        }
    }


    /**
     * Dispose of this buffer.
     */
    public void dispose() {
        // Drops the tree and the lock first, then removes the buffer from the factory's table by
        // name; a second call finds both null and does nothing.
        if (value != null) {
			value.dispose();
			value = null;
        }
        owner_lock = null;
        if (factory != null) {
			factory.dispose(this);
			factory = null;
		}
    }

    public void pushContext(String class_name) {
    }

    public void popContext() {
    }

    public void clearContext() {
    }
    
    public int getContextLevel() {
        return 0;
    }

    public void nextSequenceContext() {
    }

    /**
     * Creates every missing node along the key, then stores the raw object on the last node; a
     * null result, such as a path through a non-null scalar, is silently ignored.
     */
    public synchronized void setValue(String key, Object value) {
        if (!owner) {
            grabOwnership();
        }
        DataValue v = searchValue(key, true);
        if (v != null) {
	        v.setValue(value);
        }
    }

    public void setStringValue(String key, String value) {
        setValue(key, value);
    }

    public void setNullValue(String key) {
        setValue(key, null);
    }

    public void setIntegerValue(String key, int value) {
        setValue(key, new Integer(value));
    }

    public void setRealValue(String key, double value) {
        setValue(key, new Double(value));
    }

    /**
     * Example: "a.b(2)" gives tokens a, ., b, (, 2, ). The path steps to child a, then to child b,
     * then to element 2 of b. The loop also stops early once a step returns null.
     */
    public synchronized DataValue searchValue(String key, boolean create) {
		// Split the key into names, indices and separators
		StringTokenizer t = new StringTokenizer(key, ".()", true);
    	DataValue node = value;
		while (node != null && t.hasMoreTokens()) {
			// Read next token
			String tok = t.nextToken();
			boolean done = false;
			// Skips separators; a key ending in "." or ")" stops the walk at the current node.
			while ((!done) && (tok.equals(".") || tok.equals(")"))) {
				if (t.hasMoreTokens()) {
					tok = t.nextToken();
			    }
			    else {
					done = true;
			    }
			}
			if (done) {
				break;
			}
			else if (tok.equals("(")) {
				// A trailing "(" with nothing after it returns the current node.
				if (!t.hasMoreTokens()) {
					break;
				}
				tok = t.nextToken();
				// "(+)" passes -1, which DataValue turns into the next free position, so with
				// create true it appends a new element.
				if (tok.equals("+")) {
					node = node.searchValue(-1, create);
				}
				else {
					// A non-numeric index lets NumberFormatException propagate.
					node = node.searchValue(Integer.parseInt(tok), create);
				}
			}
			else {
	    		node = node.searchValue(tok, create);
			}
		}
		return(node);
    }

    /**
     * Does not create nodes; a missing path gives null.
     */
    public synchronized DataValue getValue(String key) {
        if (!owner)  {
            grabOwnership();
        }
        return searchValue(key, false);
    }

    /**
     * Returns null for a missing node or an aggregate; the conversion rules sit in DataValue.
     */
    public String getStringValue(String key) {
        DataValue value = getValue(key);
        if (value != null && value.isScalar()) {
        	return value.getStringValue();
        }
        else {
        	return null;
        }
    }

    public Integer getIntegerValue(String key) {
        DataValue value = getValue(key);
        if (value != null && value.isScalar()) {
        	return value.getIntegerValue();
        }
        else {
        	return null;
        }
    }

    public Double getRealValue(String key) {
        DataValue value = getValue(key);
        if (value != null && value.isScalar()) {
        	return value.getRealValue();
        }
        else {
        	return null;
        }
    }

    public Boolean getBooleanValue(String key) {
        DataValue value = getValue(key);
        if (value != null && value.isScalar()) {
        	return value.getBooleanValue();
        }
        else {
        	return null;
        }
    }

    /**
     * The buffer takes its name from the parsed root, has no factory, and starts as owner.
     */
    public static DataBuffer parseString(String stringRep) throws ParseException {
        DataValue value = DataValue.parseString(stringRep);

        DataBuffer buffer = new DataBuffer(null, value.getName());
        buffer.setDataValue(value);

        return buffer;
    }

    /**
     * Keeps a stack of holders from the root down to the current leaf; a new element is reported
     * only when a scalar sits on top. Example: for root {a=1, b={7}}, where 7 has no name, it
     * yields "a", then "b(0)".
     */
    class DataValueNameEnumeration implements Enumeration {
    	/**
    	 * iterator is null for a scalar node; index counts the children already taken from
    	 * iterator.
    	 */
    	class Holder {
    		DataValue value;
    		Iterator iterator;
    		int index;
    		Holder(DataValue v) {
    			value = v;
    			iterator = v.getValues();
    			index = 0;
    		}
    	}

    	Stack stack = new Stack();

    	DataValueNameEnumeration(DataValue value) {
    		pushNode(value);
    		traverseNext();
    	}

    	void pushNode(DataValue value) {
    		stack.push(new Holder(value));
    	}

    	public boolean hasMoreElements() {
    		return(!stack.empty());
    	}

    	/**
    	 * Pops exhausted or scalar nodes and descends into the next child, stopping as soon as a
    	 * scalar is pushed; empty aggregates are pushed and popped without being reported, and
    	 * running out leaves the stack empty.
    	 */
    	void traverseNext() {
    		while (!stack.empty()) {
    			Holder h = (Holder)stack.peek();
    			if (h.iterator == null) {
    				stack.pop();
    			}
    			else if (h.iterator.hasNext()) {
    				DataValue v = (DataValue)h.iterator.next();
    				h.index++;
    				pushNode(v);
    				if (v.isScalar()) {
    					break;
    				}
    			}
    			else {
    				stack.pop();
    			}
    		}
    	}

    	/**
    	 * Builds the key from stack entry 1 upward, then advances, so the stack must be read
    	 * before traverseNext changes it; returns null once empty.
    	 */
    	public Object nextElement() {
    		if (!stack.empty()) {
	        	StringBuffer sb = new StringBuffer();

	        	// Construct a path name; the leading root name is not included.
    	    	for (int i = 1; i < stack.size(); i++) {
    	    		Holder h = (Holder)stack.elementAt(i);
	            	if (h.value.getName() != null) {
	            		if (i > 1) {
		            		sb.append(".");
	                    }
	                	sb.append(h.value.getName());
	                }
	                else {
	                	// index was raised after the child was taken, so index-1 is that child's
	                	// position in its parent.
	                	Holder ph = (Holder)stack.elementAt(i-1);
	                	sb.append("(");
	                	sb.append(new Integer(ph.index-1).toString());
	                	sb.append(")");
	            	}
	            }
	            traverseNext();
    	    	return(sb.toString());
    		}
    		return(null);
    	}
    }

    public Enumeration getNameEnumeration() {
    	return(new DataValueNameEnumeration(value));
    }

    public String toString() {
    	String s = value.toString();
    	return(s);
    }
}
