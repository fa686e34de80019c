package com.elnovio.pl.system.database.connection;

/**
 * A statement run on each new database connection to set up the session, with an optional query
 * that checks whether the setting already holds (it returns 1 if so).
 */
public class ConnectionInitializationStatement
{
  private final String _setStmt;
  private final String _checkStmt;
  private final String _description;

  /**
   * @param setStmt the statement that sets the session up
   * @param checkStmt a query returning 1 when the setting already holds, or null
   * @param description what the statement does, for logs
   */
  public ConnectionInitializationStatement( String setStmt, String checkStmt, String description )
  {
    _setStmt = setStmt;
    _checkStmt = checkStmt;
    _description = description;
  }

  public String getSetStmt()
  {
    return _setStmt;
  }

  public String getCheckStmt()
  {
    return _checkStmt;
  }

  public String getDescription()
  {
    return _description;
  }

  @Override
  public String toString()
  {
    return _description + ": " + _setStmt;
  }
}
