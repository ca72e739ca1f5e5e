package com.lannovan.guido;

/**
 * Interface for all button widgets that allows them to be added and maintained
 * within a GuidoButtonGroupPanel object.
 */
public interface GuidoButtonWidget extends GuidoWidget {
  
  //
  // Setters and getters for the Caption.
  //
  
  /** Set the button Caption Text (usually reflecting the current dynamic data value). */
  void setCaption(String caption);
  
  /** Return the button Caption Text (usually reflecting the current dynamic value). */
  String getCaption();
  
  /**
   * Set the Selected state of this button and may or may not fire an action.
   * @param selected - true if is to be selected.
   */
  void setSelected(boolean selected);
  
  /**
   * Return the Selected state of this button.
   */
  boolean isSelected();
  
  //
  // Setters and getters for the Selected values, which signify the value this
  // button represents when it is selected or unselected.  For example, a radiobutton
  // group may provide a set of buttons to choose from, selecting one clears all the others.
  //
  
  /**
   * Set the SelectedValue of this button and may or may not fire an action.
   * @param selectedValue - value of this button when it is selected.
   */
  void setSelectedValue(String selectedValue);
  
  /**
   * Return the SelectedValue of this button.
   * @return Value of this ButtonWidget when it is Selected..
   */
  String getSelectedValue();
  
  /**
   * Set the UnselectedValue of this button and may or may not fire an action.
   * @param unselectedValue - value of this button when it is unselected.
   */
  void setUnselectedValue(String unselectedValue);
  
  /**
   * Return the UnselectedValue of this button when it is unselected.
   * @return Value of this ButtonWidget when it is UnSelected..
   */
  String getUnselectedValue();

  /**
   * This interface places no range on the priority. Its meaning is left to the implementing button
   * classes. Group matching uses only the selected value, compared case-sensitively by
   * GuidoButtonGroupPanel and ignoring case by GuidoButtonGroup.
   */
  void setButtonPriority(int buttonPriority);
  int getButtonPriority();

}
