package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

/**
 * A SQLIDActionASHWaitEvent for I/O on one object (table, index or LOB), with the blocks read and
 * the minimum, maximum and average time waited in milliseconds.
 */
public class SQLIDActionASHIOWaitEvent extends SQLIDActionASHWaitEvent {

  private final String _objectName;
  private final String _objectType;
  private final String _tableName;
  private final OraclePersistedTable _oraclePersistedTable;
  private final BigDecimal _numBlocks;
  private final BigDecimal _minTimeWaited;
  private final BigDecimal _maxTimeWaited;
  private final BigDecimal _avgTimeWaited;

  public SQLIDActionASHIOWaitEvent(OracleQuery oracleQuery, OracleAction action, ASHWaitEvent event, String sessionState, ASHWaitClass waitClass,
                                   String objectName, String objectType, String tableName, OraclePersistedTable oraclePersistedTable,
                                   BigDecimal numBlocks, BigDecimal dbTime, BigDecimal minTimeWaited, BigDecimal maxTimeWaited, BigDecimal avgTimeWaited) {
    super(oracleQuery, action, event, sessionState, waitClass, dbTime);
    _objectName = objectName;
    _objectType = objectType;
    _tableName = tableName;
    _oraclePersistedTable = oraclePersistedTable;
    _numBlocks = numBlocks;
    _minTimeWaited = minTimeWaited;
    _maxTimeWaited = maxTimeWaited;
    _avgTimeWaited = avgTimeWaited;
  }

  public String getObjectName() {
    return _objectName;
  }

  /**
   * @return the Oracle object type, such as TABLE, INDEX or LOB
   */
  public String getObjectType() {
    return _objectType;
  }

  /**
   * @return the table of the object; for an index, the table it indexes
   */
  public String getTableName() {
    return _tableName;
  }

  public OraclePersistedTable getOraclePersistedTable() {
    return _oraclePersistedTable;
  }

  public BigDecimal getNumBlocks() {
    return _numBlocks;
  }

  public BigDecimal getMinTimeWaited() {
    return _minTimeWaited;
  }

  public BigDecimal getMaxTimeWaited() {
    return _maxTimeWaited;
  }

  public BigDecimal getAvgTimeWaited() {
    return _avgTimeWaited;
  }
}
