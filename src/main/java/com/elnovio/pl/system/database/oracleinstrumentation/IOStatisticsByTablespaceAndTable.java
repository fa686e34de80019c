/*
 * Narrows table-level statistics to one tablespace, keeping the parent's table name, counters and
 * add methods and adding a tablespace name. It overrides the row and the copy so both include the
 * tablespace, and it supplies its own tablespace-and-table key. The inherited getKey still returns
 * a key built from the table name alone, so grouping by that key would merge the same table across
 * tablespaces.
 */
package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Represents aggregated I/O statistics for each table in each tablespace
 */
public class IOStatisticsByTablespaceAndTable extends IOStatisticsByTable
{
  // ----------------------------------------------------------------------
  // Member Variables
  // ----------------------------------------------------------------------
  private final String _tablespaceName;

  // ----------------------------------------------------------------------
  // Constructors
  // ----------------------------------------------------------------------
  public IOStatisticsByTablespaceAndTable( String tablespaceName, String tableName, BigDecimal logicalReads, BigDecimal physicalReads, BigDecimal physicalWrites, BigDecimal physicalReadsDirect, BigDecimal physicalWritesDirect, BigDecimal itlWaits )
  {
    // The parent holds the table name, so the methods below read it through getTableName.
    super( tableName, logicalReads, physicalReads, physicalWrites, physicalReadsDirect, physicalWritesDirect, itlWaits );

    _tablespaceName = tablespaceName;
  }

  // ----------------------------------------------------------------------
  // Public API
  // ----------------------------------------------------------------------
  public String getTablespaceName()
  {
    return _tablespaceName;
  }

  @Override
  public Object[] getObjectArray()
  {
    // A 15-value row: the parent's 14 values with the tablespace name placed first.
    List<Object> row = new ArrayList<>();

    row.add( getTablespaceName() );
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
   * A new statistics object with the same tablespace, table and counters; the percentages start
   * at zero.
   */
  @Override
  public IOStatisticsByTablespaceAndTable getCopy()
  {
    // Returns the subclass type, so a caller holding this object as an IOStatisticsByTable still
    // gets a copy that keeps the tablespace when it calls getCopy.
    return new IOStatisticsByTablespaceAndTable( _tablespaceName, getTableName(), _logicalReads, _physicalReads, _physicalWrites, _physicalReadsDirect, _physicalWritesDirect, _itlWaits );
  }

  /**
   * The tablespace and table these statistics are for, to merge the statistics of several
   * instances.
   */
  public IOStatisticsByTablespaceAndTableKey getIOStatisticsByTablespaceAndTableKey()
  {
    // Pairs the tablespace with the table name, so the same table name in tablespaces A and B
    // gives two distinct keys.
    return new IOStatisticsByTablespaceAndTableKey( _tablespaceName, getTableName() );
  }

  public static class IOStatisticsByTablespaceAndTableKey
  {
    private final String _tablespaceName;
    private final String _tableName;

    IOStatisticsByTablespaceAndTableKey( String tablespaceName, String tableName )
    {
      _tablespaceName = tablespaceName;
      _tableName = tableName;
    }

    @Override
    public boolean equals( Object obj )
    {
      if ( this == obj )
      {
        return true;
      }
      // The exact class check keeps this key from equaling a table-only key, even when the table
      // names agree.
      if ( obj == null || getClass() != obj.getClass() )
      {
        return false;
      }
      IOStatisticsByTablespaceAndTableKey other = (IOStatisticsByTablespaceAndTableKey) obj;
      // Both names must match, with null matching null.
      return Objects.equals( _tablespaceName, other._tablespaceName ) && Objects.equals( _tableName, other._tableName );
    }

    @Override
    public int hashCode()
    {
      // Hashes the same two fields that equals compares.
      return Objects.hash( _tablespaceName, _tableName );
    }
  }
}
