/*
 * Gets the configured ICustomPickerAdapter plugin through the InternalPluginWrapper base and turns
 * its CustomPickerCode results into CustomPickerPair values. Any Throwable from the plugin call is
 * logged as an error, and a null result is logged as a warning; both give an empty array. Trace
 * messages bracket each call through the finally block.
 */
package com.elnovio.pl.system.custompicker;

import com.elnovio.logging.Logger;
import gw.plugin.custompicker.CustomPickerCode;
import com.elnovio.pl.system.integration.plugins.internal.InternalPluginWrapper;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.data.CustomPickerPair;

import gw.plugin.custompicker.ICustomPickerAdapter;

import java.util.ArrayList;

public class InternalCustomPickerAdapter extends InternalPluginWrapper implements CustomPicker {
  private Logger _logger = new Logger("CustomPickerAccessImpl");


  public InternalCustomPickerAdapter() {
    super(PLLoggerCategory.CUSTOM_PICKER_ADAPTER, ICustomPickerAdapter.class);
  }

  public CustomPickerPair[] getCustomCodes(String[] params) {
    try {
      getLogger().trace("entering: getCustomCodes");
      ICustomPickerAdapter picker = (ICustomPickerAdapter) getPlugin();
      CustomPickerCode[] codes = null;
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("params: " + params);
      }

      try {
        codes = picker.getCustomCodes(params);
      } catch (Throwable t) {
        getLogger().error("Remote plugin failed getting custom codes.", t);
        return new CustomPickerPair[]{};
      }
      if (getLogger().isDebugEnabled()) {
        getLogger().debug("codes: " + codes);
      }

      if (codes == null) {
        getLogger().warn("Remote plugin returned a null result.");
        return new CustomPickerPair[]{};
      } else {
        ArrayList results = new ArrayList();
        for (int i = 0; i < codes.length; i++) {
          CustomPickerCode code = codes[i];
          if (code != null) {
            results.add(new CustomPickerPair(codes[i].getCode(), codes[i].getDescription()));
          } else {
            // Null entries are skipped, so the index in this message is the position in the
            // plugin's array, not in the returned one.
            _logger.warn("Plugin for CustomPicker returned array with null value at position " + i);
          }
        }
        // Example: a plugin result of [a, null, b] yields two pairs, for a and b, plus one warning
        // for position 1.
        return (CustomPickerPair[]) results.toArray(new CustomPickerPair[results.size()]);
      }
    } finally {
      getLogger().trace("leaving: getCustomCodes");
    }
  }
}
