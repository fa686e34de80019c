package com.elnovio.pl.system.database;

import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.server.InitTab;

import gw.util.concurrent.LocklessLazyVar;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A holder of database schema that uses lockfree lazy var.
 */
public class DatabaseSchemaHolder {

  /**
   * Cached schema, built from the current Database's catalog support on the first get() after
   * creation or clear().
   */
  private final LocklessLazyVar<DatabaseSchema> latestSchema = new LocklessLazyVar<DatabaseSchema>() {
    @Override
    protected DatabaseSchema init() {
      return getDBCatalogSupport().buildDatabaseSchema();
    }
  };

  /**
   * Builds an instance of a relational database represented by the database schema.
   * The underlying lazy var is cleared, then the lazy get is performed blocking until init can complete.
   *
   * @return a freshly built database schema
   */
  public DatabaseSchema buildDatabaseSchema() {
    // Clearing first makes the following get() rebuild, so the caller never receives a previously
    // cached schema.
    latestSchema.clear();
    return latestSchema.get();
  }

  /**
   * Builds an instance of a relational database represented by the database schema.
   * The underlying lazy var is not cleared.
   *
   * @return an instance of a relational database represented by the database schema
   */
  public DatabaseSchema buildDatabaseSchemaForTempTables() {
    // Bypasses latestSchema, so a temp-table schema never replaces or refreshes the cached one.
    return getDBCatalogSupport().buildDatabaseSchemaForTempTables();
  }

  /**
   * If the underlying lazy var was cleared, use a separate thread to initialize the underlying var.
   */
  public void buildDatabaseSchemaIfNecessaryAsync() {
    // Under tests no background build is started, and the schema is built lazily by the first
    // caller instead.
    if (isRunningTests()) {
      return;
    }

    final ExecutorService executorService = getExecutorService();
    executorService.submit(() -> {
      // Shutting down from inside the task still lets this task finish, and the one-thread
      // executor then ends rather than keeping its thread alive.
      executorService.shutdown();

      latestSchema.get();
    });
  }

  public DatabaseSchema getOrCreateLatestDatabaseSchema() {
    return latestSchema.get();
  }

  boolean isRunningTests() {
    return InitTab.isRunningTests();
  }

  /**
   * Returns a new executor on every call; each async build gets its own thread, which it shuts
   * down itself.
   */
  ExecutorService getExecutorService() {
    return Executors.newSingleThreadExecutor();
  }

  DBCatalogSupport getDBCatalogSupport() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport();
  }
}
