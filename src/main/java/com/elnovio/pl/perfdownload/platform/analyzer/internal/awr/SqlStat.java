/*
 * Wraps one AWR SQL statistics row and reads each column by name. Most metrics have two getters: a
 * raw String one and a Long one parsed through AnalyzerUtil.valueOf. Most of the numeric columns
 * are *_delta values; loads_total and version_count are not. Only the execution count is cached
 * and given a default. The query detail page is attached once by the module builder.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.awr;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;
import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlPage;
import com.elnovio.pl.perfdownload.platform.analyzer.internal.AnalyzerUtil;

public class SqlStat
{
  /**
   * Every getter reads from this row on each call, except getNumExecutions, which caches.
   */
  private final RowData _rowData;
  /**
   * Null means not yet parsed; after the first getNumExecutions call it is never null.
   */
  private Long _numExecutions;
  /**
   * Set once after construction; null until the Queries module has been built.
   */
  private HtmlPage _queryDetailPage;

  public SqlStat( RowData rowData )
  {
    _rowData = rowData;
  }

  public String getPlanHashValue()
  {
    // Kept as a String with no parsed variant, so callers compare it as text.
    return _rowData.getColumnValue( String.class, "plan_hash_value" );
  }

  public String getSqlId()
  {
    return _rowData.getColumnValue( String.class, "sql_id" );
  }

  public String getParsingAction()
  {
    return _rowData.getColumnValue( String.class, "action" );
  }

  public String getNumExecutionsStr()
  {
    return _rowData.getColumnValue( String.class, "executions_delta" );
  }

  /**
   * Parses executions_delta once and caches it. "12" gives 12. When valueOf yields null, the
   * result is stored as 0, so the primitive return never unboxes a null.
   */
  public long getNumExecutions()
  {
    if( _numExecutions == null)
    {
      _numExecutions = AnalyzerUtil.valueOf( Long.class, getNumExecutionsStr() );
      // Replacing null with 0 means a missing count and a zero count look the same to callers.
      if( _numExecutions == null)
      {
        _numExecutions = 0L;
      }
    }

    return _numExecutions;
  }

  public String getElapsedTimeInMicrosecondsStr()
  {
    return _rowData.getColumnValue( String.class, "elapsed_time_delta" );
  }

  /**
   * Unlike getNumExecutions, this is not cached and has no default, so whatever valueOf yields,
   * null included, is returned as is.
   */
  public Long getElapsedTimeInMicroseconds()
  {
    return AnalyzerUtil.valueOf( Long.class, getElapsedTimeInMicrosecondsStr() );
  }

  public String getCPUTimeInMicrosecondsStr()
  {
    return _rowData.getColumnValue( String.class, "cpu_time_delta" );
  }

  public Long getCPUTimeInMicroseconds()
  {
    return AnalyzerUtil.valueOf( Long.class, getCPUTimeInMicrosecondsStr() );
  }

  public String getDiskReadsStr()
  {
    return _rowData.getColumnValue( String.class, "disk_reads_delta" );
  }

  public Long getDiskReads()
  {
    return AnalyzerUtil.valueOf( Long.class, getDiskReadsStr() );
  }

  public String getBufferGetsStr()
  {
    return _rowData.getColumnValue( String.class, "buffer_gets_delta" );
  }

  /**
   * Reads buffer_gets_delta; the field name has the suffix but the method name drops "Delta".
   */
  public Long getBufferGets()
  {
    return AnalyzerUtil.valueOf( Long.class, getBufferGetsStr() );
  }

  public String getDirectWritesStr()
  {
    return _rowData.getColumnValue( String.class, "direct_writes_delta" );
  }

  public Long getDirectWrites()
  {
    return AnalyzerUtil.valueOf( Long.class, getDirectWritesStr() );
  }

  public String getOptimizedPhysicalReadsStr()
  {
    return _rowData.getColumnValue( String.class, "optimized_physical_reads_delta" );
  }

  public Long getOptimizedPhysicalReads()
  {
    return AnalyzerUtil.valueOf( Long.class, getOptimizedPhysicalReadsStr() );
  }

  public String getUserIOWaitTimeInMicrosecondsStr()
  {
    // Reads iowait_delta, exposed under the user I/O wait name; the column is read as
    // microseconds.
    return _rowData.getColumnValue( String.class, "iowait_delta" );
  }

  public Long getUserIOWaitTimeInMicroseconds()
  {
    return AnalyzerUtil.valueOf( Long.class, getUserIOWaitTimeInMicrosecondsStr() );
  }

  public String getConcurrencyWaitTimeInMicrosecondsStr()
  {
    // Concurrency, application and cluster waits read ccwait_delta, apwait_delta and clwait_delta
    // in the same way.
    return _rowData.getColumnValue( String.class, "ccwait_delta" );
  }

  public Long getConcurrencyWaitTimeInMicroseconds()
  {
    return AnalyzerUtil.valueOf( Long.class, getConcurrencyWaitTimeInMicrosecondsStr() );
  }

  public String getApplicationWaitTimeInMicrosecondsStr()
  {
    return _rowData.getColumnValue( String.class, "apwait_delta" );
  }

  public Long getApplicationWaitTimeInMicroseconds()
  {
    return AnalyzerUtil.valueOf( Long.class, getApplicationWaitTimeInMicrosecondsStr() );
  }

  public String getClusterWaitTimeInMicrosecondsStr()
  {
    return _rowData.getColumnValue( String.class, "clwait_delta" );
  }

  public Long getClusterWaitTimeInMicroseconds()
  {
    return AnalyzerUtil.valueOf( Long.class, getClusterWaitTimeInMicrosecondsStr() );
  }

  public String getJavaExecutionTimeInMicrosecondsStr()
  {
    return _rowData.getColumnValue( String.class, "javexec_time_delta" );
  }

  public Long getJavaExecutionTimeInMicroseconds()
  {
    return AnalyzerUtil.valueOf( Long.class, getJavaExecutionTimeInMicrosecondsStr() );
  }

  public String getPLSQLExecutionTimeInMicrosecondsStr()
  {
    return _rowData.getColumnValue( String.class, "plsexec_time_delta" );
  }

  public Long getPLSQLExecutionTimeInMicroseconds()
  {
    return AnalyzerUtil.valueOf( Long.class, getPLSQLExecutionTimeInMicrosecondsStr() );
  }

  public String getRowsProcessedStr()
  {
    return _rowData.getColumnValue( String.class, "rows_processed_delta" );
  }

  public Long getRowsProcessed()
  {
    return AnalyzerUtil.valueOf( Long.class, getRowsProcessedStr() );
  }

  /**
   * Two getter pairs read load counts: this pair reads loads_delta, and the next pair reads
   * loads_total.
   */
  public String getNumLoadsDeltaStr()
  {
    return _rowData.getColumnValue( String.class, "loads_delta" );
  }

  public Long getNumLoadsDelta()
  {
    return AnalyzerUtil.valueOf( Long.class, getNumLoadsDeltaStr() );
  }

  public String getNumLoadsTotalStr()
  {
    return _rowData.getColumnValue( String.class, "loads_total" );
  }

  public Long getNumLoadsTotal()
  {
    return AnalyzerUtil.valueOf( Long.class, getNumLoadsTotalStr() );
  }

  public String getNumInvalidationsStr()
  {
    return _rowData.getColumnValue( String.class, "invalidations_delta" );
  }

  public Long getNumInvalidations()
  {
    return AnalyzerUtil.valueOf( Long.class, getNumInvalidationsStr() );
  }

  /**
   * version_count has no _delta suffix, unlike most numeric columns here.
   */
  public String getVersionCountStr()
  {
    return _rowData.getColumnValue( String.class, "version_count" );
  }

  public Long getVersionCount()
  {
    return AnalyzerUtil.valueOf( Long.class, getVersionCountStr() );
  }

  /**
   * The three byte metrics that follow read cell_uncompressed_bytes_delta,
   * io_offload_return_bytes_delta and io_interconnect_bytes_delta.
   */
  public String getCellUncompressedBytesStr()
  {
    return _rowData.getColumnValue( String.class, "cell_uncompressed_bytes_delta" );
  }

  public Long getCellUncompressedBytes()
  {
    return AnalyzerUtil.valueOf( Long.class, getCellUncompressedBytesStr() );
  }

  public String getIOOffloadReturnBytesStr()
  {
    return _rowData.getColumnValue( String.class, "io_offload_return_bytes_delta" );
  }

  public Long getIOOffloadReturnBytes()
  {
    return AnalyzerUtil.valueOf( Long.class, getIOOffloadReturnBytesStr() );
  }

  public String getIOInterconnectBytesStr()
  {
    return _rowData.getColumnValue( String.class, "io_interconnect_bytes_delta" );
  }

  public Long getIOInterconnectBytes()
  {
    return AnalyzerUtil.valueOf( Long.class, getIOInterconnectBytesStr() );
  }

  /**
   * Returned as the raw column text, with no numeric variant.
   */
  public String getSqlProfile()
  {
    return _rowData.getColumnValue( String.class, "sql_profile" );
  }

  /**
   * Null until setQueryDetailPage has run.
   */
  public HtmlPage getQueryDetailPage()
  {
    return _queryDetailPage;
  }

  public void setQueryDetailPage( HtmlPage queryDetailPage )
  {
    // Checked only when the JVM runs with assertions enabled; without them, a second call silently
    // replaces the page.
    assert _queryDetailPage == null;
    _queryDetailPage = queryDetailPage;
  }
}
