package com.lannovan.guido;

/**
 * Most Guido objects should implement this interface. This allows
 * all Guido objects to access the most basic functionality for
 * the GuidoObject location.
 */
public interface GuidoObject {
  
  /**
   * Return the name (long name) of this object.
   * @return the name (long name) of this object.
   */
  public String getName();
  
  /**
   * Sets the long name returned by getName.
   */
  public void setName(String name);
  
  /**
   * Return the ancestry object for this object.
   * @return the ancestry object for this object.
   */
  public Ancestry getAncestry();
  
  /**
   * Return the object (self?) that is associated with the shortcut name. 
   * @return returns the object associated with the shortcut name.
   */
  public GuidoObject getObject();

  /**
   * Cleanup any memory elements that need to be released prior to object destruction.
   */
  public void guidoObjectCleanup();
  

  /** 
   * Returns the procedure name for this object
   * @return the procedure name for this object
   */
  public String getProcName();
  
  /**
   * GuidoNavigator passes this value as the object type when reporting a call with the wrong
   * number of arguments.
   */
  public String getType_2();
}
