package com.lannovan.client;

/**
 * interface for listening to cancel commands.
 *
 */
public interface CancelListener {
  
  /**
   * Invoked when cancel is initiated.
   */
  public void cancelled(); 
  
}
