/*
 * Overrides loadChildren so a series folder's children come from plane names, cached or fetched
 * from the server, matched against the files in the folder.
 */
package com.lannovan.guido.navtree;

import java.io.File;
import java.util.ArrayList;

/**
 * A series (group) folder of the planes tree, below a type node. Its children are the planes the
 * server reports for the series that have a file of the same name in the folder.
 */
public class PlanesTreeSeriesNode extends PlanesTreeNode {

    public PlanesTreeSeriesNode(File seriesDir) {
        super(seriesDir);
    }

    /**
     * The first load takes the plane names the type node read with its listing. That entry is used
     * once: a later load, after a refresh invalidated this node, asks the server for this series
     * alone. A series the server has no planes for ends up empty.
     */
    @Override
    protected void loadChildren() {
        this.childrenValid = true;
        removeAllChildren();

        File seriesDir = (File) getUserObject();
        ArrayList planes = null;
        if (planesWithinSeries != null) {
            // remove both reads and discards the entry, which limits the cached names to one use.
            planes = (ArrayList) planesWithinSeries.remove(seriesDir);
        }
        if (planes == null && getParent() instanceof PlanesTreeNode) {
            // The parent's navNodeRole gives the type the server request is made for; a parent
            // that is not a PlanesTreeNode leaves planes null.
            String typeName = ((PlanesTreeNode) getParent()).navNodeRole;
            planes = getPlanesFromServer(typeName, seriesDir.getName());
        }
        // listFiles gives null when the folder can't be listed, and then no children are added.
        File planeFiles[] = seriesDir.listFiles();
        if (planes != null && planeFiles != null) {
            addNodesForFilesMatching(planeFiles, planes);
        }
    }
}
