# windows_menu.tcl - the delayed script of the main frame's Windows menu (lannovan2.tcl).
# It runs the first time the menu is opened, when the frame is active and its dockable frames
# exist, and fills the menu with one check item per dockable frame (TrackableMenu).
$windows_menu setTrackableMenus
