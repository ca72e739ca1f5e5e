# AuditTrail.tcl - the audit trail of a block model (the navigator's View Audit, on a .mdl file's
# context menu, gives "VIEW_AUDIT <file>"; the client splits the arguments at spaces, so the path
# is joined again). The server function GetAuditTrail answers the model's audit records, oldest
# first (nEntries, date_i, user_i, action_i), or why it could not read them (message); the form
# lists them.

set mode [lindex $argv 0]
set file [join [lrange $argv 1 end] " "]
if {$mode != "VIEW_AUDIT"} {
    error "AuditTrail.tcl: unknown mode \"$mode\""
}

set audit [GuidoExecServer GetAuditTrail [list fileName $file]]
set count [GuidoGetParamBufferValue $audit nEntries]

GuidoForm audit_trail {
    -label "Audit trail"
    GuidoField model {
        -label "Block model"
        -width 40
        $model setInputAllowed false
    }
    GuidoScrollPane entries_pane {
        -height 8
        GuidoTable entries {
            $entries setInitialRows $count
            $entries setInputAllowed false
            GuidoField date {
                -label "Date"
                -width 16
            }
            GuidoField user {
                -label "User"
                -width 10
            }
            GuidoField action {
                -label "Action"
                -width 30
            }
        }
    }
    $audit_trail addButton default_cancel Close
}
$audit_trail setField model $file
for {set i 0} {$i < $count} {incr i} {
    foreach column {date user action} {
        $audit_trail setField entries($i).$column [GuidoGetParamBufferValue $audit ${column}_$i]
    }
}
set message [GuidoGetParamBufferValue $audit message]
if {$message != ""} {
    package require java
    java::call com.lannovan.gui.Messager println $message
}

$audit_trail interact
$audit_trail destroy
