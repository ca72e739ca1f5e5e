# designgrade.tcl - the design grade button as a component of a user tool bar (Tools >
# Customise): it runs the server command DESIGN GRADE.

GuidoButton design_grade {
    -caption "Design grade"
    -tip "Design grade"
    $design_grade addCommand {"server" "DESIGN GRADE"}
}
