package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

import gw.api.database.upgrade.VersionAction;

/**
 * Defines a testing policy for isApplicable checks. Depending on the VersionAction.getApplicableTo()
 * value, compares the source version with the version the action applies to. In the case of Application or Platform,
 * the minor version is a lower priority test than the major version.
 */
public final class IsApplicableTester {

  /**
   * Defines the policy established for the isApplicable() tests on the UpgradeSteps.
   *
   * @param schemaUpgrader Used to obtain the source metadata versions.
   * @param versionAction the action for which applicable version comparisons are needed.
   * @return true if the version action is applicable based on the version of the source data model.
   */
  public static boolean isApplicable(
      final SchemaUpgrader schemaUpgrader,
      final VersionAction versionAction) {
    // Get the version that the source metadata is at (i.e. the version before the upgrade)
    // by calling the correct getter on SourceMetadataVersions. That getter to call depends
    // in which application the VersionAction is applicable (Customer, Application, or Platform).

    final int majorVersion;
    final int minorVersion;

    final UpgradeApplicableTo applicableTo = versionAction.getApplicableTo();

    // Customer actions have no major version; with major fixed at 0, an action whose major is 0 is
    // decided by the extensions version alone.
    if (applicableTo == UpgradeApplicableTo.Customer) {
      majorVersion = 0;
      minorVersion = schemaUpgrader.getSourceMetadataVersions().getExtensionsVersion();
    } else if (applicableTo == UpgradeApplicableTo.Application) {
      majorVersion = schemaUpgrader.getSourceMetadataVersions().getApplicationMajorVersion();
      minorVersion = schemaUpgrader.getSourceMetadataVersions().getApplicationMinorVersion();
    } else if (applicableTo == UpgradeApplicableTo.Platform) {
      majorVersion = schemaUpgrader.getSourceMetadataVersions().getPlatformMajorVersion();
      minorVersion = schemaUpgrader.getSourceMetadataVersions().getPlatformMinorVersion();
    } else {
      // A null applicableTo also ends here, because the checks use ==.
      throw new IllegalStateException("Unknown applicable to: " + applicableTo);
    }

    // Applicable if the action's major version is greater than the source's major version,
    // or if the major versions match and the action's minor version is greater.
    final int actionMinorVersion = versionAction.getApplicableMinorVersion();

    // With a source at 10.2: an action at 10.3 or 11.0 applies; one at 10.2 or 9.9 does not.
    return versionAction.getApplicableMajorVersion() > majorVersion
            || (versionAction.getApplicableMajorVersion() == majorVersion &&
                actionMinorVersion > minorVersion
               )
            ;
  }
}
