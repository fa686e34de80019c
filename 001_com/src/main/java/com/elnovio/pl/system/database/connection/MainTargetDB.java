/*
 * Two shared instances choose the connection config. MAIN returns the Database config itself, and
 * TEST wraps it in a TestConnectionConfig. The private constructor keeps these the only instances.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.server.config.Database;

class MainTargetDB implements ITargetDB {

  public static final MainTargetDB MAIN = new MainTargetDB();

  public static final MainTargetDB TEST = new MainTargetDB() {
    @Override
    public IConnectionConfig getConnectionConfig(Database dbConfig) {
      return new TestConnectionConfig(dbConfig);
    }
  };

  private MainTargetDB() {
  }

  public boolean isArchive() {
    return false;
  }

  @Override
  public IConnectionConfig getConnectionConfig(Database dbConfig) {
    return dbConfig;
  }

}
