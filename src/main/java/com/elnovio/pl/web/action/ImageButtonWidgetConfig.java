/*
 * Button configuration that adds a picker-button flag, read through isPickerButton.
 */
package com.elnovio.pl.web.action;

public class ImageButtonWidgetConfig extends ButtonWidgetConfig {
  private boolean _isPickerButton;

  public boolean isPickerButton() {
    return _isPickerButton;
  }
}
