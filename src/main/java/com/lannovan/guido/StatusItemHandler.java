/*
 * Links a GuidoObject to named status keys that are registered with the ClientManager, each key
 * tied to one status type. When a key's value changes, updateStatus hands the work to SwingTools
 * as a Runnable that applies the value by type: text through the subclass's setText, or enabled
 * state, visibility, icon, font highlight or tooltip. It then shows either the parent or a named
 * ancestor. clearStatus resets only text and hides the same target instead. Keys, prefix and focus
 * object are set through the Tcl commands in processMethods and written back by writeConfig in the
 * same argument order.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.gui.SwingTools;

import java.awt.Container;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public abstract class StatusItemHandler implements StatusItem
{
	/**
	 * 
	 * List of status types that the parent GuidoObject can be linked to.
	 *
	 */
	private enum StatusTypeEnum
	{
		STATUS_TEXT,
		STATUS_ENABLED,
		STATUS_VISIBLE,
		STATUS_ICON,
		STATUS_FONT_HIGHLIGHT,
		STATUS_TOOLTIP;
		
		/**
		 * These names are what writeConfig writes. setStatusItem(String, String) matches them
		 * without regard to case, so "fontHighlight" is read back correctly as "fonthighlight".
		 */
		public String toString()
		{
			switch(this)
			{
			case STATUS_TEXT:
				return "Text";
			case STATUS_ENABLED:
				return "Enabled";
			case STATUS_VISIBLE:
				return "Visible";
			case STATUS_ICON:
				return "Icon";
			case STATUS_FONT_HIGHLIGHT:
				return "fontHighlight";
			case STATUS_TOOLTIP:
				return "tooltip";
			default:
				//should not get here
				return "Text";
				
			}
		}
	}
	
	/**
	 * Set to null, it disables the prefix. When set, text updates pass it to setText, and
	 * clearStatus leaves it as the whole text.
	 */
	private String statusItemPrefix = null;
	/**
	 * Each key maps to exactly one type. A key registered again replaces its earlier type.
	 */
	private HashMap<String,StatusTypeEnum> statusItemKeys = null;
	/**
	 * Set to null, updates affect the parent itself. Set to "none", visibility is never touched.
	 * Any other name selects the nearest ancestor with that name, compared without regard to case.
	 */
	private String statusFocusObject = null;
	
	protected GuidoObject parent = null;
	
	public StatusItemHandler(GuidoObject parent)
	{
		// A parent that is not a JComponent is not kept. parent then stays null and updateStatus
		// and clearStatus change nothing.
		if(parent instanceof JComponent)
		{
			this.parent = parent;
		}

		statusItemKeys = new HashMap<String, StatusTypeEnum>();
	}

	/**
	 * Sets the text for the GuidoObject that accepts text
	 * @param uidgt - the GuidoObject
	 * @param prefix - prefix for the text
	 * @param text - text to set
	 */
	public abstract void setText(GuidoObject uidgt, String prefix, String text);
	
	@Override
	public void updateStatus(final String key, final String value)
	{
		SwingTools.invokeAndWaitNoThrow(new Runnable() {
			public void run() {
				StatusTypeEnum statusType = statusItemKeys.get(key);

				// Keys that were never linked through setStatusItem are ignored.
				if( (statusType != null) && (parent != null))
				{
					switch(statusType)
					{
					case STATUS_TEXT:
						if(statusItemPrefix != null)
						{
							setText(parent, statusItemPrefix, value);
						}
						else
						{
							setText(parent,"",value);
						}
						break;
					case STATUS_ENABLED:
						((JComponent)parent).setEnabled(Guido.isGuidoTrueValue(value));
						break;
					case STATUS_VISIBLE:
						((JComponent)parent).setVisible(Guido.isGuidoTrueValue(value));
						break;
					case STATUS_ICON:
						// The value names a resource whose bytes become the icon. Only button
						// parents accept it.
						if(parent instanceof AbstractButton)
						{
							((AbstractButton)parent).setIcon(new ImageIcon(ClientManager.getSharedInstance().getResourceBytes(value)));
						}
						break;
					case STATUS_FONT_HIGHLIGHT:
						if(parent instanceof GuidoLabel)
						{
							// A value that does not split into exactly three parts, for example
							// "a;b", is ignored.
							String[] fontValues = value.split(";");

							// Expects three ';'-separated values
							if( fontValues.length == 3)
							{
								((GuidoLabel)parent).setFontHighlight(fontValues[0], fontValues[1], fontValues[2]);
							}
						}
						break;
					case STATUS_TOOLTIP:
						((JComponent)parent).setToolTipText(value);
						break;
					default:
						break;
					}
					
					// This step runs after any status type. Either the parent itself is shown, or
					// the walk below looks for the focus object among its ancestors.
					if(	statusFocusObject == null ||
						statusFocusObject.equalsIgnoreCase(parent.getName()))
					{
						((JComponent)parent).setVisible(true);
					}
					else if(!statusFocusObject.equalsIgnoreCase("none"))
					{
						Container obj = (Container)parent;
						Container new_obj;
						
						// For a GuidoMenu with a parent button, the ancestor walk starts from that
						// button instead of the menu.
						if( obj instanceof GuidoMenu )
						{
							GuidoMenu menu = (GuidoMenu)obj;
							
							if( menu.getParentButton() != null )
							{
								obj = (Container)menu.getParentButton();
							}
						}
						
						// The walk stops at the first ancestor whose name matches. If none
						// matches, nothing is made visible.
						while( (new_obj = obj.getParent()) != null )
						{
							obj = new_obj;
							
							if( obj.getName() != null && obj.getName().equalsIgnoreCase(statusFocusObject) )
							{
								obj.setVisible(true);
								break;
							}
						}
					}
				} 
			}
		});
	}

	@Override
	public void clearStatus(final String key)
	{
		if(parent == null)
		{
			return;
		}
		
		// Unlike updateStatus, this is queued with invokeLater and returns without waiting.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StatusTypeEnum statusType = statusItemKeys.get(key);

				if( (statusType != null) && (parent != null))
				{
					switch(statusType)
					{
					// Only text is reset, and other status types keep their last applied value.
					// With a prefix "Status: ", the text becomes "Status: " alone.
					case STATUS_TEXT:
						if(statusItemPrefix != null)
						{
							setText(parent,"",statusItemPrefix);
						}
						else
						{
							setText(parent,"","");
						}
						break;
					}

					// This mirrors updateStatus but hides the parent or the matching ancestor.
					if(	statusFocusObject == null ||
							statusFocusObject.equalsIgnoreCase(parent.getName()))
					{
						((JComponent)parent).setVisible(false);
					}
					else if(!statusFocusObject.equalsIgnoreCase("none"))
					{
						Container obj = (Container)parent;
						Container new_obj;
						
						if( obj instanceof GuidoMenu )
						{
							GuidoMenu menu = (GuidoMenu)obj;
							
							if( menu.getParentButton() != null )
							{
								obj = (Container)menu.getParentButton();
							}
						}
						
						while( (new_obj = obj.getParent()) != null )
						{
							obj = new_obj;
							
							if( obj.getName() != null && obj.getName().equalsIgnoreCase(statusFocusObject) )
							{
								obj.setVisible(false);
								break;
							}
						}
					}
				} 
			}
		});
	}

	/**
	 * Links the GuidoObject to the given key with the specified status type.
	 * @param statusItemString - key
	 * @param statusType - the status type
	 */
	public void setStatusItem(String statusItemString, StatusTypeEnum statusType)
	{
		statusItemKeys.put(statusItemString, statusType);

		// Registration happens on every call, including for a key that is already in the map.
		ClientManager.getSharedInstance().registerStatusItem(statusItemString, this);
	}
	
	/*
	 *  TODO: need to be able to set the status item for more than one status type such that the object is updated differently based on
	 *        the status type.
	 */
	/**
	 * Sets the status item with the given string to the specified status type as a string.
	 * @param statusItemString - key
	 * @param statusType - type defined as a string
	 */
	public void setStatusItem(String statusItemString, String statusType)
	{
		// A type string that matches none of the names falls back to text.
		StatusTypeEnum enumType = StatusTypeEnum.STATUS_TEXT;

		if(statusType.equalsIgnoreCase("text"))
		{
			enumType = StatusTypeEnum.STATUS_TEXT;
		}
		else if(statusType.equalsIgnoreCase("enabled"))
		{
			enumType = StatusTypeEnum.STATUS_ENABLED;
		}
		else if(statusType.equalsIgnoreCase("visible"))
		{
			enumType = StatusTypeEnum.STATUS_VISIBLE;
		}
		else if(statusType.equalsIgnoreCase("icon"))
		{
			enumType = StatusTypeEnum.STATUS_ICON;
		}
		else if(statusType.equalsIgnoreCase("fonthighlight"))
		{
			enumType = StatusTypeEnum.STATUS_FONT_HIGHLIGHT;
		}
		else if(statusType.equalsIgnoreCase("tooltip"))
		{
			enumType = StatusTypeEnum.STATUS_TOOLTIP;
		}
		
		setStatusItem(statusItemString, enumType);
	}
	
	/**
	 * Sets the prefix for a status item
	 * @param statusText
	 */
	public void setStatusItemPrefix(String statusText)
	{
		statusItemPrefix = statusText;
	}
	
	/**
	 * Sets the name of the object to focus if there is a status change.
	 * @param name
	 */
	public void setStatusFocusObject(String name)
	{
		statusFocusObject = name;
	}
	
	public boolean hasStatusFocusObject()
	{
		if( statusFocusObject != null )
			return( true );
		
		return( false );
	}
	
	/**
	 * Every linked key is unregistered from the ClientManager. The map itself is left as it was.
	 */
	public void cleanup()
	{
		if(statusItemKeys != null)
		{
			Set<String> keys = statusItemKeys.keySet();
	
			for(String statusItemKey : keys)
			{
				ClientManager.getSharedInstance().unRegisterStatusItem(statusItemKey, this);
			}
		}
	}

	public void writeConfig(PrintWriter out, int indent) throws IOException
	{
		if(statusItemPrefix != null)
		{
			GuidoConfigTools.printlnDQ(out, indent, "-status_item_prefix", statusItemPrefix);
		}

		if(statusItemKeys != null)
		{
			for( Map.Entry<String, StatusTypeEnum> entry : statusItemKeys.entrySet() )
			{
				// The type is written before the key, which matches the four-argument
				// setStatusItem form that processMethods reads as argv[2] type and argv[3] key.
				GuidoConfigTools.printlnDQ(out, indent, "-status_item",entry.getValue().toString(), entry.getKey() );
			}
		}
	}
	
	public boolean processMethods(Interp interp, TclObject[] argv) throws TclException
	{
		boolean processed = true;
		String h = argv[0].toString();
		String cmd = argv[1].toString();

		// argv[1] is the method name. With three arguments, setStatusItem links argv[2] as a text
		// key.
		if( cmd.equals( "setStatusItem" ) )
		{
			if( argv.length == 3 )
			{
				setStatusItem(argv[2].toString(), StatusTypeEnum.STATUS_TEXT);
			}
			else if( argv.length == 4 )
			{
				setStatusItem(argv[3].toString(), argv[2].toString());
			}
			else
			{
				throw( new GuidoInvalidSignatureException(
						interp, 
						"setStatusItem",
						GuidoObjectHelper.getType(parent), 
						parent.getName(), 
						Guido.getMethodSignature("setStatusItem")));
			}
		}
		else if( cmd.equals( "setStatusItemPrefix" ) )
		{
			if( argv.length == 3 )
			{
				setStatusItemPrefix(argv[2].toString());
			}
			else
			{
				throw( new GuidoInvalidSignatureException(
						interp, 
						"setStatusItemPrefix",
						GuidoObjectHelper.getType(parent), 
						parent.getName(), 
						Guido.getMethodSignature("setStatusItemPrefix")));
			}
		}
		else if( cmd.equals( "setStatusFocusItem" ) )
		{
			if( argv.length == 3 )
			{
				setStatusFocusObject(argv[2].toString());
			}
			else
			{
				throw( new GuidoInvalidSignatureException(
						interp, 
						"setStatusFocusItem",
						GuidoObjectHelper.getType(parent), 
						parent.getName(), 
						Guido.getMethodSignature("setStatusFocusItem")));
			}
		}
		else
			processed = false;
		
		return( processed );
	}
}
