package com.elnovio.pl.system.database.schema;

import java.util.EnumSet;

// When adding new upgrade actions be sure to add them to the correct place in the method
// addDatabaseActionPerformed(). If you add them to the method but they are in the wrong place in the
// corresponding key enum the upgrade actions will be ordered incorrectly and will fail.
// Also note ExecOrderKey is an enum which means these ordered keys are sorted by the creation order of the
// corresponding enum values.
//
/**
 * A sorted enum used to order upgrade actions add in StepCollection#addDatabaseActionPerformed().
 * <p>
 * <p/>
 * Do not change the order here, and add any new values at the end
 * (that is, alphabetical order is <i>not</i> appropriate).
 */
public enum ExecOrderKey
{
  /**
   * Declaration order is execution order. Every drop precedes every create, and all schema DDL
   * precedes CONCLUDING_DDL and the data steps after it.
   */
  DROP_STORED_PROCEDURE,
  DROP_OPERATOR,
  DROP_FOREIGN_KEY,
  DROP_INDEX,
  DROP_UNIQUE_TRIGGER,
  DROP_TABLE,
  CREATE_SEQUENCE,
  CREATE_TABLE,
  ADD_COLUMN,
  CHANGE_PRIMARY_KEY_COLUMN_NULLABILITY,
  CREATE_SQLSERVER_CLUSTERED_INDEX,
  CREATE_PRIMARY_KEY,
  UPDATE_NULLS_TO_DEFAULT_VALUE,
  ALTER_COLUMN_LENGTH,
  CREATE_STORED_PROCEDURE,
  UPDATE_DENORM_COLUMNS,          // needs to be after ALTER_COLUMN_LENGTH so the denorm widths from the config file are used
  CHANGE_COLUMN_NULLABILITY,
  RENAME_INDEX,                   // must come after CHANGE_COLUMN_NULLABILITY
  CREATE_INDEX,
  CREATE_FOREIGN_KEY,
  ALTER_INDEX,
  CONCLUDING_DDL,                 // add new DDL upgrade actions before this step
  // ensures that the model has the table and columns expected by the code
  REFRESH_DATABASE_SCHEMA,        // forces the schema columns to catch up with changes made previously
  /**
   * The data steps follow REFRESH_DATABASE_SCHEMA, so they run against the refreshed schema.
   */
  DELETE_ROWS,
  POPULATE_TABLE,
  IMPORT_SYSTEM_TABLES,           // needs to come after POPULATE_TABLE because system tables depend on part tables
  CLEAR_TABLE_STATS_PREFERENCES,  // needs to come after IMPORT_SYSTEM_TABLES
  DELETE_DATABASE_STATISTICS,     // needs to come after CLEAR_TABLE_STATS_PREFERENCES
  UPDATE_DATABASE_STATISTICS,     // all steps which update the statistics must be located in StepCollection#UPDATE_DATABASE_STATISTICS
  SKIP_DATABASE_STATISTICS,
  SET_TABLE_STATS_PREFERENCES,    // must come after UPDATE_DATABASE_STATISTICS
  /**
   * This is last so that a forced test failure happens only after every real step has run.
   */
  I_FAIL_FOR_TESTS,
  /**
   * A new schema-changing value must also be added to STEPS_THAT_AFFECT_SCHEMA. That set leaves
   * out stored procedure, operator, data and statistics steps.
   */
  ;

  /**
   * The steps that change the database schema.
   */
  public static final EnumSet<ExecOrderKey> STEPS_THAT_AFFECT_SCHEMA = EnumSet.of(
      DROP_FOREIGN_KEY,
      DROP_INDEX,
      DROP_UNIQUE_TRIGGER,
      DROP_TABLE,
      CREATE_SEQUENCE,
      CREATE_TABLE,
      ADD_COLUMN,
      CHANGE_PRIMARY_KEY_COLUMN_NULLABILITY,
      CREATE_SQLSERVER_CLUSTERED_INDEX,
      CREATE_PRIMARY_KEY,
      ALTER_COLUMN_LENGTH,
      CHANGE_COLUMN_NULLABILITY,
      RENAME_INDEX,
      CREATE_INDEX,
      CREATE_FOREIGN_KEY,
      ALTER_INDEX
    );

}
