package com.elnovio.pl.perfdownload.platform.collector.internal.awr;

import com.elnovio.pl.perfdownload.platform.collector.awr.OracleAWRClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * An example of a "multi-table" reader.
 */
public class UserOutlinesReader extends OracleCatalogTableReaderBase {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    COLUMNS.addColumn("*");
  }

  public UserOutlinesReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final OracleAWRClientCallback clientCallback, final List<Object> variables) {
    final StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query, "o");
    query.append(" FROM USER_OUTLINES o WHERE EXISTS (SELECT 1 FROM DBA_HIST_SQLSTAT s, DBA_HIST_SQL_PLAN p");

    //Join DBA_HIST_SQLSTAT and DBA_HIST_SQL_PLAN
    appendSQLIDJoin(BooleanOperatorType.WHERE, query, "p", "s");
    // Plan and stat rows are matched on sql_id and dbid here, and on plan_hash_value further down.
    appendDBIDJoin(BooleanOperatorType.AND, query, "p", "s");

    //Restrict based on snap_id and module
    appendRestrictionBySnapId(BooleanOperatorType.AND, clientCallback, query, variables, "s");
    // The snapshot and module filters act on the stat alias, so only plans whose statements ran in
    // the range are kept.
    maybeAppendRestrictionByModule(BooleanOperatorType.AND, clientCallback, query, variables, "s");

    //Join DBA_HIST_SQLSTAT and DBA_HIST_SQL_PLAN
    appendJoin(BooleanOperatorType.AND, query, "s", "p", "plan_hash_value");

    /**
     * This is by no means a very accurate match since the outline name could very well match
     * anything else in the XML.
     */
    query.append(" AND p.other_xml LIKE '%' || o.name || '%'");
    // The plan and stat rows are matched in a subquery, so each outline is returned only once.
    query.append(")");
    return query.toString();
  }
}
