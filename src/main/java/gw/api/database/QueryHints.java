/*
 * Static factories that return QueryHint instances for two database families: index and full-table
 * hints for one, and join-strategy, table-index and other hints for the other. Each factory only
 * constructs the matching implementation from the arguments given. A hint has no effect until it
 * is passed to Query.addHint. The private constructor stops instances from being created.
 */
package gw.api.database;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.query.impl.OracleFullQueryHint;
import com.elnovio.pl.system.database.query.impl.OracleIndexFFSQueryHint;
import com.elnovio.pl.system.database.query.impl.OracleIndexQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerHashJoinQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerLoopJoinQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerMergeJoinQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryLevelTableIndexQueryHint;
import com.elnovio.pl.system.database.query.impl.SQLServerQueryPre2014CEHint;
import com.elnovio.pl.system.database.query.impl.SQLServerRemoteJoinQueryHint;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

public class QueryHints {
  // Disallow constructor
  private QueryHints() {
  }

  // Oracle

  public static <T extends Bean> QueryHint createOracleIndexHint(Table<T> table, IEntityPropertyInfo... columns) {
    // The Table overload ties the hint to that table, while the overload without one passes only
    // the columns. Columns are varargs, so calling with none gives an empty array, not null.
    return new OracleIndexQueryHint(table, columns);
  }

  public static QueryHint createOracleIndexHint(IEntityPropertyInfo... columns) {
    return new OracleIndexQueryHint(columns);
  }

  public static <T extends Bean> QueryHint createOracleIndexFFSHint(Table<T> table, IEntityPropertyInfo... columns) {
    return new OracleIndexFFSQueryHint(table, columns);
  }

  public static QueryHint createOracleIndexFFSHint(IEntityPropertyInfo... columns) {
    return new OracleIndexFFSQueryHint(columns);
  }

  public static QueryHint createOracleFullHint() {
    return new OracleFullQueryHint();
  }

  // SQLServer

  public static QueryHint createSQLServerLoopJoinHint() {
    return new SQLServerLoopJoinQueryHint();
  }

  public static QueryHint createSQLServerRemoteJoinHint() {
    return new SQLServerRemoteJoinQueryHint();
  }

  public static QueryHint createSQLServerHashJoinHint() {
    return new SQLServerHashJoinQueryHint();
  }

  public static QueryHint createSQLServerMergeJoinHint() {
    return new SQLServerMergeJoinQueryHint();
  }

  public static QueryHint createSQLServerQueryPre2014CEHint() {
    return new SQLServerQueryPre2014CEHint();
  }

  /**
   * There are three table-index overloads: a TableObject with column and ascending arrays, a
   * select query in place of the table, or a TableObject with a single index name. The arrays are
   * passed on without being copied or checked for length here.
   */
  public static QueryHint createSQLServerQueryTableIndexHint(TableObject table, String[] indexColumns, boolean[] ascending) {
    return new SQLServerQueryLevelTableIndexQueryHint(table, indexColumns, ascending);
  }

  public static <T extends Bean> QueryHint createSQLServerQueryTableIndexHint(ISelectQueryBuilder<T> selectQuery, String[] indexColumns, boolean[] ascending) {
    return new SQLServerQueryLevelTableIndexQueryHint(selectQuery, indexColumns, ascending);
  }

  public static QueryHint createSQLServerQueryTableIndexHint(TableObject table, String index) {
    return new SQLServerQueryLevelTableIndexQueryHint(table, index);
  }
}
