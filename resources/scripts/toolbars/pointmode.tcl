# pointmode.tcl - the point mode selector as a component of a user tool bar (Tools > Customise):
# how a point is taken in the graphics. The choice is sent to the server as the status item
# point_mode.

GuidoComboBox point_mode_combo {
    -label "Point mode"
    $point_mode_combo setExclusive true
    $point_mode_combo addItem free
    $point_mode_combo addItem point
    $point_mode_combo addItem line
    $point_mode_combo addItem plane
    $point_mode_combo setCurrentValue free
    $point_mode_combo setActionCallback valueChanged {GuidoSSIOption status_set point_mode [%W getCurrentValue]}
}
