package com.elnovio.pl.system.database.schema;

/**
 * The general execution order of DDL statements.
 */
public enum ExecOrderKey {
  /**
   * Temporarily remove all stored-procedures, unique-key triggers
   * so database can be modified without invalidating these artifacts
   */
  DROP_STORED_PROCEDURE,
  /**
   * Constants are declared in the order their statements run. Inserting one shifts every later
   * step, so place new keys after whatever they depend on.
   */
  DROP_FOREIGN_KEY,
  DROP_INDEX,
  DROP_UNIQUE_TRIGGER,

  DROP_TABLE,

  CREATE_SEQUENCE,

  CREATE_TABLE,

  /**
   * Add new columns
   */
  ADD_COLUMN,

  CHANGE_PRIMARY_KEY_COLUMN_NULLABILITY,

  CREATE_SQLSERVER_CLUSTERED_INDEX,

  /**
   * Make the PK be the normal (SQL only) definition. ADD CONSTRAINT PK)
   */
  CREATE_PRIMARY_KEY,

  /**
   * Nulls are replaced before CHANGE_COLUMN_NULLABILITY runs further down.
   */
  UPDATE_NULLS_TO_DEFAULT_VALUE,
  ALTER_COLUMN_LENGTH,

  CREATE_STORED_PROCEDURE,

  /**
   * Update denormalized columns
   */
  UPDATE_DENORM_COLUMNS,

  CHANGE_COLUMN_NULLABILITY,

  /**
   * Rename indexes
   */
  RENAME_INDEX,

  CREATE_INDEX,

  /**
   * Make the FK be the normal (SQL only) definition. ADD CONSTRAINT FK).
   */
  CREATE_FOREIGN_KEY,

  ALTER_INDEX,

  CONCLUDING_DDL,

  DELETE_ROWS,

  POPULATE_TABLE,

  /**
   * Import SYSTEM tables that needs upgrade by SQL directly
   */
  IMPORT_SYSTEM_TABLES,

  /**
   * Clear the table statistics preferences that have already been set.
   */
  CLEAR_TABLE_STATS_PREFERENCES,
  /**
   * Delete the current statistics data.
   */
  DELETE_DATABASE_STATISTICS,

  /**
   * the task to update the statistics status if we want to greedylist the table to gather stats.
   */
  UPDATE_DATABASE_STATISTICS,

  /**
   * the task to update the statistics status if we want to skip gathering stats.
   */
  SKIP_DATABASE_STATISTICS,

  /**
   * Preferences are set only after the old ones are cleared and statistics are deleted, and before
   * RUN_GATHER_STATS.
   */
  SET_TABLE_STATS_PREFERENCES,

  /**
   * the task gather the statistics if we want to greedylist the table to gather stats.
   */
  RUN_GATHER_STATS
  ;
}
