/*
 * Turns the codes from the configured ICustomPickerAdapter plugin into CustomPickerPair values.
 * The base wrapper supplies the plugin and logger. A plugin failure or a null result gives an
 * empty array instead of an error, and null entries are skipped.
 */
package com.elnovio.pl.system.custompicker;

import com.elnovio.pl.system.integration.plugins.internal.InternalPluginWrapper;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.service.data.CustomPickerPair;

import gw.plugin.custompicker.CustomPickerCode;
import gw.plugin.custompicker.ICustomPickerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalCustomPickerAdapter extends InternalPluginWrapper implements CustomPicker {

    /**
     * Named after CustomPickerAccessImpl, so the null-entry warning goes to that logger rather
     * than to getLogger().
     */
    private Logger _logger = LoggerFactory.getLogger(CustomPickerAccessImpl.class.getSimpleName());

    public InternalCustomPickerAdapter() {
        // The interface given here is what getPlugin() returns, which is why the cast below holds.
        super(PLLoggerCategory.CUSTOM_PICKER_ADAPTER, ICustomPickerAdapter.class);
    }

    public CustomPickerPair[] getCustomCodes(String[] params) {
        try {
            getLogger().trace("entering: getCustomCodes");
            ICustomPickerAdapter picker = (ICustomPickerAdapter) getPlugin();

            CustomPickerCode[] codes;
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("params: " + Arrays.toString(params));
            }
            try {
                codes = picker.getCustomCodes(params);
            } catch (Throwable t) {
                // Any failure of the plugin yields an empty result.
                getLogger().error("Remote plugin failed getting custom codes.", t);
                return new CustomPickerPair[0];
            }
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("codes: " + Arrays.toString(codes));
            }
            // A null array is logged and replaced by an empty array.
            if (codes == null) {
                getLogger().warn("Remote plugin returned a null result.");
                return new CustomPickerPair[0];
            }
            ArrayList<CustomPickerPair> results = new ArrayList<CustomPickerPair>();
            // For codes [a, null, b], two pairs come back and position 1 is warned about.
            for (int i = 0; i < codes.length; i++) {
                CustomPickerCode code = codes[i];
                if (code != null) {
                    results.add(new CustomPickerPair(codes[i].getCode(), codes[i].getDescription()));
                } else {
                    _logger.warn("Plugin for CustomPicker returned array with null value at position " + i);
                }
            }
            return results.toArray(new CustomPickerPair[results.size()]);
        } finally {
            // Because this is in finally, every exit logs this trace, including the early empty
            // returns.
            getLogger().trace("leaving: getCustomCodes");
        }
    }             
}
