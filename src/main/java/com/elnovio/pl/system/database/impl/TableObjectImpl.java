/*
 * Models one table in a query's join tree. Each instance holds the entity type it selects, a WHERE
 * restriction (or a dynamic-property restriction for delegate-based queries), an optional HAVING
 * restriction and an ordered list of join conditions to child instances, each of which points back
 * through _parent. The join methods create child instances and record forward or reverse join
 * conditions; edge and one-to-one links are rewritten as two joins or as a reverse join.
 * findOrCreateChildTableForSelect reuses or adds joins while select paths are built, choosing
 * inner or outer joins. Recursive walks over the join list answer spatial-search and consistency
 * questions and deep-clone the tree for another query.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.type2.IArrayAssociationPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.ExpressionSQLFunction;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.spatial.SpatialSearchData;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.QueryHint;
import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.util.Assert;
import gw.util.Stack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class  TableObjectImpl implements TableObject {
  private QueryImpl _query;
  /**
   * The table this one was joined from, or null for the query's primary table; isOuterJoin reads
   * its own join condition from the parent's list, and deepClone re-points it at the cloned
   * parent.
   */
  public TableObjectImpl _parent = null;
  private IEntityType _beanType;

  /**
   * The constructor sets exactly one of _restriction and _dynPropRestriction, depending on whether
   * the query is delegate-based; getRestriction returns whichever one is set.
   */
  public DBRestriction _restriction;
  public DynPropRestriction _dynPropRestriction; // for delegate based query API
  /**
   * Created lazily by getHavingRestriction; null means no HAVING clause has been asked for, which
   * is what hasHavingRestriction tests.
   */
  public DBRestriction _havingRestriction = null;

  /**
   * Join conditions in the order the joins were added; each has this table as parent and a child
   * table object, and every recursive walk in this class descends through this list.
   */
  private List<JoinCondition> _joinTables = new ArrayList<JoinCondition>();
  private TableSelectOrderBy _selectOrderBy;
  /**
   * The alias is null until SQL generation assigns one; the store object can be shared, since
   * deepClone and joinQueryAsInlineView hand the same instance to another table object.
   */
  private transient TableAliasStore _tableAliasStore;
  /**
   * Set at most once through setSpatialSearchData; the spatial queries here look at it on this
   * table and on every descendant.
   */
  private SpatialSearchData _spatialSearchData = null;

  public TableObjectImpl(QueryImpl q, TableObjectImpl parent, IEntityType cd) {
    _tableAliasStore = new TableAliasStoreImpl();
    _query = q;
    _parent = parent;
    _beanType = cd;
    // The query must already be assigned here, because its class decides which kind of restriction
    // this table gets.
    if (_query instanceof DelegateBasedQueryImpl) {
      _dynPropRestriction = new DynPropRestriction();
    } else {
      _restriction = new DBRestriction(this, getPrimaryObjectType());
    }
    // The restriction is created before restrictToSubtypeIfNecessary runs, because that method
    // adds its subtype predicate to _restriction.
    _selectOrderBy = new TableSelectOrderBy(this);
    restrictToSubtypeIfNecessary();
  }

  public TableSelectOrderBy getSelectOrderBy() {
    return _selectOrderBy;
  }

  /**
   * Looks only at direct children and returns the child of the first join whose key property
   * equals column, or null when no such join has been made yet.
   */
  public TableObject findExistingJoin(ILinkPropertyInfo column) {
    for (JoinCondition joinCondition : _joinTables) {
      if(joinCondition.getKeyPropertyInfo().equals(column)) {
        return joinCondition.getChildTableObject ();
      }
    }
    return null;
  }

  public TableAliasStore getTableAliasStore() {
    return _tableAliasStore;
  }

  public boolean isInlineView() {
    return false;
  }

  public Restriction getRestriction() {
    Restriction retVal = _restriction;
    if (retVal == null) {
      retVal = _dynPropRestriction;
    }
    return retVal;
  }

  public DBRestriction getHavingRestriction() {
    // Both flags are switched on when the HAVING restriction is first created; later calls return
    // the same instance unchanged.
    if (_havingRestriction == null) {
      _havingRestriction = new DBRestriction(this, getPrimaryObjectType());
      _havingRestriction.setFindRetiredBeans ( true );
      _havingRestriction.setFindTemporaryBranches ( true );
    }
    return _havingRestriction;
  }

  public boolean hasHavingRestriction() {
    return _havingRestriction != null;
  }

  public TableObjectColumn getColumn(IQueryColumn field) {
    // need to throw an Exception if the column doesn't match the type of the primary object
    DBColumnData column = createDBColumnDataForColumn(field);
    // Any IllegalArgumentException from the type checks passes through to the caller; only the
    // alias column of the built data is returned.
    return column.getAliasColumn();
  }

  protected DBColumnData createDBColumnDataForColumn(IQueryColumn field) {
    DBColumnData column;
    // A DBFunctionImpl wrapping a constant or expression function skips the owner check, since it
    // is not tied to an entity; any other field must pass the TypeUtil assignability check against
    // the root type of this table's entity.
    if ( (field instanceof DBFunctionImpl && (((DBFunctionImpl)field).getSQLFunction() instanceof ConstantFunction ||
            ((DBFunctionImpl)field).getSQLFunction() instanceof ExpressionSQLFunction)) ||
            TypeUtil.isNominallyOrStructurallyAssignable(getPrimaryObjectType().getRootType(), field.getOwnersType_Entity())) {
      if(field instanceof IEntityPropertyInfo) {
        column = createDBColumnDataForTable( (IEntityPropertyInfo)field);
      } else {
        if ( field instanceof DBFunctionImpl )
        {
          // Unwraps the function so the SQLFunction check below can see it; a DBFunctionImpl
          // reaches here only through one of the two routes allowed above.
          field = (( DBFunctionImpl ) field).getSQLFunction ();
        }
        if(field instanceof SQLFunction) {
          column = createSQLFunctionColumnForTable((SQLFunction)field);
        } else {
          // Reached for a field that is neither an entity property nor, after unwrapping, a SQL
          // function.
          throw new IllegalArgumentException("column " + field + " must be an entity property or a SQL function");
        }
      }
    } else {
      throw new IllegalArgumentException("property " + field + " is not on root type " + getPrimaryObjectType().getRootType());
    }
    return column;
  }

  //support for SQLFunctions
  public SQLFunctionColumn createSQLFunctionColumnForTable(SQLFunction sqlFunction) {
    SQLFunctionColumn column = new SQLFunctionColumn(sqlFunction, this);
    // The column is bound to this table first and then asked to add select paths for its child
    // properties relative to this table.
    column.addSelectPathForChildProperties(this);
    return column;
  }

  // create a column for a known column in this table
  public DBColumnData createDBColumnDataForTable(IEntityPropertyInfo queryableProperty) {
    // A property of a delegate that the root type implements stands for the root type's own property.
    IEntityType rootType = getPrimaryObjectType().getRootType();
    if (!rootType.isAssignableFrom(queryableProperty.getOwnersType()) && queryableProperty.getOwnersType().isAssignableFrom(rootType)) {
      // The property is looked up on the root type by name, and the result is cast to
      // IEntityPropertyInfo.
      queryableProperty = (IEntityPropertyInfo) rootType.getTypeInfo().getProperty(queryableProperty.getName());
    }
    DBColumnData column = new DBColumnData(queryableProperty, this);
    // The owner check and the onDBColumnAdded hook run only when the column resolved to a property
    // and its table object shares this table's alias store.
    if(column.getProperty() != null &&
            column.getTableObject().getTableAliasStore() == getTableAliasStore()) {
      if (!TypeUtil.isNominallyOrStructurallyAssignable(getPrimaryObjectType().getRootType(), column.getProperty().getOwnersType())) {
        throw new IllegalArgumentException("property " + column.getProperty() + " is not on root type " + getPrimaryObjectType().getRootType());
      }
      onDBColumnAdded(column);
    }
    return column;
  }

  /**
   * Does nothing here; subclasses can override it to react when a property column is created for
   * this table.
   */
  public void onDBColumnAdded(DBColumnData column) {
  }

  public TableObject join(ILinkPropertyInfo ourFKProperty) {
    // Effective-dated links are rejected before any join condition is recorded.
    checkIsNotEffdatedLink(ourFKProperty);
    TableObject ret;
    ILinkPropInfoInternal ourFKColumn = (ILinkPropInfoInternal) ourFKProperty;
    // An edge link becomes two hops: a reverse join from this table to the edge entity through its
    // owner link, then a join from there to the foreign entity; the caller gets the far table.
    if (ourFKColumn.isEdgeLink()) {
      TableObject to = reverseJoin(InternalMethods.asIEdgeLinkPropertyInfoInternal(ourFKColumn.asEdgeLink()).getOwnerLinkProperty());
      ret = to.join(InternalMethods.asIEdgeLinkPropertyInfoInternal(ourFKColumn.asEdgeLink()).getForeignEntityLinkProperty());
    } else if (ourFKColumn.isOneToOneLink()) {
      // A one-to-one link is joined as a reverse join on the link that the backing array's element
      // type holds back to this table, and that child is returned.
      return reverseJoin (InternalMethods.asIArrayPropInfoInternal(((IOneToOnePropInfoInternal) ourFKColumn).getArrayProperty()).getAssociatedProperty());
    } else {
      TableObjectImpl to = new TableObjectImpl(getQuery(), this, (IEntityType) ourFKColumn.getFeatureType());
      // The plain case records an inner forward join keyed by this table's foreign key.
      _joinTables.add(new ForwardJoinCondition(this, to, ourFKColumn, false));
      ret = to;
    }
    return ret;
  }

  public TableObject join(IEntityPropertyInfo columnInThisTable, IEntityPropertyInfo columnInOtherTable) {
    // The child's type comes from the owner of the other column, and the pair is recorded as an
    // inner reverse join.
    TableObjectImpl to = new TableObjectImpl(getQuery(), this, columnInOtherTable.getOwnersType_Entity());
    _joinTables.add(new ReverseJoinCondition(this, to, columnInThisTable, columnInOtherTable, false));
    return to;
  }

  public TableObject reverseJoin(ILinkPropertyInfo reverseJoinProperty) {
    checkIsNotEffdatedLink(reverseJoinProperty);
    TableObjectImpl to = new TableObjectImpl(getQuery(), this, reverseJoinProperty.getOwnersType_Entity());
    _joinTables.add(new ReverseJoinCondition(this, to, reverseJoinProperty, false));
    return to;
  }

  public TableObject joinQueryAsInlineView(IEntityPropertyInfo columnInThisTable, Query inlineViewQuery, IEntityPropertyInfo columnInOtherTable) {
    QueryImpl query = (QueryImpl) inlineViewQuery;
    InlineViewTableObjectImpl to = new InlineViewTableObjectImpl(getQuery(), this, query);
    ((TableObjectImpl) query.getPrimaryTableObject()).setTableAliasStore(to.getTableAliasStore());
    _joinTables.add(new ReverseJoinCondition(this, to, columnInThisTable, columnInOtherTable, false));
    return to;
  }

  public TableObject outerJoin(ILinkPropertyInfo ourFKProperty) {
    checkIsNotEffdatedLink(ourFKProperty);
    ILinkPropInfoInternal ourFKColumn = (ILinkPropInfoInternal) ourFKProperty;
    // Mirrors join, but every join it records is outer, so for an edge link both hops are outer
    // joins.
    if (ourFKColumn.isEdgeLink()) {
      TableObject to = reverseOuterJoin(InternalMethods.asIEdgeLinkPropertyInfoInternal(ourFKColumn.asEdgeLink()).getOwnerLinkProperty());
      return to.outerJoin(InternalMethods.asIEdgeLinkPropertyInfoInternal(ourFKColumn.asEdgeLink()).getForeignEntityLinkProperty());
    } else if (ourFKColumn.isOneToOneLink()) {
      return reverseOuterJoin (InternalMethods.asIArrayPropInfoInternal(((IOneToOnePropInfoInternal) ourFKColumn).getArrayProperty()).getAssociatedProperty());
    } else {
      TableObjectImpl to = new TableObjectImpl(getQuery(), this, (IEntityType) ourFKColumn.getFeatureType());
      _joinTables.add(new ForwardJoinCondition(this, to, ourFKColumn, true));
      return to;
    }
  }

  public TableObject reverseOuterJoin(ILinkPropertyInfo reverseJoinProperty) {
    checkIsNotEffdatedLink(reverseJoinProperty);
    TableObjectImpl to = new TableObjectImpl(getQuery(), this, reverseJoinProperty.getOwnersType_Entity());
    _joinTables.add(new ReverseJoinCondition(this, to, reverseJoinProperty, true));
    return to;
  }

  public IEntityType getPrimaryObjectType() {
    return _beanType;
  }

  public TableMetadata getPrimaryTableMetadata() {
    return DatabaseDependencies.getTableMetadataFactory().getTableMetadata(getPrimaryObjectType());
  }

  public TableObject cast(IEntityType beanClass) {
    // Allows a move up or down the hierarchy but not to an unrelated type; the object is changed
    // in place and returned, not copied.
    if (!(TypeUtil.isNominallyOrStructurallyAssignable(_beanType, beanClass)) && !(TypeUtil.isNominallyOrStructurallyAssignable(beanClass, _beanType))) {
      throw new IllegalArgumentException("Class " + beanClass + " must be a super class or a sub class of " + _beanType);
    }
    _beanType = beanClass;
    // The restriction keeps its own copy of the bean type, so it must be updated together with
    // _beanType.
    _restriction._beanType = _beanType;
    restrictToSubtypeIfNecessary();
    return this;
  }

  private void restrictToSubtypeIfNecessary() {
    // Without a query the subtype restriction is always applied; otherwise the query may ask to skip it
    if (_query == null || !_query.isSkipRestrictionOnSubtype()) {
      // A type without an entity supertype gets no subtype predicate.
      if (_beanType.getSupertype_Entity() != null) {
        _restriction.restrictToSubtype(_beanType);
      }
    }
  }

  public QueryImpl getQuery() {
    return _query;
  }

  public TableObjectImpl findOrCreateChildTableForSelect(IQueryablePropertyInfo data) {
    TableObjectImpl to = null;

    // Virtual links cannot be traversed, so they are rejected before any join is looked up or
    // made.
    if (InternalMethods.asIQueryablePropertyInfoInternal(data).isLink() && ((ILinkPropInfoInternal) data).isVirtual()) {
      throw new IllegalArgumentException("Cannot traverse virtual FK: " + data);
    }

    IEntityPropertyInfo associatedProperty = null;
    // The key used to find an existing join: a link is its own key, an array uses the link its
    // elements hold back to this table, and an array association uses its parent array; any other
    // property leaves the key null.
    if (InternalMethods.asIQueryablePropertyInfoInternal(data).isLink()) {
      associatedProperty = (IEntityPropertyInfo) data;
    } else if (InternalMethods.asIQueryablePropertyInfoInternal(data).isArray()) {
      associatedProperty = InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo) data).getAssociatedProperty();
    } else if (data instanceof IArrayAssociationPropertyInfoInternal) {
      associatedProperty = ((IArrayAssociationPropertyInfoInternal) data).getParentArray();
    }
    // Only the first join with a matching key is considered for reuse.
    for (JoinCondition jc : _joinTables) {
      if (ObjectUtils.equals ( jc.getKeyPropertyInfo(), associatedProperty)) {
        to = jc.getChildTableObject();
        break;
      }
    }

    // If this is an associative join, check the restriction (which was set up when the first element of the
    // preceding array started to be joined).  If the restriction picks the array element it is trying to join
    // against, it's safe to use the existing child table.  Otherwise, fall through to the section below and
    // a new table will be added for this array element.
    if (to != null && InternalMethods.asIQueryablePropertyInfoInternal(data).isAssociativeProperty()) {
      assert data instanceof IArrayAssociationPropertyInfoInternal; //Sanity Check
      IArrayAssociationPropertyInfoInternal assProp = (IArrayAssociationPropertyInfoInternal)data;
      DBRestriction rest = (DBRestriction) to.getRestriction();
      List<Predicate> predicates = rest.getPredicatesForColumn(assProp.getField());
      // Only the first predicate on the association's field is checked, and only when it is a
      // ComparisonPredicate; for example, if the existing child compares that field to one value
      // and this association matches a different value, the child is dropped and a new join is
      // added below.
      if (predicates.size() > 0) {
        Predicate predicate = predicates.get(0);
        if (predicate instanceof ComparisonPredicate) {
          if (!assProp.getMatchingValue().equals(((ComparisonPredicate) predicate).getValue())) {
            to = null;
          }
        }
      }
    }

    if (to == null) {
      if (data instanceof ILinkPropInfoInternal) {
        // An outer join is used when the link allows null, inner joins are not forced, and the
        // WHERE restriction has no comparison of this link against a non-null value; otherwise an
        // inner join is made.
        if (InternalMethods.asILinkPropInfoInternal((ILinkPropertyInfo) data).allowNullValue()
                && !isForceInnerJoinWhenBuildingSelectList() && !restrictionContainsLink((ILinkPropertyInfo)data)) {
          to = (TableObjectImpl) outerJoin((ILinkPropertyInfo) data);
        } else {
          to = (TableObjectImpl) join((ILinkPropertyInfo) data);
        }
        // Without a query, retired beans are found through this implicit join; with one, the
        // query's setting decides.
        to.getRestriction().setFindRetiredBeans(_query == null || _query.isFindRetiredBeansOnImplicitSelectJoin());
      } else if (InternalMethods.asIQueryablePropertyInfoInternal(data).isAssociativeProperty()) {
        assert data instanceof IArrayAssociationPropertyInfoInternal; //sanity check
        IArrayAssociationPropertyInfoInternal assProp = (IArrayAssociationPropertyInfoInternal)data;
        to = (TableObjectImpl) reverseOuterJoin(InternalMethods.asIArrayPropInfoInternal(assProp.getParentArray()).getAssociatedProperty());
        // This equality on the association field is the predicate that the reuse check above reads
        // on later calls for the same array.
        to.getRestriction().compareEquals(assProp.getField(), assProp.getMatchingValue(), true);
      } else {
        // Passes null when the key property is a link and the failure message otherwise.
        Assert.check(associatedProperty instanceof ILinkPropertyInfo ? null : "Join property must be a link");

        // An inner reverse join is used only for a one-to-one array whose link does not allow
        // null, or when inner joins are forced; otherwise an outer join is used.
        if ((InternalMethods.asIQueryablePropertyInfoInternal(data).isArray() && ((IArrayPropInfoInternal) data).isOneToOneArray() && !InternalMethods.asILinkPropInfoInternal(((IArrayPropInfoInternal) data).asOneToOneLink()).allowNullValue()) || isForceInnerJoinWhenBuildingSelectList()) {
          to = (TableObjectImpl) reverseJoin((ILinkPropertyInfo)associatedProperty);
        } else {
          to = (TableObjectImpl) reverseOuterJoin((ILinkPropertyInfo)associatedProperty);
        }
      }
    }
    return to;
  }

  private boolean restrictionContainsLink (ILinkPropertyInfo linkPropertyInfo) {
    // Walks the WHERE restriction and its nested AND restrictions depth-first with an explicit
    // stack, looking only at each level's own predicates and AND sub-restrictions, and returns at
    // the first match.
    Stack<DBRestriction> predicateStack = new Stack<DBRestriction> ();
    predicateStack.push(_restriction);
    while(!predicateStack.isEmpty()) {
     DBRestriction restriction = predicateStack.pop();
      for(int i=0;i<restriction._predicates.size();i++) {
        Predicate predicate = restriction._predicates.get(i);
        if(doesPredicateContainLinkColumnWithNonNullValue(predicate, linkPropertyInfo)) {
          return true;
        }
      }
      if(restriction._andRestrictions !=null) {
        for(int i=0;i<restriction._andRestrictions.size();i++) {
          DBRestriction andRestriction = restriction._andRestrictions.get(i);
          predicateStack.push(andRestriction);
        }
      }
    }
    return false;
  }

  private boolean doesPredicateContainLinkColumnWithNonNullValue(Predicate predicate, ILinkPropertyInfo linkPropertyInfo) {
    // Matches only a ComparisonPredicate whose column property equals the link and whose value is
    // not null.
    return predicate instanceof ComparisonPredicate && linkPropertyInfo.equals(((ComparisonPredicate) predicate).getColumn().getProperty()) && ((ComparisonPredicate) predicate).getValue() != null;
  }

  private boolean isForceInnerJoinWhenBuildingSelectList() {
    // False when the table has no query.
    return getQuery() != null && getQuery().isForceInnerJoinWhenBuildingSelectList();
  }

  public boolean isOuterJoin() {
    // Finds its own join condition in the parent's list by identity; the primary table, or a table
    // not found there, counts as not outer-joined.
    if (_parent != null) {
      for (JoinCondition joinCondition : _parent._joinTables)
        if (joinCondition.getChildTableObject() == this) {
          return joinCondition.isOuter();
        }
    }
    return false;
  }



  public String getAlias() {
    if (_tableAliasStore.getAlias() != null) {
      return _tableAliasStore.getAlias();
    }

    // Aliases are filled in during SQL generation, so calling this earlier fails rather than
    // returning null.
    throw new IllegalStateException("Table alias is not yet generated until SQL generation is needed.");
  }

  public String getAliasForColumn(DBColumnData column) {
    // Looks the column up in the select list by its query path; a column that was never added to
    // the select list causes an exception naming the column.
    SelectColumn selectColumn = _selectOrderBy.getSelectList().get(column.makeQueryPath());
    if (selectColumn == null) {
      throw new IllegalArgumentException("Could not find column " + column.getColumnName() + " in select list " + _selectOrderBy.getSelectList());
    }
    return selectColumn.getAlias();
  }

  public void setTableAliasOverride(String tableAliasOverride) {
    // Alias and override get the same value, and any table object sharing this store sees the
    // change.
    _tableAliasStore.setAlias(tableAliasOverride);
    _tableAliasStore.setAliasOverride(tableAliasOverride);  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof TableObjectImpl)) return false;

    TableObjectImpl tableObject = (TableObjectImpl) o;

    // Equality covers type, HAVING restriction, parent (by identity), WHERE restriction, select
    // and order-by state and alias; join conditions and spatial data are not compared.
    if (!_beanType.equals(tableObject._beanType)) return false;
    if (_havingRestriction != null ? !_havingRestriction.equals(tableObject._havingRestriction) : tableObject._havingRestriction != null) return false;
    if (_parent != tableObject._parent) return false;
    if (!_restriction.equals(tableObject._restriction)) return false;
    if (!_selectOrderBy.equals(tableObject._selectOrderBy)) return false;
    return _tableAliasStore.getAlias() != null ? _tableAliasStore.getAlias().equals(tableObject._tableAliasStore.getAlias()) : tableObject._tableAliasStore.getAlias() == null;
  }

  @Override
  public int hashCode() {
    int result;
    // Built from the same fields as equals except the parent, using 29 as the multiplier, so equal
    // objects get equal hashes.
    result = _selectOrderBy.hashCode();
    result = 29 * result + _restriction.hashCode();
    result = 29 * result + (_havingRestriction != null ? _havingRestriction.hashCode() : 0);
    result = 29 * result + _beanType.hashCode();
    result = 29 * result + (_tableAliasStore.getAlias() != null ? _tableAliasStore.getAlias().hashCode() : 0);
    return result;
  }

  /**
   * Leaves every field unset; deepClone fills them in on the instance createClone returns.
   */
  protected TableObjectImpl() {
    // For cloning
  }

  /**
   * Subclasses override this so that deepClone produces an instance of their own class.
   */
  protected TableObjectImpl createClone() {
    return new TableObjectImpl();
  }

  public TableObjectImpl deepClone(QueryImpl parentQuery) {
    TableObjectImpl clone = createClone();
    clone._spatialSearchData = _spatialSearchData;
    clone._query = parentQuery;
    // The alias store and spatial search data are shared with the source, not copied, while the
    // restrictions are deep-cloned and bound to the new instance.
    clone._tableAliasStore = this._tableAliasStore;
    clone._beanType = _beanType;
    clone._havingRestriction = _havingRestriction == null?null:_havingRestriction.deepClone(parentQuery, clone);
    if(_restriction != null) {
      clone._restriction = _restriction.deepClone(parentQuery, clone);
    }
    if(_dynPropRestriction != null) {
      clone._dynPropRestriction = _dynPropRestriction.deepClone();
    }
    clone._joinTables = new ArrayList<JoinCondition>();
    for (int i = 0; i < _joinTables.size(); i++) {
      JoinCondition jc = _joinTables.get(i);
      // Each child subtree is cloned recursively and re-parented, and the join condition is
      // rebuilt so both ends point at clones; a join condition of any other class is added
      // unchanged.
      TableObjectImpl childClone = jc._childTableObject.deepClone(parentQuery);
      childClone._parent = clone;
      if (jc instanceof ForwardJoinCondition) {
        ForwardJoinCondition fc = (ForwardJoinCondition) jc;
        jc = new ForwardJoinCondition(clone, childClone, fc.getKeyPropertyInfo(), fc.isOuter());
      } else if (jc instanceof ReverseJoinCondition) {
        ReverseJoinCondition rc = (ReverseJoinCondition) jc;
        jc = new ReverseJoinCondition(clone, childClone, rc.getParentProperty(), rc.getKeyPropertyInfo(), rc.isOuter());
      }
      clone._joinTables.add(jc);
    }
    // The select and order-by state is cloned against the new instance.
    clone._selectOrderBy = _selectOrderBy.deepClone(clone);
    return clone;
  }

  public List<JoinCondition> getJoinConditions(IEntityPropertyInfo fd) {
    // Unlike findExistingJoin, this returns every join keyed by fd, using a null-safe comparison.
    List<JoinCondition> retList = new ArrayList<JoinCondition>();
    for (JoinCondition joinCondition : _joinTables) {
      if (ObjectUtils.equals(joinCondition.getKeyPropertyInfo(), fd)) {
        retList.add(joinCondition);
      }
    }
    return retList;
  }

  public int getJoinTableSize() {
    return _joinTables.size();
  }

  public Iterator getAllJoinConditionsIterator() {
    // Iterates the live join list, not a copy.
    return _joinTables.iterator();
  }

  public int getTypeListJoinTableSize() {
    // Type-list joins are kept by the select and order-by state, not in _joinTables.
    return _selectOrderBy.getTypeListJoinTables().size();
  }

  public Iterator<TypeListJoinCondition> getTypeListAllJoinConditionIterator() {
    return _selectOrderBy.getTypeListJoinTables().iterator();
  }

  /**
   * Get all of the join conditions that will result in the specified child being consistent with one of the parent
   * TableObjects.
   *
   * @return The list of join conditions that will result in consistency.
   */
  public List<JoinCondition> getConsistentChildrenJoinConditions(TableObjectImpl ccTableObject, boolean recursePastOuterJoins) {
    IEntityType ccClassData = ccTableObject.getPrimaryObjectType();

    List<JoinCondition> ccJoinConditions = new ArrayList<JoinCondition>();

    // 1. Get all of this table's links to ccTableObject's class type
    Collection<IEntityPropertyInfo> directReferencesTo = getPrimaryTableMetadata().getDirectLinkReferencesTo(ccClassData);

    // 2. Search for a join reference among this TableObjects direct references
    if (directReferencesTo.size() > 0) {
      // Only the first direct reference is used, even when the metadata returns several links to
      // the target type.
      IEntityPropertyInfo reference = directReferencesTo.iterator().next();
      // Skipped when the target table already has a join keyed by that same property.
      if (!isJoinRedundant(ccTableObject, reference)) {
        // The condition is built as an inner forward join from this table to the target but is
        // only returned, not added to _joinTables.
        ccJoinConditions.add(buildJoinCondition(ccTableObject, reference));
      }
    }

    // 3. Search for TableObjects that will give us indirect consistency - visit the children possibly on the other side of the ccTableObject
    for (JoinCondition jc : _joinTables) {
      // Outer-joined branches are searched only when recursePastOuterJoins is set; results list
      // this table's condition first, then each child subtree in join order.
      if (!recursePastOuterJoins && jc.isOuter()) {
        continue;
      }
      TableObjectImpl to = jc.getChildTableObject();
      ccJoinConditions.addAll(to.getConsistentChildrenJoinConditions(ccTableObject, recursePastOuterJoins));
    }

    return ccJoinConditions;
  }

  /**
   * This method searches down this TableObject for all nodes with fks to cd's class type
   *
   * @param cd                    the data of the table that we're looking for
   * @return The list of all TableObjects that have direct FKs to cd's class type.
   */
  public List<TableObjectImpl> getTableObjectsWithDirectReferences(IEntityType cd, boolean recursePastOuterJoins) {

    List<TableObjectImpl> tosWithDirectReferences = new ArrayList<TableObjectImpl>();

    // 1. Get me all of the keys directly referring cd (can be > 1 with Entity model)
    if (getPrimaryTableMetadata().getDirectLinkReferencesTo(cd).size() > 0) {
      tosWithDirectReferences.add(this);
    }

    for (JoinCondition jc : _joinTables) {
      if (!recursePastOuterJoins && jc.isOuter()) {
        continue;
      }
      TableObjectImpl to = jc.getChildTableObject();
      tosWithDirectReferences.addAll(to.getTableObjectsWithDirectReferences(cd, recursePastOuterJoins));
    }

    return tosWithDirectReferences;
  }

  private boolean isJoinRedundant(TableObjectImpl ccTableObject, IEntityPropertyInfo foreignKey) {
    // Checks the target table's own join conditions, that is, joins to its children, not this
    // table's.
    Iterator iterator = ccTableObject.getAllJoinConditionsIterator();
    while (iterator.hasNext()) {
      JoinCondition joinCondition = (JoinCondition) iterator.next();
      if (foreignKey.equals(joinCondition.getKeyPropertyInfo())) {
        return true;
      }
    }

    return false;
  }

  private JoinCondition buildJoinCondition(TableObjectImpl ccTableObject, IEntityPropertyInfo property) {
    return new ForwardJoinCondition(this, ccTableObject, property, false);
  }


  public String toString() {
    // Delegates to Object.toString, so the text shows the class name and identity hash, not the
    // table's contents.
    return super.toString();
  }

  @Deprecated
  public void addHint(QueryHint hint) {
    // All hint kinds are stored on the WHERE restriction rather than on this object.
    _restriction.addHint(hint);
  }

  public List<QueryHint> getHints() {
    return _restriction.getHints();
  }

  public void addUpdateHint(QueryHint hint) {
    _restriction.addUpdateHint(hint);
  }

  public List<QueryHint> getUpdateHints() {
    return _restriction.getUpdateHints();
  }

  public void addDeleteHint(QueryHint hint) {
    _restriction.addDeleteHint(hint);
  }

  public List<QueryHint> getDeleteHints() {
    return _restriction.getDeleteHints();
  }

  /**
   * True when this table or any descendant, including outer-joined ones, carries spatial search
   * data.
   */
  public boolean hasSpatialSearch() {
    if (_spatialSearchData != null) {
      return true;
    }

    for (JoinCondition joinTable : _joinTables) {
      if (joinTable._childTableObject.hasSpatialSearch()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasProximitySearch() {
    // Same walk as hasSpatialSearch, but only proximity searches count.
    if (_spatialSearchData instanceof ProximitySearchData) {
      return true;
    }
    for (JoinCondition joinTable : _joinTables) {
      if (joinTable._childTableObject.hasProximitySearch()) {
        return true;
      }
    }
    return false;
  }

  public SpatialSearchData getSpatialSearchData() {
    return _spatialSearchData;
  }

  public ProximitySearchData getSpatialSearchDataAsProximitySearch() {
    // Returns the first proximity search found in pre-order: this table first, then each child
    // subtree in join order; null when there is none.
    if (_spatialSearchData instanceof ProximitySearchData) {
      return (ProximitySearchData) _spatialSearchData;
    }

    for (JoinCondition joinTable : _joinTables) {
      ProximitySearchData proximitySearchData = joinTable.getChildTableObject().getSpatialSearchDataAsProximitySearch();
      if (proximitySearchData != null) {
        return proximitySearchData;
      }
    }
    return null;
  }

  public void setSpatialSearchData(SpatialSearchData spatialSearchData) {
    // With assertions enabled a second call fails; with them disabled the new value replaces the
    // old one.
    assert _spatialSearchData == null;
    _spatialSearchData = spatialSearchData;
  }

  private void checkIsNotEffdatedLink(ILinkPropertyInfo propertyInfo) {
    if (((ILinkPropInfoInternal) propertyInfo).isEffDated()) {
      // The message comes from a display key filled with the owner and target type names.
      throw new IllegalArgumentException(DisplayKey.get("Java.Query.CannotJoinTwoEffdatedEntities", propertyInfo.getOwnersType().getName(), propertyInfo.getFeatureType().getName()));
    }
  }

  private void setTableAliasStore (TableAliasStore tableAliasStore) {
    // Called on another instance's primary table from joinQueryAsInlineView, which private access
    // allows within this class.
    _tableAliasStore = tableAliasStore;
  }

  public void clearTypeListAllJoinConditions() {
    // Clears the type-list joins on this table and, recursively, on every table in the join tree
    // below it.
    _selectOrderBy.clearTypeListAllJoinConditions();
    for (JoinCondition joinCondition : _joinTables) {
      joinCondition.getChildTableObject().clearTypeListAllJoinConditions();
    }
  }

}
