/*
 * Builds database queries for one bean type by pairing a low-level QueryImpl with a TableImpl for
 * that query's primary table. Query-wide settings such as SQL logging, distinct, forced emptiness,
 * optimizers and hints are written to the QueryImpl. Restrictions, subselects, joins, casts and
 * spatial tests are forwarded to the root table. Execution starts from select(), which returns
 * either an empty processor or the QueryImpl's own processor; the column-list select() and
 * toString() both go through it. Fluent setters return this same object, so a chain of calls keeps
 * changing one shared QueryImpl.
 */
package gw.api.database;

import com.google.common.base.Preconditions;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.EmptyQueryProcessor;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.QueryColumnUtil;
import com.elnovio.pl.system.database.query2.impl.IQueryBuilderInternal;
import com.elnovio.pl.system.database.query2.impl.TableImpl;

import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;

import java.util.Collection;
import java.util.List;

import typekey.UnitOfDistance;

/**
 * A query builder wrapping the low level query implementation; restrictions and joins
 * are delegated to the root table.
 */
@PublishInGosu
public class Query<T extends Bean> implements ISelectQueryBuilder<T>, IQueryBuilderInternal<T> {

    /**
     * Root table built over the query's primary table object; every restriction, subselect, join
     * and spatial method below forwards to it and returns its result unchanged.
     */
    private final TableImpl<T> _rootTable;
    /**
     * Underlying query that holds the query-wide settings and supplies the processor used by
     * select(); it is set once in a constructor and never replaced.
     */
    private final QueryImpl<T> _query;

    // Raw grouping queries are wrapped as a GroupingQuery, all others as a Query
    @Deprecated
    public static <T extends Bean> IQuery<T> fromRawQuery(com.elnovio.pl.system.database.Query<T> rawQuery) {
        // A raw query of the impl GroupingQuery type gets the grouping wrapper and anything else
        // gets a plain Query. In both branches the raw query is cast to QueryImpl, so any other
        // implementation fails with ClassCastException.
        if (rawQuery instanceof com.elnovio.pl.system.database.impl.GroupingQuery) {
            return new GroupingQuery<T>((QueryImpl<T>) rawQuery);
        } else {
            return new Query<T>(rawQuery);
        }
    }

    private Query(com.elnovio.pl.system.database.Query<T> rawQuery) {
        // _query must be assigned before the next line, because the root table is built from its
        // primary table object.
        _query = (QueryImpl<T>) rawQuery;
        _rootTable = new TableImpl<T>(this, _query.getPrimaryTableObject());
    }

    @Deprecated
    public Query(@SuppressWarnings("rawtypes") IEntityType type) {
        // Creates a fresh QueryImpl for the given entity type; as in the private constructor, the
        // root table is built afterwards from that query's primary table object.
        _query = new QueryImpl<T>(type);
        _rootTable = new TableImpl<T>(this, _query.getPrimaryTableObject());
    }

    public IQueryBeanResult<T> select() {
        // A query flagged by forceEmpty() skips the real processor and gets an EmptyQueryProcessor
        // typed by the root table's entity type. Otherwise the QueryImpl supplies its processor.
        if(_query.isForceEmpty()){
            return new EmptyQueryProcessor<T>(getEntityType());
        }
        return _query.getProcessor();
    }

    /**
     * Row query: the column expressions are converted to a list of bean paths, copied into an
     * array and handed to the processor from select(), which is cast to DBQueryProcessor.
     */
    public IQueryResult<T, QueryRow> select(IQuerySelectColumn ... selectColumns) {
        // Zero columns fail here with IllegalArgumentException carrying the localised display-key
        // message, before any conversion is attempted.
        Preconditions.checkArgument(selectColumns.length>0, DisplayKey.get("Java.Query.InvalidEmptyRowQuerySelectColumn"));
        // Convert the select column expression array to a QueryColumnBeanPath array.
        List<QueryColumnBeanPath> selectList = QueryColumnUtil.getRowQueryColumnBeanPathList(selectColumns);

        // Call the select method.
        return ((DBQueryProcessor) select()).select(selectList.toArray(new QueryColumnBeanPath[selectList.size()]));
    }

    @Override
    public String toString() {
        // The text comes from select(), so a forced-empty query prints the empty processor rather
        // than the built query.
        return select().toString();
    }

    public boolean isLogSQL(){
        return _query.isLogSQLForQuery();
    }

    /**
     * Specify this query should log SQL whenever it executes.
     */
    public Query<T> withLogSQL(boolean logSQL){
        // Stored on the shared QueryImpl and read back by isLogSQL(); returning this lets the call
        // sit inside a builder chain.
        _query.setLogSQLForQuery(logSQL);
        return this;
    }

    public Query<T> forceEmpty() {
        // Only flags the QueryImpl; the flag takes effect on the next select(), which then returns
        // an empty processor.
        _query.forceEmpty();
        return this;
    }

    public QueryImpl<T> getRawQuery() {
        return _query;
    }

    /**
     * Passes the name straight to QueryImpl.setRootName without any check on the value.
     */
    public void setRootName_Beware(String name) {
        _query.setRootName(name);
    }



    public boolean hasRestrictions() {
        return _query.hasRestrictions();
    }

    @Deprecated
    public GroupingQuery<T> intersect(IQuery<T> intersectQuery) {
        // The other query contributes only its raw QueryImpl. The combined result is cast to
        // QueryImpl and wrapped in a new GroupingQuery instead of being returned as a Query.
        return new GroupingQuery<T>((QueryImpl<T>) _query.intersect(intersectQuery.getRawQuery()));
    }

    public GroupingQuery<T> union(IQuery<T> unionQuery) {
        // Same path as intersect, using QueryImpl.union.
        return new GroupingQuery<T>((QueryImpl<T>) _query.union(unionQuery.getRawQuery()));
    }
    
    public Query<T> withDistinct(boolean shouldBeDistinct) {
        // Sets the distinct flag on the shared QueryImpl and returns this for chaining.
        _query.setDistinct(shouldBeDistinct);
        return this;
    }

    public Restriction<T> compare(IQueryablePropertyInfo columnInfo, Relop op, Object value) {
        // Each compare overload forwards its arguments unchanged to the root table. The
        // restriction therefore targets a primary-table column, a database function or a column
        // reference.
        return _rootTable.compare(columnInfo, op, value);
    }

    public Restriction<T> compare(DBFunction dbFunction, Relop op, Object value) {
        return _rootTable.compare(dbFunction, op, value);
    }

    public Restriction<T> compare(ColumnRef table, Relop op, Object value) {
        return _rootTable.compare(table, op, value);
    }

    public Restriction<T> compareIgnoreCase(IQueryablePropertyInfo columnInfo, Relop op, Object value) {
        return _rootTable.compareIgnoreCase(columnInfo, op, value);
    }

    public Restriction<T> compareIgnoreCase(ColumnRef table, Relop op, Object value) {
        return _rootTable.compareIgnoreCase(table, op, value);
    }

    /**
     * Range overloads hand the whole Range to the root table instead of splitting it into two
     * bounds here.
     */
    public Restriction<T> compare(IQueryablePropertyInfo columnInfo, Range range) {
        return _rootTable.compare(columnInfo, range);
    }

    public Restriction<T> compare(DBFunction dbFunction, Range range) {
        return _rootTable.compare(dbFunction, range);
    }

    public Restriction<T> between(IQueryablePropertyInfo columnInfo, Object lowValue, Object highValue) {
        // Low and high values are passed through unchanged and in that order.
        return _rootTable.between(columnInfo, lowValue, highValue);
    }

    public Restriction<T> between(DBFunction dbFunction, Object lowValue, Object highValue) {
        return _rootTable.between(dbFunction, lowValue, highValue);
    }

    public Restriction<T> compareIn(IQueryablePropertyInfo columnInfo, Collection<?> values) {
        // The in and not-in forms neither copy nor inspect the collection here; the root table
        // decides how an empty one is treated.
        return _rootTable.compareIn(columnInfo, values);
    }

    public Restriction<T> compareNotIn(IQueryablePropertyInfo columnInfo, Collection<?> values) {
        return _rootTable.compareNotIn(columnInfo, values);
    }

    public Restriction<T> compareIn(DBFunction dbFunction, Collection<?> values) {
        return _rootTable.compareIn(dbFunction, values);
    }

    public Restriction<T> compareNotIn(DBFunction dbFunction, Collection<?> values) {
        return _rootTable.compareNotIn(dbFunction, values);
    }

    public Restriction<T> startsWith(IQueryablePropertyInfo columnInfo, String value, boolean ignoreCase) {
        // The ignoreCase flag is forwarded as given; the value is a literal string here, and a
        // database function in the next overload.
        return _rootTable.startsWith(columnInfo, value, ignoreCase);
    }

    public Restriction<T> startsWith(IQueryablePropertyInfo columnInfo, DBFunction value, boolean ignoreCase) {
        return _rootTable.startsWith(columnInfo, value, ignoreCase);
    }

    public Restriction<T> contains(IQueryablePropertyInfo columnInfo, String value, boolean ignoreCase) {
        return _rootTable.contains(columnInfo, value, ignoreCase);
    }

    public Restriction<T> contains(IQueryablePropertyInfo columnInfo, DBFunction value, boolean ignoreCase) {
        return _rootTable.contains(columnInfo, value, ignoreCase);
    }

    public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IEntityPropertyInfo columnInSubSelectTable) {
        // Subselect overloads pair a column or function of this table with one in the subselected
        // table under the given InOperation, and return the Table produced by the root table.
        return _rootTable.subselect(columnInThisTable, op, columnInSubSelectTable);
    }

    public Table<T> subselect(DBFunction dbFunction, InOperation op, IEntityPropertyInfo columnInSelect) {
        return _rootTable.subselect(dbFunction, op, columnInSelect);
    }

    public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, DBFunction dbFunction) {
        return _rootTable.subselect(columnInThisTable, op, dbFunction);
    }

    public Table<T> subselect(DBFunction dbFunction, InOperation op, DBFunction columnInSubSelect) {
        return _rootTable.subselect(dbFunction, op, columnInSubSelect);
    }

    /*
     * Subselects against a column of another query.
     */
    public Table<T> subselect(IEntityPropertyInfo columnInThisTable, InOperation op, IQuery otherTable, IEntityPropertyInfo otherTableColumn) {
        // The four-argument forms subselect against a column of another query, passing that IQuery
        // object through to the root table.
        return _rootTable.subselect(columnInThisTable, op, otherTable, otherTableColumn);
    }

    public Table<T> subselect(DBFunction columnInThisTable, InOperation op, IQuery subQuery, IEntityPropertyInfo columnInSubSelect) {
        return _rootTable.subselect(columnInThisTable, op, subQuery, columnInSubSelect);
    }

    public Table<T> subselect(IEntityPropertyInfo columnInThisTord, InOperation op, IQuery subQuery, DBFunction columnInSubSelect) {
        return _rootTable.subselect(columnInThisTord, op, subQuery, columnInSubSelect);
    }

    public Table<T> subselect(DBFunction dbFunction, InOperation op, IQuery subQuery, DBFunction columnInSubSelect) {
        return _rootTable.subselect(dbFunction, op, subQuery, columnInSubSelect);
    }

    /*
     * These are only needed if you need to combine restrictions with explicit ands and ors.
     */

    public Restriction<T> and(BooleanExpression<T> be) {
        // The and/or methods forward the expression to the root table, and the Restriction it
        // returns is passed back to the caller.
        return _rootTable.and(be);
    }

    public Restriction<T> or(BooleanExpression<T> be) {
        return _rootTable.or(be);
    }

    /**
     * Returns the Table given back by the root table, not this Query, so a chain that continues
     * after this call uses Table methods.
     */
    public Table<T> withFindRetired(boolean shouldFind) {
        return _rootTable.withFindRetired(shouldFind);
    }

    public Table<T> withFindTemporaryBranches(boolean shouldFind) {
        return _rootTable.withFindTemporaryBranches(shouldFind);
    }

    public Restriction<T> having() {
        return _rootTable.having();
    }

    public Table<T> join(ILinkPropertyInfo column) {
        // Joins follow a link property from the primary table; the Table for the joined side comes
        // back from the root table.
        return _rootTable.join(column);
    }

    @Deprecated
    public Table<T> joinAgain(ILinkPropertyInfo column) {
        return _rootTable.joinAgain(column);
    }

    @Deprecated
    public Table<T> join(IEntityPropertyInfo columnInThisTable, IEntityPropertyInfo columnInOtherTable) {
        return _rootTable.join(columnInThisTable, columnInOtherTable);
    }

    public Table<T> outerJoin(ILinkPropertyInfo linkPropertyInfo) {
        // Outer-join variant of join, also forwarded with the link property unchanged.
        return _rootTable.outerJoin(linkPropertyInfo);
    }

    public Table<T> inlineView(IEntityPropertyInfo columnInThisTable, Query inlineView, IEntityPropertyInfo columnInInlineView) {
        // The inline view is typed as a raw Query, so its element type is not checked at compile
        // time.
        return _rootTable.inlineView(columnInThisTable, inlineView, columnInInlineView);
    }

    public Table<T> cast(IEntityType typeToCastTo) {
        return _rootTable.cast(typeToCastTo);
    }

    public IEntityType getEntityType() {
        // The entity type comes from the root table; select() uses the same value to type an empty
        // processor.
        return _rootTable.getEntityType();
    }

    public ColumnRef getColumnRef(IEntityPropertyInfo arrayPrinterPropertyInfo) {
        // Column references are resolved by the root table, for either an entity property or a
        // database function.
        return _rootTable.getColumnRef(arrayPrinterPropertyInfo);
    }
    
    public ColumnRef getColumnRef(DBFunction infoOnlyForDebug) {
        return _rootTable.getColumnRef(infoOnlyForDebug);
    }

    @Deprecated
    public TableObject getOldTableObjectObject() {
        return _rootTable.getOldTableObjectObject();
    }

    public boolean getFindRetired() {
        // Reads the retired flag back from the root table, the same setting that withFindRetired
        // writes.
        return _rootTable.getFindRetired();
    }

    @Deprecated
    public void setFindRetired(boolean shouldFind) {
        // Calls withFindRetired and discards the returned Table, so this setter acts only through
        // its side effect on the root table.
        withFindRetired(shouldFind);
    }

    public Query addOptimizer(QueryOptimizer optimizer) {
        // Optimizers are stored on the QueryImpl. The return type is the raw Query, so a chain
        // that continues after this call loses the generic parameter.
        _query.addOptimizer(optimizer);
        return this;
    }

    public Restriction<T> withinDistance(IQueryablePropertyInfo columnInfo, SpatialPoint otherPoint, Number withinm, UnitOfDistance unitOfDistance) {
        // Distance tests forward the point, the distance and its UnitOfDistance to the root table;
        // overloads with a component name pass that string through as well.
        return _rootTable.withinDistance(columnInfo, otherPoint, withinm, unitOfDistance);
    }

    public Restriction<T> withinDistance(IQueryablePropertyInfo columnInfo, String intergratedComponentName, SpatialPoint otherPoint, Number withinm, UnitOfDistance unitOfDistance) {
        return _rootTable.withinDistance(columnInfo, intergratedComponentName, otherPoint, withinm, unitOfDistance);
    }

    public Restriction<T> withinDistance(ColumnRef columnRef, String intergratedComponentName, SpatialPoint otherPoint, Number withinm, UnitOfDistance unitOfDistance) {
        return _rootTable.withinDistance(columnRef, intergratedComponentName, otherPoint, withinm, unitOfDistance);
    }

    public Restriction<T> withinPolygon(IQueryablePropertyInfo columnInfo, boolean isWithin, SpatialPolygon otherPolygon) {
        // Polygon overloads take an isWithin flag and either a polygon or a point, all forwarded
        // unchanged.
        return _rootTable.withinPolygon(columnInfo, isWithin, otherPolygon);
    }

    public Restriction<T> withinPolygon(IQueryablePropertyInfo columnInfo, String intergratedComponentName, boolean isWithin, SpatialPolygon otherPolygon) {
        return _rootTable.withinPolygon(columnInfo, intergratedComponentName, isWithin, otherPolygon);
    }

    public Restriction<T> withinPolygon(ColumnRef columnRef, String intergratedComponentName, boolean isWithin, SpatialPolygon otherPolygon) {
        return _rootTable.withinPolygon(columnRef, intergratedComponentName, isWithin, otherPolygon);
    }

    public Restriction<T> withinPolygon(IQueryablePropertyInfo columnInfo, boolean isWithin, SpatialPoint otherPoint) {
        return _rootTable.withinPolygon(columnInfo, isWithin, otherPoint);
    }

    public Restriction<T> withinPolygonBuffer(IQueryablePropertyInfo columnInfo, boolean isWithin, SpatialPolygon otherPolygon, Number distance, UnitOfDistance unitOfDistance) {
        // Buffer variants add a distance and its unit to the polygon test; the root table applies
        // it.
        return _rootTable.withinPolygonBuffer(columnInfo, isWithin, otherPolygon, distance, unitOfDistance);
    }

    public Restriction<T> withinPolygonBuffer(IQueryablePropertyInfo columnInfo, String intergratedComponentName, boolean isWithin, SpatialPolygon otherPolygon, Number distance, UnitOfDistance unitOfDistance) {
        return _rootTable.withinPolygonBuffer(columnInfo, intergratedComponentName, isWithin, otherPolygon, distance, unitOfDistance);
    }
    

    public Restriction<T> withinPolygonBuffer(ColumnRef columnRef, String intergratedComponentName, boolean isWithin, SpatialPolygon otherPolygon, Number distance, UnitOfDistance unitOfDistance) {
        return _rootTable.withinPolygonBuffer(columnRef, intergratedComponentName, isWithin, otherPolygon, distance, unitOfDistance);
    }

    public Restriction<T> withinPolygon(IQueryablePropertyInfo columnInfo, String intergratedComponentName, boolean isWithin, SpatialPoint otherPoint) {
        return _rootTable.withinPolygon(columnInfo, intergratedComponentName, isWithin, otherPoint);
    }

    public Restriction<T> withinPolygon(ColumnRef columnRef, String intergratedComponentName, boolean isWithin, SpatialPoint otherPoint) {
        return _rootTable.withinPolygon(columnRef, intergratedComponentName, isWithin, otherPoint);
    }

    public Query<T> addHint(QueryHint newHint) {
        // A null hint is rejected with a NullPointerException whose message is hint, so nothing
        // reaches the QueryImpl.
        Preconditions.checkNotNull(newHint, "hint");
        _query.addHint(newHint);
        return this;
    }

}
