package gw.api.database.upgrade.before;

import gw.api.profiler.ProfilerTag;
import gw.lang.PublishInGosu;

import java.util.Set;

/**
 *  This is the Builder for an INSERT statement that writes one row of given values into a table.
 */
@PublishInGosu
public interface IBeforeUpgradeInsertBuilder {

  /**
   * ProfilerTag for INSERT statements.
   */
  ProfilerTag INSERT_PROFILER_TAG = new ProfilerTag("BeforeUpgradeExecuteInsert");

  /**
   * Sets the value written to the given column. Each column can be mapped once.
   */
  IBeforeUpgradeInsertBuilder mapColumn(IBeforeUpgradeColumn column, Object value);

  IBeforeUpgradeInsertBuilder mapColumn(String columnName, Object value);

  /**
   * This is a Set, so each target column appears at most once.
   */
  Set<String> getMappedTargetColumns();

  /**
   * When true, the unmapped housekeeping columns (version, create/update time and user, retired,
   * ID) and the datamodel column defaults are not filled in.
   */
  IBeforeUpgradeInsertBuilder withSkipDefaultBehavior(boolean skipDefaultBehavior);

  /**
   * Defines description for the SQL statement
   * @param description SQL statement description
   *
   * @return Builder to continue defining the insert.
   */
  IBeforeUpgradeInsertBuilder withDescription(String description);

  /**
   * Defines whether the current SQL query will be logged
   * @param logSQL Boolean
   *
   * @return Builder to continue defining the insert.
   */
  IBeforeUpgradeInsertBuilder withLogSQL(boolean logSQL);

  /**
   * Execute the insert statement. This returns the count of inserted rows.
   *
   * @return int Inserted rows
   */
  int execute();
}
