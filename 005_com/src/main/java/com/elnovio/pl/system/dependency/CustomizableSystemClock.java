/*
 * Wraps the registered system clock so that current-time reads come either from the real clock or,
 * when an ITestingClock plugin is enabled and the server runs in dev or test mode, from that
 * plugin. init must run first to swap the registered clock for this wrapper. start then starts the
 * real clock and decides whether to use the plugin, and stop turns the plugin off before stopping
 * the real clock. setTime and incTime work only while the plugin is in use.
 */
package com.elnovio.pl.system.dependency;

import com.google.common.base.Throwables;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.util.EditableClock;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.pl.system.util.SystemClockInternal;

import gw.api.system.PLConfigParameters;
import gw.pl.logging.LoggerCategory;
import gw.pl.util.ArgCheck;
import gw.plugin.system.ITestingClock;

import java.util.Date;

/**
 * This class is a wrapper around a {@link SystemClock}.
 * Currently, the main use case for this class is permitting clock manipulation for
 * testing purposes.
 */
public class CustomizableSystemClock implements SystemClockInternal, EditableClock, ImInUrData {

    /**
     * Creates an instance of the {@code CustomizableSystemClock} and
     * sets the dependency. The {@code CustomizableSystemClock} instance
     * wraps the existing {@link SystemClock} in the
     * {@link PLDependencies#getSystemClock}.
     */
    public static void init() {
        ArgCheck.satisfiesCriteria(PLDependencies.getSystemClock() != null, "Cannot use CustomizableSystemClock without an underlying SystemClock");
        // Only a plain clock may be wrapped, so a second init call fails here instead of stacking
        // one wrapper on another.
        ArgCheck.satisfiesCriteria(!(PLDependencies.getSystemClock() instanceof CustomizableSystemClock), "Cannot back CustomizableSystemClock with a CustomizableSystemClock instance");
        SystemClockInternal realClock = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock());
        PLDependencies.setSystemClock(new CustomizableSystemClock(realClock));
    }

    // The real wrapped clock object.
    private final SystemClockInternal _realClock; // Not allowed to be null.
    /**
     * Set only after the plugin starts without error and cleared in stop; it picks the time source
     * for currentTimeMillis and guards setTime.
     */
    private boolean _testingClockPluginEnabled;

    private CustomizableSystemClock(SystemClockInternal realClock) {
        _realClock = realClock;
        _testingClockPluginEnabled = false;
    }

    public Date getDateTime() {
        return new Date(currentTimeMillis());
    }

    public long currentTimeMillis() {
        final long result;
        if (_testingClockPluginEnabled) {
            // The plugin is looked up from the plugin config on every read, not cached in a field.
            result = getTestingClock().getCurrentTime();
        } else {
            result = _realClock.currentTimeMillis();
        }
        return result;
    }
    
    /**
     * Always reads the real clock, even while the testing clock is in use.
     */
    public long systemTimeMillis() {
        return _realClock.systemTimeMillis();
    }

    public void incTime(long milliseconds) {
        // Adds to the current effective time, so it needs the plugin as setTime does. For example,
        // at time 1000 an increment of 500 calls setTime(1500), and a negative increment moves the
        // clock back.
        setTime(currentTimeMillis() + milliseconds);
    }

    public void setTime(long milliseconds) {
        if (!_testingClockPluginEnabled) {
            throw new UnsupportedOperationException("ITestingClock plugin is not enabled.");
        }

        ITestingClock clock = getTestingClock();
        // With clustering on, a plugin that cannot change time cluster-wide is refused, so this
        // node alone is never moved.
        if (PLConfigParameters.ClusteringEnabled.getValue() && !clock.isClusterWide()) {
            throw new UnsupportedOperationException("The configured ITestingClock plugin is not capable " +
                    "of changing clock cluster-wide.");
        }
        clock.setCurrentTime(milliseconds);
    }

    /**
     * @return an ITestingClock instance from the registry
     */
    private ITestingClock getTestingClock() {
        return PLDependencies.getPluginConfig().getPlugin(ITestingClock.class);
    }

    @Override
    public void start() throws Exception {
        _realClock.start();
        // The real clock is started first, so currentTimeMillis has a source even if no plugin
        // gets enabled.
        initTestingClockIfEnabled();
        LoggerCategory.CONFIG.info("CustomizableSystemClock initialized, current time is now: {}, {}", currentTimeMillis(), getDateTime());
    }

    @Override
    public void preUpgradeStart() throws Exception {
        _realClock.preUpgradeStart();
    }

    @Override
    public void stop() throws Exception {
        Throwable throwable = null;
        try {
            if (_testingClockPluginEnabled) {
                // The flag is cleared before the plugin is stopped, so reads fall back to the real
                // clock even if the plugin's stop throws.
                _testingClockPluginEnabled = false;
                PLDependencies.getPluginConfig().getPlugin(ITestingClock.class).stop();
            }
        } catch (Throwable t) {
            throwable = t;
            throw t;
        } finally {
            try {
                // The real clock is always stopped. If the plugin's stop already failed, this
                // failure is attached to that error as suppressed. Otherwise it is rethrown
                // through Throwables.propagate.
                _realClock.stop();
            } catch (Throwable t) {
                if (throwable == null) {
                    throw Throwables.propagate(t); 
                } else {
                    throwable.addSuppressed(t);
                }
            }
        }
    }
    
    /**
     * Get the wrapped clock.
     *
     * @return {@code SystemClock} original clock.
     */
    public SystemClock getRealClock() {
        return _realClock;
    }

    private void initTestingClockIfEnabled() {
        PluginConfig pluginConfig = PLDependencies.getPluginConfig();
        if (pluginConfig.isPluginEnabled(ITestingClock.class)) {
            // If the plugin is configured but the server is not in dev or test mode, it is only
            // logged and the flag stays false.
            if (!isTestingClockAllowed()) {
                LoggerCategory.CONFIG.warn("An ITestingClock plugin is defined. But will be ignored in production.");
            } else {
                LoggerCategory.CONFIG.warn(
                    "An ITestingClock plugin is enabled. This plugin should be enabled for testing only, " +
                    "and should never be used in a production environment."
                );
                ITestingClock clock = pluginConfig.getPlugin(ITestingClock.class);
                try {
                    clock.start();
                } catch (Throwable t) {
                    // Stop the plugin, attach stop errors as suppressed and let the start error propagate:
                    try {
                        clock.stop();
                    } catch (Throwable t2) {
                        t.addSuppressed(t2);
                    }
                    throw t;
                }
                // Reached only after a successful start; a failed start rethrows above and leaves
                // the real clock as the source.
                _testingClockPluginEnabled = true;
            }
        }
    }

    public static boolean isTestingClockAllowed() {
        // The testing clock is allowed only in dev or test server modes.
        return PLDependencies.getServerMode().isDev() || PLDependencies.getServerMode().isTest();
    }
}
