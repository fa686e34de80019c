package com.elnovio.pl.system.database.outline;

import gw.api.database.DatabaseOutlineInfo;

/**
 * Access to the stored outlines (fixed execution plans) of the database.
 */
public interface DBOutlineSupport {

  boolean supportsOutlines();

  DatabaseOutlineInfo[] getOutlines();
}
