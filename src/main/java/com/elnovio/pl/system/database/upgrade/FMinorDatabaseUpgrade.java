/*
 * Supplies the upgrade lists for MAJOR_VERSION 7: the before-upgrade list holds a single entry
 * that drops the jurisdiction column of the bizrule table, and the after-upgrade list is always
 * empty.
 */
package com.elnovio.pl.system.database.upgrade;

import gw.api.database.upgrade.DatamodelChangeWithoutArchivedDocumentChange;
import gw.api.database.upgrade.after.AfterUpgradeVersionTrigger;
import gw.api.database.upgrade.before.BeforeUpgradeVersionTrigger;
import gw.api.datamodel.upgrade.IDatamodelChange;

import java.util.ArrayList;
import java.util.List;

public class FMinorDatabaseUpgrade extends DatamodelUpgradeBase implements IPlatformUpgrade {
    public static final int MAJOR_VERSION = 7;

    protected FMinorDatabaseUpgrade() {
        super(MAJOR_VERSION);
    }

    @Override
    public int getAssociatedPlatformMajorVersion() {
        // A constant zero, as in the other upgrade classes of this package.
        return 0;
    }


    @Override
    public List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> getBeforeUpgradeDatamodelChanges() {
        List<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>> result = new ArrayList<IDatamodelChange<? extends BeforeUpgradeVersionTrigger>>();

        // Drop the Bizrule.Jurisdiction column
        result.add(DatamodelChangeWithoutArchivedDocumentChange.make(dropColumnsBeforeUpgrade(4, "bizrule", "jurisdiction")));

        return result;
    }

    @Override
    public List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> getAfterUpgradeDatamodelChanges() {
        // Returns a fresh empty list rather than null, so callers can iterate it without a null
        // check.
        List<IDatamodelChange<? extends AfterUpgradeVersionTrigger>> result = new ArrayList<IDatamodelChange<? extends AfterUpgradeVersionTrigger>>();

        return result;
    }
}
