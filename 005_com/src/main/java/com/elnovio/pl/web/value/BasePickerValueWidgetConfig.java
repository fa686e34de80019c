/*
 * Config for picker-style text widgets that can be picked to, with flags for free text input and a
 * clear action.
 */
package com.elnovio.pl.web.value;

public class BasePickerValueWidgetConfig extends TextValueWidgetConfig {
  private boolean _freeInputEnabled;
  private boolean _clearEnabled;

  @Override
  protected boolean canBePickedTo() {
    return true;
  }

  public boolean isFreeInputEnabled() {
    return _freeInputEnabled;
  }

  /**
   * Clear is reported only when free input is also on; clear set with free input off gives false.
   */
  public boolean isClearEnabled() {
    return _freeInputEnabled && _clearEnabled;
  }
}
