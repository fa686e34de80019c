/*
 * A pooled connection carrying a mark-for-death flag that, once set by markForDeath, is never
 * cleared. While it is set, the factory's passivateObject refuses to return the connection to the
 * pool. The activate and passivate overrides only delegate to super. Redeclaring these protected
 * methods in this package is what lets the factory call them.
 */
package com.elnovio.pl.system.database.connection;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp.AbandonedConfig;
import org.apache.commons.dbcp.PoolableConnection;
import org.apache.commons.pool.ObjectPool;

/**
 * This is a hook class to allow us to mark connections for death.
 */
class DBCPPoolableConnection extends PoolableConnection {

  private boolean _markedForDeath = false;

  public DBCPPoolableConnection(Connection conn, ObjectPool pool) {
    super(conn, pool);
  }

  public DBCPPoolableConnection(Connection conn, ObjectPool pool, AbandonedConfig config) {
    super(conn, pool, config);
  }

  @Override
  protected void activate() {
    super.activate();
  }

  @Override
  protected void passivate() throws SQLException {
    super.passivate();
  }

  public void markForDeath() {
    _markedForDeath = true;
  }

  public boolean isMarkedForDeath() {
    return _markedForDeath;
  }

}
