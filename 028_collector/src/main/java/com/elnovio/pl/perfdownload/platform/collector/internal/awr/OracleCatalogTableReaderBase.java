package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.awr.OracleCatalogConstants;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import gw.pl.util.ArgCheck;

import java.util.List;

/**
 * Shared SQL-building helpers for Oracle catalog readers. Each helper appends to the query and
 * adds to variables in the same order as its ? placeholders, so calls must follow the text order.
 */
abstract class OracleCatalogTableReaderBase extends CatalogTableReaderBase<OracleAWRClientCallback> implements OracleCatalogConstants {

  /**
   * Chooses the keyword written before a clause. The first condition of a query takes WHERE, every
   * later one takes AND, and NONE is for callers that write the keyword themselves.
   */
  protected enum BooleanOperatorType {
    NONE,
    AND,
    WHERE
  }

  protected OracleCatalogTableReaderBase(final ColumnDefinitions columns) {
    super(columns);
  }

  protected static void appendSQLIDJoin(final BooleanOperatorType operatorType, final StringBuilder query, final String tableAlias1, final String tableAlias2) {
    appendJoin(operatorType, query, tableAlias1, tableAlias2, "sql_id");
  }

  protected static void appendDBIDJoin(final BooleanOperatorType operatorType, final StringBuilder query, final String tableAlias1, final String tableAlias2) {
    appendJoin(operatorType, query, tableAlias1, tableAlias2, "dbid");
  }

  /**
   * Appends a <code>join</code> statement between {@code tableAlias1.columnName} and {@code tableAlias2.columnName}
   *
   * @param operatorType one of the {@code BooleanOperatorType} values to instruct the type
   *                     operator to apply, if any, before the actual join
   * @param query        the query to which to append the {@code BooleanOperatorType} and the
   *                     join clause
   * @param tableAlias1  the first table alias in the join clause
   * @param tableAlias2  the second table alias in the join clause
   * @param columnName   the name of the column that we are joining with
   * @throws IllegalArgumentException if {@code tableAlias1} or {@code tableAlias2} are {@code null}
   */
  protected static void appendJoin(final BooleanOperatorType operatorType, final StringBuilder query, final String tableAlias1, final String tableAlias2, final String columnName) {
    // Only the aliases are checked; the column name is appended unchecked.
    ArgCheck.nonNull(tableAlias1, "tableAlias1");
    ArgCheck.nonNull(tableAlias2, "tableAlias2");

    appendOperatorType(operatorType, query);
    query.append(" ").append(tableAlias1).append(".").append(columnName).append(" = ").append(tableAlias2).append(".").append(columnName);
  }

  //This method is written in a way that removing the check for endSnapId > beginSnapId
  //will still satisfy the need. The reason for aforementioned check is to ensure that
  //we do not wrongly make a query with snap_id > 1 and snap_id <=0.
  protected static void appendRestrictionBySnapId(final BooleanOperatorType operatorType,
          final OracleAWRClientCallback clientCallback, final StringBuilder query, final List<Object> variables, final String tableAlias) {
    // This check runs only when assertions are enabled. Otherwise an inverted range still produces
    // a range query that matches no rows.
    assert clientCallback.getBeginSnapID() < clientCallback.getEndSnapID();
    appendOperatorType(operatorType, query);
    // With begin 10 and end 11, this gives "snap_id = ?" bound to 11. With begin 10 and end 14, it
    // gives "snap_id > ? AND snap_id <= ?" bound to 10 and 14, which covers snapshots 11 to 14.
    if (clientCallback.getEndSnapID() - clientCallback.getBeginSnapID() == 1) {
      query.append(" ");
      maybeAppendTableAlias(query, tableAlias);
      query.append("snap_id").append(" = ?");
      variables.add(clientCallback.getEndSnapID());
    } else {
      query.append(" ");
      maybeAppendTableAlias(query, tableAlias);
      query.append("snap_id").append(" > ? AND ");
      variables.add(clientCallback.getBeginSnapID());

      maybeAppendTableAlias(query, tableAlias);
      query.append("snap_id").append(" <= ?");
      variables.add(clientCallback.getEndSnapID());
    }
  }

  /**
   * A null module appends nothing, not even the operator. For that reason, callers place this
   * after a condition that has already opened WHERE.
   */
  protected static void maybeAppendRestrictionByModule(final BooleanOperatorType operatorType, final OracleAWRClientCallback clientCallback, final StringBuilder query,
          final List<Object> variables, final String tableAlias) {
    final String module = clientCallback.getModule();

    if (module != null) {
      appendOperatorType(operatorType, query);
      query.append(" ");
      maybeAppendTableAlias(query, tableAlias);
      query.append("module").append(" = ?");
      variables.add(module);
    }
  }

  private static void maybeAppendTableAlias(final StringBuilder query, final String tableAlias) {
    if (tableAlias != null) {
      query.append(tableAlias).append(".");
    }
  }

  /**
   * The default branch cannot be reached with the three current constants; it only catches a
   * constant added later without a case here.
   */
  private static void appendOperatorType(final BooleanOperatorType operatorType, final StringBuilder query) {
    switch (operatorType) {
      case NONE:
        break;
      case AND:
        query.append(" AND");
        break;
      case WHERE:
        query.append(" WHERE");
        break;
      default:
        throw new IllegalStateException("Unknown operator type: " + operatorType);
    }
  }

  /**
   * No operator is written here, so the caller must append WHERE or AND first. The owner is bound
   * to the callback's database name.
   */
  protected static void appendOwnerRestriction(final StringBuilder query, final List<Object> variables, final OracleAWRClientCallback clientCallback, final String tableAlias) {
    query.append(" ");
    maybeAppendTableAlias(query, tableAlias);
    query.append("owner = ?");
    variables.add(clientCallback.getDatabaseName());
  }

}
