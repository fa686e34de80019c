package com.elnovio.pl.system.database.upgrade;

/**
 * Holds only a constant. The private constructor prevents instances.
 */
public class CarbonDatabaseUpgrade {
  /**
   * Major version used when comparing database versions for the Carbon upgrade.
   */
  public static final int MAJOR_VERSION = 3;

  private CarbonDatabaseUpgrade() {
  }
}
