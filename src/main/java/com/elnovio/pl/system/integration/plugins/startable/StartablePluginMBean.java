/*
 * Management bean exposing statistics for the startable plugin manager: owned and running plugin
 * counts, plus event counters that the manager increments. The two counts come from the manager's
 * computeStartablePluginCounts and are cached for 60 seconds; a read recomputes them once they are
 * stale, and the refresh operation forces a recompute. Event counters are atomic longs created
 * through createLongCounter with a name and description, and the published reset operation calls
 * the inherited reset. Construct through create, so that init runs after the constructor has
 * published every attribute and operation.
 */
package com.elnovio.pl.system.integration.plugins.startable;

import com.google.common.base.Function;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.management.DistributedComponentManagerMBean;
import com.elnovio.pl.system.management.StatefulMBeanBase;

import gw.util.Pair;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StartablePluginMBean extends DistributedComponentManagerMBean
{
  public static final String MBEAN_NAME = "com.elnovio.pl.system.integration.plugins:type=startable";

  private final static String DESCRIPTION = "Startable Plugin Manager";
  /**
   * Maximum age of the cached counts; a read exactly 60,000 ms after the last refresh still uses
   * the cache.
   */
  private static final long CACHE_TIME_MS = 60 * 1000;    // 60 seconds

  private final StartablePluginMgr PLUGIN_MGR;

  /**
   * System time of the last stored refresh, and also the lock for storing the two counts. It
   * starts at 0, so the first unforced read recomputes whenever the clock reads more than 60
   * seconds.
   */
  private final AtomicLong _pluginCountTimestamp = new AtomicLong();
  /**
   * Results of the last stored refresh, returned by the published attributes and the getters.
   */
  private final AtomicInteger _currentStartablePluginsOwned = new AtomicInteger();
  private final AtomicInteger _currentStartablePluginsRunning = new AtomicInteger();

  private final AtomicLong _transferRequestsReceived = createLongCounter("transferRequestsReceived", "Transfer requests received by this manager");
  private final AtomicLong _transfersProcessed = createLongCounter("transfersProcessed", "Transfers completed by this manager");
  private final AtomicLong _pluginStartFailures = createLongCounter("pluginStartFailures", "Failures detected by this manager during startup of leased startable plugins");
  private final AtomicLong _pluginStopFailures = createLongCounter("pluginStopFailures", "Failures detected by this manager during stop of leased startable plugins");
  private final AtomicLong _failuresHandled = createLongCounter("failuresHandled", "Leased startable plugin failures handled by this manager");
  private final AtomicLong _orphanLeasesRemoved = createLongCounter("orphanLeasesRemoved", "Orphan leases detected and removed at start up by this manager");


  /**
   * init runs only after construction has published all attributes and operations.
   */
  public static StartablePluginMBean create(StartablePluginMgr pluginMgr)
  {
    StartablePluginMBean mBean = new StartablePluginMBean(pluginMgr);
    mBean.init();
    return mBean;
  }

  /**
   * Instances should be constructed with <code>create()</code>
   */
  protected StartablePluginMBean(StartablePluginMgr pluginMgr)
  {
    super(MBEAN_NAME, DESCRIPTION);

    PLUGIN_MGR = pluginMgr;

    // Attribute reads go through the getters, so reading a stale attribute triggers a recompute.
    publishAttribute("startablePluginsAssigned", "Assigned startable plugins", Integer.class,
            new StatefulMBeanBase.ReadonlyAttribute<Integer>()
            {
              @Override
              public Integer value()
              {
                return getStartablePluginsOwned();
              }
            });

    publishAttribute("startablePluginsRunning", "Running startable plugins", Integer.class,
            new StatefulMBeanBase.ReadonlyAttribute<Integer>()
            {
              @Override
              public Integer value()
              {
                return getStartablePluginsRunning();
              }
            });

    publishOperation("refresh",
                     "Recomputes count and distribution of startable plugins",
                     false,
                     null,
                     Void.class,
                     new Function<Object[], Void>()
                     {
                       @Override
                       public Void apply(Object[] input)
                       {
                         refreshStartablePluginCounts();
                         return null;
                       }
                     });

    publishOperation("reset",
                     "Resets the statistics",
                     true,
                     null,
                     Void.class,
                     new Function<Object[], Void>()
                     {
                       @Override
                       public Void apply(Object[] input)
                       {
                         reset();
                         return null;
                       }
                     });
  }

  /**
   * Recomputes the counts of owned and running startable plugins, ignoring the cached values.
   */
  public void refreshStartablePluginCounts()
  {
    maybeUpdateStartablePluginCounts(true);
  }

  /**
   * Example: last refresh at t=1,000 ms; a read at 61,000 keeps the cache, because 60,000 is not
   * greater than the limit, while a read at 61,001 recomputes.
   */
  void maybeUpdateStartablePluginCounts(boolean force)
  {
    long newTimestamp = InternalMethods.asSystemClockInternal(PLDependencies.getSystemClock()).systemTimeMillis();
    long oldTimestamp = _pluginCountTimestamp.get();

    if (force || (newTimestamp - _pluginCountTimestamp.get()) > CACHE_TIME_MS)
    {
      // Computed outside the lock, so concurrent callers may each compute; at most one of them
      // stores its result.
      Pair<Integer, Integer> pluginData = PLUGIN_MGR.computeStartablePluginCounts();
      synchronized (_pluginCountTimestamp)
      {
        // Counts are stored only if no other caller replaced the timestamp since oldTimestamp was
        // read; a caller that lost the race, forced or not, discards its counts. The lock stops
        // two updaters from interleaving their two sets.
        if (_pluginCountTimestamp.compareAndSet(oldTimestamp, newTimestamp))
        {
          _currentStartablePluginsOwned.set(pluginData.getFirst());
          _currentStartablePluginsRunning.set(pluginData.getSecond());
        }
      }
    }
  }

  /**
   * May return a value up to 60 seconds old, unless the read itself triggers a recompute.
   */
  public int getStartablePluginsOwned()
  {
    maybeUpdateStartablePluginCounts(false);
    return _currentStartablePluginsOwned.get();
  }

  public int getStartablePluginsRunning()
  {
    maybeUpdateStartablePluginCounts(false);
    return _currentStartablePluginsRunning.get();
  }

  /**
   * Counter updates are atomic and take no lock.
   */
  public void incrementTransferRequestsReceived()
  {
    _transferRequestsReceived.incrementAndGet();
  }

  public long getTransferRequestsReceived()
  {
    return _transferRequestsReceived.get();
  }

  public void incrementTransfersProcessed()
  {
    _transfersProcessed.incrementAndGet();
  }

  public long getTransfersProcessed()
  {
    return _transfersProcessed.get();
  }

  public void incrementPluginStartFailures()
  {
    _pluginStartFailures.incrementAndGet();
  }

  public long getPluginStartFailures()
  {
    return _pluginStartFailures.get();
  }

  public void incrementPluginStopFailures()
  {
    _pluginStopFailures.incrementAndGet();
  }

  public long getPluginStopFailures()
  {
    return _pluginStopFailures.get();
  }

  public void incrementFailuresHandled()
  {
    _failuresHandled.incrementAndGet();
  }

  public long getFailuresHandled()
  {
    return _failuresHandled.get();
  }

  public void incrementOrphanLeasesRemoved()
  {
    _orphanLeasesRemoved.incrementAndGet();
  }

  public long getOrphanLeasesRemoved()
  {
    return _orphanLeasesRemoved.get();
  }

  /**
   * Logs to the plugin manager category before the base class handles the error.
   */
  @Override
  public void internalError(String message, Throwable t)
  {
    PLLoggerCategory.PLUGIN_MGR.error(message, t);
    super.internalError(message, t);
  }
}
