/*
 * Finds and bulk-deletes the UpgradeVTStatement rows whose foreign key points at this trigger.
 * UpgradePhaseImpl.deleteAllChildren calls the delete for each trigger before it removes the
 * triggers themselves.
 */
package com.elnovio.pl.system.upgrader.impl;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.upgrader.UpgradeVTStatement;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;
import com.elnovio.pl.system.upgrader.gen.UpgradeVersionTriggerStub;

import gw.api.database.IQueryBeanResult;

public class UpgradeVersionTriggerImpl extends UpgradeVersionTriggerStub
        implements UpgradeVersionTrigger {

    @Override
    public IQueryBeanResult findUpgradeVTStatements() {
        Query q = new QueryImpl(UpgradeVTStatement.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(
                UpgradeVTStatement.UPGRADEVERSIONTRIGGER_PROP.get(), this, true);
        IQueryBeanResult processor = q.getProcessor();
        // Statements are ordered by start time, the same way the phase orders its triggers and
        // encrypt steps.
        processor.orderBy(UpgradeVTStatement.STARTTIME_PROP.get());
        return processor;
    }

    @Override
    public void deleteAllUpgradeVTStatements() {
        Database db = DatabaseDependencies.getDatabase();
        DBTable dbTable = db.getDataModel().getDBTable(UpgradeVTStatement.TYPE.get());
        // Removes every matching row in one SQL statement on the table's physical name, keyed by
        // this ID's value, rather than deleting beans one by one.
        db.update("delete from " + dbTable.getName() + " where UpgradeVersionTriggerID = " + this.getID().getValue());
    }

}
