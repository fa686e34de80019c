package com.elnovio.pl.domain.archiving.upgrade;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.pl.system.database.schema.VersionTriggerContext;
import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

/**
 * Records which layer (platform, application or customer) and which version a trigger belongs to.
 * A version beyond the current target is rejected when the trigger is constructed.
 */
public class ArchivedDocumentUpgradeVersionTriggerBase {
    private final UpgradeApplicableTo _applicableTo;
    private final int _majorVersion;
    private final int _minorVersion;

    /**
     * Validates that the target version is valid for the applicable to type.
     *
     * @param applicableTo                      The type of triggers that these triggers will apply to, either Platform, Application, or Customer.
     * @param majorVersionWhenTriggerIsApplicable The major version when this trigger's corresponding changes were introduced.
     * @param minorVersionWhenTriggerIsApplicable The minor version when this trigger's corresponding changes were introduced.
     */
    private ArchivedDocumentUpgradeVersionTriggerBase(final UpgradeApplicableTo applicableTo,
                                                      final int majorVersionWhenTriggerIsApplicable,
                                                      final int minorVersionWhenTriggerIsApplicable) {
        // With assertions off, a null still fails in validate() with IllegalStateException.
        assert applicableTo != null;
        _applicableTo = applicableTo;
        _majorVersion = majorVersionWhenTriggerIsApplicable;
        _minorVersion = minorVersionWhenTriggerIsApplicable;
        // Validation runs in the constructor, so a trigger with an invalid version is never
        // created.
        validate(applicableTo, majorVersionWhenTriggerIsApplicable, minorVersionWhenTriggerIsApplicable);
    }

    /**
     * Takes the applicable-to type and the major version from the active version trigger context.
     */
    protected ArchivedDocumentUpgradeVersionTriggerBase(int minorVersionWhenTriggerIsApplicable) {
        // Throws NullPointerException when the thread has no active context. The context's
        // applicable-to type and major version must be set before any trigger is created.
        this(VersionTriggerContext.getActiveContext().getApplicableTo(),
             VersionTriggerContext.getActiveContext().getMajorVersion(),
             minorVersionWhenTriggerIsApplicable);
    }

    /**
     * Whether the change that caused the creation of this trigger is applicable to the platform, an application, or a customer.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public UpgradeApplicableTo getApplicableTo() {
        return _applicableTo;
    }

    /**
     * The major version when this trigger's corresponding changes were introduced.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public int getApplicableMajorVersion() {
        return _majorVersion;
    }

    /**
     * The minor version when this trigger's corresponding changes were introduced.
     */
    @Scriptable(ScriptabilityModifier.HIDDEN)
    public int getApplicableMinorVersion() {
        return _minorVersion;
    }

    private void validate(UpgradeApplicableTo applicableTo, int majorVersionWhenTriggerIsApplicable, int minorVersionWhenTriggerIsApplicable) {
        final int targetMajorVersion;
        final int targetMinorVersion;

        if (applicableTo == UpgradeApplicableTo.Customer) {
            // don't have a customer target major version, so just use a zero
            targetMajorVersion = 0;
            // With a target major of 0, any positive major version is rejected. Customer triggers
            // are then checked only by minor version against the extensions version, e.g. with
            // extensions version 5, minor 5 passes and minor 6 fails.
            targetMinorVersion = getTargetSchemaVersion().getExtensionsVersion();
        } else if (applicableTo == UpgradeApplicableTo.Application) {
            targetMajorVersion = getTargetSchemaVersion().getApplicationMajorVersion();
            targetMinorVersion = getTargetSchemaVersion().getApplicationMinorVersion();
        } else if (applicableTo == UpgradeApplicableTo.Platform) {
            // The platform major and minor versions both come from the metadata.
            targetMajorVersion = getTargetSchemaVersion().getPlatformMajorVersion();
            targetMinorVersion = getTargetSchemaVersion().getPlatformMinorVersion();
        } else {
            throw new IllegalStateException("Unknown applicable to: " + applicableTo);
        }

        if (majorVersionWhenTriggerIsApplicable > targetMajorVersion) {
            throw new IllegalArgumentException("Invalid major version for " + applicableTo + ": " + majorVersionWhenTriggerIsApplicable +
                                               ". It cannot be greater than the target of " + targetMajorVersion);
        }

        // The minor version is checked only when the major versions are equal. For a target of
        // 9.3, 9.4 fails and 10.0 fails, while 9.3 and 8.99 pass.
        if (majorVersionWhenTriggerIsApplicable == targetMajorVersion && minorVersionWhenTriggerIsApplicable > targetMinorVersion) {
            throw new IllegalArgumentException("Invalid minor version for " + applicableTo + ": " + minorVersionWhenTriggerIsApplicable +
                                               ". It cannot be greater than the target of " + targetMinorVersion);
        }
    }

    /**
     * Targets come from the currently loaded metadata properties, not from the document being
     * upgraded.
     */
    private static MetadataProperties getTargetSchemaVersion() {
        return MetadataDependencies.getMetadataProperties();
    }
}
