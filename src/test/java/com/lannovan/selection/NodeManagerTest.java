/*
 * Checks NodeManager's static text conversions, and its property calls against the client's
 * StubServer. The conversion test pins down the defaults: text that cannot be parsed, or null,
 * gives 0 or false, and a null value converts to an empty string. The server test first pushes a
 * list with one StringNode. It then reads, counts and sets properties by type code and node id
 * text, and each call answers through a future.
 */
package com.lannovan.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannovan.client.ClientFixture;
import com.lannovan.stubserver.StubServer;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class NodeManagerTest {

    @Test
    void propertyTextsConvertWithDefaultsForBadValues() {
        // Spaces around the number are accepted, and "3.0" is also read as the integer 3.
        assertEquals(12.5, NodeManager.toDouble(" 12.5 "));
        assertEquals(0.0, NodeManager.toDouble("n/a"));
        assertEquals(0.0, NodeManager.toDouble(null));
        assertEquals(3, NodeManager.toInteger("3"));
        assertEquals(3, NodeManager.toInteger("3.0"));
        assertEquals(0, NodeManager.toInteger(""));
        // "TRUE" and "1" count as true; "yes" does not.
        assertTrue(NodeManager.toBoolean("TRUE"));
        assertTrue(NodeManager.toBoolean("1"));
        assertFalse(NodeManager.toBoolean("yes"));
        assertFalse(NodeManager.toBoolean(null));
        assertEquals("2.5", NodeManager.toString(2.5));
        assertEquals("", NodeManager.toString(null));
    }

    @Test
    void nodePropertiesAreReadAndSetOnTheServer() throws Exception {
        // the client's own NodeManager: a second one would replace it for the other tests
        StubServer server = ClientFixture.server();
        NodeManager manager = NodeManager.getInstance();
        // userData is an array property of three name:value pairs. Index 1 is name b with value 2,
        // as the assertions read it.
        server.command("sel Anodes\\nStringNode\\nL1\\nS1\\nlength=12.5\\nuserData=a:1|b:2|c:3");
        assertTrue(server.waitForLog("SELECTION out Anodes", 5000));

        assertEquals("12.5", manager.getPropertyValue("length", 4, "L1\nS1").get(5, TimeUnit.SECONDS));
        assertEquals("3", manager.getArrayPropertyCount("userData", 4, "L1\nS1").get(5, TimeUnit.SECONDS));
        assertEquals("b", manager.getArrayPropertyName("userData", 1, 4, "L1\nS1").get(5, TimeUnit.SECONDS));
        assertEquals("2", manager.getPropertyValue("userData", 1, 4, "L1\nS1").get(5, TimeUnit.SECONDS));
        manager.setPropertyValue("length", 4, "L1\nS1", "20").get(5, TimeUnit.SECONDS);
        assertEquals("20", manager.getPropertyValue("length", 4, "L1\nS1").get(5, TimeUnit.SECONDS));
        // An id that matches no node answers an empty string rather than failing.
        assertEquals("", manager.getPropertyValue("length", 4, "L2\nS9").get(5, TimeUnit.SECONDS));
    }
}
