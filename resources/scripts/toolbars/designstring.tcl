# designstring.tcl - the design string button as a component of a user tool bar (Tools >
# Customise): it runs the server command DESIGN STRING.

GuidoButton design_string {
    -caption "Design string"
    -tip "Design string"
    $design_string addCommand {"server" "DESIGN STRING"}
}
