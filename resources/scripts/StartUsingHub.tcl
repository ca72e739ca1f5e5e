# StartUsingHub.tcl - starts using the Hub (the navigator's "Start using Hub...", offered while
# the server's option start_using_hub is "Y": the user has not started using the Hub yet). The
# form shows the Hub profile (server function GetCurrentProfile); when the user applies it, the
# Hub is enabled (EnableHub) and start_using_hub set to "N", so the navigator offers the Hub's
# own commands from then on.

set profile [GuidoExecServer GetCurrentProfile {}]

GuidoForm start_using_hub {
    -label "Start using Hub"
    GuidoField hub_profile {
        -label "Hub profile"
        -width 30
        $hub_profile setInputAllowed false
    }
    $start_using_hub addDefaultButtons
}
$start_using_hub setField hub_profile [GuidoGetParamBufferValue $profile PROFILENAME]

if {[$start_using_hub interact] == "apply"} {
    GuidoExecServer EnableHub {}
    GuidoSSIOption set start_using_hub N
}
$start_using_hub destroy
