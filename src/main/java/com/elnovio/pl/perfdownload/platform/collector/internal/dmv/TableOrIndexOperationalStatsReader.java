/*
 * Reads per-partition lock, latch, access, LOB and row-overflow counters for each index in the
 * current database, and labels them with table and index names. One static column list is given to
 * the base class by the constructor and rendered as the select list by getQuery. getQuery joins
 * the stats function to sys.indexes. It then asks the client callback for an optional table-name
 * filter and appends it only when one is returned.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Reads the operational stats (locks, latches, access and LOB counts) per table and index of the
 * current database, optionally restricted to a set of tables.
 */
public class TableOrIndexOperationalStatsReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader {

  private static final ColumnDefinitions COLUMNS;

  static {
    COLUMNS = new ColumnDefinitions();

    // OBJECT_NAME resolves the id in the current database. That matches the DB_ID() passed to the
    // stats function below, and the table filter is built on this same expression.
    COLUMNS.addColumn("OBJECT_NAME(ios.object_id)", "TableName");
    COLUMNS.addColumn("si.name", "index_name");
    // These carry the ios prefix because sys.indexes has object_id and index_id too. Each name
    // below is left unqualified, so it must exist in only one of the two sources or the query
    // becomes ambiguous.
    COLUMNS.addColumn("ios.object_id", "object_id");
    COLUMNS.addColumn("ios.index_id", "index_id");
    // The function returns one row per partition, so a partitioned index yields several rows with
    // the same table and index names.
    COLUMNS.addColumn("partition_number");

    // Lock stats
    COLUMNS.addColumn("row_lock_count");
    COLUMNS.addColumn("row_lock_wait_count");
    COLUMNS.addColumn("row_lock_wait_in_ms");
    COLUMNS.addColumn("page_lock_count");
    COLUMNS.addColumn("page_lock_wait_count");
    COLUMNS.addColumn("page_lock_wait_in_ms");
    COLUMNS.addColumn("index_lock_promotion_attempt_count");
    COLUMNS.addColumn("index_lock_promotion_count");
    COLUMNS.addColumn("page_latch_wait_count");
    COLUMNS.addColumn("page_io_latch_wait_count");
    COLUMNS.addColumn("page_io_latch_wait_in_ms");

    // Access stats
    COLUMNS.addColumn("leaf_insert_count");
    COLUMNS.addColumn("leaf_delete_count");
    COLUMNS.addColumn("leaf_update_count");
    COLUMNS.addColumn("leaf_ghost_count");
    COLUMNS.addColumn("nonleaf_insert_count");
    COLUMNS.addColumn("nonleaf_delete_count");
    COLUMNS.addColumn("nonleaf_update_count");
    COLUMNS.addColumn("leaf_allocation_count");
    COLUMNS.addColumn("nonleaf_allocation_count");
    COLUMNS.addColumn("leaf_page_merge_count");
    COLUMNS.addColumn("nonleaf_page_merge_count");
    COLUMNS.addColumn("range_scan_count");
    COLUMNS.addColumn("singleton_lookup_count");
    COLUMNS.addColumn("forwarded_fetch_count");

    // LOB and row overflow stats
    COLUMNS.addColumn("lob_fetch_in_pages");
    COLUMNS.addColumn("lob_fetch_in_bytes");
    COLUMNS.addColumn("lob_orphan_create_count");
    COLUMNS.addColumn("lob_orphan_insert_count");
    COLUMNS.addColumn("row_overflow_fetch_in_pages");
    COLUMNS.addColumn("row_overflow_fetch_in_bytes");
    COLUMNS.addColumn("column_value_push_off_row_count");
    COLUMNS.addColumn("column_value_pull_in_row_count");


  }

  public TableOrIndexOperationalStatsReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder("SELECT");

    COLUMNS.appendSelectList(query);

    // $sqlfmt-off$
    query.append(" FROM sys.dm_db_index_operational_stats(DB_ID(), null, null, null) ios, sys.indexes si "
             + "WHERE ios.object_id = si.object_id " 
             + "AND ios.index_id = si.index_id ");
    // $sqlfmt-on$

    StringBuilder tablesByName = clientCallback.getFilterForRestrictingTablesByName("OBJECT_NAME(ios.object_id)");
    // A null result means no table restriction, and the query stays as built above. Otherwise the
    // filter compares OBJECT_NAME(ios.object_id), the same value returned as TableName.
    if (tablesByName != null) {
      // No space is added after AND, so the filter text from the callback has to begin with one.
      query.append(" AND").append(tablesByName);
    }

    return query.toString();
  }
}
