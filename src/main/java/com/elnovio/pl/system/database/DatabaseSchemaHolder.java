/*
 * Caches one database schema, built from the installed Database's catalog support, together with
 * the clock time at which its build started. The lazy holder builds at most once until cleared.
 * buildDatabaseSchema clears it and forces a fresh build. getOrCreateLatestDatabaseSchema reuses
 * the cached schema while it is young enough. The async method warms the cache in the background
 * outside tests.
 */
package com.elnovio.pl.system.database;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.server.InitTab;

import gw.util.Pair;
import gw.util.concurrent.LocklessLazyVar;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the most recently built DatabaseSchema together with the time it was built, and rebuilds it
 * when it is older than a given threshold.
 */
public class DatabaseSchemaHolder {
  private final LocklessLazyVar<Pair<Long, DatabaseSchema>> latestSchema = new LocklessLazyVar<Pair<Long, DatabaseSchema>>() {
    @Override
    protected Pair<Long, DatabaseSchema> init() {
      // The time is taken before the build starts, so a slow build makes the cached entry count as
      // older, not younger.
      final long startTime = getCurrentTime();
      return new Pair<>(startTime, getDBCatalogSupport().buildDatabaseSchema());
    }
  };

  long getCurrentTime() {
    return PLDependencies.getSystemClock().currentTimeMillis();
  }

  public DatabaseSchema buildDatabaseSchema() {
    clearSchema();
    return latestSchema.get().getSecond();
  }

  @VisibleForTesting
  void clearSchema() {
    latestSchema.clear();
  }

  public DatabaseSchema buildDatabaseSchemaForTempTables() {
    return getDBCatalogSupport().buildDatabaseSchemaForTempTables();
  }

  public void buildDatabaseSchemaIfNecessaryAsync() {
    if (isRunningTests()) {
      return;
    }

    ExecutorService executorService = getExecutorService();
    executorService.submit(() -> {
      // shutdown only refuses new submissions: the running task still finishes, and the one-off
      // thread can end afterwards instead of staying idle.
      executorService.shutdown();
      latestSchema.get();
    });
  }

  public DatabaseSchema getOrCreateLatestDatabaseSchema() {
    return getOrCreateLatestDatabaseSchema(Duration.ofDays(28));
  }

  boolean isRunningTests() {
    return InitTab.isRunningTests();
  }

  public DatabaseSchema getOrCreateLatestDatabaseSchema(final Duration timeAgoThreshold) {
    final Pair<Long, DatabaseSchema> pair = latestSchema.get();
    // Example with the 28-day default: a schema stamped 29 days ago fails this check and is
    // rebuilt, while one stamped 27 days ago is returned as is. A zero threshold rebuilds whenever
    // the clock has not moved backwards.
    if (getCurrentTime() - pair.getFirst() >= timeAgoThreshold.toMillis()) {
      return buildDatabaseSchema();
    }
    return pair.getSecond();
  }

  ExecutorService getExecutorService() {
    return Executors.newSingleThreadExecutor();
  }

  DBCatalogSupport getDBCatalogSupport() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport();
  }

}
