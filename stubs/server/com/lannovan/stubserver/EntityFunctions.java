/*
 * Stand-in for the native server (which can't be had): the server functions behind the client's
 * entity preview (guido.EntityCache), for the ExecServerFunction service of the stand-in server
 * StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The entity functions of the stand-in server, each a {@link ExecServerFunctionService.Function}.
 * The entities are the files &lt;name&gt;.ent of the root's folder entities, each holding the
 * values of one entity in the DataValue text form, e.g.
 * <code>{use_line="Y", line_colour="red", point_ops={{symbol="+", text="12.5"}}}</code>.
 * <ul>
 * <li>GetEntityNames: the names, sorted, '|' separated (entities).</li>
 * <li>GetEntity: the values of the entity named entity, added to the buffer; rc -1 when there
 * is no such entity or its file doesn't parse.</li>
 * </ul>
 */
public class EntityFunctions {

    private EntityFunctions() {
    }

    private static File folder(StubServer server) {
        return new File(server.getRoot(), "entities");
    }

    public static Integer getEntityNames(StubServer server, DataBuffer b) {
        List<String> names = new ArrayList<String>();
        File[] files = folder(server).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".ent")) {
                    names.add(file.getName().substring(0, file.getName().length() - 4));
                }
            }
        }
        b.setStringValue("entities", String.join("|", names));
        return 0;
    }

    public static Integer getEntity(StubServer server, DataBuffer b) {
        String name = b.getStringValue("entity");
        if (name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            return -1;
        }
        File file = new File(folder(server), name + ".ent");
        if (!file.isFile()) {
            return -1;
        }
        try {
            DataValue entity = DataValue.parseString(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (!entity.isAggregate()) {
                return -1;
            }
            Iterator it = entity.getValues();
            while (it.hasNext()) {
                DataValue value = (DataValue) it.next();
                b.setValue(value.getName(), value.getValue());
            }
        } catch (Exception e) {
            server.log("ExecServerFunction", "error", "entity " + name + ": " + e);
            return -1;
        }
        return 0;
    }
}
