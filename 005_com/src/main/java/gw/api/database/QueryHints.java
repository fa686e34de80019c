package gw.api.database;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.query.impl.OracleFullQueryHint;
import com.elnovio.pl.system.database.query.impl.OracleIndexFFSQueryHint;
import com.elnovio.pl.system.database.query.impl.OracleIndexQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerHashJoinQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerLoopJoinQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerMergeJoinQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryLevelTableIndexQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerRemoteJoinQueryHint;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Provides static factory methods for creating common query hints
 */
@SuppressWarnings("unused")
public class QueryHints {
  /**
   * Never instantiated; callers use only the static factories.
   */
  private QueryHints() {
  }

  /**
   * Oracle - Specify the index to use
   */
  public static <T extends Bean> QueryHint createOracleIndexHint(Table<T> table, IEntityPropertyInfo... properties) {
    // Binds the index hint to the given table. The properties are handed to the hint as given.
    return new OracleIndexQueryHint(table, properties);
  }

  /**
   * Oracle - Specify a column to choose the index on
   */
  public static QueryHint createOracleIndexHint(IEntityPropertyInfo... properties) {
    // Without a table, the hint's target follows from the properties alone.
    return new OracleIndexQueryHint(properties);
  }

  /**
   * Oracle - Specify the Fast Full Scan index to use
   */
  public static <T extends Bean> QueryHint createOracleIndexFFSHint(Table<T> table, IEntityPropertyInfo... properties) {
    // Same as the index hint, but builds the Fast Full Scan variant bound to the table.
    return new OracleIndexFFSQueryHint(table, properties);
  }

  /**
   * Oracle - Specify an indexed column to choose the Fast Full Scan index on
   */
  public static QueryHint createOracleIndexFFSHint(IEntityPropertyInfo... properties) {
    return new OracleIndexFFSQueryHint(properties);
  }

  /**
   * Oracle - Forces the select to use a FULL table scan.
   */
  public static QueryHint createOracleFullHint() {
    // Takes no table or column, so the hint is not tied to any entity here.
    return new OracleFullQueryHint();
  }

  /**
   * SQL Server - Use a loop join between two tables in the current query.  If the table
   * has a subquery, the loop join applies only to the select that selects from
   * the table directly.  E.g. if a table named X has a subquery named SQ, this hint
   * will affect X but not SQ.
   */
  public static QueryHint createSQLServerLoopJoinHint() {
    return new SQLServerLoopJoinQueryHint();
  }

  /**
   * SQL Server - Use a remote join between two tables in the current query.  If the table
   * has a subquery, the remote join applies only to the select that selects from
   * the table directly.  E.g. if a table named X has a subquery named SQ, this hint
   * will affect X but not SQ.
   */
  public static QueryHint createSQLServerRemoteJoinHint() {
    return new SQLServerRemoteJoinQueryHint();
  }

  /**
   * SQL Server - Use a hash join between two tables in the current query.  If the table
   * has a subquery, the hash join applies only to the select that selects from
   * the table directly.  E.g. if a table named X has a subquery named SQ, this hint
   * will affect X but not SQ.
   */
  public static QueryHint createSQLServerHashJoinHint() {
    return new SQLServerHashJoinQueryHint();
  }

  /**
   * SQL Server - Use a merge join between two tables in the current query.  If the table
   * has a subquery, the merge join applies only to the select that selects from
   * the table directly.  E.g. if a table named X has a subquery named SQ, this hint
   * will affect X but not SQ.
   */
  public static QueryHint createSQLServerMergeJoinHint() {
    return new SQLServerMergeJoinQueryHint();
  }

  /**
   * Overload keyed on a TableObject rather than a query builder. No check is made here that
   * indexColumns and ascending have the same length or are non-null.
   */
  public static QueryHint createSQLServerQueryTableIndexHint(TableObject tableObject, String[] indexColumns, boolean[] ascending) {
    return new SQLServerQueryLevelTableIndexQueryHint(tableObject, indexColumns, ascending);
  }

  /**
   * SQL Server - Use an index to satisfy the joins and grouping columns for a particular
   * table.
   *
   * @param query          The query on which to specify the index hint
   * @param indexColumns   The columns of the index to use, in order
   * @param ascending      Whether or not the columns should be used in ascending or descending order
   */
  public static <T extends Bean> QueryHint createSQLServerQueryTableIndexHint(ISelectQueryBuilder<T> query, String[] indexColumns, boolean[] ascending) {
    // indexColumns and ascending go to the hint unchanged, so their order is the order the hint
    // receives.
    return new SQLServerQueryLevelTableIndexQueryHint(query, indexColumns, ascending);
  }
}
