/*
 * Wraps a ready index-rename SQL statement as an upgrade step. The object name joins the old and
 * new index names, so a and b give a->b. The column name lists the key columns, for example (c1,
 * c2).
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.schema.OrderKeys;

/**
 * An <code>UpgradeStep</code> that executes a SQL RENAME INDEX statement.
 */
public class RenameIndexStep extends SQLStep {

  public RenameIndexStep(String tblName,
                         String oldIndexName,
                         String newIndexName,
                         String[] keyColumnNames,
                         String SQL) {
    super(OrderKeys.RENAME_INDEX);

    this.setTblName(tblName);
    this.setObjName(oldIndexName + "->" + newIndexName);
    this.setColName(getDisplayStringForKeyColumnNames(keyColumnNames));
    this.setSql(SQL);
  }

}
