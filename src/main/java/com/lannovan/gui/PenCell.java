/*
 * Registers a cell editor factory for String cells in the "Pen-Noneditable" editor context. Each
 * time an editor is created, it asks the server for the pen list and offers the pens in a
 * non-editable combo box.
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

public class PenCell {

	/**
	 * The constructor registers the editor under this value as it stands at construction time.
	 */
	public String Context_String = "Pen-Noneditable";
	
	public PenCell() {
		CellEditorManager.registerEditor(String.class, new CellEditorFactory() {
			
			public CellEditor create() {
				
				// A new buffer and server call are made for every editor. If the call times out,
				// the list is left empty.
				DataBuffer buffer = new DataBuffer();
				
				Vector<String> penVect = new Vector<String>();
				
				try {
					ExecServerFunction.exec("GetPenList", buffer);
					
					String result = buffer.getStringValue("pens");
					
					//color;name
					StringTokenizer tokens = new StringTokenizer(result, ";");
					
					// "pens" holds colour;name pairs, so each loop pass takes two tokens and
					// builds one HTML entry: a colour swatch followed by the name.
					while(tokens.hasMoreTokens()){
						penVect.add("<html><body><table><tr><td nowrap><font bgcolor="+tokens.nextToken()+">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=#000000>&nbsp;&nbsp;"+tokens.nextToken());//Pen Color 
						
					}
					
				} catch (TimedOutException except) {
				}
				
				
				return new ListComboBoxCellEditor(penVect){
					protected ListComboBox createListComboBox(ComboBoxModel model, Class expectedClass) {
						ListComboBox listComboBox = super.createListComboBox(model, expectedClass);
						// Editing is turned off so that only listed pens can be chosen.
						listComboBox.setEditable(false);
						return listComboBox;
					}
				};
			}
		}, new EditorContext(Context_String));
	}
	
	public String getContext()
	{
		return this.Context_String;
		
	}
	
}
