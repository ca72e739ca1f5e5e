package com.lannovan.guido.navtree;

import com.lannovan.client.ClientManager;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.data.DataValue;
import com.lannovan.gui.Messager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Node of the planes tree. Nodes with a role are the root or a type folder; static maps are shared
 * by every instance.
 */
public class PlanesTreeNode extends NavTreeNode {

    protected String navNodeRole;
    /**
     * Series folder File to its list of plane names. Its null state marks the first load.
     */
    protected static TreeMap planesWithinSeries;
    protected static TreeMap typeNodes; // type nodes for incline sections, plan view and vertical sections

    public PlanesTreeNode(File value, String role) {
        super(value);
        this.navNodeRole = role;
    }

    public PlanesTreeNode(File value) {
        super(value);
    }

    @Override
    public String toString() {
        // A role overrides the file name as display text, so type nodes show the requested name.
        // equals and hashCode rely on this text.
        if (navNodeRole != null && !navNodeRole.isEmpty()) {
            return navNodeRole;
        }
        File f = (File) getUserObject();
        if (f == null) {
            return "";
        }
        return f.getName();
    }

    @Override
    public boolean getAllowsChildren() {
        // Role nodes always allow children, even before anything is loaded.
        if (navNodeRole != null && !navNodeRole.isEmpty()) {
            return true;
        }
        return super.getAllowsChildren();
    }

    @Override
    protected void loadChildren() {
        this.childrenValid = true;

        // First time this is created (first time under the project node) scan the hard drive to build the basic structure
        Boolean firstLoad = planesWithinSeries == null;
        // navNodeRole must be set here; only the root and type nodes load children this way.
        if (navNodeRole.equals("root")) {
            // Load the root node (ie. PLANES folder) by adding the three type nodes
            // then give up.
            if (firstLoad) {
                // The type nodes are added once per root. Later loads invalidate them so they
                // reload when expanded.
                planesWithinSeries = new TreeMap();
                typeNodes = new TreeMap();

                File rootDir = (File) getUserObject();
                // rootDir must be a directory so the array is not null.
                File absFiles[] = rootDir.listFiles();

                // add the three under the root
                addTypeWithMatchingFile(absFiles, "incline sections");
                addTypeWithMatchingFile(absFiles, "plan view");
                addTypeWithMatchingFile(absFiles, "vertical sections");
                
            } else {
                // just invalidate all type nodes, so they reload themselves when expanded by user
                Iterator it = Collections.list(children()).iterator();
                while (it.hasNext()) {
                    PlanesTreeNode typeNode = (PlanesTreeNode)it.next();
                    typeNode.invalidate();
                }
                // A root that has no type nodes yet adds its own.
                if (getChildCount() == 0) {
                    File absFiles[] = ((File) getUserObject()).listFiles();
                    addTypeWithMatchingFile(absFiles, "incline sections");
                    addTypeWithMatchingFile(absFiles, "plan view");
                    addTypeWithMatchingFile(absFiles, "vertical sections");
                }
            }
        } else {
            // We need to know the type (incline...) and the actual series/plane folder names.
            // The series and planes within are stored in planesWithinSeries, keyed on the series folder.

            // First read the correct type folder and read the series folders within it.
            File typeRoot = (File) getUserObject();
            File seriesDirsInType[] = typeRoot.listFiles();

            // Server errors give an empty map, so this node ends up with no children. TreeMap keys
            // keep series sorted by name.
            TreeMap planesForType = getPlanesFromServer(this.navNodeRole);
            removeAllChildren();
            Iterator i = planesForType.keySet().iterator();
            while(i.hasNext()) {
                String seriesName = (String)i.next();
                File seriesDir = fileMatchingName(seriesDirsInType, seriesName);
                // A series listed by the server without a matching folder is skipped.
                if (null != seriesDir) {
                    planesWithinSeries.put(seriesDir, planesForType.get(seriesName));
                    add(new PlanesTreeSeriesNode(seriesDir));
                }                
            }
        }
    }

    // Returns the TreeMap of { seriesName -> { planeNames } }
    protected TreeMap getPlanesFromServer(String typeName) {

        DataBuffer buffer = ClientManager.getDataBufferFactory().create();
        buffer.setStringValue("type", typeName);
        TreeMap ret = new TreeMap();

        try {
            if (ExecServerFunction.exec("PlaneTreeStructure", buffer) >= 0) {
                String seriesKey, planesCountKey;
                
                DataValue di = buffer.getValue("nSeries");
                int numSeries = 0;
                // A missing or non-positive count returns an empty map. Keys for series 1 with two
                // planes are series_1, nPlanes_1, plane_1_0 and plane_1_1.
                if (di != null && (numSeries = di.getIntegerValue()) > 0) {
                    for(int si = 0; si < numSeries; si++) {
                        seriesKey = String.format("series_%d", si);
                        planesCountKey = String.format("nPlanes_%d", si);
                        DataValue seriesVal = buffer.getValue(seriesKey);
                        if (seriesVal != null) {
                            String seriesName = seriesVal.getStringValue();
                            DataValue dpn = buffer.getValue(planesCountKey);
                            int numPlanes = 0;
                            // Series with no planes are left out, so they get no node. A repeated
                            // series name replaces the earlier entry.
                            if (dpn != null && (numPlanes = dpn.getIntegerValue()) > 0) {
                                ArrayList planeNames = readPlanesForSeries(buffer, si, numPlanes); 
                                ret.put(seriesName, planeNames);
                            }
                        }
                    }
                }
            }
        } catch (Exception e2) {
            Messager.println(e2.toString());
        }
        // todo release the buffer?
        return ret;
    }

    /**
     * Single-series form. It returns null on failure or when there are no planes, where the other
     * form returns an empty map.
     */
    protected ArrayList getPlanesFromServer(String typeName, String seriesName) {

        ArrayList ret = null;
        DataBuffer buffer = ClientManager.getDataBufferFactory().create();
        buffer.setStringValue("type", typeName);
        buffer.setStringValue("series", seriesName);

        try {
            if (ExecServerFunction.exec("PlaneTreeStructure", buffer) >= 0) {
                int planesCount = 0;
                String planesCountKey = "nPlanes_0"; /* only requested one series, so always at index 0 */
                DataValue dpn = buffer.getValue(planesCountKey);
                if (dpn != null && (planesCount = dpn.getIntegerValue()) > 0) {
                    ret = readPlanesForSeries(buffer, 0, planesCount);
                }
            }
        } catch (Exception e2) {
            Messager.println(e2.toString());
        }
        // todo release the buffer?
        return ret;
    }
    
    protected ArrayList readPlanesForSeries(DataBuffer buffer, int seriesNum, int numPlanes) {
        ArrayList ret = new ArrayList(numPlanes);
        String planeKey;

        for (int i = 0; i < numPlanes; i++) {
            planeKey = String.format("plane_%d_%d", seriesNum, i);
            DataValue planeVal = buffer.getValue(planeKey);
            // Missing plane entries are skipped, so the list can be shorter than numPlanes.
            if (planeVal != null) {
                ret.add(planeVal.getStringValue());
            }
        }
        return ret;
    }

    protected void addNodesForFilesMatching(File absFiles[], ArrayList wanted) {
        Iterator it = wanted.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // Names with no matching folder are skipped.
            File d = fileMatchingName(absFiles, name);
            if (d != null) {
                add(new PlanesTreeNode(d));
            }
        }
    }

    protected void addTypeWithMatchingFile(File absFiles[], String reqName) {
        File d = fileMatchingName(absFiles, reqName);
        if (d != null) {
            // The requested name becomes both the role and the typeNodes key, so the display text
            // stays lower case whatever the folder's case.
            PlanesTreeNode tn = new PlanesTreeNode(d, reqName);
            add(tn);
            typeNodes.put(reqName, tn);            
        }
    }

    // if matchName equals, ignoring case, any name from the array of files, return the file
    // if none matched, return null.
    static protected File fileMatchingName(File searching[], String matchName) {
        // searching must not be null. The first case-insensitive match wins.
        for (File f : searching) {
            String searchName = f.getName();
            if (matchName.equalsIgnoreCase(searchName)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by display text only, so same-named folders under different parents compare
        // equal. hashCode uses the same text to stay consistent.
        return this.toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }
}
