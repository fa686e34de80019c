/*
 * Wraps a QueryImpl so that it can be built up fluently and then run: restriction, join, subselect
 * and retired-row calls are all forwarded to a root Table made from the query's primary table
 * object, while SQL logging, distinctness, optimizers and set operations act directly on the
 * QueryImpl. Each constructor assigns the QueryImpl and the root Table that reads from it. Calling
 * select() hands back the QueryImpl's processor, which yields the results. Intersect and union
 * leave this builder and return a GroupingQuery around the combined raw query.
 */
package gw.api.database;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public class Query<T extends KeyableBean> implements IQuery<T>, IQueryBuilder<T> {

  //The root table of the query, to which all restrictions and joins are delegated
  private final Table<T> _rootTable;

  // The query itself to process after the builder is finished
  private QueryImpl<T> _query;

  /**
   * Creates a query object which wraps a raw query; grouping queries are wrapped as GroupingQuery.
   * @param rawQuery The query
   */
  @Scriptable
  public static <T extends KeyableBean> IQuery<T> fromRawQuery(com.elnovio.pl.system.database.Query<T> rawQuery) {
    // A raw GroupingQuery has to come back as the API-level GroupingQuery rather than a plain
    // Query, so the set-operation form of the query is kept.
    if (rawQuery instanceof com.elnovio.pl.system.database.impl.GroupingQuery) {
      // The raw query is cast to QueryImpl here, so a GroupingQuery that is not also a QueryImpl
      // fails with a ClassCastException.
      return new gw.api.database.GroupingQuery((QueryImpl<T>) rawQuery);
    } else {
      return new Query<T>(rawQuery);
    }
  }

  /**
   * Creates a query object which wraps a raw query
   * @param rawQuery The query
   */
  private Query(com.elnovio.pl.system.database.Query<T> rawQuery) {
    // Any raw query that is not a QueryImpl fails this cast with a ClassCastException, so
    // fromRawQuery only accepts queries whose implementation is QueryImpl.
    _query = (QueryImpl<T>) rawQuery;
    // The root Table is built from the query's primary table object, so _query must be assigned
    // first. Swapping the two lines would dereference a null _query.
    _rootTable = new Table<T>(this, _query.getPrimaryTableObject());
  }

  /**
   * Creates a new query for the given entity type
   * @param type    - the entity type to query
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Query(IEntityType type) {
    // A fresh QueryImpl for the entity type, which then supplies the primary table object for the
    // root Table on the next line.
    _query = new QueryImpl<T>(type);
    _rootTable = new Table<T>(this, _query.getPrimaryTableObject());
  }

  @Override public IQueryBeanResult<T> select() {
    // Results come from the QueryImpl's processor. Any settings made earlier through this builder,
    // such as distinct or SQL logging, live on that same QueryImpl.
    return _query.getProcessor();
  }

  @Scriptable public String toString() {
    // The text is that of the result processor rather than of the builder, so printing a query
    // goes through select().
    return select().toString();
  }

  @Override public boolean isLogSQL() {
    return _query.isLogSQLForQuery();
  }

  @Override public Query<T> withLogSQL(boolean logSQL) {
    // The flag is stored on the shared QueryImpl, and this builder is returned so calls can be
    // chained, for example query.withLogSQL(true).withDistinct(true).
    _query.setLogSQLForQuery(logSQL);
    return this;
  }

  @Override public QueryImpl<T> getRawQuery() {
    return _query;
  }

  @Override public void setRootName(String rootName) {
    _query.setRootName(rootName);
  }

  @Override
  public GroupingQuery<T> intersect(IQuery<T> intersectQuery) {
    // The other query takes part only through its raw QueryImpl. The combined result is cast to
    // QueryImpl and wrapped in a new GroupingQuery, so further work goes through the returned
    // object and not through this builder.
    return new GroupingQuery<T>((QueryImpl<T>) _query.intersect(intersectQuery.getRawQuery()));
  }

  @Override public GroupingQuery<T> union(IQuery<T> unionQuery) {
    return new GroupingQuery<T>((QueryImpl<T>) _query.union(unionQuery.getRawQuery()));
  }

  @Override public Query<T> withDistinct(boolean distinct) {
    // Like withLogSQL, this changes the shared QueryImpl and returns this for chaining.
    _query.setDistinct(distinct);
    return this;
  }

  @Override public Restriction<T> compare(IQueryablePropertyInfo column, Relop op, Object value) {
    // Each compare, between, compareIn, compareNotIn, startsWith and contains overload below
    // forwards to the root Table with its arguments unchanged, so the restrictions apply to the
    // query's primary entity.
    return _rootTable.compare(column, op, value);
  }

  @Override public Restriction<T> compare(DBFunction column, Relop op, Object value) {
    return _rootTable.compare(column, op, value);
  }

  @Override public Restriction<T> compare(ColumnRef column, Relop op, Object value) {
    return _rootTable.compare(column, op, value);
  }

  @Override public Restriction<T> compare(IQueryablePropertyInfo column, Range range) {
    return _rootTable.compare(column, range);
  }

  @Override public Restriction<T> compare(DBFunction column, Range range) {
    return _rootTable.compare(column, range);
  }

  @Override
  public Restriction<T> between(IQueryablePropertyInfo column, Object startValue, Object endValue) {
    return _rootTable.between(column, startValue, endValue);
  }

  @Override public Restriction<T> between(DBFunction column, Object startValue, Object endValue) {
    return _rootTable.between(column, startValue, endValue);
  }

  @Override public Restriction<T> compareIn(IQueryablePropertyInfo column, Object... values) {
    return _rootTable.compareIn(column, values);
  }

  @Override public Restriction<T> compareIn(IQueryablePropertyInfo column, List<?> values) {
    return _rootTable.compareIn(column, values);
  }

  @Override public Restriction<T> compareNotIn(IQueryablePropertyInfo column, Object... values) {
    return _rootTable.compareNotIn(column, values);
  }

  @Override public Restriction<T> compareNotIn(IQueryablePropertyInfo column, List<?> values) {
    return _rootTable.compareNotIn(column, values);
  }

  @Override
  public Restriction<T> startsWith(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    return _rootTable.startsWith(column, value, ignoreCase);
  }

  @Override
  public Restriction<T> contains(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    return _rootTable.contains(column, value, ignoreCase);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    // All eight subselect overloads forward to the root Table. The overloads differ only in
    // whether each side is a property or a DBFunction, and in whether the join target is another
    // IQuery.
    return _rootTable.subselect(columnInThisTable, op, columnInJoinTable);
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    return _rootTable.subselect(columnInThisTable, op, columnInJoinTable);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, DBFunction columnInJoinTable) {
    return _rootTable.subselect(columnInThisTable, op, columnInJoinTable);
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, DBFunction columnInJoinTable) {
    return _rootTable.subselect(columnInThisTable, op, columnInJoinTable);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    return _rootTable.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    return _rootTable.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery) {
    return _rootTable.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery) {
    return _rootTable.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override public Restriction<T> and(BooleanExpression<T> exp) {
    return _rootTable.and(exp);
  }

  @Override public Restriction<T> or(BooleanExpression<T> exp) {
    return _rootTable.or(exp);
  }

  @Override
  public Table<T> withFindRetired(boolean shouldFind) {
    // This returns the root Table rather than this Query, so a chain that continues from here
    // carries on against the Table.
    return _rootTable.withFindRetired(shouldFind);
  }

  @Override
  public Table<T> withFindTemporaryBranches(boolean shouldFind) {
    return _rootTable.withFindTemporaryBranches(shouldFind);
  }

  /**
   * The having clause is also taken from the root Table, so it sits on the same table as the where
   * restrictions.
   */
  @Override public Restriction<T> having() {
    return _rootTable.having();
  }

  @Override
  public Table<T> join(ILinkPropertyInfo column) {
    return _rootTable.join(column);
  }

  @Override
  public Table<T> outerJoin(ILinkPropertyInfo column) {
    return _rootTable.outerJoin(column);
  }

  @Override
  public Table<T> inlineView(IEntityPropertyInfo columnInThisTable, Query inlineViewQuery, IEntityPropertyInfo columnInOtherTable) {
    return _rootTable.inlineView(columnInThisTable, inlineViewQuery, columnInOtherTable);
  }

  @Override
  public Table<T> cast(IEntityType subtype) {
    return _rootTable.cast(subtype);
  }

  @Override public IEntityType getEntityType() {
    return _rootTable.getEntityType();
  }

  @Override public ColumnRef getColumnRef(IEntityPropertyInfo column) {
    return _rootTable.getColumnRef(column);
  }

  @Override public ColumnRef getColumnRef(DBFunction column) {
    return _rootTable.getColumnRef(column);
  }

  @Override public TableObject getOldTableObjectObject() {
    return _rootTable.getOldTableObjectObject();
  }

  @Scriptable public boolean getFindRetired() {
    return _rootTable.getFindRetired();
  }

  @Scriptable
  @Deprecated
  public void setFindRetired(boolean shouldFind) {
    // The Table returned by withFindRetired is dropped; only its effect on the root Table remains,
    // and getFindRetired reads that state back.
    this.withFindRetired(shouldFind);
  }

  @Scriptable public Query addOptimizer(QueryOptimizer optimizer) {
    // The optimizer is added to the QueryImpl, and the raw-typed Query is returned for chaining.
    _query.addOptimizer(optimizer);
    return this;
  }
}
