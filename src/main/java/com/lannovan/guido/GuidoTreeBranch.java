/*
 * Builds a tree node that holds child nodes and takes Tcl method calls. processTreeNodeMethods
 * first offers each call to the container helper, then handles the child-management methods
 * itself, and passes anything else to the superclass. addChild and removeChild work through the
 * tree's DefaultTreeModel, so they have effect only while the branch is attached to a tree. When
 * tree refresh is enabled, a handler is registered with the translation service to refresh the new
 * node. A negative addChild index places the node in label order using compareLabels, and cleanup
 * cascades from the children to the branch.
 */
package com.lannovan.guido;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclInteger;
import tcl.lang.TclObject;

/**
 * construct an empty GuidoTreeBranch with no child elements.
 * <br><br>
 * @featureTag GuidoTreeBranch
 * @ref GuidoTreeNode
 *
 * @method addChild obj child ?index?
 * @method removeChild obj child
 * @method getChildCount obj
 * @method getChildAt obj index
 * @method getChildIndex obj child
 * @method setChildIndex obj child index
 *
 */
public class GuidoTreeBranch extends com.lannovan.guido.GuidoTreeNode implements com.lannovan.guido.GuidoContainer {

    /**
     * Cleans up every child before the branch itself, without detaching them.
     */
    public void guidoObjectCleanup() {
        for (int idx = 0; idx < getChildCount(); idx++) {
            ((com.lannovan.guido.GuidoTreeNode) getChildAt(idx)).guidoObjectCleanup();
        }
        super.guidoObjectCleanup();
    }

    /**
     * Stores the icon name only; nothing here loads or draws it.
     */
    String icon;

    public void setIcon(String useIcon) {
        this.icon = useIcon;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Only this constructor sets allowsChildren. The Tcl constructor leaves that to the
     * superclass.
     */
    public GuidoTreeBranch() {
        super();
        setAllowsChildren(true);
    }

    public GuidoTreeBranch(Interp interp, String name, TclObject body) throws TclException {
        super(interp, name, body);
    }
    /**
     * When both labels contain "  -  ", the text before the first space is compared as a number.
     * So "10  -  Ten" against "9  -  Nine" gives 1, where plain string order would put "10" first.
     * If either prefix does not parse, the comparison falls back to lexical compareTo.
     */
    public static int compareLabels(String existingNode, String newNode) {
    	if (newNode.indexOf("  -  ") >= 0 && existingNode.indexOf("  -  ") >= 0) {
	    	try {
	    		double existDbl = Double.parseDouble(existingNode.substring(0, existingNode.indexOf(" ")));
	    		double newDbl = Double.parseDouble(newNode.substring(0, newNode.indexOf(" ")));
	    		return (existDbl > newDbl) ? 1 : (existDbl < newDbl) ? -1 : 0;
	    	} catch (Exception numberFormatIssue) {
	    		
	    	}
    	}
    	return existingNode.compareTo(newNode);
    }
    protected boolean processTreeNodeMethods(Interp interp, TclObject[] argv) throws TclException {
        boolean processed = true;
        String objectClass = argv[0].toString();
        String cmd = argv[1].toString();

        if (GuidoContainerHelper.processContainerMethods(interp, argv, this)) {
            return processed;
        } else if (cmd.equals("addChild")) {
            if (argv.length == 3) {
                // The node is looked up by its Tcl command name, whereas getChildIndex and
                // setChildIndex expect a reflected Java object handle.
                Object object = interp.getCommand(argv[2].toString());
                if (!(object instanceof com.lannovan.guido.GuidoTreeNode)) {
                    throw new TclException(interp, "GuidoTreeBranch addChild <node>" + "called with a non-GuidoTreeNode argument");
                }
                addChild((com.lannovan.guido.GuidoTreeNode) object);
            } else if (argv.length == 4) {
                Object object = interp.getCommand(argv[2].toString());
                // A non-integer index raises a TclException from TclInteger.get.
                int index = TclInteger.get(interp, argv[3]);
                if (!(object instanceof com.lannovan.guido.GuidoTreeNode)) {
                    throw new TclException(interp, "GuidoTreeBranch addChild <node> <index>" + "called with a non-GuidoTreeNode argument");
                }
                if(index < 0) {
                	// a negative index inserts the node in label order
                	int idx;
                	// Scans for the first child whose label sorts at or after the new label and
                	// inserts before it; if none does, idx ends at the child count and the node is
                	// appended. For example, with children "1  -  a" and "3  -  c", "2  -  b"
                	// lands at index 1. This path needs the branch to be in a tree, because it
                	// reads the tree's model.
                	for(idx = 0; idx < getChildCount(); ++idx) {
                		GuidoTreeNode tableNode = (GuidoTreeNode) getTree().getModel().getChild(this, idx);
                		if(compareLabels(tableNode.getGuidoLabel().getLabelText(), ((GuidoTreeNode)object).getGuidoLabel().getLabelText()) >= 0) {
                			break;
                		}
                	}

                	
                	addChild((com.lannovan.guido.GuidoTreeNode) object, idx);                	
                }
                else addChild((com.lannovan.guido.GuidoTreeNode) object, index);
            } else {
                throw new GuidoInvalidSignatureException(interp, "addChild", getType_2(), getName(), Guido
                    .getMethodSignature("addChild"));
            }
        } else if (cmd.equals("removeChild")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "removeChild", getType_2(), getName(), Guido
                    .getMethodSignature("removeChild"));
            }
            Object object = interp.getCommand(argv[2].toString());
            if (!(object instanceof com.lannovan.guido.GuidoTreeNode)) {
                throw new TclException(interp, "GuidoTreeBranch removeChild <node>" + "called with a non-GuidoTreeNode argument");
            }
            removeChild((com.lannovan.guido.GuidoTreeNode) object);
        } else if (cmd.equals("getChildCount")) {
            if (argv.length != 2) {
                throw new GuidoInvalidSignatureException(interp, "getChildCount", getType_2(), getName(), Guido
                    .getMethodSignature("getChildCount"));
            }
            interp.setResult(TclInteger.newInstance(getChildCount()));
        } else if (cmd.equals("getChildAt")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "getChildAt", getType_2(), getName(), Guido
                    .getMethodSignature("getChildAt"));
            }
            // A bad index throws from Integer.parseInt or getChildAt rather than as a
            // TclException. A child that is not a GuidoTreeNode leaves the result unchanged.
            javax.swing.tree.TreeNode child = getChildAt(Integer.parseInt(argv[2].toString()));
            if (child instanceof GuidoTreeNode) {
                com.lannovan.guido.GuidoTreeNode node = (com.lannovan.guido.GuidoTreeNode) child;
                com.lannovan.util.TclUtils.setGuidoObjectAsResult(interp, node);
            }
        } else if (cmd.equals("getChildIndex")) {
            if (argv.length != 3) {
                throw new GuidoInvalidSignatureException(interp, "getChildCount", getType_2(), getName(), Guido
                    .getMethodSignature("getChildCount"));
            }
            Object object = tcl.lang.ReflectObject.get(interp, argv[2]);
            if (object instanceof GuidoTreeNode) {
                GuidoTreeNode child = (com.lannovan.guido.GuidoTreeNode) object;

                // Matches by identity. A node that is not a child sets no result but still counts
                // as handled.
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) == child) {
                        interp.setResult(TclInteger.newInstance(i));
                        return processed;
                    }
                }
            } else {
                throw new TclException(interp, "GuidoTreeBranch getChildIndex <node>" + "called with a non-GuidoTreeNode argument");
            }
        } else if (cmd.equals("setChildIndex")) {
            if (argv.length != 4) {
                throw new GuidoInvalidSignatureException(interp, "setChildIndex", getType_2(), getName(), Guido
                    .getMethodSignature("setChildIndex"));
            }
            Object object = tcl.lang.ReflectObject.get(interp, argv[2]);
            if (!(object instanceof GuidoTreeNode)) {
                throw new TclException(interp, "GuidoTreeBranch insert <node> <index>" + "called with a non-GuidoTreeNode argument");
            }
            // Uses insert directly instead of the model path that addChild takes.
            insert((com.lannovan.guido.GuidoTreeNode) object, Integer.parseInt(argv[3].toString()));
        } else {
            processed = super.processTreeNodeMethods(interp, argv);
        }
        return processed;
    }

    //
    // GuidoContainer implementation
    //

    public void addGuidoObject(Object object) {
        // A tree node becomes a child. Any other object replaces the user object, and the
        // constraint overload ignores its constraint.
        if (object instanceof GuidoTreeNode) {
            add((com.lannovan.guido.GuidoTreeNode) object);
        } else {
            setUserObject(object);
        }
    }

    public void addGuidoObject(Object object, Object constraint) {
        addGuidoObject(object);
    }

    public void removeGuidoObject(Object object) {
        if (object instanceof GuidoTreeNode) {
            remove((com.lannovan.guido.GuidoTreeNode) object);
        } else {
            // Any non-node argument clears the user object, whichever object was passed.
            setUserObject(null);
        }
    }

    //
    // GuidoTreeBranch implementation
    //

    public void setBorder(String type, boolean label_flag) {
    };

    /**
     * Border settings have no effect on a tree branch.
     */
    public void setBorderTitleAlignment(String justification) {
    };

    public void setBorderTitlePosition(String position) {
    };

    /**
     * Appends through the superclass, not the tree model. The refresh handler ignores the
     * translated text and simply refreshes the added node.
     */
    public void add(com.lannovan.guido.GuidoTreeNode node) {
        super.add(node);
        final com.lannovan.guido.GuidoTreeNode thisNode = node;
        if (getTree() != null && getTree().isRefreshEnabled()) {
            com.lannovan.client.ClientManager.getMLT().registerSync(new com.lannovan.mlt.MLTHandler() {
                public void applyTranslatedText(String text) {
                    getTree().refreshTreeNode(thisNode);
                }
            });
        }

    }

    public void addChild(com.lannovan.guido.GuidoTreeNode node) {
        addChild(node, getChildCount());
    }

    /**
     * If the branch is not in a tree, nothing happens and the node stays unattached.
     * insertNodeInto notifies the model's listeners so the view updates.
     */
    public void addChild(com.lannovan.guido.GuidoTreeNode node, int index) {
        final GuidoTree tree = getTree();
        if (tree != null) {
            javax.swing.tree.DefaultTreeModel treeModel = (javax.swing.tree.DefaultTreeModel) tree.getModel();
            treeModel.insertNodeInto(node, this, index);
            final com.lannovan.guido.GuidoTreeNode finalnode = node;
            if (tree.isRefreshEnabled()) {
                com.lannovan.client.ClientManager.getMLT().registerSync(new com.lannovan.mlt.MLTHandler() {
                    public void applyTranslatedText(String text) {
                        tree.refreshTreeNode(finalnode);
                    }
                });
            }
        }
    }

    /**
     * removeNodeFromParent detaches the node from whatever parent it has, then the node is cleaned
     * up. Outside a tree nothing is removed or cleaned.
     */
    public void removeChild(com.lannovan.guido.GuidoTreeNode node) {
        GuidoTree tree = getTree();
        if (tree != null) {
            javax.swing.tree.DefaultTreeModel treeModel = (javax.swing.tree.DefaultTreeModel) tree.getModel();
            treeModel.removeNodeFromParent(node);
            node.guidoObjectCleanup();
        }
    }
}
