/*
 * Stand-in for the native server (which can't be had): the macro robot's server function
 * GetRobotMode (see util.SMGRobot), for the ExecServerFunction service of the stand-in server
 * StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;

/**
 * GetRobotMode answers rc 0 and, only once the command <code>robot</code> has set them, the
 * record file (recordMode), the playback file (playbackMode: a .bot file, or a list of them
 * whose first line is <code>@RegressionTestFile</code>), speed_factor and exit_after_playback.
 * <p>
 * Commands: <code>robot record-file [playback-file [speed [true|false]]]</code> sets the modes
 * (the client reads a playback file only with a record file), <code>robot off</code> clears
 * them. The client asks at its start, and again when status smg_robot turns "true"
 * (<code>status smg_robot true</code>).
 */
public class RobotFunctions {

    private static volatile String[] modes = null;

    private RobotFunctions() {
    }

    public static void register(final StubServer server) {
        server.addCommand("robot", rest -> {
            String[] words = rest.trim().split("\\s+");
            modes = (words[0].length() == 0 || words[0].equals("off")) ? null : words;
            server.log("ExecServerFunction", "info", "robot mode " + rest.trim());
        });
    }

    public static Integer getRobotMode(StubServer server, DataBuffer b) {
        String[] words = modes;
        if (words != null) {
            b.setStringValue("recordMode", words[0]);
            if (words.length > 1) {
                b.setStringValue("playbackMode", words[1]);
                b.setStringValue("speed_factor", words.length > 2 ? words[2] : "1.0");
                b.setStringValue("exit_after_playback", words.length > 3 ? words[3] : "false");
            }
        }
        return 0;
    }
}
