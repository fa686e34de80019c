package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.instrumentation.SQLInstrumentor;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;

/**
 * An upgrade action tied to a from/to schema version pair. Whether it applies and whether it
 * should run are asked as two separate questions, with the same upgrader and versions.
 */
public interface VersionAction
{  /**
   * Determines whether this action applies when going from fromVersion to toVersion.
   * */
  boolean isApplicable(Upgrader upgrader,
                       SchemaVersion fromVersion,
                       SchemaVersion toVersion);

  /**
   * Determines whether the action should be run.
   */
  boolean shouldExecute(Upgrader upgrader,
                        SchemaVersion fromVersion,
                        SchemaVersion toVersion);

  /**
   * Returns the associated name of this VersionAction.
   *
   * @return the name of this VersionAction
   */
  String getName();

  /**
   * Returns the database version to which this VersionAction should be applied.
   *
   * @return the database version to which this VersionAction should be applied
   */
  String getDatabaseVersionApplicableTo();

  /**
   * Callback for a row found while this action is being processed.
   */
  boolean rowFound(SQLInstrumentor instrumentor, String tableName, String primaryKeys);
}
