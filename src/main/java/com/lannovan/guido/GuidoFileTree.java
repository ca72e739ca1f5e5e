/*
 * Shows a file-system tree (a NavTree) inside a scroll pane, which sits in a vertical
 * JideSplitPane filling this panel, and makes it usable as a Guido widget. Label, font, tooltip
 * and input-permission calls are delegated to GuidoObjectHelper, and event firing goes through a
 * GuidoEventHandler created at the end of the constructor. refreshPath brings the tree model back
 * in line with the server file system for one path. Mouse-wheel, focus and selection calls are all
 * forwarded to the tree.
 */
package com.lannovan.guido;

import com.jidesoft.swing.JideSplitPane;
import com.lannovan.client.ClientManager;
import com.lannovan.guido.navtree.NavTree;
import com.lannovan.guido.navtree.NavTreeModel;
import com.lannovan.guido.navtree.NavTreeNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.ScrollPaneLayout;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A widget to display and navigate the file system as a tree.
 */
public class GuidoFileTree extends JPanel implements GuidoWidget, Configurable,
        GuidoMouseWheelHandler {
    private GuidoLabel label = null;
    private GuidoEventHandler guidoEventHandler = null;
    private boolean dependentSet = false;
    private GuidoAncestry ancestry = null;
    private Object layoutConstraint = null;
    private boolean validated = false;
    private GuidoValidation validation = null;
    /**
     * The navigation tree being shown; refreshPath assumes its model is a NavTreeModel and casts
     * it without checking.
     */
    protected NavTree tree = null;

    private GuidoWidgetData m_widgetData = null;

    JideSplitPane splitPane;
    JScrollPane scrollPane;

    /**
     * The custom layout must be synced with the scroll pane after it is installed, so that it
     * picks up the viewport and scrollbars the JScrollPane constructor already made; a fresh
     * layout holds none of them.
     */
    public GuidoFileTree(NavTree srcTree) {
        tree = srcTree;
        m_widgetData = new GuidoWidgetData();

        setLayout(new BorderLayout());

        scrollPane = new JScrollPane(tree);

        ScrollPaneLayout navLayout = new NavScrollPaneLayout();
        scrollPane.setLayout(navLayout);
        navLayout.syncWithScrollPane(scrollPane);

        splitPane = new JideSplitPane(JSplitPane.VERTICAL_SPLIT);
        // Keeps the component returned by addPane in treePane, a field declared further down.
        treePane = splitPane.addPane(scrollPane);

        this.add(splitPane, BorderLayout.CENTER);

        ClientManager.getMLT().waitForTranslations();
        label = null;
        dependentSet = false;
        // validated starts true, so isGuidoValid passes until a validation listener calls
        // setValidated(false).
        validated = true;
        guidoEventHandler = new GuidoEventHandler(this);
    }

    public String toString() {
        StringBuffer details = new StringBuffer();
        details.append("(" + this.getClass().getName() + ")");
        details.append("[");
        details.append(paramString());
        details.append("]");
        return details.toString();
    }

    public GuidoWidgetData getWidgetData() {
        return m_widgetData;
    }

    public void paint(Graphics g) {
        super.paint(g);
        return;
    }

    public Component getWheelMouseComponent() {
        return tree;
    }

    /**
     * Walks up the parent chain and returns the nearest enclosing GuidoSplitPane, or null if no
     * ancestor is one.
     */
    private GuidoSplitPane getParentSplitPane() {
        Container parent = getParent();
        while (parent != null) {
            if (parent instanceof GuidoSplitPane) {
                return (GuidoSplitPane)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public String paramString() {
        StringBuffer params = new StringBuffer();

        params.append("name=" + getName());
        return (params.toString());
    }

    public GuidoObject getObject() {
        return GuidoObjectHelper.getObject(this);
    }

    public String getProcName() {
        return GuidoObjectHelper.getProcName(this);
    }

    public String getType_2() {
        return GuidoObjectHelper.getType(this);
    }

    public void setGuidoLabel(String text) {
        label = GuidoObjectHelper.setGuidoLabel(this, text);
    }

    public GuidoLabel getGuidoLabel() {
        return label;
    }

    public String getLabelText() {
        return GuidoObjectHelper.getLabelText(this);
    }

    public String getLabelMLTKey() {
        return GuidoObjectHelper.getLabelMLTKey(this);
    }

    public void setWidthBaseChar(double x) {
        GuidoObjectHelper.setWidthBaseChar(this, x);
    }

    public double getWidthBaseChar() {
        return GuidoObjectHelper.getWidthBaseChar(this);
    }

    public void setHeightBaseChar(double y) {
        GuidoObjectHelper.setHeightBaseChar(this, y);
    }

    public double getHeightBaseChar() {
        return GuidoObjectHelper.getHeightBaseChar(this);
    }

    public void setFontStyle(String style) {
        GuidoObjectHelper.setFontStyle(this, style);
    }

    public String getFontStyle() {
        return GuidoObjectHelper.getFontStyle(this);
    }

    /**
     * The stored constraint is cast to String, so a non-String object passed to
     * setLayoutConstraint makes this throw ClassCastException; null is returned as null.
     */
    public String getLayoutConstraint() {
        return (String)layoutConstraint;
    }

    public void setLayoutConstraint(Object constraint) {
        layoutConstraint = constraint;
    }

    public JToolTip createToolTip() {
        return GuidoObjectHelper.createToolTip(this);
    }

    public Point getToolTipLocation(MouseEvent me) {
        return GuidoObjectHelper.getToolTipLocation(this, me);
    }

    public String getToolTipText() {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public String getToolTipText(MouseEvent me) {
        return GuidoObjectHelper.getToolTipText(this, super.getToolTipText());
    }

    public void setInputAllowed(boolean b) {
        GuidoObjectHelper.setInputAllowed(this, b);
    }

    public boolean isInputAllowed() {
        return GuidoObjectHelper.isInputAllowed(this);
    }

    /**
     * Adds the other object's dependency listener to this widget's handler, so dependency events
     * fired here reach it; an argument that is not a GuidoObject only sets dependentSet.
     */
    public void setDependent(Object obj) {
        if (!dependentSet) {
            dependentSet = true;
        }
        if (obj instanceof GuidoObject) {
            addGuidoListener(((GuidoUIObject)obj).getGuidoEventHandler().getGuidoDependencyListener());
        }
    }

    public void addGuidoListener(GuidoEventListener l) {
        guidoEventHandler.addGuidoListener(l);
    }

    public void removeGuidoListener(GuidoEventListener l) {
        guidoEventHandler.removeGuidoListener(l);
    }

    public void fireGuidoActionEvent(String cmd) {
        guidoEventHandler.fireGuidoActionEvent(cmd);
    }

    public void fireGuidoDependencyEvent() {
        guidoEventHandler.fireGuidoDependencyEvent();
    }

    public void fireGuidoValidationEvent() {
        guidoEventHandler.fireGuidoValidationEvent();
    }

    public GuidoEventHandler getGuidoEventHandler() {
        return guidoEventHandler;
    }

    /**
     * Builds the ancestry on first use and returns the same instance afterwards.
     */
    public Ancestry getAncestry() {
        if (ancestry == null) {
            ancestry = new GuidoAncestry(this);
        }
        return ancestry;
    }

    /**
     * The handler is replaced by whatever cleanup returns, and the null check skips the call once
     * the field is null.
     */
    public void guidoObjectCleanup() {
        GuidoObjectHelper.guidoObjectCleanup(this);
        if (guidoEventHandler != null) {
            guidoEventHandler = guidoEventHandler.cleanup();
        }
    }

    /**
     * The tree carries no text value, so this returns null and setCurrentValue ignores its
     * argument.
     */
    public String getCurrentValue() {
        return null;
    }

    public void setCurrentValue(String value) {
    }

    public void setValidated(boolean flag) {
        validated = flag;
    }

    public boolean isValidated() {
        return validated;
    }

    public GuidoValidation getValidation() {
        return validation;
    }

    /**
     * When input is allowed, the validation event lets listeners update the validated flag before
     * it is read; when input is not allowed the widget always counts as valid.
     */
    public boolean isGuidoValid() {
        if (isInputAllowed()) {
            fireGuidoValidationEvent();
            return (validated);
        }
        return true;
    }

    /**
     * Maps the path to a File through the server file-system view; a null result refreshes the
     * whole tree. A directory refreshes its own node's children. A plain file changes the model
     * only when its parent node exists and is expanded. There, a newly existing file that passes
     * the parent's filter gets a node inserted in sorted position, and a node whose file is gone
     * is removed. For example, creating /data/a.txt under an expanded /data with no filter adds
     * one node, while a collapsed /data is left untouched.
     */
    public void refreshPath(String path) {
        File f = ClientManager.getSharedInstance().getServerFileSystemView().createFileObject(path);
        if (f != null) {
            NavTreeModel ntm = (NavTreeModel)tree.getModel();
            NavTreeNode tn = ntm.getNodeForFile(f);
            File parentFile = f.getParentFile();
            NavTreeNode pn = ntm.getNodeForFile(parentFile);
            TreePath tp = ntm.getPathForFile(parentFile);

            if (f.isDirectory()) {
                tree.refreshFiles(tn);
            } else if (pn != null) {
                if (tree.isExpanded(tp)) {
                    // tn == null means the model has no node for this file yet, so a node is added
                    // only for files that are not yet shown.
                    if (tn == null && f.exists() && (pn.fileFilter == null || pn.fileFilter.accept(f))) {
                        NavTreeNode child = new NavTreeNode(f);
                        ntm.binaryInsert(pn, child);
                        // The filter is copied from the parent after insertion, so the new node
                        // applies the same filter as its siblings.
                        child.setFileFilter(pn.fileFilter);
                        child.invalidate();
                    } else if (tn != null && !f.exists()) {
                        ntm.removeNodeFromParent(tn);
                    }
                }
            }
        } else {
            tree.refreshFiles();
        }
    }

    // Configurable methods
    //
    public void readConfig(BufferedReader in) throws IOException {
    }

    public void writeConfig(PrintWriter out, int indent) throws IOException {
    }

    Component treePane = null;

    /**
     * Recurses into each child container first. Invalidation is applied to the parent once per
     * child, so a container with no children is not invalidated itself.
     */
    private static void invalidateAll(Container c) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof Container) {
                invalidateAll((Container)comp);
            }
            c.invalidate();
        }
    }

    /**
     * Like invalidateAll, this lays out and repaints the parent once per child after recursing, so
     * an empty container is neither laid out nor repainted.
     */
    private static void repaintAll(Container c) {
        for (Component comp : c.getComponents()) {
            if (comp instanceof Container) {
                repaintAll((Container)comp);
            }
            c.doLayout();
            c.repaint();
        }

    }

    public void requestFocus() {
        tree.requestFocus();
    }

    /**
     * Widens the preferred size to at least the column header's preferred width. For example, a
     * 120-pixel body under a 200-pixel header reports 200, so the header is not clipped.
     */
    static class NavScrollPaneLayout extends ScrollPaneLayout {
        public Dimension preferredLayoutSize(Container parent) {
            Dimension size = super.preferredLayoutSize(parent);
            JViewport colHead = getColumnHeader();
            if (colHead != null) {
                Dimension headSize = colHead.getPreferredSize();
                if (size.width < headSize.width) {
                    size.width = headSize.width;
                }
            }
            return size;
        }
    }

    /**
     * Free-form per-widget values keyed by id: put replaces an earlier value, and get returns null
     * for an id never set.
     */
    private Map<String, Object> guido_properties = new HashMap<String, Object>();

    public void setGuidoProperty(String id, Object value) {
        guido_properties.put(id, value);
    }

    public Object getGuidoProperty(String id) {
        return guido_properties.get(id);
    }

    public void clearGuidoProperties() {
        guido_properties.clear();
    }

    /**
     * Selection listeners and the selection path come straight from the wrapped tree, so callers
     * see the tree's own TreePath objects.
     */
    public void addTreeSelectionListener(TreeSelectionListener l) {
        tree.addTreeSelectionListener(l);
    }

    public TreePath getSelectionPath() {
        return tree.getSelectionPath();
    }
}
