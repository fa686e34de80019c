package com.elnovio.pl.system.intentionallogging;

import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.exception.ConcurrentDataChangeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Marker;

/**
 * IntentionalLoggingConfiguration manages the caching of the intentional logging configuration and the enabling and
 * disabling of that configuration.
 *
 * The configuration consists of a global configuration parameter (stored in a database singleton) and a set of element
 * configurations (mapping each element's marker to either true or false, corresponding to whether the
 * IntentionalLogging facility for that element is enabled or disabled; if not present in the set - that specific
 * element is considered enabled).
 */
public final class IntentionalLoggingConfiguration implements Startable, ImInUrData {
    /**
     * How long to keep an in-memory cache of the intentional logging configuration prior to refreshing it.
     */
    private static final Duration REFRESH_INTERVAL =
            Duration.of(2, ChronoUnit.DAYS);

    private final ConfigurationIntentionalLogger configurationIntentionalLogger = new ConfigurationIntentionalLogger();

    private final IntentionalLoggingConfigurationCache ilCache = new IntentionalLoggingConfigurationCache(REFRESH_INTERVAL);
    private final IntentionalLoggingElementConfigurationCache ilElementCache = new IntentionalLoggingElementConfigurationCache(REFRESH_INTERVAL);

    private final ILConfigStore ilStore = new ILConfigStore();
    private final ILElementConfigStore ilElementStore = new ILElementConfigStore();

    /**
     * Volatile, so a start or stop on one thread is seen by callers on other threads.
     */
    private volatile boolean _started = false;

    private IntentionalLoggingConfiguration() {
    }

    @Override
    public void start() throws Exception {
        // Caches start and the global row is ensured before _started is set, so callers are
        // refused until start has finished.
        ilCache.start();
        ilElementCache.start();
        initializeGlobalState();
        _started = true;
    }

    @Override
    public void stop() {
        // The flag is cleared first, so calls fail fast instead of using caches that are being
        // stopped.
        _started = false;
        ilElementCache.stop();
        ilCache.stop();
    }

    public static void init() {
        // The constructor is private; the instance is reached only through PLDependencies.
        PLDependencies.setIntentionalLoggingConfiguration(new IntentionalLoggingConfiguration());
    }

    public boolean isStarted() {
        return _started;
    }

    // OVERALL CONFIGURATION METHODS

    public boolean isEnabled() {
        ensureIsStarted();
        return ilCache.isEnabled();
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    public void setEnabled(boolean enabled) {
        ensureIsStarted();
        ilStore.setEnabled(enabled);
        // Logged only after the store call returns; if it throws, nothing is logged.
        configurationIntentionalLogger.logGlobalConfigurationChange(enabled);
    }

    // ELEMENT CONFIGURATION METHODS

    public boolean isRegistered(Marker marker) {
        // the database is only queried when the marker is not in the cache
        final Optional<Boolean> cacheState = ilElementCache.isEnabled(marker);
        // A marker counts as registered if the cache holds it or the database has a manual-type
        // row with its name.
        return cacheState.isPresent() || ilElementStore.find(marker).isPresent();
    }

    public boolean isEnabled(Marker marker) {
        ensureIsStarted();
        // Any marker checked here is registered as enabled by default. Registration happens in the
        // background, so the first answer comes from the cache.
        initializeStateForMarker(marker, true);
        // The global switch overrides elements, and a marker absent from the cache counts as
        // enabled. Example: global true and marker false gives false; global false always gives
        // false.
        return isEnabled() && ilElementCache.isEnabled(marker).orElse(true);
    }

    /**
     * Tries to initialize the configuration state for an element with the specified marker. If the state is already
     * initialized, either in cache or db, it is not modified.
     * The input marker must hold a meaningful description encoded, e.g. "de.presentation.background".
     * @param operation             the element's marker
     * @param enabledByDefault      True if intentional logging for this element is enabled by default, false otherwise
     */
    public void initializeStateForMarker(Marker operation, boolean enabledByDefault) {
        // Checking and creating are not atomic across nodes; a duplicate create is resolved in
        // LazyUniqueStore.
        if (!isRegistered(operation)) {
            try {
                // Returns once creation is queued, so the row may not exist yet when this method
                // returns.
                ilElementStore.initialize(operation, enabledByDefault);
            } catch (ConcurrentDataChangeException e) {
                PLLoggerCategory.IL_CONFIG.warn(String.format("Concurrent data change error has occurred during IntentionalLogging " +
                        "initialization for element %s. The configuration was probably initialized by another node.", operation), e);
            }
        }
    }

    public void initializeStateForMarkerSync(Marker operation, boolean enabledByDefault) {
        if (!isRegistered(operation)) {
            try {
                // Creates the row before returning. If another node wins the race, a warning is
                // logged instead of an exception being thrown.
                ilElementStore.initializeSync(operation, enabledByDefault);
            } catch (ConcurrentDataChangeException e) {
                PLLoggerCategory.IL_CONFIG.warn(String.format("Concurrent data change error has occurred during IntentionalLogging " +
                        "initialization for element %s. The configuration was probably initialized by another node.", operation), e);
            }
        }
    }

    public void enable(Marker marker) {
        setEnabledForMarker(marker, true);
    }

    public void disable(Marker marker) {
        setEnabledForMarker(marker, false);
    }

    public void setEnabledForMarker(Marker marker, boolean enabled) {
        ensureIsStarted();
        ilElementStore.setEnabled(marker, enabled);
        configurationIntentionalLogger.logElementConfigurationChange(marker, enabled);
    }

    public void setEnabledForMarkers(Map<Marker, Boolean> changes) {
        ensureIsStarted();
        ilElementStore.setEnabled(changes);
        // One log entry per marker, written only after the whole map has been committed.
        changes.forEach(configurationIntentionalLogger::logElementConfigurationChange);
    }

    public Map<Marker, Boolean> getMarkersConfiguration() {
        ensureIsStarted();
        // Markers absent from the returned map count as enabled.
        return ilElementCache.get();
    }

    private void initializeGlobalState() {
        // On first start, creates the global row with the default state. If another node creates
        // it at the same moment, a warning is logged and start continues.
        if (!ilStore.find().isPresent()) {
            try {
                ilStore.setEnabled(ILConfigStore.DEFAULT_STATE);
                configurationIntentionalLogger.logGlobalConfigurationChange(ILConfigStore.DEFAULT_STATE);
            } catch (ConcurrentDataChangeException e) {
                PLLoggerCategory.IL_CONFIG.warn("Concurrent data change error has occurred during IntentionalLogging initialization. " +
                        "The configuration was probably initialized by another node.", e);
            }
        }
    }

    private void ensureIsStarted() {
        if (!isStarted()) {
            throw new IllegalStateException(getClass() + ": Cannot use service unless it has been started");
        }
    }
}
