/*
 * Builds a modal dialog that lets the user choose a replacement value for a form control, picking
 * the editor by the control's runtime type: a text field, a check box, a copy of a combo box or
 * radio group, or a row-count chooser for tables. The constructor builds the whole dialog and
 * seeds the editor from the given string, or from the control's current state when that string is
 * empty. interact() then shows it. Apply or F2 runs OKpressed(), which turns the editor state into
 * the constant string that getConstant() and formApplied() report. Translated texts arrive later
 * through MLTHandler callbacks that rewrite titles and labels.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;
import com.lannovan.gui.Messager;
import com.lannovan.gui.SwingTools;
import com.lannovan.mlt.MLTHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

class GuidoGetConstant
{
	/**
	 * Modal dialog owned by the enclosing form; created once in the constructor and disposed by
	 * Apply, Cancel, F2 or Escape.
	 */
	private JDialog dlgMain;
	private JTextField constantField;
	private JCheckBox constantCheck;
	private JComboBox constantCombo;
	private ButtonGroup constantRadio;
	/**
	 * Created and used only when the edited control is a GuidoTable.
	 */
	private JRadioButton app_rows_rb, const_rows_rb, last_rows_rb;

	public static final int LAST_VALUE=0;
	public static final int APP_VALUE=1;
	public static final int CONST_VALUE=2;
	/**
	 * Set by OKpressed() for tables to LAST_VALUE, APP_VALUE or CONST_VALUE; the initial 1 equals
	 * APP_VALUE.
	 */
	int rows_used = 1;
	
	/** constantField_validated records whether a valid constant number of rows
		has been entered (empty strings are not valid) */
	boolean constantField_validated;
	/**
	 * Cleared by Cancel and set by every OKpressed() call.
	 */
	private boolean applied = false;
	private GuidoForm main_form;
	/**
	 * Holds the constructor string as passed, before the fallback at the combo-box field branch
	 * replaces str, so an unapplied dialog returns the caller's original value.
	 */
	private String constant;
	/**
	 * The control whose value is edited; for a combo-box style GuidoField this is the field's
	 * parent, not the field itself.
	 */
	private Component object;

	/**-------------------------------------------------------------------------------------------
		CONSTRUCTOR
		------------------------------------------------------------------------------------------- */
	GuidoGetConstant(String str, Container container, String prompt)
	{
		constant = str;
		main_form = Guido.getForm( container );
		// The title starts as the raw key and is replaced once its translation arrives.
		dlgMain = new JDialog( main_form, "SSI_DEFMGR_MENU_ENTER_VALUE", true );
		if(ClientManager.getMLT() != null)
		{
			MLTHandler title_handler = new MLTHandler()
			{
				public void applyTranslatedText(String msg)
				{
					dlgMain.setTitle(msg);
				};
			};
			// Register the handler for it's translation.
			ClientManager.getMLT().registerMessageTranslation("SSI_DEFMGR_MENU_ENTER_VALUE",null,title_handler);
		}
		Container pnlContent = dlgMain.getContentPane();			
		JPanel pnlEditMain = new JPanel();
		// Declared final so the handler below can capture it; createTitledBorder returns a
		// TitledBorder, so the cast in the handler holds.
		final Border borderEtched = BorderFactory.createTitledBorder( prompt );
		Border borderEmpty = BorderFactory.createEmptyBorder( 2, 2, 2, 2 );
		pnlEditMain.setBorder( BorderFactory.createCompoundBorder( borderEtched, borderEmpty ) );
		if(ClientManager.getMLT() != null)
		{
			MLTHandler title_handler = new MLTHandler()
			{
				public void applyTranslatedText(String msg)
				{
					((TitledBorder)borderEtched).setTitle(msg);
				};
			};
			// Register the handler for it's translation.
			ClientManager.getMLT().registerMessageTranslation(prompt,null,title_handler);
		}
		boolean editable = false;
		// A combo-box style field gets an editable combo built from its parent, and an empty str
		// falls back to the field's current value.
		if((container instanceof GuidoField) && (((GuidoField)container).isComboBoxComponent()))
		{
			if(str.length() == 0)
				str = ((GuidoField)container).getCurrentValue();
			object = ((GuidoField)container).getParent();
			editable = true;
		}
		else
			object = container;
		// Only the editor matching the control's type is created; the others stay null, and
		// OKpressed() reads back through the same instanceof tests.
		if ( object instanceof GuidoField ) {
			if(str.length()==0)
				constantField = new JTextField(( (GuidoField)object).getCurrentValue() );
			else
				constantField = new JTextField(str);
			Dimension d = constantField.getPreferredSize();
			// Forces a 300 pixel width while keeping the preferred height.
			d.width = 300;
			constantField.setPreferredSize( d );
			pnlEditMain.add(constantField);
	}
		else if ( object instanceof GuidoCheckBox ){
			if(str.length()==0)
				constantCheck = new JCheckBox("", ((GuidoCheckBox)object).isSelected() );
			else
				constantCheck = new JCheckBox("", (str.equals( ((GuidoCheckBox)object).getSelectedValue() ) ) );
			Dimension d = constantCheck.getPreferredSize();
			constantCheck.setPreferredSize( d );
			pnlEditMain.add(constantCheck);
		}
		else if ( object instanceof GuidoComboBox ) {
			constantCombo = new JComboBox();
			for ( int idx = 0; idx < ((GuidoComboBox)object).getItemCount(); idx++ ) {
				constantCombo.addItem( ((GuidoComboBox)object).getItemAt( idx ).toString() );
				// Selects the item whose text equals str; when str is empty, the step after the
				// loop overrides this with the control's own selection.
				if(str.equals(((GuidoComboBox)object).getItemAt( idx ).toString()))
					constantCombo.setSelectedIndex( idx );
			}
			if(str.length()==0)
				constantCombo.setSelectedIndex(((GuidoComboBox)object).getSelectedIndex());
			constantCombo.setEditable(editable);
			// When editable, the editor shows str even if it matches none of the items.
			if(editable)
				constantCombo.getEditor().setItem(str);
			else
				constantCombo.addKeyListener( new KeyAdapter(){
					public void keyPressed(KeyEvent e){
						// Pressing underscore selects the "__callback_target" item, appending it
						// first if the list lacks it.
						if(e.getKeyChar() == '_'){
							int idx;
							for(idx=0;idx<constantCombo.getItemCount();idx++){
								if(constantCombo.getItemAt(idx).equals("__callback_target")){
									constantCombo.setSelectedIndex(idx);
									break;
								}
							}
							// The loop reached the end without a break, so the item is absent.
							if(idx==constantCombo.getItemCount()){
								constantCombo.addItem("__callback_target");
								constantCombo.setSelectedIndex(constantCombo.getItemCount()-1);
							}
							return;
						}
					}
				} );
			
			Dimension d = constantCombo.getPreferredSize();
			constantCombo.setPreferredSize( d );
			pnlEditMain.add(constantCombo);
		}
		else if ( object instanceof GuidoRadioButton ) {
			// Copies each radio button of the parent group in iteration order; OKpressed() relies
			// on that same order to map a selected copy back to its original.
			GuidoButtonGroupPanel grp = (GuidoButtonGroupPanel)(((GuidoRadioButton)object).getParent());
			constantRadio = new ButtonGroup();
			Enumeration enum_ = grp.ButtonIterateStart();
			GuidoRadioButton b;
			while ( ( b = (GuidoRadioButton)(grp.ButtonIterateNext( enum_ )) )!= null ) {
				JRadioButton temp = new JRadioButton(b.getText() );
				constantRadio.add( temp );
				// A copy starts selected when str is empty and the original is selected, or when
				// str equals the original's selected value.
				if((b.isSelected() && str.length()==0) || (str.length() > 0 && str.equals(b.getSelectedValue())))
					temp.setSelected( true );
				Dimension d = temp.getPreferredSize();
				temp.setPreferredSize( d );
				pnlEditMain.add(temp);
			}
		}
		else if ( object instanceof GuidoTable )
		{
			// Four rows: application rows, last rows, constant rows with its field, and a note
			// label.
			JPanel p = new JPanel(new GridLayout(4,1));
			pnlEditMain.add(p);
			app_rows_rb = new JRadioButton();
			const_rows_rb = new JRadioButton();
			last_rows_rb = new JRadioButton();
			if(ClientManager.getMLT() != null)
			{
				// The English texts serve as translation keys; without an MLT they are set
				// directly in the else branch.
				ClientManager.getMLT().registerGuidoTranslation("Use application number of rows",	
					new MLTHandler()
					{
						public void applyTranslatedText(String translatedText)
						{
							app_rows_rb.setText(translatedText);
						}
					});	
				ClientManager.getMLT().registerGuidoTranslation("Use last number of rows",	
					new MLTHandler()
					{
						public void applyTranslatedText(String translatedText)
						{
							last_rows_rb.setText(translatedText);
						}
					});	
				ClientManager.getMLT().registerGuidoTranslation("Use constant number of rows",	
					new MLTHandler()
					{
						public void applyTranslatedText(String translatedText)
						{		
							const_rows_rb.setText(translatedText);
						}
					});
			}
			else
			{
				app_rows_rb.setText("Use application number of rows");	
				last_rows_rb.setText("Use last number of rows");
				const_rows_rb.setText("Use constant number of rows");
			}
			constantRadio = new ButtonGroup();
			constantRadio.add( app_rows_rb );
			constantRadio.add( last_rows_rb );
			constantRadio.add( const_rows_rb );
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p1.add(app_rows_rb);
			p.add(p1);
			JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			p4.add(last_rows_rb);
			p.add(p4);
			// An empty str or -1 selects application rows, -2 selects last rows, and any other
			// number selects constant rows, e.g. "5" leaves the field enabled showing 5. A
			// non-numeric str makes new Integer throw NumberFormatException.
			if ( str.length()==0 || (new Integer(str).intValue() == -1))
			{
				app_rows_rb.setSelected( true );
				constantField = new JTextField(str);
				constantField.setEnabled(false);
				constantField.setDisabledTextColor(Color.gray);
			}
			else if(new Integer(str).intValue() == -2)
			{
				last_rows_rb.setSelected( true );
				constantField = new JTextField(str);
				constantField.setEnabled(false);
				constantField.setDisabledTextColor(Color.gray);
			}
			else
			{
				const_rows_rb.setSelected(true);
				constantField = new JTextField(str);
			}
			// Only the constant-rows option enables the text field; the other two disable it.
			app_rows_rb.addActionListener(new ActionListener()
			{
			      public void actionPerformed(ActionEvent e)
			      {
			    	  constantField.setEnabled(false);
			      }
			});
			last_rows_rb.addActionListener(new ActionListener()
			{
			      public void actionPerformed(ActionEvent e)
			      {
			    	  constantField.setEnabled(false);
			      }
			});
			const_rows_rb.addActionListener(new ActionListener()
			{
			      public void actionPerformed(ActionEvent e)
			      {
			    	  constantField.setEnabled(true);
			      }
			});
			JPanel p2 = new JPanel(new FlowLayout(FlowLayout.LEFT));
			Dimension d = constantField.getPreferredSize();
			// Narrows the field to 40 pixels so it fits beside its radio button.
			d.width = 40;
			constantField.setPreferredSize( d );
			p2.add(const_rows_rb);
			p2.add(constantField);
			p.add(p2);
			JPanel p3 = new JPanel();
			p3.add(new GuidoLabel("DEFMGR_DEFAULT_NUM_ROWS_NOTE"));
			p.add(p3);		
		}
		
		JPanel        pnlControls = new JPanel();
		
		pnlControls.setLayout( new FlowLayout( FlowLayout.CENTER, 8, 8 ) );
	
		 GuidoButton btnOK = new GuidoButton();
		 btnOK.setCaption("FRM_APPLY_LABEL");
		 pnlControls.add(btnOK);
		 btnOK.addActionListener( new ActionListener(){
		 	
		 	public void actionPerformed(ActionEvent e){
		 					 		
		 		// Converts the editor state first, then hides and disposes the dialog and returns
		 		// focus to the form.
		 		OKpressed();
				
		 		
		 		dlgMain.setVisible( false );
		 		dlgMain.dispose();
		 		main_form.toFront();
		 		
		 	}
		 	
		});
	
		 GuidoButton btnCancel = new GuidoButton();
		 btnCancel.setCaption("FRM_CANCEL_LABEL");
		 pnlControls.add(btnCancel);
		 btnCancel.addActionListener( new ActionListener(){
		 	public void actionPerformed(ActionEvent e){
				applied = false;
				dlgMain.setVisible( false );
		 		dlgMain.dispose();
		 		main_form.toFront();
			}
		});
	
		 // Enter activates Apply through the default button.
		 dlgMain.getRootPane().setDefaultButton( btnOK );
	
		 pnlContent.setLayout( new BorderLayout() );
		 pnlContent.add( pnlEditMain, BorderLayout.CENTER );
		 pnlContent.add( pnlControls, BorderLayout.SOUTH );
		
		 // register a key handler with the frame, so we can clean up on escape key.
		 dlgMain.addKeyListener(new KeyAdapter(){
		 	public void keyPressed(KeyEvent e){
		 		switch(e.getKeyCode())
		 		{
		 			// F2 has no break, so it applies and then falls through to the Escape steps
		 			// that close the dialog; Escape alone closes without touching applied.
		 			case KeyEvent.VK_F2 : OKpressed();
		 			case KeyEvent.VK_ESCAPE :
					dlgMain.setVisible( false );
		 			dlgMain.dispose();
		 			main_form.toFront();
		 			break;
		 			default : break;
		 		}
		 	}
		 });
	}
	
    public String getConstant() {
    	return constant;
  	}

  	/**
  	 * Enables constantField only while constantCheck is unchecked.
  	 */
  	class CheckBoxListener implements ItemListener {
    	public void itemStateChanged(ItemEvent e)
    	{
    	  constantField.setEnabled(!constantCheck.isSelected() );
    	}
  	}
	   
	/**
	 * Converts the state of whichever editor the constructor built into the constant string.
	 */
	public void OKpressed()
	{
		if ( object instanceof GuidoField )
    		constant = constantField.getText();
    	else if ( object instanceof GuidoComboBox )
			constant = constantCombo.getItemAt(constantCombo.getSelectedIndex()).toString();
    	else if ( object instanceof GuidoCheckBox ) {
    		// Check boxes map to "1" when checked and "0" otherwise.
    		if ( constantCheck.isSelected() )
       			constant = "1";
      		else
        		constant = "0";
    	} else if ( object instanceof GuidoRadioButton ){
    		// Walks the copied buttons and the originals in step; the first selected copy takes
    		// the original's selected value, and if none is selected constant keeps its previous
    		// value.
    		GuidoButtonGroupPanel grp = (GuidoButtonGroupPanel)(((GuidoRadioButton)object).getParent());
    		Enumeration enum_ = constantRadio.getElements();
    		Enumeration enum2 = grp.ButtonIterateStart();
    		JRadioButton b; GuidoRadioButton b2;
    		while ( enum_.hasMoreElements() ) {
      			b = (JRadioButton)enum_.nextElement();
      			b2 = (GuidoRadioButton)(grp.ButtonIterateNext( enum2 ));
      			if ( b.isSelected() ) {
        			constant = b2.getSelectedValue();
        			break;
      			}
    		}
  		} else if ( object instanceof GuidoTable )
  		{
 
  			// Application and last rows both store "-1"; only rows_used tells them apart.
  			if(app_rows_rb.isSelected())
  			{
  			    constant = "-1";
  			    rows_used = APP_VALUE;
  			}
  			else if(last_rows_rb.isSelected())
  			{
  			    constant = "-1";
  			    rows_used = LAST_VALUE;
  			}
  			else
  			{
  			    rows_used = CONST_VALUE;
  			    String constantField_Text = constantField.getText();
	  			if(constantField_Text.length()>0)
	  			{
	  				boolean validChar = true;
	  				// Accepts digits only, so "-3" or "1.5" is rejected with a warning; the empty
	  				// case is handled separately below.
	  				for(int i=0; i < constantField_Text.length(); i++)
	  				{
	  					if (constantField_Text.charAt(i) < '0' ||
	  						constantField_Text.charAt(i) > '9')
	  					{
	  						validChar = false;
	  						break;
	  					}
	  				}
	  				if ( validChar == false )
	  				{
	  					constantField_validated = false;
	  					Messager.warning("Constant number of rows must be a positive integer");
	  				}
	  			    else
	  			    {
	  			    	// Bounds are inclusive: with minimum_rows 1 and maximum_rows 20, "25"
	  			    	// warns with arguments 1 and 20 and leaves constant unchanged, while "20"
	  			    	// is stored.
	  			    	int constant_rows =(new Integer(constantField_Text)).intValue();
		  			    if(constant_rows  < ((GuidoTable)object).minimum_rows ||
		  			    	   constant_rows > ((GuidoTable)object).maximum_rows)
		  			    {
		  			    	Vector args = new Vector();
		  			    	args.add(Integer.valueOf(((GuidoTable)object).minimum_rows));
		  			    	args.add(Integer.valueOf(((GuidoTable)object).maximum_rows));
		  			    	constantField_validated = false;
		  			    	Messager.warning("CONSTANT_ROWS_MIN_MAX", args);
		  			    }
		  			    else
		  			    {
		  			    	constantField_validated = true;
		   			        constant = constantField_Text;
		  			    }
	  			    }
	  			}
	  			else
	  			{
	  				constantField_validated = false;
	  				Messager.warning("Constant number of rows shouldn't be empty");
	  			}
  			}
  		}
  		// Set even when table validation failed; constantField_validated records that outcome.
  		applied = true;
  	}
	public boolean formApplied(){ return applied;}
	/**
	 * Because the dialog is modal, setVisible(true) blocks until a button or key handler hides it,
	 * so callers can read the result right after this returns.
	 */
	public void interact(){
	    SwingTools.moveComponentToScreenCentre( dlgMain );
	    dlgMain.pack();
	    dlgMain.setVisible( true );
	}
}
