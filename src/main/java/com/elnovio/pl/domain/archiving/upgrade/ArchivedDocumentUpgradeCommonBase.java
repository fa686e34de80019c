package com.elnovio.pl.domain.archiving.upgrade;

import gw.api.archiving.upgrade.ArchivedDocumentUpgradeVersionTrigger;
import gw.lang.Scriptable;
import gw.plugin.upgrade.IDatabaseUpgrade;

/**
 * Abstract base class for all upgrades. Contains methods that are shared by all upgrades (platform, application, and
 * customer).
 */
public abstract class ArchivedDocumentUpgradeCommonBase implements IDatabaseUpgrade, Comparable<ArchivedDocumentUpgradeCommonBase> {
    private final int _majorVersion;

    /**
     * Non-default constructor so that each concrete upgrade class has to have a version number.
     */
    protected ArchivedDocumentUpgradeCommonBase(final int majorVersion) {
        _majorVersion = majorVersion;
    }

    public int getMajorVersion() {
        return _majorVersion;
    }

    @Override
    public int compareTo(final ArchivedDocumentUpgradeCommonBase o) {
        // Sorting by this puts lower major versions first, so older upgrades run before newer
        // ones. Two upgrades with the same major version compare as equal.
        return _majorVersion - o._majorVersion;
    }

    /**
     * Creates a trigger that deletes entityName and any subtypes if appropriate for the given version.
     */
    @Scriptable
    protected final ArchivedDocumentUpgradeVersionTrigger deleteEntity(final int minorVersionWhenTriggerIsApplicable, final String entityName) {
        // The trigger is built here, but its constructor reads the applicable-to type and major
        // version from the thread's active upgrade context. These factory methods must therefore
        // be called while a context is active.
        return new ArchivedDocumentUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
            @Override
            public void execute() {
                // The entity set is looked up only when the trigger executes, not when it is
                // built, so it sees the document as earlier triggers left it.
                getArchivedEntitySet(entityName).delete();
            }

            @Override
            public String getDescription() {
                return "Drop entity " + entityName + " and all its subtypes";
            }
        };
    }

    /**
     * Creates a trigger that renames oldEntityName to newEntityName if appropriate for the given version.
     */
    @Scriptable
    protected final ArchivedDocumentUpgradeVersionTrigger renameEntity(final int minorVersionWhenTriggerIsApplicable,
                                                                 final String oldEntityName,
                                                                 final String newEntityName) {
        return new ArchivedDocumentUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
            @Override
            public void execute() {
                // Only the entity name is passed; whatever the set does with subtypes is up to its
                // rename.
                getArchivedEntitySet(oldEntityName).rename(newEntityName);
            }

            @Override
            public String getDescription() {
                return "Rename entities from " + oldEntityName + " to " + newEntityName;
            }
        };
    }

    /**
     * Creates a trigger that deletes the given propertyName on entityName if appropriate for the given version.
     */
    @Scriptable
    protected final ArchivedDocumentUpgradeVersionTrigger deleteProperty(final int minorVersionWhenTriggerIsApplicable,
                                                                   final String entityName,
                                                                   final String propertyName) {
        return new ArchivedDocumentUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
            @Override
            public void execute() {
                getArchivedEntitySet(entityName).removeProperty(propertyName);
            }

            @Override
            public String getDescription() {
                return "Drop property " + propertyName + " on entity " + entityName;
            }
        };
    }

    /**
     * Creates a trigger that renames oldPropertyName to newPropertyName on entityName if appropriate for the given version.
     */
    @Scriptable
    protected final ArchivedDocumentUpgradeVersionTrigger renameProperty(final int minorVersionWhenTriggerIsApplicable,
                                                                   final String entityName,
                                                                   final String oldPropertyName,
                                                                   final String newPropertyName) {
        return new ArchivedDocumentUpgradeVersionTrigger(minorVersionWhenTriggerIsApplicable) {
            @Override
            public void execute() {
                // The entity name is fixed, and only the named property on it changes.
                getArchivedEntitySet(entityName).renameProperty(oldPropertyName, newPropertyName);
            }

            @Override
            public String getDescription() {
                return "Rename property " + oldPropertyName + " to " + newPropertyName + " on entity " + entityName;
            }
        };
    }
}
