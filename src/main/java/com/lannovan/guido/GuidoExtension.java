/*
 * Registers the Guido Tcl commands with an interpreter for lazy loading: each name in the command
 * list, one extra alias for the tool bar button, and one command per attribute name, with every
 * attribute name bound to the same class. loadOnDemand binds a command name to a class name, so
 * each class is loaded only when its command is first used. After registration, init sets the
 * global Tcl variable GUIDO_LANGUAGE_TRANSLATIONS to 1.
 */
package com.lannovan.guido;

import tcl.lang.Extension;
import tcl.lang.Interp;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclInteger;

public class GuidoExtension extends Extension {


	/**
	 * Prefix and suffix build the class name for every command; because classes are found by name,
	 * changing either one changes every mapping at once.
	 */
	private static String GUIDO_PACKAGE_PREFIX = "com.lannovan.guido.";
	private static String CMD_SUFFIX = "Cmd";
	
	/**
	 * Each entry becomes a Tcl command of the same name and needs a matching class built from the
	 * prefix and suffix. Names without the Guido prefix follow the same rule, for example
	 * "ImageChooser" maps to com.lannovan.guido.ImageChooserCmd.
	 */
	private static String [] GUIDO_CMD_LIST = { 
		"GuidoApp", 
		"GuidoBMAttributeBrowser", 
		"GuidoButton", 
	    "GuidoStatusBarButton",
		"GuidoButtonGroup", 
		"GuidoButtonGroupPanel", 
		"GuidoChat", 
		"GuidoChart", 
		"GuidoCheckBox", 
		"GuidoCheckBoxMenuItem",
		"GuidoStatusBar",
		"GuidoStatusBarPanel", 
		"GuidoStatusBarSeparator",
		"GuidoStringPreviewer",
		"GuidoLayersPane",
		"GuidoColumnValueBrowser",
		"GuidoComboBox", 
		"GuidoCommandChooser",
		"GuidoConfig",
		"GuidoControlPanel", 
		"GuidoDatabaseTableBrowser", 
		"GuidoDatabaseTable",
		"GuidoEntityPreviewer",
		"GuidoExecServer", 
		"GuidoField", 
		"GuidoFileBrowserField", 
		"GuidoColourBrowserField",
		"GuidoFileChooser",
		"GuidoFiller", 
		"GuidoFontBrowser", 
		"GuidoFontNameBrowser", 
		"GuidoForm", 
		"GuidoFunction", 
		"GuidoFrame", 
		"GuidoGeologyDatabase", 
		"GuidoGetParamBufferValue",
		"GuidoGraphics", 
		"GuidoHTMLPane", 
		"ImageChooser", 
		"GuidoLabel", 
		"MarkerSymbols", 
		"GuidoMenu", 
		"GuidoMenuBar", 
		"GuidoMenuItem", 
		"GuidoMessage", 
		"GuidoMessager", 
		"GuidoNavigator",
		"GuidoPlanesTree",
		"GuidoPropertiesPane",
		"GuidoToolPropertiesPane", 
		"GuidoPanel",
		"GuidoDockableFrame",
		"GuidoDocumentPane", 
		"GuidoProgressPanel", 
		"GuidoPasswordField", 
		"GuidoPlotFrame", 
		"PolygonStyles", 
		"GuidoPopupMenu", 
		"GuidoTitleBarButton", 
		"GuidoProperties", 
		"GuidoRadioButton", 
		"GuidoRadioButtonMenuItem",
		"GuidoResource",
		"GuidoReportBrowser",
		"GuidoScript",
		"GuidoScrollPane", 
		"GuidoSeparator", 
		"GuidoSlider", 
		"GuidoSplitPane",
		"StringLineStyles",
		"GuidoSurveyDatabase", 
		"GuidoTree",
		"GuidoTreeBranch",
		"GuidoTreeLeaf",
		"GuidoLegendTree",
		"GuidoTabbedPane",
		"GuidoTable",
		"GuidoTableFieldBrowser", 
		"GuidoTextArea", 
		"TextStyles",
		"GuidoToggleButton", 
		"GuidoToolBar",
		"GuidoControlBarGroup",
		"GuidoSSIOption", 
		"GuidoContextMenu",
		"GeologyPanel",
		"GeologyTable",
		"GeologyLegend", 
		"GuidoPatternBrowserField", 
		"GuidoSymbolBrowserField", 
		"GuidoEntityBrowserField" 
		};
	
	/**
	 * Until init has run, none of these names are registered by this class in the given
	 * interpreter.
	 */
	public void init ( Interp interp ) throws TclException {

		
		String cmd_alias  = null;
		String cmd_object = null;
		 
		
		for ( int i=0; i < GUIDO_CMD_LIST.length; i++) {
			
			cmd_alias  = GUIDO_CMD_LIST[i];
			// Example: "GuidoButton" gives "com.lannovan.guido.GuidoButtonCmd".
			cmd_object = GUIDO_PACKAGE_PREFIX + GUIDO_CMD_LIST[i] + CMD_SUFFIX;
			// Nothing is instantiated here; a misspelled entry or a missing class shows up only
			// when the script first calls that command.
			loadOnDemand ( interp, cmd_alias, cmd_object );
		}
		// A saved configuration names a tool bar's button by its class (GuidoAncestry.save)
		loadOnDemand ( interp, "GuidoToolbarButton", GUIDO_PACKAGE_PREFIX + "GuidoButton" + CMD_SUFFIX );

		// Sort the attribute commands, then register each one
		Guido.sortAttributeCommands();
		
		// Every attribute name is bound to this single class, unlike the list above, where each
		// name has its own class.
		cmd_object = GUIDO_PACKAGE_PREFIX + "GuidoAttribute" + CMD_SUFFIX;

		// The attribute names come from Guido.attribCmds, read after the sort above; an attribute
		// name equal to a command name registered earlier would rebind that name.
		for ( int i=0; i < Guido.attribCmds.length; i++) {
			
		    cmd_alias  = Guido.attribCmds[i].getAttribute();
			loadOnDemand ( interp, cmd_alias, cmd_object );
		}
		
		// All language translations are enabled by default
		interp.setVar( "GUIDO_LANGUAGE_TRANSLATIONS", TclInteger.newInstance( 1 ), TCL.GLOBAL_ONLY );
	}
}
