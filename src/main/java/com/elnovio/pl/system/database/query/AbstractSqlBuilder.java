package com.elnovio.pl.system.database.query;

import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLDebugWrapper;
import com.elnovio.pl.system.database.SimpleParameterDebugWrapper;
import com.elnovio.pl.system.database.sqlhandler.AbstractPreparedStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.util.ArgCheck;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class to support updating the database.
 */
abstract class AbstractSqlBuilder implements SqlBuilder {
  /**
   * @return the number of rows affected by the update.
   */
  public final int execute() {
    // The SQL is built anew on every call, when the handler is constructed, so it reflects the
    // builder's state at that moment.
    ConnectionHandler connection = ConnectionHandlerFactory.getActiveConnection();
    return connection.executeUpdate(createPreparedUpdateStatementHandler());
  }

  /**
   * Subclasses may override this to supply a different handler.
   */
  protected PreparedStatementHandler createPreparedUpdateStatementHandler() {
    return new PreparedUpdateStatementHandlerImpl();
  }

  /**
   * Implementations append the SQL and add exactly one pair for each "?" they emit, in the same
   * order, because prepare binds the pairs by position.
   */
  protected abstract String constructSql(List<ADTValuePair> adtValuePairs);

  protected final class PreparedUpdateStatementHandlerImpl extends AbstractPreparedStatementHandler implements PreparedStatementHandler {

    private final List<ADTValuePair> _adtValuePairs;

    protected PreparedUpdateStatementHandlerImpl() {
      // An empty placeholder is passed because the SQL can only be built once the pair list
      // exists; setSql then replaces it.
      super("");
      final List<ADTValuePair> adtValuePairs = new ArrayList<ADTValuePair>();
      String sql = constructSql(adtValuePairs);
      setSqlStatementText(sql);
      Profiler.peek().setPropertyValue("Sql", sql);

      // make this immutable so we can safely access it outside of the constructor
      _adtValuePairs = Collections.unmodifiableList(adtValuePairs);
    }

    public PreparedStatement prepare(Connection conn) {
      PreparedStatement stmt = null;
      try {
        stmt = conn.prepareStatement(getSqlStatementText());
        // JDBC parameter indexes start at 1, and the n-th pair fills the n-th "?" in _sql.
        int paramIndex = 1;
        for (ADTValuePair adtValuePair : _adtValuePairs) {
          setValue(stmt, paramIndex, adtValuePair.getGWJdbcType(), adtValuePair.getGWJdbcValue());
          paramIndex++;
        }
        return stmt;
      } catch (SQLException sqle) {
        // The statement is closed so it does not leak, and any close failure is ignored so that
        // the original SQLException is the one reported.
        if (stmt != null) {
          try {
            stmt.close();
          } catch (Throwable t) {
            // do nothing
          }
        }
        throw new DBException("Error preparing statement " + getSqlStatementText(), sqle);
      }
    }

    /**
     * Nothing to do here; the row count reaches the caller as the return value of execute.
     */
    public void postExecuteUpdate(int iResultCount) {
    }

    /**
     * Only the values, in bind order; the data types are left out.
     */
    public List getValuesForDebugging() {
      List<ADTValuePair> adtValuePairs = _adtValuePairs;
      ArrayList values = new ArrayList(adtValuePairs.size());
      for (ADTValuePair adtValuePair : adtValuePairs) {
        values.add(adtValuePair.getGWJdbcValue());
      }
      return values;
    }

    public SQLDebugWrapper getSQLDebugWrapper() {
      return new SQLDebugWrapper(getSqlStatementText(), new SimpleParameterDebugWrapper(getValuesForDebugging()));
    }

    /**
     * The pairs bound to the "?" placeholders, in bind order.
     */
    public List<?> getSqlParameterValues() {
      return _adtValuePairs;
    }
  }

  ////////////////////////////////////////////////////////////////////
  // Construct SQL using bind variables                             //
  ////////////////////////////////////////////////////////////////////
  /**
   * Helper method - based on the database's maximum number of bind variables allowed,
   * appends either an SQL bind variable ("?") or a converted literal expression to the string buffer,
   * also adding the bind variable to the provided list as needed.
   *
   * @param buffer        the string buffer to append the expression to
   * @param adtValuePairs the list to add bind variables to as required
   * @param column        the column metadata to use to convert the given value to a literal string
   * @param value         the value to use for the expression
   */
  protected static void maybeUseBindVariable(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs,
                                             QueryTableColumn column, Object value) {
    // A negative maximum means no bind variables at all. Once the list holds the maximum number of
    // pairs, later values are inlined as literals. For example, with a maximum of 2, the third
    // value becomes a literal. With a maximum of 0, every value is a literal.
    int maxNumberOfBindVariables = DatabaseDependencies.getDatabase().getDBSupport().getQuerySupport().getMaxNumberOfBindVariables();
    // Oracle always gets literal values instead of bind variables
    boolean considerValuesAsLiteralStrings = DBType.getCurrentType().isOracle();
    // The limit counts the pairs already in the shared list, so it covers the whole statement, not
    // just this one expression.
    if (considerValuesAsLiteralStrings || maxNumberOfBindVariables < 0 || adtValuePairs.size() >= maxNumberOfBindVariables) {
      buffer.append(column.toSqlLiteral(value));
    } else {
      buffer.append("?");
      adtValuePairs.add(createADTValuePair(column, value));
    }
  }

  /**
   * Helper method - create a ADTValuePair instance from the given column + value.
   *
   * @param column the column to retrieve column metadata from
   * @param value  the value of the pair
   * @return a new instance of an ADTValuePair using the column's metadata and a given value
   */
  private static ADTValuePair createADTValuePair(QueryTableColumn column, Object value) {
    return new ADTValuePair(column.getMetadata().getDataType(), value);
  }

  ////////////////////////////////////////////////////////////////////
  // Column update expression interface + implementations           //
  ////////////////////////////////////////////////////////////////////

  /**
   * Means of assigning expressions to columns to update.
   */
  protected abstract static class ColumnValue implements QueryCompareExpression {
    protected final QueryTableColumn _targetColumn;

    protected ColumnValue(QueryTableColumn column) {
      _targetColumn = column;
    }

    public final QueryTableColumn getTargetColumn() {
      return _targetColumn;
    }

    /**
     * The value is converted using the target column's type.
     */
    protected final void maybeUseBindVariable(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs, Object value) {
      AbstractSqlBuilder.maybeUseBindVariable(buffer, adtValuePairs, getTargetColumn(), value);
    }
  }

  /**
   * Assigns an object to a column to update.
   */
  protected final static class ObjectValue extends ColumnValue {
    private final Object _value;

    public ObjectValue(
            QueryTableColumn column,
            Object value) {
      super(column);
      _value = value;
    }

    public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
      maybeUseBindVariable(buffer, adtValuePairs, _value);
      return buffer;
    }
  }

  /**
   * Assigns the result of a sub-query to a column to update.
   */
  protected final static class SubQuery extends ColumnValue {

    private final QueryBuilder _query;

    public SubQuery(
            QueryTableColumn column,
            QueryBuilder query) {
      super(column);
      _query = query;
    }

    public QueryBuilder getQuery() {
      return _query;
    }

    public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
      // The sub-query is wrapped in parentheses so it can serve as a value, and its own pairs go
      // into the same list, keeping their positions in line with the "?" markers.
      buffer.append("(");
      _query.appendSqlTo(buffer, adtValuePairs);
      buffer.append(")");
      return buffer;
    }
  }

  /**
   * Renders "column + ?" or "column + literal"; the increment is subject to the same bind-variable
   * limit as any other value.
   */
  protected final static class Addition extends ColumnValue {
    private final int _increment;

    public Addition(
            QueryTableColumn column,
            int increment) {
      super(column);
      _increment = increment;
    }

    public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
      buffer.append(getTargetColumn()).append(" + ");
      maybeUseBindVariable(buffer, adtValuePairs, _increment);
      return buffer;
    }
  }

  /**
   * Assigns an expression to a column to update.  Note no conversion is done
   * of the expression from it's type to the target column type, this is
   * the responsibility of the expression.
   */
  protected final static class ExpressionValue extends ColumnValue {

    private final String _expression;

    public ExpressionValue(
            QueryTableColumn column,
            String expression) {
      super(column);
      ArgCheck.nonNull(expression, "expression");
      _expression = expression;

      // can't handle binding sub expressions
      if (expression.contains(" ?")) {
        throw new IllegalArgumentException("Expression cannot contain a bind variable");
      }
    }

    public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
      buffer.append(_expression);
      return buffer;
    }
  }

  /**
   * Assigns a column value to the column to update.
   */
  protected final static class MapColumnValue extends ColumnValue {

    private final QueryTableColumn _sourceColumn;

    public MapColumnValue(
            QueryTableColumn targetColumn,
            QueryTableColumn sourceColumn) {
      super(targetColumn);
      _sourceColumn = sourceColumn;
    }

    public SqlStringBuilder appendSqlTo(SqlStringBuilder buffer, List<ADTValuePair> adtValuePairs) {
      // Only the source column's reference name is emitted, so no value is bound.
      buffer.append(_sourceColumn.getReferenceName());
      return buffer;
    }
  }
}
