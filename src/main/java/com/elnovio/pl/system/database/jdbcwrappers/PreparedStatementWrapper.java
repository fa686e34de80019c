/*
 * Wraps a JDBC PreparedStatement so that each call goes on to the underlying statement, and logs
 * the SQL text, bound parameter values and elapsed time to the SERVER_DATABASE debug category.
 * Every setter saves a printable form of its value in a map keyed by parameter index, and only
 * then delegates. The execute methods print that map with the SQL before running and print the
 * duration after. A query returns its result set behind a dynamic proxy around a ResultSetWrapper.
 * A counter follows addBatch calls until executeBatch or clearBatch resets it, and saved values
 * last across executions until clearParameters empties them.
 */
package com.elnovio.pl.system.database.jdbcwrappers;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Inherits the statement number, result-set counter and connection wrapper from StatementWrapper,
 * and adds the prepared-statement behaviour: parameter capture and logging that includes the SQL
 * fixed at prepare time.
 */
public class PreparedStatementWrapper extends StatementWrapper
{
  private static final String DURATION = " Duration: ";
  private static final String EXECUTING_PREPARED_BATCH    = "Executing Prepared Batch: ";
  private static final String EXECUTING_PREPARED_QUERY    = "Executing Prepared Query: ";
  private static final String EXECUTING_PREPARED_STATEMENT = "Executing Prepared Statement: ";
  private static final String EXECUTING_PREPARED_UPDATE   = "Executing Prepared Update: ";
  private static final String FINISHED_EXECUTING_PREPARED_BATCH = "Finished Executing Prepared Batch: ";
  private static final String FINISHED_EXECUTING_PREPARED_QUERY = "Finished Executing Prepared Query: ";
  private static final String FINISHED_EXECUTING_PREPARED_STATEMENT = "Finished Executing Prepared Statement: ";
  private static final String FINISHED_EXECUTING_PREPARED_UPDATE = "Finished Executing Prepared Update: ";
  private static final String NUM_PARAMETERS = " Number of Parameters: ";
  private static final String PARAMETER_VALUES = " Values: ";
  private static final String RETURN_CODES = " Return codes: ";
  private static final String SIZE_OF_BATCH = " Number of Elements: ";
  private static final String TEXT = " Text: ";

  // Placeholders logged in place of values that are not printed directly
  private static final String ARRAY_VALUE_STRING = "<ARRAY>";
  private static final String BLOB_VALUE_STRING = "<BLOB>";
  private static final String BYTE_ARRAY_VALUE_STRING = "<BYTE ARRAY>";
  private static final String CLOB_VALUE_STRING = "<CLOB>";
  private static final String INPUT_STREAM_VALUE_STRING = "<INPUT STREAM>";
  private static final String NULL_VALUE_STRING = "<NULL>";
  private static final String OBJECT_VALUE_STRING = "<OBJECT>";
  private static final String READER_VALUE_STRING = "<READER>";
  private static final String REF_VALUE_STRING = "<REF>";
  private static final String URL_VALUE_STRING = "<URL>";

  /**
   * Holds the same object that was handed to the superclass, typed as PreparedStatement so that
   * prepared-only calls need no cast.
   */
  private PreparedStatement _basePreparedStatement;
  /**
   * Counts the addBatch calls since the last executeBatch or clearBatch; it is used only in the
   * log line before a batch runs.
   */
  private int _numElementsInBatch = 0;
  /**
   * The SQL is kept only so that the log lines can show it; it is never sent to the driver from
   * here.
   */
  private String _sql;

  // Parameter index -> logged string value
  Map _parameterValues = new HashMap();


  /**
   * The caller must pass the SQL the base statement was prepared with, because the logs print this
   * string and not anything read back from the driver.
   */
  public PreparedStatementWrapper(ConnectionWrapper connectionWrapper,
                                  PreparedStatement basePreparedStatement,
                                  int preparedStatementNumber,
                                  String sql)
  {
    super(connectionWrapper, basePreparedStatement, preparedStatementNumber);
    _sql = sql;
    _basePreparedStatement = basePreparedStatement;
  }

  public ResultSet executeQuery() throws SQLException
  {
    // The whole message, including the formatted parameter list, is built before debug is called,
    // so getParameterValuesString runs on every execution whatever the log level.
    PLLoggerCategory.SERVER_DATABASE.debug(getExecutingQueryString() + _statementNumber + TEXT + _sql + getParameterValuesString());
    long beginMillis = System.currentTimeMillis();

    // If the driver throws here, the exception propagates with no "finished" line logged and no
    // wrapper created.
    ResultSet baseResultSet = _basePreparedStatement.executeQuery();
    // The end time is kept in a variable because it is also handed to the ResultSetWrapper below.
    long endMillis = System.currentTimeMillis();
    long durationMillis = endMillis - beginMillis;
    PLLoggerCategory.SERVER_DATABASE.debug(getFinishedExecutingQueryString() + _statementNumber + DURATION + durationMillis);

    // The proxy implements only the ResultSet interface, so callers cannot cast the result to
    // ResultSetWrapper. The post-increment gives this result set the current counter value and
    // advances the shared counter for the next one.
    return (ResultSet)
        Proxy.newProxyInstance(getClass().getClassLoader(),
                               new Class[]{ResultSet.class},
                               new JdbcDebugProxy(
                                   new ResultSetWrapper(_connectionWrapper, _basePreparedStatement, _statementNumber, baseResultSet, _resultSetNumber++, endMillis)));
  }

  public int executeUpdate() throws SQLException
  {
    PLLoggerCategory.SERVER_DATABASE.debug(getExecutingUpdateString() + _statementNumber + TEXT + _sql + getParameterValuesString());

    long beginMillis = System.currentTimeMillis();
    int retcode = _basePreparedStatement.executeUpdate();
    long durationMillis = System.currentTimeMillis() - beginMillis;
    // The return value is the driver's update count, logged as the number of rows modified.
    PLLoggerCategory.SERVER_DATABASE.debug(getFinishedExecutingUpdateString() + _statementNumber + DURATION + durationMillis +
                               " Number of Rows Modified: " + retcode);
    return retcode;
  }

  /**
   * Both setNull overloads log the same placeholder whatever the SQL type.
   */
  public void setNull(int parameterIndex, int jdbcType) throws SQLException
  {
    saveParameterValue(parameterIndex, NULL_VALUE_STRING);
    _basePreparedStatement.setNull(parameterIndex, jdbcType);
  }

  public void setNull(int parameterIndex, int jdbcType, String typeName) throws SQLException
  {
    saveParameterValue(parameterIndex, NULL_VALUE_STRING);
    _basePreparedStatement.setNull(parameterIndex, jdbcType, typeName);
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException
  {
    saveParameterValue(parameterIndex, Boolean.toString(x));
    _basePreparedStatement.setBoolean(parameterIndex, x);
  }

  public void setByte(int parameterIndex, byte x) throws SQLException
  {
    saveParameterValue(parameterIndex, Byte.toString(x));
    _basePreparedStatement.setByte(parameterIndex, x);
  }

  public void setShort(int parameterIndex, short x) throws SQLException
  {
    saveParameterValue(parameterIndex, Short.toString(x));
    _basePreparedStatement.setShort(parameterIndex, x);
  }

  public void setInt(int parameterIndex, int x) throws SQLException
  {
    saveParameterValue(parameterIndex, Integer.toString(x));
    _basePreparedStatement.setInt(parameterIndex, x);
  }

  public void setLong(int parameterIndex, long x) throws SQLException
  {
    saveParameterValue(parameterIndex, Long.toString(x));
    _basePreparedStatement.setLong(parameterIndex, x);
  }

  public void setFloat(int parameterIndex, float x) throws SQLException
  {
    saveParameterValue(parameterIndex, Float.toString(x));
    _basePreparedStatement.setFloat(parameterIndex, x);
  }

  public void setDouble(int parameterIndex, double x) throws SQLException
  {
    saveParameterValue(parameterIndex, Double.toString(x));
    _basePreparedStatement.setDouble(parameterIndex, x);
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
  {
    // The null check keeps toString from throwing during logging; the base statement still
    // receives the null.
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setBigDecimal(parameterIndex, x);
  }

  public void setString(int parameterIndex, String x) throws SQLException
  {
    // The string is stored as given, so a null value prints as "null" rather than the placeholder.
    saveParameterValue(parameterIndex, x);
    _basePreparedStatement.setString(parameterIndex, x);
  }

  public void setBytes(int parameterIndex, byte x[]) throws SQLException
  {
    // Raw bytes are never logged, only a placeholder.
    saveParameterValue(parameterIndex, BYTE_ARRAY_VALUE_STRING);
    _basePreparedStatement.setBytes(parameterIndex, x);
  }

  public void setDate(int parameterIndex, Date x) throws SQLException
  {
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setDate(parameterIndex, x);
  }

  public void setTime(int parameterIndex, Time x) throws SQLException
  {
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setTime(parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
  {
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setTimestamp(parameterIndex, x);
  }

  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    // Stream contents are not read for logging, because consuming the stream here would leave
    // nothing for the driver.
    saveParameterValue(parameterIndex, INPUT_STREAM_VALUE_STRING);
    _basePreparedStatement.setAsciiStream(parameterIndex, x, length);
  }

  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    saveParameterValue(parameterIndex, INPUT_STREAM_VALUE_STRING);
    _basePreparedStatement.setUnicodeStream(parameterIndex, x, length);
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
  {
    saveParameterValue(parameterIndex, INPUT_STREAM_VALUE_STRING);
    _basePreparedStatement.setBinaryStream(parameterIndex, x, length);
  }

  /**
   * @see java.sql.PreparedStatement#clearParameters()
   */
  public void clearParameters() throws SQLException
  {
    // Without this clear, values from an earlier execution would stay in the map and show up in
    // the next execution's log.
    _parameterValues.clear();
    _basePreparedStatement.clearParameters();
  }

  public void setArray(int parameterIndex, Array x) throws SQLException
  {
    saveParameterValue(parameterIndex, ARRAY_VALUE_STRING);
    _basePreparedStatement.setArray(parameterIndex, x);
  }

  public void setBlob(int parameterIndex, Blob x) throws SQLException
  {
    saveParameterValue(parameterIndex, BLOB_VALUE_STRING);
    _basePreparedStatement.setBlob(parameterIndex, x);
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
  {
    // Only the declared length is logged; the reader itself is not touched.
    saveParameterValue(parameterIndex, READER_VALUE_STRING + "(length = " + length + ")");
    _basePreparedStatement.setCharacterStream(parameterIndex, reader, length);
  }

  public void setClob(int parameterIndex, Clob x) throws SQLException
  {
    saveParameterValue(parameterIndex, CLOB_VALUE_STRING);
    _basePreparedStatement.setClob(parameterIndex, x);
  }

  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
  {
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setDate(parameterIndex, x, cal);
  }

  public void setRef(int parameterIndex, Ref x) throws SQLException
  {
    saveParameterValue(parameterIndex, REF_VALUE_STRING);
    _basePreparedStatement.setRef(parameterIndex, x);
  }

  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
  {
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setTime(parameterIndex, x, cal);
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
  {
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setTimestamp(parameterIndex, x, cal);
  }

  /**
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
   */
  public void setObject(int parameterIndex, Object x, int targetJdbcType, int scale) throws SQLException
  {
    // Every setObject overload logs the object's toString, so what appears depends entirely on the
    // argument's class.
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setObject(parameterIndex, x, targetJdbcType, scale);
  }

  /**
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
   */
  public void setObject(int parameterIndex, Object x, int targetJdbcType) throws SQLException
  {
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setObject(parameterIndex, x, targetJdbcType);
  }

  /**
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
   */
  public void setObject(int parameterIndex, Object x) throws SQLException
  {
    saveParameterValue(parameterIndex, x == null ? NULL_VALUE_STRING : x.toString());
    _basePreparedStatement.setObject(parameterIndex, x);
}

  /**
   * @see java.sql.PreparedStatement#execute()
   */
  public boolean execute() throws SQLException
  {
    // Logs the same way as executeQuery and executeUpdate; the boolean is the driver's indication
    // of whether a result set was produced.
    PLLoggerCategory.SERVER_DATABASE.debug(getExecutingStatementString() + _statementNumber + TEXT + _sql + getParameterValuesString());

    long beginMillis = System.currentTimeMillis();
    boolean retcode = _basePreparedStatement.execute();
    long durationMillis = System.currentTimeMillis() - beginMillis;
    PLLoggerCategory.SERVER_DATABASE.debug(getFinishedExecutingStatementString() + _statementNumber + DURATION + durationMillis);
    return retcode;
  }



  /**
   * @see java.sql.PreparedStatement#addBatch()
   */
  public void addBatch() throws SQLException
  {
    // The base call comes first, so the counter advances only if the driver accepted the batch
    // entry.
    _basePreparedStatement.addBatch();
    _numElementsInBatch++;
  }

  /**
   * @see java.sql.Statement#clearBatch()
   */
  public void clearBatch() throws SQLException
  {
    // The counter is reset only after the superclass call returns; if that call throws, the old
    // count stays.
    super.clearBatch();
    _numElementsInBatch = 0;
  }

  /**
   * @see java.sql.Statement#executeBatch()
   */
  public int[] executeBatch() throws SQLException
  {
    // Timing starts before the log call, so the duration logged for batches includes the time
    // spent writing the first log line.
    long beginMillis = System.currentTimeMillis();

    // Batches log the element count instead of parameter values, because the map holds only the
    // values of the last set of parameters.
    PLLoggerCategory.SERVER_DATABASE.debug(getExecutingBatchString() + _statementNumber + TEXT + _sql + SIZE_OF_BATCH + _numElementsInBatch);

    // If executeBatch throws, neither the finished line nor the counter reset below happens.
    int[] retcodes = _basePreparedStatement.executeBatch();
    long durationMillis = System.currentTimeMillis() - beginMillis;
    StringBuffer sb = new StringBuffer();
    // Each driver return code goes on its own line; two successful single-row inserts give "\n0:
    // 1\n1: 1".
    for (int index = 0; index < retcodes.length; index++)
    {
      sb.append("\n" + index + ": " + retcodes[index]);
    }
    PLLoggerCategory.SERVER_DATABASE.debug(getFinishedExecutingBatchString() + _statementNumber + DURATION + durationMillis + RETURN_CODES + sb.toString());

    // Resetting here lets the next batch start its count from zero.
    _numElementsInBatch = 0;
    return retcodes;
  }

  /**
   * @see java.sql.PreparedStatement#getMetaData()
   */
  public ResultSetMetaData getMetaData() throws SQLException
  {
    // Passed straight through, with no logging or wrapping.
    return _basePreparedStatement.getMetaData();
  }

  /**
   * The log-prefix getters are package-private and non-static, so the execute methods choose their
   * wording through them and a subclass can change the text without touching those methods.
   */
  String getExecutingBatchString()
  {
    return EXECUTING_PREPARED_BATCH;
  }

  String getFinishedExecutingBatchString()
  {
    return FINISHED_EXECUTING_PREPARED_BATCH;
  }

  String getExecutingQueryString()
  {
    return EXECUTING_PREPARED_QUERY;
  }

  String getFinishedExecutingQueryString()
  {
    return FINISHED_EXECUTING_PREPARED_QUERY;
  }

  String getExecutingStatementString()
  {
    return EXECUTING_PREPARED_STATEMENT;
  }

  String getFinishedExecutingStatementString()
  {
    return FINISHED_EXECUTING_PREPARED_STATEMENT;
  }

  String getExecutingUpdateString()
  {
    return EXECUTING_PREPARED_UPDATE;
  }

  String getFinishedExecutingUpdateString()
  {
    return FINISHED_EXECUTING_PREPARED_UPDATE;
  }

  /**
   * Prints the entries for indices 1 through the map size in order. For example, with indices 1
   * and 2 set it gives " Number of Parameters: 2 Values: \n1: a\n2: b". If only indices 1 and 3
   * are set, the size is 2, so index 2 prints "null" and index 3 is not printed.
   */
  String getParameterValuesString()
  {
    if (_parameterValues.size() == 0)
    {
      // An empty map gives a count of zero and no value list.
      return NUM_PARAMETERS + "0";
    }
    StringBuffer sb = new StringBuffer();
    sb.append(NUM_PARAMETERS).append(_parameterValues.size()).append(PARAMETER_VALUES);

    for (int index = 0; index < _parameterValues.size(); index++)
    {
      // The Integer key equals the one created in saveParameterValue, so the lookup finds the
      // saved value; a missing key prints as "null".
      sb.append("\n").append(index + 1).append(": ").append(_parameterValues.get(new Integer(index + 1)));
    }
    return sb.toString();
  }

  /**
   * Setting the same index again overwrites the earlier entry, so only the latest value is logged.
   */
  void saveParameterValue(int parameterIndex, String parameterValue)
  {
    _parameterValues.put(new Integer(parameterIndex), parameterValue);
  }
}
