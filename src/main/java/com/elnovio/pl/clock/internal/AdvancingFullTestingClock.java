/*
 * Implements a testing clock that keeps a millisecond offset from the real clock, so a chosen time
 * keeps advancing at normal speed afterwards. The offset is computed lazily on first read, from
 * the server_start_time property or else the stored parameter, using double-checked locking on a
 * volatile field whose lock setCurrentTime also takes. A batch-environment server records its real
 * start time in the parameter table on a background thread. Other servers add the real time
 * elapsed since then, which lines their clocks up with the batch server's.
 */
package com.elnovio.pl.clock.internal;

import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;

import com.google.common.collect.ImmutableList;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.CustomizableSystemClock;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.service.context.ServiceToken;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.startable.IStartablePlugin;
import gw.api.startable.StartablePluginCallbackHandler;
import gw.api.startable.StartablePluginState;
import entity.Parameter;
import gw.pl.persistence.core.Bundle;
import entity.KeyableBean;
import gw.plugin.system.ITestingClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A ITestingClock that allows the time to be set to a particular instant, after which the time moves on
 * as it would under normal circumstances.
 * <p/>
 * If the system property <code>server_start_time</code> is set to a date/time, then the date/time is parsed and
 * used as the initial time.  Otherwise, the date/time is read from the parameter table in the database.
 */
@Component(
    provide = ITestingClock.class,
    configurationPolicy = ConfigurationPolicy.require
)
public class AdvancingFullTestingClock implements ITestingClock, IStartablePlugin {
  private static final String START_TIME_SYSTEM_PROPERTY = "server_start_time";

  /**
   * Stores the desired time as a decimal string of epoch milliseconds; setCurrentTime and
   * writeTestingClockTimeToDatabase both write it.
   */
  private static final String TESTING_CLOCK_CURRENT_TIME = "TestingClock:CurrentTime";
  private static final String BATCH_SERVER_START_TIME = "TestingClock:BatchServerStartTime";
  private static final String SHORT_DATE_FORMAT = "MM/dd/yyyy hh:mm aa";

  /**
   * Tried in order, and the first format that parses the value wins; parsing uses the default time
   * zone.
   */
  private static final List<String> POSSIBLE_DATE_FORMATS =
      ImmutableList.of("MM/dd/yyyy-HH:mm:ss", "yyyy-MM-dd-HH-mm-ss", SHORT_DATE_FORMAT);

  private final Lock _offsetLock = new ReentrantLock();
  /**
   * Null means not yet computed; volatile so that the unlocked check in getOffset sees an offset
   * published by another thread.
   */
  private volatile Long _offset;
  private StartablePluginState _state;

  @Override
  public long getCurrentTime() {
    // With real time 1,000,000 and offset 5,000 this returns 1,005,000, and the result moves
    // forward with real time.
    return realTime() + getOffset();
  }

  @Override
  public void setCurrentTime(long time) {
    _offsetLock.lock();
    try {
      // If time is 2,000 and real time is 500, the offset becomes 1,500. The lock stops a
      // concurrent lazy calculation in getOffset from overwriting it.
      _offset = time - realTime();
      logNewOffset(_offset);
    } finally {
      _offsetLock.unlock();
    }
    // Runs after the lock is released, so the database commit never holds up readers; a later
    // calculateOffset starts from this stored time.
    writeParameterToDatabase(TESTING_CLOCK_CURRENT_TIME, time);
  }

  @Override
  public void start() {
    _state = StartablePluginState.Started;
  }

  @Override
  public void stop() {
    _state = StartablePluginState.Stopped;
  }

  @Override
  public void start(StartablePluginCallbackHandler pluginCallbackHandler, boolean serverStarting) throws Exception {
    _state = StartablePluginState.Started;
  }

  @Override
  public void stop(boolean serverShuttingDown) {
    _state = StartablePluginState.Stopped;
  }

  @Override
  public StartablePluginState getState() {
    return _state;
  }

  private long getOffset() {
    // Double-checked: only the first caller computes the offset, and later calls skip the lock.
    if (_offset == null) {
      _offsetLock.lock();
      try {
        if (_offset == null) {
          _offset = calculateOffset();
          logNewOffset(_offset);
        }
      } finally {
        _offsetLock.unlock();
      }
    }
    return _offset;
  }

  private long calculateOffset() {
    final Long desiredTime = desiredTime();
    // With no desired time the offset is zero, so the clock reads real time.
    if (desiredTime == null) {
      return 0L;
    }
    long now = realTime();
    long basicOffset = desiredTime - now;

    // The batch server stores its own start instant and uses the plain offset.
    if (InitTab.getInstance().getEnvironment().matches("#batch", null)) {
      writeBatchServerStartTime(now);
      return basicOffset;
    }

    final Long batchServerStartTime = readBatchServerStartTime();
    // Advance the time by as much as has passed since the batch server started.
    long offsetFromBatchServer = batchServerStartTime != null ? now - batchServerStartTime : 0L;
    // Desired 10,000, now 7,000, batch start 4,000: basic offset 3,000 plus 3,000 elapsed gives
    // 6,000, so this server reads 13,000, the batch server's current reading.
    return basicOffset + offsetFromBatchServer;
  }

  private long realTime() {
    // Reads the underlying real clock rather than the installed system clock, which the cast
    // assumes is a CustomizableSystemClock.
    CustomizableSystemClock clock = (CustomizableSystemClock) PLDependencies.getSystemClock();
    return clock.getRealClock().currentTimeMillis();
  }

  /**
   * This method will return <code>null</code> if neither the <code>server_start_time</code> system property
   * nor the parameter table gives a time, or if the time given is zero.
   */
  private Long desiredTime() {
    Long result = null;

    // The system property takes precedence over the parameter table.
    result = getDesiredTimeFromSystemProperty();

    if (result == null) {
      result = readParameterFromDatabase(TESTING_CLOCK_CURRENT_TIME);
    }

    // A stored zero counts as unset.
    if (result == null || result == 0) {
      return null;
    }

    return result;
  }

  /**
   * Returns the date from the <code>server_start_time</code> system property
   * or <code>null</code> if there is no such property or it matches none of the known formats.
   */
  private Long getDesiredTimeFromSystemProperty() {
    Long result = null;
    String specifiedTime = System.getProperty(START_TIME_SYSTEM_PROPERTY);
    if (specifiedTime != null) {
      for (String dateFormat : POSSIBLE_DATE_FORMATS) {
        try {
          // A new formatter per attempt, since SimpleDateFormat instances are not thread-safe.
          Date date = new SimpleDateFormat(dateFormat).parse(specifiedTime);
          if (date != null) {
            result = date.getTime();
            break;
          }
        } catch (ParseException e) {
          // Doesn't matter, just try the next format
        }
      }
    }
    return result;
  }

  private Long readBatchServerStartTime() {
    return readParameterFromDatabase(BATCH_SERVER_START_TIME);
  }

  private void writeBatchServerStartTime(final long batchServerStartTime) {
    // Captured on the calling thread so the background thread can install it before writing.
    ServiceToken serviceToken = PLDependencies.getCommonDependencies().getServiceToken();

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Wait for the starting run level before writing to the database.
          InitTab.getInstance().waitForStartingRunLevel();
          PLDependencies.getCommonDependencies().setServiceToken(serviceToken);
          writeParameterToDatabase(BATCH_SERVER_START_TIME, batchServerStartTime);
          PLLoggerCategory.TEST.info("Wrote batch server start time to parameter table");
        } catch (RuntimeException e) {
          PLLoggerCategory.TEST.error("Failed to write batch server start time to parameter table", e);
        }
      }
    }, "WriteBatchServerStartTime");
    // Not joined, so calculateOffset returns without waiting for the starting run level.
    thread.start();
  }

  private Long readParameterFromDatabase(String parameterName) {
    Query<KeyableBean> query = (Query) new QueryImpl(Parameter.TYPE.get());
    query.getPrimaryTableObject().getRestriction()
        .compareEquals(Parameter.PARAMETERNAME_PROP.get(), parameterName, false);

    IQueryResult<KeyableBean, QueryRow> processor =
        query.select(new QueryColumnBeanPath[]{new QueryColumnBeanPath(Parameter.STRINGVALUE_PROP.get())});
    QueryRow result = processor.getAtMostOneRow();
    // Null when no parameter row exists; a non-numeric stored string throws NumberFormatException.
    return result == null ? null : new Long((String) result.getColumn(0));
  }

  private static void writeParameterToDatabase(String parameterName, long value) {
    Bundle bundle = new EntityBundleImpl();
    // Each write uses its own bundle and commits it at once.
    PLDependencies.getParameterAccess().setParameterString(bundle, parameterName, Long.toString(value));
    bundle.commit();
  }

  /**
   * Updates only the stored time, not the cached offset, so it affects only offsets computed after
   * the write.
   */
  public static void writeTestingClockTimeToDatabase(long value) {
    writeParameterToDatabase(TESTING_CLOCK_CURRENT_TIME, value);
  }

  private void logNewOffset(Long offset) {
    // Shows the clock's time under the given offset in the short format.
    PLLoggerCategory.TEST.info("Testing clock time set to: " +
        new SimpleDateFormat(SHORT_DATE_FORMAT).format(new Date(realTime() + offset)));
  }

}
