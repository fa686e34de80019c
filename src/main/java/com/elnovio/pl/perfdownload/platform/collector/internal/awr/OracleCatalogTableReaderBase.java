/*
 * Helpers for Oracle AWR readers that add pieces of a WHERE clause to a StringBuilder. Any value a
 * piece binds is added to a parallel list in the same order as its "?" placeholders. Each helper
 * can first write " AND" or " WHERE", then a space, then its condition, so callers chain them and
 * choose the connector for each.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.awr.OracleCatalogConstants;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import gw.pl.util.ArgCheck;

import java.util.List;

abstract class OracleCatalogTableReaderBase extends CatalogTableReaderBase<OracleAWRClientCallback> implements OracleCatalogConstants {

  /**
   * NONE writes no keyword, for use when the caller has already written the connector or this is
   * the first term after one.
   */
  protected enum BooleanOperatorType {
    NONE, AND, WHERE
  }

  protected OracleCatalogTableReaderBase(ColumnDefinitions columns) {
    super(columns);
  }

  protected static void appendSQLIDJoin(BooleanOperatorType operatorType, StringBuilder query, String tableAlias1, String tableAlias2) {
    appendJoin(operatorType, query, tableAlias1, tableAlias2, "sql_id");
  }

  protected static void appendDBIDJoin(BooleanOperatorType operatorType, StringBuilder query, String tableAlias1, String tableAlias2) {
    appendJoin(operatorType, query, tableAlias1, tableAlias2, "dbid");
  }

  /**
   * appendJoin(WHERE, q, "a", "b", "dbid") appends " WHERE a.dbid = b.dbid" and adds no bind
   * value. Both aliases must be non-null.
   */
  protected static void appendJoin(BooleanOperatorType operatorType, StringBuilder query, String tableAlias1, String tableAlias2, String columnName) {
    ArgCheck.nonNull(tableAlias1, "tableAlias1");
    ArgCheck.nonNull(tableAlias2, "tableAlias2");

    appendOperatorType(operatorType, query);

    query.append(" ");
    query.append(tableAlias1).append(".").append(columnName).append(" = ").append(tableAlias2).append(".").append(columnName);
  }

  protected static void appendRestrictionBySnapId(BooleanOperatorType operatorType, OracleAWRClientCallback clientCallback, StringBuilder query, List<Object> variables, String tableAlias) {
    // The snapshot range must be non-empty, with begin strictly below end.
    assert clientCallback.getBeginSnapID() < clientCallback.getEndSnapID();

    appendOperatorType(operatorType, query);

    // With begin 10 and end 11 this writes " snap_id = ?" and binds [11]. With begin 10, end 14
    // and alias "s" it writes " s.snap_id > ? AND s.snap_id <= ?" and binds [10, 14], so the begin
    // snapshot is left out and the end snapshot is kept.
    if (clientCallback.getEndSnapID() - clientCallback.getBeginSnapID() == 1) {
      query.append(" ");
      maybeAppendTableAlias(query, tableAlias);
      query.append("snap_id").append(" = ?");
      variables.add(clientCallback.getEndSnapID());
    } else {
      query.append(" ");
      maybeAppendTableAlias(query, tableAlias);
      query.append("snap_id").append(" > ?").append(" AND ");
      variables.add(clientCallback.getBeginSnapID());

      maybeAppendTableAlias(query, tableAlias);
      query.append("snap_id").append(" <= ?");
      variables.add(clientCallback.getEndSnapID());
    }
  }

  /**
   * When the module is null nothing is written, not even the operator, so the next piece must not
   * rely on this one having written its connector.
   */
  protected static void maybeAppendRestrictionByModule(BooleanOperatorType operatorType, OracleAWRClientCallback clientCallback, StringBuilder query, List<Object> variables, String tableAlias) {
    String module = clientCallback.getModule();
    if (module != null) {
      appendOperatorType(operatorType, query);

      query.append(" ");
      maybeAppendTableAlias(query, tableAlias);
      query.append("module").append(" = ?");
      variables.add(module);
    }
  }

  /**
   * A null alias leaves the bare column name, for queries over a single table.
   */
  private static void maybeAppendTableAlias(StringBuilder query, String tableAlias) {
    if (tableAlias != null) {
      query.append(tableAlias).append(".");
    }
  }

  private static void appendOperatorType(BooleanOperatorType operatorType, StringBuilder query) {
    switch (operatorType) {
      case NONE:
        break;
      case AND:
        query.append(" AND");
        break;
      case WHERE:
        query.append(" WHERE");
        break;
      // This is reached only if BooleanOperatorType gains a value that has no case here.
      default:
        throw new IllegalStateException("Unknown operator type: " + operatorType);
    }
  }

  /**
   * No AND or WHERE is written, so the caller must supply it. The database name is bound as the
   * owner value.
   */
  protected static void appendOwnerRestriction(StringBuilder query, List<Object> variables, OracleAWRClientCallback clientCallback, String tableAlias) {
    query.append(" ");
    maybeAppendTableAlias(query, tableAlias);
    query.append("owner = ?");
    variables.add(clientCallback.getDatabaseName());
  }
}
