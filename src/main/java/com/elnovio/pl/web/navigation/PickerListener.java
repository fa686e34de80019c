package com.elnovio.pl.web.navigation;

/**
 * Handles the value picked by a picker.
 */
public interface PickerListener {
  /**
   * Called with the picked value.
   *
   * @param returnValue The picked value.
   */
  void onPick(Object returnValue);

  /**
   * Checks whether this Picker has an onPick handler.
   *
   * @return True if the Picker has an on Pick handler, false otherwise.
   */
  boolean hasOnPick();
}
