package com.elnovio.pl.system.database.query.impl;

import gw.datatype.IDataType;

/**
 * Per-database switches the query builder reads while generating SQL: how values are bound, how
 * LIKE is handled, and the size limits behind in-list chunking.
 */
public interface DBQuerySupport {

  /**
   * The three ints below are the only values getParameterSupportControlValue may return. Callers
   * compare them as plain ints, so each must stay distinct.
   */
  int FORCE_INLINE_VALUES = 0;
  int FORCE_PREPARED_VALUES = 1;
  int USE_CODE_VALUES = 2;
  
  /**
   * Return if the database is case sensitive
   */
  boolean dbIsCaseSensitive();

  /**
   * Escape special characters for use in a LIKE SQL clause
   * @param clause untrusted string
   * @param escape optional escape character
   */
  String escapeForLikeClause(String clause, String escape);

  /**
   * Return the max size to create an in list
   */
  int getMaxInListSize();

  /**
   * Wrap the given select sql statement so that it is queried using in list chunking.
   *
   * @param sql the sql to wrap
   * @param queryCap the query cap to use during chunking
   * @param inlineVarMax maximum number of values to inline before using prepared values
   */
  void wrapQueryWithChunking(SQLDataHolder sql, int queryCap, int inlineVarMax);

  /**
   * Return if the underlying database supports SQL statement chunking
   * @return true if the DB supports SQL statement chunking using the in(?) constraint
   */
  boolean doesDBSupportQueryChunking();

  /**
   * Build a SQL string for parameterized values
   *
   * @param dataType the data type of the parameter
   */
  String getSQLParameterString(IDataType dataType);

  /**
   * Build a SQL string for an value that should be inlined
   *
   * @param value the value to inline
   * @param dataType the data type of the value
   */
  String getSQLInlineString(Object value, IDataType dataType);

  /**
   * Return if parameters or inline values are supported for SELECT querys
   * @return one of FORCE_INLINE_VALUES FORCE_PREPARED_VALUES USE_CODE_VALUES
   */
  int getParameterSupportControlValue();

  /**
   * Return whether parameters should be forced for LIKE clauses.
   */
  boolean forceParameterForLike();

  /**
   * Return whether or not to use parameters with non-select DML statements.
   */
  boolean useParametersForNonSelectDML();

   /**
   * Return whether or not like statement should be converted into a <= < => > search or not.
   */
  boolean convertLikeToLessThanGreaterThanSearch();

   /**
   * Return whether or not to add "is not null" to a comparison on nullable columns or not.
   */
  boolean addIsNotNullForComparisonOnNullableColumns();

  /**
   * Returns whether or not select statements that involve join tables are required to have
   * SELECT distinct clause.
   */
  boolean requiresSelectInJoinTables();

  /**
   * Returns the maximum number of entities priror to chunking in entity query returning list of entities.
   * @return the size of the threshold for chunking an entity
   */
  int getViewEntityDirectQueryThreshold();

  /**
   * Returns the maximum chunk size that will be used for query chunking
   * @return the chunk size 
   */
  int getMaxChunkSize();

  /**
   * Returns the maximum number of bind variables that can be used in a 
   * single query (used to do chunking on entity's for data retrieval)
   */
  int getMaxNumberOfBindVariables();

  /**
   * Return whether or not denorm search values should be pre-fetched.
   */
  boolean prefetchDenormSearchValues();
}
