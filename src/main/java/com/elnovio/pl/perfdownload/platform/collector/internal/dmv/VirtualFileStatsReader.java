/*
 * Produces per-file I/O counts, bytes and stall times for the files of the current database and of
 * tempdb in a single query. Two column lists share the same aliases and order. getQuery renders
 * the first for the current-database branch, adds UNION ALL, and renders the second for the tempdb
 * branch. The constructor gives only DATABASE_COLUMNS to the base class, so that list describes
 * the combined result.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * This produces counts for a per-file basis.
 * 
 * The files of the current database and of tempdb are combined with a UNION ALL.
 * 
 * This can be used to identify if any individual file is becoming a bottleneck
 */
public class VirtualFileStatsReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader {

  /**
   * Both lists must keep the same count, order and aliases. UNION ALL matches columns by position
   * and takes its column names from the first SELECT.
   */
  private static final ColumnDefinitions DATABASE_COLUMNS;
  private static final ColumnDefinitions TEMPDB_COLUMNS;

  static {
    DATABASE_COLUMNS = new ColumnDefinitions();
    DATABASE_COLUMNS.addColumn("DB_NAME(database_id)", "dbname");
    // FILE_NAME looks the id up in the current database. For that reason the tempdb branch takes
    // the name from tempdb.sys.database_files as df.name instead.
    DATABASE_COLUMNS.addColumn("FILE_NAME(vfs.file_id)", "filename");
    DATABASE_COLUMNS.addColumn("fg.name", "filegroup_name");
    DATABASE_COLUMNS.addColumn("num_of_reads");
    DATABASE_COLUMNS.addColumn("io_stall_read_ms");
    DATABASE_COLUMNS.addColumn("num_of_writes");
    DATABASE_COLUMNS.addColumn("io_stall_write_ms");
    DATABASE_COLUMNS.addColumn("size_on_disk_bytes");
    DATABASE_COLUMNS.addColumn("num_of_bytes_read");
    DATABASE_COLUMNS.addColumn("num_of_bytes_written");

    TEMPDB_COLUMNS = new ColumnDefinitions();
    TEMPDB_COLUMNS.addColumn("DB_NAME(database_id)", "dbname");
    TEMPDB_COLUMNS.addColumn("df.name", "filename");
    TEMPDB_COLUMNS.addColumn("fg.name", "filegroup_name");
    TEMPDB_COLUMNS.addColumn("num_of_reads");
    TEMPDB_COLUMNS.addColumn("io_stall_read_ms");
    TEMPDB_COLUMNS.addColumn("num_of_writes");
    TEMPDB_COLUMNS.addColumn("io_stall_write_ms");
    TEMPDB_COLUMNS.addColumn("size_on_disk_bytes");
    TEMPDB_COLUMNS.addColumn("num_of_bytes_read");
    TEMPDB_COLUMNS.addColumn("num_of_bytes_written");
  }

  public VirtualFileStatsReader() {
    super(DATABASE_COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder("SELECT");

    DATABASE_COLUMNS.appendSelectList(query);

    // $sqlfmt-off$
    query.append(" FROM sys.dm_io_virtual_file_stats(db_id(),NULL) vfs "
        + "INNER JOIN sys.database_files df   ON       vfs.file_id = df.file_id "
        + "LEFT OUTER JOIN sys.filegroups fg   ON       df.data_space_id = fg.data_space_id"
        + " UNION ALL"
        + " SELECT");
    
    
    TEMPDB_COLUMNS.appendSelectList(query);

    // Database id 2 is tempdb. sys.database_files only covers the current database, so tempdb's
    // own catalog view is named here to resolve tempdb file names.
    query.append(" FROM sys.dm_io_virtual_file_stats(2, NULL) vfs " + 
        "INNER JOIN tempdb.sys.database_files df ON       vfs.file_id = df.file_id " + 
        "LEFT OUTER JOIN sys.filegroups fg ON       df.data_space_id = fg.data_space_id");
        // $sqlfmt-on$


    return query.toString();
  }
}
