# form_demo.tcl - a form built by a script (run it as the client command
# {"script" "forms/form_demo.tcl"}).
#
# "interact" shows the form and waits until the user applies or cancels it; the script then
# reads each field with getField (a table cell as table(row).column) and sends the status and
# the values to the server as the server function FormDemoValues, which the server's log shows.

GuidoForm form_demo {
    -label "Form demo"
    $form_demo setDefaultsKey form_demo

    GuidoField name {
        -label "Name"
        $name setNullAllowed false
    }
    GuidoField count {
        -label "Count (1 to 100)"
        $count setFormat integer
        $count setLowBound 1
        $count setHighBound 100
        $count setCurrentValue 10
    }
    GuidoTextArea notes {
        -label "Notes"
        -width 30
        -height 3
    }
    GuidoComboBox colour {
        -label "Colour"
        $colour addItem red
        $colour addItem green
        $colour addItem blue
    }
    GuidoCheckBox visible {
        -caption "Visible"
        $visible setCurrentValue true
    }
    GuidoButtonGroupPanel shape {
        -label "Shape"
        GuidoRadioButton circle {
            -caption "Circle"
            $circle setSelectedValue circle
        }
        GuidoRadioButton square {
            -caption "Square"
            $square setSelectedValue square
        }
    }
    GuidoSlider level {
        -label "Level"
        $level setMinimum 0
        $level setMaximum 10
    }
    GuidoScrollPane points_pane {
        -height 5
        GuidoTable points {
            $points setInitialRows 2
            GuidoField x {
                -label "X"
                $x setFormat double
                $x setCurrentValue 0
            }
            GuidoField y {
                -label "Y"
                $y setFormat double
                $y setCurrentValue 0
            }
        }
    }
    $form_demo addDefaultButtons
}

set status [$form_demo interact]
GuidoExecServer FormDemoValues [list status $status \
    name [$form_demo getField name] count [$form_demo getField count] \
    notes [$form_demo getField notes] colour [$form_demo getField colour] \
    visible [$form_demo getField visible] shape [$form_demo getField shape] \
    level [$form_demo getField level] \
    x0 [$form_demo getField points(0).x] y0 [$form_demo getField points(0).y] \
    x1 [$form_demo getField points(1).x] y1 [$form_demo getField points(1).y]]
$form_demo destroy
