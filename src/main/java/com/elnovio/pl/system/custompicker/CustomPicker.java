package com.elnovio.pl.system.custompicker;

import com.elnovio.pl.system.service.data.CustomPickerPair;

/**
 * Gives the codes of a custom picker.
 */
public interface CustomPicker {
  CustomPickerPair[] getCustomCodes(String[] params);
}
