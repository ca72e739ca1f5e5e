/*
 * Stand-in for the JIDE commercial interface com.jidesoft.grid.CellEditorFactory (jide-grids is
 * not served by any registry). Written from its callers (gui/FontCell, gui/PenCell,
 * gui/nodes/PlotLabelNodeBase, gui/nodes/PlotTextNodeBase): makes a new cell editor each time a
 * cell of the registered type and context is edited.
 */
package com.jidesoft.grid;

import javax.swing.CellEditor;

public interface CellEditorFactory {

    CellEditor create();
}
