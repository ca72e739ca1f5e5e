/*
 * Stand-in for the native server (which can't be had): the server functions and the SETTINGS
 * application behind the client functions (about box, settings dialog, customisation dialog,
 * profiles), for the ExecServerFunction and SSIGUI services of the stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * The client-function side of the stand-in server.
 * <ul>
 * <li>GetVersionInformation: this machine's processor count and architecture
 * (num_processors, processor1..) and the server's version (product_version_with_build).</li>
 * <li>GetDefaultPreferencesValues: the value of each setting of forms/settings.xml, the server
 * option of that name or else the setting's default. The SETTINGS application takes the changed
 * settings as its parameters and sets each as a server option (sent to the client like the
 * command <code>option key value</code>), so they are reported from then on.</li>
 * <li>ServerHelpURL (helpURL) and GetCustomisedKeys (f1..f12, each "FUNCTION name"): the server
 * options of those names that are set.</li>
 * <li>GetPlotterNames: "PostScript file" and this machine's print services
 * (num_values, plotter_0..).</li>
 * <li>Profiles are the folders under root/_written/profiles, where the Resources service keeps
 * what the client puts. SetProfile (profile, default) makes one current, creating it, and with
 * default "true" also the one current when the server starts (kept in the file
 * profiles/default); RemoveProfile deletes it. GetProfileList answers each profile as an entry
 * named after it holding its name, first, then profiles_size, current_profile and each name
 * again as profile_0...</li>
 * </ul>
 */
public class SettingsFunctions {

    private static final String VERSION = "Lannovan stand-in server 1.0 (build 1)";

    private static final String PLOTTER_FILE = "PostScript file";

    private static final String PROFILES = "_written/profiles";
    private static final String DEFAULT_PROFILE = "default";

    /** The settings of forms/settings.xml and their values when the server has none. */
    private static final Map<String, String> PREFERENCES = new LinkedHashMap<String, String>();

    static {
        PREFERENCES.put("APP_START_MODE", "normal");
        PREFERENCES.put("auto_save_layout", "N");
        PREFERENCES.put("language", "english");
        PREFERENCES.put("working_directory", "");
        PREFERENCES.put("startup_macro", "");
        PREFERENCES.put("text_editor", "");
        PREFERENCES.put("report_format", ".csv");
        PREFERENCES.put("plot_editor", "none");
        PREFERENCES.put("background_colour", "black");
        PREFERENCES.put("highlight_colour", "yellow");
        PREFERENCES.put("zoom_factor", "2.0");
        PREFERENCES.put("line_width", "1");
        PREFERENCES.put("label_font", "Dialog");
        PREFERENCES.put("title_font", "SansSerif");
        PREFERENCES.put("label_size", "10");
        PREFERENCES.put("default_plotter", PLOTTER_FILE);
        PREFERENCES.put("plot_preview", "on");
        PREFERENCES.put("plot_copies", "1");
    }

    /** The current profile of each server, once one has been set. */
    private static final Map<StubServer, String> CURRENT_PROFILE = new WeakHashMap<StubServer, String>();

    public static Integer getVersionInformation(StubServer server, DataBuffer b) {
        int processors = Runtime.getRuntime().availableProcessors();
        b.setIntegerValue("num_processors", processors);
        for (int i = 1; i <= processors; i++) {
            b.setStringValue("processor" + i, System.getProperty("os.arch"));
        }
        b.setStringValue("product_version_with_build", VERSION);
        return 0;
    }

    public static Integer getDefaultPreferencesValues(StubServer server, DataBuffer b) {
        for (Map.Entry<String, String> preference : PREFERENCES.entrySet()) {
            String value = preference.getValue();
            if (preference.getKey().equals("working_directory")) {
                value = server.getRoot().getAbsolutePath();
            }
            b.setStringValue(preference.getKey(), server.getOptions().getProperty(preference.getKey(), value));
        }
        return 0;
    }

    /** A server function answering the server options of those names that are set. */
    public static ExecServerFunctionService.Function options(final String... names) {
        return (server, b) -> {
            for (String name : names) {
                String value = server.getOptions().getProperty(name);
                if (value != null) {
                    b.setStringValue(name, value);
                }
            }
            return 0;
        };
    }

    /**
     * The SETTINGS application.
     */
    public static int settings(StubServer server, DataBuffer parameters) {
        for (Enumeration e = parameters.getNameEnumeration(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = parameters.getStringValue(key);
            server.command("option " + key + " " + (value == null ? "" : value));
        }
        return 0;
    }

    public static Integer getPlotterNames(StubServer server, DataBuffer b) {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        b.setIntegerValue("num_values", services.length + 1);
        b.setStringValue("plotter_0", PLOTTER_FILE);
        for (int i = 0; i < services.length; i++) {
            b.setStringValue("plotter_" + (i + 1), services[i].getName());
        }
        return 0;
    }

    public static Integer getProfileList(StubServer server, DataBuffer b) {
        String[] names = new File(server.getRoot(), PROFILES).list();
        if (names == null) {
            names = new String[0];
        }
        names = Arrays.stream(names)
                .filter(n -> new File(new File(server.getRoot(), PROFILES), n).isDirectory())
                .sorted(String.CASE_INSENSITIVE_ORDER).toArray(String[]::new);
        for (String name : names) {
            b.setStringValue(name, name);
        }
        b.setIntegerValue("profiles_size", names.length);
        b.setStringValue("current_profile", currentProfile(server));
        for (int i = 0; i < names.length; i++) {
            b.setStringValue("profile_" + i, names[i]);
        }
        return 0;
    }

    public static Integer setProfile(StubServer server, DataBuffer b) {
        String name = b.getStringValue("profile");
        if (name == null || (name.length() > 0 && !validName(name))) {
            return -1;
        }
        File profiles = new File(server.getRoot(), PROFILES);
        try {
            if (name.length() > 0) {
                new File(profiles, name).mkdirs();
            }
            if ("true".equalsIgnoreCase(b.getStringValue("default"))) {
                profiles.mkdirs();
                Files.write(new File(profiles, DEFAULT_PROFILE).toPath(), name.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            server.log("ExecServerFunction", "error", "SetProfile " + name + ": " + e);
            return -1;
        }
        synchronized (CURRENT_PROFILE) {
            CURRENT_PROFILE.put(server, name);
        }
        return 0;
    }

    public static Integer removeProfile(StubServer server, DataBuffer b) {
        String name = b.getStringValue("profile");
        if (name == null || !validName(name)) {
            return -1;
        }
        File folder = new File(new File(server.getRoot(), PROFILES), name);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        folder.delete();
        synchronized (CURRENT_PROFILE) {
            if (name.equals(CURRENT_PROFILE.get(server))) {
                CURRENT_PROFILE.put(server, "");
            }
        }
        return 0;
    }

    /**
     * @return the profile set last, else the default profile, else "".
     */
    private static String currentProfile(StubServer server) {
        synchronized (CURRENT_PROFILE) {
            String current = CURRENT_PROFILE.get(server);
            if (current != null) {
                return current;
            }
        }
        File file = new File(new File(server.getRoot(), PROFILES), DEFAULT_PROFILE);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * A profile is one folder: a plain name, and not the default profile's file.
     */
    private static boolean validName(String name) {
        return name.length() > 0 && !name.equals(DEFAULT_PROFILE) && !name.startsWith(".")
                && name.matches("[^/\\\\:*?\"<>|.()\\s]+");
    }
}
