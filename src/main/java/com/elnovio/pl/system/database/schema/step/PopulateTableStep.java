/*
 * Wraps a ready SQL statement as an upgrade step in the POPULATE_TABLE order slot, with the table,
 * column and object names recorded on the step.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

/**
 * An <code>UpgradeStep</code> that executes a prescribed SQL statement.
 */
public class PopulateTableStep extends SQLStep {

  public PopulateTableStep(String tblName, String colName, String objName, String SQL) {
    super(OrderKeys.POPULATE_TABLE);

    this.setTblName(tblName);
    this.setColName(colName);
    this.setObjName(objName);
    this.setSql(SQL);
  }
}
