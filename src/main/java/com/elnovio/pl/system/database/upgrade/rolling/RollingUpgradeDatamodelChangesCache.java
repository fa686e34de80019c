/*
 * Caches a RollingUpgradeDatamodelChanges snapshot for write checks. The base cache refreshes it
 * every 15 minutes, and it is flushed when the rolling upgrade process completed listener fires. A
 * refresh only builds a new snapshot the first time, or when the in-progress flag has changed
 * since the last build; otherwise it returns the previous object again.
 */
package com.elnovio.pl.system.database.upgrade.rolling;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;

import entity.RollingUpgradeDatamodelChange;

import gw.entity.IEntityPropertyInfo;

import java.time.Duration;

public class RollingUpgradeDatamodelChangesCache extends RarelyChangingBeanDataCache<RollingUpgradeDatamodelChanges> {
  /**
   * Held as a field so stop removes the same Runnable instance that start registered; a fresh
   * method reference would not match it.
   */
  private final Runnable _processCompletedListener = this::flushCaches;
  private boolean _wasRollingUpgradeInProgress;
  private RollingUpgradeDatamodelChanges _datamodelChanges;
  private Runnable _doThisAfterCacheRefresh;

  private static final int REFRESH_INTERVAL_MIN = 15;

  public static void init() {
    DatabaseDependencies.setRollingUpgradeDatamodelChangesCache(new RollingUpgradeDatamodelChangesCache());
  }

  RollingUpgradeDatamodelChangesCache() {
    super(RollingUpgradeDatamodelChange.TYPE, Duration.ofMinutes(REFRESH_INTERVAL_MIN));
  }

  @Override
  public void start() throws Exception {
    super.start();
    ((StandardDatabase) DatabaseDependencies.getDatabase()).getProcessCompletedListener().addActionOnComplete(_processCompletedListener);
  }

  @Override
  public void stop() {
    ((StandardDatabase) DatabaseDependencies.getDatabase()).getProcessCompletedListener().removeActionOnComplete(_processCompletedListener);
    super.stop();
  }

  public void throwIfCannotWrite(IEntityPropertyInfo propertyInfo) throws PropertyNotWritableException {
    // While isStarted is false, no property is refused.
    if (isStarted() && !getCacheState().canWrite(propertyInfo)) {
      throw new PropertyNotWritableException(propertyInfo);
    }
  }

  /**
   * Use this method to schedule some code to run after the cache is refreshed
   */
  @VisibleForTesting
  public void setDoThisAfterCacheRefresh(Runnable doThisAfterCacheRefresh) {
    _doThisAfterCacheRefresh = doThisAfterCacheRefresh;
  }

  @Override
  protected RollingUpgradeDatamodelChanges createCacheState() throws Exception {
    final boolean isRollingUpgradeInProgress = UpgradeStateMachine.isRollingUpgradeProcessInProgress();
    // For example, when an upgrade starts, the flag goes from false to true and a new snapshot is
    // read; later refreshes during the same upgrade reuse it.
    if (_datamodelChanges == null || _wasRollingUpgradeInProgress != isRollingUpgradeInProgress) {
      _datamodelChanges = new RollingUpgradeDatamodelChanges();
      _wasRollingUpgradeInProgress = isRollingUpgradeInProgress;
    }
    // The hook runs on every refresh, whether or not the snapshot was rebuilt.
    if (_doThisAfterCacheRefresh != null) {
      _doThisAfterCacheRefresh.run();
    }
    return _datamodelChanges;
  }
}
