package com.elnovio.pl.system.database.connection;

import com.google.common.annotations.VisibleForTesting;

public class OracleDBInfo extends DBInfo
{
  // This is the tnsNames property name
  public static final String PROPERTY_TNS_NAMES = "oracle.tnsnames";

  @VisibleForTesting
  public OracleDBInfo()
  {
  }

  OracleDBInfo(final IConnectionConfig cxnConfig) {
    super(cxnConfig);
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void parseDatabaseProperties()
  {

    // Parse out various properties
    OracleDBProps props = getDBPropsFromURL(getJdbcUrl());

    // Port and TNS names are stored only when parsed; the other properties are always set.
    setProperty("db.server", props.dbServer);
    if (props.dbPort != null)
    {
      setProperty("db.port", props.dbPort);
    }
    setProperty("db.name", props.dbName);
    setProperty("db.user", props.dbUser);
    setProperty("db.password", props.dbPassword);
    if (props.tnsNames != null)
    {
      setProperty(PROPERTY_TNS_NAMES, props.tnsNames);
    }
  }

  /**
   * Parses the Oracle JDBC URL and returns an OracleDBProps populated
   * with the extracted properties
   * <p>
   * It is expected that the URL will be in one of the three formats:
   * a) jdbc:oracle:thin:<user>/<password>@[//]<server>:<port>/<dbname>
   * b) jdbc:oracle:thin:<user>/<password>@<server>:<port>:<dbname>
   * c) jdbc:oracle:thin:<user>/<password>@(<TNS NAMES ENTRY>)
   *
   * @param jdbcURL an Oracle JDBC URL
   */
  @SuppressWarnings({"OverlyNestedMethod", "CallToThreadDumpStack"})
  protected static OracleDBProps getDBPropsFromURL(String jdbcURL) {
    // The URL is lowercased here, so "host", "port" and "service_name" match in any case and
    // every extracted value except the password comes back lowercase. Any parse error,
    // such as a missing separator giving index -1, is rethrown as one RuntimeException.
    OracleDBProps props = new OracleDBProps();
    String originalURL = jdbcURL;
    jdbcURL = jdbcURL.toLowerCase();
    try
    {
      String thinStartIndex = "jdbc:oracle:thin:";
      if (!jdbcURL.startsWith(thinStartIndex))
      {
        throw new RuntimeException("Unable to parse database properties from database-config.xml. " +
                                   "Oracle driver not found.");
      }
      // For "jdbc:oracle:thin:app/pw@db1:1521:orcl" this is 17, so user is "app" and password
      // "pw".
      int endOfThinIndex = jdbcURL.indexOf(thinStartIndex) + thinStartIndex.length();
      int slashIndex = jdbcURL.indexOf('/', endOfThinIndex + 1);
      int atSignIndex = jdbcURL.indexOf('@', slashIndex + 1);
      props.dbUser = jdbcURL.substring(endOfThinIndex, slashIndex);
      props.dbPassword = originalURL.substring(slashIndex + 1, atSignIndex);

      // The character right after '@' decides the form: '(' means a TNS entry.
      if (jdbcURL.substring(atSignIndex+1,atSignIndex+2).equals("("))
      {
        // JDBC URL points to a TNS Names entry
        props.tnsNames=jdbcURL.substring(atSignIndex+1);

        // Parse out host, port, and service_name from the entry
        int hostIndex = jdbcURL.indexOf("host", atSignIndex);
        int closeParenIndex = jdbcURL.indexOf(')',hostIndex);
        // Adding 5 skips "host" plus one separator character, so "(host=db1)" gives "db1"; the
        // value ends at the next ')'.
        props.dbServer=jdbcURL.substring(hostIndex+5,closeParenIndex);
        int portIndex = jdbcURL.indexOf("port", atSignIndex);
        closeParenIndex = jdbcURL.indexOf(')',portIndex);
        props.dbPort = jdbcURL.substring(portIndex+5,closeParenIndex);
        int serviceNameIndex = jdbcURL.indexOf("service_name", atSignIndex);
        closeParenIndex = jdbcURL.indexOf(')',serviceNameIndex);
        // Adding 13 skips "service_name" (12 characters) plus one separator.
        props.dbName = jdbcURL.substring(serviceNameIndex+13,closeParenIndex);


      }
      else
      {
        int firstColonAfterAtSignIndex = jdbcURL.indexOf(':', atSignIndex + 1);
        int secondColonAfterAtSignIndex = firstColonAfterAtSignIndex < 0 ? -1 : jdbcURL.indexOf(':', firstColonAfterAtSignIndex + 1);
        // Two colons after '@' means form b: "@db1:1521:orcl" gives server db1, port 1521, name
        // orcl.
        if (secondColonAfterAtSignIndex > 0)
        {
          props.dbServer = jdbcURL.substring(atSignIndex + 1, firstColonAfterAtSignIndex);
          props.dbPort = jdbcURL.substring(firstColonAfterAtSignIndex + 1, secondColonAfterAtSignIndex);
          props.dbName = jdbcURL.substring(secondColonAfterAtSignIndex + 1);
        }
        else
        {
          int startOfServer;
          // Skips any slashes after '@', so "@//db1:1521/orcl" and "@db1:1521/orcl" yield the same
          // server. Without a port, "@//db1/orcl" leaves the port unset.
          for (startOfServer = atSignIndex; jdbcURL.charAt(startOfServer + 1) == '/'; startOfServer++);
          int slashAfterAtSignIndex = jdbcURL.indexOf('/', startOfServer + 1);
          props.dbServer = jdbcURL.substring(startOfServer + 1, firstColonAfterAtSignIndex < 0 ? slashAfterAtSignIndex : firstColonAfterAtSignIndex);
          props.dbPort = firstColonAfterAtSignIndex < 0 ? null : jdbcURL.substring(firstColonAfterAtSignIndex + 1, slashAfterAtSignIndex);
          props.dbName = jdbcURL.substring(slashAfterAtSignIndex + 1);
        }
      }
      return props;
    }
    catch (final Exception e){
      // Also wraps the "driver not found" exception above, which becomes the cause.
      throw new RuntimeException("Unable to parse database properties from database-config.xml", e);
    }
  }

  /**
   * Convenience class to parse database props into
   */
  protected static class OracleDBProps
  {
    String dbServer = null;
    String dbName = null;
    String dbUser = null;
    String dbPassword = null;
    String dbPort = null;
    String tnsNames=null;
  }
}
