package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * Restrictions define the conditions for a query. This class provides functions
 * to create basic restrictions as well as conjunctions (which act as subclauses).
 * This class extends the IQueryBuilder class and allows the user to add additional
 * tables to the query as well as create subselects.
 */
@PublishInGosu
public class Restriction<T extends KeyableBean> implements IQueryBuilder<T> {
  /**
   * A Restriction holds no conditions of its own. Conditions go into the shared DBRestriction,
   * table-level calls go to _origTable, and query-level calls go to _origQuery. Calls on any
   * wrapper over the same objects therefore change the same query.
   */
  private final Query<T> _origQuery;
  private final Table<T> _origTable;
  private final DBRestriction _dbRestriction;

  /**
   * This constructor is not meant to used directly by Gosu users who instead
   * recieve a reference to an existing restriction. This constructor is only
   * used internally.
   *
   * @param origQuery
   * @param origTable
   * @param dbRestriction
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  Restriction(Query<T> origQuery, Table<T> origTable, DBRestriction dbRestriction) {
    _origQuery = origQuery;
    _origTable = origTable;
    _dbRestriction = dbRestriction;
  }

  /**
   * The object type of the main type of this query.
   */
  @Override
  public IEntityType getEntityType() {
    return _dbRestriction.getBeanType();
  }

  /**
   * Adds the specified restriction to the restriction. This can be used in a fluent fashion for easy of reading:
   * <p/>
   * <code>accountQuery.and(\ rst -> rst.compare(Account#BillingPrecedence, Equals, 10).compare(Account#BillingPrecedence, Equals, 15))</code>
   * <p/>
   * Caution: This method should be used judiciously.
   * Since the Restriction class adds the restriction to the query immediately, it can be very confusing to get what you want if the restrictions on the query are getting overly nested.
   *
   * @param exp A BooleanExpression
   * @return this restriction
   */
  @Override
  public Restriction<T> and(BooleanExpression<T> exp) {
    // The expression gets a new AndRestriction over this same DBRestriction, so its conditions are
    // added to the query while execute runs. The method returns this restriction, not the nested
    // one, so a chained call after and() lands at the outer level.
    exp.execute(new AndRestriction<>(_origQuery, _origTable, getDbRestriction()));
    return this;
  }

  /**
   * Adds the specified restriction to the restriction. This can be used in a fluent fashion for easy of reading:
   * <p/>
   * Caution: This method should be used judiciously.
   * Since the Restriction class adds the restriction to the query immediately, it can be very confusing to get what you want if the restrictions on the query are getting overly nested.
   *
   * @param exp A BooleanExpression
   * @return this restriction
   */
  @Override
  public Restriction<T> or(BooleanExpression<T> exp) {
    // Same pattern as and(), with an OrRestriction as the nested grouping. Conditions the
    // expression adds go straight into the shared DBRestriction.
    exp.execute(new OrRestriction<>(_origQuery, _origTable, getDbRestriction()));
    return this;
  }

  /**
   * Returned restrictions also allow the retired parameter on the SQL query
   * to be set. By default, retired is not selected.
   */
  @Override
  public Table<T> withFindRetired(boolean shouldFind) {
    // The flag is set on the original table, not on this restriction. It applies to the whole
    // table even when called inside an and/or block. The Table is returned, so a fluent chain
    // switches from Restriction to Table here.
    return _origTable.withFindRetired(shouldFind);
  }
  
  @Override
  public Table<T> withFindTemporaryBranches(boolean shouldFind) {
    return _origTable.withFindTemporaryBranches(shouldFind);
  }

  /**
   * Returns the having clause object to the user to allow the user to include a having clause
   * in a query.
   */
  @Override
  public Restriction<T> having() {
    // Returns a separate Restriction over the table's having clause. Conditions added to it do not
    // nest under this restriction.
    return _origTable.having();
  }

  /**
   * Joins another table to the current query. The column must be in either the top level table
   * or the join table.
   *
   * @param column
   */
  @Override
  public Table<T> join(ILinkPropertyInfo column) {
    // The join always starts from the original table, however deeply this restriction is nested in
    // and/or blocks.
    return _origTable.join(column);
  }

  /**
   * Joins another table to the current query. This uses an outer join. The column must be in
   * either the top level table or the join table.
   *
   * @param column
   */
  @Override
  public Table<T> outerJoin(ILinkPropertyInfo column) {
    return _origTable.outerJoin(column);
  }

  /**
   * Creates a join with a subquery using an inline view. If you need to restrict a query beyond
   * what is possible with just the where clauses available with a regular query, using an inline view
   * will do this.
   *
   * @param columnInThisTable
   * @param inlineViewQuery
   * @param columnInOtherTable must be in the inlineViewQuery table object (the primary table).
   */
  @Override
  public Table<T> inlineView(IEntityPropertyInfo columnInThisTable, Query inlineViewQuery, IEntityPropertyInfo columnInOtherTable) {
    return _origTable.inlineView(columnInThisTable, inlineViewQuery, columnInOtherTable);
  }

  /**
   * Casts this table to a different subtype of the root type. The table must be initialized
   * with : to pass in the current type.
   */
  @Override
  public Table<T> cast(IEntityType subtype) {
    return _origTable.cast(subtype);
  }

  /**
   * Returns a reference to the specified column.
   */
  @Override
  public ColumnRef getColumnRef(IEntityPropertyInfo column) {
    return _origTable.getColumnRef(column);
  }
  
  /**
   * Returns a reference to the specified DB Function. DB functions can be used
   * to find what is the maximum value for a column (DBFunction.max(column))
   * or for specialized DB functions (different one for each supported DB, DBFunction.<DBTypeName>(column)).
   */
  @Override
  public ColumnRef getColumnRef(DBFunction column) {
    return _origTable.getColumnRef(column);
  }

  /**
   * This returns a table object for use with the old query methods. This function
   * is not meant to be used by users in Gosu. This method only exists to allow
   * users to pass a Table object into an old style query.
   */
  @Override
  public TableObject getOldTableObjectObject() {
    return _origTable.getOldTableObjectObject();
  }

  /**
   * If this is set to true, the system will log the SQL executed on stdout.
   */
  @Override
  public Query<T> withLogSQL(boolean logSQL) {
    // This is a query-wide setting and returns the Query, so the fluent chain leaves the
    // restriction.
    return _origQuery.withLogSQL(logSQL);
  }

  /**
   * If this is set to true, the SQL generated will ensure only unique results are returned.
   * Setting this to true in conjunction with the select(column) will result in 1 row per
   * unique column selected.
   */
  @Override
  public Query<T> withDistinct(boolean distinct) {
    return _origQuery.withDistinct(distinct);
  }

  @Override
  public IQueryBeanResult<T> select() {
    return _origQuery.select();
  }

  @Override
  public boolean isLogSQL() {
    return _origQuery.isLogSQL();
  }

  /**
   * The raw query is not meant to be used directly.
   */
  @Override
  @gw.lang.Deprecated("This method returns an object internal to implementation. Please do not use.")
  public QueryImpl getRawQuery() {
    return _origQuery.getRawQuery();
  }

  /**
   * This is used by the Database Console only. It will set the root
   * name of the query, which is used in the display of the query results.
   */
  @Override
  public void setRootName(String rootName) {
    _origQuery.setRootName(rootName);
  }

  /**
   * Returns a grouping query that will return the intersection of the passed in query and this one.
   *
   * @param intersectQuery
   */
  @Override
  public GroupingQuery<T> intersect(IQuery<T> intersectQuery) {
    return _origQuery.intersect(intersectQuery);

  }

  /**
   * Returns a grouping query that will return the union of the passed in query and this one.
   *
   * @param unionQuery
   */
  @Override
  public GroupingQuery<T> union(IQuery<T> unionQuery) {
    return _origQuery.union(unionQuery);
  }

  @Override
  public Restriction<T> compare(IQueryablePropertyInfo column, Relop op, Object value) {
    // The value may be a plain value, a ColumnRef or a DBFunction. convertValue turns the last two
    // into column references, so the comparison is column-to-column rather than against a literal.
    getDbRestriction().compare(column, op.toDBRelop(), convertValue(value), true);
    return this;
  }

  @Override
  public Restriction<T> compare(DBFunction column, Relop op, Object value) {
    getDbRestriction().compare(column.getSQLFunction(), op.toDBRelop(), convertValue(value), true);
    return this;
  }

  @Override
  public Restriction<T> compare(ColumnRef column, Relop op, Object value) {
    getDbRestriction().compare(column.getQueryRef(), op.toDBRelop(), convertValue(value), true);
    return this;
  }

  @Override
  public Restriction<T> compare(IQueryablePropertyInfo column, Range range) {
    getDbRestriction().compareRange(column, range, true);
    return this;
  }

  @Override
  public Restriction<T> compare(DBFunction column, Range range) {
    getDbRestriction().compareRange(column.getSQLFunction(), range, true);
    return this;
  }

  @Override
  public Restriction<T> between(IQueryablePropertyInfo column, Object startValue, Object endValue) {
    getDbRestriction().compareBetween(column, convertValue(startValue), convertValue(endValue), true);
    return this;
  }

  @Override
  public Restriction<T> between(DBFunction column, Object startValue, Object endValue) {
    getDbRestriction().compareBetween(column.getSQLFunction(), convertValue(startValue), convertValue(endValue), true);
    return this;
  }

  @Override
  public Restriction<T> compareIn(IQueryablePropertyInfo column, Object... values) {
    // The values go through unchanged. Unlike compare and between, a ColumnRef or DBFunction in
    // the list is not turned into a column reference.
    getDbRestriction().compareValueListWithInClause(column, (Object[]) values);
    return this;
  }

  @Override
  public Restriction<T> compareIn(IQueryablePropertyInfo column, List<?> values) {
    // A null list throws NullPointerException here, before anything is added to the restriction.
    getDbRestriction().compareValueListWithInClause(column, values.toArray());
    return this;
  }

  @Override
  public Restriction<T> compareNotIn(IQueryablePropertyInfo column, Object... values) {
    getDbRestriction().compareValueListWithNotInClause(column, (Object[]) values);
    return this;
  }

  @Override
  public Restriction<T> compareNotIn(IQueryablePropertyInfo column, List<?> values) {
    getDbRestriction().compareValueListWithNotInClause(column, values.toArray());
    return this;
  }

  @Override
  public Restriction<T> startsWith(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    // The string goes through as given, with no convertValue step, so only a literal prefix is
    // supported.
    getDbRestriction().compareStartsWith(column, value, ignoreCase, true);
    return this;
  }

  @Override
  public Restriction<T> contains(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    getDbRestriction().compareContains(column, value, ignoreCase, true);
    return this;
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    // CompareIn builds an IN-style subquery. Every other InOperation value takes the anti path.
    // The returned Table wraps the subquery's table object, so conditions added to it restrict the
    // subquery, not the outer table.
    if (op == InOperation.CompareIn) {
      return new Table<T>(_origQuery, getDbRestriction().reverseJoinThroughSubquery(columnInThisTable, columnInJoinTable));
    } else {
      return new Table<T>(_origQuery, getDbRestriction().antiReverseJoinThroughSubquery(columnInThisTable, columnInJoinTable));
    }
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    if (op == InOperation.CompareIn) {
      return new Table<T>(_origQuery, getDbRestriction().reverseJoinThroughSubquery(columnInThisTable.getSQLFunction(), columnInJoinTable));
    } else {
      return new Table<T>(_origQuery, getDbRestriction().antiReverseJoinThroughSubquery(columnInThisTable.getSQLFunction(), columnInJoinTable));
    }
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, DBFunction columnInJoinTable) {
    if (op == InOperation.CompareIn) {
      return new Table<T>(_origQuery, getDbRestriction().reverseJoinThroughSubquery(columnInThisTable, columnInJoinTable.getSQLFunction()));
    } else {
      return new Table<T>(_origQuery, getDbRestriction().antiReverseJoinThroughSubquery(columnInThisTable, columnInJoinTable.getSQLFunction()));
    }
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, DBFunction columnInJoinTable) {
    if (op == InOperation.CompareIn) {
      return new Table<T>(_origQuery, getDbRestriction().reverseJoinThroughSubquery(columnInThisTable.getSQLFunction(), columnInJoinTable.getSQLFunction()));
    } else {
      return new Table<T>(_origQuery, getDbRestriction().antiReverseJoinThroughSubquery(columnInThisTable.getSQLFunction(), columnInJoinTable.getSQLFunction()));
    }
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    // The other query's raw query is joined in as it stands. It is not copied, so its existing
    // conditions become part of the subselect.
    QueryImpl rawQuery = queryToJoinTo.getRawQuery();
    // CompareIn joins the query as a subselect. Every other InOperation value joins it as a NOT
    // EXISTS subselect.
    if (op == InOperation.CompareIn) {
      getDbRestriction().joinQueryAsSubselect(columnInThisTable, columnInQuery, rawQuery);
    } else {
      getDbRestriction().joinQueryAsNotExistsSubselect(columnInThisTable, columnInQuery, rawQuery);
    }

    // The Table wraps the joined query's primary table but keeps _origQuery. Conditions added
    // through it change queryToJoinTo. select(), withDistinct() and similar calls still act on the
    // outer query.
    return new Table<T>(_origQuery, rawQuery.getPrimaryTableObject());
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    QueryImpl rawQuery = queryToJoinTo.getRawQuery();
    if (op == InOperation.CompareIn) {
      getDbRestriction().joinQueryAsSubselect(columnInThisTable.getSQLFunction(), columnInQuery, rawQuery);
    } else {
      getDbRestriction().joinQueryAsNotExistsSubselect(columnInThisTable.getSQLFunction(), columnInQuery, rawQuery);
    }

    return new Table<T>(_origQuery, rawQuery.getPrimaryTableObject());
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery) {
    QueryImpl rawQuery = queryToJoinTo.getRawQuery();
    if (op == InOperation.CompareIn) {
      getDbRestriction().joinQueryAsSubselect(columnInThisTable, columnInQuery.getSQLFunction(), rawQuery);
    } else {
      getDbRestriction().joinQueryAsNotExistsSubselect(columnInThisTable, columnInQuery.getSQLFunction(), rawQuery);
    }

    return new Table<T>(_origQuery, rawQuery.getPrimaryTableObject());
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery) {
    QueryImpl rawQuery = queryToJoinTo.getRawQuery();
    if (op == InOperation.CompareIn) {
      getDbRestriction().joinQueryAsSubselect(columnInThisTable.getSQLFunction(), columnInQuery.getSQLFunction(), rawQuery);
    } else {
      getDbRestriction().joinQueryAsNotExistsSubselect(columnInThisTable.getSQLFunction(), columnInQuery.getSQLFunction(), rawQuery);
    }

    return new Table<T>(_origQuery, rawQuery.getPrimaryTableObject());
  }

  /**
   * The Query processing logic may access restrictions internally. This is the method that should
   * be used to do that. This is not meant to be accessed by Gosu users, but it is left
   * as non-private for query processing classes that they may call it.
   */
  protected DBRestriction getDbRestriction() {
    // All condition methods reach the DBRestriction through this accessor rather than the field.
    return _dbRestriction;
  }

  /**
   * This method converts a ColumnRef or DBFunction value passed in to the proper column reference.
   */
  private Object convertValue(Object value) {
    // A ColumnRef becomes its query reference. A DBFunction becomes a column bound to this
    // restriction. Any other value, including null, passes through unchanged.
    if (value instanceof ColumnRef) {
      value = ((ColumnRef) value).getQueryRef();
    } else if (value instanceof DBFunction) {
      value = ((DBFunction) value).getDBColumn(getDbRestriction());
    }
    return value;
  }

}
