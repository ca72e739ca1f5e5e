package com.lannovan.client;

import com.lannovan.util.StringConstants;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Models a command issued to lannovan server from lannovan client
 */
public class ClientCommand implements StringConstants {

  /**
   * Unknown type
   */
  public static final int UNKNOWN_TYPE = -1;
  /**
   * A command text has the form "type" "value" ["options"], with each part in double quotes.
   */
  public static final String UNKNOWN_TYPE_STRING =
                             "unknown";

  /**
   * A server type command
   */
  public static final int SERVER_TYPE = 0;
  public static final String SERVER_TYPE_STRING = "server";

  /**
   * A client type command
   */
  public static final int CLIENT_TYPE = 1;
  public static final String CLIENT_TYPE_STRING = "client";
  /**
   * A program type command
   */
  public static final int PROGRAM_TYPE = 2;
  public static final String PROGRAM_TYPE_STRING = "program";

  /**
   * A script type command
   */
  public static final int SCRIPT_TYPE = 3;
  public static final String SCRIPT_TYPE_STRING = "script";

  public static final int PERSISTENT_SCRIPT_TYPE = 4;
  public static final String PERSISTENT_SCRIPT_TYPE_STRING =
                             "persistentscript";

  public static final int SHOW_HELP_TYPE = 5;
  public static final String SHOW_HELP_TYPE_STRING =
                             "showhelp";

  public static final int ACTION_TYPE = 6;
  public static final String ACTION_TYPE_STRING =
                             "action";

  private int type = UNKNOWN_TYPE;
  private String value = null;
  private String options = null;

  /**
   * The two maps are inverses of each other, so a new type constant must be added to both.
   * typeStringMap is used for parsing and typeMap for printing.
   */
  private static HashMap typeMap = new HashMap();
  private static HashMap typeStringMap = new HashMap();

  static {
    typeMap.put(new Integer(UNKNOWN_TYPE), UNKNOWN_TYPE_STRING);
    typeStringMap.put(UNKNOWN_TYPE_STRING, new Integer(UNKNOWN_TYPE));
    typeMap.put(new Integer(SERVER_TYPE), SERVER_TYPE_STRING);
    typeStringMap.put(SERVER_TYPE_STRING, new Integer(SERVER_TYPE));
    typeMap.put(new Integer(ACTION_TYPE),ACTION_TYPE_STRING);
    typeStringMap.put(ACTION_TYPE_STRING, new Integer(ACTION_TYPE));
    typeMap.put(new Integer(CLIENT_TYPE), CLIENT_TYPE_STRING);
    typeStringMap.put(CLIENT_TYPE_STRING, new Integer(CLIENT_TYPE));
    typeMap.put(new Integer(PROGRAM_TYPE), PROGRAM_TYPE_STRING);
    typeStringMap.put(PROGRAM_TYPE_STRING, new Integer(PROGRAM_TYPE));
    typeMap.put(new Integer(SCRIPT_TYPE), SCRIPT_TYPE_STRING);
    typeStringMap.put(SCRIPT_TYPE_STRING, new Integer(SCRIPT_TYPE));
    typeMap.put(new Integer(PERSISTENT_SCRIPT_TYPE),
                PERSISTENT_SCRIPT_TYPE_STRING);
    typeStringMap.put(PERSISTENT_SCRIPT_TYPE_STRING,
                      new Integer(PERSISTENT_SCRIPT_TYPE));
    typeMap.put(new Integer(SHOW_HELP_TYPE),SHOW_HELP_TYPE_STRING);
    typeStringMap.put(SHOW_HELP_TYPE_STRING,
                      new Integer(SHOW_HELP_TYPE));
  }
  /**
   * Constructor
   * Constructs a ClientCommand from a string specification
   * @param spec The given ClientCommand specification
   */
  public ClientCommand(String spec) throws MalformedClientCommandException {
    if (spec == null) {
      throw new MalformedClientCommandException("null specification");
    }
    try {
      parseSpec(spec);
    } catch (Exception e) {
      throw new MalformedClientCommandException
                   ("invalid specification: " + spec);
    }
  }

  /**
   * Gets the type for this ClientCommand
   */
  public int getType() {
    return type;
  }

  /**
   * Gets the value
   */
  public String getValue() {
    return value;
  }

  /**
   * Gets the option
   */
  public String getOptions() {
    return options;
  }

  /**
   * Gets the type as string for this ClientCommand
   */
  public String getTypeString() {
    // Returns null for a type that is not registered in typeMap.
    return (String)typeMap.get(new Integer(getType()));
  }

  /**
   * Gets the type as string for a given type
   */
  public static String getTypeString(int type) {
    return (String)typeMap.get(new Integer(type));
  }

  /**
   * Returns a string representation of this <code>ClientCommand</code>.
   *
   * @return  a string representation of this <code>ClientCommand</code>.
   */
  public String toString() {
    StringBuffer details = new StringBuffer();

    details.append("("+ getClass().getName() + ")");
    details.append("[");
    details.append(paramString());
    details.append("]");

    return details.toString();
  }

  /**
   * Returns a parameter string identifying this <code>ClientCommand</code>.
   * This method is useful for event-logging and for debugging.
   *
   * @return  a string identifying the parameters of this <code>ClientCommand</code>.
   */
  public String paramString() {
    StringBuffer params = new StringBuffer();

    params.append( "type="+getTypeString());
    params.append(",value=" + getValue());
    params.append(",options=" + getOptions());

    return params.toString();
  }

  public static String createCommand
    (
      int type,
      String value
    ) throws IllegalArgumentException
  {
    return createCommand(type,value,null);
  }

  /**
   * Example: (SCRIPT_TYPE, "a.tcl", "x") gives "script" "a.tcl" "x", each in quotes. With null
   * options no third part is written and the trailing space is trimmed. value and options must not
   * contain double quotes, because parseSpec splits on them.
   */
  public static String createCommand
    (
      int type,
      String value,
      String options
    ) throws IllegalArgumentException
  {
    StringBuffer cmd = new StringBuffer();
    String typeString = getTypeString(type);
    if (typeString == null) {
      String msg =
        "Invalid type";
      throw new IllegalArgumentException(msg);
    }
    cmd.append("\"" + typeString + "\"");
    cmd.append(" ");
    if ((value == null) || (value == "")) {
      String msg =
        "Invalid value";
      throw new IllegalArgumentException(msg);
    }
    cmd.append("\"" + value + "\"");
    cmd.append(" ");
    if ((options != null) && (options.length() > 0)) {
      cmd.append("\"");
      if (options != "") {
        cmd.append(options);
      }
      cmd.append("\"");
    }
    return cmd.toString().trim();
  }

  /**
   * Parses a specification for this command
   * @param spec The specifcation to parse
   * @exception Exception Throws an IllegalArgumentException if the
   *   specification is invalid
   */
  private void parseSpec(String spec) throws Exception {
    String cmdSpec = spec.trim();
    // Splitting on quotes turns "script" "a.tcl" "x" into the tokens script, " ", a.tcl, " ", x.
    // The single-space token between parts is skipped below.
    StringTokenizer st = new StringTokenizer(cmdSpec,"\"");
    String token = null;
    Object result = null;
    // A spec with fewer than two tokens is not rejected. The command keeps UNKNOWN_TYPE and a null
    // value.
    if (st.countTokens() > 1) {
      token = st.nextToken();
      if (token.equals(" ")) { // space between tokens
        token = st.nextToken();
      }
      token = token.trim();
      result = typeStringMap.get(token);
      if (result != null)  {
        type = ((Integer)result).intValue();
      }
      // Covers both an unrecognised type name and an explicit "unknown".
      if (type == UNKNOWN_TYPE) {
        String msg = getClass().getName() + ": unknown type";
        throw new IllegalArgumentException(msg);
      }
      token = st.nextToken();
      if (token.equals(" ")) { // space between tokens
        token = st.nextToken();
      }
      value = token;
      // Options are optional. A spec that ends after the value leaves options null.
      if (st.hasMoreTokens()) {
        token = st.nextToken();
        if (token.equals(" ")) { // space between tokens
          token = st.nextToken();
        }
        options = token;
      }
      // in a remote client the help form is run as a show help command
      if ((value.equals("forms/help.tcl")) &&
          (ClientManager.isRemoteClient())) {
        type = SHOW_HELP_TYPE;
      }
    }
  }
}
