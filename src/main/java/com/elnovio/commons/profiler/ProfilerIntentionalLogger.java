package com.elnovio.commons.profiler;

import gw.api.intentionallogging.IntentionalLoggerImpl;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * An intentional logger for use by the profiler.
 */
class ProfilerIntentionalLogger extends IntentionalLoggerImpl {

    /**
     * Package-private. Entries go to the given SLF4J logger, and shouldLogFor accepts every
     * marker, so no operation is ever filtered out.
     */
    ProfilerIntentionalLogger(Logger slf4jLogger) {
        super(slf4jLogger);
    }

    /**
     * Indicates if the logger should write entries for a specific operation.
     *
     * @param operation The operation marker.
     * @return {@code true} If the logger should write log entries for the specific operation. {@code false} otherwise.
     */
    @Override
    protected boolean shouldLogFor(Marker operation) {
        // We always mirror all actions to the profiler, so no filtering is allowed.
        return true;
    }
}
