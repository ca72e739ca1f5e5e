/*
 * Stand-in for the native server (which can't be had): the server function that loads a
 * GuidoTree (see guido.GuidoTree installTreeLoader), for the ExecServerFunction service of the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * DatabaseTreeStructure: the tree of the database DatabaseHandle, the folder
 * databases/&lt;DatabaseHandle&gt; of the root whose files &lt;table&gt;.csv are its tables (the
 * first line names the fields). It answers DatabaseName, each table as Table(i)_Label and
 * Table(i)_CurrentValue and each of its fields as Table(i)_Field(j)_Label and
 * Table(i)_Field(j)_CurrentValue, with FieldNode "leaf"; rc -1 when there is no such database.
 */
public class TreeFunctions {

    private TreeFunctions() {
    }

    public static Integer databaseTreeStructure(StubServer server, DataBuffer b) {
        String handle = b.getStringValue("DatabaseHandle");
        if (handle == null || handle.length() == 0 || handle.contains("..") || handle.contains("/") || handle.contains("\\")) {
            return -1;
        }
        File folder = new File(new File(server.getRoot(), "databases"), handle);
        File[] files = folder.listFiles();
        if (files == null) {
            return -1;
        }
        Arrays.sort(files);
        b.setStringValue("DatabaseName", handle);
        b.setStringValue("FieldNode", "leaf");
        int i = 0;
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.endsWith(".csv")) {
                continue;
            }
            String table = name.substring(0, name.length() - 4);
            b.setStringValue("Table(" + i + ")_Label", table);
            b.setStringValue("Table(" + i + ")_CurrentValue", table);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String header = in.readLine();
                String[] fields = (header == null) ? new String[0] : header.split(",");
                for (int j = 0; j < fields.length; j++) {
                    b.setStringValue("Table(" + i + ")_Field(" + j + ")_Label", fields[j].trim());
                    b.setStringValue("Table(" + i + ")_Field(" + j + ")_CurrentValue", table + "." + fields[j].trim());
                }
            } catch (IOException e) {
                server.log("ExecServerFunction", "error", file + ": " + e);
            }
            i++;
        }
        return 0;
    }
}
