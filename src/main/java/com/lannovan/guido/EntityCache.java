/*
 * Fetches entity names and entity values from the server on first request and keeps them in one
 * shared instance. getEntityNames and getEntity each call a server function through a fresh data
 * buffer, keep the answer only when the call returns zero or more, and return what they kept.
 * clearCache drops the instance, so the next getCache starts with nothing kept.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.util.TimedOutException;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The entities the server knows, by name, for the entity browser fields and the entity chooser.
 * The names come from the server function GetEntityNames (entities, '|' separated); an entity's
 * values from GetEntity (entity = its name), whose reply is the buffer the entity previewer
 * draws. Both are asked for once and kept until clearCache. One cache serves the client.
 */
public class EntityCache {

    private static EntityCache cache = null;

    private Vector<String> names = null;
    private HashMap<String, DataBuffer> entities = new HashMap<String, DataBuffer>();

    private EntityCache() {
    }

    public static synchronized EntityCache getCache() {
        if (cache == null) {
            cache = new EntityCache();
        }
        return cache;
    }

    /**
     * Drops what the server said; the next getCache asks again.
     */
    public static synchronized void clearCache() {
        cache = null;
    }

    /**
     * @return the entity names in the server's order; empty when the server doesn't answer, in which
     *         case it is asked again next time
     */
    public synchronized Vector<String> getEntityNames() {
        // names stays null after a failure or a timeout, so only a successful answer stops later
        // calls from asking the server again.
        if (names == null) {
            Vector<String> list = new Vector<String>();
            DataBuffer buffer = ClientManager.getDataBufferFactory().create();
            try {
                if (ExecServerFunction.exec("GetEntityNames", buffer) < 0) {
                    return list;
                }
            } catch (TimedOutException e) {
                Messager.debug("EntityCache: GetEntityNames timed out");
                return list;
            }
            String result = buffer.getStringValue("entities");
            if (result != null) {
                // A missing or empty entities value gives an empty list, which is still kept after
                // a successful call.
                StringTokenizer tokens = new StringTokenizer(result, "|");
                while (tokens.hasMoreTokens()) {
                    list.add(tokens.nextToken());
                }
            }
            names = list;
        }
        // A copy is returned so that callers cannot change the kept list.
        return new Vector<String>(names);
    }

    /**
     * @return the values of the named entity; an empty buffer when the server doesn't know it or
     *         doesn't answer (only a known entity is kept)
     */
    public synchronized DataBuffer getEntity(String name) {
        DataBuffer entity = entities.get(name);
        if (entity == null) {
            entity = ClientManager.getDataBufferFactory().create();
            entity.setStringValue("entity", name);
            try {
                // The request buffer also carries the reply; it is cached only after a call that
                // returns zero or more.
                if (ExecServerFunction.exec("GetEntity", entity) >= 0) {
                    entities.put(name, entity);
                } else {
                    Messager.debug("EntityCache: no entity " + name);
                    // A failed name is not kept, so the server is asked again on the next call for
                    // it.
                    entity = new DataBuffer();
                }
            } catch (TimedOutException e) {
                Messager.debug("EntityCache: GetEntity " + name + " timed out");
                entity = new DataBuffer();
            }
        }
        return entity;
    }
}
