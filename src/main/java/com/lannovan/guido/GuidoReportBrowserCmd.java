/*
 * A Tcl command that takes exactly a name and a body and builds a combo box of report file
 * extensions. Each extension is paired by index with a descriptive MLT key. The report_format
 * option becomes the initial value, and the combo box is returned to Tcl as a reflected Java
 * object.
 */
package com.lannovan.guido;

import com.lannovan.client.ClientManager;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.ReflectObject;
import tcl.lang.TclException;
import tcl.lang.TclObject;

public class GuidoReportBrowserCmd implements Command {

    public void cmdProc(
		Interp interp,
		TclObject[] argv)
		throws TclException {

		if (argv.length != 3)
			throw new GuidoInvalidSignatureException(interp, "GuidoReportBrowser", "name {command body}");

		String name = argv[1].toString();
		TclObject body = argv[2];

		GuidoComboBox comboBox = new GuidoComboBox(interp, name, body);
		String[] items = { 
			".not",
			".csv",
			".htm",
			".pdf",
			".ps",
			".log" };

		// Must stay parallel to items: the entry at each index labels the extension at the same
		// index.
		String[] mltKeys = { 
			".not - Lannovan Note File",
			".csv - Comma Separated (Spreadsheet)",
			".htm - Hypertext Markup Language (Web)",
			".pdf - Adobe Acrobat",
			".ps - Postscript",
			".log - Lannovan log file" };

		comboBox.setMultipleItems(items);
		comboBox.setAlternativeMLTKeys(mltKeys);

		String defaultSetting = ClientManager.getSSIOption("report_format");
		// The current value comes from the client's report_format option.
		comboBox.setCurrentValue(defaultSetting);

		interp.setResult(ReflectObject.newInstance(interp, comboBox.getClass(), comboBox));
    }
}
