/*
 * Models one table in a query's join tree. Each instance holds the entity type it reads, its WHERE
 * restriction, an optional HAVING restriction, its joins to child tables, typelist joins used for
 * sorting, and maps of select and order-by columns keyed by bean path. The root instance (alias
 * "qRoot") owns the alias counter. Every join method creates a child whose alias suffix comes from
 * that counter, links it through _parent, and records a join condition in the parent's list.
 * Select and order-by paths are walked one link at a time, reusing an existing join on the same
 * key property or creating a new inner or outer one, until the leaf column is registered on the
 * last table. The constructor and cast add a subtype restriction whenever the type has a
 * supertype.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.type2.ArrayAssociationPropertyInfo;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IOneToOnePropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.metadata.internal.loader2.MetadataLoader;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.commons.typelist.SubtypeKey;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.impl.predicate.ComparisonPredicate;
import com.elnovio.pl.system.database.impl.predicate.Predicate;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.metadata.TableMetadataFactory;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.util.Assert;

import gw.api.database.DBFunction;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.entity.IQueryColumn;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypeList;
import gw.entity.ITypekeyPropertyInfo;
import gw.lang.reflect.IPropertyInfo;
import gw.util.Stack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * A node in the join tree: the root is the query's main table, and every other instance is
 * reachable only through its parent's join conditions.
 */
public class TableObjectImpl implements TableObject, TableAliasProvider, Serializable {

  /**
   * Keyed by the caller's original path, even when the column actually selected comes from a
   * rewritten path or belongs to a child table object.
   */
  public Map<QueryColumnBeanPath,SelectColumn> _selectList = new HashMap< QueryColumnBeanPath,SelectColumn>();
  /**
   * Keyed by the original order-by path; associative paths may map to a column owned by a child
   * table object.
   */
  public Map<QueryColumnBeanPath,SelectColumn> _orderByList = new HashMap< QueryColumnBeanPath,SelectColumn>();
  /**
   * Holds the WHERE predicates for this table; the constructor seeds it with the subtype predicate
   * when one is needed.
   */
  public DBRestriction _restriction;
  /**
   * Stays null until getHavingRestriction is first called.
   */
  public DBRestriction _havingRestriction = null;
  /**
   * Joins to child table objects in creation order; it is searched to reuse joins, to find a
   * child's outer flag, and to walk the tree recursively.
   */
  private List<JoinCondition> _joinTables = new ArrayList<JoinCondition>();
  /**
   * Filled only when sorting on a typekey; the list size at insertion time gives the "tl" alias
   * index.
   */
  private List<TypeListJoinCondition> _typeListJoinTables = new ArrayList<TypeListJoinCondition>();
  /**
   * Null only for the root of the join tree; getRootParent and alias generation rely on that.
   */
  public TableObjectImpl _parent = null;
  private IEntityType _beanType;
  private String _tableAliasOverride = null;
  private String _tableAliasSuffix = null;
  /**
   * Built on first getAlias call and cleared by setTableAliasOverride so the next call rebuilds
   * it.
   */
  private String _fullTableAlias = null;//cached value
  public TableAlias _baseTableAlias;
  /**
   * Only the root's counter is ever incremented, because getNewAliasNameForNewJoinTable always
   * delegates to the root.
   */
  private int _aliasNumber = 0; //only significant in root TO in any query
  private QueryImpl _query;
  /**
   * Keyed by property name, so a later column with the same name replaces the earlier one.
   */
  private Map<String, DBColumnData> _allReferencedColumns = new HashMap<String, DBColumnData>();
  /**
   * Inserted between "_" and the counter in generated aliases; empty by default.
   */
  private String _subQueryAliasPrefix = "";
  /**
   * A non-null value marks this table object as an inline view over another query.
   */
  private QueryImpl _inlineViewQuery;

  /**
   * The order matters: _beanType must be set before the restriction and base alias, which both
   * read it. The restriction must exist before restrictToSubtypeIfNecessary adds predicates to it.
   * The query may be null, in which case table names come straight from metadata.
   */
  public TableObjectImpl(QueryImpl q, TableObjectImpl parent, IEntityType cd, String tableAliasSuffix) {
    _query = q;
    _parent = parent;
    _beanType = cd;
    _restriction = new DBRestriction(this, getPrimaryObjectType(), this);
    _baseTableAlias = new TableAlias(getTableName(true), this);
    _tableAliasSuffix = tableAliasSuffix;
    restrictToSubtypeIfNecessary();
  }

  public TableObjectImpl(TableObjectImpl parent, QueryImpl inlineViewQuery, String tableAliasSuffix) {
    // The inline view borrows the parent's query and takes its entity type from the inline query's
    // result type.
    this(parent.getQuery(), parent, inlineViewQuery.getQueryType(), tableAliasSuffix);

    _inlineViewQuery = inlineViewQuery;
  }

  /**
   * Resolves through the root entity, so every subtype maps to the table name of its root entity.
   */
  static String getTableNameNoPrefix(String beanName) {
    EntityNodeBase data = MetadataLoader.getInstance().getEntity(beanName);
    return data.getRootEntity().getTableName();
  }

  private String getTableName(boolean usePrefix) {
    if (_query != null) {
      // The query decides the name when present; otherwise a prefixed name comes from
      // TableMetadata and an unprefixed one from the root entity's table.
      return _query.getTableName(_beanType, usePrefix);
    } else {
      return usePrefix ? TableMetadata.getTableName(_beanType) : getTableNameNoPrefix(_beanType.getRelativeName());
    }
  }

  /**
   * Root constructor: the "qRoot" override makes getAlias ignore the table name and the null
   * suffix.
   */
  TableObjectImpl(QueryImpl q, TableObjectImpl parent, IEntityType cd){
    this(q, parent, cd, null);
    _tableAliasOverride = "qRoot";
  }

  public boolean isInlineView() {
    return _inlineViewQuery != null;
  }

  public Restriction getRestriction() {
    return _restriction;
  }

  public DBRestriction getHavingRestriction() {
    // Created on the first call, with retired beans and temporary branches both switched on; later
    // calls return the same instance.
    if (_havingRestriction == null) {
      _havingRestriction = new DBRestriction(this, getPrimaryObjectType(), this);
      _havingRestriction.setFindRetiredBeans(true);
      _havingRestriction.setFindTemporaryBranches(true);
    }
    return _havingRestriction;
  }

  /**
   * Accepts any property owned by a type within this table's root type hierarchy, not only by the
   * current type. The column is recorded as referenced before its alias column is returned.
   */
  public TableObjectColumn getColumn(IQueryColumn field) {
    if (!getPrimaryObjectType().getRootType().isAssignableFrom(field.getOwnersType())) {
      throw new IllegalArgumentException("property " + field + " is not on root type " + getPrimaryObjectType().getRootType());
    }
    DBColumnData column;
    if (field instanceof IEntityPropertyInfo) {
      column = new DBColumnData((IEntityPropertyInfo) field, this);
    } else {
      // A DBFunction is unwrapped to its SQLFunction, so both kinds end up as a SQLFunctionColumn.
      if (field instanceof DBFunction) {
        field = ((DBFunction)field).getSQLFunction();
      }
      if (field instanceof SQLFunction) {
        column = new SQLFunctionColumn((SQLFunction) field, this);
      } else {
        throw new IllegalArgumentException("column " + field + " must be an entity property or a SQL function");
      }
    }
    addReferencedColumn(column);

    return column.getAliasColumn();
  }

  /**
   * We should probably also consider removing columns from here when the owning restriction is divorced
   * (eg removed from a primary restriction or restriction tree). We would have to consider changing the
   * map to a list of lists - bounds check collisions.
   */
  private void addReferencedColumn(DBColumnData column) {
    // Columns without a property name are skipped and never reach getAllReferencedColumns.
    String propertyName = column.getPropertyName();
    if (propertyName != null) {
      _allReferencedColumns.put(propertyName, column);
    }
  }

  /**
   * Edge links take two joins: a reverse join to the intermediate owner table, then a join from it
   * to the foreign entity. One-to-one links become a reverse join from the array's associated
   * property. Every other link is a forward inner join to a new child.
   */
  public TableObject join(ILinkPropertyInfo ourFKProperty) {
    ILinkPropInfoInternal ourFKColumn = (ILinkPropInfoInternal) ourFKProperty;

    TableObject ret;
    if (ourFKColumn.isEdgeLink()) {

      // Note by going through the owner link we go one level "up" so we need to re-evaluate
      // the return value and delegate the rest of the join to our recent parent 

      TableObject to = reverseJoin(ourFKColumn.asEdgeLink().getOwnerLinkProperty());

      // The returned table is the grandchild across the edge, not the intermediate table.
      ret = to.join(ourFKColumn.asEdgeLink().getForeignEntityLinkProperty());

    } else {
      /*
       *   one to one columns are essentially like regular foreign keys but metadata should
       *   be set up so they are joined backwards from the array property
       */
      if (ourFKColumn.isOneToOneLink()) {
        IOneToOnePropInfoInternal oneToOneForeignKey = (IOneToOnePropInfoInternal) ourFKColumn;
        return reverseJoin(oneToOneForeignKey.getArrayProperty().getAssociatedProperty());
      }

      // The child's type is the link's target type, and its alias suffix is unique across the
      // whole tree.
      TableObjectImpl to = new TableObjectImpl(getQuery(), this, (IEntityType) ourFKColumn.getFeatureType(), getNewAliasNameForNewJoinTable());
      _joinTables.add(new ForwardJoinCondition(this, to, ourFKColumn, false));
      ret = to;
    }

    return ret;
  }

  public TableObject reverseJoin(IEntityPropertyInfo reverseJoinProperty) {
    // Assert.check receives null when the property is a link and an error message otherwise.
    Assert.check(reverseJoinProperty.isLink() ? null : "Join property must be a link");
    // The new child is the table that owns the link pointing back at this table.
    TableObjectImpl to = new TableObjectImpl(getQuery(), this, reverseJoinProperty.getOwnersType(), getNewAliasNameForNewJoinTable());
    _joinTables.add(new ReverseJoinCondition(this, to, reverseJoinProperty, false));
    return to;
  }

  /**
   * Joins this table's column to a column of the inline view. The join is recorded as a reverse
   * inner join.
   */
  public TableObject joinQueryAsInlineView(IEntityPropertyInfo columnInThisTable, Query inlineViewQuery, IEntityPropertyInfo columnInOtherTable) {
    TableObjectImpl to = new TableObjectImpl(this, (QueryImpl) inlineViewQuery, getNewAliasNameForNewJoinTable());
    _joinTables.add(new ReverseJoinCondition(this, to, columnInThisTable, columnInOtherTable, false));
    return to;
  }

  /**
   * Mirrors join, but every join it creates, including both legs of an edge link, is marked outer.
   */
  public TableObject outerJoin(ILinkPropertyInfo ourFKProperty) {
    ILinkPropInfoInternal ourFKColumn = (ILinkPropInfoInternal) ourFKProperty;

    if (ourFKColumn.isEdgeLink()) {

      // Note by going through the owner link we go one level "up" so we need to re-evaluate
      // the return value and delegate the rest of the join to our recent parent 

      TableObject to = reverseOuterJoin(ourFKColumn.asEdgeLink().getOwnerLinkProperty());
      return to.outerJoin(ourFKColumn.asEdgeLink().getForeignEntityLinkProperty());
    } else {
      /*
       *   one to one columns are essentially like regular foreign keys but metadata should
       *   be set up so they are joined backwards from the array property
       */
      if (ourFKColumn.isOneToOneLink()) {
        IOneToOnePropInfoInternal oneToOneForeignKey = (IOneToOnePropInfoInternal) ourFKColumn;
        return reverseOuterJoin(oneToOneForeignKey.getArrayProperty().getAssociatedProperty());
      }

      TableObjectImpl to = new TableObjectImpl(getQuery(), this, (IEntityType) ourFKColumn.getFeatureType(), getNewAliasNameForNewJoinTable());
      // The true flag marks this join as outer, which isOuterJoin later reports for the child.
      _joinTables.add(new ForwardJoinCondition(this, to, ourFKColumn, true));
      return to;
    }
  }

  /**
   * Same as reverseJoin, but the join is recorded as outer.
   */
  public TableObject reverseOuterJoin(IEntityPropertyInfo reverseJoinProperty) {
    Assert.check(reverseJoinProperty.isLink() ? null : "Join property must be a link");
    TableObjectImpl to = new TableObjectImpl(getQuery(), this, reverseJoinProperty.getOwnersType(), getNewAliasNameForNewJoinTable());
    _joinTables.add(new ReverseJoinCondition(this, to, reverseJoinProperty, true));
    return to;
  }

  public IEntityType getPrimaryObjectType() {
    return _beanType;
  }

  public TableMetadata getPrimaryTableMetadata() {
    return DatabaseDependencies.getTableMetadataFactory().getTableMetadata(getPrimaryObjectType());
  }

  /**
   * Only a supertype or subtype of the current type is accepted. The cast changes this object in
   * place and returns it, so references held elsewhere see the new type.
   */
  public TableObject cast(IEntityType beanClass) {
    if (!_beanType.isAssignableFrom(beanClass) &&
        !beanClass.isAssignableFrom(_beanType)) {
      throw new IllegalArgumentException("Class " + beanClass
          + " must be a super class or a sub class of " + _beanType);
    }
    _beanType = beanClass;
    // The restriction keeps its own copy of the type and must follow the cast.
    _restriction._beanType = _beanType;
    restrictToSubtypeIfNecessary();
    return this;
  }

  /**
   * Root types with no supertype get no predicate. A leaf subtype gets an equality on the subtype
   * column. A type with subtypes gets an IN list; for type B with subtypes C and D the list is the
   * keys for C, D and B.
   */
  private void restrictToSubtypeIfNecessary() {
    if (_beanType.getSupertype() != null) {
      if (_beanType.getAllSubtypes().isEmpty()) {
        SubtypeKey subtypeTypeKeyForType = SubtypeKey.getSubtypeKeyForSubType(_beanType);
        _restriction.compareEquals(Subtype.SUBTYPE_DYNPROP.get(_beanType), subtypeTypeKeyForType, false);
      } else {
        List<SubtypeKey> inList = new ArrayList<SubtypeKey>();
        // The subtypes are copied into a new list so that this type can be appended to it.
        List<IEntityType> typeList = new ArrayList<IEntityType>(_beanType.getAllSubtypes());
        typeList.add(_beanType);
        for (IEntityType subType : typeList) {
          inList.add(SubtypeKey.getSubtypeKeyForSubType(subType));
        }
        _restriction.compareValueListWithInClause(Subtype.SUBTYPE_DYNPROP.get(_beanType), inList.toArray());
      }
    }
  }

  public Collection<DBColumnData> getAllReferencedColumns() {
    return _allReferencedColumns.values();
  }

  public QueryImpl getQuery() {
    return _query;
  }

  /**
   * Returns the child table that a select or order-by step moves into, reusing an existing join
   * when one matches. Virtual links can't be traversed. The key looked up is the link itself, an
   * array's associated property, or an associative property's parent array.
   */
  public TableObjectImpl findOrCreateChildTableForSelect(IQueryablePropertyInfo data) {

    TableObjectImpl to = null;

    if (data.isLink() && ((ILinkPropInfoInternal) data).isVirtual()) {
      throw new IllegalArgumentException("Cannot traverse virtual FK: " + data);
    }

    IEntityPropertyInfo associatedProperty = null;
    if (data.isLink()) {
      associatedProperty = (IEntityPropertyInfo)data;
    }
    else if (data.isArray()) {
      associatedProperty = ((IArrayPropertyInfo)data).getAssociatedProperty();
    }
    else if (data instanceof ArrayAssociationPropertyInfo) {
      associatedProperty = ((ArrayAssociationPropertyInfo)data).getParentArray();
    }
    // Only the first join whose key matches is taken; ObjectUtils.equals treats two nulls as
    // equal.
    for (JoinCondition jc : _joinTables) {
      if (ObjectUtils.equals(jc.getKeyPropertyInfo(), associatedProperty)) {
        to = jc.getChildTableObject();
        break;
      }
    }

    // An existing associative join is reused only if its first predicate on the matching field
    // compares to the same value. For example, a join restricted to value "A" can't serve a
    // request for "B", so to becomes null and a second join is built.
    if (to != null && data.isAssociativeProperty()) {
      assert data instanceof ArrayAssociationPropertyInfo;
      ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) data;

      DBRestriction rest = (DBRestriction) to.getRestriction();
      List<Predicate> predicates = rest.getPredicatesForColumn(assProp.getField());
      if (predicates.size() > 0) {
        // we already have a restriction on this field
        Predicate predicate = predicates.get(0);
        if (predicate instanceof ComparisonPredicate
            && !assProp.getMatchingValue().equals(((ComparisonPredicate) predicate).getValue())) {
          to = null;
        }
      }
    }

    // For a nullable link, an outer join is used unless inner joins are forced or this restriction
    // already compares the link to a non-null value. The child then finds retired beans when there
    // is no query or when the query asks for that on implicit joins.
    if (to == null) {
      if (data instanceof ILinkPropInfoInternal) {
        // if the FK allows null, and isForceInnerJoinWhenBuildingSelectList()==false
        // and the restriction does not contain a non-null comparison restriction to the link column then use an outer join, otherwise use an inner join
        if (((ILinkPropertyInfo)data).allowNullValue() && !isForceInnerJoinWhenBuildingSelectList() && !restrictionContainsLink((ILinkPropertyInfo) data)) {
          to = (TableObjectImpl) outerJoin((ILinkPropertyInfo) data);
        } else {
          to = (TableObjectImpl) join((ILinkPropertyInfo) data);
        }
        to.getRestriction().setFindRetiredBeans(_query == null || _query.isFindRetiredBeansOnImplicitSelectJoin());
      } 
      else if (data.isAssociativeProperty()) {
        // The associative child is joined outer and restricted to the matching value, so rows
        // without a match still appear.
        assert data instanceof ArrayAssociationPropertyInfo;
        ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) data;
        to = (TableObjectImpl)reverseOuterJoin(assProp.getParentArray().getAssociatedProperty());
        to.getRestriction().compareEquals(assProp.getField(), assProp.getMatchingValue(), true);
      } 
      else if (data.isArray() && ((IArrayPropInfoInternal) data).isOneToOneArray()
          && ! ((IArrayPropInfoInternal) data).asOneToOneLink().allowNullValue()
          || isForceInnerJoinWhenBuildingSelectList()) {
        to = (TableObjectImpl) reverseJoin(associatedProperty);
      } 
      else {
        to = (TableObjectImpl) reverseOuterJoin(associatedProperty);
      }
    }
    return to;
  }

  /**
   * Returns true if the restriction contains a restriction for the provided link with a non null value in the comparison.
   * Creates a stack of AndRestrictions and brings the one at the top of the stack and checks each of its predicates for a comparison
   * to the provided link and if found, whether or not the value is null. Finally, each of the AndRestrictions at the top of the stack 
   * has its children AndRestrictions added to the stack.
   *
   * @return true if the restriction contains a restriction for the provided link with a non null value in the comparison.
   */
  private boolean restrictionContainsLink(ILinkPropertyInfo linkPropertyInfo) {
    // The search is depth-first over nested AND restrictions only. A single matching predicate
    // anywhere in that tree ends it with true.
    Stack<DBRestriction> predicateStack = new Stack<DBRestriction>();
    predicateStack.push(this._restriction);
    while (!predicateStack.isEmpty()) {
      DBRestriction restriction = predicateStack.pop();
      for (int i = 0; i < restriction._predicates.size(); i++) {
        Predicate predicate = (Predicate) restriction._predicates.get(i);
        if (doesPredicateContainLinkColumnWithNonNullValue(predicate, linkPropertyInfo)) return true;
      }
      if (restriction._andRestrictions != null) {
        for (int i = 0; i < restriction._andRestrictions.size(); i++) {
          DBRestriction andRestriction = restriction._andRestrictions.get(i);
          predicateStack.push(andRestriction);
        }
      }
    }
    return false;
  }

  private boolean doesPredicateContainLinkColumnWithNonNullValue(Predicate predicate, ILinkPropertyInfo linkPropertyInfo) {
    // A comparison to null doesn't count, since it doesn't rule out a null link value.
    return predicate instanceof ComparisonPredicate &&
           linkPropertyInfo.equals(((ComparisonPredicate) predicate).getColumn().getProperty()) &&
           ((ComparisonPredicate) predicate).getValue() != null;
  }


  private boolean isForceInnerJoinWhenBuildingSelectList() {
    // Without a query, inner joins are never forced.
    return (getQuery() != null) && getQuery().isForceInnerJoinWhenBuildingSelectList();
  }

  private TableObjectImpl getRootParent() {
    // Follows _parent links up to the node whose parent is null.
    TableObjectImpl parent = this;
    while (parent._parent != null) {
      parent = parent._parent;
    }
    return parent;
  }

  public boolean isOuterJoin() {
    // The parent's joins are searched by identity for the one whose child is this object; the
    // root, or a child not found, reports false.
    if (_parent != null) {
      for (JoinCondition joinCondition : _parent._joinTables) {
        if (joinCondition.getChildTableObject() == this) {
          return joinCondition.isOuter();
        }
      }
    }
    return false;
  }

  /**
   * Every call is answered by the root, so numbers are unique across the tree. With an empty
   * prefix the first calls give "_1", "_2"; with prefix "s" the first gives "_s1", because the
   * counter is pre-incremented from 0.
   */
  String getNewAliasNameForNewJoinTable() {
    TableObjectImpl parent = getRootParent();
    if (parent == this) {
      return "_" + _subQueryAliasPrefix + ++_aliasNumber;
    } else {
      return parent.getNewAliasNameForNewJoinTable();
    }
  }

  public void setSubQueryAliasPrefix(String subQueryAliasPrefix) {
    _subQueryAliasPrefix = subQueryAliasPrefix;
  }


  /**
   * A link leaf is not sorted directly. It is replaced by its display-name sort columns, each
   * added through addOrderByPath from this table, and sortPaths stays empty. Any other leaf is
   * sorted as given.
   */
  private void addOrderByField(QueryColumnBeanPath path) {

    if (!path.canSortColumn()) {
      throw new IllegalArgumentException("Query path cannot traverse an array: " + path.getFullPath());
    }

    List<QueryColumnBeanPath> sortPaths = new ArrayList<QueryColumnBeanPath>();
    IQueryablePropertyInfo pathProperty = path.getQueryableProperty();
    if (pathProperty.isLink()) {
      Entity entityType = PLDependencies.getDisplayNamesLoader().getDisplayNames().getEntity(pathProperty.getFeatureType());
      if (entityType == null) {
        throw new IllegalStateException("No displayname defined for entity type " + pathProperty.getFeatureType().getName());
      }
      // The display-name lookup key is "<relative type name>.<link property name>".
      List<OrderByColumn> sortColumns = entityType.getSortColumns(getPrimaryObjectType().getRelativeName() + "." + pathProperty.getName());
      for (OrderByColumn o : sortColumns) {
        addOrderByPath(o.getSortColumn());
      }
    } else {
      sortPaths.add(path);
    }

    for (QueryColumnBeanPath origPath : sortPaths) {

      SelectColumn selectColumn;
      QueryColumnBeanPath sortPath = origPath;
      IQueryablePropertyInfo leafProperty = sortPath.getQueryableProperty();

      // Function paths sort on a new function column over this table; path and sortPath are the
      // same here, since sortPaths holds only the given path.
      if (sortPath.getSqlFunction() != null){
        SQLFunctionColumn column = new SQLFunctionColumn(path.getSqlFunction(), this);
        addDBColumn(column);
        selectColumn = new FunctionSelectColumn(sortPath, _baseTableAlias, column);
      } else {

        if (leafProperty.isTypekey()) {
          // Typekey leaves join the typelist table under aliases "tl0", "tl1" and so on. The new
          // column wraps any column already selected for this path, which may be null, and
          // replaces it in the select list.
          String tableName = SchemaConstants.getConstants().getTypeListTableName((ITypeList) leafProperty.getFeatureType());
          TableAlias tableAlias = new TableAlias(tableName, this, "tl" + _typeListJoinTables.size());
          TypeListJoinCondition typeListJoinCondition = new TypeListJoinCondition(this, (ITypekeyPropertyInfo) leafProperty, tableAlias);
          _typeListJoinTables.add(typeListJoinCondition);

          SelectColumn originalColumn = _selectList.get(origPath);
          selectColumn = new TypelistOrderbySelectColumn(sortPath, typeListJoinCondition, originalColumn);
          _selectList.put(origPath, selectColumn);
        } else {
          IQueryablePropertyInfo mappedProperty = leafProperty;
          // Column properties are swapped for their variant for the current locale before the
          // remaining checks.
          if (leafProperty.isColumn()) {
            mappedProperty = ((IColumnPropInfoInternal) leafProperty).getPropertyForCurrentLocale();
          }
          
          if (mappedProperty.isAssociativeProperty()) {
            // If the associative property has a denormalized column, that column is used and the
            // path's leaf is renamed to it. Otherwise the property stays associative.
            mappedProperty = ((ArrayAssociationPropertyInfo) mappedProperty).maybeGetDenormalizedColumn();
            if (!mappedProperty.isAssociativeProperty()) {
              sortPath = new QueryColumnBeanPath(sortPath.getPathWithoutLeaf() + "." + mappedProperty.getName());
            }
          }

          if (mappedProperty instanceof ArrayAssociationPropertyInfo) {
            // Still associative: the child table sorts on its identity path, and that child's
            // order-by column serves as both the order-by and the select entry here. selectColumn
            // is left null, so nothing is registered on this table.
            ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) mappedProperty;
            TableObjectImpl localizationTO = findOrCreateChildTableForSelect(assProp);
            QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
            localizationTO.addOrderByField(valueSortPath);
            SelectColumn localizedColumn = localizationTO._orderByList.get(valueSortPath);
            _orderByList.put(origPath, localizedColumn);
            selectColumn = null;
            _selectList.put(sortPath, localizedColumn);
          } else {
            selectColumn = new SimpleSelectColumn(sortPath, _baseTableAlias);
          }
        }

        if (selectColumn != null) {
          // The DB column for a simple or typelist sort column is registered on this table.
          addDBColumn(new DBColumnData((IEntityPropertyInfo) selectColumn.getLeafProperty(), this));
        }
      }

      if (selectColumn != null) {
        _orderByList.put(origPath, selectColumn);
      }
    }

  }


  /**
   * The override wins when set. Otherwise the alias is the unprefixed table name plus the join
   * suffix, for example "<table>_2"; the root always yields "qRoot".
   */
  public String getAlias() {
    if (_fullTableAlias == null) {
      _fullTableAlias =
          _tableAliasOverride == null ? getTableName(false) + _tableAliasSuffix : _tableAliasOverride;
    }
    return _fullTableAlias;

  }

  public void addDBColumn(DBColumnData column) {
    // Function columns register select paths for their own child properties. Other columns must
    // belong to this table's root type hierarchy and are then recorded, unless their property is
    // null.
    if (column instanceof SQLFunctionColumn) {
      ((SQLFunctionColumn) column).addSelectPathForChildProperties(this);
    } else if (column.getProperty() != null) {

      if (!getPrimaryObjectType().getRootType().isAssignableFrom(column.getProperty().getOwnersType())) {
        throw new IllegalArgumentException("property " + column.getProperty() + " is not on root type " + getPrimaryObjectType().getRootType());
      }

      addReferencedColumn(column);
    }
  }

  public String getAliasForColumn(DBColumnData column) {
    // The column is found through its query path; a column never selected raises
    // IllegalArgumentException.
    SelectColumn selectColumn = _selectList.get(column.makeQueryPath());
    if (selectColumn == null) {
      throw new IllegalArgumentException("Could not find column " + column.getColumnName() +
          " in select list " + _selectList);
    }
    return selectColumn.getAlias();
  }

  public void setTableAliasOverride(String tableAliasOverride) {
    // The cached alias is cleared so the next getAlias call uses the new override.
    _tableAliasOverride = tableAliasOverride;
    _fullTableAlias = null;
  }

  /**
   * Parents are compared by identity. Join lists, order-by columns, typelist joins and the owning
   * query are not compared.
   */
  public boolean equals(Object o) {
    if (this == o) return true;

    if (!(o instanceof TableObjectImpl)) return false;

    TableObjectImpl tableObject = (TableObjectImpl)o;

    if (_aliasNumber != tableObject._aliasNumber) return false;
    if (!_baseTableAlias.equals(tableObject._baseTableAlias)) return false;
    if (!_beanType.equals(tableObject._beanType)) return false;
    if (_havingRestriction != null ? !_havingRestriction.equals(tableObject._havingRestriction) : tableObject._havingRestriction != null) return false;
    if (_parent != tableObject._parent) return false;
    if (!_restriction.equals(tableObject._restriction)) return false;
    if (!_selectList.equals(tableObject._selectList)) return false;
    if (_tableAliasSuffix != null ? !_tableAliasSuffix.equals(tableObject._tableAliasSuffix) : tableObject._tableAliasSuffix != null) return false;
    return _tableAliasOverride != null ? _tableAliasOverride.equals(tableObject._tableAliasOverride) : tableObject._tableAliasOverride == null;

  }

  /**
   * Combines the same fields that equals compares, apart from the parent, so equal objects get
   * equal hashes.
   */
  public int hashCode() {
    int result;
    result = _selectList.hashCode();
    result = 29 * result + _restriction.hashCode();
    result = 29 * result + (_havingRestriction != null ? _havingRestriction.hashCode() : 0);
    result = 29 * result + _beanType.hashCode();
    result = 29 * result + (_tableAliasSuffix != null ? _tableAliasSuffix.hashCode() : 0);
    result = 29 * result + (_tableAliasOverride != null ? _tableAliasOverride.hashCode() : 0);
    result = 29 * result + _baseTableAlias.hashCode();
    result = 29 * result + _aliasNumber;
    return result;
  }

  /**
   * Used only by deepClone. It skips the normal constructor, so no second subtype predicate is
   * added to the cloned restriction.
   */
  private TableObjectImpl() {
  }

  /**
   * Copies the whole subtree for parentQuery: children are cloned recursively and re-parented, and
   * restrictions are cloned with the clone as owner. The referenced-column map is new, but its
   * column objects are the originals. The order-by map, sub-query alias prefix and cached alias
   * start fresh in the clone, and the clone's own _parent is left null.
   */
  public TableObjectImpl deepClone(QueryImpl parentQuery) {
    TableObjectImpl clone = new TableObjectImpl();
    clone._inlineViewQuery = _inlineViewQuery;
    clone._aliasNumber = _aliasNumber;
    clone._query = parentQuery;
    clone._baseTableAlias = _baseTableAlias.deepClone();
    clone._beanType = _beanType;
    clone._havingRestriction = _havingRestriction == null ? null : _havingRestriction.deepClone(parentQuery, clone);
    clone._restriction = _restriction.deepClone(parentQuery, clone);
    clone._tableAliasSuffix = _tableAliasSuffix;  //immutable
    clone._tableAliasOverride = _tableAliasOverride;  //immutable
    clone._allReferencedColumns = new HashMap<String, DBColumnData>(_allReferencedColumns);

    clone._joinTables = new ArrayList<JoinCondition>();
    for (int i=0; i < _joinTables.size(); i++) {
      JoinCondition jc = _joinTables.get(i);
      TableObjectImpl childTO = jc._childTableObject.deepClone(parentQuery);
      childTO._parent = clone;
      // Forward and reverse joins are rebuilt so that both ends point at the cloned objects.
      if (jc instanceof ForwardJoinCondition) {
        ForwardJoinCondition fc = (ForwardJoinCondition)jc;
        jc = new ForwardJoinCondition(clone, childTO, fc.getKeyPropertyInfo(), fc.isOuter());
      } else if (jc instanceof ReverseJoinCondition) {
        ReverseJoinCondition rc = (ReverseJoinCondition)jc;
        jc = new ReverseJoinCondition(clone, childTO, rc.getParentProperty(), rc.getKeyPropertyInfo(), rc.isOuter());
      }

      clone._joinTables.add(jc);
    }

    clone._typeListJoinTables = new ArrayList<TypeListJoinCondition>();
    for (int i=0; i < _typeListJoinTables.size(); i++) {
      TypeListJoinCondition jc = _typeListJoinTables.get(i);
      // The clone's typelist joins reuse the original TableAlias objects.
      TypeListJoinCondition jcClone = new TypeListJoinCondition(clone, jc.getTypeKeyData(), jc.getTableAlias());
      clone._typeListJoinTables.add(jcClone);
    }

    clone._selectList = new HashMap<QueryColumnBeanPath,SelectColumn>();
    for (Map.Entry<QueryColumnBeanPath,SelectColumn> entry : _selectList.entrySet()) {
      SelectColumn column = (SelectColumn) entry.getValue().clone();
      clone._selectList.put(entry.getKey(), column);
    }

    return clone;
  }

  /**
   * Can return several joins, for example two associative joins on one key with different matching
   * values.
   */
  public List<JoinCondition> getJoinConditions(IEntityPropertyInfo fd) {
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

  public Iterator getAllJoinConditionIterator() {
    return _joinTables.iterator();
  }

  public int getTypeListJoinTableSize() {
    return _typeListJoinTables.size();
  }

  public java.util.Iterator<TypeListJoinCondition> getTypeListAllJoinConditionIterator() {
    return _typeListJoinTables.iterator();
  }

  /**
   * Walks this table and its descendants, skipping outer joins unless recursePastOuterJoins is
   * set. Each table with a direct link to the consistent child's type adds an inner join from
   * itself to ccTableObject, unless that table object already has a join keyed on the link.
   */
  public List<JoinCondition> getConsistentChildrenJoinConditions(TableObjectImpl ccTableObject, boolean recursePastOuterJoins) {
    IEntityType ccClassData = ccTableObject.getPrimaryObjectType();
    List <JoinCondition> ccJoinConditions = new ArrayList<JoinCondition>();
    Collection<IEntityPropertyInfo> directReferencesTo = getPrimaryTableMetadata().getDirectLinkReferencesTo(ccClassData);
    if (directReferencesTo.size() > 0) {
      // Only the first direct reference is used when a table has several links to the same type.
      IEntityPropertyInfo reference = directReferencesTo.iterator().next();
      if (!isJoinRedundant(ccTableObject, reference)) {
        ccJoinConditions.add(buildJoinCondition(ccTableObject, reference));
      }
    }

    for (JoinCondition jc : _joinTables) {
      if (!recursePastOuterJoins
          && jc.isOuter()) {
        continue;
      }

      TableObjectImpl to = jc.getChildTableObject();
      ccJoinConditions.addAll(to.getConsistentChildrenJoinConditions(ccTableObject, recursePastOuterJoins));
    }
    return ccJoinConditions;
  }

  /**
   * Collects this table and each descendant reachable under the same outer-join rule whose table
   * has at least one direct link to cd.
   */
  public List<TableObjectImpl> getTableObjectsWithDirectReferences(IEntityType cd, boolean recursePastOuterJoins) {
    List<TableObjectImpl> tosWithDirectReferences = new ArrayList<TableObjectImpl>();
    if ( getPrimaryTableMetadata().getDirectLinkReferencesTo(cd).size() > 0) {
      tosWithDirectReferences.add(this);
    }

    for (JoinCondition jc : _joinTables) {
      if (!recursePastOuterJoins
          && jc.isOuter()) {
        continue;
      }

      TableObjectImpl to = jc.getChildTableObject();
      tosWithDirectReferences.addAll(to.getTableObjectsWithDirectReferences(cd, recursePastOuterJoins));
    }
    return tosWithDirectReferences;
  }

  public QueryImpl getInlineViewQuery() {
    return _inlineViewQuery;

  }

  /**
   * Looks only at ccTableObject's own joins, not at the joins of this table.
   */
  private boolean isJoinRedundant(TableObjectImpl ccTableObject, IEntityPropertyInfo foreignKey) {
    java.util.Iterator iterator = ccTableObject.getAllJoinConditionIterator();
    while (iterator.hasNext()) {
      JoinCondition joinCondition = (JoinCondition) iterator.next();
      if (foreignKey.equals(joinCondition.getKeyPropertyInfo())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Always builds an inner forward join from this table to the consistent-child table.
   */
  private JoinCondition buildJoinCondition(TableObjectImpl ccTableObject, IEntityPropertyInfo property) {
    // todo whether it is an outer join?
    return new ForwardJoinCondition(this, ccTableObject, property, false);
  }

  public String toString() {
    return super.toString();
  }

  /**
   * The one-argument form always adds the column to the select list.
   */
  public void addSelectPath(QueryColumnBeanPath beanPathMetadata) {
    addSelectPath(beanPathMetadata, true);
  }

  /**
   * Function paths become a function column, plus a function select column when requested. Other
   * paths have their link properties collected in order and are walked link by link from this
   * table.
   */
  public DBColumnData addSelectPath(QueryColumnBeanPath beanPathMetadata, boolean addToSelectList) {
    DBColumnData column;

    if (beanPathMetadata.getSqlFunction() != null) {
      column = new SQLFunctionColumn(beanPathMetadata.getSqlFunction(), this);
      addDBColumn(column);
      if (addToSelectList) {
        FunctionSelectColumn selectColumn = new FunctionSelectColumn(beanPathMetadata, _baseTableAlias, (SQLFunctionColumn) column);
        _selectList.put(beanPathMetadata, selectColumn);
      }
    } else {
      BeanPath.Link[] links = beanPathMetadata.getLinks();
      LinkedList<IPropertyInfo> list = new LinkedList<IPropertyInfo>();
      for (BeanPath.Link link : links) {
        list.add(link.getLinkProperty());
      }
      column = addSelectPath(beanPathMetadata, list, addToSelectList);
    }

    return column;
  }

  /**
   * Each call removes the first link from linkData and continues in that link's child table, so
   * the caller's list is consumed. For links [a, b] on path a.b.c, this table joins a, that child
   * joins b, and the grandchild registers c.
   */
  private DBColumnData addSelectPath(QueryColumnBeanPath origPath, List linkData, boolean addToSelectList) {
    QueryColumnBeanPath path = origPath;
    if (linkData.size() == 0) {

      IQueryablePropertyInfo queryableProperty = path.getQueryableProperty();

      if (queryableProperty.isAssociativeProperty()) {
        // As in addOrderByField, a denormalized column replaces the associative property, and the
        // path's leaf is rewritten to that column.
        queryableProperty = ((ArrayAssociationPropertyInfo) queryableProperty).maybeGetDenormalizedColumn();
        if (!queryableProperty.isAssociativeProperty()) {
          path = new QueryColumnBeanPath(path.getPathWithoutLeaf() + "." + queryableProperty.getName());
        }
      }

      if (queryableProperty instanceof ArrayAssociationPropertyInfo) {
        ArrayAssociationPropertyInfo assProp = (ArrayAssociationPropertyInfo) queryableProperty;
        TableObjectImpl kidTo = findOrCreateChildTableForSelect(assProp);

        QueryColumnBeanPath identityBeanPath = assProp.getIdentityBeanPath();
        // The identity column is selected in the child with an empty link list, so the recursion
        // ends at once in the child.
        DBColumnData data = kidTo.addSelectPath(identityBeanPath, Collections.emptyList(), addToSelectList);
        if (addToSelectList) {
          // Stored under the original path, so lookups with the caller's path find the child's
          // column.
          _selectList.put(origPath, kidTo._selectList.get(identityBeanPath));
        }
        return data;
      } else {
        assert queryableProperty instanceof IEntityPropertyInfo;

        DBColumnData column = new DBColumnData((IEntityPropertyInfo)queryableProperty, this);
        addDBColumn(column);

        if (addToSelectList) {
          SimpleSelectColumn selectColumn = new SimpleSelectColumn(path, _baseTableAlias);
          _selectList.put(origPath, selectColumn);
        }

        return column;
      }
    } else {
      IQueryablePropertyInfo data = (IQueryablePropertyInfo)linkData.remove(0);
      TableObjectImpl kidTo = findOrCreateChildTableForSelect(data);
      return kidTo.addSelectPath(path, linkData, addToSelectList);
    }
  }

  public void addOrderByPath(QueryColumnBeanPath beanPathMetadata) {
    // Function paths are sorted directly on this table. Others walk their links the same way
    // addSelectPath does.
    if (beanPathMetadata.getSqlFunction() != null) {
      addOrderByField(beanPathMetadata);
    } else {
      BeanPath.Link[] links = beanPathMetadata.getLinks();
      LinkedList<IPropertyInfo> list = new LinkedList<IPropertyInfo>();
      for (BeanPath.Link link : links) {
        list.add(link.getLinkProperty());
      }
      addOrderByPath(beanPathMetadata, list);
    }
  }

  /**
   * Consumes linkData one link per level, then adds the order-by field on the last table reached.
   */
  private void addOrderByPath(QueryColumnBeanPath path, List linkData) {
    if (linkData.size() == 0) {
      addOrderByField(path);
    } else {
      IQueryablePropertyInfo data = (IQueryablePropertyInfo) linkData.remove(0);
      TableObjectImpl kidTo = findOrCreateChildTableForSelect(data);
      kidTo.addOrderByPath(path, linkData);
    }
  }

  /**
   * For each child join and each consistent-child table type, this table's link to that type is
   * registered as a referenced column. That happens only when the link is NOT NULL and some table
   * reached from the child also has a NOT NULL link to the type. Tables past outer joins are
   * searched only when this join is itself outer.
   */
  public void addCustomConsistentChildrenAsReferencedColumns() {
    TableMetadata toTableMD = DatabaseDependencies.getTableMetadataFactory().getTableMetadata(getPrimaryObjectType());

    java.util.Iterator joins = getAllJoinConditionIterator();
    while (joins.hasNext()) {
      JoinCondition join = (JoinCondition) joins.next();
      TableObjectImpl childTableObject = join.getChildTableObject();

      Collection<TableMetadata> ccCDs = DatabaseDependencies.getTableMetadataFactory().getConsistentChildren();
      for (TableMetadata ccTableMetadata : ccCDs) {
        IEntityType ccCD = ccTableMetadata.getType();

        Collection<IEntityPropertyInfo> directReferencesTo = toTableMD.getDirectLinkReferencesTo(ccCD);
        TableMetadataFactory tableMetadataFactory = DatabaseDependencies.getTableMetadataFactory();
        if (directReferencesTo.size() > 0) {
          DBColumnMetadata leftColumn = tableMetadataFactory.getColumn(getPrimaryTableMetadata().getDirectLinkReferencesTo(ccCD).iterator().next());
          // The join's own outer flag is passed as recursePastOuterJoins.
          List<TableObjectImpl> tosWithDirectReferences = childTableObject.getTableObjectsWithDirectReferences(ccCD, join.isOuter());
          if (!leftColumn.isNullOK()) {
            for (TableObjectImpl rightTableObject : tosWithDirectReferences) {
              DBColumnMetadata rightColumn = tableMetadataFactory.getColumn(rightTableObject.getPrimaryTableMetadata().getDirectLinkReferencesTo(ccCD).iterator().next());
              if (!rightColumn.isNullOK()) {
                IEntityPropertyInfo keyFD = getPrimaryTableMetadata().getDirectLinkReferencesTo(ccCD).iterator().next();
                // Repeated registrations of the same link collapse, since referenced columns are
                // keyed by property name.
                getColumn((IQueryColumn) keyFD);
              }
            }
          }
        }
      }
    }
  }
}
