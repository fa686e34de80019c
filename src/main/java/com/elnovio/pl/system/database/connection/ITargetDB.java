package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.server.config.Database;

/**
 * Selects the connection configuration to use for a target database.
 */
public interface ITargetDB {

  /**
   * Implementations may return the given config itself, as MainTargetDB.MAIN does.
   */
  public IConnectionConfig getConnectionConfig(Database dbConfig);

}
