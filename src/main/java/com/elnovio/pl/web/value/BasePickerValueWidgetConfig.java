/*
 * Holds picker settings; clearing counts as enabled only when free input is also enabled, whatever
 * the clear flag holds.
 */
package com.elnovio.pl.web.value;

public class BasePickerValueWidgetConfig
  extends TextValueWidgetConfig
{
  private boolean _freeInputEnabled;
  private boolean _clearEnabled;

  public boolean isFreeInputEnabled()
  {
    return _freeInputEnabled;
  }

  public boolean isClearEnabled()
  {
    return _freeInputEnabled && _clearEnabled;
  }
}
