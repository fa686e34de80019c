/*
 * Derives H2 settings from the configured JDBC URL, which must start with "jdbc:h2:". The segment
 * after that prefix is stored under the port key and the text up to the first semicolon under the
 * name key. The server is always "localhost" and the driver is always the H2 driver.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.server.config.Database;

// Parses H2 JDBC URLs of the form jdbc:h2:<type>:<database>[;options]
public class H2DBInfo extends DBInfo {
  private static final int UNDEFINED = -1;

  H2DBInfo(Database dbConfig, ITargetDB targetDB) {
    super(dbConfig, targetDB);
  }

  @Override
  protected void parseDatabaseProperties() {
    String type;
    String dbName;
    String dbServer = "localhost";

    try {
      final String jdbcURL = getJdbcUrl();
      String h2StartIdx = "jdbc:h2:";
      if (! jdbcURL.startsWith(h2StartIdx)) {throw new RuntimeException("Unable to parse database properties from config.xml. H2 driver not found.");}

      // For "jdbc:h2:tcp:mydb;X=1": endOfH2Start is 8, typeIndex is 11, so type is "tcp". The ';'
      // is at 16, so dbName is "mydb".
      int endOfH2Start = (jdbcURL.indexOf(h2StartIdx) + h2StartIdx.length());
      // If no further colon exists, typeIndex is -1 and substring throws, which is rethrown below
      // as a parse failure.
      int typeIndex =  jdbcURL.indexOf(':', endOfH2Start + 1);
      type = jdbcURL.substring(endOfH2Start, typeIndex);
      int endOfDbName = jdbcURL.indexOf(';', typeIndex + 1);
      if (endOfDbName == UNDEFINED) {
        dbName = jdbcURL.substring(typeIndex + 1);
      } else {
        dbName = jdbcURL.substring(typeIndex + 1, endOfDbName);
      }

    }
    catch (Exception e) {
      throw new RuntimeException("Unable to parse database properties from config.xml", e);
    }

    setProperty(DBServer, dbServer);
    setProperty(DBName, dbName);
    setProperty(DBDriver, DriverSupport.H2_DRIVER);
    // The URL's type segment, such as "tcp", is what gets stored under DBPort.
    setProperty(DBPort, type);

  }
}
