package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;
import com.elnovio.pl.system.upgrader.gen.UpgradePhaseStub;

import gw.api.database.IQueryBeanResult;

/**
 * Phase entity whose version triggers and encrypt steps refer back to it through the
 * UpgradePhaseID column.
 */
public class UpgradePhaseImpl extends UpgradePhaseStub
        implements UpgradePhase {

    @Override
    public IQueryBeanResult findUpgradeVersionTriggers() {
        // Lists this phase's version triggers ordered by start time; the returned result is lazy,
        // so rows are read when it is iterated.
        Query q = new QueryImpl(UpgradeVersionTrigger.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(
                UpgradeVersionTrigger.UPGRADEPHASE_PROP.get(), this, true);
        IQueryBeanResult processor = q.getProcessor();
        processor.orderBy(UpgradeVersionTrigger.STARTTIME_PROP.get());
        return processor;
    }

    @Override
    public IQueryBeanResult findUpgradeEncryptSteps() {
        // Same query shape as findUpgradeVersionTriggers, but over this phase's encrypt steps.
        Query q = new QueryImpl(UpgradeEncryptStep.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(
                UpgradeEncryptStep.UPGRADEPHASE_PROP.get(), this, true);
        IQueryBeanResult processor = q.getProcessor();
        processor.orderBy(UpgradeEncryptStep.STARTTIME_PROP.get());
        return processor;
    }

    @Override
    public void deleteAllChildren() {
        // Delete all children at the UpgradeVTStatement level first, since the foreign key
        // columns are set directly via updates and the children are not deleted automatically.
        UpgradeVersionTrigger[] versionTriggers = getUpgradeVersionTriggers();
        // The triggers are fetched before the bulk delete below, because afterwards nothing is
        // left to reach their statements through.
        for (UpgradeVersionTrigger versionTrigger : versionTriggers) {
            versionTrigger.deleteAllUpgradeVTStatements();
        }
        // So now it is safe to delete all associated UpgradeVersionTrigger objects
        Database db = DatabaseDependencies.getDatabase();
        DBTable dbTable = db.getDataModel().getDBTable(UpgradeVersionTrigger.TYPE.get());
        // One statement removes every trigger row of this phase; the table name is looked up from
        // the data model.
        db.update("delete from " + dbTable.getName() + " where UpgradePhaseID = " + this.getID().getValue());
        // Likewise delete all children at the UpgradeEncryptStep level first.
        UpgradeEncryptStep[] encryptSteps = getUpgradeEncryptSteps();
        // Chunks go before their steps, in the same order as the trigger branch above.
        for (UpgradeEncryptStep encryptStep : encryptSteps) {
            encryptStep.deleteAllUpgradeEncryptChunks();
        }
        // So now it is safe to delete all associated UpgradeEncryptStep objects
        dbTable = db.getDataModel().getDBTable(UpgradeEncryptStep.TYPE.get());
        db.update("delete from " + dbTable.getName() + " where UpgradePhaseID = " + this.getID().getValue());
    }

}
