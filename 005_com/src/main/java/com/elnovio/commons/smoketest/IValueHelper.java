package com.elnovio.commons.smoketest;

import gw.smoketest.platform.web.PCFElementId;

/**
 * Reads and drives widgets by PCFElementId. hasInitialFocus and isEditable return null when the
 * element is not present, so unboxing them directly can throw NullPointerException.
 */
public interface IValueHelper {

  /**
   * Values are read and written as strings, whatever the widget type.
   */
  String getValue(PCFElementId component);

  void setValue(PCFElementId component, String value);

  /** Return the label of a widget.
   * 
   * @param elementId The PCFElementId of the widget
   */
  String getLabel(PCFElementId elementId);  

  String getIcon(PCFElementId elementId);

  String getAltValue(PCFElementId elementId);

  /**
   * Method to verify whether the given element has initial focus.
   * @param elementId The PCFElementId of the element (must be a focusable element) being checked for initial focus.
   * @return Boolean true if the element has initial focus, false otherwise, also null if the element is not present.
   */
  Boolean hasInitialFocus(PCFElementId elementId);

  /**
   * Method to verify whether the given element is editable.
   * @param elementId The PCFElementId of the element to verify.
   * @return Boolean true if element is editable, false otherwise, also null if the element is not present.
   */
  Boolean isEditable(PCFElementId elementId);

  /**
   * Method to verify whether the value of the given element is displayed.
   * @param elementId The PCFElementId of the element to verify.
   * @return Boolean whether the value is visible
   */
  Boolean isValueVisible(PCFElementId elementId);

  /**
   * @param elementId The id of the widget to open the menu for
   */
  void openMenu(PCFElementId elementId);
  
  /**
   * @param elementId The id of the widget to verify
   * @return whether the widget has a menu or not
   */
  boolean hasMenu(PCFElementId elementId);
  
  /**
   * @param elementId The id of the widget on which to trigger clickEnter
   */
  void clickEnter(PCFElementId elementId);
}
