/*
 * Builds the query for bind-variable rows in DBA_HIST_SQLBIND within the callback's snapshot
 * range, using an explicit column list under alias b. When the callback names a module, the bind
 * rows are joined to DBA_HIST_SQLSTAT so the module filter can be applied there. Bind values go
 * into variables in the same order as their placeholders.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class AWRSqlBindReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("SNAP_ID");
    COLUMNS.addColumn("DBID");
    COLUMNS.addColumn("INSTANCE_NUMBER");
    COLUMNS.addColumn("SQL_ID");
    COLUMNS.addColumn("NAME");
    COLUMNS.addColumn("POSITION");
    COLUMNS.addColumn("DUP_POSITION");
    COLUMNS.addColumn("DATATYPE");
    COLUMNS.addColumn("DATATYPE_STRING");
    COLUMNS.addColumn("CHARACTER_SID");
    COLUMNS.addColumn("PRECISION");
    COLUMNS.addColumn("SCALE");
    COLUMNS.addColumn("MAX_LENGTH");
    COLUMNS.addColumn("WAS_CAPTURED");
    COLUMNS.addColumn("LAST_CAPTURED");
    COLUMNS.addColumn("VALUE_STRING");
    // Only captured TIMESTAMP binds have value_anydata converted to text. Every other row yields
    // NULL, and the expression is registered with the name VALUE_ANYDATA.
    COLUMNS.addColumn("(CASE WHEN datatype_string = 'TIMESTAMP' AND was_captured = 'YES' THEN TO_CHAR(anydata.accesstimestamp(value_anydata)) ELSE NULL END)", "VALUE_ANYDATA");
    COLUMNS.addColumn("CON_DBID");
    COLUMNS.addColumn("CON_ID");
  }

  public AWRSqlBindReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final boolean hasModule = clientCallback.getModule() != null;

    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query, "b");
    query.append(" FROM DBA_HIST_SQLBIND b");
    if (hasModule) {
      query.append(", ").append("DBA_HIST_SQLSTAT s");
      // Two tables follow FROM, so WHERE opens the clause on the first join. The other keys (dbid,
      // snap_id, instance_number) and both filters follow with AND.
      appendSQLIDJoin(BooleanOperatorType.WHERE, query, "b", "s");
      appendDBIDJoin(BooleanOperatorType.AND, query, "b", "s");
      appendJoin(BooleanOperatorType.AND, query, "b", "s", "snap_id");
      appendJoin(BooleanOperatorType.AND, query, "b", "s", "instance_number");
      appendRestrictionBySnapId(BooleanOperatorType.AND, clientCallback, query, variables, "b");
      maybeAppendRestrictionByModule(BooleanOperatorType.AND, clientCallback, query, variables, "s");
    } else {
      // Without a module, the snapshot range opens the WHERE clause. For begin 10 and end 11 it is
      // b.snap_id = ? with 11; for end 15 it is b.snap_id > ? AND b.snap_id <= ? with 10 and 15.
      appendRestrictionBySnapId(BooleanOperatorType.WHERE, clientCallback, query, variables, "b");
    }
    return query.toString();
  }
}
