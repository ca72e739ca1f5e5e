/*
 * Stand-in for the native server (which can't be had): the server functions and applications
 * behind the client's navigator, file pickers, planes tree and hub (a file-management server,
 * played here plainly), for the ExecServerFunction and SSIGUI services of the stand-in server
 * StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Stream;

/**
 * The file side of the stand-in server. The server's file system is its root folder; a path is
 * an absolute path under the root, or one relative to the work directory, which starts as the
 * root. Paths outside the root are refused.
 * <ul>
 * <li>SetCurrentWorkingDirectory (dir) makes a folder the work directory and reports it as the
 * status <code>cwd</code> (the root, the work directory at the start, isn't reported then: the
 * navigator would take that report for a rename of its root); GetRelativePath (AbsolutePath) answers RelativePath, the path
 * relative to the work directory when it lies below it, else the path unchanged.</li>
 * <li>GetFileOptions (fileName) answers the shell verbs of a file, "open;edit;print;"
 * (actions); OpenFile (fileName, operation) and ServerShellExploreDir (dir) answer 0 for an
 * existing file or folder: the stand-in has no shell to show them in, so the request is only
 * logged. The application RECALL ANY FILE (file, mode) answers 0 for an existing file.</li>
 * <li>CopyFiles (fileNames, each path followed by ';') puts the files on the server's clipboard
 * (numFiles, status); NumFilesClipboard answers numFiles; PasteFiles (directory, action CUT or
 * COPY) copies or moves them there, folders with their contents, a file that would land on one
 * of the same name getting the name "name - Copy.ext" (quit is "false"); a cut empties the
 * clipboard. DeleteFiles (fileNames) deletes the files, folders with their contents (status 0,
 * or -1 when one could not be deleted).</li>
 * <li>GetFormatPlugins: the server's own string and DTM formats and AutoCAD DXF (nPlugins and
 * name_i, prefix_i, masks_i, types_i, access_i, unknownExtension_i). ConvertFile (fileName,
 * format: a plugin's prefix) writes the strings of a string file (.str) or of the 3D polylines
 * of a DXF file beside it in the plugin's format (the first free name, as a paste gives), and
 * answers its path as outputFile and status 0, or status -1 and the reason as message: the
 * stand-in reads and writes strings only, no DTM.</li>
 * <li>GetAuditTrail (fileName) answers the audit trail of a block model file (.mdl), its lines
 * <code>audit date,user,action</code>: nEntries and date_i, user_i, action_i, or the reason
 * it can't be read as message.</li>
 * <li>The planes are the folder planes of the root, seen by the client as the folder
 * <code>PLANES:\</code>: its type folders (incline sections, plan view, vertical sections) hold
 * series folders holding one file per plane. PlaneTreeStructure (type, optional series)
 * answers nSeries, series_i, nPlanes_i and plane_i_j, sorted by name; the application RENAME
 * PLANE (type, group, optional plane, name) renames the plane, or the series when no plane is
 * given, unless the client's file system has already done so.</li>
 * <li>The hub: the folder hub of the root and all below it are "in the hub". With the option
 * hub_enabled "true", GetFileStatus (hubFile(i), numPaths) answers mappings, "path;status;"
 * for each path and, for a folder, each of its entries: FOLDERINHUB for folders in the hub,
 * LOCALLYUNMODIFIED for files in it, PATHNOTINHUB for the rest; with the hub disabled every path
 * asked for is PATHNOTINHUB. GetSupportedCommands answers the hub commands of the paths
 * (commands), or DOWNLOAD_HUB_COMMAND alone while the option start_using_hub is "Y" (the user
 * has not started using the hub; scripts/StartUsingHub.tcl sets it "N"); EnableHub and
 * DisableHub set the option (sent to the client as the command <code>option</code> does); GetIsHubInstalled answers 0, GetIsHubAvailable 0 while the hub is
 * enabled, GetIsHubBlocked -1 (not blocked); GetCurrentProfile answers the hub's folder as
 * PROFILENAME; HubLocalRefresh is only logged.</li>
 * </ul>
 */
public class FileFunctions {

    /** The planes folder as the client names it. */
    static final String PLANES_ROOT = "PLANES:\\";
    private static final String PLANES_FOLDER = "planes";
    private static final String HUB_FOLDER = "hub";
    private static final String HUB_OPTION = "hub_enabled";

    private static final String SHELL_VERBS = "open;edit;print;";

    /** The format plugins: name, prefix, masks, types, access, unknown extension. */
    private static final String[][] PLUGINS = {
        { "Lannovan strings", "lannovan2str:", "str", "Strings", "readwrite", "false" },
        { "Lannovan DTM", "lannovan2dtm:", "dtm", "3DObjects", "readwrite", "false" },
        { "AutoCAD DXF", "dxf:", "dxf", "Strings 3DObjects", "readwrite", "false" },
    };

    private static final String FOLDER_IN_HUB = "FOLDERINHUB";
    private static final String FILE_IN_HUB = "LOCALLYUNMODIFIED";
    private static final String NOT_IN_HUB = "PATHNOTINHUB";

    /** The work directory of each server, once one has been set. */
    private static final Map<StubServer, File> WORK_DIRECTORIES = new WeakHashMap<StubServer, File>();
    /** The files on the clipboard of each server. */
    private static final Map<StubServer, List<File>> CLIPBOARDS = new WeakHashMap<StubServer, List<File>>();

    private FileFunctions() {
    }

    private static File root(StubServer server) throws IOException {
        return server.getRoot().getCanonicalFile();
    }

    private static File workDirectory(StubServer server) throws IOException {
        synchronized (WORK_DIRECTORIES) {
            File dir = WORK_DIRECTORIES.get(server);
            return (dir != null) ? dir : root(server);
        }
    }

    /**
     * @return the file of the client's path: under the root, or under the planes folder for a
     *      path starting PLANES:\
     * @throws IOException if the path lies outside
     */
    static File file(StubServer server, String path) throws IOException {
        File top;
        File file;
        if (path.startsWith(PLANES_ROOT)) {
            top = new File(root(server), PLANES_FOLDER).getCanonicalFile();
            file = new File(top, path.substring(PLANES_ROOT.length())).getCanonicalFile();
        } else {
            top = root(server);
            file = new File(path);
            if (!file.isAbsolute()) {
                file = new File(workDirectory(server), path);
            }
            file = file.getCanonicalFile();
        }
        for (File f = file; f != null; f = f.getParentFile()) {
            if (f.equals(top)) {
                return file;
            }
        }
        throw new IOException("outside the root folder: " + path);
    }

    /**
     * @return the files of a list of paths each followed by ';'
     */
    private static List<File> files(StubServer server, String list) throws IOException {
        List<File> files = new ArrayList<File>();
        if (list != null) {
            for (String path : list.split(";")) {
                if (path.length() > 0) {
                    files.add(file(server, path));
                }
            }
        }
        return files;
    }

    // ---------------- work directory, relative paths, opening ----------------

    public static Integer setCurrentWorkingDirectory(StubServer server, DataBuffer b) {
        try {
            File dir = file(server, String.valueOf(b.getStringValue("dir")));
            if (!dir.isDirectory()) {
                return -1;
            }
            synchronized (WORK_DIRECTORIES) {
                WORK_DIRECTORIES.put(server, dir);
            }
            StatusItemService.set(server, "cwd", dir.getPath());
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static Integer getRelativePath(StubServer server, DataBuffer b) {
        String path = b.getStringValue("AbsolutePath");
        if (path == null) {
            return -1;
        }
        String relative = path;
        try {
            Path dir = workDirectory(server).toPath();
            Path file = new File(path).getCanonicalFile().toPath();
            if (file.startsWith(dir)) {
                relative = dir.relativize(file).toString();
            }
        } catch (IOException e) {
            // not a path of this machine: left as it is
        }
        b.setStringValue("RelativePath", relative);
        return 0;
    }

    public static Integer getFileOptions(StubServer server, DataBuffer b) {
        String actions = "";
        try {
            if (file(server, String.valueOf(b.getStringValue("fileName"))).isFile()) {
                actions = SHELL_VERBS;
            }
        } catch (IOException e) {
            // no actions for a file outside the root
        }
        b.setStringValue("actions", actions);
        return 0;
    }

    public static Integer openFile(StubServer server, DataBuffer b) {
        return exists(server, b.getStringValue("fileName")) ? 0 : -1;
    }

    public static Integer serverShellExploreDir(StubServer server, DataBuffer b) {
        try {
            return file(server, String.valueOf(b.getStringValue("dir"))).isDirectory() ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The application RECALL ANY FILE. */
    public static int recallAnyFile(StubServer server, DataBuffer p) {
        return exists(server, p.getStringValue("file")) ? 0 : -1;
    }

    private static boolean exists(StubServer server, String path) {
        try {
            return path != null && file(server, path).exists();
        } catch (IOException e) {
            return false;
        }
    }

    // ---------------- clipboard, paste, delete ----------------

    private static List<File> clipboard(StubServer server) {
        synchronized (CLIPBOARDS) {
            List<File> files = CLIPBOARDS.get(server);
            if (files == null) {
                files = new ArrayList<File>();
                CLIPBOARDS.put(server, files);
            }
            return files;
        }
    }

    public static Integer copyFiles(StubServer server, DataBuffer b) {
        List<File> clipboard = clipboard(server);
        synchronized (clipboard) {
            try {
                List<File> files = files(server, b.getStringValue("fileNames"));
                for (File f : files) {
                    if (!f.exists()) {
                        throw new IOException("no file " + f);
                    }
                }
                clipboard.clear();
                clipboard.addAll(files);
                b.setIntegerValue("status", 0);
            } catch (IOException e) {
                server.log("ExecServerFunction", "error", "CopyFiles: " + e.getMessage());
                b.setIntegerValue("status", -1);
            }
            b.setIntegerValue("numFiles", clipboard.size());
        }
        return 0;
    }

    public static Integer numFilesClipboard(StubServer server, DataBuffer b) {
        List<File> clipboard = clipboard(server);
        synchronized (clipboard) {
            b.setIntegerValue("numFiles", clipboard.size());
        }
        return 0;
    }

    public static Integer pasteFiles(StubServer server, DataBuffer b) {
        boolean cut = "CUT".equalsIgnoreCase(b.getStringValue("action"));
        b.setStringValue("quit", "false");
        List<File> clipboard = clipboard(server);
        synchronized (clipboard) {
            try {
                File dir = file(server, String.valueOf(b.getStringValue("directory")));
                if (!dir.isDirectory()) {
                    return -1;
                }
                for (File source : clipboard) {
                    if (cut && dir.equals(source.getParentFile())) {
                        continue;
                    }
                    if (dir.toPath().startsWith(source.toPath())) {
                        throw new IOException(source + " can't go into itself");
                    }
                    Path target = freeName(dir, source.getName());
                    if (cut) {
                        Files.move(source.toPath(), target);
                    } else {
                        copy(source.toPath(), target);
                    }
                }
                if (cut) {
                    clipboard.clear();
                }
                return 0;
            } catch (IOException e) {
                server.log("ExecServerFunction", "error", "PasteFiles: " + e.getMessage());
                return -1;
            }
        }
    }

    /**
     * @return the name in dir, or "name - Copy.ext", "name - Copy (2).ext"... when that is taken
     */
    private static Path freeName(File dir, String name) {
        int dot = name.lastIndexOf('.');
        String stem = (dot > 0) ? name.substring(0, dot) : name;
        String ext = (dot > 0) ? name.substring(dot) : "";
        File target = new File(dir, name);
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, stem + " - Copy" + ((i == 1) ? "" : " (" + i + ")") + ext);
        }
        return target.toPath();
    }

    private static void copy(Path source, Path target) throws IOException {
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, target.resolve(source.relativize(p).toString()), StandardCopyOption.COPY_ATTRIBUTES);
            }
        }
    }

    public static Integer deleteFiles(StubServer server, DataBuffer b) {
        int status = 0;
        try {
            for (File f : files(server, b.getStringValue("fileNames"))) {
                if (f.equals(root(server)) || !delete(f.toPath())) {
                    status = -1;
                }
            }
        } catch (IOException e) {
            server.log("ExecServerFunction", "error", "DeleteFiles: " + e.getMessage());
            status = -1;
        }
        b.setIntegerValue("status", status);
        return 0;
    }

    private static boolean delete(Path path) throws IOException {
        if (!Files.exists(path)) {
            return false;
        }
        try (Stream<Path> paths = Files.walk(path)) {
            for (Path p : paths.sorted(Comparator.reverseOrder()).toArray(Path[]::new)) {
                Files.delete(p);
            }
        }
        return true;
    }

    // ---------------- format plugins ----------------

    public static Integer getFormatPlugins(StubServer server, DataBuffer b) {
        b.setIntegerValue("nPlugins", PLUGINS.length);
        for (int i = 0; i < PLUGINS.length; i++) {
            b.setStringValue("name_" + i, PLUGINS[i][0]);
            b.setStringValue("prefix_" + i, PLUGINS[i][1]);
            b.setStringValue("masks_" + i, PLUGINS[i][2]);
            b.setStringValue("types_" + i, PLUGINS[i][3]);
            b.setStringValue("access_" + i, PLUGINS[i][4]);
            b.setValue("unknownExtension_" + i, Boolean.valueOf(PLUGINS[i][5]));
        }
        return 0;
    }

    // ---------------- conversion, audit trail ----------------

    public static Integer convertFile(StubServer server, DataBuffer b) {
        b.setStringValue("outputFile", "");
        b.setStringValue("message", "");
        b.setIntegerValue("status", -1);
        try {
            File source = file(server, String.valueOf(b.getStringValue("fileName")));
            String[] plugin = null;
            for (String[] p : PLUGINS) {
                if (p[1].equals(b.getStringValue("format"))) {
                    plugin = p;
                }
            }
            if (plugin == null) {
                throw new IOException("no format " + b.getStringValue("format"));
            }
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            String from = (dot > 0) ? name.substring(dot + 1).toLowerCase() : "";
            List<List<double[]>> strings;
            if (from.equals("str")) {
                strings = readStrings(source);
            } else if (from.equals("dxf")) {
                strings = readDxf(source);
            } else {
                throw new IOException("no string format reads " + name);
            }
            Path target = freeName(source.getParentFile(), ((dot > 0) ? name.substring(0, dot) : name) + "." + plugin[2]);
            if (plugin[2].equals("str")) {
                writeStrings(target, name, strings);
            } else if (plugin[2].equals("dxf")) {
                writeDxf(target, strings);
            } else {
                throw new IOException("strings can't be written as " + plugin[0]);
            }
            b.setStringValue("outputFile", target.toString());
            b.setIntegerValue("status", 0);
        } catch (IOException | RuntimeException e) {
            b.setStringValue("message", String.valueOf(e.getMessage()));
        }
        return 0;
    }

    /**
     * @return the strings of a string file, each a list of points {string number, y, x, z}: after
     *      the header and axis lines come records "string,y,x,z[,description]", string 0 ending a
     *      string and the record "0,0.000,0.000,0.000,END" the file
     */
    private static List<List<double[]>> readStrings(File f) throws IOException {
        List<List<double[]>> strings = new ArrayList<List<double[]>>();
        List<double[]> string = null;
        List<String> lines = Files.readAllLines(f.toPath());
        for (String line : lines.subList(Math.min(2, lines.size()), lines.size())) {
            String[] v = line.split(",");
            if (v.length < 4) {
                continue;
            }
            int number = (int) Double.parseDouble(v[0].trim());
            if (number == 0) {
                string = null;
                if (v.length > 4 && v[4].trim().equals("END")) {
                    break;
                }
            } else {
                if (string == null || string.get(0)[0] != number) {
                    string = new ArrayList<double[]>();
                    strings.add(string);
                }
                string.add(new double[] { number, Double.parseDouble(v[1].trim()),
                    Double.parseDouble(v[2].trim()), Double.parseDouble(v[3].trim()) });
            }
        }
        return strings;
    }

    private static void writeStrings(Path target, String from, List<List<double[]>> strings) throws IOException {
        String name = target.getFileName().toString();
        StringBuilder text = new StringBuilder(name.substring(0, name.lastIndexOf('.')));
        text.append(',').append(new SimpleDateFormat("dd-MMM-yy", Locale.ENGLISH).format(new Date()));
        text.append(",,converted from ").append(from).append("\n0,0.000,0.000,0.000,\n");
        for (List<double[]> string : strings) {
            for (double[] p : string) {
                text.append(String.format(Locale.ROOT, "%d,%.3f,%.3f,%.3f,\n", (int) p[0], p[1], p[2], p[3]));
            }
            text.append("0,0.000,0.000,0.000,\n");
        }
        text.append("0,0.000,0.000,0.000,END\n");
        Files.write(target, text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return the 3D polylines of the entities of a DXF file as strings, each numbered by its
     *      layer when that is a number, else by its place
     */
    private static List<List<double[]>> readDxf(File f) throws IOException {
        List<List<double[]>> strings = new ArrayList<List<double[]>>();
        List<double[]> string = null;
        double[] point = null;
        int number = 0;
        List<String> lines = Files.readAllLines(f.toPath());
        for (int i = 0; i + 1 < lines.size(); i += 2) {
            int code = Integer.parseInt(lines.get(i).trim());
            String value = lines.get(i + 1).trim();
            if (code == 0) {
                point = null;
                if (value.equals("POLYLINE")) {
                    string = new ArrayList<double[]>();
                    strings.add(string);
                    number = strings.size();
                } else if (value.equals("VERTEX") && string != null) {
                    point = new double[] { number, 0, 0, 0 };
                    string.add(point);
                } else if (value.equals("SEQEND")) {
                    string = null;
                }
            } else if (code == 8 && string != null && point == null && value.matches("[1-9][0-9]*")) {
                number = Integer.parseInt(value);
            } else if (point != null && (code == 10 || code == 20 || code == 30)) {
                point[(code == 10) ? 2 : (code == 20) ? 1 : 3] = Double.parseDouble(value);
            }
        }
        strings.removeIf(List::isEmpty);
        return strings;
    }

    /** Writes each string as a 3D polyline on the layer of its number. */
    private static void writeDxf(Path target, List<List<double[]>> strings) throws IOException {
        StringBuilder text = new StringBuilder("0\nSECTION\n2\nENTITIES\n");
        for (List<double[]> string : strings) {
            String layer = String.valueOf((int) string.get(0)[0]);
            text.append("0\nPOLYLINE\n8\n").append(layer).append("\n66\n1\n70\n8\n");
            for (double[] p : string) {
                text.append("0\nVERTEX\n8\n").append(layer).append(String.format(Locale.ROOT,
                    "\n10\n%.3f\n20\n%.3f\n30\n%.3f\n70\n32\n", p[2], p[1], p[3]));
            }
            text.append("0\nSEQEND\n8\n").append(layer).append('\n');
        }
        text.append("0\nENDSEC\n0\nEOF\n");
        Files.write(target, text.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Integer getAuditTrail(StubServer server, DataBuffer b) {
        int n = 0;
        b.setStringValue("message", "");
        try {
            for (String line : Files.readAllLines(file(server, String.valueOf(b.getStringValue("fileName"))).toPath())) {
                if (line.startsWith("audit ")) {
                    String[] f = line.substring(6).split(",", 3);
                    b.setStringValue("date_" + n, f[0].trim());
                    b.setStringValue("user_" + n, (f.length > 1) ? f[1].trim() : "");
                    b.setStringValue("action_" + n, (f.length > 2) ? f[2].trim() : "");
                    n++;
                }
            }
        } catch (IOException e) {
            b.setStringValue("message", "can't read " + b.getStringValue("fileName") + ": " + e.getMessage());
        }
        b.setIntegerValue("nEntries", n);
        return 0;
    }

    // ---------------- planes ----------------

    /**
     * @return the folder of the type, matched ignoring case as the planes tree does, or null
     */
    private static File typeFolder(StubServer server, String type) throws IOException {
        File[] types = new File(root(server), PLANES_FOLDER).listFiles(File::isDirectory);
        if (type != null && types != null) {
            for (File f : types) {
                if (f.getName().equalsIgnoreCase(type)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static File[] sorted(File[] files) {
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    public static Integer planeTreeStructure(StubServer server, DataBuffer b) {
        try {
            File type = typeFolder(server, b.getStringValue("type"));
            if (type == null) {
                return -1;
            }
            String only = b.getStringValue("series");
            File[] series = (only != null) ? new File[] { new File(type, only) } : sorted(type.listFiles(File::isDirectory));
            b.setIntegerValue("nSeries", series.length);
            for (int i = 0; i < series.length; i++) {
                File[] planes = sorted(series[i].listFiles(File::isFile));
                b.setStringValue("series_" + i, series[i].getName());
                b.setIntegerValue("nPlanes_" + i, planes.length);
                for (int j = 0; j < planes.length; j++) {
                    b.setStringValue("plane_" + i + "_" + j, planes[j].getName());
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The application RENAME PLANE. */
    public static int renamePlane(StubServer server, DataBuffer p) {
        try {
            File type = typeFolder(server, p.getStringValue("type"));
            String group = p.getStringValue("group");
            String plane = p.getStringValue("plane");
            String name = p.getStringValue("name");
            if (type == null || group == null || name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
                return -1;
            }
            File from = (plane == null) ? new File(type, group) : new File(new File(type, group), plane);
            File to = new File(from.getParentFile(), name);
            if (to.exists()) {
                return 0;
            }
            return (from.exists() && from.renameTo(to)) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    // ---------------- hub ----------------

    private static boolean hubEnabled(StubServer server) {
        return "true".equals(server.getOptions().getProperty(HUB_OPTION));
    }

    private static boolean inHub(StubServer server, File f) throws IOException {
        return f.toPath().startsWith(new File(root(server), HUB_FOLDER).getCanonicalFile().toPath());
    }

    private static String hubStatus(StubServer server, File f) throws IOException {
        if (!inHub(server, f)) {
            return NOT_IN_HUB;
        }
        return f.isDirectory() ? FOLDER_IN_HUB : FILE_IN_HUB;
    }

    /**
     * @return the paths hubFile(0).. of the buffer, numPaths of them
     */
    private static List<String> hubPaths(DataBuffer b) {
        List<String> paths = new ArrayList<String>();
        Integer n = b.getIntegerValue("numPaths");
        for (int i = 0; n != null && i < n; i++) {
            String path = b.getStringValue("hubFile(" + i + ")");
            if (path != null) {
                paths.add(path);
            }
        }
        return paths;
    }

    public static Integer getFileStatus(StubServer server, DataBuffer b) {
        StringBuilder mappings = new StringBuilder();
        for (String path : hubPaths(b)) {
            String status = NOT_IN_HUB;
            File[] entries = new File[0];
            try {
                File f = file(server, path);
                if (hubEnabled(server)) {
                    status = hubStatus(server, f);
                    entries = sorted(f.listFiles());
                }
                mappings.append(path).append(';').append(status).append(';');
                for (File entry : entries) {
                    mappings.append(entry.getPath()).append(';').append(hubStatus(server, entry)).append(';');
                }
            } catch (IOException e) {
                mappings.append(path).append(';').append(NOT_IN_HUB).append(';');
            }
        }
        b.setStringValue("mappings", mappings.toString());
        return 0;
    }

    public static Integer getSupportedCommands(StubServer server, DataBuffer b) {
        String commands = "";
        if ("Y".equalsIgnoreCase(server.getOptions().getProperty("start_using_hub"))) {
            b.setStringValue("commands", "DOWNLOAD_HUB_COMMAND");
            return 0;
        }
        try {
            List<String> paths = hubPaths(b);
            boolean allInHub = !paths.isEmpty();
            boolean allFiles = !paths.isEmpty();
            for (String path : paths) {
                File f = file(server, path);
                allInHub &= inHub(server, f);
                allFiles &= f.isFile();
            }
            if (allInHub && allFiles) {
                commands = "UPLOAD_CHANGES_COMMAND;DOWNLOAD_LATEST_COMMAND;LOCK_COMMAND;UNLOCK_COMMAND;"
                    + "REFRESH_COMMAND;VIEW_VERSION_HISTORY_COMMAND;DELETE_LOCAL_AND_HUB_COMMAND";
            } else if (paths.size() == 1 && allInHub) {
                commands = "UPLOAD_CHANGES_COMMAND;DOWNLOAD_NEW_COMMAND;REFRESH_COMMAND;DETACH_COMMAND;"
                    + "CHANGE_SETTINGS_COMMAND";
            } else if (paths.size() == 1 && !allFiles) {
                commands = "ADD_FOLDER_TO_HUB_COMMAND;CHANGE_SETTINGS_COMMAND";
            }
        } catch (IOException e) {
            // no commands for paths outside the root
        }
        b.setStringValue("commands", commands);
        return 0;
    }

    public static Integer enableHub(StubServer server, DataBuffer b) {
        server.command("option " + HUB_OPTION + " true");
        return 0;
    }

    public static Integer disableHub(StubServer server, DataBuffer b) {
        server.command("option " + HUB_OPTION + " false");
        return 0;
    }

    public static Integer getIsHubAvailable(StubServer server, DataBuffer b) {
        return hubEnabled(server) ? 0 : -1;
    }

    public static Integer getCurrentProfile(StubServer server, DataBuffer b) {
        b.setStringValue("PROFILENAME", HUB_FOLDER);
        return 0;
    }
}
