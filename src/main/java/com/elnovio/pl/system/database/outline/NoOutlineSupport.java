package com.elnovio.pl.system.database.outline;

import gw.api.database.DatabaseOutlineInfo;

/**
 * Outline support for a database that has no outlines: there are none to read.
 */
public class NoOutlineSupport implements DBOutlineSupport {

  public static final NoOutlineSupport INSTANCE = new NoOutlineSupport();

  private NoOutlineSupport() {
  }

  @Override
  public boolean supportsOutlines() {
    return false;
  }

  @Override
  public DatabaseOutlineInfo[] getOutlines() {
    return new DatabaseOutlineInfo[0];
  }
}
