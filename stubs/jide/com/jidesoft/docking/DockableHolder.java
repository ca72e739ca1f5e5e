/*
 * Stand-in for the JIDE commercial interface com.jidesoft.docking.DockableHolder (jide-docking is
 * not served by any registry). Written from its callers: a container that owns a docking manager.
 */
package com.jidesoft.docking;

public interface DockableHolder {

    DockingManager getDockingManager();
}
