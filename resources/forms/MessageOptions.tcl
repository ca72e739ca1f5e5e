# MessageOptions.tcl - the message options (Tools > Message options, client function MESSAGE
# OPTIONS): which messages the server shows in the message window and how. Each is a server
# option, read when the form opens; when the user applies the form, the options changed are set
# with GuidoSSIOption.

set options {message_level message_window_on_error message_beep}

GuidoForm message_options {
    -label "Message options"
    GuidoComboBox message_level {
        -label "Messages shown"
        $message_level setExclusive true
        $message_level addItem all
        $message_level addItem warnings
        $message_level addItem errors
        $message_level setCurrentValue all
    }
    GuidoCheckBox message_window_on_error {
        -caption "Show the message window on an error"
        $message_window_on_error setCurrentValue true
    }
    GuidoCheckBox message_beep {
        -caption "Beep on an error"
    }
    $message_options addDefaultButtons
}

foreach option $options {
    set value [GuidoSSIOption get $option]
    if {$value != ""} {
        $message_options setField $option $value
    }
    set old($option) [$message_options getField $option]
}

if {[$message_options interact] == "apply"} {
    foreach option $options {
        set value [$message_options getField $option]
        if {$value != $old($option)} {
            GuidoSSIOption set $option $value
        }
    }
}
$message_options destroy
