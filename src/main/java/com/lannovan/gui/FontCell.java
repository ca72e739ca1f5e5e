/*
 * Registers a String cell editor under a named editor context; the editor offers the server's font
 * list in a read-only combo box, with each entry rendered as HTML in its own typeface.
 */
package com.lannovan.gui;

import com.jidesoft.combobox.ListComboBox;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.lannovan.client.ExecServerFunction;
import com.lannovan.data.DataBuffer;
import com.lannovan.util.TimedOutException;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.ComboBoxModel;

/**
 * The <code>FontCell</code> class is to edit a cell as a combo box and 
 * be displayed so it shows all the available fonts in a table
 * @see com.jidesoft.grid.ListComboBoxCellEditor
 */
public class FontCell {

    /**
     * Its value is read once when the editor is registered; changing it later alters getContext
     * but not the registration.
     */
    public String Context_String = "Font-Noneditable";

    /**
     * Class constructor
     */
    public FontCell() {
        CellEditorManager.registerEditor(String.class, new CellEditorFactory() {
            // Runs for each editor that is created, so each creation queries the server for
            // GetFontList again.
            public CellEditor create() {
                DataBuffer buffer = new DataBuffer();
                Vector<String> fontVect = new Vector<String>();
                try {
					ExecServerFunction.exec("GetFontList",buffer);
					String result= buffer.getStringValue("fonts");
					// Names are separated by "|"; "Arial|Courier" yields two entries, for example
					// <html><font face="Arial">Arial. On a timeout the list stays empty.
					StringTokenizer tokens= new StringTokenizer(result,"|");
					while( tokens.hasMoreTokens() ) {
						String font= tokens.nextToken();
						fontVect.add("<html><font face=\""+font+"\">"+font);
					}
				} catch (TimedOutException e) {}

                return new ListComboBoxCellEditor(fontVect) {
                	@Override
                    protected ListComboBox createListComboBox(ComboBoxModel model, Class type) {
                    	ListComboBox listComboBox = super.createListComboBox(model, type);
                        // Not editable, so users can only pick a listed font.
                        listComboBox.setEditable(false);
                        return listComboBox;
                    }
                };
            }
        }, new EditorContext(Context_String));
    }

    /**
     * Obtain the context string
     * @return String object
     */
    public String getContext() {
        return Context_String;
    }
}
