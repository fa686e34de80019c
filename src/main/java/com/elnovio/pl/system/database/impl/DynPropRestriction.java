/*
 * Records restrictions on dynamic property references without applying them, then replays them
 * onto a concrete query later. Each supported comparison queues a converter. When applyToQuery
 * runs, the converter resolves its DynamicEntityPropertyInfoReference against the query's type and
 * calls the matching IEntityPropertyInfo overload on a concrete Restriction. Overloads that take
 * already-resolved columns, joins, subselects or spatial tests throw UnsupportedOperationException
 * as soon as they are called, so nothing is queued for them. OR and AND groups are child instances
 * that are replayed recursively after this level's own comparisons. All calls must be made before
 * applyToQuery, because only the converters queued at that moment are replayed.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;

import gw.api.database.Range;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.ArrayList;
import java.util.List;

import typekey.StringCriterionMode;
import typekey.UnitOfDistance;

/**
 * Restriction implementation that deals solely with dynamic properties (hence DynPropRestriction). It works by
 * building up a list of restrictions which are then applied when {@link #applyToQuery} is called.
 */
public class DynPropRestriction implements Restriction
{
  /**
   * Queued comparisons, replayed in insertion order. Each converter receives the Restriction
   * returned by the previous one.
   */
  private List<DynPropConverter> _restrictions = new ArrayList<DynPropConverter>();
  /**
   * Child groups made by createOrRestriction. At apply time each becomes an OR sub-restriction of
   * the concrete restriction.
   */
  private List<DynPropRestriction> _orRestrictions = new ArrayList<DynPropRestriction>();
  /**
   * Child groups made by createAndRestriction. They are replayed after every OR group, each as an
   * AND sub-restriction.
   */
  private List<DynPropRestriction> _andRestrictions = new ArrayList<DynPropRestriction>();
  
  /**
   * Children copy this flag once, when they are created, so a later change does not reach existing
   * children. Only the top-level applyToQuery pushes it onto the query's base restriction.
   */
  private boolean _findRetiredBeans;
  
  /**
   * The clone gets its own converter list, so adding comparisons to the clone does not change this
   * instance. The converter objects and the values they captured are the same objects in both.
   * Nested groups are cloned recursively, so the two group trees are separate.
   */
  public DynPropRestriction deepClone() {
    DynPropRestriction retVal = new DynPropRestriction();
    retVal._restrictions = new ArrayList<DynPropConverter>(_restrictions);
    // The _orRestrictions and _andRestrictions groups are cloned as well.
    for( DynPropRestriction orDynRestriction : _orRestrictions )
    {
      // The recursive call copies each child's own converters and sub-groups as well.
      retVal._orRestrictions.add( orDynRestriction.deepClone() );
    }
    for( DynPropRestriction andDynRestriction : _andRestrictions )
    {
      retVal._andRestrictions.add( andDynRestriction.deepClone() );
    }
    
    // The flag is copied directly rather than re-derived, so the clone keeps the current value
    // even if it differs from what the children were created with.
    retVal._findRetiredBeans = _findRetiredBeans;

    return retVal;
  }

  ///////////////////////////////////////////////////////////////
  // compare methods                                            //
  //                                                            //
  // These methods stores the information in a Restriction      //
  // object for later conversion and call to the non dynamic    //
  // version on a non dynamic restriction object                //
  ///////////////////////////////////////////////////////////////

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareColumns( IEntityPropertyInfo thisColumn, Relop relop, IEntityPropertyInfo thatColumn, TableObject thatTableObject )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * The resolved-column form is rejected when called; only the DynamicEntityPropertyInfoReference
   * overload below is queued.
   */
  @Override
  public void compareEquals( IQueryColumn columnName, Object value, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Routes through compare with EQ_RELOP, so an equality is queued and replayed exactly like any
   * other relational comparison.
   */
  @Override
  public void compareEquals( final DynamicEntityPropertyInfoReference columnName, final Object value, boolean falseIfConstant )
  {
    compare( columnName, Relop.EQ_RELOP, value, falseIfConstant );
  }

  @Override
  public void compare( TableObjectColumn column, Relop relop, Object value, boolean falseIfConstant ) {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  @Override
  public void compare( IQueryColumn column, Relop relop, Object value, boolean falseIfConstant ) {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * The anonymous converter captures the reference, the operator, the value and the flag. It does
   * no work until applyToQuery hands it a query, so the same recorded restriction can be replayed
   * against whatever type that query targets.
   */
  @Override
  public void compare( final DynamicEntityPropertyInfoReference columnRef, final Relop relop, final Object value, final boolean falseIfConstant )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        // The reference is resolved here, at apply time, against query.getQueryType(), not when
        // compare was called.
        IEntityPropertyInfo column = columnRef.get( query.getQueryType() );
        restriction.compare( column, relop, value, falseIfConstant );
        // It returns the same Restriction it was given, so the next queued converter keeps adding
        // to that object instead of to a new one.
        return restriction;
      }
    } );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareIgnoreCase( TableObjectColumn column, Relop relop, Object value, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareIgnoreCase( IQueryColumn column, Relop relop, Object value, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareBetween( IQueryColumn column, Object value1, Object value2, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Queues a BETWEEN on the resolved property. value1 and value2 are passed through unchanged, in
   * the order given.
   */
  @Override
  public void compareBetween( final DynamicEntityPropertyInfoReference column, final Object value1, final Object value2, final boolean falseIfConstant )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        IEntityPropertyInfo propertyInfo = column.get( query.getQueryType() );
        restriction.compareBetween( propertyInfo, value1, value2, falseIfConstant );
        return restriction;
      }
    } );
  }

  /**
   * Rejected immediately, like every resolved-column overload in this class.
   */
  @Override
  public void compareRange( IQueryColumn columnName, Range range, boolean falseIfConstant ) {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Queues a range comparison. The Range object is captured by reference and read only when the
   * converter runs.
   */
  @Override
  public void compareRange( final DynamicEntityPropertyInfoReference columnName, final Range range, final boolean falseIfConstant )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        IEntityPropertyInfo propertyInfo = columnName.get( query.getQueryType() );
        restriction.compareRange( propertyInfo, range, falseIfConstant );
        return restriction;
      }
    } );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareStartsWith( IQueryablePropertyInfo column, String value, boolean ignoreCase, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareStartsWith( IQueryablePropertyInfo column, ConstantFunction what, boolean ignoreCase, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Queues a prefix match. The value, ignoreCase and falseIfConstant are forwarded unchanged to
   * the concrete compareStartsWith.
   */
  @Override
  public void compareStartsWith( final DynamicEntityPropertyInfoReference columnName, final String value, final boolean ignoreCase, final boolean falseIfConstant )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        IEntityPropertyInfo propertyInfo = columnName.get( query.getQueryType() );
        restriction.compareStartsWith( propertyInfo, value, ignoreCase, falseIfConstant );
        return restriction;
      }
    } );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareEqualsIgnoreCase( IEntityPropertyInfo column, String value, boolean isPreparedParameter )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Queues a case-insensitive equality. isPreparedParameter is passed through untouched to the
   * concrete restriction.
   */
  @Override
  public void compareEqualsIgnoreCase( final DynamicEntityPropertyInfoReference column, final String value, final boolean isPreparedParameter )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        IEntityPropertyInfo propertyInfo = column.get( query.getQueryType() );
        restriction.compareEqualsIgnoreCase( propertyInfo, value, isPreparedParameter );
        return restriction;
      }
    } );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareContains( IQueryablePropertyInfo column, String value, boolean ignoreCase, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareContains( IQueryablePropertyInfo column, ConstantFunction what, boolean ignoreCase, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Queues a substring match, using the same deferred resolve-then-forward pattern as
   * compareStartsWith.
   */
  @Override
  public void compareContains( final DynamicEntityPropertyInfoReference columnName, final String value, final boolean ignoreCase, final boolean falseIfConstant )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        IEntityPropertyInfo propertyInfo = columnName.get( query.getQueryType() );
        restriction.compareContains( propertyInfo, value, ignoreCase, falseIfConstant );
        return restriction;
      }
    } );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareStrings( IQueryablePropertyInfo comparisonColumn, String comparisonValue, StringCriterionMode comparisonType, boolean ignoreCase, boolean falseIfConstant )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Queues a string comparison whose kind is chosen by comparisonType. The StringCriterionMode is
   * forwarded as given.
   */
  @Override
  public void compareStrings( final DynamicEntityPropertyInfoReference comparisonColumn, final String comparisonValue, final StringCriterionMode comparisonType, final boolean ignoreCase, final boolean falseIfConstant )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        IEntityPropertyInfo propertyInfo = comparisonColumn.get( query.getQueryType() );
        restriction.compareStrings( propertyInfo, comparisonValue, comparisonType, ignoreCase, falseIfConstant );
        return restriction;
      }
    } );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareValueListWithInClause( IQueryColumn comparisonColumn, Object[] comparisonValues )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * The values array is captured by reference, not copied. Changes made to its elements before
   * applyToQuery therefore show up in the IN list that is finally built.
   */
  @Override
  public void compareValueListWithInClause( final DynamicEntityPropertyInfoReference queryColumn, final Object[] values )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        IEntityPropertyInfo propertyInfo = queryColumn.get( query.getQueryType() );
        restriction.compareValueListWithInClause( propertyInfo, values );
        return restriction;
      }
    } );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void compareValueListWithNotInClause( IQueryColumn comparisonColumn, Object[] comparisonValues )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Queues a NOT IN. It shares the array-capture behaviour of the IN variant above.
   */
  @Override
  public void compareValueListWithNotInClause( final DynamicEntityPropertyInfoReference queryColumn, final Object[] values )
  {
    _restrictions.add( new DynPropConverter()
    {
      @Override
      public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction )
      {
        IEntityPropertyInfo propertyInfo = queryColumn.get( query.getQueryType() );
        restriction.compareValueListWithNotInClause( propertyInfo, values );
        return restriction;
      }
    } );
  }

  /**
   * Returns a new child that is already registered in _orRestrictions. The caller adds comparisons
   * to the returned object, and they become one OR group at apply time. The child is itself a
   * DynPropRestriction, so only the dynamic-reference overloads work on it.
   */
  @Override
  public Restriction createOrRestriction()
  {
    DynPropRestriction retVal = new DynPropRestriction();
    retVal.setFindRetiredBeans( getFindRetiredBeans() );
    _orRestrictions.add( retVal );
    return retVal;
  }

  /**
   * This is the AND counterpart of createOrRestriction. The child inherits the current
   * retired-beans flag and is replayed after all OR groups.
   */
  @Override
  public Restriction createAndRestriction()
  {
    DynPropRestriction retVal = new DynPropRestriction();
    retVal.setFindRetiredBeans( getFindRetiredBeans() );
    _andRestrictions.add( retVal );
    return retVal;    
  }

  @Override
  public boolean getFindRetiredBeans()
  {
    return _findRetiredBeans;
  }

  @Override
  public void setFindRetiredBeans( boolean findRetiredBeans )
  {
    _findRetiredBeans = findRetiredBeans;
  }

  /**
   * Always false. The matching setter throws, so temporary branches cannot be requested through
   * this class.
   */
  @Override
  public boolean getFindTemporaryBranches()
  {
    return false;
  }

  @Override
  public void setFindTemporaryBranches( boolean findTemporaryBranches ) {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void joinQueryAsSubselect( IEntityPropertyInfo columnName, Query q )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void joinQueryAsSubselect( IQueryColumn columnName, IQueryColumn subselectPrevColumn, Query q )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void joinQueryAsNotExistsSubselect( IEntityPropertyInfo columnName, Query q )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void joinQueryAsNotExistsSubselect( IQueryColumn columnName, IQueryColumn subselectPrevColumn, Query q )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public TableObject reverseJoinThroughSubquery( IEntityPropertyInfo pathToReverseJoinProperty )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public TableObject reverseJoinThroughSubquery( IQueryColumn columnSourceThisTable, IQueryColumn pathToReverseJoinColumn )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public TableObject antiReverseJoinThroughSubquery( IEntityPropertyInfo pathToReverseJoinProperty )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public TableObject antiReverseJoinThroughSubquery( IQueryColumn thisTableColumn, IQueryColumn pathToReverseJoinColumn )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinDistance( IQueryColumn column, SpatialPoint center, Number distance, UnitOfDistance distUnit )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinDistance( IQueryColumn column, String spatialColumnName, SpatialPoint center, Number distance, UnitOfDistance distUnit )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinDistance( TableObjectColumn column, String spatialColumnName, SpatialPoint center, Number distance, UnitOfDistance distUnit )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygon( IQueryColumn column, boolean useSelf, SpatialPolygon polygon )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygon( IQueryColumn column, String spatialColumnName, boolean useSelf, SpatialPolygon polygon )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygon( TableObjectColumn column, String spatialColumnName, boolean useSelf, SpatialPolygon polygon )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygon( IQueryColumn column, boolean useSelf, SpatialPoint spatialPoint )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygon( IQueryColumn column, String spatialColumnName, boolean useSelf, SpatialPoint spatialPoint )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygon( TableObjectColumn column, String spatialColumnName, boolean useSelf, SpatialPoint spatialPoint )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygonBuffer( IQueryablePropertyInfo column, boolean useSelf, SpatialPolygon polygon, Number distance, UnitOfDistance distUnit )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygonBuffer( IQueryablePropertyInfo column, String spatialColumnName, boolean useSelf, SpatialPolygon polygon, Number distance, UnitOfDistance distUnit )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * Not supported for Dynamic Property Restrictions.
   */
  @Override
  public void withinPolygonBuffer( TableObjectColumn column, String spatialColumnName, boolean useSelf, SpatialPolygon polygon, Number distance, UnitOfDistance distUnit )
  {
    throw new UnsupportedOperationException( "Not supported for DynPropRestrictions" );
  }

  /**
   * This applies the queued up restrictions and converts them to the associated concrete Query restrictions.
   */
  public void applyToQuery( QueryImpl query )
  {
    // The queued tree is applied onto the restriction of the query's primary table object, which
    // receives the retired-beans flag before any comparison is added.
    Restriction baseRestriction = query.getPrimaryTableObject().getRestriction();
    baseRestriction.setFindRetiredBeans( _findRetiredBeans );
    applyToQuery( query, baseRestriction );
  }

  /**
   * The recursive step applies this level's converters first, then builds the OR groups and then
   * the AND groups on the resulting restriction. For example, two compare calls plus one OR group
   * holding one compare put both comparisons on the base restriction, then call
   * base.createOrRestriction() and replay the child's comparison onto that sub-restriction.
   */
  private void applyToQuery( QueryImpl query, Restriction baseRestriction )
  {
    Restriction restriction = baseRestriction;
    for( DynPropConverter restrictionToApply : _restrictions )
    {
      // The output of each converter becomes the input of the next. With no queued converters,
      // restriction stays the base restriction that was passed in.
      restriction = restrictionToApply.applyToConcreteQuery( query, restriction );
    }

    for( DynPropRestriction orDynRestriction : _orRestrictions )
    {
      // The sub-restriction is created even when the child recorded nothing, so every child made
      // by createOrRestriction produces one createOrRestriction call on the concrete side.
      Restriction orRestriction = restriction.createOrRestriction();
      orDynRestriction.applyToQuery( query, orRestriction );      
    }

    for( DynPropRestriction andDynRestriction : _andRestrictions )
    {
      // AND groups hang off the same restriction as the OR groups, namely the one left after this
      // level's converters.
      Restriction andRestriction = restriction.createAndRestriction();
      andDynRestriction.applyToQuery( query, andRestriction );
    }
  }

  /**
   * A converter is one deferred step. It takes the query, used to resolve the property for its
   * type, and the current concrete restriction, and it returns the restriction that later steps
   * should continue on.
   */
  @FunctionalInterface
  private interface DynPropConverter
  {
    public Restriction applyToConcreteQuery( QueryImpl query, Restriction restriction );
  }

}
