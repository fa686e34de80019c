/*
 * Storage set entity that finds its own columns and results by queries restricted to this set.
 * Columns come back in column order, and results in row order with column order breaking ties.
 * Both child tables are cleared with bulk SQL deletes keyed on UpgradeDBStorageSetID.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSet;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetColumn;
import com.elnovio.pl.system.upgrader.UpgradeDBStorageSetResult;
import com.elnovio.pl.system.upgrader.gen.UpgradeDBStorageSetStub;

import gw.api.database.IQueryBeanResult;

public class UpgradeDBStorageSetImpl  extends UpgradeDBStorageSetStub  implements UpgradeDBStorageSet

{
  public IQueryBeanResult findUpgradeDBStorageSetColumns() {
    Query q = new QueryImpl<UpgradeDBStorageSetColumn>(UpgradeDBStorageSetColumn.TYPE.get());
    // The restriction compares each column's storage-set link with this entity, so only this set's
    // columns match.
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeDBStorageSetColumn.UPGRADEDBSTORAGESET_PROP.get(), this, true);
    IQueryBeanResult processor = q.getProcessor();
    // The ordering is set on the result before it is handed back, so callers get columns already
    // sorted by column order.
    processor.orderBy(UpgradeDBStorageSetColumn.COLUMNORDER_PROP.get());
    return processor; 
  }

  public IQueryBeanResult findUpgradeDBStorageSetResults() {
    Query q = new QueryImpl<UpgradeDBStorageSetResult>(UpgradeDBStorageSetResult.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeDBStorageSetResult.UPGRADEDBSTORAGESET_PROP.get(), this, true);
    IQueryBeanResult processor = q.getProcessor();
    // Column order decides ties within a row. For example, results at (row 1, col 2), (row 0, col
    // 5) and (row 1, col 0) come back as (0,5), (1,0), (1,2).
    processor.orderBy(UpgradeDBStorageSetResult.ROWORDER_PROP.get()).thenBy(UpgradeDBStorageSetResult.COLUMNORDER_PROP.get());
    return processor; 
  }

  public void deleteAllChildren() {
    // find Db
    Database db = DatabaseDependencies.getDatabase();
    DBTable dbTable = db.getDataModel().getDBTable(UpgradeDBStorageSetColumn.TYPE.get());
    // Both child tables use the same UpgradeDBStorageSetID column name, so the same WHERE clause
    // serves each delete.
    db.update("delete from "+ dbTable.getName() +" where "+ "UpgradeDBStorageSetID"+" = "+getID().getValue());
    // dbTable is reused to point at the results table for the second delete.
    dbTable = db.getDataModel().getDBTable(UpgradeDBStorageSetResult.TYPE.get());
    db.update("delete from "+ dbTable.getName() +" where "+ "UpgradeDBStorageSetID"+" = "+getID().getValue());
  }
}
