package com.elnovio.pl.plugin.system.internal;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.CustomizableSystemClock;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.parameter.Parameter;
import com.elnovio.pl.system.util.SystemClock;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.plugin.system.ITestingClock;

/**
 * Used to provide a static testing clock for test harnesses.
 */

abstract class TestingClockBase implements ITestingClock {
  /**
   * Null means the time has not been loaded yet. Once set, the clock stands still until
   * setCurrentTime is called again.
   */
  private Long _currentTime = null;
  private final static String TESTING_CLOCK_CURRENT_TIME = "TestingClock:CurrentTime";

  /**
   * Get the current time.
   * 
   * The time is stored as a Long parameter, persisting across app
   * refreshes and shutdowns.
   * 
   * @return the current time
   */
  @Override
  public long getCurrentTime() {
    // The first read loads the stored time. If there is none, the current real time is persisted,
    // so later reads and restarts return the same instant.
    if (!isInitialized()) {
      initialize();
    }
    return _currentTime;
  }

  @Override
  public void setCurrentTime(long time) {
    // Subclass validation runs before anything is persisted, and may throw to reject the time.
    checkSetTime(time);
    setTime(time);
  }

  /**
   * The default start is real time, but subclasses may override it.
   */
  protected long getInitialTime() {
    return getRealClock().currentTimeMillis();
  }

  /**
   * Verify that the time passed in is valid.
   * 
   * @param time the time to be set
   */
  protected abstract void checkSetTime(long time);

  private void initialize() {
    Long storedTime = loadStoredTime();

    // If there is no stored time, set it from the real time.
    if (storedTime == null) {
      setTime(getInitialTime());
    }
    else {
      _currentTime = storedTime; 
    }
  }

  private boolean isInitialized() {
    return (_currentTime != null);
  }

  private synchronized void setTime(long newTime) {
    EntityBundle bundle = new EntityBundleImpl();
    
    PLDependencies.getParameterAccess().setParameterString(
        bundle, TESTING_CLOCK_CURRENT_TIME, Long.toString(newTime));
    // The in-memory time is updated before the commit, so it has already changed if the commit
    // throws.
    _currentTime = newTime;
    
    bundle.commit();
  }

  /**
   * Looks for an existing stored time, and returns it.
   * 
   * @return the stored time, or null if there isn't one
   */
  private Long loadStoredTime() {
    Query query = new QueryImpl(Parameter.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(
        Parameter.PARAMETERNAME_PROP.get(), TESTING_CLOCK_CURRENT_TIME, false);
    IQueryResult<KeyableBean, QueryRow> processor =
    		query.select(new QueryColumnBeanPath(Parameter.STRINGVALUE_PROP.get()));
    QueryRow result = processor.getOnlyResult();
    // The stored string value is parsed as a Long.
    return result == null ? null : new Long((String) result.getColumn(0));
  }

  /**
   * Get the real clock from the dependencies interface.
   * @return the real clock
   */
  protected SystemClock getRealClock() {
    CustomizableSystemClock clock =
        (CustomizableSystemClock) PLDependencies.getSystemClock();
    return clock.getRealClock();
  }
}
