package com.elnovio.pl.system.database;

import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.PreparedSelectFirstRowByADTValuePairListHandler;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBInstrumentationSupport;
import com.elnovio.pl.system.database.sqlhandler.PreparedSelectStatementHandler;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.typelist.TypeKeyIDResolver;

import gw.datatype.JdbcType;
import gw.entity.IEntityType;
import gw.pl.exception.GWLifecycleException;

import java.util.Date;
import java.util.List;

/**
 * Interface to a database.
 */
public interface Database extends Startable
{
  
	/**
	 * These hold the fixed values 1 and 2 and are shared by every implementation, so callers
	 * comparing against them depend on both values staying distinct.
	 */
	public static final int COLUMN_NAME = 1;
	public static final int TABLE_NAME = 2;
	
	
  /**
   * Returns the current version of the database schema.
   * @return the schema version.
   */
  public String getSchemaVersion();

  /**
   * Returns the database schema name.
   * @return the database schema name.
   */
  public String getSchemaName();

  /**
   * Returns the <code>now</code> value from the database.
   * @return a Date object initialized with the <code>now</code> value.
   */
  public Date getCurrentTimeFromDatabase();

  // DB support classes
  /** @return The general-purpose support class used by code and tools that must access the database. */
  public DBSupport getDBSupport();

  /** @return The support class used by code that must obtain metadata from the database catalog. */
  public DBCatalogSupport getDBCatalogSupport();

  /** @return The support class used by code and tools that must issue DDL against the database. */
  public DBDdlSupport getDBDdlSupport();

  /** 
   * returns the DB statistics support class. Return value is <code>null</code>
   * if database does not support updating statistics.
   * 
   * @return the DB statistics support class, or <code>null</code>
   */
  public com.elnovio.pl.system.database.dbstatistics.DBStatisticsSupport getDBStatisticsSupport();

  /** @return The support class used by code that must access, enable, disable or purge dbms instrumentation tables. */
  public DBInstrumentationSupport getDBInstrumentationSupport();

  /** @return true if {@link #getDBDdlSupport} supports foreign key constraint creation, otherwise false. */
  public boolean createForeignKeyConstraints();

  /** @return database connection pool */
  public ConnectionPool getConnectionPool();

  /** @return The DataModel (i.e. the metadata) for this database. */
  public DataModel getDataModel();

  /** @return The KeyGenerator being used for id generation. */
  public KeyGenerator getKeyGenerator();
  
// SQL direct methods
  
  /**
   * Convenience method to execute a raw SRL <code>SELECT</code> statement that <b>we know</b> will
   * return a single value of type <code>Integer</code>.  The contents of the single column in
   * the single row of the result set is passed back.
   * 
   * @param sqlMask the proposed SQL statement for execution.
   * @return the single value in the result set wrapped into an <code>Integer</code> object, or
   *   <code>null</code> if there is no row in the result set.
   */
  public Integer selectInteger(String sqlMask);

  /**
   * Convenience method to execute a raw SELECT statement that <b>we know</b> will return a single
   * value of type <code>Integer</code>.  The contents of the single column in the single row of
   * the result set is passed back.
   * 
   * @param handler The {@link PreparedSelectFirstRowByADTValuePairListHandler} that will build the SQL statement 
   * for execution using a PreparedStatement
   * @return the single value in the result set wrapped into an <code>Integer</code> object, or
   * <code>null</code> if there is no row in the result set.  
   */
  public Integer selectInteger(PreparedSelectFirstRowByADTValuePairListHandler handler);

  /**
   * Convenience method to execute a raw SRL <code>SELECT</code> statement that <b>we know</b> will
   * return a single value of type <code>String</code>.  The contents of the single column in
   * the single row of the result set is passed back.
   * 
   * @param sqlMask the proposed SQL statement for execution.
   * @return the single value in the result set wrapped into a <code>String</code> object, or
   *   <code>null</code> if there is no row in the result set.
   */
  public String selectString(String sqlMask);

  /**
   * Convenience method to execute a raw SELECT statement that <b>we know</b> will return a single
   * value of type <code>string</code>.  The contents of the single column in the single row of
   * the result set is passed back.
   * 
   * @param handler The {@link PreparedSelectFirstRowByADTValuePairListHandler} that will build the SQL statement 
   * for execution using a PreparedStatement
   * @return the single value in the result set wrapped into a <code>String</code> object, or
   * <code>null</code> if there is no row in the result set.  
   */
  public String selectString(PreparedSelectFirstRowByADTValuePairListHandler handler);

  /**
   * Convenience method to execute a raw SELECT statement that <b>we know</b> will return a single
   * value of type long.  The contents of the single column in the single row of
   * the result set is passed back.
   * 
   * @param sqlMask the proposed SQL statement for execution.
   * @return the single value in the result set wrapped into a <code>Long</code> object, or
   * <code>null</code> if there is no row in the result set.
   */
  public Long selectLong(String sqlMask);

  /**
   * Convenience method to execute a raw SELECT statement that <b>we know</b> will return a single
   * value of type long.  The contents of the single column in the single row of
   * the result set is passed back.
   * 
   * @param handler The {@link PreparedSelectFirstRowByADTValuePairListHandler} that will build the SQL statement for execution
   * using a PreparedStatement
   * @return the single value in the result set wrapped into a <code>Long</code> object, or
   * <code>null</code> if there is no row in the result set.  
   */
  public Long selectLong(PreparedSelectFirstRowByADTValuePairListHandler handler);

  /**
   * Read using the {@link ResultSetHandler}, which provides a callback for an open ResultSet
   * 
   * @param handler The {@link ResultSetHandler} that does the work with the ResultSet
   * @param sqlMask The query
   */
  public void read(ResultSetHandler handler, String sqlMask);

  /**
   * Read using the {@link ResultSetHandler}, which provides a callback for an open ResultSet
   * 
   * @param handler The {@link ResultSetHandler} that does the work with the ResultSet
   * @param selectStatementHandler The {@link PreparedSelectStatementHandler} that will build the SQL statement for execution
   * using a PreparedStatement.
   */  
  public void read(ResultSetHandler handler, PreparedSelectStatementHandler selectStatementHandler);

  /**
   * Generic routine for accumulating the results of a raw SQL query and returning them as one common 
   * Object[] collection.  This is tightly coupled with the resultTypes.length parameter embedded within
   * the given sqlMask text.  Method inspects parameter resultTypes[] to determine what type of data processor
   * to use when parsing results.
   * 
   * @param resultTypes Class references that are used to determine how to parse the results.  Both the sqlMask and
   * the resultTypes[] array length <b>must</b> in synch!  The values for each row in the resultset are then
   * placed into each Object[] slice representing all the values in a row, and the entire List is returned.
   * @param sqlMask The query
   */
  public List<Object[]> read(final Class[] resultTypes, String sqlMask);
  
  /**
   * Same as the Class[] form, but each column is parsed by its JDBC type. The array length must
   * match the number of selected columns, and each row comes back as an Object[] in that column
   * order.
   */
  public List<Object[]> read(final JdbcType[] resultTypes, String sqlMask);

  /**
   * Generic routine for accumulating the results of a raw SQL query and returning them as one common 
   * Object[] collection.  Method inspects parameter javaTypes[] to determine what type of data processor
   * to use when parsing results. This method supports in using PreparedStatements to execute the query.
   * 
   * @param javaTypes JDBC types that are used to determine how to parse the results.  The values for each row in
   * the resultset are placed into each Object[] slice representing all the values in a row, and the entire List is returned.
   * @param selectStatementHandler The {@link PreparedSelectStatementHandler} that will build the SQL statement for execution
   * using a PreparedStatement.
   */
  public List<Object[]> read(final JdbcType[] javaTypes, final PreparedSelectStatementHandler selectStatementHandler);

  /**
   * Returns an array of row lists. The outer javaTypes array and the returned array correspond by
   * position, and each inner type array describes the columns of its list.
   */
  public List<Object[]>[] call(final JdbcType[][] javaTypes, final String sqlMask);


  // Database upgrade
  /**
   * Returns true if the database is upgrading. 
   * @return true if the database is upgrading, false if the database is not upgrading
   */
  public boolean isUpgrading();

  /**
   * Returns true if the database has been upgraded at start-up.
   * @return true if the database was upgraded, false if schema up to date
   */
  public boolean wasUpgraded();

  /**
   * Returns true if shadow database has been fully synced up to the main database.
   * @return true if it is fully synced.
   */
  public boolean areShadowTablesUpToDate();

  /**
   * Reset the reloadable parts of the database implementation.
   * @throws GWLifecycleException if not currently running.
   */
  public void reset() throws GWLifecycleException;

  /**
   * Reports whether the database has finished starting, as part of the Startable lifecycle.
   */
  public boolean isStarted();
  
  /**
   * Reports whether startup is still in progress.
   */
  public boolean isStarting();
  
  /**
   * Reports whether startup began against an empty database.
   */
  public boolean isStartedFromEmptyDB();

	/**
	 * Executes a raw DML statement.
	 * 
	 * @param sqlMask
	 *            the SQL statement to execute. MUST BE A DML statement!
	 * @return number of rows affected
	 */
	public int update(final String sqlMask);

	/**
	 * Deletes all the beans of the given types.
	 * 
	 * @param entityTypes the types of the entities of interest.
	 */
	public void deleteAllBeans(IEntityType[] entityTypes);

	/**
	 * Determines whether this database should be doing any connection caching.
	 * 
	 * @return true if connection caching is appropriate.
	 */
	public boolean shouldCacheConnections();
	
	public TypeKeyIDResolver getTypeKeyIDResolver();
	
  /**
   * Returns true if the database is configured for storing unicode columns (NVARCHAR instead of VARCHAR) 
   * @return true if the database can store unicode columns NVARCHAR(i.e. multi-byte strings).
   */
  public boolean isDatabaseConfiguredForUnicodeColumns();


}
