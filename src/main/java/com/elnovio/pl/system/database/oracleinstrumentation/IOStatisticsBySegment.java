/*
 * Extends the shared I/O counters with the identity of one database segment (object, tablespace,
 * table and object type) and an optional block count. It renders itself as a flat 19-value row and
 * derives a ratio of physical reads per block. It also produces a key from its four names, so
 * statistics for the same segment can be found in a map and merged. A merge can copy one object
 * and aggregate the others into the copy, leaving the originals untouched.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents aggregated I/O statistics for a single object
 */
public class IOStatisticsBySegment
  extends IOStatistics
{
  // ----------------------------------------------------------------------
  // Member Variables
  // ----------------------------------------------------------------------
  private final String _objectName;
  private final String _tablespaceName;
  private final String _tableName;
  private final String _objectType;

  private final BigDecimal _objectBlockCount;           // may be null

  // ----------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------
  public IOStatisticsBySegment( String objectName, String tablespaceName, String tableName, String objectType, BigDecimal logicalReads, BigDecimal physicalReads, BigDecimal physicalWrites, BigDecimal physicalReadsDirect, BigDecimal physicalWritesDirect, BigDecimal itlWaits, BigDecimal objectBlockCount )
  {
    super( logicalReads, physicalReads, physicalWrites, physicalReadsDirect, physicalWritesDirect, itlWaits );

    _objectName = objectName;
    _tablespaceName = tablespaceName;
    _tableName = tableName;
    _objectType = objectType;
    _objectBlockCount = objectBlockCount;
  }

  // ----------------------------------------------------------------------
  // Public API
  // ----------------------------------------------------------------------
  public String getObjectName()
  {
    return _objectName;
  }

  public String getTablespaceName()
  {
    return _tablespaceName;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public String getObjectType()
  {
    return _objectType;
  }

  public BigDecimal getObjectBlockCount()
  {
    return _objectBlockCount;
  }

  public BigDecimal getRatioOfPhysicalReadsToActualBlockCount()
  {
    // A null or zero block count returns the raw physical read count instead of a ratio.
    if ( _objectBlockCount == null || _objectBlockCount.signum() == 0 )
    {
      // would otherwise be "divide by 0"
      return _physicalReads;
    }
    else
    {
      // 250 physical reads over 100 blocks gives 2.50; the scale is always two decimals, rounded
      // half-even.
      return _physicalReads.divide( _objectBlockCount, 2, RoundingMode.HALF_EVEN );
    }
  }

  public Object[] getObjectArray()
  {
    // Values are positional, so reordering these add calls changes what each index of the returned
    // array holds.
    List<Object> row = new ArrayList<>();

    row.add( getObjectName() );
    row.add( getTablespaceName() );
    row.add( getTableName() );
    row.add( getObjectType() );
    row.add( getLogicalReads() );
    row.add( getPercentageLogicalReads() );
    row.add( getPhysicalReads() );
    row.add( getObjectBlockCount() );
    // Both ratios are computed as the row is built, so they match the counters at that moment.
    row.add( getRatioOfPhysicalReadsToActualBlockCount() );
    row.add( getPercentagePhysicalReads() );
    row.add( getRatioOfLogicalReadsToPhysicalReads() );
    row.add( getPhysicalWrites() );
    row.add( getPercentagePhysicalWrites() );
    row.add( getPhysicalReadsDirect() );
    row.add( getPercentagePhysicalReadsDirect() );
    row.add( getPhysicalWritesDirect() );
    row.add( getPercentagePhysicalWritesDirect() );
    row.add( getItlWaits() );
    row.add( getPercentageITLWaits() );

    return row.toArray();
  }

  /**
   * A new statistics object with the same segment and counters; the percentages start at zero.
   */
  public IOStatisticsBySegment getCopy()
  {
    // Passes the current counter references. Since BigDecimal is immutable and aggregate replaces
    // fields rather than changing values, aggregating into the copy leaves this object's counters
    // as they are.
    return new IOStatisticsBySegment( _objectName, _tablespaceName, _tableName, _objectType, _logicalReads, _physicalReads, _physicalWrites, _physicalReadsDirect, _physicalWritesDirect, _itlWaits, _objectBlockCount );
  }

  /**
   * The segment these statistics are for, to merge the statistics of several instances.
   */
  public IOStatisticsBySegmentKey getKey()
  {
    // Builds a fresh key on each call. Keys from two objects are equal whenever all four names
    // match, which lets a HashMap gather one segment's statistics under a single entry.
    return new IOStatisticsBySegmentKey( _objectName, _tablespaceName, _tableName, _objectType );
  }

  public static class IOStatisticsBySegmentKey
  {
    private final String _objectName;
    private final String _tablespaceName;
    private final String _tableName;
    private final String _objectType;

    IOStatisticsBySegmentKey( String objectName, String tablespaceName, String tableName, String objectType )
    {
      _objectName = objectName;
      _tablespaceName = tablespaceName;
      _tableName = tableName;
      _objectType = objectType;
    }

    @Override
    public boolean equals( Object obj )
    {
      if ( this == obj )
      {
        return true;
      }
      // Using getClass rather than instanceof means a key of any other class never equals this
      // one.
      if ( obj == null || getClass() != obj.getClass() )
      {
        return false;
      }
      IOStatisticsBySegmentKey other = (IOStatisticsBySegmentKey) obj;
      // Objects.equals treats two null names as equal, so segments with the same names, including
      // the same missing names, share a key.
      return Objects.equals( _objectName, other._objectName ) && Objects.equals( _tablespaceName, other._tablespaceName )
        && Objects.equals( _tableName, other._tableName ) && Objects.equals( _objectType, other._objectType );
    }

    @Override
    public int hashCode()
    {
      // Hashes the same four fields that equals compares, so equal keys always produce equal hash
      // codes.
      return Objects.hash( _objectName, _tablespaceName, _tableName, _objectType );
    }
  }
}
