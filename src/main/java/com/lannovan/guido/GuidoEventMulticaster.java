/*
 * Chains any number of Guido action, dependency and validation listeners into a binary tree of
 * multicaster nodes, each holding two children in the inherited fields a and b. Callers keep one
 * listener field and pass it through the typed add and remove methods, which return the new head:
 * null when empty, the lone listener when there is one, or a multicaster node otherwise. Each
 * event method forwards the event to a and then to b, so dispatch walks the whole tree depth
 * first, left before right. Removal goes through the inherited removeInternal, which calls back
 * into the remove override here for multicaster nodes, so the tree is rebuilt with this class
 * rather than the plain AWT one.
 */
package com.lannovan.guido;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

/**
 * GuidoEventMulticaster is the class needed by GuidoEvents 
 * to support multiple handlers of any one event.
 *
 */ 


public class GuidoEventMulticaster extends AWTEventMulticaster
	implements GuidoActionListener,GuidoDependencyListener,GuidoValidationListener 
{

	/**
	 * addInternal, the caller of this constructor here, never passes a null child; a is dispatched
	 * before b.
	 */
	protected GuidoEventMulticaster( EventListener a, EventListener b ){
		super( a, b );
	}


	/**
	 * The overloads differ only in declared type, so a caller's field keeps its listener type; all
	 * of them share addInternal and removeInternal. Example: add(null, L1) returns L1 itself, and
	 * add(L1, L2) returns a node with a = L1 and b = L2.
	 */
	public static GuidoEventListener add( GuidoEventListener a, GuidoEventListener b ){
		return (GuidoEventListener)addInternal( a, b );
	} 


	/**
	 * Returns the head with oldl taken out: removeInternal gives null when l is oldl or null,
	 * delegates to remove(EventListener) when l is a multicaster, and otherwise returns l
	 * unchanged, which is also the result when oldl is not in the chain.
	 */
	public static GuidoEventListener remove( GuidoEventListener l, GuidoEventListener oldl ){
		return (GuidoEventListener)removeInternal( l, oldl );
	}


	public static GuidoActionListener add( GuidoActionListener a, GuidoActionListener b ){

		return (GuidoActionListener)addInternal( a, b );
	} 


	public static GuidoActionListener remove( GuidoActionListener l, GuidoActionListener oldl ){

		return (GuidoActionListener)removeInternal( l, oldl );
	}

	
	public static GuidoDependencyListener add( GuidoDependencyListener a, GuidoDependencyListener b ){

		return (GuidoDependencyListener)addInternal( a, b );
	}
	

	public static GuidoDependencyListener remove( GuidoDependencyListener l, GuidoDependencyListener oldl ){

		return (GuidoDependencyListener)removeInternal( l, oldl );
	}
	
	
	public static GuidoValidationListener add( GuidoValidationListener a, GuidoValidationListener b ){

		return (GuidoValidationListener)addInternal( a, b );
	}


	public static GuidoValidationListener remove( GuidoValidationListener l, GuidoValidationListener oldl ){

		return (GuidoValidationListener)removeInternal( l, oldl );
	}

	/**
	 * Every event method follows this shape: call a, then b, each cast to the interface of the
	 * event. Each listener in a chain must implement that interface, or the cast throws
	 * ClassCastException when the event reaches it. An exception thrown by a stops dispatch before
	 * b is called.
	 */
	public void guidoInitialActionEvent( GuidoActionEvent  event ) {
		if ( a != null )  ((GuidoActionListener)a).guidoInitialActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoInitialActionEvent( event );
	}


	public void guidoFinalActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoFinalActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoFinalActionEvent( event );
	}


	public void guidoStateChangedActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoStateChangedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoStateChangedActionEvent( event );
	}


	public void guidoValueChangedActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoValueChangedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoValueChangedActionEvent( event );
	}

	public void	guidoFocusGainedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoFocusGainedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoFocusGainedActionEvent( event );
	}

	public void	guidoFocusLostActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoFocusLostActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoFocusLostActionEvent( event );
	}

	public void	guidoKeyPressedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoKeyPressedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoKeyPressedActionEvent( event );
	}

	public void	guidoKeyReleasedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoKeyReleasedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoKeyReleasedActionEvent( event );
	}

	public void	guidoKeyTypedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoKeyTypedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoKeyTypedActionEvent( event );
	}

	public void	guidoMouseClickedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoMouseClickedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoMouseClickedActionEvent( event );
	}

	public void	guidoMouseEnteredActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoMouseEnteredActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoMouseEnteredActionEvent( event );
	}

	public void	guidoMouseExitedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoMouseExitedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoMouseExitedActionEvent( event );
	}

	public void	guidoMousePressedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoMousePressedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoMousePressedActionEvent( event );
	}

	public void	guidoMouseReleasedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoMouseReleasedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoMouseReleasedActionEvent( event );
	}

	public void	guidoMouseDraggedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoMouseDraggedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoMouseDraggedActionEvent( event );
	}

	public void	guidoMouseMovedActionEvent( GuidoActionEvent event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoMouseMovedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoMouseMovedActionEvent( event );
	}


	public void guidoDragSourceGestureRecognizedActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDragSourceGestureRecognizedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDragSourceGestureRecognizedActionEvent( event );
	}


	public void guidoDragSourceDropEndActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDragSourceDropEndActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDragSourceDropEndActionEvent( event );
	}

	public void guidoRowAddedActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoRowAddedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoRowAddedActionEvent( event );
	}


	public void guidoRowInsertedActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoRowInsertedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoRowInsertedActionEvent( event );
	}


	public void guidoRowDeletedActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoRowDeletedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoRowDeletedActionEvent( event );
	}

	public void guidoDragSourceEnterActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDragSourceEnterActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDragSourceEnterActionEvent( event );
	}


	public void guidoDragSourceExitActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDragSourceExitActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDragSourceExitActionEvent( event );
	}

	public void guidoDragSourceOverActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDragSourceOverActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDragSourceOverActionEvent( event );
	}

	public void guidoDropSourceActionChangedActionEvent( GuidoActionEvent  event ) { 

		if ( a != null )  ((GuidoActionListener)a).guidoDropSourceActionChangedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDropSourceActionChangedActionEvent( event );
	}



	public void guidoDragTargetEnterActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDragTargetEnterActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDragTargetEnterActionEvent( event );
	}


	public void guidoDragTargetExitActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDragTargetExitActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDragTargetExitActionEvent( event );
	}

	public void guidoDragTargetOverActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDragTargetOverActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDragTargetOverActionEvent( event );
	}

	public void guidoDropTargetActionEvent( GuidoActionEvent  event ) { 

		if ( a != null )  ((GuidoActionListener)a).guidoDropTargetActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDropTargetActionEvent( event );
	}



	public void guidoDropTargetActionChangedActionEvent( GuidoActionEvent  event ) {

		if ( a != null )  ((GuidoActionListener)a).guidoDropTargetActionChangedActionEvent( event );

		if ( b != null )  ((GuidoActionListener)b).guidoDropTargetActionChangedActionEvent( event );
	}


	/**
	 * Dependency events use the same left-then-right walk, casting to GuidoDependencyListener
	 * instead.
	 */
	public void guidoDependencyEvent( GuidoDependencyEvent e ) {

		if ( a != null )  ((GuidoDependencyListener)a).guidoDependencyEvent( e );

		if ( b != null )  ((GuidoDependencyListener)b).guidoDependencyEvent( e );
	}


	/**
	 * Validation events follow the same walk, cast to GuidoValidationListener.
	 */
	public void guidoValidationEvent( GuidoValidationEvent  event ) {

		if ( a != null )  ((GuidoValidationListener)a).guidoValidationEvent( event );

		if ( b != null )  ((GuidoValidationListener)b).guidoValidationEvent( event );
	}


	/**
	 * Hides the AWT method of the same name, so add and the rebuild step in remove create
	 * GuidoEventMulticaster nodes that implement the Guido interfaces, not plain AWT nodes that
	 * would fail the casts in the event methods.
	 */
	protected static EventListener addInternal( EventListener a, EventListener b ){
		// A null side means there is nothing to join: add(null, L) returns L, add(L, null) returns
		// L and add(null, null) returns null, so no node built here has a null child.
		if ( a == null )  return b;
		if ( b == null )  return a;
		// Duplicates are not checked: adding L to a chain that already holds L makes L receive
		// each event twice.
		return new GuidoEventMulticaster( a, b );
	}

	/**
	 * Called by the inherited removeInternal when the head is one of these nodes; the return value
	 * replaces this node in its parent.
	 */
	protected EventListener remove( EventListener oldl ){
		EventListener a2, b2;
		// A direct child match collapses this node into its other child. If the same listener sits
		// in both a and b, only the copy in a is removed.
		if ( oldl == a )  return b;
		if ( oldl == b )  return a;
		// Otherwise both subtrees are searched; removeInternal returns null for a subtree that is
		// exactly oldl and recurses into nested nodes. Example: in ((L1, L2), L3), removing L2
		// gives a2 = L1 and b2 = L3.
		a2 = removeInternal( a, oldl );
		b2 = removeInternal( b, oldl );
		// Identical children mean oldl was found nowhere, so the existing node is kept and no new
		// one is allocated.
		if ( a2 == a && b2 == b )  return this;
		// Rejoins the changed halves; in the example this yields a new node (L1, L3), and a null
		// half lets addInternal return the other half alone.
		return addInternal( a2, b2 );
	}
}
