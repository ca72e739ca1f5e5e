package com.lannovan.guido;

import com.lannovan.gui.Messager;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingUtilities;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Dispatches the Guido events of one object: to the Java listeners added with addGuidoListener
 * (chained with GuidoEventMulticaster) and to the Tcl callbacks the script set on the object
 * (setActionCallback, setDependencyCallback, setValidationCallback).
 */
public class GuidoEventHandler
{
	/**
	 * The object whose events these are; it is the source of action events and the item when none
	 * is given.
	 */
	private GuidoObject owner = null;
	/**
	 * While this is null, processActionExpressions returns at once, so no Tcl callback runs.
	 */
	private Interp interp = null;

	/**
	 * Each chain is null while it has no listeners, which is why every fire method checks for
	 * null.
	 */
	private GuidoActionListener actionListener = null;
	private GuidoDependencyListener dependencyListener = null;
	private GuidoValidationListener validationListener = null;

	/** Tcl callbacks by action type. */
	private HashMap<String, Vector<String>> actionExpressionsMap = new HashMap<String, Vector<String>>();
	/**
	 * Scripts in the order they were added; setting a callback again adds another script rather
	 * than replacing the old one.
	 */
	private Vector<String> dependencyExpressions = new Vector<String>();
	private Vector<String> validationExpressions = new Vector<String>();

	/** Handed to the objects this one depends on; runs this object's dependency callbacks. */
	private GuidoDependencyListener ownDependencyListener = null;

	/** While above zero, action events are dropped (see suspendGuidoActionEvents). */
	private int suspendCount = 0;

	/** The action type the dependency callbacks see. */
	private static final String DEPENDENCY_ACTION = "dependency";
	/** The action type the validation callbacks see. */
	private static final String VALIDATION_ACTION = "validation";

	public GuidoEventHandler(GuidoObject owner)
	{
		this.owner = owner;
	}

	/**
	 * The interpreter the Tcl callbacks run in; set when the object's Tcl constructor runs.
	 */
	public void setInterp(Interp interp)
	{
		this.interp = interp;
	}

	//----------------------------------------------------------------------
	// Listeners
	//----------------------------------------------------------------------

	/**
	 * A listener joins every chain whose interface it implements, so one object can listen to
	 * both the actions and the validation of a widget.
	 */
	public synchronized void addGuidoListener(GuidoEventListener l)
	{
		if (l instanceof GuidoActionListener)
		{
			actionListener = GuidoEventMulticaster.add(actionListener, (GuidoActionListener)l);
		}
		if (l instanceof GuidoDependencyListener)
		{
			dependencyListener = GuidoEventMulticaster.add(dependencyListener, (GuidoDependencyListener)l);
		}
		if (l instanceof GuidoValidationListener)
		{
			validationListener = GuidoEventMulticaster.add(validationListener, (GuidoValidationListener)l);
		}
	}

	public synchronized void removeGuidoListener(GuidoEventListener l)
	{
		if (l instanceof GuidoActionListener)
		{
			actionListener = GuidoEventMulticaster.remove(actionListener, (GuidoActionListener)l);
		}
		if (l instanceof GuidoDependencyListener)
		{
			dependencyListener = GuidoEventMulticaster.remove(dependencyListener, (GuidoDependencyListener)l);
		}
		if (l instanceof GuidoValidationListener)
		{
			validationListener = GuidoEventMulticaster.remove(validationListener, (GuidoValidationListener)l);
		}
	}

	/**
	 * Return the listener that makes this object a dependent: added to another object, it runs
	 * this object's dependency callbacks whenever that object fires its dependency event.
	 */
	public synchronized GuidoDependencyListener getGuidoDependencyListener()
	{
		// The same instance is returned on every call, so removing it later removes exactly what
		// was added.
		if (ownDependencyListener == null)
		{
			ownDependencyListener = new GuidoDependencyListener()
				{
					public void guidoDependencyEvent(GuidoDependencyEvent event)
					{
						// The changed object is the event's source and this handler's owner is the
						// item, so the callback sees both.
						GuidoActionEvent e = new GuidoActionEvent(event.getSource(), null, DEPENDENCY_ACTION, owner);
						// The interpreter is read when the event arrives, so a dependency made
						// before setInterp still runs its scripts once the interpreter is set.
						processActionExpressions(interp, e, dependencyExpressions, owner);
					}
				};
		}
		return ownDependencyListener;
	}

	//----------------------------------------------------------------------
	// Firing
	//----------------------------------------------------------------------

	/**
	 * Drop action events until resumeGuidoActionEvents, e.g. while a widget sets its own value.
	 * Calls nest.
	 */
	public synchronized void suspendGuidoActionEvents()
	{
		// Each suspend needs its own resume: two suspends followed by one resume still drop
		// events.
		suspendCount++;
	}

	public synchronized void resumeGuidoActionEvents()
	{
		// Never goes below zero; an extra resume is ignored.
		if (suspendCount > 0)
		{
			suspendCount--;
		}
	}

	/**
	 * Tell the action listeners (the method matching the type, e.g. guidoValueChangedActionEvent
	 * for "valueChanged"), then run the Tcl callbacks set for the type.
	 */
	public void fireGuidoActionEvent(String type)
	{
		fireGuidoActionEvent(type, null, owner);
	}

	/**
	 * As fireGuidoActionEvent(type), for an action caused by the given event and about the given
	 * item of the object (e.g. the tree node whose selection changed).
	 */
	public void fireGuidoActionEvent(String type, EventObject cause, Object item)
	{
		GuidoActionListener listener;
		Vector<String> expressions;
		// The chain and the scripts are read under the lock, but listeners and scripts run outside
		// it, so a callback can add listeners or callbacks without blocking on this handler.
		synchronized (this)
		{
			// A suspended handler or a null type drops the event for both Java listeners and Tcl
			// scripts.
			if (suspendCount > 0 || type == null)
			{
				return;
			}
			listener = actionListener;
			expressions = actionExpressionsMap.get(type);
		}

		GuidoActionEvent e = new GuidoActionEvent(owner, cause, type, item);
		if (listener != null)
		{
			dispatchActionEvent(listener, e);
		}
		// Scripts run even when no Java listener is attached; a type with no scripts gives null
		// here, which the runner ignores.
		processActionExpressions(interp, e, expressions, owner);
	}

	public void fireGuidoDependencyEvent()
	{
		// The field is read once into a local, so the null check and the call use the same chain.
		GuidoDependencyListener listener = dependencyListener;
		if (listener != null)
		{
			listener.guidoDependencyEvent(new GuidoDependencyEvent(owner));
		}
	}

	public void fireGuidoValidationEvent()
	{
		GuidoValidationListener listener = validationListener;
		if (listener != null)
		{
			listener.guidoValidationEvent(new GuidoValidationEvent(owner));
		}
		// Validation scripts run even without Java listeners and see the action type "validation".
		GuidoActionEvent e = new GuidoActionEvent(owner, null, VALIDATION_ACTION, owner);
		processActionExpressions(interp, e, validationExpressions, owner);
	}

	/**
	 * Call the listener method for the event's action type. A type without a listener method
	 * ("apply", a tree action, ...) reaches only the Tcl callbacks.
	 */
	private static void dispatchActionEvent(GuidoActionListener l, GuidoActionEvent e)
	{
		String type = e.getActionType();
		// The match is exact and case-sensitive; a type that is not listed calls no listener
		// method.
		if (type.equals("initial")) l.guidoInitialActionEvent(e);
		else if (type.equals("final")) l.guidoFinalActionEvent(e);
		else if (type.equals("stateChanged")) l.guidoStateChangedActionEvent(e);
		else if (type.equals("valueChanged")) l.guidoValueChangedActionEvent(e);
		else if (type.equals("focusGained")) l.guidoFocusGainedActionEvent(e);
		else if (type.equals("focusLost")) l.guidoFocusLostActionEvent(e);
		else if (type.equals("keyPressed")) l.guidoKeyPressedActionEvent(e);
		else if (type.equals("keyReleased")) l.guidoKeyReleasedActionEvent(e);
		else if (type.equals("keyTyped")) l.guidoKeyTypedActionEvent(e);
		else if (type.equals("mouseClicked")) l.guidoMouseClickedActionEvent(e);
		else if (type.equals("mouseEntered")) l.guidoMouseEnteredActionEvent(e);
		else if (type.equals("mouseExited")) l.guidoMouseExitedActionEvent(e);
		else if (type.equals("mousePressed")) l.guidoMousePressedActionEvent(e);
		else if (type.equals("mouseReleased")) l.guidoMouseReleasedActionEvent(e);
		else if (type.equals("mouseDragged")) l.guidoMouseDraggedActionEvent(e);
		else if (type.equals("mouseMoved")) l.guidoMouseMovedActionEvent(e);
		else if (type.equals("dragSourceGestureRecognized")) l.guidoDragSourceGestureRecognizedActionEvent(e);
		else if (type.equals("dragSourceDropEnd")) l.guidoDragSourceDropEndActionEvent(e);
		else if (type.equals("rowAdded")) l.guidoRowAddedActionEvent(e);
		else if (type.equals("rowInserted")) l.guidoRowInsertedActionEvent(e);
		else if (type.equals("rowDeleted")) l.guidoRowDeletedActionEvent(e);
		else if (type.equals("dragSourceEnter")) l.guidoDragSourceEnterActionEvent(e);
		else if (type.equals("dragSourceExit")) l.guidoDragSourceExitActionEvent(e);
		else if (type.equals("dragSourceOver")) l.guidoDragSourceOverActionEvent(e);
		else if (type.equals("dropSourceActionChanged")) l.guidoDropSourceActionChangedActionEvent(e);
		else if (type.equals("dragTargetEnter")) l.guidoDragTargetEnterActionEvent(e);
		else if (type.equals("dragTargetExit")) l.guidoDragTargetExitActionEvent(e);
		else if (type.equals("dragTargetOver")) l.guidoDragTargetOverActionEvent(e);
		else if (type.equals("dropTarget")) l.guidoDropTargetActionEvent(e);
		else if (type.equals("dropTargetActionChanged")) l.guidoDropTargetActionChangedActionEvent(e);
	}

	/**
	 * Drops every listener and callback. Returns null, which the owner stores in place of the
	 * handler, so a cleaned-up object keeps no references.
	 */
	public synchronized GuidoEventHandler cleanup()
	{
		actionListener = null;
		dependencyListener = null;
		validationListener = null;
		ownDependencyListener = null;
		actionExpressionsMap.clear();
		dependencyExpressions.clear();
		validationExpressions.clear();
		interp = null;
		owner = null;
		// The owner assigns this null to its handler field, which drops the last reference to the
		// handler.
		return null;
	}

	//----------------------------------------------------------------------
	// Tcl callbacks
	//----------------------------------------------------------------------

	/**
	 * Prepare a callback script for an object: "%W" becomes the object's command name, "%N" its
	 * name and "%I" the given event id, so a callback can call methods on its own object.
	 */
	public static String createTclExpr(Interp interp, GuidoObject obj, String script, int eventId)
	{
		// A null object substitutes empty strings for both %W and %N.
		String procName = (obj != null) ? obj.getProcName() : "";
		String name = (obj != null && obj.getName() != null) ? obj.getName() : "";
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < script.length(); i++)
		{
			char c = script.charAt(i);
			if (c == '%' && i + 1 < script.length())
			{
				char n = script.charAt(i + 1);
				if (n == 'W')
				{
					result.append(procName);
					// Skips the letter just consumed so it is not copied again.
					i++;
					continue;
				}
				else if (n == 'N')
				{
					result.append(name);
					i++;
					continue;
				}
				else if (n == 'I')
				{
					result.append(eventId);
					i++;
					continue;
				}
			}
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * Run callback scripts, in the order they were set, with the object as the current Guido
	 * object (so attribute commands such as "-label" act on it). An error in one script is
	 * reported with its Tcl trace and the remaining scripts still run.
	 */
	public static void processActionExpressions(Interp interp, GuidoActionEvent e, Vector expressions, GuidoObject obj)
	{
		if (interp == null || expressions == null || expressions.isEmpty())
		{
			return;
		}
		// The scripts are copied to an array first, so a script that adds callbacks does not
		// change the list being run.
		Object[] scripts = expressions.toArray();
		GuidoInterp ginterp = (interp instanceof GuidoInterp) ? (GuidoInterp)interp : null;
		for (int i = 0; i < scripts.length; i++)
		{
			if (ginterp != null && obj != null)
			{
				// Pushed before every script and popped in the finally block, so the
				// current-object stack stays balanced even when a script fails.
				ginterp.pushCurrentObject(obj);
			}
			try
			{
				interp.eval(scripts[i].toString(), 0);
			}
			catch (TclException ex)
			{
				// The interpreter result is the fallback message when errorInfo cannot be read.
				String info = interp.getResult().toString();
				try
				{
					info = interp.getVar("errorInfo", 0).toString();
				}
				catch (TclException ee)
				{
				}
				Messager.println("\nError in " + e.getActionType() + " callback of " + (obj != null ? obj.getName() : "?") + ":\n" + info);
			}
			finally
			{
				if (ginterp != null && obj != null)
				{
					ginterp.popCurrentObject();
				}
			}
		}
	}

	/**
	 * Handles the callback methods common to all Guido objects:
	 * <ul>
	 * <li>setActionCallback action script - run script on the action ("valueChanged", ...)
	 * <li>setDependencyCallback script - run script when an object this depends on changes
	 * <li>setValidationCallback script - run script when this object is validated
	 * <li>setDependent object - make the named object a dependent of this one
	 * </ul>
	 * @return true if the method was handled
	 * @throws TclException on a wrong argument count or an unknown dependent
	 */
	public static boolean processCallbackMethods(Interp interp, TclObject argv[], GuidoUIObject obj) throws TclException
	{
		String cmd = argv[1].toString();
		GuidoEventHandler handler = obj.getGuidoEventHandler();

		// Objects without a handler (tree nodes) keep their own callbacks.
		if (handler == null)
		{
			return false;
		}

		if (cmd.equals("setActionCallback"))
		{
			if (argv.length != 4)
			{
				throw new GuidoInvalidSignatureException(interp, "setActionCallback", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setActionCallback"));
			}
			String action = argv[2].toString();
			String expr = createTclExpr(interp, obj, argv[3].toString(), 0);
			// Taken under the handler's lock because fireGuidoActionEvent reads the map under the
			// same lock.
			synchronized (handler)
			{
				Vector<String> expressions = handler.actionExpressionsMap.get(action);
				if (expressions == null)
				{
					expressions = new Vector<String>();
					handler.actionExpressionsMap.put(action, expressions);
				}
				expressions.add(expr);
			}
		}
		else if (cmd.equals("setDependencyCallback"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, "setDependencyCallback", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setDependencyCallback"));
			}
			handler.dependencyExpressions.add(createTclExpr(interp, obj, argv[2].toString(), 0));
		}
		else if (cmd.equals("setValidationCallback"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, "setValidationCallback", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setValidationCallback"));
			}
			handler.validationExpressions.add(createTclExpr(interp, obj, argv[2].toString(), 0));
		}
		else if (cmd.equals("setDependent"))
		{
			if (argv.length != 3)
			{
				throw new GuidoInvalidSignatureException(interp, "setDependent", obj.getType_2(), obj.getName(), Guido.getMethodSignature("setDependent"));
			}
			// The dependent is named by its command, as held in its Tcl variable.
			Command dependent = interp.getCommand(argv[2].toString());
			// An unknown command, a non-Guido command or an object without a handler is rejected
			// with a Tcl error.
			if (!(dependent instanceof GuidoUIObject) || ((GuidoUIObject) dependent).getGuidoEventHandler() == null)
			{
				throw new TclException(interp, "GuidoError: \"" + argv[2].toString() + "\" is not a Guido object");
			}
			// The named object becomes a dependent of obj, so obj's dependency events run the
			// named object's dependency scripts.
			obj.setDependent(dependent);
		}
		else
		{
			return false;
		}
		return true;
	}

	//----------------------------------------------------------------------
	// Event queue
	//----------------------------------------------------------------------

	/**
	 * Wait until the Swing event queue has no events left, so that focus changes and edits made
	 * before the call have been processed. Returns at once on the event dispatch thread, where
	 * waiting would block the queue; gives up after a bounded number of rounds.
	 */
	public static void waitForEmptyEventQueue()
	{
		// On the event dispatch thread, invokeAndWait below would fail, so the method returns
		// without waiting.
		if (SwingUtilities.isEventDispatchThread())
		{
			return;
		}
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// At most 100 rounds, so a queue that keeps filling cannot hold the caller forever.
		for (int round = 0; round < 100; round++)
		{
			try
			{
				// The empty task returns only after every event queued before it has been handled.
				SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
						}
					});
			}
			catch (Exception e)
			{
				// An interruption or an invocation failure ends the wait early instead of
				// retrying.
				Messager.debug("GuidoEventHandler.waitForEmptyEventQueue: " + e);
				return;
			}
			// peekEvent returns null only when no event is waiting, which ends the wait.
			if (queue.peekEvent() == null)
			{
				return;
			}
		}
	}
}
