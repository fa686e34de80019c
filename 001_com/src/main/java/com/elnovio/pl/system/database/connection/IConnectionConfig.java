package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.database.DBType;

import java.util.Properties;

/**
 * Connection settings for one target database. DBInfo reads getParameters and getJdbcUrl from it,
 * and MainTargetDB.MAIN returns the Database config itself as an instance.
 */
public interface IConnectionConfig {

  public DBType getDbType();

  /**
   * @return The name of this connection.
   */
  public String getName();

  /**
   * @return The properties needed for this connection.
   */
  public Properties getParameters();

  /**
   * @return The name of the driver to use to connect to the database if not specified in the JDBC url.
   */
  public String getDriver();

  /**
   * @return The file location for the password
   */
  public String getPasswordFile();

  /**
   * @return The JDBC url constructed from all the parameters.
   */
  public String getJdbcUrl();

  /**
   * @return The JDBC url constructed from the parameters passed in, uses requested parameters if non-null.
   */
  public String getJdbcUrl(Properties parameters);

  /**
   * @return The name of the prop that holds the name of the jndi datasource that should be used.
   */
  public String getJndiDataSourcePropertyName();

  /**
   * @return True if the properties for the connection have been configured.
   */
  public boolean isConfigured();

  /**
   * @return True if collated in Unicode.
   */
  public boolean isUnicode();

  /**
   * @return The specific Collation using in the database (if specified in the config file).
   */
  public String getCollation();

}
