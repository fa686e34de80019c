/*
 * Wraps a ready SQL statement as an upgrade step in the UPDATE_NULLS_TO_DEFAULT_VALUE slot. The
 * table name is taken from the table object, and the new value is stored as the object name.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.OrderKeys;

/**
 * An <code>UpgradeStep</code> that executes a prescribed SQL statement.
 */
public class UpdateNullsToDefaultValuesStep extends SQLStep {

  public UpdateNullsToDefaultValuesStep(AbstractTable table, String colName, String newValue, String SQL) {
    super(OrderKeys.UPDATE_NULLS_TO_DEFAULT_VALUE);

    this.setTblName(table.getName());
    this.setColName(colName);
    this.setObjName(newValue);
    this.setSql(SQL);
  }
}
