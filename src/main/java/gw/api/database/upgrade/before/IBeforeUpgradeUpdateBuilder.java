package gw.api.database.upgrade.before;

import gw.api.profiler.ProfilerTag;
import gw.lang.PublishInGosu;

import java.util.Set;

/**
 *  This is the Builder for the UPDATE statement which takes IBeforeUpgradeRestrictions in its where clause.
 */
@PublishInGosu
public interface IBeforeUpgradeUpdateBuilder extends IBeforeUpgradeQueryableTable {

  /**
   * ProfilerTag for UPDATE statements.
   */
  ProfilerTag UPDATE_PROFILER_TAG = new ProfilerTag("BeforeUpgradeExecuteUpdate");

  /**
   * set replaces the value, while increment and incrementDate below add to it instead.
   */
  IBeforeUpgradeUpdateBuilder set(IBeforeUpgradeColumn column, Object value);

  IBeforeUpgradeUpdateBuilder set(String colName, Object value);

  /**
   * These overloads take the value from another queryable table rather than a literal.
   * strValueViaJoin is typed Object, so the compiler does not check it.
   */
  IBeforeUpgradeUpdateBuilder set(IBeforeUpgradeColumn colToBeUpdated, IBeforeUpgradeQueryableTable valueExpression, Object strValueViaJoin);

  IBeforeUpgradeUpdateBuilder set(String colToBeUpdated, IBeforeUpgradeQueryableTable valueExpression, Object strValueViaJoin);

  /**
   * This adds incrementValue to the current column value instead of replacing it, as the int
   * counterpart of incrementDate.
   */
  IBeforeUpgradeUpdateBuilder increment(IBeforeUpgradeColumn colToBeIncremented, int incrementValue);

  IBeforeUpgradeUpdateBuilder increment(String colToBeIncremented, int incrementValue);

  /**
   * Change the value of a date column in every row provided by the restriction. This will
   * increment the column value by the specified number of days, rather than replacing it.
   *
   * @param colToBeIncremented Column
   * @param incrementDays      Number of days to increment the column value by.
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder incrementDate(IBeforeUpgradeColumn colToBeIncremented, int incrementDays);

  /**
   * Change the value of a date column in every row provided by the restriction. This will
   * increment the column value by the specified number of days, rather than replacing it.
   *
   * @param colToBeIncremented Column Name
   * @param incrementDays      Number of days to increment the column value by.
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder incrementDate(String colToBeIncremented, int incrementDays);

  /**
   * Change the value of the update time in the specified rows to be the current time.
   *
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder touchUpdateTime();

  /**
   * This is a Set, so each target column appears at most once.
   */
  Set<String> getMappedTargetColumns();

  /**
   *
   * Defines description for the SQL statement
   * @param description SQL statement description
   *
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder withDescription(String description);

  /**
   * The restriction is a separate object, so conditions added through it are not chained on this
   * builder.
   */
  IBeforeUpgradeJoinableRestriction getRestriction();
  IBeforeUpgradeQueryableTable getQueryableTable();

  /**
   * Defines whether the current SQL query will be logged
   * @param logSQL Boolean
   *
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder withLogSQL(boolean logSQL);

  /**
   * Defines whether the UPDATE statement uses bind variables.
   *
   * @param useBindVariables boolean
   * @return IBeforeUpgradeUpdateBuilder
   */
  IBeforeUpgradeUpdateBuilder withUseBindVariables(boolean useBindVariables);

  /**
   * On Oracle DB, when set to true, the UpdateBuilder uses a MERGE statement instead of an UPDATE statement.
   * @param useMergeHint Boolean
   *
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder withUseMergeHintOnOracle(boolean useMergeHint);

  /**
   * Defines whether an ordered hint is used on Oracle DBs.
   * @param orderedHint Boolean
   *
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder withOrderedHintOnOracle(boolean orderedHint);

  /**
   * On Oracle DB, gives the given joined table a "USE_NL" hint.
   * @param tableToUseNestedLoops IBeforeUpgradeQueryableTable
   *
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder withUseNlHintOnOracle(IBeforeUpgradeQueryableTable tableToUseNestedLoops);

  /**
   * Defines whether parallel DML is used.
   *
   * @param parallelDML Boolean
   * @return Builder to continue defining the restriction.
   */
  IBeforeUpgradeUpdateBuilder withParallelDml(boolean parallelDML);

  /**
   * Execute the update statements. This returns the count of updated rows.
   *
   * @return int Updated rows
   */
  int execute();
}
