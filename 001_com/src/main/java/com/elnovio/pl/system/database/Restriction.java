package com.elnovio.pl.system.database;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.gosu.entity.tl.StringCriterionMode;

import gw.api.database.Range;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;

/**
 * A database query restriction. The restriction is represented internally as an expression
 * tree of boolean expressions.
 */
public interface Restriction {

  /**
   * Adds a "compare two columns" condition to this querydb for a cross-table join.
   *
   * @param column             The EntityPropertyInfo for the owner column.
   * @param operator      Operator, either equals or not equals. Behavior is undefined if
   *                      another operator is specified.
   * @param othercolumn   The EntityPropertyInfo for the non-owner column.
   * @param targetQueryObject The target query object.
   */
  public void compareColumns( IEntityPropertyInfo column, Relop operator, IEntityPropertyInfo othercolumn, TableObject targetQueryObject);

  /**
   * Adds an "equals" condition to this querydb.
   *
   * @param column         The column path.
   * @param desiredValue    The desired value (parameterized in the SQL).
   *
   * @param falseIfConstant If true and the value is a constant such as "true" OR "false"
   *                        the comparison will be done as "1=1" or "1=0" rather than the
   *                        desired column compare. Note: this won't work for NULL values.
   */
  public void compareEquals(IQueryColumn column,
                             Object desiredValue,
                             boolean falseIfConstant);


  /**
   * Adds a compare condition to this querydb. If the desired value is constant (such as
   * "true" or something that can be evaluated to a constant) the comparison will be done
   * without a parameter (as "1=1" or "1=0" rather than the desired compare).
   * @param column         The column path.
   * @param operator        The desired Relop.
   * @param desiredValue    The desired value (parameterized in the SQL).
   * @param falseIfConstant If true and the value is a constant such as "true" OR "false"
   *                        the comparison will be done as "1=1" or "1=0" rather than the
   *                        desired column compare. Note: this won't work for NULL values.
   */
  public void compare(TableObjectColumn column,
                      Relop operator,
                      Object desiredValue,
                      boolean falseIfConstant);

  /**
   * Adds a compare condition to this querydb. If the desired value is constant (such as
   * "true" or something that can be evaluated to a constant) the comparison will be done
   * without a parameter (as "1=1" or "1=0" rather than the desired compare).
   * @param column         The column path.
   * @param relop           The desired Relop.
   * @param desiredValue    The desired value (parameterized in the SQL).
   * @param falseIfConstant If true and the value is a constant such as "true" OR "false"
   *                        the comparison will be done as "1=1" or "1=0" rather than the
   *                        desired column compare. Note: this won't work for NULL values.
   */
  public void compare(IQueryColumn column,
                      Relop relop,
                      Object desiredValue,
                      boolean falseIfConstant );

  /**
   * Adds a compareBetween condition to this querydb. If the desired values are constant
   * (such as "true" or something that can be evaluated to a constant) the comparison will
   * be done without a parameter (as "1=1" or "1=0" rather than the desired compare).
   *
   * @param column    The column path.
   * @param valueLow  The desired value (parameterized in the SQL).
   * @param valueHigh The desired value (parameterized in the SQL).
   * @param inclusive If true then in_between (inclusive) is the sql term for this
   *                  operation. Otherwise, it will be &amp;gt;= &amp;&amp; &amp;lt;=. If the desired values are constant
   *                  (such as "true" or something that can be evaluated to a constant) the comparison will
   *                  be done without a parameter (as "1=1" or "1=0" rather than the desired compare).
   *                  <p/>
   *                  Don't pass null values, they can't participate in equality and in_between
   *                  comparisons operators like this under SQL semantics.
   */
  public void compareBetween( IQueryColumn column, Object valueLow, Object valueHigh, boolean inclusive );

  /**
   * Adds a "BETWEEN" restriction to this querydb. If the desired values are constant
   * (such as "true" or something that can be evaluated to a constant) the comparison will
   * be done without a parameter (as "1=1" or "1=0" rather than the desired compare).
   *
   * @param column          The column path.
   * @param range           The range of values, which defines the low and high values to compare with
   * @param falseIfConstant If true and the value is a constant such as "true" OR "false"
   *                        the comparison will be done as "1=1" or "1=0" rather than the
   */
  void compareRange( IQueryColumn column,
                     Range range,
                     boolean falseIfConstant );

  /**
   * Adds a "starts with" condition to this querydb.
   * @param column            The column path.
   * @param caseInsensitive   Whether or not to perform a case-insensitive compare.
   * @param desiredValue      The desired value.
   * @param ignoreSQLSettings If true, assume the bean table has a "uniqueidx" column that can
   *                          be used for the `starts with` when inCaseSensitiveContains is false
   */
  public void compareStartsWith( IQueryablePropertyInfo column, String desiredValue, boolean caseInsensitive, boolean ignoreSQLSettings );

  /**
   * Adds a case-insensitive "equals" condition to this querydb.
   * @param column             The column path.
   * @param value              The desired value (parameterized in the SQL). If null,
   *                           no restriction is added. If empty, the value is blank.
   * @param falseIfConstant If true and the value is a constant such as "true" OR "false"
   *                            the comparison will be done as "1=1" or "1=0" rather than the
   */
  public void compareEqualsIgnoreCase(IEntityPropertyInfo column, String value, boolean falseIfConstant);

  /**
   * Adds a "contains" condition to this querydb.
   * @param column            The column path.
   * @param caseInsensitive   Whether or not to perform a case-insensitive compare.
   * @param desiredValue      The desired value.
   * @param ignoreSQLSettings If true, assume the bean table has a "uniqueidx" column that can
   *                          be used for the contains when inCaseSensitiveContains is false
   */
  public void compareContains( IQueryablePropertyInfo column, String desiredValue, boolean caseInsensitive, boolean ignoreSQLSettings );

  /**
   * Adds a string compare condition to this querydb.
   * @param column          The column path.
   * @param desiredValue    The desired value (parameterized in the SQL).
   * @param caseInsensitive If true, search ignoring case.
   * @param ignoreSQLSettings If true, ignore the inCaseSensitiveContains setting in SQL.properties
   *                          and use "x LIKE y" rather than "uniqueidx LIKE y" if contains is
   *                          specified. Care should be taken when setting this to false -- it need
   *                          not break anything, but it will degrade performance if set false
   *                          without some form of complementary indexing support.
   */
  public void compareStrings(IQueryablePropertyInfo column, String desiredValue, StringCriterionMode mode, boolean caseInsensitive, boolean ignoreSQLSettings);

  /**
   * Adds an "in-clause" condition to this querydb. In-Clause comparing a column to a set
   * of values. Can convert into a bunch of 'or's, a series of queries that use equals, or
   * a real query "in ()".
   * An array of unreplicated values is specified. These get converted to two lists: a long
   * list and a short list and restrictions are added using this information.
   * @param column            The column path.
   * @param desiredValueArray An array of desired values (parameterized in the SQLOR put
   *                          into multiple queries as a series of OR'd equals statements).
   *                          Values must be unique and unreplicated.
   */
  public void compareValueListWithInClause(IQueryablePropertyInfo column, Object[] desiredValueArray);

  /**
   * Adds an "not in-clause" condition to this querydb.
   * @param column            The column path.
   * @param desiredValueArray An array of desired values (parameterized in the SQL OR put
   *                          into multiple queries as a series of OR'd equals statements).
   *                          Values must be unique and unreplicated.
   */
  public void compareValueListWithNotInClause(IQueryablePropertyInfo column, Object[] desiredValueArray);

  /**
   * Creates an OR restriction, automatically attached to this query.
   * @return  The OR restriction, linked into this query.
   */
  public Restriction createOrRestriction();

  /**
   * Creates an AND restriction, automatically attached to this query.
   * @return  The AND restriction, linked into this query.
   */
  public Restriction createAndRestriction();



  /**
   * Gets whether the findback is set to include retired records.
   * @return Whether the findback is set to include retired records.
   */
  public boolean getFindRetiredBeans();

  /**
   * Sets whether the findback is set to include retired records.
   * @param findRetiredBeans Whether the findback is to include retired records.
   */
  public void setFindRetiredBeans(boolean findRetiredBeans);

  /**
   * Gets whether the findback is set to include temporary branches. It pairs with
   * setFindTemporaryBranches.
   */
  public boolean getFindTemporaryBranches();

  /**
   * Sets whether the findback is set to include temporary branches.
   *
   * @param findTemporaryBranches Whether the findback is to include temporary branches.
   */
  public void setFindTemporaryBranches(boolean findTemporaryBranches);

  /**
   * Performs a where constraint that the specified column (the foreign key) to exist in
   * the primary key column of the supplied query.
   * @param column        The columnname that references the table from based on the query.
   *                      The ColumnInfo in the supplied Query must be the Query's primary
   *                      key or this call will fail. For example, if the passed in query
   *                      defines a query against personvo, then this supplied column must be the personid.
   * @param subselectQuery The sub-query that contains query clauses previously defined.
   */
  void joinQueryAsSubselect( IEntityPropertyInfo column, Query subselectQuery);

  /**
   * Performs a where constraint that the specified column (primary key) to exist in
   * the specified foreign key column of the supplied query.
   * @param primaryKeyColumn  The primary key column for this query table.
   * @param foreignKeyColumn  The column that appears in the subselect query.
   *                          The ColumnInfo in the supplied Query must be the Query's primary
   * @param subQuery          The sub-query that contains query clauses previously defined.
   */
  void joinQueryAsSubselect( final IQueryColumn primaryKeyColumn, final IQueryColumn foreignKeyColumn, Query subQuery );

  /**
   * See joinQueryAsSubselect, NOT EXISTS can be used for subselecting to remove rows.
   * @param column   The columnname that references the table from based on the query.
   *                 The ColumnInfo in the supplied Query must be the Query's primary
   *                 For example, if the passed in query defines a query against
   *                 personvo, then this supplied column must be the personid.
   * @param existsQuery  The subselect query that you do not want it to return true for.
   */
  void joinQueryAsNotExistsSubselect( IEntityPropertyInfo column, Query existsQuery );

  /**
   * Performs a where constraint that the specified column (the primary key) to exist in
   * the specified foreign key column of the supplied query. NOT EXISTS can be used for subselecting
   * to remove rows.
   *
   * @param primaryKey The primary key column for this query table.
   * @param foreignKeyColumn The column that appears in the subselect query.
   *                      The ColumnInfo in the supplied Query must be the Query's primary
   *                      key or this call will fail. For example, if the passed in query
   *                      defines a query against AdminPreferencesVO, then this supplied column
   *                      must be the adminpreferencesid key column.
   * @param subQuery The subselect query that you do not want it to return true for.
   */
  void joinQueryAsNotExistsSubselect( final IQueryColumn primaryKey, final IQueryColumn foreignKeyColumn, Query subQuery );

  /**
   * Creates a restriction such that a query restricted by this restriction has only rows whose primary key exists in
   * the specified TableObjectColumn column of the child table.
   * @param column The TableObjectColumn in the child table which corresponds to the primary table's primary key.
   * @return The subselect WHERE/EXISTS table object
   */
  TableObject reverseJoinThroughSubquery( final IEntityPropertyInfo column );

  /**
   * Creates a restriction such that a query restricted by this restriction has only rows whose primary key exists in
   * the specified TableObjectColumn column of the child table.
   * @param primaryColumnToJoinTo  The column of the primary table to be references in the subselect query
   * @param childForeignColumnToJoinFrom The column in the child table which is filtered to values in the
   * primaryColumnToJoinTo column.
   * @return The subselect WHERE/EXISTS table object
   */
  TableObject reverseJoinThroughSubquery(final IQueryColumn primaryColumnToJoinTo, final IQueryColumn childForeignColumnToJoinFrom );

  /**
   * WHERE NOT EXISTS.
   * Creates a restriction such that a query restricted by this restriction has only rows whose primary key does not
   * exist in the specified TableObjectColumn column of the child table.
   * @param column The TableObjectColumn in the child table which corresponds to the primary table's primary key.
   * @return The subselect WHERE/EXISTS table object
   */
  TableObject antiReverseJoinThroughSubquery( final IEntityPropertyInfo column );

  /**
   * WHERE NOT EXISTS.
   * Creates a restriction such that a query restricted by this restriction has only rows whose primary key does not
   * exist in the specified TableObjectColumn column of the child table.
   * @param primaryColumnToJoinTo The column of the primary table to be references in the subselect query
   * @param childForeignColumnToJoinFrom The column in the child table which is filtered to values in the
   * primaryColumnToJoinTo column.
   * @return The subselect WHERE/EXISTS table object
   */
  TableObject antiReverseJoinThroughSubquery(final IQueryColumn primaryColumnToJoinTo, final IQueryColumn childForeignColumnToJoinFrom );
}
