# SaveProfile.tcl - saves the configuration to a profile (File > Save configuration, client
# function SAVE CONFIG RESOURCE; the client also runs it when it saves a resource while no
# profile is chosen). The user picks one of the server's profiles or types a new name; the
# profile is made current (server function SetProfile, "Make default profile" also making it the
# one chosen at the next start) and the configuration, the window layout, is saved to it.

set profiles [GuidoExecServer GetProfileList {}]
set count [GuidoGetParamBufferValue $profiles profiles_size]
set current [GuidoGetParamBufferValue $profiles current_profile]

GuidoForm save_profile {
    -label "Save profile"
    GuidoComboBox profile {
        -label "Profile"
        $profile setExclusive false
        $profile setNullAllowed false
        for {set i 0} {$i < $count} {incr i} {
            $profile addItem [GuidoGetParamBufferValue $profiles profile_$i]
        }
        $profile setCurrentValue $current
    }
    GuidoCheckBox make_default {
        -caption "Make default profile"
    }
    $save_profile addDefaultButtons
}

if {[$save_profile interact] == "apply"} {
    set name [$save_profile getField profile]
    GuidoExecServer SetProfile [list profile $name default [$save_profile getField make_default]]
    set profiles [GuidoExecServer GetProfileList {}]
    if {[GuidoGetParamBufferValue $profiles current_profile] == $name} {
        package require java
        java::call com.lannovan.client.Profiles saveConfigResource
    }
}
$save_profile destroy
