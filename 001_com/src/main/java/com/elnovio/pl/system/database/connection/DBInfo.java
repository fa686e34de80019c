/*
 * Resolves connection settings for the configured database type. The static getDBInfo reads the
 * system database config and picks the H2, Oracle or SQL Server subclass by its type. The
 * constructor asks the target for its connection config, takes that config's parameter Properties
 * and lets the subclass parse extra values into them. The getters read that same Properties object
 * by the db.* keys, while the JDBC URL comes straight from the connection config.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.logging.Logger;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.Database;

import java.util.Properties;

public abstract class DBInfo implements ConnectionInfo {

  //---------------------------------------------------------------------
  //  Property keys

  protected static final String DBName = "db.name";
  protected static final String DBServer = "db.server";
  protected static final String DBUser = "db.user";
  protected static final String DBPassword = "db.password";
  protected static final String DBPort = "db.port";
  protected static final String DBUrlPrefix = "db.urlprefix";
  protected static final String DBDriver = "db.driver";

  private final IConnectionConfig _cxnConfig;
  /**
   * Holds the object returned by getParameters. setProperty writes into it, so values parsed by
   * subclasses land in that object rather than in a copy made here.
   */
  private final Properties _dbProps;

  //-----------------------------------------------------------------------

  static public DBInfo getDBInfo(ITargetDB targetDB) {
    Database db = ServerDependencies.getSystemConfiguration().getDatabase();
    return getDBInfo(db, targetDB);
  }

  protected static DBInfo getDBInfo(Database db, ITargetDB targetDB) {
    DBType type = DBType.getType(db.getDbtype());
    switch (type) {
      case H2:
        return new H2DBInfo(db, targetDB);
      case ORACLE:
        return new OracleDBInfo(db, targetDB);
      case SQL_SERVER:
        return new MicrosoftDBInfo(db, targetDB);
      default:
        // Any other type fails fast with IllegalArgumentException.
        throw new IllegalArgumentException("Don't recognize DBType: " + type);
    }
  }

  //-----------------------------------------------------------------------

  protected DBInfo(Database dbConfig, ITargetDB targetDB) {
    _cxnConfig = targetDB.getConnectionConfig(dbConfig);
    _dbProps = _cxnConfig.getParameters();
    // Called from the constructor, so the subclass override runs before that subclass's own field
    // initializers and constructor body. It can rely only on the fields set above.
    parseDatabaseProperties();
  }

  // ---------------------------------------------------------
  //  Database info

  @Override public String getDBName() { return getProperty(DBName); }
  @Override public String getDBServer() { return getProperty(DBServer); }
  @Override public String getDBUser() { return getProperty(DBUser); }
  @Override public String getDBPassword() { return getProperty(DBPassword); }
  @Override public String getDBPort() { return getProperty(DBPort); }
  public String getDBUrlPrefix() { return getProperty(DBUrlPrefix); }
  @Override public String getDBDriver() { return getProperty(DBDriver); }
  @Override
  public String getJdbcUrl() {
    return _cxnConfig.getJdbcUrl();
  }

  public String getProperty(String propName) {
    // Returns null for a key that was neither configured nor set during parsing.
    return _dbProps.getProperty(propName);
  }

  // ---------------------------------------------------------

  protected void setProperty(String propName, String value) {
    _dbProps.setProperty(propName, value);
  }

  protected abstract void parseDatabaseProperties();

  protected Logger getLogger() {
    return PLLoggerCategory.SERVER_DATABASE;
  }

}
