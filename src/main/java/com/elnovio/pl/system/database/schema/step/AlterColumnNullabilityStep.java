/*
 * Upgrade step carrying supplied SQL that changes the nullability of one column on a table,
 * ordered under the nullability key.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.schema.OrderKeys;

public class AlterColumnNullabilityStep extends UpdateDatabaseStatisticsAfterStep {
  public AlterColumnNullabilityStep( final AbstractTable table, final DBColumn column,
                                     boolean makeNullable, final String sql ) {
    super( OrderKeys.CHANGE_COLUMN_NULLABILITY, table );
    setTblName( table.getName() );
    setColName( column.getName() );
    setSql( sql );
    // The SQL also serves as object name, so it appears wherever the step's object is reported.
    setObjName( sql );
  }
}
