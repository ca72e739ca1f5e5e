# lannovan2.tcl - the main window of the Lannovan client.
#
# ClientManager evaluates this script at startup (product "lannovan2"); its last command, the
# GuidoConfig, is the script's result. Each GuidoFrame of the config is shown, the first as the
# main frame.
#
# Syntax: "GuidoXxx name { body }" creates an object; in its body the options "-label text",
# "-tip text", "-mode m", "-hidden b", "-delayed_script s"... apply to it, and "$name method
# args" calls one of its methods. A menu item or button runs the command given with addCommand,
# a client command of the form {"type" "value" ?"options"?}: type "client" runs the client
# function of that label, type "server" sends the server command of that name.
#
# Later parts are added by adding lines where the "# [part]" comments stand.

# The main frame's title: ClientManager puts the unlicensed prefix in front of this label.
package require java
java::call com.lannovan.client.ClientManager setMainFrameLabel "Lannovan"

GuidoConfig lannovan2 {

    GuidoFrame main {
        -label "Lannovan"
        $main setSize 1024 768

        # The menu bars and tool bars of the frame. The first menu bar is the frame's menu bar;
        # the customisation dialog (Tools > Customise) reads the bars from here and saves the
        # user's own bars to the profile.
        GuidoControlPanel control_panel {

            GuidoMenuBar system_menus {
                -mode system

                GuidoMenu file_menu {
                    -label "&File"
                    GuidoMenuItem save_config_resource {
                        -label "&Save configuration"
                        $save_config_resource addCommand {"client" "SAVE CONFIG RESOURCE"}
                    }
                    GuidoMenuItem save_config_file {
                        -label "Save configuration &as..."
                        $save_config_file addCommand {"client" "SAVE CONFIG FILE"}
                    }
                    GuidoSeparator file_separator1 { }
                    GuidoMenuItem close_frame {
                        -label "&Close frame"
                        $close_frame addCommand {"client" "CLOSE FRAME"}
                    }
                    GuidoMenuItem exit_frame {
                        -label "E&xit"
                        $exit_frame addCommand {"client" "EXIT FRAME"}
                    }
                }

                GuidoMenu tools_menu {
                    -label "&Tools"
                    GuidoMenuItem settings {
                        -label "&Settings..."
                        $settings addCommand {"client" "DEFAULT PREFERENCES"}
                    }
                    GuidoMenuItem menu_font {
                        -label "Menu &font..."
                        $menu_font addCommand {"client" "CHANGE MENU FONT"}
                    }
                    GuidoMenu look_and_feel_menu {
                        -label "&Look and feel"
                        GuidoMenuItem look_metal {
                            -label "Metal"
                            $look_metal addCommand {"client" "CHANGE LOOK AND FEEL" "Metal"}
                        }
                        GuidoMenuItem look_nimbus {
                            -label "Nimbus"
                            $look_nimbus addCommand {"client" "CHANGE LOOK AND FEEL" "Nimbus"}
                        }
                        GuidoSeparator look_separator1 { }
                        GuidoMenuItem look_office2003 {
                            -label "Office 2003 style"
                            $look_office2003 addCommand {"client" "CHANGE LOOK AND FEEL" "OFFICE2003"}
                        }
                        GuidoMenuItem look_vsnet {
                            -label "Visual Studio style"
                            $look_vsnet addCommand {"client" "CHANGE LOOK AND FEEL" "VSNET"}
                        }
                        GuidoMenuItem look_xerto {
                            -label "Xerto style"
                            $look_xerto addCommand {"client" "CHANGE LOOK AND FEEL" "XERTO"}
                        }
                        GuidoMenuItem look_eclipse {
                            -label "Eclipse style"
                            $look_eclipse addCommand {"client" "CHANGE LOOK AND FEEL" "ECLIPSE"}
                        }
                    }
                    GuidoMenuItem message_options {
                        -label "&Message options..."
                        $message_options addCommand {"client" "MESSAGE OPTIONS"}
                    }
                    GuidoMenuItem customise {
                        -label "&Customise..."
                        $customise addCommand {"client" "CUSTOMISE CONTROL PANEL"}
                    }
                    GuidoSeparator tools_separator1 { }
                    GuidoMenu viewer_menu {
                        -label "&Graphics viewer"
                        GuidoMenuItem viewer_redraw {
                            -label "&Redraw"
                            $viewer_redraw addCommand {"client" "GRAPHICS VIEWER" "REDRAW"}
                        }
                        # licensed only: disabled, with the "Unlicenced" tip, while the server
                        # reports the feature rendering unlicensed (status license.rendering)
                        GuidoMenuItem viewer_render {
                            -label "Re&nder"
                            $viewer_render addCommand {"client" "GRAPHICS VIEWER" "RENDER"}
                            $viewer_render setLicense rendering
                        }
                    }
                    GuidoMenu server_menu {
                        -label "Se&rver commands"
                        GuidoMenuItem delete_cutting_planes {
                            -label "&Delete cutting planes"
                            $delete_cutting_planes addCommand {"server" "DELETE CUTTING PLANES"}
                        }
                        GuidoMenuItem planes_mode {
                            -label "2D/3D &planes mode"
                            $planes_mode addCommand {"server" "2D/3D PLANES MODE"}
                        }
                        GuidoMenuItem clear_plot_preview {
                            -label "&Clear plot preview"
                            $clear_plot_preview addCommand {"server" "PLOT PREVIEW CLEAR PLOT"}
                        }
                    }
                    GuidoMenuItem send_abort {
                        -label "Send &abort"
                        $send_abort addCommand {"client" "SEND ABORT MESSAGE"}
                    }
                    GuidoSeparator tools_separator2 { }
                    GuidoMenuItem scl_library_setup {
                        -label "SCL &library setup..."
                        $scl_library_setup addCommand {"client" "SCL LIBRARY SETUP"}
                    }
                }

                # Show the navigator, toggle the message log, then one check item per dockable
                # frame of the frame, made when the menu is first opened
                # (scripts/windows_menu.tcl runs "-trackable_menus" in the menu).
                GuidoMenu windows_menu {
                    -label "&Windows"
                    -delayed_script scripts/windows_menu.tcl
                    GuidoMenuItem show_navigator {
                        -label "Show &navigator"
                        $show_navigator addCommand {"client" "DOCKABLE FRAME OPTIONS" "navigator_frame,show"}
                    }
                    GuidoMenuItem toggle_message_log {
                        -label "Message &log"
                        $toggle_message_log addCommand {"client" "TOGGLE MESSAGE LOG"}
                    }
                    GuidoSeparator windows_separator1 { }
                }

                GuidoMenu help_menu {
                    -label "&Help"
                    GuidoMenuItem about {
                        -label "&About..."
                        $about addCommand {"client" "ABOUT"}
                    }
                }
            }

            GuidoToolBar standard_tools {
                -mode system
                -label "Standard"
                GuidoButton save_button {
                    -caption "Save"
                    -tip "Save configuration"
                    $save_button addCommand {"client" "SAVE CONFIG RESOURCE"}
                }
                GuidoButton settings_button {
                    -caption "Settings"
                    -tip "Settings"
                    $settings_button addCommand {"client" "DEFAULT PREFERENCES"}
                }
                GuidoButton abort_button {
                    -caption "Abort"
                    -tip "Send abort"
                    $abort_button addCommand {"client" "SEND ABORT MESSAGE"}
                }
                GuidoFiller standard_gap { }
                # The command chooser: choosing or typing a server command name sends it.
                GuidoCommandChooser command_chooser {
                    -width 24
                    $command_chooser addItem "DELETE CUTTING PLANES"
                    $command_chooser addItem "2D/3D PLANES MODE"
                    $command_chooser addItem "PLOT PREVIEW CLEAR PLOT"
                }
            }

            # [customise] the user's own menu bars and tool bars, saved by Tools > Customise,
            # are read here from the profile.
            GuidoScript scripts/customconfig-lannovan2.jide
        }

        # The document pane in the middle of the frame: the server's graphics views and charts,
        # and html/nodata.html until the first of them comes.
        GuidoDocumentPane documents {
            $documents setLayoutConstraint Center
            $documents setDefaultDocument html/nodata.html
            # [graphics context menu] right-clicking a graphics view: an item with a context
            # shows for a selection of that kind (PointMode, StringMode, TriangleMode...), a node
            # action item ("addCommand action NAME") when the server has registered the action
            # NAME for the selection
            GuidoContextMenu graphics_menu {
                GuidoMenuItem edit_point {
                    -label "Edit point"
                    $edit_point setContext PointMode
                    $edit_point addCommand {"server" "EDIT POINT"}
                }
                GuidoMenuItem edit_string {
                    -label "Edit string"
                    $edit_string setContext StringMode
                    $edit_string addCommand {"server" "EDIT STRING"}
                }
                GuidoMenuItem edit_triangle {
                    -label "Edit triangle"
                    $edit_triangle setContext TriangleMode
                    $edit_triangle addCommand {"server" "EDIT TRIANGLE"}
                }
                GuidoSeparator graphics_menu_separator { }
                GuidoMenuItem join_strings {
                    $join_strings addCommand action "JOIN STRINGS"
                }
                GuidoMenuItem delete_selection {
                    $delete_selection addCommand action "DELETE SELECTION"
                }
            }
        }

        # The status bar along the bottom of the frame: the server's current folder (status item
        # cwd) and the progress of the server's tasks, with their Abort button, shown while the
        # server runs a task.
        GuidoStatusBar status_bar {
            $status_bar setLayoutConstraint South
            GuidoButton cwd_item {
                -tip "Current folder"
                $cwd_item setStatusItem Text cwd
            }
            GuidoProgressPanel progress {
                $progress setVisible false
            }
        }

        # The navigator has the left side to itself, the whole height of the frame; the planes
        # and properties share the right side, and the messages are in between.
        GuidoDockableFrame navigator_frame {
            -label "Navigator"
            $navigator_frame setInitSide west
            # [navigator] the server's files; the file commands are on each file's context menu,
            # and the previewer below the tree draws the string file selected
            GuidoNavigator navigator {
                $navigator togglePreviewer
            }
        }

        # The server's planes: type, series, plane; a series or plane is renamed in place from
        # its context menu.
        GuidoDockableFrame planes_frame {
            -label "Planes"
            $planes_frame setInitSide east
            GuidoPlanesTree planes { }
        }

        GuidoDockableFrame properties_frame {
            -label "Properties"
            $properties_frame setInitSide east
            # [properties pane] the properties of the nodes of the current selection list; read
            # only while the client is unlicensed
            GuidoPropertiesPane properties { }
        }

        GuidoDockableFrame messages_frame {
            -label "Messages"
            $messages_frame setInitSide centre
            # The program's messages and the server's; Windows > Message log hides and shows them.
            GuidoMessager messages { }
        }
    }
}
