package com.elnovio.pl.system.database.jdbcwrappers;

import com.elnovio.pl.system.logging.PLLoggerCategory;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps one JDBC result set and passes every call straight to it. Only next() and close() add
 * work: next() times each call to the wrapped next(), and close() logs those timings together with
 * the row count.
 */
public class ResultSetWrapper {

  /**
   * Each label begins with a space so that the concatenated log line in close() keeps the values
   * apart, for example "... Num Rows: 3".
   */
  private static final String AVG_NEXT_DURATION = " AvgNextDuration: ";
  private static final String CLOSING_RESULT_SET = "Closing ResultSet: ";
  private static final String FROM_STATEMENT = " From Statement: ";
  private static final String FIRST_NEXT_DURATION = " FirstNextDuration: ";
  private static final String LAST_NEXT_DURATION = " LastNextDuration: ";
  private static final String MAX_NEXT_DURATION = " MaxNextDuration: ";
  private static final String NEXT_DURATION = " NextDuration: ";
  private static final String TOTAL_DURATION = " TotalDuration: ";
  private static final String NUM_ROWS = " Num Rows: ";

  /**
   * Counts only next() calls that returned true. Cursor moves through first(), absolute(),
   * relative() and the like never change it.
   */
  private int _numRows = 0;
  private int _resultSetNumber;
  private long _beginMillis;
  /**
   * The next* fields are milliseconds from System.currentTimeMillis(). A call shorter than one
   * clock tick adds 0, so the sums and the average can read lower than the real time.
   */
  private long _nextMillis;
  /**
   * Stays 0 until next() returns false, so a caller that stops reading early logs an average of 0.
   */
  private long _avgNextMillis;
  private long _firstNextMillis;
  /**
   * Set only by the call to next() that returned false. It stays 0 if the result set is never read
   * to its end.
   */
  private long _lastNextMillis;
  private long _maxNextMillis;

  private Connection _wrappedConnection;
  private ConnectionWrapper _connectionWrapper;

  private ResultSet _baseResultSet;

  private Statement _wrappedStatement;
  private int _statementNumber;


  /**
   * connectionWrapper is dereferenced here, so it must not be null. beginMillis is the start point
   * for the total duration logged by close(), and the creator chooses it, so it can be earlier
   * than the construction of this wrapper.
   */
  public ResultSetWrapper(ConnectionWrapper connectionWrapper, Statement wrappedStatement, int statementNumber, ResultSet baseResultSet, int resultSetNumber, long beginMillis) {
    _connectionWrapper = connectionWrapper;
    _wrappedConnection = connectionWrapper.getWrappedConnection();
    _wrappedStatement = wrappedStatement;
    _baseResultSet = baseResultSet;
    _resultSetNumber = resultSetNumber;
    _beginMillis = beginMillis;
    _statementNumber = statementNumber;
  }

  /**
   * Release this ResultSet's database and JDBC resources.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public void close() throws SQLException {
    // The wrapped result set is closed before anything is logged. If its close throws, the
    // exception propagates and no timing line is written.
    _baseResultSet.close();
    // Measured after the wrapped close, so the total includes the time that close took.
    long durationMillis = System.currentTimeMillis() - _beginMillis;
    // The message is concatenated on every close, whether or not debug logging is enabled for the
    // category.
    PLLoggerCategory.SERVER_DATABASE.debug(CLOSING_RESULT_SET + _resultSetNumber + FROM_STATEMENT + _statementNumber +
        TOTAL_DURATION + durationMillis + NEXT_DURATION + _nextMillis + MAX_NEXT_DURATION + _maxNextMillis +
        FIRST_NEXT_DURATION + _firstNextMillis + LAST_NEXT_DURATION + _lastNextMillis + AVG_NEXT_DURATION + _avgNextMillis +
        NUM_ROWS + _numRows);
  }

  /**
   * Return whether the previous column value was actually SQL NULL.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public boolean wasNull() throws SQLException {
    return _baseResultSet.wasNull();
  }

  /**
   * Get the column as a String.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public String getString(int columnIndex) throws SQLException {
    return _baseResultSet.getString(columnIndex);
  }

  /**
   * Get the column as a boolean.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public boolean getBoolean(int columnIndex) throws SQLException {
    return _baseResultSet.getBoolean(columnIndex);
  }

  /**
   * Get the column as a byte.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public byte getByte(int columnIndex) throws SQLException {
    return _baseResultSet.getByte(columnIndex);
  }

  /**
   * Get the column as a short.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public short getShort(int columnIndex) throws SQLException {
    return _baseResultSet.getShort(columnIndex);
  }

  /**
   * Get the column as an int.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public int getInt(int columnIndex) throws SQLException {
    return _baseResultSet.getInt(columnIndex);
  }

  /**
   * Get the column as a long.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public long getLong(int columnIndex) throws SQLException {
    return _baseResultSet.getLong(columnIndex);
  }

  /**
   * Get the column as a float.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public float getFloat(int columnIndex) throws SQLException {
    return _baseResultSet.getFloat(columnIndex);
  }

  /**
   * Get the column as a double.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public double getDouble(int columnIndex) throws SQLException {
    return _baseResultSet.getDouble(columnIndex);
  }

  /**
   * Get the column as a BigDecimal.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return _baseResultSet.getBigDecimal(columnIndex);
  }

  /**
   * Get the column as a BigDecimal.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    return _baseResultSet.getBigDecimal(columnIndex, scale);
  }

  /**
   * Get the column as a byte array.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public byte[] getBytes(int columnIndex) throws SQLException {
    return _baseResultSet.getBytes(columnIndex);
  }

  /**
   * Get the column as a Date.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Date getDate(int columnIndex) throws SQLException {
    return _baseResultSet.getDate(columnIndex);
  }

  /**
   * Get the column as a Date.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    return _baseResultSet.getDate(columnIndex, cal);
  }

  /**
   * Get the column as a Time.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Time getTime(int columnIndex) throws SQLException {
    return _baseResultSet.getTime(columnIndex);
  }

  /**
   * Get the column as a Time.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    return _baseResultSet.getTime(columnIndex, cal);
  }

  /**
   * Get the column as a Timestamp.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return _baseResultSet.getTimestamp(columnIndex);
  }

  /**
   * Get the column as a Timestamp.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    return _baseResultSet.getTimestamp(columnIndex, cal);
  }

  /**
   * Get the column as a stream of ASCII characters.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public InputStream getAsciiStream(int columnIndex) throws SQLException {
    return _baseResultSet.getAsciiStream(columnIndex);
  }

  /**
   * Get the column as a stream of Unicode characters.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public InputStream getUnicodeStream(int columnIndex) throws SQLException {
    return _baseResultSet.getUnicodeStream(columnIndex);
  }

  /**
   * Get the column as a stream of uninterpreted bytes.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public InputStream getBinaryStream(int columnIndex) throws SQLException {
    return _baseResultSet.getBinaryStream(columnIndex);
  }

  /**
   * Get the column as a character stream.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Reader getCharacterStream(int columnIndex) throws SQLException {
    return _baseResultSet.getCharacterStream(columnIndex);
  }

  /**
   * Get the column as an Object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Object getObject(int columnIndex) throws SQLException {
    return _baseResultSet.getObject(columnIndex);
  }

  /**
   * Get the column as an Object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Object getObject(int columnIndex, Map map) throws SQLException {
    return _baseResultSet.getObject(columnIndex, map);
  }

  /**
   * Get the column as an Array object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Array getArray(int columnIndex) throws SQLException {
    return _baseResultSet.getArray(columnIndex);
  }

  /**
   * Get the column as a Blob object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Blob getBlob(int columnIndex) throws SQLException {
    return _baseResultSet.getBlob(columnIndex);
  }

  /**
   * Get the column as a Clob object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Clob getClob(int columnIndex) throws SQLException {
    return _baseResultSet.getClob(columnIndex);
  }

  /**
   * Get the column as a Ref object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Ref getRef(int columnIndex) throws SQLException {
    return _baseResultSet.getRef(columnIndex);
  }

  /**
   * Get the column as a String.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public String getString(String columnName) throws SQLException {
    return _baseResultSet.getString(columnName);
  }

  /**
   * Get the column as a boolean.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public boolean getBoolean(String columnName) throws SQLException {
    return _baseResultSet.getBoolean(columnName);
  }

  /**
   * Get the column as a byte.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public byte getByte(String columnName) throws SQLException {
    return _baseResultSet.getByte(columnName);
  }

  /**
   * Get the column as a short.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public short getShort(String columnName) throws SQLException {
    return _baseResultSet.getShort(columnName);
  }

  /**
   * Get the column as an int.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public int getInt(String columnName) throws SQLException {
    return _baseResultSet.getInt(columnName);
  }

  /**
   * Get the column as a long.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public long getLong(String columnName) throws SQLException {
    return _baseResultSet.getLong(columnName);
  }

  /**
   * Get the column as a float.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public float getFloat(String columnName) throws SQLException {
    return _baseResultSet.getFloat(columnName);
  }

  /**
   * Get the column as a double.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public double getDouble(String columnName) throws SQLException {
    return _baseResultSet.getDouble(columnName);
  }

  /**
   * Get the column as a BigDecimal.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public BigDecimal getBigDecimal(String columnName) throws SQLException {
    return _baseResultSet.getBigDecimal(columnName);
  }

  /**
   * Get the column as a BigDecimal.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  @SuppressWarnings({"deprecation"})
  public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
    return _baseResultSet.getBigDecimal(columnName, scale);
  }

  /**
   * Get the column as a byte array.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public byte[] getBytes(String columnName) throws SQLException {
    return _baseResultSet.getBytes(columnName);
  }

  /**
   * Get the column as a Date.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Date getDate(String columnName) throws SQLException {
    return _baseResultSet.getDate(columnName);
  }

  /**
   * Get the column as a Date.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Date getDate(String columnName, Calendar cal) throws SQLException {
    return _baseResultSet.getDate(columnName, cal);
  }

  /**
   * Get the column as a Time.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Time getTime(String columnName) throws SQLException {
    return _baseResultSet.getTime(columnName);
  }

  /**
   * Get the column as a Time.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Time getTime(String columnName, Calendar cal) throws SQLException {
    return _baseResultSet.getTime(columnName, cal);
  }

  /**
   * Get the column as a Timestamp.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Timestamp getTimestamp(String columnName) throws SQLException {
    return _baseResultSet.getTimestamp(columnName);
  }

  /**
   * Get the column as a Timestamp.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
    return _baseResultSet.getTimestamp(columnName, cal);
  }

  /**
   * Get the column as a stream of ASCII characters.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public InputStream getAsciiStream(String columnName) throws SQLException {
    return _baseResultSet.getAsciiStream(columnName);
  }

  /**
   * Get the column as a stream of Unicode characters.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  @SuppressWarnings({"deprecation"})
  public InputStream getUnicodeStream(String columnName) throws SQLException {
    return _baseResultSet.getUnicodeStream(columnName);
  }

  /**
   * Get the column as a stream of uninterpreted bytes.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public InputStream getBinaryStream(String columnName) throws SQLException {
    return _baseResultSet.getBinaryStream(columnName);
  }

  /**
   * Get the column as a character stream.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Reader getCharacterStream(String columnName) throws SQLException {
    return _baseResultSet.getCharacterStream(columnName);
  }

  /**
   * Get the column as an Object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Object getObject(String columnName) throws SQLException {
    return _baseResultSet.getObject(columnName);
  }

  /**
   * Get the column as an Object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Object getObject(String columnName, Map map) throws SQLException {
    return _baseResultSet.getObject(columnName, map);
  }

  /**
   * Get the column as an Array object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Array getArray(String columnName) throws SQLException {
    return _baseResultSet.getArray(columnName);
  }

  /**
   * Get the column as a Blob object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Blob getBlob(String columnName) throws SQLException {
    return _baseResultSet.getBlob(columnName);
  }

  /**
   * Get the column as a Clob object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Clob getClob(String columnName) throws SQLException {
    return _baseResultSet.getClob(columnName);
  }

  /**
   * Get the column as a Ref object.
   *
   * @throws SQLException thrown by the wrapped ResultSet.
   */
  public Ref getRef(String columnName) throws SQLException {
    return _baseResultSet.getRef(columnName);
  }


  /**
   * Advances the wrapped cursor and records how long that took. Every call is timed, including the
   * final one that returns false. The result of the wrapped next() is returned unchanged.
   */
  public boolean next() throws SQLException {
    long beginMillis = System.currentTimeMillis();
    boolean next = _baseResultSet.next();
    long endMillis = System.currentTimeMillis();
    long durationMillis = endMillis - beginMillis;
    _nextMillis += durationMillis;
    // This holds on every call until a row has been returned. The first call therefore sets the
    // value, and after a true result the count is no longer 0, so the value stays fixed. If the
    // first call returns false, that single call is also the first duration.
    if (_numRows == 0) {
      _firstNextMillis = durationMillis;
    }
    // Starts at 0, so a maximum is recorded only once some call takes at least one clock tick.
    if (durationMillis > _maxNextMillis) {
      _maxNextMillis = durationMillis;
    }
    if (next) {
      _numRows++;
    } else {
      _lastNextMillis = durationMillis;
      // The divisor counts the closing call that returned false as well as every row. For example,
      // with 3 rows and calls taking 10, 2, 3 and 1 ms, the total is 16 and the average is 16 / 4
      // = 4. Integer division truncates, so 17 / 4 also gives 4. The divisor is never 0 because
      // _numRows is at least 0.
      _avgNextMillis = _nextMillis / (_numRows + 1);
    }
    return next;
  }

  /**
   * previous() and the other cursor moves below are not timed and do not add to the row count.
   * Only next() feeds the figures that close() logs.
   */
  public boolean previous() throws SQLException {
    return _baseResultSet.previous();
  }

  public boolean first() throws SQLException {
    return _baseResultSet.first();
  }

  public boolean last() throws SQLException {
    return _baseResultSet.last();
  }

  public boolean absolute(int row) throws SQLException {
    return _baseResultSet.absolute(row);
  }

  public boolean relative(int rows) throws SQLException {
    return _baseResultSet.relative(rows);
  }

  public void afterLast() throws SQLException {
    _baseResultSet.afterLast();
  }

  public void beforeFirst() throws SQLException {
    _baseResultSet.beforeFirst();
  }

  public void moveToCurrentRow() throws SQLException {
    _baseResultSet.moveToCurrentRow();
  }

  public void moveToInsertRow() throws SQLException {
    _baseResultSet.moveToInsertRow();
  }

  public boolean isFirst() throws SQLException {
    return _baseResultSet.isFirst();
  }

  public boolean isBeforeFirst() throws SQLException {
    return _baseResultSet.isBeforeFirst();
  }

  public boolean isLast() throws SQLException {
    return _baseResultSet.isLast();
  }

  public boolean isAfterLast() throws SQLException {
    return _baseResultSet.isAfterLast();
  }

  public int getRow() throws SQLException {
    return _baseResultSet.getRow();
  }

  /**
   * The update*, insertRow, deleteRow and row-state methods pass straight through with no timing
   * or counting. Whether they succeed depends on the type and concurrency of the wrapped result
   * set.
   */
  public void updateString(int columnIndex, String x) throws SQLException {
    _baseResultSet.updateString(columnIndex, x);
  }

  public void updateBoolean(int columnIndex, boolean x) throws SQLException {
    _baseResultSet.updateBoolean(columnIndex, x);
  }

  public void updateByte(int columnIndex, byte x) throws SQLException {
    _baseResultSet.updateByte(columnIndex, x);
  }

  public void updateShort(int columnIndex, short x) throws SQLException {
    _baseResultSet.updateShort(columnIndex, x);
  }

  public void updateInt(int columnIndex, int x) throws SQLException {
    _baseResultSet.updateInt(columnIndex, x);
  }

  public void updateLong(int columnIndex, long x) throws SQLException {
    _baseResultSet.updateLong(columnIndex, x);
  }

  public void updateFloat(int columnIndex, float x) throws SQLException {
    _baseResultSet.updateFloat(columnIndex, x);
  }

  public void updateDouble(int columnIndex, double x) throws SQLException {
    _baseResultSet.updateDouble(columnIndex, x);
  }

  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
    _baseResultSet.updateBigDecimal(columnIndex, x);
  }

  public void updateBytes(int columnIndex, byte[] x) throws SQLException {
    _baseResultSet.updateBytes(columnIndex, x);
  }

  public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
    _baseResultSet.updateDate(columnIndex, x);
  }

  public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {
    _baseResultSet.updateTime(columnIndex, x);
  }

  public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
    _baseResultSet.updateTimestamp(columnIndex, x);
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
    _baseResultSet.updateAsciiStream(columnIndex, x, length);
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
    _baseResultSet.updateCharacterStream(columnIndex, x, length);
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
    _baseResultSet.updateBinaryStream(columnIndex, x, length);
  }

  public void updateNull(int columnIndex) throws SQLException {
    _baseResultSet.updateNull(columnIndex);
  }

  public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
    _baseResultSet.updateObject(columnIndex, x, scale);
  }

  public void updateObject(int columnIndex, Object x) throws SQLException {
    _baseResultSet.updateObject(columnIndex, x);
  }

  public void updateString(String columnName, String x) throws SQLException {
    _baseResultSet.updateString(columnName, x);
  }

  public void updateBoolean(String columnName, boolean x) throws SQLException {
    _baseResultSet.updateBoolean(columnName, x);
  }

  public void updateByte(String columnName, byte x) throws SQLException {
    _baseResultSet.updateByte(columnName, x);
  }

  public void updateShort(String columnName, short x) throws SQLException {
    _baseResultSet.updateShort(columnName, x);
  }

  public void updateInt(String columnName, int x) throws SQLException {
    _baseResultSet.updateInt(columnName, x);
  }

  public void updateLong(String columnName, long x) throws SQLException {
    _baseResultSet.updateLong(columnName, x);
  }

  public void updateFloat(String columnName, float x) throws SQLException {
    _baseResultSet.updateFloat(columnName, x);
  }

  public void updateDouble(String columnName, double x) throws SQLException {
    _baseResultSet.updateDouble(columnName, x);
  }

  public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
    _baseResultSet.updateBigDecimal(columnName, x);
  }

  public void updateBytes(String columnName, byte[] x) throws SQLException {
    _baseResultSet.updateBytes(columnName, x);
  }

  public void updateDate(String columnName, java.sql.Date x) throws SQLException {
    _baseResultSet.updateDate(columnName, x);
  }

  public void updateTime(String columnName, java.sql.Time x) throws SQLException {
    _baseResultSet.updateTime(columnName, x);
  }

  public void updateTimestamp(String columnName, java.sql.Timestamp x) throws SQLException {
    _baseResultSet.updateTimestamp(columnName, x);
  }

  public void updateAsciiStream(String columnName, java.io.InputStream x, int length) throws SQLException {
    _baseResultSet.updateAsciiStream(columnName, x, length);
  }

  public void updateCharacterStream(String columnName, java.io.Reader x, int length) throws SQLException {
    _baseResultSet.updateCharacterStream(columnName, x, length);
  }

  public void updateBinaryStream(String columnName, java.io.InputStream x, int length) throws SQLException {
    _baseResultSet.updateBinaryStream(columnName, x, length);
  }

  public void updateNull(String columnName) throws SQLException {
    _baseResultSet.updateNull(columnName);
  }

  public void updateObject(String columnName, Object x, int scale) throws SQLException {
    _baseResultSet.updateObject(columnName, x, scale);
  }

  public void updateObject(String columnName, Object x) throws SQLException {
    _baseResultSet.updateObject(columnName, x);
  }

  public void updateRow() throws SQLException {
    _baseResultSet.updateRow();
  }

  public void insertRow() throws SQLException {
    _baseResultSet.insertRow();
  }

  public void deleteRow() throws SQLException {
    _baseResultSet.deleteRow();
  }

  public void cancelRowUpdates() throws SQLException {
    _baseResultSet.cancelRowUpdates();
  }

  public void refreshRow() throws SQLException {
    _baseResultSet.refreshRow();
  }

  public boolean rowUpdated() throws SQLException {
    return _baseResultSet.rowUpdated();
  }

  public boolean rowInserted() throws SQLException {
    return _baseResultSet.rowInserted();
  }

  public boolean rowDeleted() throws SQLException {
    return _baseResultSet.rowDeleted();
  }

  public int getType() throws SQLException {
    return _baseResultSet.getType();
  }

  public int getConcurrency() throws SQLException {
    return _baseResultSet.getConcurrency();
  }

  /**
   * Returns the statement given at construction, not the one the wrapped result set reports.
   * Callers therefore get back the same statement object they used to create this wrapper.
   */
  public Statement getStatement() throws SQLException {
    return _wrappedStatement;
  }

  public String getCursorName() throws SQLException {
    return _baseResultSet.getCursorName();
  }

  public int getFetchDirection() throws SQLException {
    return _baseResultSet.getFetchDirection();
  }

  public void setFetchDirection(int direction) throws SQLException {
    _baseResultSet.setFetchDirection(direction);
  }

  public int getFetchSize() throws SQLException {
    return _baseResultSet.getFetchSize();
  }

  public void setFetchSize(int rows) throws SQLException {
    _baseResultSet.setFetchSize(rows);
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    return _baseResultSet.getMetaData();
  }

  public SQLWarning getWarnings() throws SQLException {
    return _baseResultSet.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    _baseResultSet.clearWarnings();
  }

  public int findColumn(String columnName) throws SQLException {
    return _baseResultSet.findColumn(columnName);
  }
}
