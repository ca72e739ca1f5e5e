# windows_menu.tcl - the delayed script of the main frame's Windows menu (lannovan2.tcl).
# It runs in the menu the first time the menu is opened, when the frame is active and its
# dockable frames exist, and fills the menu with one check item per dockable frame
# (TrackableMenu): a checked item shows its frame, an unchecked one hides it.
-trackable_menus
