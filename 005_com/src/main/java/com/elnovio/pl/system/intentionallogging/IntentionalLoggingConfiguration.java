/*
 * Front for intentional-logging settings: reads come from two caches built with a sixty-second
 * refresh interval, while writes log a KPI event and go straight to the stores. Most public
 * methods call ensureIsStarted first and throw IllegalStateException until start has run. start
 * and stop open and close the two caches in reverse order. The constructor is private, so the only
 * instance is the one init registers with the dependency holder.
 */
package com.elnovio.pl.system.intentionallogging;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.api.intentionallogging.ILElement;
import gw.api.intentionallogging.ILElementIdentifier;
import gw.pl.logging.LogMessageParams;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

public final class IntentionalLoggingConfiguration implements Startable {
    static final Marker IL_GLOBAL_CONFIGURATION_MARKER = MarkerFactory.getMarker("UPDATE_IL_GLOBAL_CONFIGURATION");
    static final Marker IL_ELEMENT_CONFIGURATION_MARKER = MarkerFactory.getMarker("UPDATE_IL_ELEMENT_CONFIGURATION");
    static final String IL_ON_EVENTTYPE = "ON";
    static final String IL_OFF_EVENTTYPE = "OFF";

    /**
     * Maps the new value to the eventType log field, for example true gives ON.
     */
    static String eventTypeOfEnabled(final boolean enabled) {
        return enabled ? IL_ON_EVENTTYPE : IL_OFF_EVENTTYPE;
    }

    /**
     * Shared by both caches as their refresh interval.
     */
    private final  static Duration REFRESH_INTREVAL  = Duration.of(60, ChronoUnit.SECONDS);
    private final IntentionalLoggingConfigurationCache ilCache = new IntentionalLoggingConfigurationCache(REFRESH_INTREVAL);
    private final IntentionalLoggingElementConfigurationCache ilElementCache = new IntentionalLoggingElementConfigurationCache(REFRESH_INTREVAL);
    private final ILConfigStore ilStore = new ILConfigStore();
    private final ILElementConfigStore ilElementStore = new ILElementConfigStore();
    /**
     * Volatile so a start or stop on one thread is seen by readers on other threads.
     */
    private volatile boolean _started = false;

    private IntentionalLoggingConfiguration() {}

    public boolean isEnabled() {
        ensureIsStarted();
        return ilCache.isEnabled();
    }

    public boolean isEnabled(final ILElement ilElement) {
        ensureIsStarted();
        // An element counts as enabled only if the global flag is on too; with the global flag off
        // the element cache is not consulted, and an element without a stored row counts as
        // enabled.
        return isEnabled() && ilElementCache.isEnabled(ilElement);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    public void setEnabled(boolean enabled)
    {
        ensureIsStarted();
        // The KPI event is logged before the store write, so it is recorded even if the commit
        // then fails.
        PLLoggerCategory.KPI_ILCONFIG.info(
                IL_GLOBAL_CONFIGURATION_MARKER,
                "Intentional Logging global configuration has been updated {}",
                LogMessageParams.create()
                        .put("configParameter", "enabled")
                        .put("configParameterValue", enabled)
                        .put("eventType", eventTypeOfEnabled(enabled))
        );
        ilStore.setEnabled(enabled);
    }

    public void enable(final ILElement ilElement) {
        setEnabledForElement(ilElement, true);
    }

    public void disable(final ILElement ilElement) {
        setEnabledForElement(ilElement, false);
    }

    public void setEnabledForElement(final ILElement ilElement, boolean enabled) {
        setEnabledForElement(ilElement.getIdentifier(), enabled);
    }

    public void setEnabledForElement(final ILElementIdentifier ilElementIdentifier, final boolean enabled) {
        ensureIsStarted();
        PLLoggerCategory.KPI_ILCONFIG.info(
                IL_ELEMENT_CONFIGURATION_MARKER,
                "Intentional Logging Element configuration has been updated {}",
                LogMessageParams.create()
                        .put("elementType", ilElementIdentifier.getType())
                        .put("elementName", ilElementIdentifier.getName())
                        .put("configParameter", "enabled")
                        .put("configParameterValue", enabled)
                        .put("eventType", eventTypeOfEnabled(enabled))
        );
        ilElementStore.setEnabled(ilElementIdentifier, enabled);
    }

    public void setEnabledForElements(Map<ILElementIdentifier, Boolean> changes) {
        ensureIsStarted();
        // Unlike the single-element setter, batch changes are not logged as KPI events.
        ilElementStore.setEnabled(changes);
    }

    @Override
    public void start() throws Exception {
        // The flag is set only after both caches start, so a failing cache start leaves the
        // service unstarted.
        ilCache.start();
        ilElementCache.start();
        _started = true;
    }

    @Override
    public void stop() throws Exception {
        // The flag is cleared only after both caches stop without throwing.
        ilElementCache.stop();
        ilCache.stop();
        _started = false;
    }

    public static void init() {
        PLDependencies.setIntentionalLoggingConfiguration(new IntentionalLoggingConfiguration());
    }

    public boolean isStarted() {
        return _started;
    }

    private void ensureIsStarted() {
        if (!isStarted()) {
            throw new IllegalStateException(getClass() + ": Cannot use service unless it has been started");
        }
    }

    public Map<ILElementIdentifier, Boolean> getElementsMap() {
        // Skips the started check and returns the cached map as is; identifiers absent from it
        // still count as enabled in isEnabled(ILElement).
        return ilElementCache.getIsEnabledElementMap();
    }
}
