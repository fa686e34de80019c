package com.elnovio.pl.domain.archiving.upgrade;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides a registry of known upgrades. To add application upgrades, override getUpgradesForApplication().
 */
public abstract class ArchivedDocumentUpgradeManager {
    /**
     * Gets a new list of the upgrades defined by the platform. It is up to the individual upgrades themselves to
     * determine whether they should be applied to the current document being upgraded.
     */
    public final List<ArchivedDocumentUpgradeCommonBase> getUpgradesForPlatform() {
        // A new list is built on every call, so callers may sort or add to it without affecting
        // later calls.
        final List<ArchivedDocumentUpgradeCommonBase> upgrades = new ArrayList<ArchivedDocumentUpgradeCommonBase>();
        // This is final, so applications can add upgrades but cannot remove the platform ones.
        upgrades.add(new CarbonArchivedDocumentUpgrade());
        return upgrades;
    }

    /**
     * Gets the upgrades defined by the application.
     */
    public abstract List<ArchivedDocumentUpgradeCommonBase> getUpgradesForApplication();
}
