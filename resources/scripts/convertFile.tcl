# convertFile.tcl - converts files to another format (the navigator's Convert File(s), on a file's
# context menu). The navigator gives the files as one argument, each path followed by ';'; the
# client splits the arguments at spaces, so they are joined again. The user picks the format
# from the server's format plugins (GetFormatPlugins); the server function ConvertFile writes
# each file beside itself in that format and answers the file written (outputFile), or why it
# could not (message). Each result goes to the message window, and the navigator shows the new
# files.

package require java

set files {}
foreach path [split [join $argv " "] ";"] {
    if {$path != ""} {
        lappend files $path
    }
}

set plugins [GuidoExecServer GetFormatPlugins {}]
set count [GuidoGetParamBufferValue $plugins nPlugins]

GuidoForm convert_files {
    -label "Convert File(s)"
    GuidoTextArea file_list {
        -label "Files"
        -width 40
        -height 3
        $file_list setInputAllowed false
    }
    GuidoComboBox format {
        -label "Convert to"
        $format setExclusive true
        $format setNullAllowed false
        for {set i 0} {$i < $count} {incr i} {
            $format addItem [GuidoGetParamBufferValue $plugins name_$i]
        }
    }
    $convert_files addDefaultButtons
}
$convert_files setField file_list [join $files "\n"]

if {[$convert_files interact] == "apply"} {
    set name [$convert_files getField format]
    for {set i 0} {$i < $count} {incr i} {
        if {[GuidoGetParamBufferValue $plugins name_$i] == $name} {
            set prefix [GuidoGetParamBufferValue $plugins prefix_$i]
        }
    }
    foreach file $files {
        set result [GuidoExecServer ConvertFile [list fileName $file format $prefix]]
        if {[GuidoGetParamBufferValue $result status] == 0} {
            set output [GuidoGetParamBufferValue $result outputFile]
            java::call com.lannovan.gui.Messager println "$file converted to $output"
            java::call com.lannovan.client.ClientManager refreshNavigator [file dirname $output]
        } else {
            java::call com.lannovan.gui.Messager println \
                "$file not converted: [GuidoGetParamBufferValue $result message]"
        }
    }
}
$convert_files destroy
