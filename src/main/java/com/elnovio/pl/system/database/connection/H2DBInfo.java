package com.elnovio.pl.system.database.connection;

import com.google.common.annotations.VisibleForTesting;

/**
 * Contains the info required to connect to an H2 DB
 */
public class H2DBInfo extends DBInfo {
  /**
   * Only used for tests.
   */
  @VisibleForTesting
  public H2DBInfo() {
  }

  H2DBInfo(final IConnectionConfig cxnConfig) {
    super(cxnConfig);
  }

  /**
   *  The H2 database url is set up as follows: jdbc:h2:mode:dbNAme[;optionName=optionValue]
   *  Example of a pure H2 jdbc url: jdbc:h2:tcp:h2db;LOCK_MODE=3
   *  Example of a H2 jdbc url in memory mode: jdbc:h2:tcp:mem:dbNAme;LOCK_MODE=3
   */
  @Override
  protected void parseDatabaseProperties() {
    // Example: "jdbc:h2:tcp:h2db;LOCK_MODE=3" gives type "tcp" and name "h2db", and
    // "jdbc:h2:tcp:mem:dbNAme" gives type "tcp" and name "mem:dbNAme". A URL without a second
    // colon, such as "jdbc:h2:h2db", fails in substring.
    String type;
    String dbServer = "localhost";
    String dbName;
    try {
      String jdbcURL = getJdbcUrl();
      String h2StartIdx = "jdbc:h2:";
      if (jdbcURL.startsWith(h2StartIdx)) {
        int endOfH2Start = jdbcURL.indexOf(h2StartIdx) + h2StartIdx.length();
        int typeIndex = jdbcURL.indexOf(':', endOfH2Start + 1);
        type = jdbcURL.substring(endOfH2Start, typeIndex);
        int endOfDbName = jdbcURL.indexOf(';', typeIndex + 1);
        if (endOfDbName == -1) {
          dbName = jdbcURL.substring(typeIndex + 1);
        } else {
          dbName = jdbcURL.substring(typeIndex + 1, endOfDbName);
        }
      } else {
        // Does not recognize pure H2 driver
        throw new RuntimeException("Unable to parse database properties from database-config.xml. H2 driver not found.");
      }
    } catch (Exception e) {
      // This also catches the non-H2 exception thrown above, so every failure surfaces with this
      // message and the original exception as cause.
      throw new RuntimeException("Unable to parse database properties from database-config.xml", e);
    }
    setProperty(DBServer, dbServer);
    setProperty(DBName, dbName);
    setProperty(DBDriver, DriverSupport.H2_DRIVER);
    // The port property holds the mode string, such as "tcp", not a number.
    setProperty(DBPort, type);
  }
}
