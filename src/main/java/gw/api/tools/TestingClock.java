package gw.api.tools;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.plugin.Plugins;
import gw.plugin.system.ITestingClock;

import java.util.Date;

/**
 * A wrapper around the testing clock.
 */
public class TestingClock {

  /**
   * @return true if the testing clock is enabled.
   */
  public static boolean isEnabled() {
    // Checks only the plugin. Unlike SystemClockPageHelper.isEnabled, it does not consult
    // CustomizableSystemClock.isTestingClockAllowed.
    return Plugins.isEnabled(ITestingClock.class);
  }

  /**
   * @return the current date and time from the system clock.
   */
  public Date getDateTime() {
    return PLDependencies.getSystemClock().getDateTime();
  }

  /**
   * Sets the new date and time by calling ITestingClock on the passed date.
   * It's up to the calling method to check that the testing clock is enabled.
   * @param d the new date and time.
   */
  public void setDateTime(Date d) {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    // The plugin is checked again here, so calling this while the plugin is disabled throws
    // IllegalStateException instead of ignoring the date.
    if (pluginConfig.isPluginEnabled(ITestingClock.class)) {
      ITestingClock testingClock = pluginConfig.getPlugin(ITestingClock.class);
      testingClock.setCurrentTime(d.getTime());
    }
    else {
      throw new IllegalStateException("Cannot set the current time: the ITestingClock plugin is not enabled.");
    }
  }

  /**
   * Trims the current date to the start of the next year.
   * It's up to the calling method to check that the testing clock is enabled.
   */
  public void trimToStartOfNextYear() {
    // Moves the clock to the start of the year after today's date.
    setDateTime(DateTimeUtil.trimToStartOfNextYear(DateTimeUtil.getTodaysDate()));
  }
}
