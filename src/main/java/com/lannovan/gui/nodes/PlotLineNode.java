package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Concrete node record to define default behaviour.
 * 
 */
public class PlotLineNode extends PlotLineNodeBase {

	// String Data constructor
	public PlotLineNode(String data) {

		// Uses the same three-line key format as the label node: hoops key, plot number, page
		// number. Fewer lines throw ArrayIndexOutOfBoundsException.
		String[] values = data.split("\n");

		// HOOPS and plotting keys
		_hoopsKey = NodeManager.toLong(values[0]);
		_plot_num = NodeManager.toInteger(values[1]);
		_page_num = NodeManager.toInteger(values[2]);
	}

	// property setters and getters

	public String getPenStyle() {

		String result = "";
		try {
			// The getter and the setter must pass the same interface id.
			String val = NodeManager.getInstance()
					.getPropertyValue("penStyle", PlotLineNodeBase.INTERFACE_ID,
							getData()).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setPenStyle(String value) {
		String result = "";
		try{
		String val = NodeManager
				.getInstance()
				.setPropertyValue("penStyle", PlotLineNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value))
				.get(500, TimeUnit.MILLISECONDS);
		result = val;
		}catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}		
	}
}
