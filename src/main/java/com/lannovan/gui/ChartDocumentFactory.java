/*
 * processMessage claims the NEW CHART VIEW message type and hands its arguments to newChartView.
 * newChartView reads the context and the view name and adds a document whose Factory builds the
 * chart later. Any other message type returns false so that other handlers can take it.
 */
package com.lannovan.gui;

import com.lannovan.client.ClientSSIGUIChannel;
import com.lannovan.guido.GuidoChart;

import javax.swing.JComponent;

/**
 * Creates a GuidoChart document in response to NEW CHART VIEW messages. The view name is the
 * chart's handshake: the chart opens its own BASICSTATSCHART channel with it, and the server sends
 * the chart scripts over that channel.
 */
public class ChartDocumentFactory implements ClientSSIGUIChannel.MessageHandler
{
	/** Tab caption until the chart's first script sets its title. */
	private static final String CAPTION = "Chart";

	/**
	 * Content of one chart document. The chart, and so its channel, is created only when the
	 * document is added, which waits until the frame of the context has a document pane.
	 */
	private static class Factory extends DocumentManager.ComponentFactory
	{
		/**
		 * The view name, passed unchanged to GuidoChart.
		 */
		final String handshake;

		Factory(String handshake)
		{
			this.handshake = handshake;
		}

		@Override
		public JComponent createComponent()
		{
			return new GuidoChart(handshake);
		}
	}

	/**
	 * Parses "context=..\nview=.." as GraphicsDocumentFactory does: lines that are not a single
	 * key=value pair are skipped, and context defaults to "statistics". Without a view name there
	 * is no handshake, and the message is dropped.
	 */
	private void newChartView(String msg_args)
	{
		String context = "statistics";
		String view = "";
		for (String line : msg_args.split("\n"))
		{
			// A value containing "=" splits into more than two parts, and "view=" into one because
			// split drops trailing empty strings. Both lines are skipped.
			String[] attr = line.split("=");
			if (attr.length != 2)
				continue;
			if (attr[0].equalsIgnoreCase("context"))
				context = attr[1];
			else if (attr[0].equalsIgnoreCase("view"))
				view = attr[1];
		}
		// Also reached when the arguments were "view=" alone.
		if (view.length() == 0)
		{
			Messager.debug("NEW CHART VIEW without a view: " + msg_args);
			return;
		}
		// The view name goes to DocumentManager as the view and also to the Factory as the chart's
		// handshake.
		DocumentManager.addDocument(context, view, CAPTION, new Factory(view));
	}

	/** Handles the chart view message.
	 *
	 *  @param msg_type the message type, "NEW CHART VIEW"
	 *  @param msg_args newline separated 'key=value' view attributes
	 *  @return <code>true</code> if the message type was handled.
	 */
	public boolean processMessage(String msg_type, String msg_args)
	{
		if (msg_type.equalsIgnoreCase("NEW CHART VIEW"))
		{
			newChartView(msg_args);
			return true;
		}
		return false;
	}
}
