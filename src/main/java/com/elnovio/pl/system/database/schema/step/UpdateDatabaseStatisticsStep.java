package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.OrderKeys;

/**
 * An <code>UpgradeStep</code> that executes a prescribed SQL statement to update statistics
 * on a table.
 */
public class UpdateDatabaseStatisticsStep extends SQLStep {

  private AbstractTable _table;

  public UpdateDatabaseStatisticsStep(AbstractTable abstractTable, String SQL) {
    super(OrderKeys.UPDATE_DATABASE_STATISTICS);

    _table = abstractTable;
    // A null table throws here, after _table has been assigned but before any SQL is stored.
    this.setTblName(abstractTable.getName());
    this.setSql(SQL);
    // The SQL also serves as the object name, so the statement itself identifies the step.
    this.setObjName(SQL);
  }

  public AbstractTable getTable() {
    return _table;
  }
}
