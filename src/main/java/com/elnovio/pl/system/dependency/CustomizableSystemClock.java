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
 * {@link SystemClockInternal} implementation that uses an underlying {@link SystemClockInternal} and adds
 * functionality to allow changing the time.  This implementation delegates {@link #systemTimeMillis()} calls
 * directly to the underlying implementation, and takes the current time from the {@link ITestingClock} plugin
 * when that plugin is enabled.
 */
public class CustomizableSystemClock implements SystemClockInternal, EditableClock, ImInUrData
{
  /**
   * The underlying real SystemClockInternal implementation.
   */
  private final SystemClockInternal _realClock;

  /**
   * Set only after the plugin starts successfully, and cleared before it is stopped. While false,
   * time comes from the real clock and setTime throws.
   */
  private boolean _testingClockPluginEnabled;

  public static void init()
  {
    // wrap the actual SystemClockInternal implementation so we can mutate the 'current time'
    ArgCheck.satisfiesCriteria( PLDependencies.getSystemClock() != null,
      "Cannot use CustomizableSystemClock without an underlying SystemClock" );
    // A nested wrapper is refused, so the wrapped clock is always the underlying implementation. A
    // second call to init fails here because the registered clock is then this wrapper.
    ArgCheck.satisfiesCriteria( !(PLDependencies.getSystemClock() instanceof CustomizableSystemClock),
      "Cannot back CustomizableSystemClock with a CustomizableSystemClock instance" );
    SystemClockInternal realClock = InternalMethods.asSystemClockInternal( PLDependencies.getSystemClock() );
    PLDependencies.setSystemClock( new CustomizableSystemClock( realClock ) );
  }

  private CustomizableSystemClock( SystemClockInternal realClock )
  {
    _realClock = realClock;
    _testingClockPluginEnabled = false;
  }

  @Override
  public Date getDateTime()
  {
    return new Date( currentTimeMillis() );
  }

  @Override
  public long currentTimeMillis()
  {
    long result;

    if ( _testingClockPluginEnabled )
    {
      // With the plugin enabled, the current time is whatever the plugin holds, not the real
      // clock's time.
      result = getTestingClock().getCurrentTime();
    }
    else
    {
      result = _realClock.currentTimeMillis();
    }

    return result;
  }

  @Override
  public long systemTimeMillis()
  {
    // delegate directly to the real clock impl which will give the real system current time.
    return _realClock.systemTimeMillis();
  }

  /**
   * Example: with plugin time 1000, incTime(500) sets 1500.
   */
  @Override
  public void incTime( long milliseconds )
  {
    // retrieve curTime just in case the clock has a natural advance (unlike static clock)
    setTime( currentTimeMillis() + milliseconds );
  }

  @Override
  public void setTime( long milliseconds )
  {
    if ( !_testingClockPluginEnabled )
    {
      throw new UnsupportedOperationException( "ITestingClock plugin is not enabled." );
    }

    ITestingClock clock = getTestingClock();
    // With clustering on, only a cluster-wide plugin may change the time, so that all nodes agree
    // on it.
    if ( PLConfigParameters.ClusteringEnabled.getValue() && !clock.isClusterWide() )
    {
      throw new UnsupportedOperationException( "The configured ITestingClock plugin is not capable of changing clock cluster-wide." );
    }

    clock.setCurrentTime( milliseconds );
  }

  private ITestingClock getTestingClock()
  {
    return PLDependencies.getPluginConfig().getPlugin( ITestingClock.class );
  }

  @Override
  public void start() throws Exception
  {
    _realClock.start();

    // The real clock is started first; if the plugin then fails to start, the real clock stays
    // started and the failure propagates.
    initTestingClockIfEnabled();

    LoggerCategory.CONFIG.info("CustomizableSystemClock initialized, current time is now: {}, {}", currentTimeMillis(), getDateTime());
  }

  @Override
  public void preUpgradeStart() throws Exception
  {
    _realClock.preUpgradeStart();
  }

  @Override
  public void stop() throws Exception
  {
    Throwable throwable = null;
    try
    {
      if (_testingClockPluginEnabled)
      {
        // The flag is cleared before stop, so time falls back to the real clock even if the
        // plugin's stop throws.
        _testingClockPluginEnabled = false;
        PLDependencies.getPluginConfig().getPlugin( ITestingClock.class ).stop();
      }
    }
    catch (Throwable t) {
      // Capture a throwable to note that an error/exception occurred in the try block
      throwable = t;
      throw t;
    }
    finally
    {
      try
      {
        // Always try to stop the real clock. If an error/exception occurred above,
        // any error/exception from stopping the real clock is added to it as suppressed.
        _realClock.stop();
      }
      catch ( Throwable t )
      {
        // If nothing failed earlier, the real clock's failure is thrown, wrapped in
        // RuntimeException when checked.
        if (throwable == null )
        {
          Throwables.throwIfUnchecked(t);
          throw new RuntimeException(t);
        }
        // Otherwise the earlier failure, already rethrown, carries this one as suppressed.
        throwable.addSuppressed(t);
      }
    }
  }

  public SystemClock getRealClock()
  {
    return _realClock;
  }

  private void initTestingClockIfEnabled()
  {
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if ( pluginConfig.isPluginEnabled( ITestingClock.class ) )
    {
      // Outside dev and test server modes the plugin is ignored, so the real clock stays in use
      // even when the plugin is configured.
      if ( !isTestingClockAllowed() )
      {
        LoggerCategory.CONFIG.warn("An ITestingClock plugin is defined. But will be ignored in production.");
      }
      else
      {
        LoggerCategory.CONFIG.warn("An ITestingClock plugin is enabled. This plugin should be enabled for testing only, " +
          "and should never be used in a production environment.");

        ITestingClock plugin = pluginConfig.getPlugin(ITestingClock.class);
        try
        {
          plugin.start();
        }
        // Stop the testing clock plugin if start throws, keeping the start failure as the primary exception
        catch ( Throwable t )
        {
          try {
            plugin.stop();
          }
          catch ( Throwable t2 )
          {
            t.addSuppressed( t2 );
          }
          throw t;
        }
        // Set only after a successful start, so a failed start leaves the real clock in use.
        _testingClockPluginEnabled = true;
      }
    }
  }

  /**
   * True only in dev or test server mode.
   */
  public static boolean isTestingClockAllowed()
  {
    return PLDependencies.getServerMode().isDev() || PLDependencies.getServerMode().isTest();
  }

}
