/*
 * Holds the connection details of the configured database in a Properties map that a
 * database-specific subclass fills. getDBInfo picks the subclass from the configured type; the
 * protected constructor then calls that subclass's parseDatabaseProperties, which stores values
 * under the db.* keys with setProperty, and the getters read them back. Because the parse runs
 * inside the base constructor, a subclass implementation cannot rely on its own instance fields
 * being set.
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
 * Encapsulates the info required to connect to a DB, parsed from the database configuration.
 */
public abstract class DBInfo {
  /**
   * Shared by all subclasses; their parsing reads the JDBC URL and database name through it.
   */
  protected final IConnectionConfig _cxnConfig;
  private final Properties _dbProps;
  protected static final String DBName = "db.name";
  protected static final String DBServer = "db.server";
  protected static final String DBUser = "db.user";
  protected static final String DBPassword = "db.password";
  protected static final String DBPort = "db.port";
  protected static final String DBUrlPrefix = "db.urlprefix";
  protected static final String DBDriver = "db.driver";

  /**
   * Each supported DBType maps to one subclass; any other type raises IllegalArgumentException.
   */
  public static DBInfo getDBInfo() {
    final IConnectionConfig cxnConfig = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();
    final DBType dbType = cxnConfig.getDbType();
    switch (dbType) {
      case H2:
        return new H2DBInfo(cxnConfig);
      case ORACLE:
        return new OracleDBInfo(cxnConfig);
      case SQL_SERVER:
        return new MicrosoftDBInfo(cxnConfig);
      case POSTGRESQL:
        return new PostgreSQLDBInfo(cxnConfig);
      default:
        throw new IllegalArgumentException("Don't recognize DBType: " + dbType);
    }
  }

  protected DBInfo(final IConnectionConfig cxnConfig) {
    _cxnConfig = cxnConfig;
    _dbProps = new Properties();
    // Must follow creation of _dbProps, because the subclass stores its results through
    // setProperty.
    parseDatabaseProperties();
  }

  @VisibleForTesting
  protected DBInfo() {
    _cxnConfig = null;
    _dbProps = null;
  }


  /**
   * @return the parsed database name
   */
  public String getDBName() {
    return getProperty(DBName);
  }

  public String getDBServer() {
    return getProperty(DBServer);
  }

  public String getDBUser() {
    return getProperty(DBUser);
  }

  public String getDBPassword() {
    return getProperty(DBPassword);
  }

  public String getDBPort() {
    return getProperty(DBPort);
  }

  public String getDBUrlPrefix() {
    return getProperty(DBUrlPrefix);
  }

  public String getJdbcUrl() {
    // The assert is checked only with assertions enabled; otherwise the DBCP node is read even for
    // a JNDI configuration.
    assert _cxnConfig.isDBCPConnectionPool();
    return _cxnConfig.getDbcpConnectionPoolXMLNode().getJdbcUrl();
  }

  public String getGivenDatabaseName() {
    return _cxnConfig.getDbName();
  }

  public String getSystemUsername() {
    ResetToolParamsXMLNode resetToolParams = _cxnConfig.getDbcpConnectionPoolXMLNode().getResetToolParams();
    // Null when no reset tool parameters are configured.
    return resetToolParams == null ? null : resetToolParams.getSystemUsername();
  }

  public String getSystemPassword() {
    ResetToolParamsXMLNode resetToolParams = _cxnConfig.getDbcpConnectionPoolXMLNode().getResetToolParams();
    return resetToolParams == null ? null : resetToolParams.getSystemPassword();
  }

  /**
   * Returns a parsed db property.
   *
   * @param propName The name of the property.
   * @return The value of the property.
   */
  public String getProperty(String propName) {
    // Null for any key the subclass never set; H2DBInfo, for example, sets no db.user, so
    // getDBUser returns null for H2.
    return _dbProps.getProperty(propName);
  }

  /**
   * Sets a parsed db property.
   *
   * @param propName The name of the property.
   * @param value The value of the property.
   */
  protected void setProperty(String propName, String value) {
    _dbProps.setProperty(propName, value);
  }

  /**
   * Parses database specific properties
   */
  protected abstract void parseDatabaseProperties();

  protected Logger getLogger() {
    return PLLoggerCategory.SERVER_DATABASE;
  }
}
