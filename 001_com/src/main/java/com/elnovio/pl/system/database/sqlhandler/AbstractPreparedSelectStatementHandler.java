package com.elnovio.pl.system.database.sqlhandler;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Abstract helper class to ensure consistent behavior for the Prepared Select
 * Statement Handler subclasses.
 */
public abstract class AbstractPreparedSelectStatementHandler extends AbstractPreparedStatementHandler
    implements PreparedSelectStatementHandler {
  private int _fetchSize;

  /**
   * Construct an AbstractPreparedSelectStatementHandler.
   *
   * @param sql       The sql used to create a prepared statement.
   * @param fetchSize The fetchSize to use when creating the ResultSet.
   */
  public AbstractPreparedSelectStatementHandler(String sql, int fetchSize) {
    super(sql);
    // Cap the fetch size at the maximum the database supports.
    int maxFetchSize = DatabaseDependencies.getDatabase().getDBSupport().getMaxSupportedFetchSize();
    // The requested size is kept when it is at or below the maximum. For example, a request of
    // 5000 against a maximum of 1000 becomes 1000.
    _fetchSize = fetchSize <= maxFetchSize ? fetchSize : maxFetchSize;
  }

  /**
   * Delegate the query execution to the PreparedStatement object.
   *
   * @param ps
   * @return The ResultSet.
   * @throws SQLException
   */
  @Override
  public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
    return ps.executeQuery();
  }

  /**
   * @return True indicating this PreparedSelectStatementHandler may read next
   *         row from ResultSet.
   */
  @Override
  public boolean readNextRow() {
    // This base class always allows the next row to be read.
    return true;
  }

  /**
   * @return The fetch size establish at construction.
   */
  @Override
  public int getFetchSize() {
    return _fetchSize;
  }

  /**
   * @return The default query retry count for a PreparedSelectStatementHandler.
   */
  @Override
  public int getRetryCount() {
    // Select statements get 2 retries.
    return 2;
  }

  public PreparedStatement prepareStatement(Connection connection) {
    PreparedStatement ps = null;
    try {
      // Result sets are always read-only; only the scroll type is left to getResultSetType.
      ps = connection.prepareStatement(_sql, getResultSetType(), ResultSet.CONCUR_READ_ONLY);
      return ps;
    } catch (SQLException e) {
      // If an error occurred closeout the statement.
      if (ps != null) {
        try {
          ps.close();
        } catch (Throwable t) {
          // Ignore
        }
      }
      // The SQLException is wrapped in an unchecked DBException that carries the SQL text.
      throw new DBException("Error preparing statement " + _sql, e);
    }
  }

  /**
   * Defines the ResultSet type to be requested of the DB vendor. Subclasses
   * should override this method to create more specialized ResultSet.TYPE.
   *
   * @return ResultSet.TYPE_FORWARD_ONLY
   */
  protected int getResultSetType() {
    return ResultSet.TYPE_FORWARD_ONLY;
  }
}
