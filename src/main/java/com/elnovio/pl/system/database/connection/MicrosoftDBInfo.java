package com.elnovio.pl.system.database.connection;

import com.elnovio.util.Assert;

public class MicrosoftDBInfo extends DBInfo {
    MicrosoftDBInfo(final IConnectionConfig cxnConfig) {
        super(cxnConfig);
    }

    @Override
    protected void parseDatabaseProperties() {
        final String mssql2005Driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        final String jTDSDriver = "net.sourceforge.jtds.jdbc.Driver";
        final String mssql2005DriverUrlPrefix = "jdbc:sqlserver://";
        final String jTDSDriverUrlPrefix = "jdbc:jtds:sqlserver://";
        final String dbNameStr = "databasename=";
        final String dbUserStr = "user=";
        final String dbPasswordStr = "password=";
        String dbServer = null;
        String dbName = null;
        String dbUser = null;
        String dbPassword = null;
        String dbPort = null;
        String dbUrlPrefix = null;
        String dbDriver = null;
        // jdbcURL="jdbc:sqlserver://server:1433;databasename=database;user=dbUser;password=dbPassword"
        try {
            // Indexes are searched in the lower-cased URL, values are taken from the original one
            final String originalJdbcURL = getJdbcUrl();
            String jdbcURL = originalJdbcURL.toLowerCase();
            int serverEnd = -1;
            int dbNameIndex = -1;
            int dbUserIndex = -1;
            int dbPasswordIndex = -1;
            // indexOf, not startsWith, is used, so the prefix is found anywhere in the URL. The
            // Microsoft prefix is tried first, and only when it is absent is the jTDS prefix
            // tried.
            int urlStart = jdbcURL.indexOf(mssql2005DriverUrlPrefix);
            if (-1 != urlStart) {
                // MS SQL Server 2005
                dbUrlPrefix = mssql2005DriverUrlPrefix;
                dbDriver = mssql2005Driver;
                urlStart += mssql2005DriverUrlPrefix.length();
                serverEnd = jdbcURL.indexOf(':', urlStart);
                if (-1 == serverEnd) {
                    // Without a ':' the host runs to the first ';'; if there is no ';' either,
                    // substring gets -1 and throws, which is rewrapped below.
                    dbPort = "1433";  // default value
                    serverEnd = jdbcURL.indexOf(';', urlStart);
                    dbServer = originalJdbcURL.substring(urlStart, serverEnd);
                } else {
                    dbServer = originalJdbcURL.substring(urlStart, serverEnd);
                    int portEnd = jdbcURL.indexOf(';', urlStart);
                    if (-1 == portEnd) {
                        portEnd = originalJdbcURL.length();
                    }
                    dbPort = originalJdbcURL.substring(serverEnd + 1, portEnd);
                    serverEnd = portEnd;
                }
                dbNameIndex = jdbcURL.indexOf(dbNameStr, serverEnd);
                // If databasename= is missing, the name becomes "" and dbNameEnd stays at
                // serverEnd, so the user search starts right after the host and port.
                int dbNameEnd = serverEnd;
                if (-1 != dbNameIndex) {
                    dbNameIndex += dbNameStr.length();
                    dbNameEnd = jdbcURL.indexOf(';', dbNameIndex);
                    if (-1 == dbNameEnd) {
                        dbNameEnd = originalJdbcURL.length();
                    }
                    dbName = originalJdbcURL.substring(dbNameIndex, dbNameEnd);
                } else {
                    dbName = "";
                }

                // Each value runs from just after its key to the next ';' or to the end of the
                // URL. The password search starts after the user value.
                dbUserIndex = jdbcURL.indexOf(dbUserStr, dbNameEnd) + dbUserStr.length();
                int dbUserEnd = jdbcURL.indexOf(';', dbUserIndex);
                if (-1 == dbUserEnd) {
                    dbUserEnd = originalJdbcURL.length();
                }
                dbUser = originalJdbcURL.substring(dbUserIndex, dbUserEnd);
                dbPasswordIndex = jdbcURL.indexOf(dbPasswordStr, dbUserEnd);
                if (dbPasswordIndex != -1) {
                    dbPasswordIndex += dbPasswordStr.length();
                    final int passwordEndIndex = jdbcURL.indexOf(';', dbPasswordIndex);
                    if (-1 == passwordEndIndex) {
                        dbPassword = originalJdbcURL.substring(dbPasswordIndex, originalJdbcURL.length());
                    } else {
                        dbPassword = originalJdbcURL.substring(dbPasswordIndex, passwordEndIndex);
                    }
                } else {
                     dbPassword = "";
                }
            } else {
                // Try JTDS
                urlStart = jdbcURL.indexOf(jTDSDriverUrlPrefix);
                if (-1 != urlStart) {
                    dbUrlPrefix = jTDSDriverUrlPrefix;
                    dbDriver = jTDSDriver;

                    urlStart += jTDSDriverUrlPrefix.length();
                    serverEnd = jdbcURL.indexOf(':', urlStart);
                    if (-1 == serverEnd) {
                        dbPort = "1433";  // default value
                        // In jTDS URLs without a port, the host ends at '/' instead of ';'.
                        serverEnd = jdbcURL.indexOf('/', urlStart);
                        dbServer = originalJdbcURL.substring(urlStart, serverEnd);
                    } else {
                        dbServer = originalJdbcURL.substring(urlStart, serverEnd);
                        int portEnd = jdbcURL.indexOf('/', urlStart);
                        if (-1 == portEnd) {
                            portEnd = originalJdbcURL.length();
                        }
                        dbPort = originalJdbcURL.substring(serverEnd + 1, portEnd);
                        serverEnd = portEnd;
                    }
                    dbNameIndex = serverEnd + 1;
                    int dbNameEnd = jdbcURL.indexOf(';', dbNameIndex);
                    if (-1 == dbNameEnd) {
                        dbNameEnd = originalJdbcURL.length();
                    }
                    dbName = originalJdbcURL.substring(dbNameIndex, dbNameEnd);
                    dbUserIndex = jdbcURL.indexOf(dbUserStr, dbNameEnd) + dbUserStr.length();
                    int dbUserEnd = jdbcURL.indexOf(';', dbUserIndex);
                    if (-1 == dbUserEnd) {
                        dbUserEnd = originalJdbcURL.length();
                    }
                    dbUser = originalJdbcURL.substring(dbUserIndex, dbUserEnd);
                    dbPasswordIndex = jdbcURL.indexOf(dbPasswordStr, dbUserEnd);
                    if (dbPasswordIndex != -1) {
                        dbPasswordIndex += dbPasswordStr.length();
                        int passwordEndIndex = jdbcURL.indexOf(';', dbPasswordIndex);
                        if (-1 == passwordEndIndex) {
                            dbPassword = originalJdbcURL.substring(dbPasswordIndex, originalJdbcURL.length());
                        } else {
                            dbPassword = originalJdbcURL.substring(dbPasswordIndex, passwordEndIndex);
                        }
                    } else {
                        dbPassword = "";
                    }
                } else {
                    // Reached when neither supported prefix occurs in the URL.
                    Assert.check("Not a supported SQL Server driver");
                }
            }
            // All seven properties are written only after parsing finishes, so an exception
            // earlier leaves none of them set by this call.
            setProperty("db.urlprefix", dbUrlPrefix);
            setProperty("db.port", dbPort);
            setProperty("db.server", dbServer);
            setProperty("db.name", dbName);
            setProperty("db.user", dbUser);
            setProperty("db.password", dbPassword);
            setProperty("db.driver", dbDriver);
        } catch (Exception e) {
            throw new RuntimeException("Unable to parse database properties from config.xml", e);
        }
    }

    /**
     * Replaces only the stored server; the other db.* values parsed from the URL stay as they are.
     */
    public void setDBServer(final String serverName) {
        setProperty("db.server", serverName);
    }
}
