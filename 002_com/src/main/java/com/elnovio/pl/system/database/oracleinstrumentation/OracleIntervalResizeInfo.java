/*
 * Holds one snapshot row about a resize operation: identifiers, component, operation, start and
 * end dates, mode, parameter, target, initial and final sizes, status and container IDs, all
 * stored as passed, with no setters. The three sizes can also be read as byte counts formatted
 * with binary prefixes.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.Date;

public class OracleIntervalResizeInfo {
  private BigDecimal _snapID;
  private BigDecimal _dbid= null;
  private Integer _instance_number = null;
  private String _component = null;
  private String _operation = null;

  private Date _start_date = null;
  private Date _end_date = null;
  private BigDecimal _target_size = null;
  private String _operation_mode = null;
  private String _parameter = null;
  private BigDecimal _initial_size = null;
  private BigDecimal _final_size = null;
  private String _status = null;
  private BigDecimal _con_dbid = null;
  private BigDecimal _con_id = null;

  public OracleIntervalResizeInfo(BigDecimal snapID, BigDecimal dbid, Integer instance_number, String component,
                                  String operation, Date start_date, Date end_date, BigDecimal target_size,
                                  String operation_mode, String parameter, BigDecimal initial_size,
                                  BigDecimal final_size, String status, BigDecimal con_dbid, BigDecimal con_id) {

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
   * Each human-readable getter formats in binary (1024-based) units and needs its size to be
   * non-null, because the formatter calls longValue on it.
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

  public static String humanReadableByteCount(BigDecimal bytes) {
    return humanReadableByteCount(bytes, false);
  }

  /**
   * Truncates to a long, so fractions of a byte are dropped; counts below one unit, including any
   * negative count, print as whole bytes. Otherwise the exponent is the floor of the log in base
   * unit, which picks the prefix letter, and binary mode appends i. Example: 1536 in binary mode
   * gives exp 1, prefix Ki and 1536/1024 = 1.5, so "1.5 KiB"; 1500 with si gives "1.5 kB".
   * String.format uses the default locale, so the decimal separator can differ.
   */
  public static String humanReadableByteCount(BigDecimal byteCount, boolean si) {
    long unit = si ? 1000 : 1024;
    long bytes = byteCount.longValue();
    if (bytes < unit) return bytes + " B";
    // The largest long stays below both 1024^7 and 1000^7, so exp tops out at 6, the last prefix
    // letter.
    int exp = (int) (Math.log(bytes) / Math.log(unit));
    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
  }

}
