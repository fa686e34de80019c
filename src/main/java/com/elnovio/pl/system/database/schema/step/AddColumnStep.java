/*
 * Upgrade step carrying supplied SQL that adds one or several columns to a table, passing the
 * table to the statistics-updating base step.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.schema.OrderKeys;

import java.util.List;

public class AddColumnStep extends UpdateDatabaseStatisticsAfterStep
{
  /**
   * creates an upgrade step to add a column to the
   * specified database table
   */
  public AddColumnStep( final SourceColumn dbcolumn, String sql )
  {
    super( OrderKeys.ADD_COLUMN, dbcolumn.getTable() );
    setTblName( dbcolumn.getTable().getName() );
    setColName( dbcolumn.getName() );
    setSql( sql );
  }

  public AddColumnStep(AbstractTable table, List<SourceColumn> addedColumns, String sql)
  {
    super(OrderKeys.ADD_COLUMN, table);
    setTblName(table.getName());
    // For several columns the column name is only a count label; three columns give "3 columns".
    setColName(addedColumns.size() + " columns");
    setSql( sql );
  }
}
