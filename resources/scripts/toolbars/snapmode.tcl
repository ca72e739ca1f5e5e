# snapmode.tcl - the snap mode selector as a component of a user tool bar (Tools > Customise):
# what a point snaps to in the graphics. The choice is sent to the server as the status item
# snap_mode.

GuidoComboBox snap_mode_combo {
    -label "Snap mode"
    $snap_mode_combo setExclusive true
    $snap_mode_combo addItem none
    $snap_mode_combo addItem point
    $snap_mode_combo addItem segment
    $snap_mode_combo addItem grid
    $snap_mode_combo setCurrentValue none
    $snap_mode_combo setActionCallback valueChanged {GuidoSSIOption status_set snap_mode [%W getCurrentValue]}
}
