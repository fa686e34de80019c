/*
 * Holds a major version constant; the private constructor blocks instantiation.
 */
package com.elnovio.pl.system.database.upgrade;

public class DiamondDatabaseUpgrade {
  public static final int MAJOR_VERSION = 4;

  private DiamondDatabaseUpgrade() {

  }
}
