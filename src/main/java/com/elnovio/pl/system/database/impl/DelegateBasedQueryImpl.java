package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.typelist.SubtypeKeyUtil;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.QueryExpressions;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sql.DelegateBasedSelectQuery;
import com.elnovio.pl.system.entity.Subtype;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.type.DynamicEntityPropertyInfoReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a query based on a delegate entity.  This is needed to support our entity "implements interface" pattern.
 */

public class DelegateBasedQueryImpl extends QueryImpl {

  /**
   * At least one of _implTypes and _concreteQueries must be non-empty before getProcessor or
   * getRealEntityType is called.
   */
  IEntityType _delegateType;
  List<IEntityType> _implTypes;
  List<Query> _concreteQueries;


   /**
    * Initialize this query with the given delegate type and implementation types.
    * @param delegateType must be a delegate type
    * @param implTypes must be implementation types
    */
  public DelegateBasedQueryImpl(IEntityType delegateType, IEntityType ... implTypes){
    // Runs first so the lists exist. If any type fails the check, the constructor throws and the
    // partly filled instance is never returned.
    this(delegateType);
    for (IEntityType implType : implTypes) {
      //we need to check that all of the impl types are really instances of the delegate type.
      if(!TypeUtil.isNominallyOrStructurallyAssignable(_delegateType, implType)){
        String message = String.format("Class %s is not an instance of delegate class %s", implType.getName(), delegateType.getName());
        throw new IllegalArgumentException(message);
      }
      this._implTypes.add(implType);
    }
  }

  /**
   * Initializes this query with the given delegate type.
   * @param delegateType must be a delegate type
   */
  public DelegateBasedQueryImpl(IEntityType delegateType){
    this._delegateType = delegateType;
    this._implTypes = new ArrayList<IEntityType>();
    this._concreteQueries = new ArrayList<Query>();
     // The root table object is typed as the delegate, so restrictions are written against
     // delegate properties.
     this._root = new TableObjectImpl(this, null, this._delegateType);
  }

  /**
   * Adds a concrete query to be included in the results returned by this query.
   * @param concreteQuery the concrete query to execute as part of this query
   * @throws java.lang.IllegalArgumentException if the queryType class of concreteQuery
   * is not an instance of the delegate type
   */
  public void addConcreteQuery(Query concreteQuery){
    if(!TypeUtil.isNominallyOrStructurallyAssignable(_delegateType, concreteQuery.getReturnType())){
      String message = String.format("The return type of the query %s is not an instance of the delegate type %s", concreteQuery.getReturnType().getName(), _delegateType.getName());
      throw new IllegalArgumentException(message);
    }
     this._concreteQueries.add(concreteQuery);
  }

  /**
   * Returns the query processor for this query.
   * @throws java.lang.IllegalStateException if no implementation type or concrete query exists for this query.
   * @return the DBQueryProcessor for this query
   */
  @Override
  public DBQueryProcessor getProcessor() {
    if(this._implTypes.size() == 0 && this._concreteQueries.size() == 0){
      throw new IllegalStateException("No concrete queries exist for the delegate " + this.getQueryType().getName());
    }
    return super.getProcessor();
  }

  /**
   * Provides access to the concrete queries that comprise this delegate based query.
   * @return a list of all concrete queries that correspond with this delegate based query.
   */
  public List<Query> getConcreteQueries() {
    // Returns the live list, so changes to it alter this query.
    return _concreteQueries;
  }

  /**
   * Used by createClone. The fields stay null until deepClone fills them.
   */
  protected DelegateBasedQueryImpl() {
  }

  @Override
  public IEntityType getQueryType() {
    return _delegateType;
  }

  @Override
  public IEntityType getReturnType() {
    return _delegateType;
  }

  @Override
  protected QueryImpl createClone() {
    return new DelegateBasedQueryImpl();
  }

  @Override
  public QueryImpl deepClone() {
    DelegateBasedQueryImpl retVal = (DelegateBasedQueryImpl) super.deepClone();
    retVal._delegateType = _delegateType;
    // Copies the lists so that later additions to the clone leave the original unchanged. The
    // Query objects themselves are shared.
    retVal._implTypes = new ArrayList<IEntityType>(_implTypes);
    retVal._concreteQueries = new ArrayList<Query>(_concreteQueries);
      return retVal;
  }

  /**
   * Generates the SQL for this query.
   * @param selectColumn   the columns to select
   * @param obColumns      the columns on which to order
   * @param addOrderBy    boolean indicating whether to add obcolumns to orderby
   * @param addDistinct   boolean indicating whether to use distinct in select
   *
   * @return the SQL for this query in a SQLDataHolder for easy display.
   */
  @Override
  public SQLDataHolder generateSQL(List selectColumn, List obColumns, boolean addOrderBy, boolean addDistinct) {
    return generateSQL( selectColumn, obColumns, addOrderBy, addDistinct, 0, -1);
  }

/**
   * Generates the SQL for this query.
   * @param selectColumn   the columns to select
   * @param obColumns      the columns on which to order
   * @param addOrderBy    boolean indicating whether to add obcolumns to orderby
   * @param addDistinct   boolean indicating whether to use distinct in select
   * @param firstRow first row to select
   * @param chunkSize number of row to return
   * @return the SQL for this query in a SQLDataHolder for easy display.
   */
  @Override
  public SQLDataHolder generateSQL(List selectColumn, List obColumns, boolean addOrderBy, boolean addDistinct, int firstRow, int chunkSize) {
    DelegateBasedSelectQuery queryExpression = QueryExpressions.createQueryExpression(
      this, addDistinct, selectColumn, obColumns, firstRow, chunkSize);
    return QueryExpressionToSQLData.getSQLData(queryExpression);
  }

  /**
   * Extract the prototypical entity property info.
   * We assume the property in question is present on each of the concrete sub-types of the delegate.
   * @param dynamicProperty the dynamic property to resolve
   * @return the property info on the real entity type of this query
   */
  public IEntityPropertyInfo prototypicalPropInfoFor(DynamicEntityPropertyInfoReference dynamicProperty){
    // Resolves against the first impl type or the first concrete query's type, so the property
    // must exist on that type.
    IEntityType protoType = getRealEntityType();
    return dynamicProperty.get(protoType);
  }

  /**
   * Returns the impl types for this query.
   * @return a list of all IEntityTypes that correspond with the delegate field for this query
   */
  public java.util.List<IEntityType> getImplTypes() {
    // Returns the live list, so changes to it alter this query.
    return _implTypes;
  }

  /**
   * Generates a list of all of the implementation queries that must be executed in order to return the appropriate results from this delegate based query.
   * @return a list of query objects that correspond with this delegate based query
   */
  public java.util.List<Query> getImplQueries() {
    List<Query> retVal = new ArrayList<Query>();
    for (IEntityType entityType : _implTypes) {
      QueryImpl queryImpl = new QueryImpl(entityType);
      if(!entityType.getRootType().getAllSubtypes().isEmpty()){
        // Only for types in a subtype hierarchy. The equality on the subtype key limits rows to
        // exactly this impl type.
        queryImpl.getPrimaryTableObject().getRestriction().compare(Subtype.SUBTYPE_DYNPROP.get(entityType), Relop.EQ_RELOP, SubtypeKeyUtil.getSubtypeKeyForSubType(entityType), true);
      }
      // apply restrictions that reference dynamic properties on the delegate query type
      DynPropRestriction dynPropRestriction = (DynPropRestriction)getPrimaryTableObject().getRestriction();
      dynPropRestriction.applyToQuery(queryImpl);
      // add our concrete query to return value
      retVal.add(queryImpl);
    }
    return retVal;
  }

  /**
   * Exposes the concrete entity type used to represent a delegate type.
   * @return the concrete entity type corresponding with this query's delegate type
   * @throws java.lang.IllegalStateException if no implementation type or concrete query exists for this query
   */
  public IEntityType getRealEntityType(){
    IEntityType retVal;
    if(this._implTypes.size() != 0){
      // Impl types take precedence over concrete queries when both are present.
      retVal = this._implTypes.get(0);
    }else{
      if(this._concreteQueries.size() == 0){
         throw new IllegalStateException("No concrete queries exist for DelegateBasedQuery");
      }
      retVal = this._concreteQueries.get(0).getQueryType();
    }
    
    return retVal;
  }

}
