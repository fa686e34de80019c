package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.QueryHintBase;

import gw.api.database.BooleanExpression;
import gw.api.database.ColumnRef;
import gw.api.database.DBFunction;
import gw.api.database.GroupingQuery;
import gw.api.database.IQuery;
import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.IQuerySelectColumn;
import gw.api.database.InOperation;
import gw.api.database.Query;
import gw.api.database.QueryHint;
import gw.api.database.QueryRow;
import gw.api.database.Range;
import gw.api.database.Relop;
import gw.api.database.Restriction;
import gw.api.database.Table;
import gw.api.database.TableQueryHint;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.util.Collection;

import typekey.UnitOfDistance;

/**
 * Wraps one table object of a query. Restriction calls go to this table's root restriction, and
 * query-level calls go to the original query.
 */
public class TableImpl<T extends Bean> implements TableInternal<T>, IQueryBuilderInternal<T> {
  private final RestrictionImpl<T> _rootRestriction;
  private final Query<T> _origQuery;
  private final TableObject _to;

  /**
   * Create a TableImpl for the given table object of a query
   */
  public TableImpl(Query<T> origQuery, TableObject to) {
    // The table object's restriction must be a DBRestriction, or the cast throws
    // ClassCastException.
    _rootRestriction = new RestrictionImpl<T>(origQuery, this, (DBRestriction) to.getRestriction());
    _origQuery = origQuery;
    _to = to;
  }

  @Override
  public TableObject getInternalTableObject() {
    return _to;
  }

  @Override
  public IEntityType getEntityType() {
    return _to.getPrimaryObjectType();
  }

  @Override
  public boolean getFindRetired() {
    return _to.getRestriction().getFindRetiredBeans();
  }

  @Override
  public void setFindRetired(boolean shouldFind) {
    // Routed through withFindRetired so both setters change the same restriction flag.
    withFindRetired(shouldFind);
  }

  @Override
  public Table<T> withFindRetired(boolean shouldFind) {
    // This changes the shared table object, so every TableImpl over it sees the new flag.
    _to.getRestriction().setFindRetiredBeans(shouldFind);
    return this;
  }

  @Override
  public boolean getFindTemporaryBranches() {
    return _to.getRestriction().getFindTemporaryBranches();
  }

  @Override
  public void setFindTemporaryBranches(boolean shouldFind) {
    _to.getRestriction().setFindTemporaryBranches(shouldFind);
  }

  @Override
  public Table<T> withFindTemporaryBranches(boolean shouldFind) {
    _to.getRestriction().setFindTemporaryBranches(shouldFind);
    return this;
  }

  /**
   * @return A restriction that applies to the list of columns returned from groupBy
   */
  @Override
  public Restriction<T> having() {
    // Each call makes a new wrapper over the table object's own having restriction.
    return new RestrictionImpl<T>(_origQuery, this, _to.getHavingRestriction());
  }

  /**
   * Joins this table object to another table object via column from this table object.
   * If the join exists already, the existing join is returned.
   *
   * @param column The column to do the join using (in this table)
   * @return The new (or existing) table is returned.
   */
  @Override
  public Table<T> join(ILinkPropertyInfo column) {
    TableObject joinTO;
    // Root types are compared, so a column from any subtype of this table counts as its own and
    // gives a forward join. A column owned by another entity is joined in reverse.
    if (column.getOwnersType_Entity().getRootType().equals(_to.getPrimaryObjectType().getRootType())) {
      // A forward join is reused if one already exists for this column. A reverse join does no
      // such lookup here.
      joinTO = _to.findExistingJoin(column);
      if (joinTO == null) {
        joinTO = _to.join(column);
      }
    } else {
      joinTO = _to.reverseJoin(column);
    }
    // Every join returns a new TableImpl with its own root restriction, but all of them share the
    // original query.
    return new TableImpl<T>(_origQuery, joinTO);
  }

  /**
   * Joins this table object to another table object via column from this table object.
   * If the join exists already, the existing join is returned.
   *
   * @param column The column to do the join using (in this table)
   * @return The new (or existing) table is returned.
   */
  @Override
  public Table<T> joinAgain(ILinkPropertyInfo column) {
    // An existing join is returned when found. Otherwise this falls through to join, which picks
    // forward or reverse by root type.
    TableObject joinTO = _to.findExistingJoin(column);
    if (joinTO != null) {
      return new TableImpl<T>(_origQuery, joinTO);
    } else {
      return join(column);
    }
  }

  /**
   * Joins a column in this table to column in another query table
   */
  @Override
  public Table<T> join(IEntityPropertyInfo columnInThisTable, IEntityPropertyInfo columnInOtherTable) {
    // Both columns are required, and a null argument fails here before the table object is
    // touched.
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(columnInOtherTable, "columnInOtherTable");
    TableObject joinTO = _to.join(columnInThisTable, columnInOtherTable);
    return new TableImpl<T>(_origQuery, joinTO);
  }

  /**
   * Does an outer join using the given column
   *
   * @param column The column to join in this table
   */
  @Override
  public Table<T> outerJoin(ILinkPropertyInfo column) {
    TableObject joinTO;
    // Root types decide the join direction, as in join. No existing-join lookup is done here.
    if (column.getOwnersType_Entity().getRootType().equals(_to.getPrimaryObjectType().getRootType())) {
      joinTO = _to.outerJoin(column);
    } else {
      joinTO = _to.reverseOuterJoin(column);
    }
    return new TableImpl<T>(_origQuery, joinTO);
  }

  @Override
  public Table<T> inlineView(IEntityPropertyInfo columnInThisTable, Query inlineViewQuery, IEntityPropertyInfo columnInOtherTable) {
    // Root types are compared, so columns declared on subtypes of this table are accepted.
    if (!columnInThisTable.getOwnersType_Entity().getRootType().equals(_to.getPrimaryObjectType().getRootType())) {
      throw new IllegalArgumentException("columnInThisTable must be a column in the current table object.  It is from table " +
          columnInThisTable.getOwnersType_Entity() + " and it should be in " + _to.getPrimaryObjectType());
    }
    // The other column is checked against the primary table of the inline view's raw query, not of
    // this query.
    IEntityType primaryObjectType = inlineViewQuery.getRawQuery().getPrimaryTableObject().getPrimaryObjectType();
    if (!columnInOtherTable.getOwnersType_Entity().getRootType().equals(primaryObjectType.getRootType())) {
      throw new IllegalArgumentException("columnInOtherTable must be a column in the query you are joining to.  It is from table " +
          columnInOtherTable.getOwnersType_Entity() + " and it should be in " + primaryObjectType);
    }
    TableObject joinTO = _to.joinQueryAsInlineView(columnInThisTable, inlineViewQuery.getRawQuery(),
        columnInOtherTable);
    return new TableImpl<T>(_origQuery, joinTO);
  }

  @Override
  public Table<T> cast(IEntityType subtype) {
    // This changes this table object's type in place and returns the same instance, so earlier
    // references see the cast too.
    _to.cast(subtype);
    return this;
  }

  /**
   * @param column A ColumnInfo from the table object associated with this Table object.
   * @return A ColumnRef to use in subselect, compare or other methods that can take a ColumnRef instead of the ColumnInfo
   * that is passed in.
   */
  @Override
  public ColumnRef getColumnRef(IEntityPropertyInfo column) {
    // Wraps the column as resolved by this table object, so the ref stays tied to this join.
    return new ColumnRefImpl(_to.getColumn(column));
  }

  /**
   * @param column A DBFunction from the table object associated with this Table object.
   * @return A ColumnRef to use in subselect, compare or other methods that can take a ColumnRef instead of the ColumnInfo
   * that is passed in.
   */
  @Override
  public ColumnRef getColumnRef(DBFunction column) {
    return new ColumnRefImpl(_to.getColumn(column));
  }

  @Override
  public TableObject getOldTableObjectObject() {
    // Returns the same table object as getInternalTableObject.
    return _to;
  }

  /**
   * Apply a restriction to the main query based on the supplied column.
   *
   * @param column    The column to apply the restriction to.
   * @param op        Operator for the comparison
   * @param value     The value to compare against.
   * @return the top-level restriction object
   */
  @Override
  public Restriction<T> compare(IQueryablePropertyInfo column, Relop op, Object value) {
    // All comparisons apply to this table's root restriction and return it, so calls can be
    // chained.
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

  /**
   * Compare a string column in a case-insensitive manner.
   *
   * @param column The column to use in the comparison.
   * @param op     The comparison operator to use
   * @param value  The value to compare against.
   */
  @Override
  public Restriction<T> compareIgnoreCase(IQueryablePropertyInfo column, Relop op, Object value) {
    // Case-insensitive matching is left to the root restriction.
    return _rootRestriction.compareIgnoreCase(column, op, value);
  }

  /**
   * Compare a string column in a case-insensitive manner.
   *
   * @param column The column to use in the comparison.
   * @param op     The comparison operator to use
   * @param value  The value to compare against.
   */
  @Override
  public Restriction<T> compareIgnoreCase(ColumnRef column, Relop op, Object value) {
    return _rootRestriction.compareIgnoreCase(column, op, value);
  }

  /**
   * Compare a column to a range
   *
   * @param column     Column
   * @param range      range
   * @return top-level restriction object
   */
  @Override
  public Restriction<T> compare(IQueryablePropertyInfo column, Range range) {
    // The range bounds are passed through unchanged.
    return _rootRestriction.compare(column, range);
  }

  /**
   * Compare a column to a range
   *
   * @param column     Column
   * @param range      range
   * @return top-level restriction object
   */
  @Override
  public Restriction<T> compare(DBFunction column, Range range) {
    return _rootRestriction.compare(column, range);
  }

  /**
   * Compare a column to a range of values
   *
   * @param column     The column to compare (from the root table object)
   * @param startValue The lower bound of the range
   * @param endValue The upper bound of the range
   * @return top-level restriction object
   */
  @Override
  public Restriction<T> between(IQueryablePropertyInfo column, Object startValue, Object endValue) {
    // Both bounds are passed as given, and their handling is left to the root restriction.
    return _rootRestriction.between(column, startValue, endValue);
  }

  @Override
  public Restriction<T> between(DBFunction column, Object startValue, Object endValue) {
    return _rootRestriction.between(column, startValue, endValue);
  }

  /**
   * Compare a column to a list of values. This is basically an IN statement.
   *
   * @param column The column to compare (from the root table object)
   * @param values The values to compare with.
   * @return the top-level restriction object
   */
  @Override
  public Restriction<T> compareIn(IQueryablePropertyInfo column, java.util.Collection<?> values) {
    // The collection is handed on as is, and empty or duplicate values are handled by the root
    // restriction.
    return _rootRestriction.compareIn(column, values);
  }


  /**
   * Compare a column to a list of values, and invert the result. This is like a NOT IN statement.
   *
   * @param column The column to compare (from the root table object)
   * @param values The values to compare with.
   * @return the top-level restriction object
   */
  @Override
  public Restriction<T> compareNotIn(IQueryablePropertyInfo column, java.util.Collection<?> values) {
    return _rootRestriction.compareNotIn(column, values);
  }

  @Override
  public Restriction<T> compareIn(DBFunction function, java.util.Collection<?> values) {
    return _rootRestriction.compareIn(function, values);
  }

  @Override
  public Restriction<T> compareNotIn(DBFunction function, java.util.Collection<?> values) {
    return _rootRestriction.compareNotIn(function, values);
  }

  /**
   * Create a restriction for column <code>column LIKE 'value%'</code>.
   *
   * @param column The column to check
   * @param value  The string to check
   * @return the top-level restriction object
   */
  @Override
  public Restriction<T> startsWith(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    // The ignoreCase flag is passed through unchanged.
    return _rootRestriction.startsWith(column, value, ignoreCase);
  }

  @Override
  public Restriction<T> startsWith(IQueryablePropertyInfo column, DBFunction value, boolean ignoreCase) {
    return _rootRestriction.startsWith(column, value, ignoreCase);
  }

  /**
   * Create a restriction for column <code>column LIKE '%value%'</code>.
   *
   * @param column The column to check
   * @param value  The string to check
   * @return the top-level restriction object
   */
  @Override
  public Restriction<T> contains(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    return _rootRestriction.contains(column, value, ignoreCase);
  }

  @Override
  public Restriction<T> contains(IQueryablePropertyInfo column, DBFunction value, boolean ignoreCase) {
    return _rootRestriction.contains(column, value, ignoreCase);
  }

  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    // Sub-selects are built by the root restriction, which returns the table to restrict further.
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

  /**
   * Adds a sub-select restriction against another query, matching the given columns.
   *
   * @param columnInThisTable The column in this table to use in the sub-select
   * @param op                The IN or NOT IN operation to use
   * @param queryToJoinTo     The query to sub-select from
   * @param columnInQuery     The column in that query to use in the sub-select
   * @return the table returned by the root restriction
   */
  @Override
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    // The other query is handed on unchanged to the root restriction.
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
  public Restriction<T> and(final BooleanExpression<T> exp) {
    // Expressions are combined with this table's root restriction, not with the query as a whole.
    return _rootRestriction.and(exp);
  }

  @Override
  public Restriction<T> or(final BooleanExpression<T> exp) {
    return _rootRestriction.or(exp);
  }

  @Override
  public Query<T> withLogSQL(boolean logSQL) {
    // Query-level settings go to the original query, and the query is returned instead of this
    // table.
    return _origQuery.withLogSQL(logSQL);
  }

  @Override
  public Query<T> withDistinct(boolean distinct) {
    return _origQuery.withDistinct(distinct);
  }

  @Override
  public IQueryBeanResult<T> select() {
    // Selecting runs the original query, including restrictions made through every table of it.
    return _origQuery.select();
  }

  @Override
  public IQueryResult<T, QueryRow> select(IQuerySelectColumn... columns) {
    return _origQuery.select(columns);
  }

  @Override
  public Query<T> forceEmpty() {
    // Applies to the original query as a whole.
    return _origQuery.forceEmpty();
  }

  @Override
  public boolean isLogSQL() {
    return _origQuery.isLogSQL();
  }

  @Override
  public QueryImpl getRawQuery() {
    return _origQuery.getRawQuery();
  }

  @Override
  public void setRootName_Beware(String rootName) {
    // Passed through unchanged to the original query.
    _origQuery.setRootName_Beware(rootName);
  }

  @Override
  public boolean hasRestrictions() {
    return _origQuery.hasRestrictions();
  }

  @Override
  @Deprecated
  public GroupingQuery<T> intersect(IQuery<T> intersectQuery) {
    return _origQuery.intersect(intersectQuery);
  }

  @Override
  public GroupingQuery<T> union(IQuery<T> unionQuery) {
    return _origQuery.union(unionQuery);
  }

  @Override
  public Restriction<T> withinDistance(IQueryablePropertyInfo column, SpatialPoint center, Number distance, UnitOfDistance unitOfDistance) {
    // Spatial restrictions apply to this table's root restriction. Unit conversion happens when
    // the SQL is written.
    return _rootRestriction.withinDistance(column, center, distance, unitOfDistance);
  }

  @Override
  public Restriction<T> withinDistance(IQueryablePropertyInfo column, java.lang.String beanPathToSpatialColumn, SpatialPoint center, Number distance, UnitOfDistance unitOfDistance) {
    return _rootRestriction.withinDistance(column, beanPathToSpatialColumn, center, distance, unitOfDistance);
  }

  @Override
  public Restriction<T> withinDistance(ColumnRef column, java.lang.String beanPathToSpatialColumn, SpatialPoint center, Number distance, UnitOfDistance unitOfDistance) {
    return _rootRestriction.withinDistance(column, beanPathToSpatialColumn, center, distance, unitOfDistance);
  }

  @Override
  public Restriction<T> withinPolygon(IQueryablePropertyInfo column, boolean findIn, SpatialPolygon polygon) {
    // With findIn false, rows outside the polygon are matched.
    return _rootRestriction.withinPolygon(column, findIn, polygon);
  }

  @Override
  public Restriction<T> withinPolygon(IQueryablePropertyInfo column, java.lang.String beanPathToSpatialColumn, boolean findIn, SpatialPolygon polygon) {
    return _rootRestriction.withinPolygon(column, beanPathToSpatialColumn, findIn, polygon);
  }

  @Override
  public Restriction<T> withinPolygon(ColumnRef column, java.lang.String beanPathToSpatialColumn, boolean findIn, SpatialPolygon polygon) {
    return _rootRestriction.withinPolygon(column, beanPathToSpatialColumn, findIn, polygon);
  }

  @Override
  public Restriction<T> withinPolygon(IQueryablePropertyInfo column, boolean findIn, SpatialPoint point) {
    return _rootRestriction.withinPolygon(column, findIn, point);
  }

  @Override
  public Restriction<T> withinPolygon(IQueryablePropertyInfo column, java.lang.String beanPathToSpatialColumn, boolean findIn, SpatialPoint point) {
    return _rootRestriction.withinPolygon(column, beanPathToSpatialColumn, findIn, point);
  }

  @Override
  public Restriction<T> withinPolygon(ColumnRef column, java.lang.String beanPathToSpatialColumn, boolean findIn, SpatialPoint point) {
    return _rootRestriction.withinPolygon(column, beanPathToSpatialColumn, findIn, point);
  }

  @Override
  public Restriction<T> withinPolygonBuffer(IQueryablePropertyInfo column, boolean findIn, SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance) {
    // The buffer distance is converted by unit and rounded when the SQL is written.
    return _rootRestriction.withinPolygonBuffer(column, findIn, polygon, distance, unitOfDistance);
  }

  @Override
  public Restriction<T> withinPolygonBuffer(IQueryablePropertyInfo column, java.lang.String beanPathToSpatialColumn, boolean findIn, SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance) {
    return _rootRestriction.withinPolygonBuffer(column, beanPathToSpatialColumn, findIn, polygon, distance, unitOfDistance);
  }

  @Override
  public Restriction<T> withinPolygonBuffer(ColumnRef column, java.lang.String beanPathToSpatialColumn, boolean findIn, SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance) {
    return _rootRestriction.withinPolygonBuffer(column, beanPathToSpatialColumn, findIn, polygon, distance, unitOfDistance);
  }

  @Override
  public Table<T> addHint(QueryHint hint) {
    // A table hint is bound to this table before it is stored.
    if (hint instanceof TableQueryHint) {
      ((TableQueryHint) hint).setTable(this);
    }
    // Every hint must be a QueryHintBase, or the cast throws ClassCastException.
    _to.addHint((QueryHintBase) hint);
    return this;
  }
}
