/*
 * Parameter row entity that removes all of its parameter pairs with one bulk SQL delete.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterPair;
import com.elnovio.pl.system.upgrader.UpgradeDBParameterRow;
import com.elnovio.pl.system.upgrader.gen.UpgradeDBParameterRowStub;

public class UpgradeDBParameterRowImpl  extends UpgradeDBParameterRowStub  implements UpgradeDBParameterRow

{
  public void deleteAllChildren() {
    // find Db
    Database db = DatabaseDependencies.getDatabase();
    DBTable dbTable = db.getDataModel().getDBTable(UpgradeDBParameterPair.TYPE.get());
    // The table name comes from the data model for the pair type. Pairs are matched on
    // ParameterRowID equal to this row's key value, so every pair of this row is removed.
    db.update("delete from "+dbTable.getName()+" where "+"ParameterRowID"+" = "+getID().getValue());
  }
}
