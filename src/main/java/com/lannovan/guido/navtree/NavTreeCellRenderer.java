package com.lannovan.guido.navtree;

import com.lannovan.client.ClientManager;
import com.lannovan.util.LannovanBaseView;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders file nodes with the view's display name and icon and bolds the tree's current directory.
 * When the hub is enabled, a status icon is drawn to the left of the file icon.
 */
public class NavTreeCellRenderer extends DefaultTreeCellRenderer
{
	private LannovanBaseView fileView = null;
	private Icon currentDirectoryIcon;

	private Font baseFont = null;
	private Font boldFont = null;

	public NavTreeCellRenderer(LannovanBaseView aView)
	{
		fileView = aView;
		currentDirectoryIcon = fileView.getCurrentDirectoryIcon();
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		String fileIconStatus = null;
		NavTreeNode node = (NavTreeNode) value;
		boolean hubEnabled = ClientManager.isHubEnabled();
		if (value instanceof NavTreeNode)
		{
			if (hubEnabled)
				fileIconStatus = node.getHubFileStatus();
			else
				fileIconStatus = "";
		}
		
		// Unwraps the node so the File check below sees the user object. The node itself stays in
		// node for reading its status and parent.
		if( value instanceof DefaultMutableTreeNode) value = ((DefaultMutableTreeNode) value).getUserObject();

		if( value instanceof File && fileView != null )
		{
			File file = (File) value;
			value = fileView.getName(file);
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

			// Captured once, on the first file row, after the superclass call has configured this
			// component; the bold font is derived from it.
			if( baseFont == null )
			{
				baseFont = getFont();
				if( baseFont != null ) boldFont = baseFont.deriveFont( Font.BOLD );
			}
			
			// The current directory keeps the view's current-directory icon, and every other file
			// gets its own icon from the view.
			Icon displayIcon = currentDirectoryIcon;
			
			if( file.equals( ((NavTree ) tree).getCurrentDirectory() ) )
			{
				setFont( boldFont );
			}
			else
			{
				setFont( baseFont );
				displayIcon = fileView.getIcon( file );
			}

			if( hubEnabled)
			{				
				ImageIcon overlayIcon = null;
				// An empty status and PATHNOTINHUB are both treated as having no status.
				if( fileIconStatus.isEmpty() || fileIconStatus.equalsIgnoreCase("PATHNOTINHUB"))
				{
					// A node without a status of its own may still need a spacer, depending on its parent.
						NavTreeNode parent = (NavTreeNode) node.getParent();
						if( (parent != null) && (!parent.getHubFileStatus().isEmpty()) && (!parent.getHubFileStatus().equalsIgnoreCase("PATHNOTINHUB")))
						{
							// If the parent HAS a status then we put down a spacer to right align the icons
							overlayIcon = (ImageIcon) LannovanBaseView.getHubBlankIcon();
					}
				}
				else
				{	
					// Here we show an icon with an arrow. The ACTIVE suffic is added to the file status 
					// then all you need to do in the wms file is add the standard status icons with the "ACTIVE" suffic
					if( file.equals( ((NavTree ) tree).getCurrentDirectory() ) )
						overlayIcon = (ImageIcon) LannovanBaseView.GetIconForStatus(fileIconStatus+"_ACTIVE");
					else
						overlayIcon = (ImageIcon) LannovanBaseView.GetIconForStatus(fileIconStatus);
				}
				
				// Folder statuses replace the icon instead of being drawn beside it.
				if( !fileIconStatus.isEmpty() && fileIconStatus.toUpperCase().startsWith("FOLDER"))
				{
					// A status starting with FOLDER replaces the file icon outright, so nothing is
					// combined.
					displayIcon = overlayIcon;
					overlayIcon = null;
				}					

				if( overlayIcon != null )
				{
					displayIcon = overlayIcons( overlayIcon, displayIcon );
				}
			}				
			setIcon( displayIcon );
			return this;
		}
		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}
	
	/**
	 * The primary icon is painted rather than drawn as an image: a look's own icons (such as a
	 * drive's) need not be image icons.
	 */
	ImageIcon overlayIcons( ImageIcon overlaidIcon, Icon primaryIcon )
    {
    	Image overlaidImage = overlaidIcon.getImage();

    	// The status icon goes on the left with the file icon to its right, both top-aligned. For
    	// example, 16x16 and 16x16 give a 32x16 image, and the height is the taller of the two.
    	int width = overlaidIcon.getIconWidth() + primaryIcon.getIconWidth();
    	int height = Math.max(overlaidIcon.getIconHeight(), primaryIcon.getIconHeight());
    	
    	// The alpha channel keeps the area not covered by either icon transparent.
    	Image image = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR); 
    	Graphics combinedImageGraphics = image.getGraphics();

    	combinedImageGraphics.drawImage(overlaidImage, 0, 0, null);
    	primaryIcon.paintIcon(this, combinedImageGraphics, overlaidIcon.getIconWidth(), 0);
    	combinedImageGraphics.dispose();
 
    	return new ImageIcon(image);
    }
}
