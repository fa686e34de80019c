/*
 * Immutable record of one memory resize operation captured for a snapshot: what was resized, how,
 * when, and the target, initial and final sizes. The three size values can also be returned as
 * binary-unit text such as KiB or MiB through a shared formatter.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class OracleIntervalResizeInfo {
  private final BigDecimal _snapID;
  private final BigDecimal _dbid;
  private final Integer _instance_number;
  private final String _component;
  private final String _operation;
  private final Date _start_date;
  private final Date _end_date;
  private final BigDecimal _target_size;
  private final String _operation_mode;
  private final String _parameter;
  private final BigDecimal _initial_size;
  private final BigDecimal _final_size;
  private final String _status;
  private final BigDecimal _con_dbid;
  private final BigDecimal _con_id;


  public OracleIntervalResizeInfo(BigDecimal snapID, BigDecimal dbid, Integer instance_number, String component, String operation, Date start_date, Date end_date, BigDecimal target_size, String operation_mode, String parameter, BigDecimal initial_size, BigDecimal final_size, String status, BigDecimal con_dbid, BigDecimal con_id) {
    _snapID = snapID;
    _dbid = dbid;
    _instance_number = instance_number;
    _component = component;
    _operation = operation;
    _start_date = start_date;
    _end_date = end_date;
    _target_size = target_size;
    _operation_mode = operation_mode;
    _parameter = parameter;
    _initial_size = initial_size;
    _final_size = final_size;
    _status = status;
    _con_dbid = con_dbid;
    _con_id = con_id;
  }

  public BigDecimal getSnapID() {
    return _snapID;
  }

  public BigDecimal getDBId() {
    return _dbid;
  }

  public Integer getInstanceNumber() {
    return _instance_number;
  }

  public String getComponent() {
    return _component;
  }

  public String getOperation() {
    return _operation;
  }

  public Date getStartDate() {
    return _start_date;
  }

  public Date getEndDate() {
    return _end_date;
  }

  public String getOperationMode() {
    return _operation_mode;
  }

  public String getParameter() {
    return _parameter;
  }

  public BigDecimal getTargetSize() {
    return _target_size;
  }

  public BigDecimal getInitialSize() {
    return _initial_size;
  }

  public BigDecimal getFinalSize() {
    return _final_size;
  }

  /**
   * Each of these three accessors formats its size with binary units, where 1 KiB is 1024 bytes.
   */
  public String getTargetSizeHumanReadable() {
    return humanReadableByteCount(_target_size);
  }

  public String getInitialSizeHumanReadable() {
    return humanReadableByteCount(_initial_size);
  }

  public String getFinalSizeHumanReadable() {
    return humanReadableByteCount(_final_size);
  }

  public String getStatus() {
    return _status;
  }

  public BigDecimal getConDBId() {
    return _con_dbid;
  }

  public BigDecimal getConId() {
    return _con_id;
  }


  private static String humanReadableByteCount(BigDecimal bytes) {
    return humanReadableByteCount(bytes, false);
  }
  /**
   * Drops any fractional part with longValue, then picks the largest unit that fits by taking the
   * logarithm in the unit's base. With 1536 bytes, log 1536 over log 1024 is about 1.06, so exp is
   * 1 and the result is "1.5 KiB". Values below one unit, including negatives, come out as plain
   * bytes, for example "512 B". The long range keeps exp at 6 or lower, within the prefix string.
   * Formatting uses the default locale, so the decimal mark can be a comma. A null size throws a
   * NullPointerException.
   */
  private static String humanReadableByteCount(BigDecimal byteCount, boolean si) {
    long unit = si ? 1000 : 1024;
    long bytes = byteCount.longValue();
    if (bytes < unit) return bytes + " B";
    int exp = (int) (Math.log(bytes) / Math.log(unit));
    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
  }
}
