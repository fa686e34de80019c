package com.elnovio.pl.system.database.schema;

public abstract class VersionCheckGroupBase
{
  /**
   * Runs the checks in array order. The only way a check can stop the remaining checks is by
   * throwing. A null array from getVersionChecks throws.
   */
  public void runVersionChecks(Upgrader upgrader, int majorVersion, int minorVersion)
  {
    VersionCheck[] versionChecks = getVersionChecks(upgrader, majorVersion, minorVersion);

    for (int i = 0; i < versionChecks.length; i++)
    {
      VersionCheck versionCheck = versionChecks[i];
      versionCheck.verifyUpgradibility(upgrader);
    }
  }

  /**
   * Returns the version checks to run for the given versions.
   *
   * @return an array of VersionCheck instances
   */
  protected abstract VersionCheck[] getVersionChecks(Upgrader upgrader, int majorVersion, int minorVersion);


}
