/*
 * Builds the connection properties of the configured database through one subclass per database
 * type. getDBInfo reads the database XML configuration and chooses the subclass from its DB type.
 * The constructor creates an empty Properties object and then calls parseDatabaseProperties, which
 * each subclass implements to fill values through setProperty. The getters read those values back
 * by key. The JDBC URL, the given database name and the reset-tool credentials are read directly
 * from the connection configuration instead.
 */
package com.elnovio.pl.system.database.connection;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.config.database.ResetToolParamsXMLNode;

import java.util.Properties;

import org.slf4j.Logger;

/**
 * An extensible container for the connection properties of the configured database.
 * Subclasses fill the properties for their database type.
 */
public abstract class DBInfo {
  /** Property keys */
  protected static final String DBName        = "db.name";
  protected static final String DBServer      = "db.server";
  protected static final String DBUser        = "db.user";
  protected static final String DBPassword    = "db.password";
  protected static final String DBPort        = "db.port";
  protected static final String DBUrlPrefix   = "db.urlprefix";
  protected static final String DBDriver      = "db.driver";
  
  protected final IConnectionConfig _cxnConfig;
  private final Properties _dbProps;
  
  public static DBInfo getDBInfo() {
    IConnectionConfig cxnConfig = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();
    DBType dbType = cxnConfig.getDbType();
    switch (dbType) {
      case H2:
        return new H2DBInfo(cxnConfig);
      case ORACLE:
        return new OracleDBInfo(cxnConfig);
      case SQL_SERVER:
        return new MicrosoftDBInfo(cxnConfig);
      // Only H2, ORACLE and SQL_SERVER are handled here, so any other type, POSTGRESQL included,
      // ends in an IllegalArgumentException.
      default:
        throw new IllegalArgumentException("Don't recognize DBType: " + dbType);
    }
  }

  protected DBInfo(IConnectionConfig cxnConfig) {
    _cxnConfig = cxnConfig;
    _dbProps = new Properties();
    
    // This runs before the subclass's own field initializers, so implementations must not depend
    // on subclass instance fields.
    parseDatabaseProperties();
  }

  /**
   * This leaves both fields null and never parses anything, so the getters reading properties or
   * configuration throw NullPointerException on such an instance.
   */
  @VisibleForTesting
  protected DBInfo() {
    _cxnConfig = null;
    _dbProps = null;
  }
  
   /** @return Configuration Value */
  public String getDBName() { return getProperty(DBName); }

  /** @return Configuration Value */
  public String getDBServer() { return getProperty(DBServer); }

  /** @return Configuration Value */
  public String getDBUser() { return getProperty(DBUser); }

  /** @return Configuration Value */
  public String getDBPassword() { return getProperty(DBPassword); }

  /** @return Configuration Value */
  public String getDBPort() { return getProperty(DBPort); }
  
  /** @return Configuration Value */
  public String getDBUrlPrefix() { return getProperty(DBUrlPrefix); }

  /** @return Configuration Value */
  public String getJdbcUrl() {
    // The assert is checked only when assertions are enabled; otherwise the DBCP node is read
    // without the check.
    assert (_cxnConfig.isDBCPConnectionPool());
    return _cxnConfig.getDbcpConnectionPoolXMLNode().getJdbcUrl();
  }

  /** @return DB Name - Configuration Value */
  public String getGivenDatabaseName() { return _cxnConfig.getDbName(); }

  /** @return System Username - Configuration Value */
  public String getSystemUsername() {
    // Reset-tool parameters are optional, so a missing section yields a null username rather than
    // an exception.
    ResetToolParamsXMLNode resetToolParams = _cxnConfig.getDbcpConnectionPoolXMLNode().getResetToolParams();
    return resetToolParams == null ? null : resetToolParams.getSystemUsername();
  }

  /** @return System Password - Configuration Value */
  public String getSystemPassword() {
    ResetToolParamsXMLNode resetToolParams = _cxnConfig.getDbcpConnectionPoolXMLNode().getResetToolParams();
    return resetToolParams == null ? null : resetToolParams.getSystemPassword();
  }

  /**
   * Returns null for any key the subclass did not set.
   */
  public String getProperty(String propName) {
    return _dbProps.getProperty(propName);
  }

  protected void setProperty(String propName, String value) {
    _dbProps.setProperty(propName, value);
  }

  protected abstract void parseDatabaseProperties();
  
  protected Logger getLogger() {
    return PLLoggerCategory.SERVER_DATABASE;
  }
}
