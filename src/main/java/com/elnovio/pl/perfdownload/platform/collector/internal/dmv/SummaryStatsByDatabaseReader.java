/*
 * Sums index lock and latch wait counters from sys.dm_db_index_operational_stats across all
 * databases on the server and returns one row per database name. The static COLUMNS list feeds
 * both the base class, through the constructor, and the select list built in getQuery. getQuery
 * joins the stats to sys.sysdatabases on the database id, so each row can be labelled and grouped
 * by name.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * This is the summary lock stats across all databases and indexes in whole server,
 * grouped by database name.
 */
public class SummaryStatsByDatabaseReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader {

  private static final ColumnDefinitions COLUMNS;

  static {
    COLUMNS = new ColumnDefinitions();
    COLUMNS.addColumn("name");
    // Counts the stats rows folded into each database, one for each row the function returns for
    // that database. It is not a count of distinct tables.
    COLUMNS.addColumn("COUNT(*)", "count");

    COLUMNS.addColumn("SUM(page_lock_count)", "page_lock_count");
    COLUMNS.addColumn("SUM(page_lock_wait_in_ms)", "page_lock_wait_in_ms");
    COLUMNS.addColumn("SUM(row_lock_wait_count)", "row_lock_wait_count");
    COLUMNS.addColumn("SUM(row_lock_wait_in_ms)", "row_lock_wait_in_ms");
    COLUMNS.addColumn("SUM(page_io_latch_wait_count)", "page_io_latch_wait_count");
    COLUMNS.addColumn("SUM(page_io_latch_wait_in_ms)", "page_io_latch_wait_in_ms");

  }

  public SummaryStatsByDatabaseReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder("SELECT");

    COLUMNS.appendSelectList(query);

    // $sqlfmt-off$
    query.append(" FROM sys.dm_db_index_operational_stats(null, null, null, null), " 
             + "sys.sysdatabases "
             + "WHERE DBID = database_id "
             + "GROUP BY name");
    // $sqlfmt-on$

    return query.toString();
  }
}
