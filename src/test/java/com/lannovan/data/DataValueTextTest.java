package com.lannovan.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.util.ParseException;
import com.lannovan.util.StringUtils;
import com.lannovan.util.Tokenizer;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * The DataValue text form the client and the server exchange buffers in, and the tokenizer and
 * escaping rules it rests on.
 */
public class DataValueTextTest {

    @Test
    public void nestedBufferSurvivesItsTextForm() throws Exception {
        DataBuffer buffer = DataBuffer.parseString("client_3={}");
        buffer.setStringValue("file.name", "a \"b\"\\c\n\tü");
        buffer.setIntegerValue("file.size", -42);
        buffer.setRealValue("pts(0).x", 1.5e-3);
        buffer.setValue("flag", Boolean.TRUE);
        buffer.setValue("c", Character.valueOf('\''));
        buffer.setNullValue("none");
        buffer.setIntegerValue("file-id:2", 3);

        DataBuffer copy = DataBuffer.parseString(buffer.toString());

        assertEquals("client_3", copy.getName());
        assertEquals("a \"b\"\\c\n\tü", copy.getStringValue("file.name"));
        assertEquals(Integer.valueOf(-42), copy.getValue("file.size").getValue());
        assertEquals(Double.valueOf(1.5e-3), copy.getValue("pts(0).x").getValue());
        assertEquals(Boolean.TRUE, copy.getBooleanValue("flag"));
        assertEquals(Character.valueOf('\''), copy.getValue("c").getValue());
        assertTrue(copy.getValue("none").isScalar());
        assertNull(copy.getValue("none").getValue());
        assertEquals(Integer.valueOf(3), copy.getIntegerValue("file-id:2"));
        assertEquals(buffer.toString(), copy.toString());
    }

    @Test
    public void listKeysFillAndAppend() throws Exception {
        DataBuffer buffer = new DataBuffer();
        buffer.setIntegerValue("l(2)", 7);
        buffer.setIntegerValue("l(-1)", 8);
        buffer.setIntegerValue("l(+)", 9);

        DataValue list = DataValue.parseString(buffer.toString()).getValue("l");
        assertEquals(5, list.cardinality());
        assertNull(list.getValue(0).getValue());
        assertEquals(7, list.getValue(2).getValue());
        assertEquals(8, list.getValue(3).getValue());
        assertEquals(9, list.getValue(4).getValue());
    }

    @Test
    public void unnamedValuesAndOptionalCommas() throws Exception {
        DataValue v = DataValue.parseString("{ 1 2.5, \"s\" true null {} x=-3 }");
        assertEquals(7, v.cardinality());
        assertEquals(1, v.getValue(0).getValue());
        assertEquals(2.5, v.getValue(1).getValue());
        assertEquals(Boolean.TRUE, v.getValue(3).getValue());
        assertTrue(v.getValue(5).isAggregate());
        assertEquals(-3, v.getValue("x").getValue());
    }

    @Test
    public void malformedTextIsRefused() {
        String[] bad = { "a=", "a=1 b=2", "{ x=1", "word", "s=\"open", "s=\"bad \\q\"", "c=''", "n=1e" };
        for (String text : bad) {
            assertThrows(ParseException.class, () -> DataValue.parseString(text), text);
        }
    }

    @Test
    public void escapesRoundTrip() throws Exception {
        String s = "q\"a'b\\n\r\t\u00e9\u20ac\u0001 ~";
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            escaped.append(StringUtils.toAscii(s.charAt(i)));
        }
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            assertTrue(c >= 0x20 && c < 0x7f, "printable ASCII only");
        }
        assertEquals("\\u20ac", StringUtils.toAscii('\u20ac'));
        assertEquals(s, StringUtils.fromAscii(escaped.toString()));
        assertThrows(ParseException.class, () -> StringUtils.fromAscii("\\u12"));
        assertThrows(ParseException.class, () -> StringUtils.fromAscii("end\\"));
    }

    @Test
    public void tokenizerNumbers() throws Exception {
        Tokenizer t = new Tokenizer(new StringReader("12 -3.5 2147483648 -x"));
        assertTrue(t.isInteger());
        assertEquals(12, t.getInteger());
        t.consumeToken();
        assertFalse(t.isInteger());
        assertEquals(-3.5, t.getNumber());
        t.consumeToken();
        assertFalse(t.isInteger(), "too big for an int");
        assertEquals(2147483648.0, t.getNumber());
        t.consumeToken();
        assertTrue(t.isToken('-'));
        t.consumeToken();
        assertTrue(t.isKeyword("x"));
        t.consumeToken();
        t.ensureEOF();
    }
}
