package com.elnovio.pl.system.custompicker;

import com.elnovio.pl.system.service.data.CustomPickerPair;

/**
 * Gives the codes of a custom picker, held in PLDependencies.
 */
public interface CustomPickerAccess {
  CustomPickerPair[] getCustomCodes(String[] params);
}
