/*
 * Checked exception carrying only a message that describes what was wrong with the command text.
 */
package com.lannovan.client;

/**
 * Thrown when the text of a client command is not of the form
 * <code>"type" "value" ["options"]</code> with a known type.
 */
public class MalformedClientCommandException extends Exception {

  public MalformedClientCommandException(String msg) {
    super(msg);
  }
}
