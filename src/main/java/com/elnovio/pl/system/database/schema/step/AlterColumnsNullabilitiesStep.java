/*
 * Upgrade step carrying one SQL statement that changes the nullability of several columns of a
 * table, with that SQL also stored as object name.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.schema.OrderKeys;

import java.util.List;

public class AlterColumnsNullabilitiesStep extends UpdateDatabaseStatisticsAfterStep {

  public AlterColumnsNullabilitiesStep(final AbstractTable table, final List<DBColumn> columns,
                                       final String sql) {
    super(OrderKeys.CHANGE_COLUMN_NULLABILITY, table);
    setTblName(table.getName());
    // One column is shown by name; otherwise a count label is used, so four columns give "4
    // columns" and an empty list gives "0 columns".
    final String colName = columns.size() == 1 ? columns.get(0).getName() : columns.size() + " columns";
    setColName(colName);
    setSql(sql);
    setObjName(sql);
  }

}
