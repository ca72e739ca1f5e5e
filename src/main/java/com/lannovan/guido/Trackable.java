/*
 * Lets a frame say whether TrackableMenu lists it, its label and whether it shows.
 */
package com.lannovan.guido;

public interface Trackable
{
  void setTrackable(boolean b);

  boolean isTrackable();

  String getTrackableName();

  boolean isTrackableShowing();
}
