package com.lannovan.client.function;

import com.lannovan.client.ClientManager;
import com.lannovan.client.Invokable;
import com.lannovan.gui.FontChooser;
import com.lannovan.gui.Messager;
import com.lannovan.guido.Guido;

import java.awt.Component;
import java.awt.Font;

/**
 *
 * This class is used to change the current menu font at runtime.
 */
public class ChangeFont implements Invokable
{
    /**
     * The label identifying the function to change the menu font.
     */
    public static final String  CHANGE_MENU_FONT_FUNC = "CHANGE MENU FONT";

    @Override
    public String[] getAllOptions()
    {
        // Returns a copy, so callers cannot change the shared option list.
        String[]   result = new String[OPTION_LIST.length];
        System.arraycopy(OPTION_LIST,0,result,0,OPTION_LIST.length);
        return result;
    }

    @Override
    public void invoke(String fname,String args)
    {
        // Only the change-menu-font label is handled, ignoring case; args is not used.
        if (fname.equalsIgnoreCase(CHANGE_MENU_FONT_FUNC)){
            this.updateMenuFont(args);
        }
    }

    // update the default menu font
    private void updateMenuFont(String args)
    {
        ClientManager cm = ClientManager.getSharedInstance();

        // With no shared client manager, nothing is shown or changed.
        if (cm != null){

            // get the current default font, and show the font dialog
            final String title = "Menu Font";
            final Component owner = ClientManager.getActiveFrame();
            final Font font = Guido.getDefaults().getMenuFont();
            Messager.debug(this,"updateMenuFont: current default font: " + font);
            final String previewText = "File Edit Help";
            // The chooser opens on the current default menu font and previews typical menu labels.
            final Font newFont =
                FontChooser.showDialog(owner,title,font,previewText);
            Messager.debug(this,"updateMenuFont: font chosen: " + newFont);

            // A cancelled dialog returns null, which leaves the default font and the menus as they
            // were.
            if (newFont != null){

                // set and use the new font as the default
                Guido.getDefaults().setMenuFont(newFont);
                cm.updateMenuFont(newFont);
                ClientManager.getMLT().getCurrentLanguage().setFont(newFont);
            }
            Messager.debug(this,"updateMenuFont: new default font: " +
                           Guido.getDefaults().getMenuFont());

        }//endif
    }

    //static variables
    private static String[]  OPTION_LIST = {
        CHANGE_MENU_FONT_FUNC};

}//end ChangeFont class
