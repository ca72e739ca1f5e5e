/*
 * Checks that ClientCommand parses command text into a type, a value and options. Both literal
 * text of three quoted fields and text built by createCommand are tested, along with refusal of
 * unknown types, null text and an empty value.
 */
package com.lannovan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ClientCommandTest {

    @Test
    void commandTextIsParsedIntoTypeValueAndOptions() throws Exception {
        ClientCommand cmd = new ClientCommand("\"client\" \"DOCKABLE FRAME OPTIONS\" \"Messages,show\"");
        assertEquals(ClientCommand.CLIENT_TYPE, cmd.getType());
        assertEquals("DOCKABLE FRAME OPTIONS", cmd.getValue());
        assertEquals("Messages,show", cmd.getOptions());

        // A command built with only a type and a value parses back with no options, so getOptions
        // returns null.
        cmd = new ClientCommand(ClientCommand.createCommand(ClientCommand.SERVER_TYPE, "EXIT"));
        assertEquals("server", cmd.getTypeString());
        assertEquals("EXIT", cmd.getValue());
        assertNull(cmd.getOptions());
    }

    @Test
    void quotedScriptAndArgumentsInTheValueBecomeValueAndOptions() throws Exception {
        // NavTree passes the script and its argument inside the value, each in quotes
        ClientCommand cmd = new ClientCommand(ClientCommand.createCommand(ClientCommand.SCRIPT_TYPE,
                "\"forms/AuditTrail.tcl\" \"VIEW_AUDIT /a/x.mdl\""));
        assertEquals(ClientCommand.SCRIPT_TYPE, cmd.getType());
        assertEquals("forms/AuditTrail.tcl", cmd.getValue());
        assertEquals("VIEW_AUDIT /a/x.mdl", cmd.getOptions());
    }

    @Test
    void malformedCommandTextIsRefused() {
        // clientx is refused although it begins with the known client, so a type must match as a
        // whole.
        assertThrows(MalformedClientCommandException.class,
                () -> new ClientCommand("\"clientx\" \"ABOUT\""));
        assertThrows(MalformedClientCommandException.class,
                () -> new ClientCommand("\"unknown\" \"ABOUT\""));
        assertThrows(MalformedClientCommandException.class, () -> new ClientCommand(null));
        // Unlike parsing, building with an empty value fails with IllegalArgumentException rather
        // than the checked exception.
        assertThrows(IllegalArgumentException.class,
                () -> ClientCommand.createCommand(ClientCommand.CLIENT_TYPE, ""));
    }
}
