package com.elnovio.pl.system.database.directaccess;

import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedUpdateStatementHandler;

import gw.datatype.GWJdbcType;

import java.util.List;

/**
 * Contract for running SQL directly against the database, outside the entity layer. Each overload
 * that takes a plain SQL string runs it with an empty bind list, so any "?" in the text has no
 * value supplied. Literals must therefore be written into the string or expressed as JDBC escape
 * sequences. The handler overloads carry their own bind values. The selectInteger, selectString
 * and selectLong methods expect at most one row and fail when more come back. The read and call
 * methods load every row into memory with no paging, so they suit only small result sets. The
 * readDictionary methods return untyped DictionaryQueryRow objects keyed by column label, for
 * tables that entities do not map. The update overloads return affected row counts. The list form
 * runs its statements one by one in list order.
 */
public interface DatabaseAccessor {
  /**
   * Executes the select statement and returns its single Integer result. Bind variables are not allowed. Use raw
   * strings or JDBC escape sequences.
   * @param sql A SQL select statement.
   * @return The sole result of the query. No caching is applied.
   * @throws RuntimeException If the query returns multiple rows.
   */
  Integer selectInteger(String sql);

  /**
   * Executes the select statement handler and returns its single Integer result.
   * @param pssh The handler.
   * @return The sole result of the query. No caching is applied.
   * @throws RuntimeException If the query returns multiple rows.
   */
  Integer selectInteger(PreparedSelectFirstRowByADTValuePairListHandler pssh);

  /**
   * Executes the select statement and returns its single String result. Bind variables are not allowed. Use raw
   * strings or JDBC escape sequences.
   * @param sql A SQL select statement.
   * @return The sole result of the query. No caching is applied.
   * @throws RuntimeException If the query returns multiple rows.
   */
  String selectString(String sql);

  /**
   * Executes the select statement handler and returns its single String result.
   * @param pssh The handler.
   * @return The sole result of the query. No caching is applied.
   * @throws RuntimeException If the query returns multiple rows.
   */
  String selectString(PreparedSelectFirstRowByADTValuePairListHandler pssh);

  /**
   * Executes the select statement and returns its single Long result. Bind variables are not allowed. Use raw
   * strings or JDBC escape sequences.
   * @param sql A SQL select statement.
   * @return The sole result of the query. No caching is applied.
   * @throws RuntimeException If the query returns multiple rows.
   */
  Long selectLong(String sql);

  /**
   * Executes the select statement handler and returns its single Long result.
   * @param pssh The handler.
   * @return The sole result of the query. No caching is applied.
   * @throws RuntimeException If the query returns multiple rows.
   */
  Long selectLong(PreparedSelectFirstRowByADTValuePairListHandler pssh);

  /**
   * Executes the select statement and places the ResultSet into the handler. This method <b>does not handle
   * pagination</b>. Use only for queries that are known to return a small number of results. This is the version of
   * <code>read()</code> without bind variables. Use raw strings or JDBC escape sequences.
   * @param rsHandler A handler where the result set will be placed.
   * @param sql A SQL select statement.
   * @throws RuntimeException Propagated from <code>rsHandler</code>.
   */
  void read(ResultSetHandler rsHandler, String sql);

  /**
   * Executes the select statement and places the ResultSet into the handler. This method <b>does not handle
   * pagination</b>. Use only for queries that are known to return a small number of results.
   * @param rsHandler A handler where the result set will be placed.
   * @param stmtHandler A prepared select statement handler.
   * @throws RuntimeException Propagated from <code>rsHandler</code>.
   */
  void read(ResultSetHandler rsHandler, PreparedSelectStatementHandler stmtHandler);

  /**
   * Executes the select statement and returns a copy of the contents of the ResultSet. This method is designed for
   * queries that return relatively few results. Bind variables are not allowed. Use raw strings or JDBC escape
   * sequences.
   * @param types The Java types of the selected columns, converted to JDBC types.
   * @param sql A SQL select statement.
   * @return The rows of the query.
   */
  List<Object[]> read(Class[] types, String sql);

  /**
   * Executes the select statement and returns a copy of the contents of the ResultSet. This method is designed for
   * queries that return relatively few results. Bind variables are not allowed. Use raw strings or JDBC escape
   * sequences.
   * @param types The JDBC types of the selected columns.
   * @param sql A SQL select statement.
   * @return The rows of the query.
   */
  List<Object[]> read(GWJdbcType[] types, String sql);

  /**
   * Executes the select statement handler and returns a copy of the contents of the ResultSet. This method is
   * designed for queries that return relatively few results.
   * @param types The JDBC types of the selected columns.
   * @param pssh A prepared select statement handler.
   * @return The rows of the query.
   */
  List<Object[]> read(GWJdbcType[] types, PreparedSelectStatementHandler pssh);

  /**
   * Calls the stored procedure and places each ResultSet in the corresponding handler of that type. This method is
   * designed for procedures that may return more than one ResultSet. The returned array of result sets is in the same
   * order as the <code>types</code> array.
   * @param types The JDBC column types of each returned result set.
   * @param sql A SQL stored procedure call.
   * @return The result sets of the procedure.
   */
  List<Object[]>[] call(GWJdbcType[][] types, String sql);

  /**
   * Reads dictionary rows. Dictionary rows are not Elnovio entity rows, but rows corresponding to part of the schema
   * not directly mapped to Elnovio entities. Instances of this class are untyped and a certain amount of conversion
   * is applied to standard types.
   * @param dictionaryQueryBuilder Used to build a select statement.
   * @return A list of rows representing the query results.
   */
  List<DictionaryQueryRow> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder);

  /**
   * Reads dictionary rows. Dictionary rows are not Elnovio entity rows, but rows corresponding to part of the schema
   * not directly mapped to Elnovio entities.
   * @param dictionaryQueryBuilder Used to build a select statement.
   * @param dictionaryQueryRowMaker Used to construct the rows when reading the data.
   * @param <R> The type of row to read.
   * @return A list of rows representing the query results.
   */
  <R extends DictionaryQueryRow> List<R> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder,
                                                        DictionaryQueryRowMaker<R> dictionaryQueryRowMaker);

  /**
   * Executes the select statement built by the dictionary query builder, with its bind variables, and places the
   * ResultSet into the handler.
   * @param dictionaryQueryBuilder A builder used to generate the dictionary query.
   * @param rsHandler A handler where the result set will be placed.
   */
  void readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder, ResultSetHandler rsHandler);

  /**
   * Executes an update statement and returns the number of rows affected by the update statement. Bind variables are
   * not allowed. Use raw strings or JDBC escape sequences.
   * @param sql A SQL update statement.
   * @return The number of rows affected by the update statement.
   */
  int update(String sql);

  /**
   * Executes each statement in turn and returns the affected row counts in the same order.
   * @see DatabaseAccessor#update(String)
   */
  List<Integer> update(List<String> statements);

  /**
   * Executes the update statement handler and returns the number of affected rows.
   * @param statementHandler A prepared update statement handler.
   * @return The number of rows affected by the update statement.
   */
  int update(PreparedUpdateStatementHandler statementHandler);

  /**
   * Executes an update statement and returns the number of rows affected by the update statement. Bind variables are
   * not allowed. Use raw strings or JDBC escape sequences.
   * @param sql A SQL update statement.
   * @param disableEscapeProcessing If true, JDBC escape processing is disabled for the statement.
   * @return The number of rows affected by the update statement.
   */
  int update(String sql, boolean disableEscapeProcessing);

  /**
   * Executes a single statement in its own transaction.
   * @param sql The SQL statement.
   * @param useCallableStatement Tells SQL to use CallableStatement to execute statement.
   * @return The result of the statement execution.
   */
  int executeSingleStatementTransaction(String sql, boolean useCallableStatement);
}
