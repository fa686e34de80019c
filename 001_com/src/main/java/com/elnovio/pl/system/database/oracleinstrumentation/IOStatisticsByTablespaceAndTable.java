package com.elnovio.pl.system.database.oracleinstrumentation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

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
    // Only the tablespace is kept here. Totals accumulate through the inherited add methods.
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

  /**
   * Does not call the parent's version. The tablespace name comes first, followed by the same 14
   * columns as the parent in the same order, 15 in all. Any column change in the parent must be
   * repeated here.
   */
  @Override
  public Object[] getObjectArray()
  {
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
}
