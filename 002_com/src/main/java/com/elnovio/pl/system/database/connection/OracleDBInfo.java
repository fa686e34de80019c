/*
 * Pulls server, port, service name, user, password and any TNS descriptor out of an Oracle thin
 * JDBC URL and stores them as properties for later lookup. The parsing lives in the static
 * getDBPropsFromURL, which fills an OracleDBProps; parseDatabaseProperties then copies those
 * values into properties, skipping the port and descriptor when they are absent. The reset-tool
 * system credentials are read from the DBCP pool's configuration.
 */
package com.elnovio.pl.system.database.connection;

import com.elnovio.pl.system.server.config.database.ResetToolParamsXMLNode;

public class OracleDBInfo extends DBInfo {
    public static final String PROPERTY_TNS_NAMES = "oracle.tnsnames";


    /*package*/ OracleDBInfo(IConnectionConfig cxnConfig) {
        super(cxnConfig);
    }

    public String getSystemUsername() {
        // Requires a DBCP pool in the connection config. When that pool has no reset-tool
        // parameters the result is null, and the same holds for the password.
        ResetToolParamsXMLNode resetToolParams = _cxnConfig.getDbcpConnectionPool().getResetToolParams();
        return resetToolParams==null ? null : resetToolParams.getSystemUsername();
    }

    public String getSystemPassword() {
        ResetToolParamsXMLNode resetToolParams = _cxnConfig.getDbcpConnectionPool().getResetToolParams();
        return resetToolParams==null ? null : resetToolParams.getSystemPassword();
    }

    public String getConnectionString() {
        String tnsNames = getProperty(PROPERTY_TNS_NAMES);
        // Gives the full TNS descriptor when the URL used one, else the server host.
        return tnsNames == null ? getDBServer() : tnsNames;
    }

    /**
     * Parses the configured JDBC URL and stores the database properties.
     */
    @Override
    protected void parseDatabaseProperties() {
        // The "host", "port" and "service_name" searches are case-insensitive, while every stored
        // value, including user and password, keeps its original case.
        OracleDBProps props = getDBPropsFromURL(getJdbcUrl());

        // determine the database identifier
        setProperty("db.server", props.dbServer);
        // The port stays unset when the URL names none, as in the //host/service form.
        if (props.dbPort != null) {
            setProperty("db.port", props.dbPort);
        }
        setProperty("db.name", props.dbName);

        // get the username and password
        setProperty("db.user", props.dbUser);
        setProperty("db.password", props.dbPassword);

        // TNS_names for templated database, if necessary
        if (props.tnsNames != null) {
            setProperty(PROPERTY_TNS_NAMES, props.tnsNames);
        }
    }

    protected static OracleDBProps getDBPropsFromURL(String jdbcURL) {
        OracleDBProps props = new OracleDBProps();
        // Keyword searches run on the lower-case copy, and the indices they find are used to cut
        // substrings from the original URL.
        String lowerURL = jdbcURL.toLowerCase();

        try {
            final String thinStartIndex = "jdbc:oracle:thin:";
            if (lowerURL.startsWith(thinStartIndex)) {
                // The prefix is 17 characters. For "jdbc:oracle:thin:scott/tiger@db1:1521:orcl"
                // the user starts at index 17, and the password runs from the slash to the next
                // '@', giving user "scott" and password "tiger".
                int endOfThinIndex = lowerURL.indexOf(thinStartIndex) + thinStartIndex.length(); // This points to beginning of username
                int slashIndex = jdbcURL.indexOf('/', endOfThinIndex + 1);
                int atSignIndex = jdbcURL.indexOf('@', slashIndex + 1);

                props.dbUser = jdbcURL.substring(endOfThinIndex, slashIndex);
                props.dbPassword = jdbcURL.substring(slashIndex + 1, atSignIndex);

                // A '(' right after '@' marks a TNS descriptor. If '@' is the last character, this
                // substring throws and the catch below wraps the error.
                if (jdbcURL.substring(atSignIndex + 1, atSignIndex + 2).equals("(")) {
                    // for Oracle templated databases; host, port and service name are read from the TNS descriptor
                    props.tnsNames = jdbcURL.substring(atSignIndex + 1);
                    // Each value runs from just past "keyword=" to the next ')'. The offsets 5 and
                    // 13 are the lengths of "host=" and "service_name=", so '=' must follow the
                    // keyword directly. For (HOST=h1)(PORT=1521)...(SERVICE_NAME=svc) this gives
                    // h1, 1521 and svc.
                    int hostIndex = lowerURL.indexOf("host", atSignIndex);
                    int closeParenIndex = jdbcURL.indexOf(')', hostIndex);

                    props.dbServer = jdbcURL.substring(hostIndex + 5, closeParenIndex);

                    int portIndex = lowerURL.indexOf("port", atSignIndex);
                    closeParenIndex = jdbcURL.indexOf(')', portIndex);

                    props.dbPort = jdbcURL.substring(portIndex + 5, closeParenIndex);

                    int serviceNameIndex = lowerURL.indexOf("service_name", atSignIndex);

                    closeParenIndex = jdbcURL.indexOf(')', serviceNameIndex);
                    props.dbName = jdbcURL.substring(serviceNameIndex + 13, closeParenIndex);
                } else {

                    int firstColonAfterAtSignIndex = jdbcURL.indexOf(':', atSignIndex + 1);
                    // Stays -1 when there is no colon after '@' at all.
                    int secondColonAfterAtSignIndex = firstColonAfterAtSignIndex < 0 ? -1 : jdbcURL.indexOf(':', firstColonAfterAtSignIndex + 1);

                    // Two colons mean the host:port:sid form; "@db1:1521:orcl" yields server db1,
                    // port 1521 and name orcl.
                    if (secondColonAfterAtSignIndex > 0) {
                        props.dbServer = jdbcURL.substring(atSignIndex + 1, firstColonAfterAtSignIndex);
                        props.dbPort = jdbcURL.substring(firstColonAfterAtSignIndex + 1, secondColonAfterAtSignIndex);
                        props.dbName = jdbcURL.substring(secondColonAfterAtSignIndex + 1);
                    } else {
                        int startOfServer = atSignIndex;
                        // Otherwise the form is [//]host[:port]/service. For example,
                        // "u/p@//h:1521/svc" skips the slashes and gives server h, port 1521, name
                        // svc; "u/p@//h/svc" gives no port.
                        while (jdbcURL.charAt(startOfServer + 1) == '/') {
                            startOfServer++;
                        }

                        // host[:port]/service form
                        int slashAfterAtSignIndex = jdbcURL.indexOf('/', startOfServer + 1);

                        props.dbServer = jdbcURL.substring(startOfServer + 1, firstColonAfterAtSignIndex < 0 ? slashAfterAtSignIndex : firstColonAfterAtSignIndex);
                        props.dbPort = firstColonAfterAtSignIndex < 0 ? null : jdbcURL.substring(firstColonAfterAtSignIndex + 1, slashAfterAtSignIndex);
                        props.dbName = jdbcURL.substring(slashAfterAtSignIndex + 1);
                    }
                }
            } else {
                // This exception is caught just below and wrapped, so callers see the generic
                // message with this one as its cause. Index errors from a malformed URL end up the
                // same way.
                throw new RuntimeException("Unable to parse database properties from database-config.xml. Oracle driver not found.");
            }
            return props;
        } catch (Exception e) {
            throw new RuntimeException("Unable to parse database properties from database-config.xml", e);
        }
    }

    /**
     * A field left null means the URL did not supply that part; parseDatabaseProperties tests
     * dbPort and tnsNames for null.
     */
    protected static class OracleDBProps {
        String dbServer = null;
        String dbName = null;
        String dbUser = null;
        String dbPassword = null;
        String dbPort = null;
        String tnsNames = null;
    }

}
