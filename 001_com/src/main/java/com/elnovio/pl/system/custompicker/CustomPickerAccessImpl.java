/*
 * Registers the access object with PLDependencies and forwards custom-code requests to the
 * internal plugin adapter. A PluginException is logged as a warning and answered with an empty
 * array, so callers get an empty result rather than that exception.
 */
package com.elnovio.pl.system.custompicker;

import com.elnovio.logging.Logger;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.service.data.CustomPickerPair;

/**
 * The impl class for accessing the servicemodel layer for CustomPicker.
 * This calls {@link InternalCustomPickerAdapter}
 */
public class CustomPickerAccessImpl implements CustomPickerAccess {

  private Logger _logger = new Logger("CustomPickerAccessImpl");

  public static void init() {
    PLDependencies.setCustomPickerAccess(new CustomPickerAccessImpl());
  }

  private CustomPickerAccessImpl() {
  }

  public CustomPickerPair[] getCustomCodes(String[] params){
    CustomPickerPair[] retVal;
    try {
      // A fresh adapter is built for every request; none is kept between calls.
      CustomPicker customPicker = new InternalCustomPickerAdapter();
      retVal = customPicker.getCustomCodes(params);
    } catch (PluginException e) {
      _logger.warn("Adapter for CustomPicker is not available");
      retVal = new CustomPickerPair[] {};
    }
    return retVal;

  }

}
