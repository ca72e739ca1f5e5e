# commandchooser.tcl - the command chooser as a component of a user tool bar (Tools > Customise
# puts "GuidoScript scripts/toolbars/commandchooser.tcl" in the tool bar): choosing or typing a
# server command name sends it.

GuidoCommandChooser command_chooser {
    -width 24
    $command_chooser addItem "DELETE CUTTING PLANES"
    $command_chooser addItem "2D/3D PLANES MODE"
    $command_chooser addItem "PLOT PREVIEW CLEAR PLOT"
}
