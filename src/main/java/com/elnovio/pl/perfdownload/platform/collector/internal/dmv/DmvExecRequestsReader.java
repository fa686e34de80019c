/*
 * Lists the currently executing requests, each paired with its input buffer, and selects every
 * column from both. The query takes no parameters and applies no filter.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Implementation that provide running queries
 */
public class DmvExecRequestsReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader{

  /**
   * This static instance is shared by all readers and filled once, in the static block below.
   */
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    // Fetch all columns of the requests and their input buffers
    COLUMNS.addColumn("*");
  }

  public DmvExecRequestsReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);

    // CROSS APPLY keeps only the requests for which sys.dm_exec_input_buffer returns a row.
    query.append(" FROM sys.dm_exec_requests er")
          .append(" CROSS APPLY sys.dm_exec_input_buffer(er.session_id, NULL) AS input_buffer");
    return query.toString();
  }
}
