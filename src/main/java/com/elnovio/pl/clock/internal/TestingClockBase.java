package com.elnovio.pl.clock.internal;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.CustomizableSystemClock;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.api.startable.IStartablePlugin;
import gw.api.startable.StartablePluginCallbackHandler;
import gw.api.startable.StartablePluginState;
import entity.Parameter;
import gw.pl.persistence.core.Bundle;
import entity.KeyableBean;
import gw.plugin.system.ITestingClock;

/**
 * An ITestingClock that allows the time to be "frozen" at a particular instant and advanced via an explicit method
 * call.  The time is stored in the parameter table of the database.
 */
abstract class TestingClockBase implements ITestingClock, IStartablePlugin {
  /**
   * Null until initialize runs. Once set, the value stays frozen until setCurrentTime changes it;
   * it does not follow real time.
   */
  private Long _currentTime = null;
  /**
   * This is the same parameter name that AdvancingFullTestingClock uses, so both read and write
   * the same row.
   */
  private static final String TESTING_CLOCK_CURRENT_TIME = "TestingClock:CurrentTime";
  private StartablePluginState _state;

  /**
   * {@inheritDoc}.
   * This initializes the testing clock if it hasn't been initialized yet.
   */
  public long getCurrentTime() {
    // Lazy start covers calls made before start(). The check is not synchronized.
    if (!isInitialized()) {
      initialize();
    }
    return _currentTime;
  }

  /**
   * {@inheritDoc}.
   * The time is first checked with {@link #checkSetTime(long)}.
   */
  public void setCurrentTime(long time) {
    // The check runs first, so a rejected value is never written to memory or the database.
    checkSetTime(time);
    setTime(time);
  }

  /**
   * Returns the initial {@code _currentTime} for the testing clock.
   */
  protected long getInitialTime() {
    return getRealClock().currentTimeMillis();
  }

  /**
   * The method needs to throw an exception
   * if the new time is unacceptable according to the clock implementation rules.
   * @param time the time to be set.
   */
  protected abstract void checkSetTime(long time);

  /**
   * Loads the stored time from the DB if anything is stored, otherwise initializes the testing clock
   * with the value obtained with {@link #getInitialTime()}.
   */
  private void initialize() {
    Long storedTime = loadStoredTime();
    if (storedTime == null) {
      // When nothing is stored, the initial value is written back, so later loads and other
      // servers see the same start.
      setTime(getInitialTime());
    }
    else {
      _currentTime = storedTime;
    }
  }

  private boolean isInitialized() {
    return _currentTime != null;
  }

  /**
   * The in-memory field is assigned before the commit.
   */
  private synchronized void setTime(long newTime) {
    Bundle bundle = new EntityBundleImpl();
    PLDependencies.getParameterAccess().setParameterString(bundle, TESTING_CLOCK_CURRENT_TIME,
            Long.toString(newTime));
    _currentTime = newTime;
    bundle.commit();
  }

  private Long loadStoredTime() {
    Query<KeyableBean> query = (Query) new QueryImpl(Parameter.TYPE.get());
    query.getPrimaryTableObject().getRestriction()
            .compareEquals(Parameter.PARAMETERNAME_PROP.get(), TESTING_CLOCK_CURRENT_TIME, false);

    IQueryResult<KeyableBean, QueryRow> processor = query.select(new QueryColumnBeanPath[]{
            new QueryColumnBeanPath(Parameter.STRINGVALUE_PROP.get())
    });
    QueryRow result = processor.getAtMostOneRow();
    // A non-numeric stored string throws NumberFormatException.
    return result == null ? null : new Long((String) result.getColumn(0));
  }

  /**
   * Reads the real clock behind the customizable system clock, so the testing value never feeds
   * into its own base.
   */
  protected SystemClock getRealClock() {
    CustomizableSystemClock clock = (CustomizableSystemClock) PLDependencies.getSystemClock();
    return clock.getRealClock();
  }

  public void start() {
    initialize();
    _state = StartablePluginState.Started;
  }

  public void stop() {
    _state = StartablePluginState.Stopped;
  }

  public void start(StartablePluginCallbackHandler pluginCallbackHandler, boolean serverStarting) throws Exception {
    // This always reloads, replacing any in-memory value with the stored one.
    initialize();
    _state = StartablePluginState.Started;
  }

  public void stop(boolean serverShuttingDown) {
    _state = StartablePluginState.Stopped;
  }

  public StartablePluginState getState() {
    return _state;
  }
}
