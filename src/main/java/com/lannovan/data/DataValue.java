/*
 * Models a tree of values: each node has an optional name and holds either a scalar object or an
 * aggregate, an Object[] or Collection, whose elements are child DataValue nodes. Children are
 * found by name or by position, and with create set the search adds missing nodes. toString writes
 * the tree as text such as a={x=1, y="s"}, and parseString reads that text back with a stack of
 * open aggregates. Conversions turn a scalar into Integer, Double or Boolean on request.
 */
package com.lannovan.data;

import com.lannovan.util.ParseException;
import com.lannovan.util.StringUtils;
import com.lannovan.util.Tokenizer;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

public class DataValue {

    private String name = null;
    /**
     * Null counts as a scalar; an aggregate's elements are expected to be DataValue nodes, since
     * the searches and toString cast them.
     */
    private Object value = null;

    public DataValue() {
        this(null, null);
    }

    public DataValue(String name) {
        this(name, null);
    }

    public DataValue(String name, Object value) {
        this.name = name;
        this.setValue(value);
    }

    public void dispose() {
        this.value = null;
    }

    public boolean isScalar() {
        return !isAggregate();
    }

    public boolean isAggregate() {
        return this.value != null && (this.value instanceof Object[] || this.value instanceof Collection);
    }

    public String getName() {
        return this.name;
    }

    /**
     * With create set, a null value first becomes an empty Vector. A non-null scalar always gives
     * null.
     */
    DataValue searchValue(int index, boolean create) {
        if (this.value == null && create) {
            this.value = new Vector();
        }
        if (isAggregate()) {
            if (index < 0) {
                // A negative index means one past the end, so the search appends.
                index = cardinality();
            }
            if (index >= cardinality() && create) {
                DataValue ret = null;
                // Pads with unnamed nodes up to the index and returns the last one. Example: index
                // 3 on a list of size 1 appends three nodes at positions 1, 2 and 3 and returns
                // the one at 3.
                while (index >= cardinality()) {
                    ret = new DataValue();
                    this.append(ret);
                }
                return (ret);
            }
            else if (index < this.cardinality()) {
                DataValue ret = null;
                // An in-range index into a Collection that is not a List gives null.
                if (value instanceof Object[]) {
                    ret = (DataValue)((Object[])value)[index];
                }
                else if (value instanceof List) {
                    ret = (DataValue)((List)value).get(index);
                }
                return (ret);
            }
        }
        return (null);
    }

    /**
     * Returns the first child with an equal name, skipping unnamed children; with create set, a
     * new named child is added at the end when none matches.
     */
    DataValue searchValue(String name, boolean create) {
        if (this.value == null && create) {
            this.value = new Vector();
        }
        if (isAggregate()) {
            Iterator it = getValues();
            while (it.hasNext()) {
                DataValue v = (DataValue)it.next();
                if (v.getName() != null && name.equals(v.getName())) {
                    return (v);
                }
            }
            if (create) {
                DataValue ret = new DataValue(name);
                this.append(ret);
                return ret;
            }
        }
        return null;
    }

    void append(DataValue v) {
        // An array cannot grow, so it is first copied into an ArrayList; the child is added only
        // when the value is then a Collection.
        if (this.value instanceof Object[]) {
            Collection c = new ArrayList(Arrays.asList((Object[])this.value));
            this.value = c;
        }
        if (this.value instanceof Collection) {
            ((Collection)this.value).add(v);
        }
    }

    public Object getValue() {
        return (this.value);
    }

    public DataValue getValue(int index) {
        DataValue val = this.searchValue(index, false);
        return (val);
    }

    public DataValue getValue(String name) {
        DataValue val = this.searchValue(name, false);
        return (val);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Creates the child when missing and sets its raw value directly.
     */
    public void setValue(int index, Object value) {
        DataValue val = this.searchValue(index, true);
        val.value = value;
    }

    public void setValue(String name, Object value) {
        DataValue val = this.searchValue(name, true);
        val.value = value;
    }

    public void setValue(boolean value) {
        this.setValue(new Boolean(value));
    }

    public void setValue(char value) {
        this.setValue(new Character(value));
    }

    public void setValue(byte value) {
        this.setValue(new Byte(value));
    }

    public void setValue(short value) {
        this.setValue(new Short(value));
    }

    public void setValue(int value) {
        this.setValue(new Integer(value));
    }

    public void setValue(long value) {
        this.setValue(new Long(value));
    }

    public void setValue(float value) {
        this.setValue(new Float(value));
    }

    public void setValue(double value) {
        this.setValue(new Double(value));
    }

    /**
     * Gives -1 for null or a scalar, so callers can tell it from an empty aggregate, which gives
     * 0.
     */
    public int cardinality() {
        if (this.value != null) {
            if (this.value instanceof Object[]) {
                Object[] array = (Object[])this.value;
                return (array.length);
            }
            else if (this.value instanceof Collection) {
                Collection c = (Collection)this.value;
                return (c.size());
            }
        }
        return (-1);
    }

    /**
     * Returns null for a null or scalar value; the traversal in DataBuffer relies on this to
     * recognise leaves.
     */
    public Iterator getValues() {
        if (this.value != null) {
            if (this.value instanceof Object[]) {
                List l = Arrays.asList((Object[])this.value);
                return (l.iterator());
            }
            else if (this.value instanceof Collection) {
                Collection c = (Collection)this.value;
                return (c.iterator());
            }
        }
        return (null);
    }

    public String getStringValue() {
        if (this.value != null) {
            return (this.value.toString());
        }
        else {
            return (null);
        }
    }

    /**
     * Integers are returned as they are and other numbers truncated, so Double 2.7 gives 2.
     * Anything else is parsed from its text, so "42" gives 42 and non-numeric text throws
     * NumberFormatException.
     */
    public Integer getIntegerValue() {
        if (this.value instanceof Integer) {
            return (Integer)this.value;
        }
        else if (this.value instanceof Number) {
            return new Integer(((Number)this.value).intValue());
        }
        else {
            return new Integer(value.toString());
        }
    }

    public Double getRealValue() {
        if (this.value instanceof Double) {
            return (Double)this.value;
        }
        else if (this.value instanceof Number) {
            return new Double(((Number)this.value).doubleValue());
        }
        else {
            return new Double(value.toString());
        }
    }

    /**
     * A number is true when its int part is non-zero, so 0.5 gives false; text is true only for
     * "true", ignoring case, as Boolean's string constructor does.
     */
    public Boolean getBooleanValue() {
        if (this.value instanceof Boolean) {
            return (Boolean)this.value;
        }
        else if (this.value instanceof Number) {
            return new Boolean(((Number)this.value).intValue() != 0);
        }
        else {
            return new Boolean(value.toString());
        }
    }

    public String toString() {
        return (this.toString(0));
    }

    /**
     * Children are indented two more spaces and separated by ",\n", and the closing brace follows
     * the last child directly. Example: a with children x=1 and y="s" at indent 0 gives a={, then
     * x=1, then   y="s"}.
     */
    public String toString(int indent) {
        StringBuffer sb = new StringBuffer();
        int i;

        for (i = 0; i < indent; i++) {
            sb.append(" ");
        }
        if (this.getName() != null) {
            sb.append(this.getName());
            sb.append("=");
        }
        if (this.value == null) {
            sb.append("null");
        }
        else if (this.isScalar()) {
            if (this.value instanceof String) {
                String s = (String)this.value;
                sb.append("\"");
                for (int k = 0; k < s.length(); k++) {
                    // Each character passes through StringUtils.toAscii inside the quotes, so the
                    // text stays in a form that parseString reads back.
                    sb.append(StringUtils.toAscii(s.charAt(k)));
                }
                sb.append("\"");
            }
            else if (this.value instanceof Character) {
                Character c = (Character)this.value;
                sb.append("'");
                sb.append(StringUtils.toAscii(c.charValue()));
                sb.append("'");
            }
            else {
                sb.append(this.getValue().toString());
            }
        }
        else {
            sb.append("{\n");
            Iterator it = this.getValues();
            boolean first = true;
            while (it.hasNext()) {
                DataValue v = (DataValue)it.next();
                if (!first) {
                    sb.append(",\n");
                }
                else {
                    first = false;
                }
                sb.append(v.toString(indent+2));
            }
            for (int j = 0; j < indent; j++) {
                sb.append(" ");
            }
            sb.append("}");
        }
        return (sb.toString());
    }

    // Parsing routines

    public static DataValue parseString(String valueString)
        throws ParseException {
            DataValue v;
            Tokenizer t;

            t = new Tokenizer(new StringReader(valueString));
            v = parseString(t);
            // Checks that no input follows the first complete value.
            t.ensureEOF();
            return (v);
        }

    /**
     * Parses without recursion: open holds the aggregates still waiting for '}'. The first element
     * becomes the root and later ones join the innermost open list. The loop ends when no
     * aggregate is open, so a scalar root takes one pass. Example: a={x=1,y=2} pushes a, adds x
     * and y, and pops a at '}'.
     */
    public static DataValue parseString(Tokenizer t)
        throws ParseException {
            Stack open = new Stack();
            DataValue root = null;

            do {
                // '}' only counts as a close while an aggregate is open.
                if (!open.isEmpty() && t.isToken('}')) {
                    // Close the innermost aggregate value
                    t.consumeToken();
                    open.pop();
                }
                else {
                    DataValue dataValue = parseElement(t);
                    if (open.isEmpty()) {
                        root = dataValue;
                    }
                    else {
                        ((List)((DataValue)open.peek()).getValue()).add(dataValue);
                    }
                    if (dataValue.getValue() instanceof ArrayList) {
                        open.push(dataValue);
                        // An opened aggregate cannot be followed by a comma yet, so the comma
                        // check is skipped; the loop goes on, since the stack is now not empty.
                        continue;
                    }
                }
                // Commas are optional, so {1 2} parses the same as {1,2}.
                if (!open.isEmpty() && t.isToken(',')) {
                    t.consumeToken();
                }
            } while (!open.isEmpty());

            return (root);
        }

    /**
     * A keyword followed by '=' is the name. The bare keywords null, true and false give unnamed
     * values, and any other bare keyword is a ParseException.
     */
    private static DataValue parseElement(Tokenizer t)
        throws ParseException {
            String name = null;

            // Parse the parameter name
            if (t.isKeyword()) {
                name = t.getKeyword();
                t.consumeToken();
                if (!t.isToken('=')) {
                    if (name.equals("null")) {
                        return (new DataValue(null));
                    }
                    else if (name.equals("false")) {
                        return (new DataValue(null, Boolean.FALSE));
                    }
                    else if (name.equals("true")) {
                        return (new DataValue(null, Boolean.TRUE));
                    }
                    else {
                        throw new ParseException("expected '='");
                    }
                }
                t.consumeToken();
            }

            // Parse the value
            DataValue dataValue = new DataValue(name);
            if (t.isKeyword("null")) {
                t.consumeToken();
            }
            else if (t.isKeyword("true")) {
                t.consumeToken();
                dataValue.setValue(Boolean.TRUE);
            }
            else if (t.isKeyword("false")) {
                t.consumeToken();
                dataValue.setValue(Boolean.FALSE);
            }
            else if (t.isToken('{')) {
                t.consumeToken();
                ArrayList parsedValues = new ArrayList();
                dataValue.setValue(parsedValues);
            }
            else if (t.isToken('"')) {
                dataValue.setValue(t.getString());
                t.consumeToken();
            }
            else if (t.isToken('\'')) {
                // Keeps only the first character of the quoted text; the char overload boxes it as
                // a Character.
                dataValue.setValue(t.getString().charAt(0));
                t.consumeToken();
            }
            else if (t.isNumber()) {
                if (t.isInteger()) {
                    dataValue.setValue(t.getInteger());
                }
                else {
                    dataValue.setValue(t.getNumber());
                }
                t.consumeToken();
            }
            else {
                throw new ParseException("Invalid token for param buffer");
            }

            return (dataValue);
        }

}
