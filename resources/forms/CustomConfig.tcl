# CustomConfig.tcl - chooses the custom menus and tool bars to import into the customisation
# dialog (Tools > Customise): those saved in one of the server's profiles, or a custom
# configuration script file. The customisation dialog fills the profile list, shows the form
# and reads the choice; the script only builds the form, its last command giving the form.
# Choosing the profile or the file enables its field and locks the other.

GuidoForm custom_config {
    -label "Import custom menus and tool bars"
    GuidoButtonGroupPanel Selection {
        -label "Import from"
        GuidoRadioButton from_profile {
            -caption "Profile"
            $from_profile setSelectedValue profile
        }
        GuidoRadioButton from_file {
            -caption "File"
            $from_file setSelectedValue file
        }
    }
    GuidoComboBox profiles {
        -label "Profile"
        $profiles setExclusive true
    }
    GuidoFileBrowserField customconfigpath {
        -label "Custom configuration file"
        $customconfigpath setFileMask *.tcl
    }
    $Selection setDependent $profiles
    $profiles setDependencyCallback {
        if {[$Selection getCurrentValue] == "file"} {
            $profiles setInputAllowed false
            $customconfigpath setInputAllowed true
        } else {
            $profiles setInputAllowed true
            $customconfigpath setInputAllowed false
        }
    }
    $Selection setCurrentValue profile
    $custom_config addDefaultButtons
}
