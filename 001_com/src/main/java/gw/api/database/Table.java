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
 * Table represents a table object in the database. In a query, each row
 * in the returned result set represents a row on the primary table (the
 * one defined on the query). Tables may have other tables joined to them. This
 * class allows you to access information about the table itself (such as the
 * fields on it) as well as add new tables to the query. This class should
 * always be accessed through a reference returned by the Query class.
 */
@PublishInGosu
public class Table<T extends KeyableBean> implements IQueryBuilder<T> {
  /**
   * Every compare, between, in, startsWith, contains, subselect, and and or call on a Table goes
   * through this one root Restriction. Those calls return that Restriction, not the Table, so a
   * fluent chain continues on the Restriction.
   */
  private final Restriction<T> _rootRestriction;
  private final Query<T> _origQuery;
  private final TableObject _to;

  /**
   * It is not recommended that Gosu users call this method. Please use Query.<lt>table<gt> instead.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  Table(Query<T> origQuery, TableObject to) {
    // The Restriction gets this table before _origQuery and _to are assigned. Its constructor must
    // only store the reference and not call back into the table.
    _rootRestriction = new Restriction<T>(origQuery, this, (DBRestriction) to.getRestriction());
    _origQuery = origQuery;
    _to = to;
  }

  /**
   * Restricted method.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public TableObject getInternalTableObject() {
    return _to;
  }

  /**
   * The object type of the main type of this query.
   */
  @Override
  @Scriptable
  public IEntityType getEntityType() {
    return _to.getPrimaryObjectType();
  }

  /**
   * If true, retired Objects will be returned with the data requested.
   * <p/>
   * As an example:
   * <p/>
   * <p/>
   * <code>testQuery.withFindRetired(true).compare(testEnt#LongFld, Equals, testval1)</code>
   * <p/>
   * If found, this query could return retired bean.
   */
  @Scriptable
  public boolean getFindRetired() {
    // The retired flag lives on the table object's restriction. Every Restriction and Table built
    // over the same table object sees the same value.
    return _to.getRestriction().getFindRetiredBeans();
  }

  /**
   * If true, retired Objects will be returned with the data requested.
   * <p/>
   * As an example:
   * <p/>
   * <p/>
   * <code>testQuery.where(\ t -> t.compare(testEnt#LongFld, Equals, testval1))</code>
   * <p/>
   * If found, this query could return retired bean.
   */
  @Scriptable
  @Deprecated
  public void setFindRetired(boolean shouldFind) {
    // Kept as a plain setter, with the same effect as withFindRetired.
    withFindRetired(shouldFind);
  }

  /**
   * Returned restrictions also allow the retired parameter on the SQL query
   * to be set. By default, retired is not selected.
   *
   * @param shouldFind
   * @return the Table object
   */
  @Override
  public Table<T> withFindRetired(boolean shouldFind) {
    // This changes shared state on the table object and returns this Table, not a copy.
    _to.getRestriction().setFindRetiredBeans(shouldFind);
    return this;
  }
  
  @Scriptable
  public boolean getFindTemporaryBranches() {
    return _to.getRestriction().getFindTemporaryBranches();
  }
  
  @Scriptable
  @Deprecated
  public void setFindTemporaryBranches(boolean shouldFind) {
    // Same effect as withFindTemporaryBranches, without the fluent return.
    _to.getRestriction().setFindTemporaryBranches(shouldFind);
  }
  
  @Override
  public Table<T> withFindTemporaryBranches(boolean shouldFind) {
    _to.getRestriction().setFindTemporaryBranches(shouldFind);
    return this;
  }

  /**
   * Returns the having clause object to the user to allow the user to include a having clause
   * in a query.
   *
   * @return a Restrriction object
   */
  @Override
  public Restriction<T> having() {
    // Each call builds a new Restriction, but all of them write to the same having restriction on
    // the table object.
    return new Restriction<T>(_origQuery, this, _to.getHavingRestriction());
  }

  /**
   * Joins another table to the current query. The column must be in either the top level table
   * or the join table.
   *
   * @param column a foreign key
   * @return the Table object
   */
  @Override
  public Table<T> join(ILinkPropertyInfo column) {
    TableObject joinTO;
    // Root types are compared so that a link declared on a subtype of this table's type still
    // counts as owned by this table. An owned link is followed forward over its foreign key. A
    // link owned by another type is treated as pointing at this table, and a reverse join brings
    // in the owning table.
    if (column.getOwnersType().getRootType().equals(_to.getPrimaryObjectType().getRootType())) {
      joinTO = _to.join(column);
    } else {
      joinTO = _to.reverseJoin(column);
    }
    // The result wraps the joined table object. Conditions added to it restrict the joined table,
    // and it shares the same query.
    return new Table<T>(_origQuery, joinTO);
  }

  /**
   * Joins another table to the current query. This uses an outer join. The column must be in
   * either the top level table or the join table.
   *
   * @param column a foreign key
   * @return the Table object
   */
  @Override
  public Table<T> outerJoin(ILinkPropertyInfo column) {
    TableObject joinTO;
    if (column.getOwnersType().getRootType().equals(_to.getPrimaryObjectType().getRootType())) {
      // The direction is chosen as in join(). Only the join type differs.
      joinTO = _to.outerJoin(column);
    } else {
      joinTO = _to.reverseOuterJoin(column);
    }
    return new Table<T>(_origQuery, joinTO);
  }

  /**
   * Creates a join with a subquery using an inline view. If you need to restrict a query beyond
   * what is possible with just the where clauses available with a regular query, using an inline view
   * will do this.
   *
   * @param columnInThisTable
   * @param inlineViewQuery
   * @param columnInOtherTable must be in the inlineViewQuery table object (the primary table).
   * @return the Table object
   */
  @Override
  public Table<T> inlineView(IEntityPropertyInfo columnInThisTable, Query inlineViewQuery,
                             IEntityPropertyInfo columnInOtherTable) {
    // Both columns are checked by root type before any join is made. columnInThisTable must belong
    // to this table, and columnInOtherTable to the inline view's primary table. A mismatch throws
    // IllegalArgumentException naming both types, and the query is left unchanged.
    if (columnInThisTable.getOwnersType().getRootType().equals(_to.getPrimaryObjectType().getRootType())) {
      IEntityType primaryObjectType = inlineViewQuery.getRawQuery().getPrimaryTableObject().getPrimaryObjectType();
      if (columnInOtherTable.getOwnersType().getRootType().equals(primaryObjectType.getRootType())) {
        TableObject joinTO = _to.joinQueryAsInlineView(columnInThisTable, inlineViewQuery.getRawQuery(), columnInOtherTable);
        return new Table<T>(_origQuery, joinTO);
      } else {
        throw new IllegalArgumentException("columnInOtherTable must be a column in the query you are joining to."
            + "  It is from table " + columnInOtherTable.getOwnersType()
            + " and it should be in " + primaryObjectType);
      }
    } else {
      throw new IllegalArgumentException("columnInThisTable must be a column in the current table object."
          + "  It is from table " + columnInThisTable.getOwnersType()
          + " and it should be in " + _to.getPrimaryObjectType());
    }
  }

  /**
   * Casts this table to a different subtype of the root type. The table must be initialized
   * with : to pass in the current type.
   *
   * @return the Table object
   */
  @Override
  public Table<T> cast(IEntityType subtype) {
    // The cast changes this table object in place, so every holder of this Table or its table
    // object sees the subtype.
    _to.cast(subtype);
    return this;
  }

  /**
   * Returns a reference to the specified column.
   */
  @Override
  public ColumnRef getColumnRef(IEntityPropertyInfo column) {
    // Each call builds a new ColumnRef over the table object's column.
    return new ColumnRef(_to.getColumn(column));
  }
  
  /**
   * Returns a reference to the specified DB Function. DB functions can be used
   * to find what is the maximum value for a column (DBFunction.max(column))
   * or for specialized DB functions (different one for each supported DB, DBFunction.<DBTypeName>(column)).
   */
  @Override
  public ColumnRef getColumnRef(DBFunction column) {
    return new ColumnRef(_to.getColumn(column));
  }

  /**
   * This returns a table object for use with the old query methods. This function
   * is not meant to be used by users in Gosu. This method only exists to allow
   * users to pass a Table object into an old style query.
   */
  @Override
  public TableObject getOldTableObjectObject() {
    // Returns the live table object itself, so changes made through it affect this query.
    return _to;
  }

  @Override
  public Restriction<T> compare(IQueryablePropertyInfo column, Relop op, Object value) {
    // The delegating methods below return the root Restriction. Further chained calls add to the
    // same where clause.
    return _rootRestriction.compare(column, op, value);
  }

  @Override
  public Restriction<T> compare(DBFunction column, Relop op, Object value) {
    return _rootRestriction.compare(column, op, value);
  }

  @Override
  public Restriction<T> compare(ColumnRef column, Relop op, Object value) {
    return _rootRestriction.compare(column, op, value);
  }

  @Override
  public Restriction<T> compare(IQueryablePropertyInfo column, Range range) {
    return _rootRestriction.compare(column, range);
  }

  @Override
  public Restriction<T> compare(DBFunction column, Range range) {
    return _rootRestriction.compare(column, range);
  }

  @Override
  public Restriction<T> between(IQueryablePropertyInfo column, Object startValue, Object endValue) {
    return _rootRestriction.between(column, startValue, endValue);
  }

  @Override
  public Restriction<T> between(DBFunction column, Object startValue, Object endValue) {
    return _rootRestriction.between(column, startValue, endValue);
  }

  @Override
  public Restriction<T> compareIn(IQueryablePropertyInfo column, Object... values) {
    return _rootRestriction.compareIn(column, values);
  }

  @Override
  public Restriction<T> compareIn(IQueryablePropertyInfo column, List<?> values) {
    return _rootRestriction.compareIn(column, values);
  }

  @Override
  public Restriction<T> compareNotIn(IQueryablePropertyInfo column, Object... values) {
    return _rootRestriction.compareNotIn(column, values);
  }

  @Override
  public Restriction<T> compareNotIn(IQueryablePropertyInfo column, List<?> values) {
    return _rootRestriction.compareNotIn(column, values);
  }

  @Override
  public Restriction<T> startsWith(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    return _rootRestriction.startsWith(column, value, ignoreCase);
  }

  @Override
  public Restriction<T> contains(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    return _rootRestriction.contains(column, value, ignoreCase);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    return _rootRestriction.subselect(columnInThisTable, op, columnInJoinTable);
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    return _rootRestriction.subselect(columnInThisTable, op, columnInJoinTable);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, DBFunction columnInJoinTable) {
    return _rootRestriction.subselect(columnInThisTable, op, columnInJoinTable);
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, DBFunction columnInJoinTable) {
    return _rootRestriction.subselect(columnInThisTable, op, columnInJoinTable);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    return _rootRestriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    return _rootRestriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery) {
    return _rootRestriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery) {
    return _rootRestriction.subselect(columnInThisTable, op, queryToJoinTo, columnInQuery);
  }

  @Override
  public Restriction<T> and(BooleanExpression<T> exp) {
    return _rootRestriction.and(exp);
  }

  @Override
  public Restriction<T> or(BooleanExpression<T> exp) {
    return _rootRestriction.or(exp);
  }



  /**
   * If this is set to true, the system will log the SQL executed on stdout.
   */
  @Override
  public Query<T> withLogSQL(boolean logSQL) {
    // This is a query-wide setting and returns the Query, so the fluent chain leaves the table.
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
}
