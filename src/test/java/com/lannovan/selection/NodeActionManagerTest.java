package com.lannovan.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class NodeActionManagerTest {

    private static NodeAction action(String name) {
        return new NodeAction(name, name) {
            public Future<Object> applyTo(SelectionList list) {
                return null;
            }
        };
    }

    @Test
    void actionsAreOfferedWhenTheirConditionsHoldForTheSelection() {
        NodeActionManager manager = new NodeActionManager();
        manager.registerAction(new ActionConditions(""), action("REFRESH"), false);
        manager.registerAction(new ActionConditions("types=XNode|YNode;min=1"), action("JOIN"), true);
        manager.registerAction(new ActionConditions("types=XNode; max=1"), action("EDIT"), false);

        SelectionList list = new SelectionList("graphics");
        // a types clause holds for no nodes; min makes an action need some
        assertEquals(List.of("REFRESH", "EDIT"), manager.getActionNamesFor(list));
        assertEquals(List.of("REFRESH", "EDIT"), manager.getActionNamesFor(null));
        list.addNode("XNode", "a");
        assertEquals(List.of("REFRESH", "JOIN", "EDIT"), manager.getActionNamesFor(list));
        list.addNode("YNode", "b");
        assertEquals(List.of("REFRESH", "JOIN"), manager.getActionNamesFor(list));

        manager.clearTemporaryActions();
        assertNull(manager.getAction("JOIN"));
        assertEquals(List.of("REFRESH"), manager.getActionNamesFor(list));
    }
}
