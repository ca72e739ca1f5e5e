# server_form.tcl - a form the server drives over the SSIForm channel (stand-in server command:
# form forms/server_form.tcl {hole="DH001", depth=120.5}). The script only builds the form, its
# last command giving the form; the fields named like the server's values show them, and when
# the user applies or cancels, the status and the fields' values go back to the server.

GuidoForm server_form {
    -label "Server form"
    GuidoField hole {
        -label "Hole"
        $hole setNullAllowed false
    }
    GuidoField depth {
        -label "Depth"
        $depth setFormat double
        $depth setLowBound 0
    }
    GuidoCheckBox surveyed {
        -caption "Surveyed"
    }
    $server_form addDefaultButtons
}
