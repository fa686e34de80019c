/*
 * Builds one prepared DELETE statement whose WHERE clause comes from a query's primary table
 * restriction. The constructor does all the work up front: it points the query's table alias at
 * the physical table, asks RestrictionBuilder for the clause text and its ordered bind values, and
 * stores both. prepare then binds those values in order to the statement's placeholders.
 * getSQLDebugWrapper exposes the same SQL and values for logging.
 */
package com.elnovio.pl.system.database.entitywriter;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.RestrictionBuilder;
import com.elnovio.pl.system.database.impl.TableObjectImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;
import com.elnovio.pl.system.exception.DBException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Deletes rows by issuing a prepared delete DML statement.
 */
public class DeleteTableWriterPreparedStatementHandler extends AbstractPreparedSelectStatementHandler
    implements PreparedUpdateStatementHandler {
  /**
   * Ordered type/value pairs, one per "?" in the WHERE clause; prepare binds them in list order,
   * so that order must match the placeholders.
   */
  private List _preparedValues;
  private String _sql;
  protected Query _restriction;

  /**
   * Delete statement based on the columns of a restriction object.
   *
   * @param physicalTable the physical table being deleted from
   * @param restriction   the restriction object to perform the delete on
   */
  public DeleteTableWriterPreparedStatementHandler(TableMetadata physicalTable, Query restriction) {
    super("", 1);
    _restriction = restriction;
    ((TableObjectImpl) restriction.getPrimaryTableObject()).setTableAliasOverride(physicalTable.getTableName());
    // Runs after the alias override, so the clause text names the physical table rather than an
    // alias; both casts throw ClassCastException if the query uses other implementations.
    SQLDataHolder sqlClauses = RestrictionBuilder.getSQLClauses(DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport(), (DBRestriction) restriction.getPrimaryTableObject().getRestriction());
    _sql = getDeleteSql(physicalTable, createWhereClause(sqlClauses));
    this.setSql(_sql);
    _preparedValues = sqlClauses.getValues();
  }

  @Override
  public List getValuesForDebugging() {
    return _preparedValues;
  }

  @Override
  public SQLDebugWrapper getSQLDebugWrapper() {
    return new SQLDebugWrapper(_sql,
        new SimpleParameterDebugWrapper(getValuesForDebugging()));
  }

  /**
   * Prepares the delete statement and binds the restriction values.
   */
  public PreparedStatement prepare(Connection conn) {
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(_sql);
      // JDBC parameter indexes start at 1, so the first value binds to the first "?".
      int paramIndex = 1;

      //Additional Columns
      for (Iterator additionalColumnsIt = _preparedValues.iterator(); additionalColumnsIt.hasNext();) {
        ADTValuePair adtValuePair = (ADTValuePair) additionalColumnsIt.next();
        setValue(stmt, paramIndex, adtValuePair.getType(), adtValuePair.getValue());
        paramIndex++;
      }

      return (stmt);
    } catch (SQLException sqle) {
      // Closes the half-prepared statement before rethrowing; a failure while closing is swallowed
      // so the original SQLException stays the cause of the DBException.
      if (stmt != null) {
        try {
          stmt.close();
        } catch (Throwable t) {
          //Ignore
        }
      }
      throw new DBException("Error preparing statement " + _sql, sqle);
    }
  }

  /**
   * Example: table name ORDERS and clause "ID = ?" give "DELETE FROM ORDERS WHERE ID = ?".
   */
  protected static String getDeleteSql(TableMetadata table,
                                       String whereClause) {
    StringBuffer sb = new StringBuffer();

    // build from rest of sql
    sb.append("DELETE FROM ").append(table.getTableName())
        .append(" WHERE ").append(whereClause);

    return sb.toString();
  }

  /**
   * Called from the constructor, so a subclass override runs before that subclass's own fields are
   * initialized.
   */
  protected String createWhereClause(SQLDataHolder sqlClauses) {
    return sqlClauses.getSqlText().toString();
  }

  /**
   * The affected-row count is ignored; nothing is checked or updated after execution.
   */
  public void postExecuteUpdate(int numRows) {
    //NOOP
  }
}
