/*
 * Wraps a ready SQL statement as an upgrade step in the UPDATE_DENORM_COLUMNS order slot, with its
 * table, column and object names recorded on the step.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

/**
 * An <code>UpgradeStep</code> that executes a prescribed SQL statement.
 */
public class UpdateDenormColumnsStep extends SQLStep {

  public UpdateDenormColumnsStep(String tblName, String colName, String objName, String SQL) {
    super(OrderKeys.UPDATE_DENORM_COLUMNS);

    this.setTblName(tblName);
    this.setColName(colName);
    this.setObjName(objName);
    this.setSql(SQL);
  }
}
