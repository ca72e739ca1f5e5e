/*
 * Reading a settings document calls these methods in document order. start_properties opens a
 * page, the nested elements each call either a start/end pair or a single handle method, and
 * end_properties returns the component built from everything that arrived in between. Each call
 * receives the SAX attributes of its element and can stop parsing by throwing SAXException.
 */
package com.lannovan.gui;

import java.awt.Component;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX callbacks for the property elements of a settings document (forms/settings.xml). A
 * properties element holds the items of one page; each item becomes one property of the table
 * that end_properties builds. Container elements get a start and an end call; leaf elements
 * (boolean, colour, float, font, fontname, plotter, file, directory, option, option_equals) are
 * handled whole at their start tag.
 */
public interface XMLPropertyHandler
{
	/**
	 * Bracket the items of one page.
	 */
	public void start_properties(Attributes meta) throws SAXException;

	/**
	 * @return the component showing the properties read since start_properties
	 */
	public Component end_properties() throws SAXException;

	/**
	 * Bracket a category: the properties that follow are grouped under its name.
	 */
	public void start_category(Attributes meta) throws SAXException;

	/**
	 * Properties that arrive after this call are no longer grouped under the category.
	 */
	public void end_category() throws SAXException;

	/**
	 * Bracket a choice: one of the options given inside it.
	 */
	public void start_choice(Attributes meta) throws SAXException;

	/**
	 * Closes the choice opened by start_choice; its options are the handle_option calls made
	 * between the two.
	 */
	public void end_choice() throws SAXException;

	/**
	 * Bracket a text: free text, offered the options given inside it.
	 */
	public void start_text(Attributes meta) throws SAXException;

	/**
	 * Closes the text opened by start_text; its offered options arrive between the two calls.
	 */
	public void end_text() throws SAXException;

	/**
	 * Bracket an integer, bounded by its min and max attributes when both are given.
	 */
	public void start_integer(Attributes meta) throws SAXException;

	/**
	 * Closes the integer opened by start_integer.
	 */
	public void end_integer() throws SAXException;

	/**
	 * Bracket an executable file name.
	 */
	public void start_executable(Attributes meta) throws SAXException;

	/**
	 * Closes the executable opened by start_executable.
	 */
	public void end_executable() throws SAXException;

	/**
	 * Bracket the conditions (option_equals) on which the enclosing property depends.
	 */
	public void start_enabledif(Attributes meta) throws SAXException;

	/**
	 * Closes the conditions; the handle_option_equals calls between the two apply to the enclosing
	 * property.
	 */
	public void end_enabledif() throws SAXException;

	/**
	 * One option (value, text) of the enclosing choice or text.
	 */
	public void handle_option(Attributes meta) throws SAXException;

	/**
	 * Makes the enclosing property depend on the value of an earlier property (name, value).
	 */
	public void handle_option_equals(Attributes meta) throws SAXException;

	/**
	 * Boolean, colour, float, font and font name items each arrive complete in one call with their
	 * attributes.
	 */
	public void handle_boolean(Attributes meta) throws SAXException;

	public void handle_colour(Attributes meta) throws SAXException;

	public void handle_float(Attributes meta) throws SAXException;

	public void handle_font(Attributes meta) throws SAXException;

	public void handle_fontname(Attributes meta) throws SAXException;

	/**
	 * One of the plotter names the server reports.
	 */
	public void handle_plotter(Attributes meta) throws SAXException;

	/**
	 * File and directory items are likewise single calls.
	 */
	public void handle_file(Attributes meta) throws SAXException;

	public void handle_directory(Attributes meta) throws SAXException;
}
