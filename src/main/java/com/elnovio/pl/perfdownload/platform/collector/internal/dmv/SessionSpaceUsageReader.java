/*
 * Builds one SQL query that reports tempdb pages allocated and deallocated per session. Each
 * session's own counts from sys.dm_db_session_space_usage are added to its task totals, which a
 * derived table sums over sys.dm_db_task_space_usage; the two sources are matched on session_id.
 * The static COLUMNS list is shared by the constructor, which hands it to the base class, and by
 * getQuery, which renders it as the select list.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Class which produces the TEMPDB usage information per session, combining the session space usage
 * with the summed task space usage of each session. Only sessions with an id above 50 are reported.
 */
public class SessionSpaceUsageReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader {

  private static final ColumnDefinitions COLUMNS;

  static {
    COLUMNS = new ColumnDefinitions();
    COLUMNS.addColumn("t1.session_id", "session_id");
    // Each output counter is the session count plus the summed task count. For example, 10 session
    // pages plus 5 task pages gives allocated_pages of 15.
    COLUMNS.addColumn("(t1.internal_objects_alloc_page_count + t2.task_alloc)", "allocated_pages");
    COLUMNS.addColumn("(t1.internal_objects_dealloc_page_count + t2.task_dealloc)", "deallocated_pages");
  }

  public SessionSpaceUsageReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    // $sqlfmt-off$
    query.append(" FROM sys.dm_db_session_space_usage AS t1, " + 
        "(SELECT session_id, " + 
        "        SUM(internal_objects_alloc_page_count) AS task_alloc," + 
        "        SUM(internal_objects_dealloc_page_count) AS task_dealloc" + 
        "  FROM sys.dm_db_task_space_usage" + 
        "  GROUP BY session_id) AS t2 " + 
        "WHERE t1.session_id = t2.session_id " + 
        "AND t1.session_id > 50");
    // $sqlfmt-on$
    return query.toString();
  }
}
