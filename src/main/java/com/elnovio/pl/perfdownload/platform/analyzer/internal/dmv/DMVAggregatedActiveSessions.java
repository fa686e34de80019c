/*
 * Read-only view over one row of aggregated session data, where each getter reads its column from
 * the row on every call and nothing is cached. Millisecond times become seconds through a shared
 * helper and page counts become megabytes. The nested comparator orders instances by scheduled
 * time, largest first.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.internal.dmv;

import com.elnovio.pl.perfdownload.platform.analyzer.RowData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Date;

public abstract class DMVAggregatedActiveSessions {

  protected static final BigDecimal ONE_TWENTY_EIGHT = new BigDecimal(128);
  private static final BigDecimal DECIMAL_1000 = new BigDecimal(1000);

  /**
   * Private, so each subclass keeps its own reference to the same row for its extra columns.
   */
  private RowData _row;

  public DMVAggregatedActiveSessions(RowData row) {
    _row = row;
  }

  public long getSessionCount() {
    return _row.getColumnValue(Long.class, "session_count");
  }

  public Long getPhysicalReads() {
    return _row.getColumnValue(Long.class, "reads");
  }

  public Long getLogicalReads() {
    return _row.getColumnValue(Long.class, "logical_reads");
  }

  public Long getWrites() {
    return _row.getColumnValue(Long.class, "writes");
  }

  public BigDecimal getCpuTimeInSeconds() {
    return getTimeInSeconds(_row.getColumnValue(Long.class, "cpu_time_in_milliseconds"));
  }

  /**
   * Returns the raw millisecond value that the comparator below uses; getScheduledTimeInSeconds
   * reads the same column.
   */
  public Long getScheduledTimeInMilliseconds() {
    return _row.getColumnValue(Long.class, "total_scheduled_time_in_milliseconds");
  }

  public BigDecimal getScheduledTimeInSeconds() {
    return getTimeInSeconds(_row.getColumnValue(Long.class, "total_scheduled_time_in_milliseconds"));
  }

  public BigDecimal getElapsedTimeInSeconds() {
    return getTimeInSeconds(_row.getColumnValue(Long.class, "total_elapsed_time_in_milliseconds"));
  }

  public Long getRowCount() {
    return _row.getColumnValue(Long.class, "row_count");
  }

  /**
   * Example: 300 pages give 2.34375, which rounds half-even to 2.34 at two decimals.
   */
  public BigDecimal getMemoryUsageInMegabytes() {
    // 128 pages of 8 KB make one megabyte
    return new BigDecimal(_row.getColumnValue(Long.class, "memory_usage_in_8k_pages")).divide(ONE_TWENTY_EIGHT, 2, RoundingMode.HALF_EVEN);
  }

  public Long getNumPacketReads() {
    return _row.getColumnValue(Long.class, "num_packets_read");
  }

  public Long getNumPacketWrites() {
    return _row.getColumnValue(Long.class, "num_packets_written");
  }

  /**
   * Each min/max pair reads the min_ and max_ columns of the same row.
   */
  public Date getMinSessionLogin() {
    return _row.getColumnValue(Date.class, "min_login_time");
  }

  public Date getMaxSessionLogin() {
    return _row.getColumnValue(Date.class, "max_login_time");
  }

  public Date getMinSessionLastRequestStartTime() {
    return _row.getColumnValue(Date.class, "min_last_request_start_time");
  }

  public Date getMaxSessionLastRequestStartTime() {
    return _row.getColumnValue(Date.class, "max_last_request_start_time");
  }

  public Date getMinSessionLastRequestEndTime() {
    return _row.getColumnValue(Date.class, "min_last_request_end_time");
  }

  public Date getMaxSessionLastRequestEndTime() {
    return _row.getColumnValue(Date.class, "max_last_request_end_time");
  }

  public Date getMinConnectionConnectTime() {
    return _row.getColumnValue(Date.class, "min_connect_time");
  }

  public Date getMaxConnectionConnectTime() {
    return _row.getColumnValue(Date.class, "max_connect_time");
  }

  public Date getMinConnectionLastReadTime() {
    return _row.getColumnValue(Date.class, "min_last_read");
  }

  public Date getMaxConnectionLastReadTime() {
    return _row.getColumnValue(Date.class, "max_last_read");
  }

  public Date getMinConnectionLastWriteTime() {
    return _row.getColumnValue(Date.class, "min_last_write");
  }

  public Date getMaxConnectionLastWriteTime() {
    return _row.getColumnValue(Date.class, "max_last_write");
  }

  /**
   * Null or zero yields BigDecimal.ZERO with scale 0; any other value is divided by 1000 to three
   * decimals, rounding half up, so 1234567 ms gives 1234.567 and 1500 ms gives 1.500.
   */
  private BigDecimal getTimeInSeconds(Long ours) {
    if (ours == null || ours == 0) {
      return BigDecimal.ZERO;
    } else {
      return new BigDecimal(ours).divide(DECIMAL_1000, 3, BigDecimal.ROUND_HALF_UP);
    }
  }

  /**
   * Gives descending order because the arguments are swapped inside compare, so 500 ms sorts
   * before 200 ms and a sorted list starts with the heaviest scheduled time.
   */
  static class DMVAggregatedActiveSessionsComparator implements Comparator<DMVAggregatedActiveSessions> {

    @Override
    public int compare(DMVAggregatedActiveSessions o1, DMVAggregatedActiveSessions o2) {
      return Long.compare(o2.getScheduledTimeInMilliseconds(), o1.getScheduledTimeInMilliseconds());
    }
  }
}
