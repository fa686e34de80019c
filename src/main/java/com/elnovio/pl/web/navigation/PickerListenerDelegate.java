package com.elnovio.pl.web.navigation;

/**
 * An element that holds the picker listener of the value widget it picks for.
 */
public interface PickerListenerDelegate
{
  PickerListener getPickerListener();

  void setPickerListener( PickerListener pickerListener );
}
