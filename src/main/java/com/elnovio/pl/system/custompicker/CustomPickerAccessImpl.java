package com.elnovio.pl.system.custompicker;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginException;
import com.elnovio.pl.system.service.data.CustomPickerPair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomPickerAccessImpl implements CustomPickerAccess {
    private Logger _logger = LoggerFactory.getLogger(CustomPickerAccessImpl.class.getSimpleName());

    /**
     * The constructor is private, so this is the only way an instance is created and registered
     * with PLDependencies.
     */
    public static void init() {
        PLDependencies.setCustomPickerAccess(new CustomPickerAccessImpl());
    }

    private CustomPickerAccessImpl() {
    }

    /**
     * Returns an array of custom picker codes.
     * @param params Pass-thru parameters defined by application code; can be null
     * @return Array of code:description pairs.
     */
    public CustomPickerPair[] getCustomCodes(String[] params) {
        CustomPickerPair[] retVal;
        try {
            // Builds a new adapter on every call. A PluginException from building or calling it is
            // logged and gives an empty array, so callers never get null.
            CustomPicker customPicker = new InternalCustomPickerAdapter();
            retVal = customPicker.getCustomCodes(params);
        } catch (PluginException e) {
            _logger.warn("Adapter for CustomPicker is not available");
            retVal = new CustomPickerPair[0];
        }
        return retVal;
    }
}
