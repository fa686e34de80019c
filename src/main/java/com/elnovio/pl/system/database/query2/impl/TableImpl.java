/*
 * Adapts one table object inside a query to the public table-and-restriction API. Restriction
 * builders, such as comparisons, ranges, IN lists, string matches, subselects, spatial filters and
 * and/or, are forwarded to a root restriction wrapped around the table object's own restriction.
 * Whole-query operations such as select, union, distinct and SQL logging are forwarded to the
 * originating query. Join methods ask the table object to create or find a joined table object and
 * wrap it in a new TableImpl that keeps the same originating query. Retired and temporary-branch
 * flags, casts and hints change the wrapped table object directly.
 */
package com.elnovio.pl.system.database.query2.impl;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.DBRestriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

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

public class TableImpl<T extends Bean> implements TableInternal<T>, IQueryBuilderInternal<T>
{
  /**
   * Wraps the table object's restriction; every restriction builder on this class goes through it.
   */
  private final RestrictionImpl<T> _rootRestriction;
  /**
   * The query this table belongs to; it is handed unchanged to every TableImpl created by a join,
   * so query-level calls from any joined table reach this same query.
   */
  private final Query<T> _origQuery;
  private final TableObject _to;

  public TableImpl( Query<T> origQuery, TableObject to )
  {
    // The table object's restriction is cast to DBRestriction, so a restriction of any other type
    // fails here with a ClassCastException.
    _rootRestriction = new RestrictionImpl<T>( origQuery, this, (DBRestriction)to.getRestriction() );
    _origQuery = origQuery;
    _to = to;
  }

  @Override
  public TableObject getInternalTableObject()
  {
    return _to;
  }

  @Override
  public IEntityType getEntityType()
  {
    return _to.getPrimaryObjectType();
  }

  @Override
  public boolean getFindRetired()
  {
    // Read straight from the table object's restriction; nothing is cached in this wrapper.
    return _to.getRestriction().getFindRetiredBeans();
  }

  @Override
  public void setFindRetired( boolean shouldFind )
  {
    // Delegates to withFindRetired and discards the returned this.
    withFindRetired( shouldFind );
  }

  @Override
  public Table<T> withFindRetired( boolean shouldFind )
  {
    _to.getRestriction().setFindRetiredBeans( shouldFind );
    return this;
  }

  /**
   * Like the retired flag, these read and write the table object's restriction, so any other
   * wrapper around the same table object sees the change.
   */
  @Override
  public boolean getFindTemporaryBranches() {
    return _to.getRestriction().getFindTemporaryBranches();
  }

  @Override
  public void setFindTemporaryBranches(boolean shouldFind) {
    _to.getRestriction().setFindTemporaryBranches( shouldFind );
  }

  @Override
  public Table<T> withFindTemporaryBranches(boolean shouldFind) {
    _to.getRestriction().setFindTemporaryBranches( shouldFind );
    return this;
  }

  @Override
  public Restriction<T> having()
  {
    // Each call builds a new RestrictionImpl over the table object's having restriction rather
    // than over the root restriction used by the other builders.
    return new RestrictionImpl<>( _origQuery, this, _to.getHavingRestriction() );
  }

  @Override
  public Table<T> join( ILinkPropertyInfo column )
  {
    TableObject joinTO;
    // Types are compared by root type, so a column declared anywhere in this table's entity
    // hierarchy counts as belonging to this table.
    if( column.getOwnersType_Entity().getRootType().equals( _to.getPrimaryObjectType().getRootType() ) )
    {
      // Column is in this table
      joinTO = _to.findExistingJoin( column );
      // An existing join on the same column is reused; a new join is made only when none is found.
      if( joinTO == null )
      {
        joinTO = _to.join( column );
      }
    }
    else if( column.getFeatureType_Entity().getRootType().equals( _to.getPrimaryObjectType().getRootType() ) )
    {
      // Column is in other table (it's a foreign key to this table)
      joinTO = _to.reverseJoin( column );
    }
    else
    {
      // A link that neither starts from nor points to this table's hierarchy cannot be joined; the
      // message names both ends of the link.
      throw new IllegalArgumentException( "column must be a column in the current table object or it must be a foreign key to the current table object. " +
                                          "It is from table " + column.getOwnersType_Entity() + " to table " + column.getFeatureType_Entity() );
    }
    // The result is a new wrapper; this TableImpl still refers to its original table object.
    return new TableImpl<T>( _origQuery, joinTO );
  }
  
  @Override
  public Table<T> joinAgain( ILinkPropertyInfo column )
  {
    // Unlike join, this looks up an existing join first whichever way the link runs, and falls
    // back to join only when none is found.
    TableObject joinTO = _to.findExistingJoin( column );
    if( joinTO != null )
    {
      return new TableImpl<T>( _origQuery, joinTO );
    }
    else
    {
      return join( column );
    }
  }

  @Override
  public Table<T> join( IEntityPropertyInfo columnInThisTable, IEntityPropertyInfo columnInOtherTable )
  {
    // Neither column's owner is checked here; the table object's join receives the pair as given.
    ArgCheck.nonNull( columnInThisTable, "columnInThisTable" );
    ArgCheck.nonNull( columnInOtherTable, "columnInOtherTable" );
    TableObject joinTO = _to.join( columnInThisTable, columnInOtherTable );
    return new TableImpl<T>( _origQuery, joinTO );
  }

  @Override
  public Table<T> outerJoin( ILinkPropertyInfo column )
  {
    TableObject joinTO;
    // Only the owning side is checked. Any column not owned by this table's hierarchy goes to
    // reverseOuterJoin, and no existing join is looked up in either branch.
    if( column.getOwnersType_Entity().getRootType().equals( _to.getPrimaryObjectType().getRootType() ) )
    {
      // Column is in this table
      joinTO = _to.outerJoin( column );
    }
    else
    {
      // Column is in other table (it's a foreign key to this table)
      joinTO = _to.reverseOuterJoin( column );
    }
    return new TableImpl<T>( _origQuery, joinTO );
  }

  @Override
  public Table<T> inlineView( IEntityPropertyInfo columnInThisTable, Query inlineViewQuery, IEntityPropertyInfo columnInOtherTable )
  {
    // Both columns are checked before joining: the first against this table's hierarchy, the
    // second against the primary table of the inline query.
    if( !columnInThisTable.getOwnersType_Entity().getRootType().equals( _to.getPrimaryObjectType().getRootType() ) )
    {
      throw new IllegalArgumentException( "columnInThisTable must be a column in the current table object.  " +
                                          "It is from table " + columnInThisTable.getOwnersType_Entity() + " and it should be in " + _to.getPrimaryObjectType() );
    }

    IEntityType primaryObjectType = inlineViewQuery.getRawQuery().getPrimaryTableObject().getPrimaryObjectType();
    if( !columnInOtherTable.getOwnersType_Entity().getRootType().equals( primaryObjectType.getRootType() ) )
    {
      throw new IllegalArgumentException( "columnInOtherTable must be a column in the query you are joining to.  " +
                                          "It is from table " + columnInOtherTable.getOwnersType_Entity() + " and it should be in " + primaryObjectType );
    }

    // The inline query's raw query is what gets joined, not the Query wrapper itself.
    TableObject joinTO = _to.joinQueryAsInlineView( columnInThisTable, inlineViewQuery.getRawQuery(), columnInOtherTable );
    return new TableImpl<T>( _origQuery, joinTO );
  }

  @Override
  public Table<T> cast( IEntityType subtype )
  {
    // The cast changes the table object in place and returns this same wrapper, so it also applies
    // to any other wrapper sharing this table object.
    _to.cast( subtype );
    return this;
  }

  @Override
  public ColumnRef getColumnRef( IEntityPropertyInfo column )
  {
    // Each call wraps the table object's column in a new ColumnRefImpl.
    return new ColumnRefImpl( _to.getColumn( column ) );
  }

  @Override
  public ColumnRef getColumnRef( DBFunction column )
  {
    return new ColumnRefImpl( _to.getColumn( column ) );
  }

  @Override
  public TableObject getOldTableObjectObject()
  {
    // Returns the same object as getInternalTableObject.
    return _to;
  }

  @Override
  public Restriction<T> compare( IQueryablePropertyInfo column, Relop op, Object value )
  {
    // The comparison builders pass their arguments unchanged to the root restriction and return
    // whatever it returns; this class adds no checks of its own.
    return _rootRestriction.compare( column, op, value );
  }

  @Override
  public Restriction<T> compare( DBFunction column, Relop op, Object value )
  {
    return _rootRestriction.compare( column, op, value );
  }

  @Override
  public Restriction<T> compare( ColumnRef column, Relop op, Object value )
  {
    return _rootRestriction.compare( column, op, value );
  }

  @Override
  public Restriction<T> compareIgnoreCase( IQueryablePropertyInfo column, Relop op, Object value )
  {
    return _rootRestriction.compareIgnoreCase( column, op, value );
  }

  @Override
  public Restriction<T> compareIgnoreCase( ColumnRef column, Relop op, Object value )
  {
    return _rootRestriction.compareIgnoreCase( column, op, value );
  }

  @Override
  public Restriction<T> compare( IQueryablePropertyInfo column, Range range )
  {
    return _rootRestriction.compare( column, range );
  }

  @Override
  public Restriction<T> compare( DBFunction column, Range range )
  {
    return _rootRestriction.compare( column, range );
  }

  @Override
  public Restriction<T> between( IQueryablePropertyInfo column, Object startValue, Object endValue )
  {
    return _rootRestriction.between( column, startValue, endValue );
  }

  @Override
  public Restriction<T> between( DBFunction column, Object startValue, Object endValue )
  {
    return _rootRestriction.between( column, startValue, endValue );
  }

  @Override
  public Restriction<T> compareIn( IQueryablePropertyInfo column, Collection<?> values )
  {
    // IN and NOT IN lists, like the string-match builders below, go straight to the root
    // restriction; this method does no checks of its own on the collection.
    return _rootRestriction.compareIn( column, values );
  }

  @Override
  public Restriction<T> compareNotIn( IQueryablePropertyInfo column, Collection<?> values )
  {
    return _rootRestriction.compareNotIn( column, values );
  }

  @Override
  public Restriction<T> compareIn( DBFunction function, Collection<?> values )
  {
    return _rootRestriction.compareIn( function, values );
  }

  @Override
  public Restriction<T> compareNotIn( DBFunction function, Collection<?> values )
  {
    return _rootRestriction.compareNotIn( function, values );
  }

  @Override
  public Restriction<T> startsWith( IQueryablePropertyInfo column, String value, boolean ignoreCase )
  {
    return _rootRestriction.startsWith( column, value, ignoreCase );
  }

  @Override
  public Restriction<T> startsWith( IQueryablePropertyInfo column, DBFunction value, boolean ignoreCase )
  {
    return _rootRestriction.startsWith( column, value, ignoreCase );
  }

  @Override
  public Restriction<T> contains( IQueryablePropertyInfo column, String value, boolean ignoreCase )
  {
    return _rootRestriction.contains( column, value, ignoreCase );
  }

  @Override
  public Restriction<T> contains( IQueryablePropertyInfo column, DBFunction value, boolean ignoreCase )
  {
    return _rootRestriction.contains( column, value, ignoreCase );
  }

  @Override
  public Table<T> subselect( IEntityPropertyInfo columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable )
  {
    // Subselects return a Table rather than a Restriction. The eight overloads differ only in
    // whether each side is a property or a DBFunction and whether a separate query is joined to;
    // all are built by the root restriction.
    return _rootRestriction.subselect( columnInThisTable, op, columnInJoinTable );
  }

  @Override
  public Table<T> subselect( DBFunction columnInThisTable, InOperation op, IEntityPropertyInfo columnInJoinTable )
  {
    return _rootRestriction.subselect( columnInThisTable, op, columnInJoinTable );
  }

  @Override
  public Table<T> subselect( IEntityPropertyInfo columnInThisTable, InOperation op, DBFunction columnInJoinTable )
  {
    return _rootRestriction.subselect( columnInThisTable, op, columnInJoinTable );
  }

  @Override
  public Table<T> subselect( DBFunction columnInThisTable, InOperation op, DBFunction columnInJoinTable )
  {
    return _rootRestriction.subselect( columnInThisTable, op, columnInJoinTable );
  }

  @Override
  public Table<T> subselect( IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery )
  {
    return _rootRestriction.subselect( columnInThisTable, op, queryToJoinTo, columnInQuery );
  }

  @Override
  public Table<T> subselect( DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, IEntityPropertyInfo columnInQuery )
  {
    return _rootRestriction.subselect( columnInThisTable, op, queryToJoinTo, columnInQuery );
  }

  @Override
  public Table<T> subselect( IEntityPropertyInfo columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery )
  {
    return _rootRestriction.subselect( columnInThisTable, op, queryToJoinTo, columnInQuery );
  }

  @Override
  public Table<T> subselect( DBFunction columnInThisTable, InOperation op, IQuery queryToJoinTo, DBFunction columnInQuery )
  {
    return _rootRestriction.subselect( columnInThisTable, op, queryToJoinTo, columnInQuery );
  }

  @Override
  public Restriction<T> and( BooleanExpression<T> exp )
  {
    // The expression is combined through the root restriction.
    return _rootRestriction.and( exp );
  }

  @Override
  public Restriction<T> or( BooleanExpression<T> exp )
  {
    return _rootRestriction.or( exp );
  }

  @Override
  public Query<T> withLogSQL( boolean logSQL )
  {
    // From here on, operations act on the originating query, not on this table, so calling them
    // from a joined table affects the whole query.
    return _origQuery.withLogSQL( logSQL );
  }

  @Override
  public Query<T> withDistinct( boolean distinct )
  {
    return _origQuery.withDistinct( distinct );
  }

  @Override
  public IQueryBeanResult<T> select()
  {
    // Selecting through any table wrapper runs the originating query.
    return _origQuery.select();
  }

  @Override
  public IQueryResult<T, QueryRow> select( IQuerySelectColumn... columns )
  {
    return _origQuery.select( columns );
  }

  @Override
  public Query<T> forceEmpty()
  {
    return _origQuery.forceEmpty();
  }

  @Override
  public boolean isLogSQL()
  {
    return _origQuery.isLogSQL();
  }

  @Override
  @SuppressWarnings({"RawUseOfParameterizedType"})
  public QueryImpl getRawQuery()
  {
    return _origQuery.getRawQuery();
  }

  @Override
  public void setRootName_Beware( String rootName )
  {
    // Passed straight to the query; this table object does not record the name.
    _origQuery.setRootName_Beware( rootName );
  }

  @Override
  public boolean hasRestrictions()
  {
    return _origQuery.hasRestrictions();
  }

  @Override
  @Deprecated
  public GroupingQuery<T> intersect( IQuery<T> intersectQuery )
  {
    return _origQuery.intersect( intersectQuery );
  }

  @Override
  public GroupingQuery<T> union( IQuery<T> unionQuery )
  {
    return _origQuery.union( unionQuery );
  }

  @Override
  public Restriction<T> withinDistance( IQueryablePropertyInfo column, SpatialPoint center, Number distance, UnitOfDistance unitOfDistance )
  {
    // Spatial filters are forwarded unchanged; the overloads taking beanPathToSpatialColumn pass
    // that path through as given.
    return _rootRestriction.withinDistance( column, center, distance, unitOfDistance );
  }

  @Override
  public Restriction<T> withinDistance( IQueryablePropertyInfo column, String beanPathToSpatialColumn, SpatialPoint center, Number distance, UnitOfDistance unitOfDistance )
  {
    return _rootRestriction.withinDistance( column, beanPathToSpatialColumn, center, distance, unitOfDistance );
  }

  @Override
  public Restriction<T> withinDistance( ColumnRef column, String beanPathToSpatialColumn, SpatialPoint center, Number distance, UnitOfDistance unitOfDistance )
  {
    return _rootRestriction.withinDistance( column, beanPathToSpatialColumn, center, distance, unitOfDistance );
  }

  @Override
  public Restriction<T> withinPolygon( IQueryablePropertyInfo column, boolean findIn, SpatialPolygon polygon )
  {
    // Polygon filters take either a polygon or a single point, and findIn is passed on unchanged.
    return _rootRestriction.withinPolygon( column, findIn, polygon );
  }

  @Override
  public Restriction<T> withinPolygon( IQueryablePropertyInfo column, String beanPathToSpatialColumn, boolean findIn, SpatialPolygon polygon )
  {
    return _rootRestriction.withinPolygon( column, beanPathToSpatialColumn, findIn, polygon );
  }

  @Override
  public Restriction<T> withinPolygon( ColumnRef column, String beanPathToSpatialColumn, boolean findIn, SpatialPolygon polygon )
  {
    return _rootRestriction.withinPolygon( column, beanPathToSpatialColumn, findIn, polygon );
  }

  @Override
  public Restriction<T> withinPolygon( IQueryablePropertyInfo column, boolean findIn, SpatialPoint point )
  {
    return _rootRestriction.withinPolygon( column, findIn, point );
  }

  @Override
  public Restriction<T> withinPolygon( IQueryablePropertyInfo column, String beanPathToSpatialColumn, boolean findIn, SpatialPoint point )
  {
    return _rootRestriction.withinPolygon( column, beanPathToSpatialColumn, findIn, point );
  }

  @Override
  public Restriction<T> withinPolygon( ColumnRef column, String beanPathToSpatialColumn, boolean findIn, SpatialPoint point )
  {
    return _rootRestriction.withinPolygon( column, beanPathToSpatialColumn, findIn, point );
  }

  @Override
  public Restriction<T> withinPolygonBuffer( IQueryablePropertyInfo column, boolean findIn, SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance )
  {
    // The buffer variants pass a distance and unit along with the polygon to the root restriction.
    return _rootRestriction.withinPolygonBuffer( column, findIn, polygon, distance, unitOfDistance );
  }

  @Override
  public Restriction<T> withinPolygonBuffer( IQueryablePropertyInfo column, String beanPathToSpatialColumn, boolean findIn, SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance )
  {
    return _rootRestriction.withinPolygonBuffer( column, beanPathToSpatialColumn, findIn, polygon, distance, unitOfDistance );
  }

  @Override
  public Restriction<T> withinPolygonBuffer( ColumnRef column, String beanPathToSpatialColumn, boolean findIn, SpatialPolygon polygon, Number distance, UnitOfDistance unitOfDistance )
  {
    return _rootRestriction.withinPolygonBuffer( column, beanPathToSpatialColumn, findIn, polygon, distance, unitOfDistance );
  }

  @Override
  public Table<T> addHint( QueryHint hint )
  {
    // A table hint is pointed at this wrapper before it is stored; other hints are stored as
    // given. Both go to the table object, and this is returned for chaining.
    if( hint instanceof TableQueryHint )
    {
      ((TableQueryHint)hint).setTable( this );
    }

    _to.addHint( hint );

    return this;
  }
}
