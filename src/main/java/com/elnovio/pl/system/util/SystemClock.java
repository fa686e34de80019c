package com.elnovio.pl.system.util;

import java.util.Date;

/**
 * The server's clock, held in PLDependencies. Code reads the time through it rather than through
 * System.currentTimeMillis, so a database-synchronized or testing clock can stand in.
 */
public interface SystemClock
{
  Date getDateTime();

  long currentTimeMillis();

  void start() throws Exception;

  /**
   * Called in place of start when the server starts for a database upgrade.
   */
  void preUpgradeStart() throws Exception;

  void stop() throws Exception;
}
