package com.elnovio.pl.system.database;

/**
 * A query run against each connection at startup to check the database is set up as needed; it
 * passes when it returns 1.
 */
public class DBStartupSQLCheck
{
  private final String _dbStartupCheckSql;
  private final String _dbStartupCheckDescription;

  /**
   * @param dbStartupCheckSql a query returning 1 when the check passes
   * @param dbStartupCheckDescription what is wrong when it does not, for the log
   */
  public DBStartupSQLCheck( String dbStartupCheckSql, String dbStartupCheckDescription )
  {
    _dbStartupCheckSql = dbStartupCheckSql;
    _dbStartupCheckDescription = dbStartupCheckDescription;
  }

  public String getDbStartupCheckSql()
  {
    return _dbStartupCheckSql;
  }

  public String getDbStartupCheckDescription()
  {
    return _dbStartupCheckDescription;
  }
}
