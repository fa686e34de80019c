/*
 * Parses a PostgreSQL JDBC URL into the db.* properties and rejects any URL that breaks the
 * expected form. parseDatabaseProperties first matches the whole URL with URL_PATTERN, then scans
 * its query part with PROPERTIES_PATTERN for user and password. The database name and user must be
 * lowercase and must not be "postgres". A missing port becomes 5432, a missing user becomes the
 * database name, and a missing password is an error.
 */
package com.elnovio.pl.system.database.connection;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.CharMatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostgreSQLDBInfo extends DBInfo {
  public static final String POSTGRESQL_DRIVER_URL_PREFIX = "jdbc:postgresql://";

  private static final String URL_PATTERN_ENGLISH = POSTGRESQL_DRIVER_URL_PREFIX +
      "<host>[:<port>]/<dbname>?user=<user>&password=<password>";

  /**
   * Group 1 is the host, group 3 the optional port digits, group 4 the database name (word
   * characters only) and group 6 the query text after '?'.
   */
  private static final Pattern URL_PATTERN = Pattern.compile(POSTGRESQL_DRIVER_URL_PREFIX + "([\\w\\-.]+)(:(\\d+))?/(\\w+)(\\?(.*))?");
  /**
   * Each value runs up to the next '&', so a pair with an empty value does not match and is
   * skipped.
   */
  private static final Pattern PROPERTIES_PATTERN = Pattern.compile("(\\w+)=([^&]+)");

  private static final String DB_USER_STR = "user";
  private static final String DB_PASSWORD_STR = "password";
  static final String DEFAULT_PORT = "5432";

  @VisibleForTesting
  public PostgreSQLDBInfo() {}

  PostgreSQLDBInfo(final IConnectionConfig cxnConfig) {
    super(cxnConfig);
  }

  @Override
  @SuppressWarnings({"deprecation"})
  protected void parseDatabaseProperties() {
    // Make sure that the JDBC URL matches the expected pattern
    final Matcher mainMatcher = URL_PATTERN.matcher(getJdbcUrl());
    if (!mainMatcher.matches()) {
      throw new RuntimeException("Bad JDBC URL for PostgreSQL: " +
          getJdbcUrl() + ". Expected: " + URL_PATTERN_ENGLISH);
    }

    setProperty("db.urlprefix", POSTGRESQL_DRIVER_URL_PREFIX);
    setProperty("db.server", mainMatcher.group(1));

    // Default the port to the official P/GSQL port of 5432
    String dbPort = mainMatcher.group(3);
    if (dbPort == null) {
      dbPort = DEFAULT_PORT;
    }
    setProperty("db.port", dbPort);

    final String dbName = mainMatcher.group(4);
    verifyAllLowerCase("DBName", dbName);
    verifyNotEqualToPostgres(dbName);
    setProperty("db.name", dbName);

    final String rest = mainMatcher.group(6);
    // With no '?' in the URL, group 6 is null, so nothing is found and the password check below
    // throws.
    final Matcher restMatcher = PROPERTIES_PATTERN.matcher(rest == null ? "" : rest);
    boolean foundUser = false;
    boolean foundPassword = false;
    // Query names other than user and password are ignored.
    while (restMatcher.find()) {
      final String propName = restMatcher.group(1);
      final String propValue = restMatcher.group(2);

      if (propName.equals(DB_USER_STR)) {
        foundUser = true;
        verifyAllLowerCase("DBUser", propValue);
        verifyNotEqualToPostgres(propValue);
        setProperty("db.user", propValue);
      } else if (propName.equals(DB_PASSWORD_STR)) {
        foundPassword = true;
        setProperty("db.password", propValue);
      }
    }
    if (!foundPassword) {
      throw new RuntimeException("Bad JDBC URL for PostgreSQL: " + getJdbcUrl() +
          ": did not find '" + DB_PASSWORD_STR + "'. Expected: " + URL_PATTERN_ENGLISH);
    }

    // After the main matcher and the properties matcher: if the user wasn't specified, default it to the dbName
    if (!foundUser) {
      setProperty("db.user", dbName);
    }
  }

  private void verifyAllLowerCase(final String propName, final String propValue) {
    if (!CharMatcher.JAVA_UPPER_CASE.matchesNoneOf(propValue)) {
      throw new RuntimeException("Bad JDBC URL for PostgreSQL: " + getJdbcUrl() + ": "
          + propName + " must be lowercase. Expected: " + URL_PATTERN_ENGLISH);
    }
  }

  private void verifyNotEqualToPostgres(final String propValue) {
    if ("postgres".equals(propValue)) {
      throw new RuntimeException("Bad JDBC URL for PostgreSQL: " + getJdbcUrl() +
          ": do not use the value \"postgres\" for your database or your connection.");
    }
  }

}
