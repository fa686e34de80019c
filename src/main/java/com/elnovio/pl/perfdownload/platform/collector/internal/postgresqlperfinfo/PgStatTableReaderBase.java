/*
 * Base class for readers that copy a whole PostgreSQL statistics view. Each subclass passes only a
 * view name, and getQuery builds a plain SELECT over that name using the single shared "*" column
 * list, with no bind variables added.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.postgresqlperfinfo;

import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.postgresqlperfinfo.PostgreSQLPerfInfoClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

abstract class PgStatTableReaderBase extends CatalogTableReaderBase<PostgreSQLPerfInfoClientCallback> {

  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static {
    // One static column list is shared by every subclass, so all of them select every column.
    COLUMNS.addColumn("*");
  }

  private final String _tableName;

  public PgStatTableReaderBase(String tableName) {
    super(COLUMNS);
    _tableName = tableName;
  }

  @Override
  protected final String getQuery(PostgreSQLPerfInfoClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM ").append(_tableName);
    return query.toString();
  }
}
