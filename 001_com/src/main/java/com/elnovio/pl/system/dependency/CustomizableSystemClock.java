package com.elnovio.pl.system.dependency;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.system.util.SystemClock;
import com.elnovio.util.ArgCheck;

import gw.plugin.system.ITestingClock;

import java.util.Date;

/**
 * A wrapper SystemClock implementation that can take its time from an
 * ITestingClock plugin in dev and test modes.
 *
 */
public class CustomizableSystemClock
    implements SystemClock, ImInUrData
{
  /**
   * Wraps the clock that is already registered. Init fails if there is none, and it refuses to
   * wrap a CustomizableSystemClock, so a second init cannot nest wrappers.
   */
  public static void init() {
    ArgCheck.satisfiesCriteria(PLDependencies.getSystemClock() != null, "Cannot use CustomizableSystemClock without an underlying SystemClock");
    ArgCheck.satisfiesCriteria(!(PLDependencies.getSystemClock() instanceof CustomizableSystemClock), "Cannot back CustomizableSystemClock with a CustomizableSystemClock instance");
    PLDependencies.setSystemClock(new CustomizableSystemClock(PLDependencies.getSystemClock()));
  }

  private final SystemClock _realClock;
  // Set by initTestingClockIfEnabled in dev or test mode, cleared by stop().
  private boolean _testingClockPluginEnabled;

  private CustomizableSystemClock(SystemClock realClock) {
    _realClock = realClock;
    // Real time until initTestingClockIfEnabled enables the plugin.
    _testingClockPluginEnabled = false; 
  }

  public Date getDateTime() {
    return new Date(currentTimeMillis());
  }

  //In a production environment the plugin is ignored.
  //In dev and test environments the plugin is used, with a log warning.
  public long currentTimeMillis() {
    long result;
    if (_testingClockPluginEnabled) {
      // The plugin is looked up on every call, not held, so a plugin swapped in the config takes
      // effect at once.
      ITestingClock testingClock = PLDependencies.getPluginConfig().getPlugin(ITestingClock.class);
      result = testingClock.getCurrentTime();
    }
    else {
      result = _realClock.currentTimeMillis();
    }
    return result;
  }

  public void start() throws Exception {
    _realClock.start();
    // The real clock is started before the plugin check, so it is running whether or not the
    // plugin gets enabled.
    initTestingClockIfEnabled();
  }

  //This method is public so the testing clock can be enabled after the server is started.
  public void initTestingClockIfEnabled() {
    //The plugin config is used to check if a plugin is defined.
    if (PLDependencies.getPluginConfig().isPluginEnabled( ITestingClock.class )) {
      // Outside dev and test the plugin is only logged, and the flag stays false, so real time is
      // used.
      if (!PLDependencies.getServerMode().isDev()  && !PLDependencies.getServerMode().isTest()) {//do not allow an ITestClock plugin to enable in Production
        LoggerCategory.CONFIG.warn("An ItestingClock plugin is defined.  But will be ignored in production.");
      }
      else {
        LoggerCategory.CONFIG.warn("An ITestingClock plugin is enabled. This plugin should be enabled for testing only, and should never be used in a production environment.");
        _testingClockPluginEnabled = true;
      }
    }
  }

  public void preUpgradeStart() throws Exception {
    _realClock.preUpgradeStart();
  }

  public void stop() throws Exception  {
    // The flag is cleared first, so after stop() readings come from the real clock until the
    // plugin is enabled again.
    _testingClockPluginEnabled = false;
    _realClock.stop();
  }

  public SystemClock getRealClock() {
    return _realClock;
  }

}
