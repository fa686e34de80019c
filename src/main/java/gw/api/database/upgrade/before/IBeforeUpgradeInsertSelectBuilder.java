package gw.api.database.upgrade.before;

import gw.api.profiler.ProfilerTag;
import gw.lang.PublishInGosu;

import java.util.Set;

/**
 *  This is the Builder for an INSERT ... SELECT statement that copies the rows of a source table or
 *  query into a target table.
 */
@PublishInGosu
public interface IBeforeUpgradeInsertSelectBuilder {

  /**
   * ProfilerTag for INSERT ... SELECT statements.
   */
  ProfilerTag INSERT_SELECT_PROFILER_TAG = new ProfilerTag("BeforeUpgradeExecuteInsertSelect");

  /**
   * Sets the value written to the given target column: a column ref of the source, a function,
   * a literal or null. Each target column can be mapped once.
   */
  IBeforeUpgradeInsertSelectBuilder mapColumn(IBeforeUpgradeColumn targetColumn, Object value);

  IBeforeUpgradeInsertSelectBuilder mapColumn(String targetColumnName, Object value);

  /**
   * Maps every existing target column that is not mapped yet to the source column of the same
   * name, where the source has such a column.
   */
  IBeforeUpgradeInsertSelectBuilder mapAllUnmappedColumns();

  /**
   * This is a Set, so each target column appears at most once.
   */
  Set<String> getMappedTargetColumns();

  /**
   * The restriction on the source rows; conditions added to it select the rows that are copied.
   */
  IBeforeUpgradeJoinableRestriction getSourceRestriction();

  /**
   * The source, for column refs to use as mapped values.
   */
  IBeforeUpgradeQueryableTable getSourceQueryableTable();

  /**
   * When true, the unmapped housekeeping columns (version, create/update time and user, retired,
   * ID) and the datamodel column defaults are not filled in.
   */
  IBeforeUpgradeInsertSelectBuilder withSkipDefaultBehavior(boolean skipDefaultBehavior);

  /**
   * Defines description for the SQL statement
   * @param description SQL statement description
   *
   * @return Builder to continue defining the insert.
   */
  IBeforeUpgradeInsertSelectBuilder withDescription(String description);

  /**
   * Defines whether the current SQL query will be logged
   * @param logSQL Boolean
   *
   * @return Builder to continue defining the insert.
   */
  IBeforeUpgradeInsertSelectBuilder withLogSQL(boolean logSQL);

  /**
   * Execute the insert statement. This returns the count of inserted rows.
   *
   * @return int Inserted rows
   */
  int execute();
}
