/*
 * Checks that NodeActionManager offers an action for a selection only when its ActionConditions
 * hold, and that temporary actions go when they are cleared. It works on the client's shared
 * manager, so it looks only at actions named "TEST ..." and removes them again at the end.
 */
package com.lannovan.selection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lannovan.client.ClientFixture;

import java.util.List;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class NodeActionManagerTest {

    private static NodeAction action(String name) {
        // The actions here need only a name; applyTo is never run, so it returns null.
        return new NodeAction(name, name) {
            public Future<Object> applyTo(SelectionList list) {
                return null;
            }
        };
    }

    /** The test's own actions offered for the list (the client's manager holds others too). */
    private static List<String> names(NodeActionManager manager, SelectionList list) {
        return manager.getActionNamesFor(list).stream()
            .filter(n -> n.startsWith("TEST ")).collect(Collectors.toList());
    }

    @Test
    void actionsAreOfferedWhenTheirConditionsHoldForTheSelection() throws Exception {
        // the client's own manager: a second one would replace it for the other tests
        ClientFixture.server();
        NodeActionManager manager = NodeActionManager.getInstance();
        // The last argument marks an action temporary; JOIN is the only temporary one, and it is
        // the only one gone after clearTemporaryActions.
        manager.registerAction(new ActionConditions(""), action("TEST REFRESH"), false);
        manager.registerAction(new ActionConditions("types=XNode|YNode;min=1"), action("TEST JOIN"), true);
        manager.registerAction(new ActionConditions("types=XNode; max=1"), action("TEST EDIT"), false);

        SelectionList list = new SelectionList("graphics");
        // a types clause holds for no nodes; min makes an action need some
        assertEquals(List.of("TEST REFRESH", "TEST EDIT"), names(manager, list));
        assertEquals(List.of("TEST REFRESH", "TEST EDIT"), names(manager, null));
        list.addNode("XNode", "a");
        assertEquals(List.of("TEST REFRESH", "TEST JOIN", "TEST EDIT"), names(manager, list));
        list.addNode("YNode", "b");
        assertEquals(List.of("TEST REFRESH", "TEST JOIN"), names(manager, list));

        manager.clearTemporaryActions();
        assertNull(manager.getAction("TEST JOIN"));
        assertEquals(List.of("TEST REFRESH"), names(manager, list));

        // the client offers none of them afterwards: made temporary and cleared
        manager.registerAction(new ActionConditions(""), action("TEST REFRESH"), true);
        manager.registerAction(new ActionConditions(""), action("TEST EDIT"), true);
        manager.clearTemporaryActions();
        assertEquals(List.of(), names(manager, null));
    }
}
