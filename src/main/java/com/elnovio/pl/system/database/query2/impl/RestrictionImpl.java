/*
 * Adapts the public Restriction query-building API onto an internal DBRestriction by converting
 * API argument types into the internal forms DBRestriction accepts. Predicate methods check for
 * null arguments, unwrap a DBFunction to its SQLFunction and a ColumnRef to its query reference,
 * add the predicate to the backing restriction, and return this instance for chaining. Subselect
 * methods add a subquery link and return a Table wrapper, so later restrictions go to the subquery
 * side. Table-level calls such as joins and casts go to the originating table, and query-level
 * calls such as select, union and hints go to the originating query. All three collaborators are
 * fixed at construction and are shared with every AND or OR group this instance creates.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;
import com.elnovio.pl.system.internal.InternalMethods;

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
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.util.Collection;

import typekey.UnitOfDistance;

/**
 * Each instance wraps one DBRestriction. Nested groups made by and or or get their own instance
 * over a child group created from it, and they share this instance's query and table.
 */
public class RestrictionImpl<T extends Bean> implements Restriction<T>, IQueryBuilderInternal<T> {
  /**
   * Query that owns this restriction. Query-wide calls go to it, and the Table objects returned by
   * subselect are built on it, so every group of one query refers to the same object.
   */
  private final Query<T> _origQuery;
  /**
   * Table this restriction was made from. Joins, casts, column references and having are delegated
   * here rather than to the DBRestriction, so they act on this table even when called on a nested
   * group.
   */
  private final TableImpl<T> _origTable;
  /**
   * Receives every predicate added through this object. Predicate methods read it through
   * getDbRestriction rather than directly.
   */
  private final DBRestriction _dbRestriction;

  /**
   * @param origQuery the query object from which this restriction originates
   * @param origTable the table that this restriction applies to
   * @param dbRestriction the backing DBRestriction
   */
  RestrictionImpl(Query<T> origQuery, TableImpl<T> origTable, DBRestriction dbRestriction) {
    _origQuery = origQuery;
    _origTable = origTable;
    _dbRestriction = dbRestriction;
  }

  /**
   * Taken from the backing restriction rather than from the query, so it reports the entity type
   * that restriction was built over.
   */
  public IEntityType getEntityType() {
    return _dbRestriction.getBeanType();
  }

  /**
   * Each compare overload checks column and op and maps the public Relop to the internal operator
   * via RelopUtil. It passes the value through convertValue, so a ColumnRef or DBFunctionImpl
   * value is compared as a column rather than as a literal. A null value is passed on unchanged,
   * and how it is rendered is left to DBRestriction.
   */
  public Restriction<T> compare(IQueryablePropertyInfo column, Relop op, Object value) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(op, "op");
    getDbRestriction().compare(column, RelopUtil.toDBRelop(op), convertValue(value), true);
    return this;
  }

  public Restriction<T> compare(DBFunction column, Relop op, Object value) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(op, "op");
    // The cast means a DBFunction not created as a DBFunctionImpl fails with ClassCastException.
    // Every DBFunction overload in this class relies on the same cast.
    getDbRestriction().compare(((DBFunctionImpl)column).getSQLFunction(), RelopUtil.toDBRelop(op), convertValue(value), true);
    return this;
  }

  public Restriction<T> compare(ColumnRef column, Relop op, Object value) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(op, "op");
    // A ColumnRef column is unwrapped through InternalMethods to the query reference that
    // DBRestriction compares against.
    getDbRestriction().compare(InternalMethods.asColumnRefInternal(column).getQueryRef(), RelopUtil.toDBRelop(op), convertValue(value), true);
    return this;
  }

  /**
   * Argument handling is the same as in compare. Only the DBRestriction method differs, so case
   * folding is decided there.
   */
  public Restriction<T> compareIgnoreCase(IQueryablePropertyInfo column, Relop op, Object value) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(op, "op");
    getDbRestriction().compareIgnoreCase(column, RelopUtil.toDBRelop(op), convertValue(value), true);
    return this;
  }

  public Restriction<T> compareIgnoreCase(ColumnRef column, Relop op, Object value) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(op, "op");
    getDbRestriction().compareIgnoreCase(InternalMethods.asColumnRefInternal(column).getQueryRef(), RelopUtil.toDBRelop(op), convertValue(value), true);
    return this;
  }

  /**
   * Range overloads neither null-check nor convert the range itself; compareRange receives it as
   * given.
   */
  public Restriction<T> compare(IQueryablePropertyInfo column, Range range) {
    ArgCheck.nonNull(column, "column");
    getDbRestriction().compareRange(column, range, true);
    return this;
  }

  public Restriction<T> compare(DBFunction column, Range range) {
    ArgCheck.nonNull(column, "column");
    getDbRestriction().compareRange(((DBFunctionImpl)column).getSQLFunction(), range, true);
    return this;
  }

  /**
   * Each bound goes through convertValue on its own, so one bound can be a column reference and
   * the other a literal, as in between(col, otherColRef, 100).
   */
  public Restriction<T> between(IQueryablePropertyInfo column, Object startValue, Object endValue) {
    ArgCheck.nonNull(column, "column");
    getDbRestriction().compareBetween(column, convertValue(startValue), convertValue(endValue), true);
    return this;
  }

  public Restriction<T> between(DBFunction column, Object startValue, Object endValue) {
    ArgCheck.nonNull(column, "column");
    getDbRestriction().compareBetween(((DBFunctionImpl)column).getSQLFunction(),
      convertValue(startValue), convertValue(endValue), true);
    return this;
  }

  @SuppressWarnings(value = {"unchecked"})
  public Restriction<T> compareIn(IQueryablePropertyInfo column, Collection<?> values) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(values, "values");
    getDbRestriction().compareValueListWithInClause(column, values.toArray());
    return this;
  }

  @SuppressWarnings(value = {"unchecked"})
  public Restriction<T> compareNotIn(IQueryablePropertyInfo column, Collection<?> values) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(values, "values");
    getDbRestriction().compareValueListWithNotInClause(column, values.toArray());
    return this;
  }

  @SuppressWarnings(value = {"unchecked"})
  public Restriction<T> compareIn(DBFunction function, Collection<?> values) {
    ArgCheck.nonNull(function, "function");
    ArgCheck.nonNull(values, "values");
    getDbRestriction().compareValueListWithInClause(((DBFunctionImpl)function).getSQLFunction(), values.toArray());
    return this;
  }

  @SuppressWarnings(value = {"unchecked"})
  public Restriction<T> compareNotIn(DBFunction function, Collection<?> values) {
    ArgCheck.nonNull(function, "function");
    ArgCheck.nonNull(values, "values");
    getDbRestriction().compareValueListWithNotInClause(((DBFunctionImpl)function).getSQLFunction(), values.toArray());
    return this;
  }

  /**
   * The string is passed as given together with the ignoreCase flag, and compareStartsWith builds
   * the prefix match.
   */
  public Restriction<T> startsWith(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(value, "value");
    getDbRestriction().compareStartsWith(column, value, ignoreCase, true);
    return this;
  }

  /**
   * Accepts only a constant function holding a string, so the prefix is still a fixed value even
   * when it is supplied as a DBFunction.
   */
  public Restriction<T> startsWith(IQueryablePropertyInfo column, DBFunction value, boolean ignoreCase) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(value, "value");
    SQLFunction sqlFunction = ((DBFunctionImpl)value).getSQLFunction();
    // The class check uses equals, so a subclass of ConstantFunction is rejected as well. It runs
    // before the cast below, so that cast cannot fail.
    ArgCheck.satisfiesCriteria(sqlFunction.getClass().equals(ConstantFunction.class),      "DBFunction must be Constant");
    // A constant whose data type is not character based, such as a numeric constant, is rejected
    // before it reaches the restriction.
    ArgCheck.satisfiesCriteria(sqlFunction.getDataTypeForColumn().asPersistentDataType().isCharacterBased(),
                               "DBFunction.Contstant value must be a string");

    getDbRestriction().compareStartsWith(column, (ConstantFunction)sqlFunction, ignoreCase, true);
    return this;
  }

  /**
   * Substring counterpart of startsWith with the same null checks. The value must be non-null but
   * may be empty.
   */
  public Restriction<T> contains(IQueryablePropertyInfo column, String value, boolean ignoreCase) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(value, "value");
    getDbRestriction().compareContains(column, value, ignoreCase, true);
    return this;
  }

  /**
   * Applies the same constant-and-string checks as the DBFunction startsWith overload, in the same
   * order, before casting.
   */
  public Restriction<T> contains(IQueryablePropertyInfo column, DBFunction value, boolean ignoreCase) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(value, "value");
    SQLFunction sqlFunction = ((DBFunctionImpl)value).getSQLFunction();
    ArgCheck.satisfiesCriteria(sqlFunction.getClass().equals(ConstantFunction.class),
                               "DBFunction must be Constant");
    ArgCheck.satisfiesCriteria(sqlFunction.getDataTypeForColumn().asPersistentDataType().isCharacterBased(),
                               "DBFunction.Contstant value must be a string");

    getDbRestriction().compareContains(column, (ConstantFunction)sqlFunction, ignoreCase, true);
    return this;

  }

  /**
   * Every InOperation other than CompareIn takes the anti-join branch. The returned Table wraps
   * the table object produced by the subquery join, so restrictions added to it constrain the
   * joined entity inside the subquery, not this restriction's table.
   */
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(op, "operation");
    ArgCheck.nonNull(columnInJoinTable, "columnInJoinTable");

    if (op==InOperation.CompareIn) {
      return new TableImpl<T>(_origQuery, getDbRestriction().reverseJoinThroughSubquery(columnInThisTable, columnInJoinTable));
    } else {
      return new TableImpl<T>(_origQuery, getDbRestriction().antiReverseJoinThroughSubquery(columnInThisTable, columnInJoinTable));
    }
  }

  /**
   * Branching is the same as in the property overload. Only this side is a function, and it is
   * unwrapped once before the branch.
   */
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(op, "operation");
    ArgCheck.nonNull(columnInJoinTable, "columnInJoinTable");

    SQLFunction ourColumn = ((DBFunctionImpl)columnInThisTable).getSQLFunction();
    if (op==InOperation.CompareIn) {
      return new TableImpl<T>(_origQuery, getDbRestriction().reverseJoinThroughSubquery(ourColumn, columnInJoinTable));
    } else {
      return new TableImpl<T>(_origQuery, getDbRestriction().antiReverseJoinThroughSubquery(ourColumn, columnInJoinTable));
    }

  }

  /**
   * Here the join-table side is the function, so its SQLFunction is paired with the plain property
   * of this table.
   */
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, DBFunction columnInJoinTable) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(op, "operation");
    ArgCheck.nonNull(columnInJoinTable, "columnInJoinTable");

    SQLFunction sqlFunction = ((DBFunctionImpl)columnInJoinTable).getSQLFunction();
    if (op==InOperation.CompareIn) {
      return new TableImpl<T>(_origQuery, getDbRestriction().reverseJoinThroughSubquery(columnInThisTable, sqlFunction));
    } else {
      return new TableImpl<T>(_origQuery, getDbRestriction().antiReverseJoinThroughSubquery(columnInThisTable, sqlFunction));
    }
  }

  /**
   * Both sides are functions, and each is unwrapped to its SQLFunction before branching.
   */
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, DBFunction columnInJoinTable) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(op, "operation");
    ArgCheck.nonNull(columnInJoinTable, "columnInJoinTable");

    SQLFunction ourColumn = ((DBFunctionImpl)columnInThisTable).getSQLFunction();
    SQLFunction sqlFunction = ((DBFunctionImpl)columnInJoinTable).getSQLFunction();
    if (op==InOperation.CompareIn) {
      return new TableImpl<T>(_origQuery, getDbRestriction().reverseJoinThroughSubquery(ourColumn, sqlFunction));
    } else {
      return new TableImpl<T>(_origQuery, getDbRestriction().antiReverseJoinThroughSubquery(ourColumn, sqlFunction));
    }
  }

  /**
   * In this overload the caller supplies the subquery. Its raw query is attached to this
   * restriction as an IN subselect for CompareIn, or as a NOT EXISTS subselect for any other op.
   * The returned Table wraps that query's primary table object, so restrictions added through it
   * go into queryToJoinTo's raw query.
   */
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(op, "operation");
    ArgCheck.nonNull(queryToJoinTo, "queryToJoinTo");
    ArgCheck.nonNull(columnInQuery, "columnInQuery");

    QueryImpl rawQuery = queryToJoinTo.getRawQuery();

    if (op==InOperation.CompareIn) {
      // The predicate is registered before the Table is built, so the link exists even if the
      // caller ignores the return value.
      getDbRestriction().joinQueryAsSubselect(columnInThisTable, columnInQuery, rawQuery);
    } else {
      getDbRestriction().joinQueryAsNotExistsSubselect(columnInThisTable, columnInQuery, rawQuery);
    }

    return new TableImpl<T>(_origQuery, rawQuery.getPrimaryTableObject());
  }

  /**
   * Same flow as the property overload, with this side given as a function.
   */
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(op, "operation");
    ArgCheck.nonNull(queryToJoinTo, "queryToJoinTo");
    ArgCheck.nonNull(columnInQuery, "columnInQuery");

    QueryImpl rawQuery = queryToJoinTo.getRawQuery();

    if (op==InOperation.CompareIn) {
      getDbRestriction().joinQueryAsSubselect(((DBFunctionImpl)columnInThisTable).getSQLFunction(), columnInQuery, rawQuery);
    } else {
      getDbRestriction().joinQueryAsNotExistsSubselect(((DBFunctionImpl)columnInThisTable).getSQLFunction(), columnInQuery, rawQuery);
    }

    return new TableImpl<T>(_origQuery, rawQuery.getPrimaryTableObject());
  }

  /**
   * Same flow, with the subquery side given as a function of queryToJoinTo.
   */
  public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(op, "operation");
    ArgCheck.nonNull(queryToJoinTo, "queryToJoinTo");
    ArgCheck.nonNull(columnInQuery, "columnInQuery");

    QueryImpl rawQuery = queryToJoinTo.getRawQuery();

    if (op==InOperation.CompareIn) {
      getDbRestriction().joinQueryAsSubselect(columnInThisTable, ((DBFunctionImpl)columnInQuery).getSQLFunction(), rawQuery);
    } else {
      getDbRestriction().joinQueryAsNotExistsSubselect(columnInThisTable, ((DBFunctionImpl)columnInQuery).getSQLFunction(), rawQuery);
    }

    return new TableImpl<T>(_origQuery, rawQuery.getPrimaryTableObject());
  }

  /**
   * Both sides are functions; otherwise this matches the other query-based subselect overloads.
   */
  public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(op, "operation");
    ArgCheck.nonNull(queryToJoinTo, "queryToJoinTo");
    ArgCheck.nonNull(columnInQuery, "columnInQuery");

    QueryImpl rawQuery = queryToJoinTo.getRawQuery();

    if (op==InOperation.CompareIn) {
      getDbRestriction().joinQueryAsSubselect(((DBFunctionImpl)columnInThisTable).getSQLFunction(),
                ((DBFunctionImpl)columnInQuery).getSQLFunction(), rawQuery);
    } else {
      getDbRestriction().joinQueryAsNotExistsSubselect(((DBFunctionImpl)columnInThisTable).getSQLFunction(),
        ((DBFunctionImpl)columnInQuery).getSQLFunction(), rawQuery);
    }

    return new TableImpl<T>(_origQuery, rawQuery.getPrimaryTableObject());
  }

  /**
   * A new restriction group is added under the backing restriction and wrapped in an
   * AndRestriction that shares this query and table. The expression runs against that wrapper at
   * once, so every predicate it adds lands in the group. It returns this, not the group, so
   * chaining continues at the outer level.
   */
  public Restriction<T> and(BooleanExpression<T> exp) {
    ArgCheck.nonNull(exp, "exp");
    exp.execute(new AndRestriction<T>(_origQuery, _origTable, getDbRestriction().addRestrictionGroup()));
    return this;
  }

  public Restriction<T> or(BooleanExpression<T> exp) {
    ArgCheck.nonNull(exp, "exp");
    // Same steps as and, using the same group call, so the only difference is that the wrapper is
    // an OrRestriction.
    exp.execute(new OrRestriction<T>(_origQuery, _origTable, getDbRestriction().addRestrictionGroup()));
    return this;
  }

  /**
   * Every predicate method reaches the backing restriction through this accessor rather than the
   * field, so a subclass that overrides it redirects them all.
   */
  protected DBRestriction getDbRestriction() {
    return _dbRestriction;
  }

  /**
   * A ColumnRef becomes its internal query reference, and a DBFunctionImpl becomes a DB column
   * obtained with this group's backing restriction as argument. Anything else is returned
   * unchanged, including null, literals and a DBFunction of another class.
   */
  private Object convertValue(Object value) {
    if (value instanceof ColumnRef) {
      value = InternalMethods.asColumnRefInternal((ColumnRef)value).getQueryRef();
    } else if (value instanceof DBFunctionImpl) {
      value = ((DBFunctionImpl)value).getDBColumn(getDbRestriction());
    }
    return value;
  }

  /**
   * From here on the methods only delegate. Table-shaping calls go to the originating table and
   * return its Table, so the chain continues on that table rather than on this restriction.
   */
  public Table<T> withFindRetired(boolean shouldFind) {
    return _origTable.withFindRetired(shouldFind);
  }

  public Table<T> withFindTemporaryBranches(boolean shouldFind) {
    return _origTable.withFindTemporaryBranches(shouldFind);
  }

  /**
   * Returns whatever restriction the table provides for having, not this instance, so later
   * predicates in the chain go there.
   */
  public Restriction<T> having() {
    return _origTable.having();
  }

  /**
   * The join is made on the originating table, not on the group's DBRestriction, even when called
   * on a nested and/or group.
   */
  public Table<T> join(final ILinkPropertyInfo column) {
    ArgCheck.nonNull(column, "column");
    return _origTable.join(column);
  }

  public Table<T> joinAgain(final ILinkPropertyInfo column) {
    ArgCheck.nonNull(column, "column");
    return _origTable.joinAgain(column);
  }

  public Table<T> join(IEntityPropertyInfo columnInThisTable, IEntityPropertyInfo columnInOtherTable) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(columnInOtherTable, "columnInOtherTable");
    return _origTable.join(columnInThisTable, columnInOtherTable);
  }

  public Table<T> outerJoin(final ILinkPropertyInfo column) {
    ArgCheck.nonNull(column, "column");
    return _origTable.outerJoin(column);
  }

  /**
   * All three arguments are checked here, and the table builds the inline view.
   */
  public Table<T> inlineView(final IEntityPropertyInfo columnInThisTable, final Query inlineViewQuery, final IEntityPropertyInfo columnInOtherTable) {
    ArgCheck.nonNull(columnInThisTable, "columnInThisTable");
    ArgCheck.nonNull(inlineViewQuery, "inlineViewQuery");
    ArgCheck.nonNull(columnInOtherTable, "columnInOtherTable");
    return _origTable.inlineView(columnInThisTable, inlineViewQuery, columnInOtherTable);
  }

  public Table<T> cast(final IEntityType subtype) {
    ArgCheck.nonNull(subtype, "subtype");
    return _origTable.cast(subtype);
  }

  /**
   * Column references also come from the originating table, so a ColumnRef taken from a nested
   * group refers to the same table as one taken from the outer restriction.
   */
  public ColumnRef getColumnRef(final IEntityPropertyInfo column) {
    ArgCheck.nonNull(column, "column");
    return _origTable.getColumnRef(column);
  }

  public ColumnRef getColumnRef(final DBFunction column) {
    ArgCheck.nonNull(column, "column");
    return _origTable.getColumnRef(column);
  }

  public TableObject getOldTableObjectObject() {
    return _origTable.getOldTableObjectObject();
  }

  /**
   * Query-level calls go to the originating query and return it, so settings such as SQL logging
   * or distinct apply to the whole query whichever group they are called on.
   */
  public Query<T> withLogSQL(boolean logSQL) {
    return _origQuery.withLogSQL(logSQL);
  }

  public Query<T> forceEmpty() {
    return _origQuery.forceEmpty();
  }

  public Query<T> withDistinct(boolean distinct) {
    return _origQuery.withDistinct(distinct);
  }

  /**
   * Runs the whole query, including restrictions added outside this group.
   */
  public IQueryBeanResult<T> select() {
    return _origQuery.select();
  }

  public IQueryResult<T, QueryRow> select(IQuerySelectColumn... columns) {
    return _origQuery.select(columns);
  }

  public boolean isLogSQL() {
    return _origQuery.isLogSQL();
  }

  /**
   * Exposes the query's internal QueryImpl, the same raw form the query-based subselect overloads
   * read from their queryToJoinTo argument.
   */
  public QueryImpl getRawQuery() {
    return _origQuery.getRawQuery();
  }

  public void setRootName_Beware(String rootName) {
    _origQuery.setRootName_Beware(rootName);
  }

  public boolean hasRestrictions() {
    return _origQuery.hasRestrictions();
  }

  @Deprecated
  public GroupingQuery<T> intersect(final IQuery<T> intersectQuery) {
    ArgCheck.nonNull(intersectQuery, "intersectQuery");
    return _origQuery.intersect(intersectQuery);
  }

  /**
   * The union is formed on the originating query and yields a GroupingQuery, so the chain leaves
   * the Restriction type.
   */
  public GroupingQuery<T> union(final IQuery<T> unionQuery) {
    ArgCheck.nonNull(unionQuery, "unionQuery");
    return _origQuery.union(unionQuery);
  }

  /**
   * Adds a "within distance" predicate to this query.
   * @param column the spatial column
   * @param center the center point
   * @param distance the distance
   * @param unitOfDistance the unit of distance
   */
  public Restriction<T> withinDistance(final IQueryablePropertyInfo column, final SpatialPoint center, final Number distance, final UnitOfDistance unitOfDistance) {
    // All four arguments are required. The distance is not range-checked here, unlike the buffer
    // distance in withinPolygonBuffer.
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(center, "center");
    ArgCheck.nonNull(distance, "distance");
    ArgCheck.nonNull(unitOfDistance, "unitOfDistance");
    getDbRestriction().withinDistance(column, center, distance, unitOfDistance);
    return this;
  }

  /**
   * This variant reaches the spatial column through a bean path from column, and the path must be
   * non-null.
   */
  public Restriction<T> withinDistance(final IQueryablePropertyInfo column, final String beanPathToSpatialColumn, final SpatialPoint center, final Number distance, final UnitOfDistance unitOfDistance) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(beanPathToSpatialColumn, "beanPathToSpatialColumn");
    ArgCheck.nonNull(center, "center");
    ArgCheck.nonNull(distance, "distance");
    ArgCheck.nonNull(unitOfDistance, "unitOfDistance");
    getDbRestriction().withinDistance(column, beanPathToSpatialColumn, center, distance, unitOfDistance);
    return this;
  }

  /**
   * The ColumnRef is unwrapped to its query reference. Only column, center, distance and unit are
   * null-checked before delegating.
   */
  public Restriction<T> withinDistance(final ColumnRef column, final String beanPathToSpatialColumn, final SpatialPoint center, final Number distance, final UnitOfDistance unitOfDistance) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(center, "center");
    ArgCheck.nonNull(distance, "distance");
    ArgCheck.nonNull(unitOfDistance, "unitOfDistance");
    getDbRestriction().withinDistance(InternalMethods.asColumnRefInternal(column).getQueryRef(), beanPathToSpatialColumn, center, distance, unitOfDistance);
    return this;
  }


  //-- withinPolygon


  public Restriction<T> withinPolygon(final IQueryablePropertyInfo column, final boolean findIn, final SpatialPolygon polygon) {
    // The findIn flag and the polygon go to DBRestriction unchanged, and the polygon gets no check
    // beyond non-null.
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(polygon, "polygon");
    getDbRestriction().withinPolygon(column, findIn, polygon);
    return this;
  }

  public Restriction<T> withinPolygon(final IQueryablePropertyInfo column, final String beanPathToSpatialColumn, final boolean findIn, final SpatialPolygon polygon) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(beanPathToSpatialColumn, "beanPathToSpatialColumn");
    ArgCheck.nonNull(polygon, "polygon");
    getDbRestriction().withinPolygon(column, beanPathToSpatialColumn, findIn, polygon);
    return this;
  }

  public Restriction<T> withinPolygon(final ColumnRef column, final String beanPathToSpatialColumn, final boolean findIn, final SpatialPolygon polygon) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(polygon, "polygon");
    getDbRestriction().withinPolygon(InternalMethods.asColumnRefInternal(column).getQueryRef(), beanPathToSpatialColumn, findIn, polygon);
    return this;
  }

  /**
   * Point overloads take a SpatialPoint instead of a polygon and dispatch to the matching
   * DBRestriction overload with the same flag.
   */
  public Restriction<T> withinPolygon(final IQueryablePropertyInfo column, final boolean findIn, final SpatialPoint point) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(point, "point");
    getDbRestriction().withinPolygon(column, findIn, point);
    return this;
  }

  public Restriction<T> withinPolygon(final IQueryablePropertyInfo column, final String beanPathToSpatialColumn, final boolean findIn, final SpatialPoint point) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(beanPathToSpatialColumn, "beanPathToSpatialColumn");
    ArgCheck.nonNull(point, "point");
    getDbRestriction().withinPolygon(column, beanPathToSpatialColumn, findIn, point);
    return this;
  }

  public Restriction<T> withinPolygon(final ColumnRef column, final String beanPathToSpatialColumn, final boolean findIn, final SpatialPoint point) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(point, "point");
    getDbRestriction().withinPolygon(InternalMethods.asColumnRefInternal(column).getQueryRef(), beanPathToSpatialColumn, findIn, point);
    return this;
  }


  //-- withinPolygonBuffer


  public Restriction<T> withinPolygonBuffer(final IQueryablePropertyInfo column, final boolean findIn, final SpatialPolygon polygon, final Number distance, final UnitOfDistance unitOfDistance) {
    // Null checks come first, so the distance test below can call doubleValue without a null
    // error.
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(polygon, "polygon");
    ArgCheck.nonNull(distance, "distance");
    ArgCheck.nonNull(unitOfDistance, "unitOfDistance");

    // A distance of 0 or -2.5 fails here with IllegalStateException, while 0.01 passes. Because
    // the test uses doubleValue, an integer or BigDecimal distance is judged the same way.
    if (distance.doubleValue() <= 0) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.BufferDistanceMustBePositive", distance));
    }
    getDbRestriction().withinPolygonBuffer(column, findIn, polygon, distance, unitOfDistance);
    return this;
  }

  public Restriction<T> withinPolygonBuffer(final IQueryablePropertyInfo column, final String beanPathToSpatialColumn, final boolean findIn, final SpatialPolygon polygon, final Number distance, final UnitOfDistance unitOfDistance) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(polygon, "polygon");
    ArgCheck.nonNull(distance, "distance");
    ArgCheck.nonNull(unitOfDistance, "unitOfDistance");

    // Same positive-distance rule as the overload above, applied before the bean path is used.
    if (distance.doubleValue() <= 0) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.BufferDistanceMustBePositive", distance));
    }
    getDbRestriction().withinPolygonBuffer(column, beanPathToSpatialColumn, findIn, polygon, distance, unitOfDistance);
    return this;
  }

  public Restriction<T> withinPolygonBuffer(final ColumnRef column, final String beanPathToSpatialColumn, final boolean findIn, final SpatialPolygon polygon, final Number distance, final UnitOfDistance unitOfDistance) {
    ArgCheck.nonNull(column, "column");
    ArgCheck.nonNull(polygon, "polygon");
    ArgCheck.nonNull(distance, "distance");
    ArgCheck.nonNull(unitOfDistance, "unitOfDistance");

    // Same rule again; the ColumnRef is unwrapped only after the distance has passed.
    if (distance.doubleValue() <= 0) {
      throw new IllegalStateException(DisplayKey.get("Java.Database.Spatial.BufferDistanceMustBePositive", distance));
    }
    getDbRestriction().withinPolygonBuffer(InternalMethods.asColumnRefInternal(column).getQueryRef(), beanPathToSpatialColumn, findIn, polygon, distance, unitOfDistance);
    return this;
  }

  /**
   * The hint is attached to the whole query, but this returns the restriction so predicate
   * chaining can continue.
   */
  public Restriction<T> addHint(final QueryHint hint) {
    _origQuery.addHint(hint);
    return this;
  }
}
