/*
 * Stand-in for the JIDE commercial class com.jidesoft.grid.EditorContext (jide-grids is not served
 * by any registry). Written from its callers (gui/FontCell, gui/PenCell, gui/nodes/*NodeBase,
 * gui/XMLPropertyHandlerImpl): the name under which a cell editor or renderer is registered for a
 * type in CellEditorManager / CellRendererManager. Two contexts with the same name are equal.
 */
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

public class EditorContext extends AbstractContext {

    /** The context of a property that names none: the type's default editor and renderer. */
    static final EditorContext DEFAULT_CONTEXT = new EditorContext("");

    public EditorContext(String name) {
        super(name);
    }
}
