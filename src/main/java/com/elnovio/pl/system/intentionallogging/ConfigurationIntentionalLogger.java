/*
 * Records changes to the intentional logging configuration as status entries in the IL_CONFIG
 * category. One marker tags changes to the global switch and another tags per-element changes.
 * IntentionalLoggingConfiguration calls the two log methods right after each store update.
 */
package com.elnovio.pl.system.intentionallogging;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.intentionallogging.IntentionalLoggerImpl;
import gw.pl.logging.LogMessageParams;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

class ConfigurationIntentionalLogger extends IntentionalLoggerImpl {

    static final Marker IL_GLOBAL_CONFIGURATION_MARKER = MarkerFactory.getMarker("UPDATE_IL_GLOBAL_CONFIGURATION");
    static final Marker IL_ELEMENT_CONFIGURATION_MARKER = MarkerFactory.getMarker("UPDATE_IL_ELEMENT_CONFIGURATION");

    ConfigurationIntentionalLogger() {
        super(PLLoggerCategory.IL_CONFIG);
    }

    void logGlobalConfigurationChange(boolean enabled) {
        logStatus(IL_GLOBAL_CONFIGURATION_MARKER,
                "Intentional Logging global configuration has been updated {}",
                LogMessageParams.create()
                        .put("configParameter", "enabled")
                        .put("configParameterValue", enabled));
    }

    /**
     * The entry is tagged with the element-configuration marker, and the changed element is named
     * only in the parameters; for example, disabling marker "de.presentation.background" logs
     * elementName "de.presentation.background" with configParameterValue false.
     */
    void logElementConfigurationChange(Marker operation, boolean enabled) {
        logStatus(IL_ELEMENT_CONFIGURATION_MARKER,
                "Intentional Logging Element configuration has been updated {}",
                LogMessageParams.create()
                        .put("elementName", operation.getName())
                        .put("configParameter", "enabled")
                        .put("configParameterValue", enabled));
    }

    /**
     * Answers true for every marker, so no marker's own enabled state is consulted before these
     * configuration entries are written.
     */
    @Override
    protected boolean shouldLogFor(Marker operation) {
        return true;
    }
}
