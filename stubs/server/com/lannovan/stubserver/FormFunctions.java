/*
 * Stand-in for the native server (which can't be had): the server functions behind the client's
 * forms (field defaults manager, font/pen/colour lists, database and attribute browsers), for the
 * ExecServerFunction service of the stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The form functions of the stand-in server, each a {@link ExecServerFunctionService.Function}.
 * <ul>
 * <li>Field defaults: a field is known by function_name, form_name, table, table_row and
 * field_name. SaveFormValue keeps its last values (newest first, at most 10), SetDefaultType its
 * default type (0 last value if blank, 1 last value, 2 constant, 3 application) and constant;
 * GetLastValues answers them (num_vals, last_i, type, constant) and GetFieldDefaultValue the
 * default its type gives ("APPLICATION": leave the value).</li>
 * <li>GetFontList: this machine's font families, '|' separated. GetPenList: a pen of each basic
 * colour, "colour;name" pairs ';' separated. ColourColours: red, green, blue (0..1) of a Java
 * colour name (any case, "grey" for "gray", spaces for '_') or of "r=.. g=.. b=..".</li>
 * <li>The database browsers read the folder databases/&lt;DatabaseHandle&gt; of the root: each
 * file &lt;table&gt;.csv is a table whose first line names its fields. DatabaseTableBrowser
 * answers the tables (TableName), TableFieldBrowser the fields of TableName (FieldName),
 * ColumnValueBrowser the values of ColumnName (value), at most 100 with LimitRecords "true".</li>
 * <li>DatabaseTableQuery answers a page of the records of TableName that meet the Query rows
 * ("column\noperator\nvalue", operators = &lt;&gt; != &lt; &gt; &lt;= &gt;= like with %): RowCount
 * (all matching), RecordIds (the records' line numbers after the header) and Values (the Columns
 * of each record of the page, row by row). DatabaseTableUpdate writes back the Values of the
 * RecordIds (-1 adds a record) and deletes the DeletedRecords.</li>
 * <li>GetAttributeValueList: the block model attributes of the root's blockmodel/attributes.txt
 * (lines "name type"), those of the types asked for in AttributeTypes or all (attribute).</li>
 * </ul>
 */
public class FormFunctions {

    private static final int LAST_VALUES = 10;
    private static final int TYPE_LAST_IF_BLANK = 0;
    private static final int TYPE_LAST = 1;
    private static final int TYPE_CONSTANT = 2;
    private static final int TYPE_APPLICATION = 3;
    private static final int LIMITED_RECORDS = 100;

    /** What the server keeps of a field. */
    private static class Field {
        final List<String> lastValues = new ArrayList<String>();
        int type = TYPE_APPLICATION;
        String constant = "";
    }

    private static final Map<String, Field> FIELDS = new ConcurrentHashMap<String, Field>();

    private FormFunctions() {
    }

    private static Field field(DataBuffer b) {
        String key = b.getStringValue("function_name") + "|" + b.getStringValue("form_name") + "|"
            + b.getStringValue("table") + "|" + b.getStringValue("table_row") + "|"
            + b.getStringValue("field_name");
        return FIELDS.computeIfAbsent(key, k -> new Field());
    }

    public static Integer saveFormValue(StubServer server, DataBuffer b) {
        String value = b.getStringValue("value");
        if (value == null) {
            return -1;
        }
        Field f = field(b);
        synchronized (f) {
            f.lastValues.remove(value);
            f.lastValues.add(0, value);
            while (f.lastValues.size() > LAST_VALUES) {
                f.lastValues.remove(LAST_VALUES);
            }
        }
        return 0;
    }

    public static Integer setDefaultType(StubServer server, DataBuffer b) {
        Integer type = b.getIntegerValue("type");
        if (type == null || type < TYPE_LAST_IF_BLANK || type > TYPE_APPLICATION) {
            return -1;
        }
        Field f = field(b);
        synchronized (f) {
            f.type = type;
            if (b.getStringValue("constant") != null) {
                f.constant = b.getStringValue("constant");
            }
        }
        return 0;
    }

    public static Integer getLastValues(StubServer server, DataBuffer b) {
        Field f = field(b);
        synchronized (f) {
            b.setIntegerValue("num_vals", f.lastValues.size());
            for (int i = 0; i < f.lastValues.size(); i++) {
                b.setStringValue("last_" + i, f.lastValues.get(i));
            }
            b.setIntegerValue("type", f.type);
            if (f.type == TYPE_CONSTANT) {
                b.setStringValue("constant", f.constant);
            }
        }
        return 0;
    }

    public static Integer getFieldDefaultValue(StubServer server, DataBuffer b) {
        Field f = field(b);
        String result = "APPLICATION";
        synchronized (f) {
            String current = b.getStringValue("current_value");
            boolean blank = current == null || current.trim().length() == 0;
            if (f.type == TYPE_CONSTANT) {
                result = f.constant;
            } else if (!f.lastValues.isEmpty()
                    && (f.type == TYPE_LAST || (f.type == TYPE_LAST_IF_BLANK && blank))) {
                result = f.lastValues.get(0);
            }
        }
        b.setStringValue("default", result);
        return 0;
    }

    public static Integer getFontList(StubServer server, DataBuffer b) {
        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        b.setStringValue("fonts", String.join("|", families));
        return 0;
    }

    private static final String[] PEN_COLOURS = { "black", "red", "green", "blue", "yellow", "magenta", "cyan", "white" };

    public static Integer getPenList(StubServer server, DataBuffer b) {
        StringBuilder pens = new StringBuilder();
        for (String name : PEN_COLOURS) {
            Color c = colour(name);
            if (pens.length() > 0) {
                pens.append(';');
            }
            pens.append(String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue())).append(';').append(name);
        }
        b.setStringValue("pens", pens.toString());
        return 0;
    }

    private static final Pattern RGB = Pattern.compile(
        "\\s*r\\s*=\\s*([0-9.]+)\\s*,?\\s*g\\s*=\\s*([0-9.]+)\\s*,?\\s*b\\s*=\\s*([0-9.]+)\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * @return the Java colour of that name, or null
     */
    private static Color colour(String name) {
        String field = name.trim().toUpperCase().replace("GREY", "GRAY").replace(' ', '_');
        try {
            Object value = Color.class.getField(field).get(null);
            return (value instanceof Color) ? (Color) value : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static Integer colourColours(StubServer server, DataBuffer b) {
        String name = b.getStringValue("colour");
        if (name == null) {
            return -1;
        }
        Matcher m = RGB.matcher(name);
        if (m.matches()) {
            b.setRealValue("red", Double.parseDouble(m.group(1)));
            b.setRealValue("green", Double.parseDouble(m.group(2)));
            b.setRealValue("blue", Double.parseDouble(m.group(3)));
            return 0;
        }
        Color c = colour(name);
        if (c == null) {
            return -1;
        }
        b.setRealValue("red", c.getRed() / 255.0);
        b.setRealValue("green", c.getGreen() / 255.0);
        b.setRealValue("blue", c.getBlue() / 255.0);
        return 0;
    }

    /**
     * @return the folder of the database, or null when the handle names none (or leaves the root)
     */
    private static File database(StubServer server, DataBuffer b) {
        String handle = b.getStringValue("DatabaseHandle");
        if (handle == null || handle.contains("..") || handle.contains("/") || handle.contains("\\")) {
            return null;
        }
        File folder = new File(new File(server.getRoot(), "databases"), handle);
        return folder.isDirectory() ? folder : null;
    }

    /**
     * @return the lines of the table's file split into fields, header first; null when there is
     *      no such table or it can't be read
     */
    private static List<String[]> table(StubServer server, DataBuffer b) {
        File folder = database(server, b);
        String table = b.getStringValue("TableName");
        if (folder == null || table == null || table.contains("..") || table.contains("/") || table.contains("\\")) {
            return null;
        }
        File file = new File(folder, table + ".csv");
        if (!file.isFile()) {
            return null;
        }
        List<String[]> lines = new ArrayList<String[]>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().length() > 0) {
                    lines.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            server.log("ExecServerFunction", "error", file + ": " + e);
            return null;
        }
        return lines.isEmpty() ? null : lines;
    }

    public static Integer databaseTableBrowser(StubServer server, DataBuffer b) {
        File folder = database(server, b);
        if (folder == null) {
            return -1;
        }
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(".csv")) {
                String name = file.getName();
                b.setStringValue("TableName(-1)", name.substring(0, name.length() - 4));
            }
        }
        return 0;
    }

    public static Integer tableFieldBrowser(StubServer server, DataBuffer b) {
        List<String[]> lines = table(server, b);
        if (lines == null) {
            return -1;
        }
        for (String field : lines.get(0)) {
            b.setStringValue("FieldName(-1)", field.trim());
        }
        return 0;
    }

    public static Integer columnValueBrowser(StubServer server, DataBuffer b) {
        List<String[]> lines = table(server, b);
        if (lines == null) {
            return -1;
        }
        String column = b.getStringValue("ColumnName");
        int index = -1;
        String[] header = lines.get(0);
        for (int i = 0; i < header.length; i++) {
            if (header[i].trim().equalsIgnoreCase(column)) {
                index = i;
            }
        }
        if (index < 0) {
            return -1;
        }
        int limit = "true".equals(b.getStringValue("LimitRecords")) ? LIMITED_RECORDS : Integer.MAX_VALUE;
        for (int row = 1; row < lines.size() && row <= limit; row++) {
            String[] fields = lines.get(row);
            b.setStringValue("value(-1)", index < fields.length ? fields[index].trim() : "");
        }
        return 0;
    }

    /**
     * @return the strings of the list value of the key, empty when there is none
     */
    private static List<String> list(DataBuffer b, String key) {
        List<String> result = new ArrayList<String>();
        DataValue value = b.getValue(key);
        if (value != null && value.isAggregate()) {
            Iterator values = value.getValues();
            while (values.hasNext()) {
                result.add(((DataValue) values.next()).getStringValue());
            }
        }
        return result;
    }

    /**
     * @return the index of the field in the header, or -1
     */
    private static int fieldIndex(String[] header, String name) {
        for (int i = 0; i < header.length; i++) {
            if (header[i].trim().equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return whether the value meets the condition; numbers compare as numbers
     */
    private static boolean meets(String value, String operator, String wanted) {
        int order;
        try {
            order = Double.compare(Double.parseDouble(value.trim()), Double.parseDouble(wanted.trim()));
        } catch (NumberFormatException e) {
            order = value.trim().compareToIgnoreCase(wanted.trim());
        }
        switch (operator.trim().toLowerCase()) {
        case "=": return order == 0;
        case "<>": case "!=": return order != 0;
        case "<": return order < 0;
        case ">": return order > 0;
        case "<=": return order <= 0;
        case ">=": return order >= 0;
        case "like":
            return value.trim().toLowerCase().matches(Pattern.quote(wanted.trim().toLowerCase()).replace("%", "\\E.*\\Q"));
        default: return false;
        }
    }

    public static Integer databaseTableQuery(StubServer server, DataBuffer b) {
        List<String[]> lines = table(server, b);
        if (lines == null) {
            return -1;
        }
        String[] header = lines.get(0);
        List<Integer> columns = new ArrayList<Integer>();
        for (String column : list(b, "Columns")) {
            columns.add(fieldIndex(header, column));
        }
        List<String[]> conditions = new ArrayList<String[]>();
        for (String row : list(b, "Query")) {
            String[] condition = row.split("\n", 3);
            if (condition.length < 3 || fieldIndex(header, condition[0]) < 0) {
                return -1;
            }
            conditions.add(condition);
        }
        Integer first = b.getIntegerValue("FirstRecord");
        Integer count = b.getIntegerValue("NumRecords");
        int from = (first == null) ? 0 : first;
        int to = from + ((count == null) ? Integer.MAX_VALUE - from : count);
        int matching = 0;
        for (int record = 0; record + 1 < lines.size(); record++) {
            String[] fields = lines.get(record + 1);
            boolean meetsAll = true;
            for (String[] condition : conditions) {
                int i = fieldIndex(header, condition[0]);
                meetsAll &= meets(i < fields.length ? fields[i] : "", condition[1], condition[2]);
            }
            if (!meetsAll) {
                continue;
            }
            if (matching >= from && matching < to) {
                b.setIntegerValue("RecordIds(-1)", record);
                for (int i : columns) {
                    b.setStringValue("Values(-1)", (i >= 0 && i < fields.length) ? fields[i].trim() : "");
                }
            }
            matching++;
        }
        b.setIntegerValue("RowCount", matching);
        return 0;
    }

    public static Integer databaseTableUpdate(StubServer server, DataBuffer b) {
        List<String[]> lines = table(server, b);
        if (lines == null) {
            return -1;
        }
        String[] header = lines.get(0);
        List<Integer> columns = new ArrayList<Integer>();
        for (String column : list(b, "Columns")) {
            columns.add(fieldIndex(header, column));
        }
        List<String> ids = list(b, "RecordIds");
        List<String> values = list(b, "Values");
        if (values.size() != ids.size() * columns.size()) {
            return -1;
        }
        List<String[]> records = new ArrayList<String[]>(lines.subList(1, lines.size()));
        for (int r = 0; r < ids.size(); r++) {
            int id = Integer.parseInt(ids.get(r).trim());
            String[] fields;
            if (id < 0) {
                fields = new String[header.length];
                java.util.Arrays.fill(fields, "");
                records.add(fields);
            } else if (id < records.size()) {
                fields = java.util.Arrays.copyOf(records.get(id), header.length);
                records.set(id, fields);
            } else {
                return -1;
            }
            for (int c = 0; c < columns.size(); c++) {
                if (columns.get(c) >= 0) {
                    fields[columns.get(c)] = values.get(r * columns.size() + c).replace(",", " ");
                }
            }
        }
        List<Integer> deleted = new ArrayList<Integer>();
        for (String id : list(b, "DeletedRecords")) {
            deleted.add(Integer.valueOf(id.trim()));
        }
        deleted.sort(java.util.Collections.reverseOrder());
        for (int id : deleted) {
            if (id >= 0 && id < records.size()) {
                records.remove(id);
            }
        }
        File file = new File(database(server, b), b.getStringValue("TableName") + ".csv");
        try (java.io.PrintWriter out = new java.io.PrintWriter(file, "UTF-8")) {
            out.println(String.join(",", header));
            for (String[] fields : records) {
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i] == null) {
                        fields[i] = "";
                    }
                }
                out.println(String.join(",", fields));
            }
        } catch (IOException e) {
            server.log("ExecServerFunction", "error", file + ": " + e);
            return -1;
        }
        return 0;
    }

    public static Integer getAttributeValueList(StubServer server, DataBuffer b) {
        Set<String> types = new LinkedHashSet<String>();
        for (String type : list(b, "AttributeTypes")) {
            types.add(type.toLowerCase());
        }
        File file = new File(new File(server.getRoot(), "blockmodel"), "attributes.txt");
        if (!file.isFile()) {
            return -1;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split("\\s+");
                if (words[0].length() > 0 && (types.isEmpty()
                        || (words.length > 1 && types.contains(words[1].toLowerCase())))) {
                    b.setStringValue("attribute(-1)", words[0]);
                }
            }
        } catch (IOException e) {
            server.log("ExecServerFunction", "error", file + ": " + e);
            return -1;
        }
        return 0;
    }
}
