package com.lannovan.client;

/**
 * A client function: a piece of client code run by a client command
 * <code>"client" "LABEL" ["options"]</code>. ClientFunctionInstaller registers each one under
 * the labels it answers to, and ClientCommandHandler invokes it with the label that was asked
 * for and the command's options.
 */
public interface Invokable {

  /**
   * Returns the option values the function accepts, or null when it takes any.
   */
  public String[] getAllOptions();

  /**
   * Runs the function.
   * @param label The label the function was invoked under
   * @param options The options of the command, or null when it had none
   */
  public void invoke(String label, String options);
}
