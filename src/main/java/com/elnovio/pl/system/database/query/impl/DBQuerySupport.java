package com.elnovio.pl.system.database.query.impl;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;

import gw.datatype.IDataType;

/**
 * Interface that defines certain supported functionality of the database
 * interface that should not be exposed to the public API.
 */
public interface DBQuerySupport
{
  /**
   * @return a new database dependent SQLStringBuilderVisitor object.
   */
  public SQLStringBuilderVisitor createSQLStringBuilderVisitor();

  /**
   * @param inputString The string to escape
   * @param escapeChar The escape character
   * @return the database specific escaped String for use as a ? parameter in a LIKE clause
   */
  public String escapeForLikeClause(String inputString, String escapeChar);

  /**
   * @return the database-specific maximum allowed length of a unique list of
   * values that can be in an IN clause, or -1 for no limit
   */
  public int getMaxInListSize();

  /**
   * @return true if the database supports a mechanism for chunking, and false otherwise
   */
  public boolean doesDBSupportQueryChunking();

  /**
   * Converts an object into the appropriate string representation for directly inserting into
   * SQL code.
   *
   * @param obj The Object to convert to a string
   * @param dataType The SQL data type of the constant being converted
   * @return the inline string to use in SQL code
   */
  public String getSQLInlineString(Object obj, IDataType dataType);

  /**
   * @return whether or not we need to add extra clauses for nullable columns in binary expressions that
   * involve a comparison, i.e. "a is not null and b is not null and a < b" rather than "a < b".
   */
  public boolean addIsNotNullForComparisonOnNullableColumns();

  /**
   * For view entity queries, if the number of table sub queries is less than
   * this value then query directly against the denorm view.
   * @return the threshold count.
   */
  public int getViewEntityDirectQueryThreshold();

  /**
   * @return the maximum allowed number of bind variables in a single query
   */
  public int getMaxNumberOfBindVariables();

  /**
   * @return true if rows should be prefetched when there is a denormalization query with searchable values on it
   */
  public boolean prefetchDenormSearchValues();

  /**
   * Whether or not row num limits can be applied to the query, judged on the query and its SQL string.
   * @param query The query to check on
   * @param sql The SQL that will be executed
   * @return if the row num limits can be applied to the query
   */
  public boolean canApplyRowNumLimit(Query query, String sql);

  /**
   * Return a version of the given SQL string which limits the results of the query to the given number.
   *
   * @param sql The SQL to apply the row count limit to
   * @param limit The number of rows to return
   * @return Modified version of the SQL that limits the number of returned rows
   */
  public String getSelectLimitedByRowCount(String sql, int limit);
}
