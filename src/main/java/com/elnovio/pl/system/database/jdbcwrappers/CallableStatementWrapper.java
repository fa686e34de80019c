/*
 * Adapts a driver CallableStatement into the wrapper hierarchy used by
 * ConnectionWrapper.prepareCall. That method hands an instance to JdbcDebugProxy, so calls on the
 * returned CallableStatement reach the public methods here by name and parameter types.
 * Out-parameter registration and every getter forward straight to the driver object with no
 * logging of their own. Execution behaviour is inherited from PreparedStatementWrapper; this class
 * only swaps in callable-specific message prefixes through the overridden string hooks.
 */
package com.elnovio.pl.system.database.jdbcwrappers;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/*
 * Used for debugging - acts as a wrapper for java.sql.Callables -
 * in debug mode, logs all actions performed against the Callables.
 */
public class CallableStatementWrapper
    extends PreparedStatementWrapper
{
  /**
   * Prefixes for the start of each of the four execution kinds; the matching FINISHED_ constants
   * below close each pair, and all eight are reached only through the overrides at the bottom.
   */
  private static final String EXECUTING_CALLABLE_STATEMENT = "Executing Callable Statement: ";
  private static final String EXECUTING_CALLABLE_BATCH = "Executing Callable Batch: ";
  private static final String EXECUTING_CALLABLE_QUERY = "Executing Callable Query: ";
  private static final String EXECUTING_CALLABLE_UPDATE = "Executing Callable Update: ";

  private static final String FINISHED_EXECUTING_CALLABLE_STATEMENT = "Finished Executing Callable Statement: ";
  private static final String FINISHED_EXECUTING_CALLABLE_BATCH = "Finished Executing Callable Batch: ";
  private static final String FINISHED_EXECUTING_CALLABLE_QUERY = "Finished Executing Callable Query: ";
  private static final String FINISHED_EXECUTING_CALLABLE_UPDATE = "Finished Executing Callable Update: ";

  /**
   * Same object handed to the superclass constructor, kept with its CallableStatement type so
   * out-parameter methods can be forwarded without casting; it is set once, in the constructor.
   */
  private CallableStatement _baseCallableStatement;

  /**
   * The statement number comes from the owning connection's counter and the SQL text is the string
   * given to prepareCall; both are passed up to the superclass unchanged.
   */
  public CallableStatementWrapper(ConnectionWrapper connectionWrapper, CallableStatement baseCallableStatement, int callableStatementNumber, String sql)
  {
    super(connectionWrapper, baseCallableStatement, callableStatementNumber, sql);
    _baseCallableStatement = baseCallableStatement;
  }

  /**
   * Under JDBC an OUT parameter must be registered before the statement executes or the getters
   * below cannot read it; registration is forwarded without logging.
   */
  public void registerOutParameter(int parameterIndex, int jdbcType)
      throws SQLException
  {
    _baseCallableStatement.registerOutParameter(parameterIndex, jdbcType);
  }

  /**
   * The scale form matters for NUMERIC and DECIMAL out values, where it sets the digits kept after
   * the decimal point.
   */
  public void registerOutParameter(int parameterIndex, int jdbcType, int scale)
      throws SQLException
  {
    _baseCallableStatement.registerOutParameter(parameterIndex, jdbcType, scale);
  }

  /**
   * Primitive getters such as getInt return 0 or false for an SQL NULL, so callers check this
   * right after a getter to tell a real zero from NULL; it reflects the driver's last read, so it
   * must follow that getter directly.
   */
  public boolean wasNull()
      throws SQLException
  {
    return _baseCallableStatement.wasNull();
  }

  public String getString(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getString(parameterIndex);
  }

  public boolean getBoolean(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getBoolean(parameterIndex);
  }

  public byte getByte(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getByte(parameterIndex);
  }

  public short getShort(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getShort(parameterIndex);
  }

  public int getInt(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getInt(parameterIndex);
  }

  public long getLong(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getLong(parameterIndex);
  }

  public float getFloat(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getFloat(parameterIndex);
  }

  public double getDouble(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getDouble(parameterIndex);
  }


  /**
   * JDBC deprecates this scale-taking form in favour of getBigDecimal(int) further down; both
   * signatures exist here so the proxy can resolve either one.
   */
  public BigDecimal getBigDecimal(int parameterIndex, int scale)
      throws SQLException
  {
    return _baseCallableStatement.getBigDecimal(parameterIndex, scale);
  }

  public byte[] getBytes(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getBytes(parameterIndex);
  }

  public Date getDate(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getDate(parameterIndex);
  }

  public Time getTime(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getTime(parameterIndex);
  }

  public Timestamp getTimestamp(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getTimestamp(parameterIndex);
  }

  public Object getObject(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getObject(parameterIndex);
  }

  public Array getArray(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getArray(parameterIndex);
  }

  public Blob getBlob(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getBlob(parameterIndex);
  }

  public Clob getClob(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getClob(parameterIndex);
  }

  public Ref getRef(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getRef(parameterIndex);
  }

  public BigDecimal getBigDecimal(int parameterIndex)
      throws SQLException
  {
    return _baseCallableStatement.getBigDecimal(parameterIndex);
  }

  public Date getDate(int parameterIndex, Calendar cal)
      throws SQLException
  {
    return _baseCallableStatement.getDate(parameterIndex, cal);
  }

  public Time getTime(int parameterIndex, Calendar cal)
      throws SQLException
  {
    return _baseCallableStatement.getTime(parameterIndex, cal);
  }

  public Timestamp getTimestamp(int parameterIndex, Calendar cal)
      throws SQLException
  {
    return _baseCallableStatement.getTimestamp(parameterIndex, cal);
  }

  /**
   * The map supplies custom type mappings for this one read in place of the connection's type map.
   */
  public Object getObject(int parameterIndex, Map map)
      throws SQLException
  {
    return _baseCallableStatement.getObject(parameterIndex, map);
  }

  /**
   * This form names a user-defined or REF type for the OUT parameter, which sqlType alone does not
   * identify.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName)
      throws SQLException
  {
    _baseCallableStatement.registerOutParameter(parameterIndex, sqlType, typeName);
  }

  /**
   * These overrides return the callable versions of the prefixes for batch, query, plain execute
   * and update, in place of what PreparedStatementWrapper's own versions return.
   */
  @Override
  String getExecutingBatchString()
  {
    return EXECUTING_CALLABLE_BATCH;
  }

  @Override
  String getFinishedExecutingBatchString()
  {
    return FINISHED_EXECUTING_CALLABLE_BATCH;
  }

  @Override
  String getExecutingQueryString()
  {
    return EXECUTING_CALLABLE_QUERY;
  }

  @Override
  String getFinishedExecutingQueryString()
  {
    return FINISHED_EXECUTING_CALLABLE_QUERY;
  }

  @Override
  String getExecutingStatementString()
  {
    return EXECUTING_CALLABLE_STATEMENT;
  }

  @Override
  String getFinishedExecutingStatementString()
  {
    return FINISHED_EXECUTING_CALLABLE_STATEMENT;
  }

  @Override
  String getExecutingUpdateString()
  {
    return EXECUTING_CALLABLE_UPDATE;
  }

  @Override
  String getFinishedExecutingUpdateString()
  {
    return FINISHED_EXECUTING_CALLABLE_UPDATE;
  }

}
