/*
 * Runs deferred index recreation as a single-phase batch process and records its progress on the
 * latest upgrade instance. doWork builds the database schema, runs the recreate-indexes utility
 * over it, and reports the work-done flag and task counts. Each progress setter adds the latest
 * upgrade instance to its own new bundle and commits it, so each update is a separate commit. The
 * call order matters: setCompleted asserts that the total equals the completed count, which
 * setTotalNumTasks resets to zero and setNumTasksCompleted then fills in.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.batchprocessing.SinglePhaseBatchProcess;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.schema.Upgrader;
import com.elnovio.pl.system.exception.TransactionException;

import entity.UpgradeInstance;

import gw.pl.persistence.core.Bundle;

import typekey.BatchProcessType;

public class UpgradeDeferredRecreateIndexesBatchProcess extends SinglePhaseBatchProcess {

    public UpgradeDeferredRecreateIndexesBatchProcess()
    {
      super( BatchProcessType.TC_DEFERREDUPGRADETASKS );
    }

    @Override
    public void doWork() {

        try {
            DatabaseSchema databaseSchema = DatabaseDependencies.getDatabase().getDBSchemaHolder().buildDatabaseSchema();
            final RecreateIndexesUtil recreateIndexesUtil = new RecreateIndexesUtil(databaseSchema).invoke();
            // The return value is the text "true" or "false".
            setReturnValue(Boolean.toString(recreateIndexesUtil.isSomeWorkDone()));
            setTotalNumTasks(recreateIndexesUtil.getTotalNumTasks());
            setNumTasksCompleted(recreateIndexesUtil.getCount());
            setOperationsCompleted(recreateIndexesUtil.getCount());
            setCompleted();
            if (recreateIndexesUtil.isSomeWorkDone()) {
              // Verification uses a schema built again from the catalog after the indexes were
              // recreated, not the schema built at the start of doWork.
              Upgrader.runSchemaVerifier(DatabaseDependencies.getDatabase().getDBCatalogSupport().buildDatabaseSchema());
            }
        } catch (TransactionException e) {
            // TransactionException is wrapped so doWork can throw it without declaring it.
            throw new RuntimeException(e);
        }
    }

    private void setTotalNumTasks( int totalNumTasks ) {
        UpgradeInstance latestUpgradeInstance = DatabaseDependencies.getDeferredUpgrader().getLatestUpgradeInstance();
        final Bundle bundle = new EntityBundleImpl();
        // Later changes are made on the instance returned by add, so that this bundle commits
        // them.
        latestUpgradeInstance = bundle.add(latestUpgradeInstance);
        // The completed count starts at zero here and only reaches the total once
        // setNumTasksCompleted runs.
        latestUpgradeInstance.setNumDefdTasksCompleted(0);
        latestUpgradeInstance.setTotalNumDefdTasks(totalNumTasks);
        bundle.commit();
    }

    private void setCompleted() {
        UpgradeInstance latestUpgradeInstance = DatabaseDependencies.getDeferredUpgrader().getLatestUpgradeInstance();
        final Bundle bundle = new EntityBundleImpl();
        latestUpgradeInstance = bundle.add(latestUpgradeInstance);
        assert latestUpgradeInstance.getTotalNumDefdTasks() == latestUpgradeInstance.getNumDefdTasksCompleted();
        latestUpgradeInstance.setDefdTasksCompleted(true);
        bundle.commit();
    }

    private void setNumTasksCompleted(int numTasksCompleted) {
        UpgradeInstance latestUpgradeInstance = DatabaseDependencies.getDeferredUpgrader().getLatestUpgradeInstance();
        final Bundle bundle = new EntityBundleImpl();
        latestUpgradeInstance = bundle.add(latestUpgradeInstance);
        latestUpgradeInstance.setNumDefdTasksCompleted(numTasksCompleted);
        bundle.commit();
    }
}
