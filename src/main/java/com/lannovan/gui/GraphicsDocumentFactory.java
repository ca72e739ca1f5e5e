/*
 * Turns the server's SIO view messages into changes to docked graphics documents and reports the
 * user's own view actions back to the server. processMessage matches the message type and hands
 * the newline-separated key=value arguments to a handler. Each handler parses them into an
 * SIOGraphicsMessage and queues a DocumentManager call on the Swing event thread. New views are
 * built by Factory, which wraps a GuidoGraphics in a bordered panel and sends frame hide, activate
 * and deactivate events back over the SSI GUI channel. The CLOSED_FROM_SERVER frame property ties
 * the two directions together, so a close the server asked for is not sent back to it as a destroy
 * request.
 */
package com.lannovan.gui;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.PopupMenuCustomizer;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.lannovan.client.ClientManager;
import com.lannovan.client.ClientSSIGUIChannel;
import com.lannovan.client.StatusItem;
import com.lannovan.guido.GuidoGraphics;
import com.lannovan.mlt.GuidoMLTHandler;
import com.lannovan.mlt.MLTHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * This class is responsible for creating GuidoGraphics
 * objects in response to NEW GRAPHICS VIEW messages.
 */
public class GraphicsDocumentFactory implements ClientSSIGUIChannel.MessageHandler
{
	/**
	 * Frame client property key. sioDestroyView sets it before removing a frame, and
	 * dockableFrameHidden only sends a close request to the server when it is absent.
	 */
	private static final String CLOSED_FROM_SERVER = "sio_view_closed_from_server";

	/**
	 * Immutable parsed view message. The context defaults to "graphics" and the other fields
	 * default to the empty string, so no field is ever null.
	 */
	private class SIOGraphicsMessage
	{
		public final String context;
		public final String viewName;
		public final String action;
		public final String referredView;

		/**
		 * @param msg_args contains 'context=.. view=..' etc newline seperated string.
		 */
		SIOGraphicsMessage(String msg_args)
		{
			// Only lines of exactly key=value are kept. "view=a=b" splits into three parts and
			// "view=" splits into one, so both are skipped and the default stays. Keys match
			// case-insensitively, and a later duplicate key overwrites an earlier one.
			final String[] args = msg_args.split("\n");
			String	ctxt	= "graphics";	// default value
			String	view	= "";
			String	actionStr	= "";
			String	referredViewStr	= "";
			for (String s : args)
			{
				if (s == null)
					continue;
				String[] attr = s.split("=");
				if ((attr == null) || (attr.length != 2))
					continue;
				if (attr[0].equalsIgnoreCase("context"))
					ctxt = attr[1];
				else if (attr[0].equalsIgnoreCase("view"))
					view = attr[1];
				else if (attr[0].equalsIgnoreCase("action"))
					actionStr = attr[1];
				else if (attr[0].equalsIgnoreCase("refview"))
					referredViewStr = attr[1];
			}
			context	= ctxt;
			viewName	= view;
			action	= actionStr;
			referredView	= referredViewStr;
		}
		
		@Override
		public String toString()
		{
			// Rebuilds the message in the same form the constructor parses, leaving out action and
			// refview when they are empty. For example, context "graphics" and view "vew012" give
			// "context=graphics\nview=vew012". This is the argument text of every message sent to
			// the server.
			String result = "context=" + context + "\n" + "view=" + viewName;
			if (action.length() > 0)
				result += "\naction=" + action;
			if (referredView.length() > 0)
				result += "\nrefview=" + referredView;
			return result;
		}
		
	}

	/**
	 * Static, so it counts NEW GRAPHICS VIEW messages across all instances. It is only incremented
	 * here.
	 */
	static int	canvasCount	= 0;

	/** A factory object that creates a GuidoGraphics view
	 *  wrapped in a bordered panel.
	 */
	private static class Factory extends DocumentManager.ComponentFactory
	{
		/**
		 * The empty border and the highlight border use the same width, so switching between them
		 * does not move the graphics.
		 */
		static final	int	ACTIVE_BORDER_SIZE	= 3;
		final SIOGraphicsMessage	siomsg;	// parsed view message
		/**
		 * Assigned in createComponent and read later by the status item and customizeDocument, so
		 * createComponent must run first.
		 */
		JComponent	borderComponent;	// to indicate active view

		public Factory(SIOGraphicsMessage msg)
		{
			siomsg	= msg;
		}

		@Override
		public JComponent createComponent()
		{
			// Registered under "active_view.<context>". For example, value "12" with viewName
			// "vew0012" matches endsWith and draws the green border. Any other value, or
			// clearStatus, restores an empty border of the same width.
			StatusItem	statusItem	= new StatusItem(){
				public void clearStatus(String key)
				{
					borderComponent.setBorder(BorderFactory.createEmptyBorder(ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE));
				}
				
				public void updateStatus(String key, String value)
				{
					if (siomsg.viewName.endsWith(value))
						borderComponent.setBorder(BorderFactory.createLineBorder(new Color(30, 180, 70), ACTIVE_BORDER_SIZE));
					else
						borderComponent.setBorder(BorderFactory.createEmptyBorder(ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE));
				}
			};
			GuidoGraphics graphics = new GuidoGraphics(siomsg.context, siomsg.viewName, statusItem );
			borderComponent = new JPanel();
			borderComponent.setLayout( new BorderLayout(0,0) );
			borderComponent.add(graphics, BorderLayout.CENTER);
			borderComponent.setBorder(BorderFactory.createEmptyBorder(ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE, ACTIVE_BORDER_SIZE));
			ClientManager.getSharedInstance().registerStatusItem("active_view." + siomsg.context, statusItem);
			return borderComponent;
		}
		
		/**
		 * A null property means the user hid the frame. For the "plotting" context this runs the
		 * PLOT PREVIEW CLEAR PLOT command, and for any other context it sends SIO DESTROY VIEW
		 * with this view's message. Send failures are ignored.
		 */
		public DockableFrameListener createFrameListener()
		{
			return new DockableFrameAdapter() {
				public void dockableFrameHidden(DockableFrameEvent e)
				{
					if (e.getDockableFrame().getClientProperty(CLOSED_FROM_SERVER) == null)
					{
						try
						{
							//	User closed this view suggest to the server to destroy it
							//
							if (siomsg.context.equals("plotting"))
							{
								ClientManager.getSharedInstance().invokeServerCommand("PLOT PREVIEW CLEAR PLOT");
							}
							else
							{
								ClientManager.getSSIGUIChannel().send(-1, "SIO DESTROY VIEW", siomsg.toString());
							}
						}
						catch (java.io.IOException ioex)
						{}
					}
				}
				
				// Activation and deactivation are reported with the same message text, so the
				// server can tell which view changed.
				public void dockableFrameActivated(DockableFrameEvent e)
				{
					try{ClientManager.getSSIGUIChannel().send(-1, "SIO VIEW ACTIVATED",  siomsg.toString());}catch (java.io.IOException ioex){}
				}
				
				public void dockableFrameDeactivated(DockableFrameEvent e)
				{
					try{ClientManager.getSSIGUIChannel().send(-1, "SIO VIEW DEACTIVATED", siomsg.toString());}catch (java.io.IOException ioex){}
				}
			};
		}

		@Override
		public void customizeDocument(final DocumentFrame doc)
		{
			// Besides the frame listener, a change to the "active" property also sends SIO VIEW
			// ACTIVATED, but only when the document has become active.
			DockableFrameListener listener = createFrameListener();
			if (listener != null)
			{
				doc.addDockableFrameListener(listener);
			}
			final JComponent bg = borderComponent;
			doc.addPropertyChangeListener("active", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (doc.isActive())
					{
						try{ClientManager.getSSIGUIChannel().send(-1, "SIO VIEW ACTIVATED",  siomsg.toString());}catch (java.io.IOException ioex){}
					}
				}
			});
		}

		JMenuItem makeMenuItem(JPopupMenu menu, String caption, final Runnable action)
		{
			return makeMenuItem(menu, caption, true, action);
		}
		
		/**
		 * The caption is the translation key, and the registered handler replaces the item text
		 * when a translation arrives.
		 */
		JMenuItem makeMenuItem(JPopupMenu menu, String caption, boolean enabled, final Runnable action)
		{
			final JMenuItem item = menu.add(new AbstractAction(caption) {
				public void actionPerformed(java.awt.event.ActionEvent event)
				{
					action.run();
				}
			});
			ClientManager.getMLT().registerGuidoTranslation(caption, new MLTHandler()
					{
						public void applyTranslatedText(String translatedText)
						{
							item.setText(translatedText);
						}
					}
					);
			item.setEnabled(enabled);
			return item;
		}

		@Override
		public PopupMenuCustomizer createMenuCustomizer()
		{
			//	Only return a menu customiser for graphics windows.
			//
			if (siomsg.context.equalsIgnoreCase("graphics") == false)
				return null;
			return new PopupMenuCustomizer() {
				public void customizePopupMenu(JPopupMenu menu, final DockingManager dockingManager, final DockableFrame dockableFrame, boolean onTab)
				{
					// The menu is cleared and rebuilt on every popup. The frame key is captured
					// now because the Close action runs later.
					final String frameKey = dockableFrame.getKey();
					menu.removeAll();
					makeMenuItem(menu, "Copy view", new Runnable ()
					{
						public void run()
						{
							// This appends a second action line to the message. The server-side
							// parse keeps the last duplicate key, so action=copy wins over any
							// earlier action.
							try{ClientManager.getSSIGUIChannel().send(-1, "SIO COPY VIEW",  siomsg.toString()	+ "\naction=copy");}catch (java.io.IOException ioex){}
						} });
					// Close is enabled only while more than one frame exists, so the last frame
					// cannot be closed from this menu.
					makeMenuItem(menu, "Close", dockingManager.getAllFrames().size() > 1, new Runnable ()
					{
						public void run()
						{
							dockingManager.removeFrame(frameKey);
						} });
					final JMenuItem splitVerticallyMenuItem = menu.add(new AbstractAction("Split vertically")
							{
								public void actionPerformed(java.awt.event.ActionEvent event)
								{
									try{ClientManager.getSSIGUIChannel().send(-1, "SIO COPY VIEW",  siomsg.toString()	+ "\naction=splitvertright");}catch (java.io.IOException ioex){}
								};
							});
					final JMenuItem splitHorizontallyMenuItem = menu.add(new AbstractAction("Split horizontally")
							{
								public void actionPerformed(java.awt.event.ActionEvent event)
								{
									try{ClientManager.getSSIGUIChannel().send(-1, "SIO COPY VIEW",  siomsg.toString()	+ "\naction=splithorizbottom");}catch (java.io.IOException ioex){}
								};
							});
					// Translations for the split items are registered only when the translation
					// manager exists.
					if (ClientManager.getMLT() != null)
					{
						ClientManager.getMLT().registerGuidoTranslation("Split vertically", new GuidoMLTHandler()
							{
								public void applyTranslatedText(String translatedText)
								{
									splitVerticallyMenuItem.setText(translatedText);
								}
							}
							);
						ClientManager.getMLT().registerGuidoTranslation("Split horizontally", new GuidoMLTHandler()
							{
								public void applyTranslatedText(String translatedText)
								{
									splitHorizontallyMenuItem.setText(translatedText);
								}
							}
							);
					}
				};
			};
		}
	}
	
	/**
	 * Caption given to every document this factory adds.
	 */
	private String caption = "View";
	private Vector args = new Vector();

	private void newGraphicsView(final String msg_type, final String msg_args)
	{
		// The message is parsed on the calling thread, but the document is added on the event
		// thread.
		final SIOGraphicsMessage siomsg = new SIOGraphicsMessage(msg_args);

		canvasCount++;
		// Strips leading zeros after the last "vew0". For "vew0012", substring(4) is "012" and the
		// loop leaves "12".
		int	vewPos	= siomsg.viewName.lastIndexOf("vew0");
		String	viewname;
		
		//	Strip the leading 0's to get the SIO allocated id.
		//
		for (viewname = siomsg.viewName.substring(vewPos + 4) ; viewname.charAt(0) == '0' ; viewname = viewname.substring(1))
			;
		// A copy is placed next to referredView. Each split action passes referredView plus its
		// own code: splitvertleft 8, splithoriztop 1, splitvertright 4, splithorizbottom 2. Any
		// other action adds an unplaced document.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Copies and splits are placed relative to the referred view.
				//
				if (siomsg.action.equalsIgnoreCase("copy"))
					DocumentManager.addDocument(siomsg.context, siomsg.viewName, GraphicsDocumentFactory.this.caption, new GraphicsDocumentFactory.Factory(siomsg), siomsg.referredView);
				else if (siomsg.action.equalsIgnoreCase("splitvertleft"))
					DocumentManager.addDocument(siomsg.context, siomsg.viewName , GraphicsDocumentFactory.this.caption, new GraphicsDocumentFactory.Factory(siomsg), siomsg.referredView, 8);
				else if (siomsg.action.equalsIgnoreCase("splithoriztop"))
					DocumentManager.addDocument(siomsg.context, siomsg.viewName , GraphicsDocumentFactory.this.caption, new GraphicsDocumentFactory.Factory(siomsg), siomsg.referredView, 1);
				else if (siomsg.action.equalsIgnoreCase("splitvertright"))
					DocumentManager.addDocument(siomsg.context, siomsg.viewName , GraphicsDocumentFactory.this.caption, new GraphicsDocumentFactory.Factory(siomsg), siomsg.referredView, 4);
				else if (siomsg.action.equalsIgnoreCase("splithorizbottom"))
					DocumentManager.addDocument(siomsg.context, siomsg.viewName , GraphicsDocumentFactory.this.caption, new GraphicsDocumentFactory.Factory(siomsg), siomsg.referredView, 2);
				else
					DocumentManager.addDocument(siomsg.context, siomsg.viewName , GraphicsDocumentFactory.this.caption, new GraphicsDocumentFactory.Factory(siomsg));
			}});
	}

	private void sioDestroyView(final String msg_type, final String msg_args)
	{
		final SIOGraphicsMessage siomsg = new SIOGraphicsMessage(msg_args);
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Frames are marked before removal, so their hidden listeners see the property and
				// do not echo a destroy request to the server.
				DockableFrame doc = DocumentManager.getDocument(siomsg.context, siomsg.viewName);
				if (doc != null)
					doc.putClientProperty(CLOSED_FROM_SERVER, "true");
				// A name such as "(vew01,vew02)" is a list. Tokenizing on "(", "," and ")" yields
				// each view name, and each one is marked and then removed.
				if (siomsg.viewName.startsWith("("))
				{
					StringTokenizer	st	= new StringTokenizer(siomsg.viewName, "(,)");
					while (st.hasMoreTokens())
					{
						String viewName = st.nextToken();
						doc = DocumentManager.getDocument(siomsg.context, viewName);
						if (doc != null)
							doc.putClientProperty(CLOSED_FROM_SERVER, "true");
						DocumentManager.removeDocument(siomsg.context, viewName);
					}
				}
				else
				{
					DocumentManager.removeDocument(siomsg.context, siomsg.viewName);
				}
			}});
	}

	private void sioActivateView(final String msg_type, final String msg_args)
	{
		final SIOGraphicsMessage siomsg = new SIOGraphicsMessage(msg_args);
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				DocumentManager.activateDocument(siomsg.context, siomsg.viewName);
			}});
	}

	private void sioDockView(final String msg_type, final String msg_args)
	{
		final SIOGraphicsMessage siomsg = new SIOGraphicsMessage(msg_args);
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// The referred view and the action are passed through unchanged for
				// DocumentManager to interpret.
				DocumentManager.dockDocument(siomsg.context, siomsg.viewName, siomsg.referredView, siomsg.action);
			}});
	}

	private void sioRenameView(final String msg_type, final String msg_args)
	{
		final SIOGraphicsMessage siomsg = new SIOGraphicsMessage(msg_args);
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// The action field is passed as the third argument of renameDocument.
				DocumentManager.renameDocument(siomsg.context, siomsg.viewName, siomsg.action);
			}});
	}

	private void sioGetLayout(final String msg_type, final String msg_args)
	{
		final SIOGraphicsMessage siomsg = new SIOGraphicsMessage(msg_args);
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// The view name and action are passed straight through to
				// DocumentManager.getLayout.
				DocumentManager.getLayout(siomsg.context, siomsg.viewName, siomsg.action);
			}});
	}

	/** Handles the SIO view messages.
	 *
	 *  @param msg_type the message type, e.g. "NEW GRAPHICS VIEW"
	 *  @param msg_args newline separated 'key=value' view attributes
	 *  @return <code>true</code> if the message type was handled.
	 */
	public boolean processMessage(String msg_type, String msg_args)
	{
		// Message types match case-insensitively. An unmatched type returns false and does
		// nothing.
		if (msg_type.equalsIgnoreCase("NEW GRAPHICS VIEW"))
		{
			newGraphicsView(msg_type, msg_args);
			return true;
		}
		if (msg_type.equalsIgnoreCase("SIO DESTROY VIEW"))
		{
			sioDestroyView(msg_type, msg_args);
			return true;
		}
		if (msg_type.equalsIgnoreCase("SIO ACTIVATE VIEW"))
		{
			sioActivateView(msg_type, msg_args);
			return true;
		}
		if (msg_type.equalsIgnoreCase("SIO DOCK VIEW"))
		{
			sioDockView(msg_type, msg_args);
			return true;
		}
		if (msg_type.equalsIgnoreCase("SIO GET VIEWPORT LAYOUT"))
		{
			sioGetLayout(msg_type, msg_args);
			return true;
		}
		if (msg_type.equalsIgnoreCase("SIO RENAME VIEW"))
		{
			sioRenameView(msg_type, msg_args);
			return true;
		}
		return false;
	}

}
