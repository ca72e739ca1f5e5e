# validation_demo.tcl - fields of each kind of value (run it as the client command
# {"script" "forms/validation_demo.tcl"}). Apply refuses a value that isn't of the field's
# kind, or out of its bounds, or an empty required field, with a message naming the field; the
# values applied go to the server as ValidationDemoValues.

GuidoForm validation_demo {
    -label "Validation demo"
    GuidoField integer_field {
        -label "Integer (0 to 10)"
        $integer_field setFormat integer
        $integer_field setLowBound 0
        $integer_field setHighBound 10
    }
    GuidoField double_field {
        -label "Double"
        $double_field setFormat double
    }
    GuidoField date_field {
        -label "Date"
        $date_field setFormat date_format
    }
    GuidoField angle_field {
        -label "Angle (d.ms)"
        $angle_field setFormat dms_angle
    }
    GuidoField range_field {
        -label "Range (e.g. 1-5,8)"
        $range_field setFormat range
    }
    GuidoField required_field {
        -label "Required"
        $required_field setNullAllowed false
    }
    $validation_demo addDefaultButtons
}

set status [$validation_demo interact]
GuidoExecServer ValidationDemoValues [list status $status \
    integer [$validation_demo getField integer_field] double [$validation_demo getField double_field] \
    date [$validation_demo getField date_field] angle [$validation_demo getField angle_field] \
    range [$validation_demo getField range_field] required [$validation_demo getField required_field]]
$validation_demo destroy
