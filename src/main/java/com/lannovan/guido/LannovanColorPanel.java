/*
 * A colour chooser panel with one swatch per palette name that HoopsColourFactory resolves.
 * buildChooser lays out the swatches, and pressing one sets the chooser's selection model.
 * getColorStringValue maps the current colour back to a palette name by comparing exact RGB
 * values, and falls back to a numeric string. updateChooser does nothing because the swatches
 * never change.
 */
package com.lannovan.guido;

import com.lannovan.gui.HoopsColourFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * The panel of LannovanColorChooser holding the named colours of the server's palette, one
 * swatch each (its colour from HoopsColourFactory, that is from the server). A swatch pressed
 * becomes the chooser's colour. The chosen colour is given back as its palette name, or as
 * "r=.. g=.. b=.." (0..1) when another panel of the chooser picked a colour the palette doesn't
 * name.
 */
public class LannovanColorPanel extends AbstractColorChooserPanel
{
	/**
	 * Also the order in which swatches appear and in which names are tried by getColorStringValue,
	 * so when two names resolve to the same RGB, the earlier one is returned.
	 */
	static final String[] COLOUR_NAMES = {
		"black", "dark grey", "grey", "light grey", "white",
		"red", "pink", "orange", "yellow", "green",
		"cyan", "blue", "magenta"
	};

	public LannovanColorPanel()
	{
	}

	/**
	 * @return the chosen colour: the palette's name for it, else its "r=.. g=.. b=.." value
	 */
	public String getColorStringValue()
	{
		Color colour = getColorFromModel();
		for (int i = 0; i < COLOUR_NAMES.length; i++)
		{
			Color named = HoopsColourFactory.getColour(COLOUR_NAMES[i]);
			// Names the factory cannot resolve are skipped; a match needs identical packed ARGB
			// values.
			if (named != null && named.getRGB() == colour.getRGB())
			{
				return COLOUR_NAMES[i];
			}
		}
		// Locale.ROOT keeps a dot as the decimal mark. For example, (255, 128, 0) with no palette
		// match gives "r=1.000 g=0.502 b=0.000".
		return String.format(Locale.ROOT, "r=%.3f g=%.3f b=%.3f",
			colour.getRed() / 255.0, colour.getGreen() / 255.0, colour.getBlue() / 255.0);
	}

	protected void buildChooser()
	{
		// Zero rows and five columns, so rows are added as needed: 13 known names fill three rows
		// of 5, 5 and 3.
		setLayout(new GridLayout(0, 5, 4, 4));
		for (int i = 0; i < COLOUR_NAMES.length; i++)
		{
			final Color colour = HoopsColourFactory.getColour(COLOUR_NAMES[i]);
			if (colour == null)
			{
				// a name the server's palette doesn't know gets no swatch
				continue;
			}
			JButton swatch = new JButton();
			// new Color(int) ignores the alpha bits, so the swatch is painted fully opaque.
			swatch.setBackground(new Color(colour.getRGB()));
			swatch.setOpaque(true);
			swatch.setBorder(BorderFactory.createLineBorder(Color.darkGray));
			swatch.setPreferredSize(new Dimension(40, 24));
			swatch.setToolTipText(COLOUR_NAMES[i]);
			swatch.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The final colour is captured per swatch; setting the model notifies the
					// chooser's listeners.
					getColorSelectionModel().setSelectedColor(new Color(colour.getRGB()));
				}
			});
			add(swatch);
		}
	}

	/**
	 * The swatches show fixed colours, so nothing follows the chooser's colour.
	 */
	public void updateChooser()
	{
	}

	public String getDisplayName()
	{
		return "Palette";
	}

	public Icon getSmallDisplayIcon()
	{
		return null;
	}

	public Icon getLargeDisplayIcon()
	{
		return null;
	}
}
