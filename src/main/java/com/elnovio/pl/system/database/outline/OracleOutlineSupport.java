package com.elnovio.pl.system.database.outline;

import gw.api.database.DatabaseOutlineInfo;

/**
 * Outline support for Oracle, which keeps its stored outlines in user_outlines.
 */
public class OracleOutlineSupport implements DBOutlineSupport {

  @Override
  public boolean supportsOutlines() {
    return true;
  }

  @Override
  public DatabaseOutlineInfo[] getOutlines() {
    return DatabaseOutlineInfo.getAll();
  }
}
