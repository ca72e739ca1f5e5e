package com.lannovan.guido;

import com.lannovan.gui.Messager;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JToolTip;

import tcl.lang.Interp;
import tcl.lang.TclBoolean;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * The Class GuidoControlBarGroup.
 */
public class GuidoControlBarGroup extends GuidoToolBar
{

	/** The group name. */
	private String groupName = null;

	/** The ancestry. */
	private GuidoAncestry ancestry = null;

	/** The is hidden. */
	private boolean isHidden = false;

	/** The guido event handler. */
	private GuidoEventHandler guidoEventHandler = null;

	/** The children. */
	private Vector<GuidoControlBar> children = new Vector<GuidoControlBar>();

	/** The initial index. */
	private int initialIndex = -1; // place on the parent toolbar where initial
									// drawn

	/**
	 * Instantiates a new guido control bar group.
	 *
	 * @param groupName the group name
	 */
	public GuidoControlBarGroup(String groupName)
	{
		super(groupName);
		// groupName is kept separately, and getName and setName use it in place of the component
		// name.
		this.groupName = groupName;
		guidoEventHandler = new GuidoEventHandler(this);
	}

	/**
	 * Instantiates a new guido control bar group.
	 *
	 * @param interp the interp
	 * @param groupName the group name
	 * @param body the body
	 * @throws TclException the tcl exception
	 */
	public GuidoControlBarGroup(Interp interp, String groupName, TclObject body) throws TclException
	{
		this(groupName);
		// Children declared in the body arrive through addGuidoObject, so the event handler and
		// the children vector must exist first; this() and field initialisation guarantee that.
		GuidoObjectHelper.jaclConstructor(this, interp, groupName, body, GuidoObjectHelper.AddToParentEnum.BEFORE_EVAL);
	}

	/**
	 * Returns the class name followed by the parameter string.
	 * 
	 * @return String
	 */
	@Override
	public String toString()
	{
		// The result has the form "(com.lannovan.guido.GuidoControlBarGroup)[name=tools]" for a
		// group named "tools".
		StringBuffer _type = new StringBuffer();
		_type.append("(" + getClass().getName() + ")");
		_type.append("[" + paramString() + "]");
		return _type.toString();
	}

	/**
	 * Cmd proc.
	 *
	 * @param interp the interp
	 * @param argv the argv
	 * @throws TclException the tcl exception
	 */
	@Override
	public void cmdProc(Interp interp, TclObject[] argv) throws TclException
	{
		argv[0].toString();
		String cmd = argv[1].toString();
		// processControlBarGroupMethods itself throws for an unknown method name. So the
		// unknown-method error here is reached only when a known method gets the wrong number of
		// arguments.
		if (processControlBarGroupMethods(interp, argv))
			return;
		throw new GuidoUnknownMethodException(interp, "GuidoControlBarGroup", getName(), cmd);
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public String getName()
	{
		return groupName;
	}

	/**
	 * Sets the name.
	 *
	 * @param n the new name
	 */
	@Override
	public void setName(String n)
	{
		groupName = n;
	}

	/**
	 * Gets the children.
	 *
	 * @return the children
	 */
	public final Vector<GuidoControlBar> getChildren()
	{
		// This returns the live vector, not a copy, so caller changes alter which bars setHidden
		// reaches.
		return children;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoContainer#addGuidoObject(java.lang.Object)
	 */
	@Override
	public void addGuidoObject(Object o)
	{
		// Every child must implement GuidoControlBar; anything else fails the cast with
		// ClassCastException. A new child takes on the group's current hidden state.
		GuidoControlBar child = (GuidoControlBar) o;
		children.add(child);
		child.setGroupParent(this);
		child.setHidden(isHidden());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoContainer#removeGuidoObject(java.lang.Object)
	 */
	@Override
	public void removeGuidoObject(Object o)
	{
		Messager.debug("removeGuidoObject(Object) not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoContainer#setMode(java.lang.String)
	 */
	@Override
	public void setMode(String mode)
	{
		Messager.debug("setMode(String) not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoContainer#getMode()
	 */
	@Override
	public String getMode()
	{
		Messager.debug("getMode() not implemented");
		return "system";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#guidoObjectCleanup()
	 */
	@Override
	public void guidoObjectCleanup()
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getGuidoObject()
	 */
	@Override
	public GuidoObject getObject()
	{
		return GuidoObjectHelper.getObject(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getProcName()
	 */
	@Override
	public String getProcName()
	{
		return GuidoObjectHelper.getProcName(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getType_2()
	 */
	@Override
	public String getType_2()
	{
		return GuidoObjectHelper.getType(this);
	}

	/**
	 * Process control bar group methods.
	 *
	 * @param interp the interp
	 * @param argv the argv
	 * @return true, if successful
	 * @throws TclException the tcl exception
	 */
	private boolean processControlBarGroupMethods(Interp interp, TclObject[] argv) throws TclException
	{

		boolean processed = false;
		argv[0].toString();
		String cmd = argv[1].toString();
		// Each method sets processed only when the argument count matches: three for setters, two
		// for isHidden. Otherwise the method returns false.
		if (cmd.equals("setMode"))
		{
			if (argv.length == 3)
			{
				setMode(argv[2].toString());
				processed = true;
			}
			// todo throw invalid sig exception
		}
		else if (cmd.equals("setHidden"))
		{
			if (argv.length == 3)
			{
				setHidden(argv[2].toString());
				processed = true;
			}
			// todo throw invalid sig exception
		}
		else if (cmd.equals("isHidden"))
		{
			if (argv.length == 2)
			{
				interp.setResult(TclBoolean.newInstance(isHidden()));
				processed = true;
			}
			// todo throw invalid sig exception
		}
		else if (cmd.equals("setLabel"))
		{
			if (argv.length == 3)
			{
				// setLabel renames the group, which changes getName and paramString.
				setName(argv[2].toString());
				processed = true;
			}
		}
		else
			throw new GuidoInvalidSignatureException(interp, cmd, getType_2(), getName(), Guido.getMethodSignature(cmd));
		return processed;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#paramString()
	 */
	@Override
	public String paramString()
	{
		StringBuffer params = new StringBuffer();
		params.append("name=" + getName());
		return params.toString();
	}

	/**
	 * Sets the hidden.
	 *
	 * @param s the new hidden
	 */
	@Override
	public void setHidden(String s)
	{
		// Only "true", in any letter case, hides the group; "yes" or "1" shows it. A null string
		// throws NullPointerException.
		setHidden(s.equalsIgnoreCase("true"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoControlBar#isHidden()
	 */
	@Override
	public boolean isHidden()
	{
		return isHidden;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoControlBar#setHidden(boolean)
	 */
	@Override
	public void setHidden(boolean h)
	{
		// The hidden state is pushed to every child, overriding any state a child set for itself.
		isHidden = h;
		for (GuidoControlBar bar : children)
			bar.setHidden(h);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoControlBar#isInitiallyHidden()
	 */
	@Override
	public boolean isInitiallyHidden()
	{
		Messager.debug("isInitiallyHidden() not implemented");
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoControlBar#setMenuHidden(boolean)
	 */
	@Override
	public void setMenuHidden(boolean mh)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoControlBar#isMenuHidden()
	 */
	@Override
	public boolean isMenuHidden()
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getAncestry()
	 */
	@Override
	public Ancestry getAncestry()
	{
		// The ancestry is created on first request and reused afterwards.
		if (ancestry == null)
			ancestry = new GuidoAncestry(this);
		return ancestry;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setGuidoProperty(java.lang.String, java.lang.Object)
	 */
	@Override
	public void setGuidoProperty(String propertyName, Object obj)
	{
		Messager.debug("setGuidoProperty() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getGuidoProperty(java.lang.String)
	 */
	@Override
	public Object getGuidoProperty(String propertyName)
	{
		Messager.debug("getGuidoProperty() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#clearGuidoProperties()
	 */
	@Override
	public void clearGuidoProperties()
	{
		Messager.debug("clearGuidoProperties() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setGuidoLabel(java.lang.String)
	 */
	@Override
	public void setGuidoLabel(String label)
	{
		Messager.debug("setGuidoLabel() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getGuidoLabel()
	 */
	@Override
	public GuidoLabel getGuidoLabel()
	{
		Messager.debug("getGuidoLabel() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getLabelText()
	 */
	@Override
	public String getLabelText()
	{
		Messager.debug("getLabelText() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setWidthBaseChar(double)
	 */
	@Override
	public void setWidthBaseChar(double fontsize)
	{
		Messager.debug("setWidthBaseChar() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getWidthBaseChar()
	 */
	@Override
	public double getWidthBaseChar()
	{
		Messager.debug("getWidthBaseChar() not implemented");
		return 1.0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setHeightBaseChar(double)
	 */
	@Override
	public void setHeightBaseChar(double fontsize)
	{
		Messager.debug("setHeightBaseChar() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getHeightBaseChar()
	 */
	@Override
	public double getHeightBaseChar()
	{
		Messager.debug("getHeightBaseChar() not implemented");
		return 1.0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setFontStyle(java.lang.String)
	 */
	@Override
	public void setFontStyle(String font_style)
	{
		Messager.debug("setFontStyle() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getFontStyle()
	 */
	@Override
	public String getFontStyle()
	{
		Messager.debug("getFontStyle() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setLayoutConstraint(java.lang.Object)
	 */
	@Override
	public void setLayoutConstraint(Object obj)
	{
		Messager.debug("setLayoutConstraint() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getLayoutConstraint()
	 */
	@Override
	public String getLayoutConstraint()
	{
		Messager.debug("getLayoutConstraint() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#createToolTip()
	 */
	@Override
	public JToolTip createToolTip()
	{
		Messager.debug("createToolTip() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setToolTipText(java.lang.String)
	 */
	@Override
	public void setToolTipText(String text)
	{
		Messager.debug("setToolTipText() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getToolTipLocation(java.awt.event.MouseEvent)
	 */
	@Override
	public Point getToolTipLocation(MouseEvent event)
	{
		Messager.debug("getToolTipLocation() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getToolTipText()
	 */
	@Override
	public String getToolTipText()
	{
		Messager.debug("getToolTipText() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getToolTipText(java.awt.event.MouseEvent)
	 */
	@Override
	public String getToolTipText(MouseEvent e)
	{
		Messager.debug("getToolTipText() not implemented");
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setInputAllowed(boolean)
	 */
	@Override
	public void setInputAllowed(boolean isInputAllowed)
	{
		Messager.debug("setInputAllowed() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#isInputAllowed()
	 */
	@Override
	public boolean isInputAllowed()
	{
		Messager.debug("isInputAllowed () not implemented");
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#setDependent(java.lang.Object)
	 */
	@Override
	public void setDependent(Object endObject)
	{
		Messager.debug("setDependent() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#fireGuidoDependencyEvent()
	 */
	@Override
	public void fireGuidoDependencyEvent()
	{
		Messager.debug("fireGuidoDependencyEvent() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#addGuidoListener(com.lannovan.guido.GuidoEventListener)
	 */
	@Override
	public void addGuidoListener(GuidoEventListener l)
	{
		Messager.debug("addGuidoListener() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#removeGuidoListener(com.lannovan.guido.GuidoEventListener)
	 */
	@Override
	public void removeGuidoListener(GuidoEventListener l)
	{
		Messager.debug("removeGuidoListener() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#fireGuidoActionEvent(java.lang.String)
	 */
	@Override
	public void fireGuidoActionEvent(String eventName)
	{
		Messager.debug("fireGuidoActionEvent() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#fireGuidoValidationEvent()
	 */
	@Override
	public void fireGuidoValidationEvent()
	{
		Messager.debug("fireGuidoValidationEvent() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoObject#getGuidoEventHandler()
	 */
	@Override
	public GuidoEventHandler getGuidoEventHandler()
	{
		return guidoEventHandler;
	}

	/**
	 * Ancestor added.
	 */
	public void ancestorAdded()
	{
		Messager.debug("ancestorAdded() not implemented");
	}

	/**
	 * Sets the initial index.
	 *
	 * @param index the initial index
	 */
	public void setInitIndex(int index)
	{
		// initialIndex stays -1 until a position on the parent toolbar is set.
		initialIndex = index;
	}

	/**
	 * Gets the initial index.
	 *
	 * @return the initial index
	 */
	public int getInitIndex()
	{
		return initialIndex;
	}

	/**
	 * Sets whether the parent is hidden.
	 *
	 * @param h true if the parent is hidden
	 */
	public void setParentIsHidden(boolean h)
	{
		Messager.debug("setParentIsHidden() not implemented");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lannovan.guido.GuidoControlBar#setGroupParent(com.lannovan.guido.GuidoControlBarGroup)
	 */
	@Override
	public void setGroupParent(GuidoControlBarGroup parent)
	{
		Messager.debug("setGroupParent() not implemented");
	}

}
