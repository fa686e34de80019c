/*
 * Abstract SQL step that also keeps the table it concerns. Subclasses choose the order key, and
 * the inherited execute runs their SQL.
 */
package com.elnovio.pl.system.database.schema.step;

import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.schema.OrderKeys;

public abstract class UpdateDatabaseStatisticsAfterStep extends SQLStep {
  private AbstractTable _table;

  protected UpdateDatabaseStatisticsAfterStep(OrderKeys.OrderKey execOrder, AbstractTable table) {
    super(execOrder);
    _table = table;
  }

  public AbstractTable getTable() {
    return _table;
  }
}
