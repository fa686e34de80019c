package com.elnovio.pl.system.database.directaccess;

import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.database.sqlhandler.PreparedStatementHandler;

import gw.datatype.GWJdbcType;

import java.util.List;

/**
 * This is the lowest level of database access, which has access to the database resources directly, without interacting
 * with the Entity domain or the global modifying Transaction and DatabaseSession machinery.
 *
 * The read methods do not modify the database.  From the Java standpoint, they don't modify the state of the object
 * under normal operation. (Obviously, they fail if they can't contact the database.)
 *
 */
public interface DatabaseAccessor {
  /**
   * Executes a SQL query that returns an Integer.
   */
  Integer selectInteger(String sql);

  /**
   * Prepared-handler form of selectInteger(String). The standard implementation turns the String
   * form into this one with an empty parameter list, so both share one execution path and any bind
   * values travel in the handler. The query runs on a connection reserved for read-only use.
   */
  Integer selectInteger(PreparedSelectFirstRowByADTValuePairListHandler pssh);

  /**
   * Executes a SQL query that returns a String.
   */
  String selectString(String sql);

  /**
   * Prepared-handler form of selectString(String), built the same way: the String form wraps its
   * SQL in a handler with no bind parameters and delegates here. Use this overload when the query
   * needs bound values rather than values written into the SQL text.
   */
  String selectString(PreparedSelectFirstRowByADTValuePairListHandler pssh);

  /**
   * Executes a SQL query that returns a Long.
   */
  Long selectLong(String sql);

  /**
   * Prepared-handler form of selectLong(String). As with the Integer and String variants, the
   * String overload only supplies an empty parameter list and delegates here.
   */
  Long selectLong(PreparedSelectFirstRowByADTValuePairListHandler pssh);

  /**
   * Executes a SQL query using the given result set handler.
   */
  void read(ResultSetHandler rsHandler, String sql);

  /**
   * Executes a SQL query using the given result set handler.
   */
  void read(ResultSetHandler rsHandler, PreparedSelectStatementHandler stmtHandler);


  /**
   * Executes a SQL query that returns rows of result types defined by the types parameter.
   * <p/>
   * The type determines what type of search is performed on the database. It can return more than one array entry but
   * each entry is considered a separate parameter.
   * <p/>
   * For example, if the type is defined with four Java Types String[]{GWJdbcType.ByteArray_TYPE,
   * GWJdbcType.ByteArray_TYPE, GWJdbcType.ByteArray_TYPE, GWJdbcType.ByteArray_TYPE}; then four byte arrays are
   * returned and must read back in the same order as they are requested. Each type assigned to an entry in the
   * Java/JDBC types array will assign a getXXXX method. This method will check if SQL value is null is creates the
   * correct Java type depending on the type assigned in the array. The conversion is automatic and generally results in
   * the same Object being created as when it was originally written to the database. So if GWJdbcType.Date_TYPE
   * is assigned to type, java.sql.Types.Date is returned in the result array. There are differences in types assigned
   * to a getXXXX. Java/JDBC Type and the Java type of the Object returned in the results array. See the documentation
   * on the type and specific JDBC driver be used to retrieve the correct result. Parameters: types - types of
   * resulting values. sql - sql string to execute. Returns: List of results where each entry is an array of types
   * defined by the incoming string[] types
   */
  List<Object[]> read(Class[] types, String sql);

  /*
      * Executes a SQL query that returns rows of result types defined by the types parameter.
      * The type determines what type of search is performed on the database.
      * It can return more than one array entry but each entry is considered a separate parameter.
      *  For example, if the type is defined with four Java Types
      * String []{GWJdbcType.ByteArray_TYPE, GWJdbcType.ByteArray_TYPE, GWJdbcType.ByteArray_TYPE, GWJdbcType.ByteArray_TYPE};
      * then four byte arrays are returned and must read back in the same order as they are requested. Each type assigned
      * to an entry in the Java/JDBC types array will assign a getXXXX method. This method will check if SQL value is null
      * is creates the correct Java type depending on the type assigned in the array. The conversion is automatic and
      * generally results in the same Object being created as when it was originally written to the database. So if
      * GWJdbcType.Date_TYPE is assigned to type, java.sql.Types.Date is returned in the result array. There are differences in types assigned to
      * a getXXXX. Java/JDBC Type and the Java type of the Object returned in the results array. See the documentation on the type
      * and specific JDBC driver be used to retrieve the correct result.
      * @param types types of resulting values.
      * @param sql sql string to execute.
      * @return List of results where each entry is an array of types defined by the incoming string[] types
  */
  List<Object[]> read(GWJdbcType[] types, String sql);

  /**
   * Prepared-handler form of read(GWJdbcType[], String). Each returned Object[] holds one value
   * per entry of types, in the same order, so callers index results by the position of the type
   * they asked for. Unlike the String overload, the statement text and bind values come from the
   * handler.
   */
  List<Object[]> read(GWJdbcType[] types, PreparedSelectStatementHandler pssh);

  /*
    * Executes a stored procedure with the given sql and returns one result list per given array of types.
  */
  List<Object[]>[] call(GWJdbcType[][] types, String sql);

  /**
   * Runs the given dictionary query and returns its rows.
   */
  List<DictionaryQueryRow> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder);

  /**
   * Runs the given dictionary query and returns its rows, built by the given row maker.
   */
  <R extends DictionaryQueryRow> List<R> readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder, DictionaryQueryRowMaker<R> rowMaker);

  /**
   * Runs the given dictionary query using the given result set handler.
   */
  void readDictionary(DictionaryQueryBuilder dictionaryQueryBuilder, ResultSetHandler resultSetHandler);

  /**
   * Run the given SQL statement, in its own transaction.
   * This method can be used to run statement that won't run in the primary data source, such as database management
   * system calls that change the db or alter the db.  It shall NOT be used to change data in the db.
   * @param sqlString
   * @param useCallableStatement - CallableStatement is used when system calls such as rename
   *                             database, reorg table etc. get called. DML instead uses "normal"
   *                             prepared statement, which is enough.
   * @return - number of rows updated or deleted, or 0 in the case of other statements
   */
  int executeSingleStatementTransaction(String sqlString, boolean useCallableStatement);

  /**
   * This method can be used to run Stored Procedures, or other Database Interface Calls that do not actually change the
   * database.  It shall NOT be used to change data in the database.  This method
   * runs within the current context, which is typically within a transaction being applied to the database.
   *
   * @param sqlString Callable Statement using JDBC notation (always enclosed in {})
   * @param resultSetHandlers If the sql string will return one or more result sets, one handler should be provided for
   *                          each, in the order they will be returned by the statement.  Otherwise, no handlers can be
   *                          provided.
   * @return the result of the update count or -1 if there is no update count.
   */
  int executeStoredProcedure(String sqlString, ResultSetHandler<?>... resultSetHandlers);

  /**
   * Executes the given SQL statement in the context of the current transaction.
   * Note: Escape processing for JDBC escape sequences in the SQL string stays enabled.
   */
  int update(String sql);

  /**
   * Maps the given SQL statements to {@link #update(String)} and returns the result, in the same order as the input.
   */
  List<Integer> update(List<String> updates);

  /**
   * Executes the given Statement handler in the context of the current transaction.
   */
  int update(PreparedStatementHandler statementHandler);

  /**
   * Executes the given SQL statement in the context of the current transaction using the given flag
   * to control escape processing for JDBC escape sequences.
   */
  int update(String sql, boolean disableEscapeProcessing);
}
