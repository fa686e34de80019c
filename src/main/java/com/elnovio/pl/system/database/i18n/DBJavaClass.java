package com.elnovio.pl.system.database.i18n;

/**
 * The Java source configured for a database type in the collations file, installed in the
 * database as a Java stored procedure.
 */
public class DBJavaClass {
  private final String _dbJavaClassSource;

  public DBJavaClass(String dbJavaClassSource) {
    _dbJavaClassSource = dbJavaClassSource;
  }

  public String getDbJavaClassSource() {
    return _dbJavaClassSource;
  }
}
