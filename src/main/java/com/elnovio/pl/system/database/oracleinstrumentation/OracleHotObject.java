/*
 * Holds the per-object I/O, wait and cluster block counters of one segment, plus the names and
 * table and index references that identify it. To sum rows for the same object, a caller takes a
 * copy with getInstanceForAggregation and then calls aggregate on that copy once for each further
 * row. The identity fields stay fixed, and aggregate replaces the counters with new sums.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;

public class OracleHotObject {
  private final String  _objectName;
  /**
   * Unlike the other identity fields this one is not final, because setSubobjectName can replace
   * it after construction.
   */
  private String _subobjectName;
  private final String _tablespaceName;
  private final String _tableName;
  private final OracleTable _oracleTable;
  private final OraclePersistedIndex _oraclePersistedIndex;
  private final String _objectType;
  /**
   * These counters are not final because aggregate reassigns each one to a new sum. Every one must
   * be non-null, since aggregate and hasLogicalOrPhysicalReads call methods on them.
   */
  private BigDecimal _logicalReads;
  private BigDecimal _physicalReads;
  private BigDecimal _physicalWrites;
  private BigDecimal _physicalReadsDirect;
  private BigDecimal _physicalWritesDirect;
  private BigDecimal _itlWaits;
  /**
   * aggregate never touches this counter, so an aggregated object keeps the block count of the
   * instance it was copied from.
   */
  private BigDecimal _actualBlockCount;
  private BigDecimal _bufferBusyWaits;
  private BigDecimal _chainRowExcess;
  private BigDecimal _dbBlockChanges;
  private BigDecimal _gcBufferBusy;
  private BigDecimal _gcCRBlocksReceived;
  private BigDecimal _gcCRBlocksServed;
  private BigDecimal _gcCUBlocksReceived;
  private BigDecimal _gcCUBlocksServed;
  private BigDecimal _optimizedPhysicalReads;


  /**
   * Stores each argument as given, with no null checks or copying. A null counter shows up only
   * later, as a NullPointerException in aggregate or hasLogicalOrPhysicalReads.
   */
  public OracleHotObject(String objectName,
                         String subobjectName,
                         String tablespaceName,
                         String tableName,
                         OracleTable oracleTable,
                         OraclePersistedIndex oraclePersistedIndex, String objectType,
                         BigDecimal logicalReads,
                         BigDecimal physicalReads,
                         BigDecimal physicalWrites,
                         BigDecimal physicalReadsDirect,
                         BigDecimal physicalWritesDirect,
                         BigDecimal itlWaits,
                         BigDecimal actualBlockCount,
                         BigDecimal bufferBusyWaits,
                         BigDecimal chainRowExcess,
                         BigDecimal dbBlockChanges,
                         BigDecimal gcBufferBusy,
                         BigDecimal gcCRBlocksReceived,
                         BigDecimal gcCRBlocksServed,
                         BigDecimal gcCUBlocksReceived,
                         BigDecimal gcCUBlocksServed,
                         BigDecimal optimizedPhysicalReads
                         ) {
    _objectName = objectName;
    _subobjectName = subobjectName;
    _tablespaceName = tablespaceName;
    _tableName = tableName;
    _oracleTable = oracleTable;
    _oraclePersistedIndex = oraclePersistedIndex;
    _objectType = objectType;
    _logicalReads = logicalReads;
    _physicalReads = physicalReads;
    _physicalWrites = physicalWrites;
    _physicalReadsDirect = physicalReadsDirect;
    _physicalWritesDirect = physicalWritesDirect;
    _itlWaits = itlWaits;
    _actualBlockCount = actualBlockCount;
    _bufferBusyWaits = bufferBusyWaits;
    _chainRowExcess = chainRowExcess;
    _dbBlockChanges = dbBlockChanges;
    _gcBufferBusy = gcBufferBusy;
    _gcCRBlocksReceived = gcCRBlocksReceived;
    _gcCRBlocksServed = gcCRBlocksServed;
    _gcCUBlocksReceived = gcCUBlocksReceived;
    _gcCUBlocksServed = gcCUBlocksServed;
    _optimizedPhysicalReads = optimizedPhysicalReads;
  }

  public String getObjectName() {
    return _objectName;
  }

  public String getSubobjectName() {
    return _subobjectName;
  }

  public void setSubobjectName(String subobjectName) {
    _subobjectName = subobjectName;
  }

  public String getTablespaceName() {
    return _tablespaceName;
  }

  public String getTableName() {
    return _tableName;
  }

  public String getObjectType() {
    return _objectType;
  }

  public BigDecimal getLogicalReads() {
    return _logicalReads;
  }

  public BigDecimal getPhysicalReads() {
    return _physicalReads;
  }

  public BigDecimal getPhysicalWrites() {
    return _physicalWrites;
  }

  public BigDecimal getPhysicalReadsDirect() {
    return _physicalReadsDirect;
  }

  public BigDecimal getPhysicalWritesDirect() {
    return _physicalWritesDirect;
  }

  public BigDecimal getItlWaits() {
    return _itlWaits;
  }

  public BigDecimal getActualBlockCount() {
    return _actualBlockCount;
  }

  public BigDecimal getBufferBusyWaits() {
    return _bufferBusyWaits;
  }

  public BigDecimal getChainRowExcess() {
    return _chainRowExcess;
  }

  public BigDecimal getDbBlockChanges() {
    return _dbBlockChanges;
  }

  public BigDecimal getGcBufferBusy() {
    return _gcBufferBusy;
  }

  public BigDecimal getGcCRBlocksReceived() {
    return _gcCRBlocksReceived;
  }

  public BigDecimal getGcCRBlocksServed() {
    return _gcCRBlocksServed;
  }

  public BigDecimal getGcCUBlocksReceived() {
    return _gcCUBlocksReceived;
  }

  public BigDecimal getGcCUBlocksServed() {
    return _gcCUBlocksServed;
  }

  public BigDecimal getOptimizedPhysicalReads() {
    return _optimizedPhysicalReads;
  }


  /**
   * Uses strict comparison with zero, so zero or negative values on both counters give false.
   * Logical reads 0 with physical reads 3 gives true.
   */
  public boolean hasLogicalOrPhysicalReads() {
    return _logicalReads.compareTo(BigDecimal.ZERO) > 0 || _physicalReads.compareTo(BigDecimal.ZERO) > 0;
  }


  /**
   * Builds a new object that shares the same field references. BigDecimal is immutable and
   * aggregate assigns new values instead of changing the old ones, so adding into the copy leaves
   * this instance's counters as they were.
   */
  public OracleHotObject getInstanceForAggregation() {
    return new OracleHotObject(_objectName, _subobjectName, _tablespaceName, _tableName, _oracleTable, _oraclePersistedIndex, _objectType,
        _logicalReads, _physicalReads, _physicalWrites, _physicalReadsDirect, _physicalWritesDirect, _itlWaits, _actualBlockCount,
        _bufferBusyWaits, _chainRowExcess, _dbBlockChanges, _gcBufferBusy, _gcCRBlocksReceived,
        _gcCRBlocksServed, _gcCUBlocksReceived, _gcCUBlocksServed, _optimizedPhysicalReads
       );
  }


  /**
   * Adds every counter of other to this one except the actual block count; logical reads of 100
   * and 40 become 140. It does not check that other describes the same object. A null counter on
   * either side throws before the remaining counters are updated, which leaves the sums partly
   * applied.
   */
  public void aggregate(OracleHotObject other) {
    _logicalReads = _logicalReads.add(other.getLogicalReads());
    _physicalReads = _physicalReads.add(other.getPhysicalReads());
    _physicalWrites = _physicalWrites.add(other.getPhysicalWrites());
    _physicalReadsDirect = _physicalReadsDirect.add(other.getPhysicalReadsDirect());
    _physicalWritesDirect = _physicalWritesDirect.add(other.getPhysicalWritesDirect());
    _itlWaits = _itlWaits.add(other.getItlWaits());
    _bufferBusyWaits = _bufferBusyWaits.add(other.getBufferBusyWaits());
    _chainRowExcess = _chainRowExcess.add(other.getChainRowExcess());
    _dbBlockChanges = _dbBlockChanges.add(other.getDbBlockChanges());
    _gcBufferBusy = _gcBufferBusy.add(other.getGcBufferBusy());
    _gcCRBlocksReceived = _gcCRBlocksReceived.add(other.getGcCRBlocksReceived());
    _gcCRBlocksServed = _gcCRBlocksServed.add(other.getGcCRBlocksServed());
    _gcCUBlocksReceived = _gcCUBlocksReceived.add(other.getGcCUBlocksReceived());
    _gcCUBlocksServed = _gcCUBlocksServed.add(other.getGcCUBlocksServed());
    _optimizedPhysicalReads = _optimizedPhysicalReads.add(other.getOptimizedPhysicalReads());
  }
}
