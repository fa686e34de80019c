/*
 * Encryption step entity that lists its own chunks ordered by start time and can remove all of
 * them with one bulk SQL delete.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.upgrader.UpgradeEncryptChunk;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;
import com.elnovio.pl.system.upgrader.gen.UpgradeEncryptStepStub;

import gw.api.database.IQueryBeanResult;

public class UpgradeEncryptStepImpl  extends UpgradeEncryptStepStub  implements UpgradeEncryptStep

{
  public IQueryBeanResult findUpgradeEncryptChunks() {
    Query q = new QueryImpl<UpgradeEncryptChunk>(UpgradeEncryptChunk.TYPE.get());
    // Restricts the query to chunks whose step link equals this step.
    q.getPrimaryTableObject().getRestriction().compareEquals(UpgradeEncryptChunk.UPGRADEENCRYPTSTEP_PROP.get(), this, true);
    IQueryBeanResult processor = q.getProcessor();
    // Earliest start time comes first.
    processor.orderBy(UpgradeEncryptChunk.STARTTIME_PROP.get());
    return processor;
  }

  public void deleteAllUpgradeEncryptChunks() {
    Database db = DatabaseDependencies.getDatabase();
    DBTable dbTable = db.getDataModel().getDBTable(UpgradeEncryptChunk.TYPE.get());
    // Matches chunks on UpgradeEncryptStepID equal to this step's key value, clearing every chunk
    // of this step at once.
    db.update("delete from "+ dbTable.getName() +" where "+ "UpgradeEncryptStepID"+" = "+getID().getValue());
  }

}
