/*
 * Turns an Oracle thin-driver JDBC URL into the db.* properties kept by DBInfo, and reads them
 * back for callers. parseDatabaseProperties overrides the DBInfo hook: it hands the URL to
 * getDBPropsFromURL, then stores each parsed part with setProperty. URLs with a parenthesized
 * descriptor after '@' also store that whole descriptor under oracle.tnsnames. getConnectionString
 * then prefers the descriptor and otherwise falls back to getDBServer.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.server.config.Database;

public class OracleDBInfo extends DBInfo {
  private static final String PROPERTY_HOST = "host";

  public static final String PROPERTY_TNS_NAMES = "oracle.tnsnames";

  private static final String PROPERTY_SYSTEM_USERNAME = "system.username";
  private static final String PROPERTY_SYSTEM_PASSWORD = "system.password";

  OracleDBInfo(final Database dbConfig, final ITargetDB targetDB) {
    super(dbConfig, targetDB);
  }

  public String getHost() {
    return getProperty(PROPERTY_HOST);
  }

  public String getSystemUsername() {
    return getProperty(PROPERTY_SYSTEM_USERNAME);
  }

  public String getSystemPassword() {
    return getProperty(PROPERTY_SYSTEM_PASSWORD);
  }

  public String getConnectionString() {
    String tnsNames = getProperty(PROPERTY_TNS_NAMES);
    return tnsNames == null ? getDBServer() : tnsNames;
  }

  @Override
  protected void parseDatabaseProperties() {
    // jdbcURL="jdbc:oracle:thin:user/password@host:port:service"
    final OracleDBProps props = getDBPropsFromURL(getJdbcUrl(), getProperty(PROPERTY_HOST));
    setProperty("db.server", props.dbServer);
    // Port and descriptor are written only when parsed, so a value already stored under that key
    // is kept when they are null.
    if (props.dbPort != null) {
      setProperty("db.port", props.dbPort);
    }
    setProperty("db.name", props.dbName);
    setProperty("db.user", props.dbUser);
    setProperty("db.password", props.dbPassword);
    // Only the descriptor form fills tnsNames; for host:port:sid URLs getConnectionString falls
    // back to the server name.
    if ( props.tnsNames != null ) {
        setProperty(PROPERTY_TNS_NAMES , props.tnsNames);
    }
  }

  protected static OracleDBProps getDBPropsFromURL (final String originalURL, final String host) {
    final OracleDBProps props = new OracleDBProps();
    // Index searches and most values use this lowered copy; only the password is cut from
    // originalURL, so its case is preserved. A null URL fails here, before the try, so that
    // failure is not wrapped.
    final String jdbcURL = originalURL.toLowerCase();
    try {
      // thin driver
      final String thinStartIndex = "jdbc:oracle:thin:";
      if (jdbcURL.startsWith(thinStartIndex)){
        // Example "jdbc:oracle:thin:scott/tiger@db1:1521:orcl": the prefix is 17 chars, so the
        // user starts at 17, '/' is at 22 and '@' at 28, giving user "scott" and password "tiger".
        final int endOfThinIndex = jdbcURL.indexOf( thinStartIndex) + thinStartIndex.length();
        final int slashIndex = jdbcURL.indexOf( '/', endOfThinIndex + 1);
        final int atSignIndex = jdbcURL.indexOf( '@', slashIndex + 1);
        // Supported forms:
        // jdbc:oracle:thin:<user>/<password>@host:port:sid
        // jdbc:oracle:thin:<user>/<password>@(description=(address=(protocol=tcp)(host=mydbhost)(port=1521))(connect_data=(service_name=myservice)))

        props.dbUser      = jdbcURL.substring(endOfThinIndex, slashIndex);
        props.dbPassword  = originalURL.substring( slashIndex + 1, atSignIndex);
        // A '(' right after '@' selects the descriptor form; anything else is read as
        // host:port:sid.
        if (jdbcURL.substring(atSignIndex + 1 , atSignIndex + 2).equals("(")) {
          props.tnsNames = jdbcURL.substring(atSignIndex + 1);
          final int hostIndex = jdbcURL.indexOf( "host", atSignIndex);
          int closeParenIndex = jdbcURL.indexOf( ')', hostIndex);
          // The offsets 5, 5 and 13 skip "host=", "port=" and "service_name=", and each value runs
          // to the next ')'. Only the first occurrence of each keyword after '@' is used.
          props.dbServer    = jdbcURL.substring( hostIndex + 5, closeParenIndex);
          final int portIndex = jdbcURL.indexOf( "port", atSignIndex);
          closeParenIndex = jdbcURL.indexOf( ')', portIndex);
          props.dbPort      = jdbcURL.substring( portIndex + 5, closeParenIndex);
          final int serviceNameIndex = jdbcURL.indexOf( "service_name", atSignIndex);
          closeParenIndex = jdbcURL.indexOf( ')', serviceNameIndex);
          props.dbName      = jdbcURL.substring( serviceNameIndex + 13, closeParenIndex);
        } else {
          final int firstColonAfterAtSignIndex = jdbcURL.indexOf(':', atSignIndex + 1);
          final int secondColonAfterAtSignIndex = jdbcURL.indexOf(':', firstColonAfterAtSignIndex + 1);
          // Continuing the example: server "db1" ends at the first ':' after '@', port "1521" ends
          // at the second, and the rest, "orcl", becomes the name.
          props.dbServer    = jdbcURL.substring( atSignIndex + 1, firstColonAfterAtSignIndex);
          props.dbPort      = jdbcURL.substring( firstColonAfterAtSignIndex + 1, secondColonAfterAtSignIndex);
          props.dbName      = jdbcURL.substring( secondColonAfterAtSignIndex + 1);
        }

        return props;

      } else {
        throw new RuntimeException("Unable to parse database properties from config.xml. Oracle driver not found.");
      }
    } catch (Exception e) {
      // Missing separators make indexOf return -1, so substring throws; that error and the
      // driver-not-found exception above are both rewrapped here with the config.xml message.
      throw new RuntimeException( "Unable to parse database properties from config.xml", e);
    }
  }

  /**
   * Plain holder for one parse; fields a branch does not assign stay null.
   */
  protected static class OracleDBProps {
    String dbServer = null;
    String dbName = null;
    String dbUser = null;
    String dbPassword = null;
    String dbPort = null;
    public String tnsNames;
  }
}
