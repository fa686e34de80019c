/*
 * Carries the shared I/O counters for one table name and lets a caller build up totals one counter
 * at a time through the add methods. It also renders a 14-value row, copies itself for merging,
 * and yields a key built from the table name for use in maps. The add methods and aggregate change
 * only the counters; each percentage keeps whatever value was last set.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents aggregated I/O statistics for all indexes on the same table (and table itself)
 */
public class IOStatisticsByTable extends IOStatistics
{
  // ----------------------------------------------------------------------
  // Member Variables
  // ----------------------------------------------------------------------
  private final String _tableName;

  // ----------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------
  public IOStatisticsByTable( String tableName, BigDecimal logicalReads, BigDecimal physicalReads, BigDecimal physicalWrites, BigDecimal physicalReadsDirect, BigDecimal physicalWritesDirect, BigDecimal itlWaits )
  {
    super( logicalReads, physicalReads, physicalWrites, physicalReadsDirect, physicalWritesDirect, itlWaits );

    _tableName = tableName;
  }

  // ----------------------------------------------------------------------
  // Public API
  // ----------------------------------------------------------------------
  public String getTableName()
  {
    return _tableName;
  }

  /**
   * Adds the given logical reads to the running total for this table
   */
  public void addLogicalReads( BigDecimal logicalReads )
  {
    // Like every add method here, this reassigns the field with a new sum. It throws
    // NullPointerException if either the running total or the argument is null.
    _logicalReads = _logicalReads.add( logicalReads );
  }

  public void addPhysicalReads( BigDecimal physicalReads )
  {
    _physicalReads = _physicalReads.add( physicalReads );
  }

  public void addPhysicalWrites( BigDecimal physicalWrites )
  {
    _physicalWrites = _physicalWrites.add( physicalWrites );
  }

  public void addPhysicalReadsDirect( BigDecimal physicalReadsDirect )
  {
    _physicalReadsDirect = _physicalReadsDirect.add( physicalReadsDirect );
  }

  public void addPhysicalWritesDirect( BigDecimal physicalWritesDirect )
  {
    _physicalWritesDirect = _physicalWritesDirect.add( physicalWritesDirect );
  }

  public void addITLWaits( BigDecimal itlWaits )
  {
    _itlWaits = _itlWaits.add( itlWaits );
  }

  public Object[] getObjectArray()
  {
    // Follows the segment row's order without the segment-only columns: no object name,
    // tablespace, object type, block count or reads-per-block ratio.
    List<Object> row = new ArrayList<>();

    row.add( getTableName() );
    row.add( getLogicalReads() );
    row.add( getPercentageLogicalReads() );
    row.add( getPhysicalReads() );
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
   * A new statistics object with the same table and counters; the percentages start at zero.
   */
  public IOStatisticsByTable getCopy()
  {
    // The copy shares the immutable counter values, so add calls or aggregate on it leave this
    // object's totals unchanged.
    return new IOStatisticsByTable( _tableName, _logicalReads, _physicalReads, _physicalWrites, _physicalReadsDirect, _physicalWritesDirect, _itlWaits );
  }

  /**
   * The table these statistics are for, to merge the statistics of several instances.
   */
  public IOStatisticsByTableKey getKey()
  {
    return new IOStatisticsByTableKey( _tableName );
  }

  public static class IOStatisticsByTableKey
  {
    private final String _tableName;

    IOStatisticsByTableKey( String tableName )
    {
      _tableName = tableName;
    }

    @Override
    public boolean equals( Object obj )
    {
      if ( this == obj )
      {
        return true;
      }
      // An exact class check, so a table-only key never equals a key of another class, even one
      // holding the same table name.
      if ( obj == null || getClass() != obj.getClass() )
      {
        return false;
      }
      // A null table name equals another null table name.
      return Objects.equals( _tableName, ((IOStatisticsByTableKey) obj)._tableName );
    }

    @Override
    public int hashCode()
    {
      // Objects.hashCode gives 0 for a null name, which keeps hashing consistent with the
      // null-equals-null rule in equals.
      return Objects.hashCode( _tableName );
    }
  }
}
