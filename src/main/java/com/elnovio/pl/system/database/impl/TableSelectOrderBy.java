/*
 * Builds, for one table in a query's join tree, the columns to select and to sort by, plus the
 * typelist joins needed to sort by typekeys. A bean path is turned into a list of its link
 * properties, and each level removes the head link and hands the rest to the child table from
 * findOrCreateChildTableForSelect. The leaf is therefore handled by the TableSelectOrderBy of the
 * table that owns it. Sorting by an entity link expands into that entity's display-name sort
 * columns, which re-enter addOrderByPath. Equality and hashing use only the select list, and
 * deepClone copies the typelist joins and select list but not the order-by list.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.type2.IArrayAssociationPropertyInfoInternal;
import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IMonetaryAmountPropertyInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.OrderByColumn;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TableSelectOrderBy
{
  /**
   * Owning table: it creates child tables for links and is the default table on which column data
   * is created.
   */
  private TableObjectImpl _tableObject;

  /**
   * One entry per typekey property sorted on this table. Each entry's alias number is the list
   * size when it was created, so the first join gets 0 and the second gets 1.
   */
  private List<TypeListJoinCondition>              _typeListJoinTables = new ArrayList<TypeListJoinCondition>();
  /**
   * Keyed by the path the caller passed in, even when the column was resolved through a rewritten
   * path; insertion order is kept.
   */
  public Map<QueryColumnBeanPath, SelectColumn>    _selectList         = new LinkedHashMap<QueryColumnBeanPath, SelectColumn>();
  public Map<QueryColumnBeanPath, SelectColumn>    _orderByList        = new HashMap<QueryColumnBeanPath, SelectColumn>();            // The order in which we add select columns doesn't matter.


  /**
   * Package-private, so instances are created by the table object that owns them or by deepClone.
   */
  TableSelectOrderBy(TableObjectImpl tableObject)
  {
    _tableObject = tableObject;
  }

  public List<TypeListJoinCondition> getTypeListJoinTables() {
    return _typeListJoinTables;
  }

  public Map<QueryColumnBeanPath, SelectColumn> getSelectList() {
    return _selectList;
  }

  public Map<QueryColumnBeanPath, SelectColumn> getOrderByList() {
    return _orderByList;
  }

  /**
   * Add the path to the select list for the query.
   * @param beanPathMetadata The keyField specifier
   */
  public void addSelectPath(QueryColumnBeanPath beanPathMetadata)
  {
    // The column data returned by the two-argument overload is discarded here.
    addSelectPath(beanPathMetadata, true);
  }

  /**
   * Add the path to the select list for the query.
   * @param beanPathMetadata The keyField specifier
   */
  public DBColumnData addSelectPath(QueryColumnBeanPath beanPathMetadata, boolean addToSelectList)
  {
    DBColumnData column; 
    // A SQL function path is resolved on this table directly, without walking its links.
    if (beanPathMetadata.getSqlFunction() != null) {
      column = _tableObject.createSQLFunctionColumnForTable(beanPathMetadata.getSqlFunction()); 
      if (addToSelectList) {
        FunctionSelectColumn selectColumn = new FunctionSelectColumn(beanPathMetadata, _tableObject, (SQLFunctionColumn)column);
        _selectList.put(beanPathMetadata, selectColumn);
      }
    } else {
      BeanPath.Link[] keyFieldData = beanPathMetadata.getLinks();
      // A mutable copy is needed because each recursive level removes the head link from this same
      // list.
      LinkedList<IPropertyInfo> list = new LinkedList<IPropertyInfo>();
      for (BeanPath.Link aKeyFieldData : keyFieldData) {
        list.add(aKeyFieldData.getLinkProperty());
      }
      // The list drives the walk down the join tree; the column data comes back from the table
      // that owns the leaf.
      column = addSelectPath(beanPathMetadata, list, addToSelectList);
    }
    return column;
  }

  /**
   * Does the addSelectPath() from the query root entity type
   */
  private DBColumnData addSelectPath(QueryColumnBeanPath origPath, List linkData, boolean addToSelectList)
  {
    // The path may be replaced by a denormalized-column path below, but origPath stays the
    // select-list key so callers find the entry under the path they passed.
    QueryColumnBeanPath path = origPath;
    if (linkData.isEmpty()) {
      IQueryablePropertyInfo queryableProperty = path.getQueryableProperty();

      // For an associative leaf, try its denormalized column; if that is no longer associative,
      // the leaf name is swapped, so a path a.b.c whose denormalized column is d becomes a.b.d.
      if (InternalMethods.asIQueryablePropertyInfoInternal(queryableProperty).isAssociativeProperty())
      {
        queryableProperty = ((IArrayAssociationPropertyInfoInternal) queryableProperty).maybeGetDenormalizedColumn();
        if (!InternalMethods.asIQueryablePropertyInfoInternal(queryableProperty).isAssociativeProperty()) {
          path = new QueryColumnBeanPath(path.getPathWithoutLeaf() + "." + queryableProperty.getName());
        }
      }

      // Still an array association: the identity column of the joined child table is selected
      // instead of the leaf itself.
      if (queryableProperty instanceof IArrayAssociationPropertyInfoInternal) {
        IArrayAssociationPropertyInfoInternal assProp = (IArrayAssociationPropertyInfoInternal)queryableProperty;
        TableObjectImpl kidTo = _tableObject.findOrCreateChildTableForSelect(assProp);

        QueryColumnBeanPath identityBeanPath = assProp.getIdentityBeanPath();
        // An empty link list is passed because the identity path is resolved on the child table
        // itself.
        DBColumnData data = kidTo.getSelectOrderBy().addSelectPath(identityBeanPath, Collections.<QueryColumnBeanPath>emptyList(), addToSelectList);
        if (addToSelectList) {
          // The child's select entry is moved rather than copied, so the column appears once and
          // is keyed here by the caller's original path.
          _selectList.put(origPath, kidTo.getSelectOrderBy().getSelectList().remove(identityBeanPath));
        }

        return data;
      } else {
        // Only checked when assertions are enabled; otherwise a non-entity property fails at the
        // cast below.
        assert (queryableProperty instanceof IEntityPropertyInfo);

        // A path can carry its own table object, which then takes the column data instead of this
        // table.
        TableObject tableObject = path.getTableObject() == null ? _tableObject : path.getTableObject();
        DBColumnData column = ((TableObjectImpl) tableObject).createDBColumnDataForTable((IEntityPropertyInfo) queryableProperty);

        if (addToSelectList) {
          SimpleSelectColumn selectColumn = new SimpleSelectColumn(path, _tableObject);
          _selectList.put(origPath, selectColumn);
        }

        return column;
      }
    } else {
      // Child of this table
      IQueryablePropertyInfo data = (IQueryablePropertyInfo)linkData.remove(0);
      TableObjectImpl kidTo = _tableObject.findOrCreateChildTableForSelect(data);
      return kidTo.getSelectOrderBy().addSelectPath(path, linkData, addToSelectList);
    }
  }

  public void addOrderByPath(OrderByColumn orderByColumn, QueryColumnBeanPath beanPathMetadata)
  {
    // Invalid paths are rejected before any child table is created or any state is changed.
    if (!isValidPath(beanPathMetadata))
    {
      throw new IllegalArgumentException(beanPathMetadata + " is not a valid order by path");
    }
    if (beanPathMetadata.getSqlFunction() != null) {
      addOrderByField(orderByColumn, beanPathMetadata);
    } 
    else {
      BeanPath.Link[] keyFieldData = beanPathMetadata.getLinks();

      LinkedList<IPropertyInfo> list = new LinkedList<IPropertyInfo>();    
      for (BeanPath.Link aKeyFieldData : keyFieldData)
      {
        list.add(aKeyFieldData.getLinkProperty());
      }

      addOrderByPath(orderByColumn, beanPathMetadata, list);
    }
  }

  /**
   * @param path the path to check.
   * @return true if the path is a SQL function, or if all links and the leaf node are IQueryablePropertyInfo objects.
   */
  private boolean isValidPath(QueryColumnBeanPath path)
  {
    // Function paths have no property links to check.
    if (path.getSqlFunction() != null) {
      return true;
    }
    for (BeanPath.Link link : path.getLinks()) {
      if (!(link.getLinkProperty() instanceof IQueryablePropertyInfo)) {
        return false;
      }
    }
    return path.getLeafProperty() instanceof IQueryablePropertyInfo;
  }

  /**
   * Mirrors the select-path recursion: each level removes one link until the table that owns the
   * leaf is reached.
   */
  private void addOrderByPath(OrderByColumn orderByColumn, QueryColumnBeanPath path, List linkData)
  {
    if (linkData.size() == 0)
    {
      addOrderByField(orderByColumn, path);
    } 
    else
    {
      // Child of this table
      IQueryablePropertyInfo data = (IQueryablePropertyInfo) linkData.remove(0);
      TableObjectImpl kidTo = _tableObject.findOrCreateChildTableForSelect(data);
      kidTo.getSelectOrderBy().addOrderByPath(orderByColumn, path, linkData);

    }
  }

  /**
   * A link property is expanded into its entity's display-name sort columns, while a plain column
   * is added as its own sort path. Each sort path then gets an order-by entry and, for typekeys,
   * localized values or display-name columns, a select entry too.
   */
  private void addOrderByField(OrderByColumn orderByColumn, QueryColumnBeanPath path)
  {
    // Paths that cannot be sorted raise IllegalArgumentException before anything is recorded.
    if (!path.canSortColumn()) {
      throw new IllegalArgumentException("Query path cannot traverse an array: " + path.getFullPath());
    }

    List<QueryColumnBeanPath> sortPaths = new ArrayList<QueryColumnBeanPath>();

    IQueryablePropertyInfo pathProperty = path.getQueryableProperty();

    // Link properties are sorted by the target entity's display name rather than by the foreign
    // key column.
    if (InternalMethods.asIQueryablePropertyInfoInternal(pathProperty) != null
        && (InternalMethods.asIQueryablePropertyInfoInternal(pathProperty).isLink()))
    {
      // check if target entity has a displayname defined
      Entity entityType = PLDependencies.getDisplayNamesLoader().getEntity(pathProperty.getFeatureType());
      if (entityType == null) {
        throw new IllegalStateException("No displayname defined for entity type " +
                                        pathProperty.getFeatureType().getName());
      }
      // The sort columns are looked up by the primary object type's relative name, a dot, and the
      // property name.
      List<OrderByColumn> sortColumns = entityType.getSortColumns(_tableObject.getPrimaryObjectType()
          .getRelativeName() +
          "." +
          pathProperty.getName());
      // With no display-name sort columns, sortPaths stays empty and this call adds nothing.
      if (sortColumns.size() > 0) {
        // perform sort by displayname columns
        if (!orderByColumn.isSortedByDisplayName()) {
          // set marker which prevents recursive sorting by display name for next iteration
          orderByColumn.setSortedByDisplayName(true);
          for (OrderByColumn o : sortColumns) {
            QueryColumnBeanPath column = o.getSortColumn();
            // A monetary amount becomes two columns, currency then amount, both in the original
            // direction, so rows sort by currency before amount.
            if (column.getLeafProperty() instanceof IMonetaryAmountPropertyInfoInternal) {
              IMonetaryAmountPropertyInfoInternal maProp = (IMonetaryAmountPropertyInfoInternal)column.getLeafProperty();
              orderByColumn.addDisplayNameSortColumn(new OrderByColumn(new QueryColumnBeanPath(column.getPathWithoutLeaf() + "."
                  + maProp.getCurrencyPropertyName()), orderByColumn.getDirection()));
              orderByColumn.addDisplayNameSortColumn(new OrderByColumn(new QueryColumnBeanPath(column.getPathWithoutLeaf() + "."
                  + maProp.getAmountPropertyName()), orderByColumn.getDirection()));
            } else {
              orderByColumn.addDisplayNameSortColumn(o);
            }
          }
          orderByColumn.prepareDisplayNameSortColumns();
        }
        for (OrderByColumn o : orderByColumn.getDisplayNameSortColumns()) {
          try {
            // Each display-name column goes back through the public entry point from this table,
            // so it is validated again and may cross further links; any failure is wrapped with
            // the entity and path.
            addOrderByPath(o, o.getSortColumn());
          }
          catch (Exception e) {
            throw new IllegalStateException("Could not use displayname " + entityType +
                                            " to construct order by columns for " + path, e);
          }
        }
      }
    }
    else {
      // If not link (i.e. it is just a column), add the path directly as an order by field
      sortPaths.add(path);
    }

    // For a plain column, sortPaths holds exactly the one path added above.
    for (QueryColumnBeanPath origPath : sortPaths) {
      QueryColumnBeanPath sortPath = origPath;
      IQueryablePropertyInfo leafProperty = sortPath.getQueryableProperty();

      SelectColumn selectColumn;

      if (sortPath.getSqlFunction() == null) {
        // A typekey is sorted through a join to its typelist table instead of by its raw column
        // value.
        if (InternalMethods.asIQueryablePropertyInfoInternal(leafProperty).isTypekey()) {
          // if we have already created a type list join table for this typekey, just use the same one.
          TypeListJoinCondition typeListJoinCondition = null;
          for (TypeListJoinCondition joinCondition : _typeListJoinTables) {
            // Matches by identity of the property info, so each typekey property gets at most one
            // join per table.
            if (joinCondition.getTypeKeyData() == leafProperty) {
              typeListJoinCondition = joinCondition;
              break;
            }
          }
          if (typeListJoinCondition == null) {
            // otherwise create it.
            typeListJoinCondition = new TypeListJoinCondition(_tableObject, (ITypekeyPropertyInfo) leafProperty, _typeListJoinTables.size());
            _typeListJoinTables.add(typeListJoinCondition);
          }
          // we need to add a select list item for the join column for the typekey localization, since if the select table selectColumn is
          // distinct, we cannot order by anything that is not in the select list.
          SelectColumn originalColumn = _selectList.get(origPath);
          selectColumn = new TypelistOrderbySelectColumn(sortPath, typeListJoinCondition, originalColumn);
          _selectList.put(origPath, selectColumn);
        }
        else
        {
          IQueryablePropertyInfo mappedProperty = leafProperty;
          if (InternalMethods.asIQueryablePropertyInfoInternal(leafProperty).isColumn())
            mappedProperty = ((IColumnPropInfoInternal)leafProperty).getPropertyForCurrentLanguage();

          // Same denormalization as addSelectPath: the sort path is rewritten only if the
          // denormalized column is no longer associative.
          if (InternalMethods.asIQueryablePropertyInfoInternal(mappedProperty).isAssociativeProperty())
          {
            mappedProperty = ((IArrayAssociationPropertyInfoInternal) mappedProperty).maybeGetDenormalizedColumn();

            if (!InternalMethods.asIQueryablePropertyInfoInternal(mappedProperty).isAssociativeProperty()) {
              sortPath = new QueryColumnBeanPath(sortPath.getPathWithoutLeaf() + "." + mappedProperty.getName());
            }
          }

          if (mappedProperty instanceof IArrayAssociationPropertyInfoInternal) {

            IArrayAssociationPropertyInfoInternal assProp = (IArrayAssociationPropertyInfoInternal) mappedProperty;

            // Localized value: the sort is set up on the joined child table through its identity
            // path, and the child's order-by entry is then reused here.
            TableObjectImpl localizationTO = _tableObject.findOrCreateChildTableForSelect(assProp);

            // BUT, we also need to add the localized bean (not just the ID column of the joined table) to *this* table
            QueryColumnBeanPath valueSortPath = assProp.getIdentityBeanPath();
            localizationTO.getSelectOrderBy().addOrderByField(orderByColumn, valueSortPath);

            SelectColumn localizedColumn = localizationTO.getSelectOrderBy().getOrderByList().get(valueSortPath);
            _orderByList.put(origPath, localizedColumn);
            // Null skips the column-data creation and the order-by put below, because both entries
            // were already registered.
            selectColumn = null;
            // The select entry is keyed by the possibly rewritten sortPath, while the order-by
            // entry above uses origPath.
            _selectList.put(sortPath, localizedColumn);
          } else {
            // Regular column, add it to the list as an order by field
            selectColumn = new SimpleSelectColumn(sortPath, _tableObject);

            // A regular column enters the select list only when it came from a display-name
            // expansion; otherwise it is only an order-by entry.
            if (orderByColumn.isDisplayNameSortColumn()) {
              _selectList.put(sortPath, selectColumn);
            }
          }
        }
        
        if(selectColumn!=null) {
          // Column data is created on the path's own table when it has one, else on this table.
          TableObject tableObject = path.getTableObject() != null ? path.getTableObject() : _tableObject;
          ((TableObjectImpl) tableObject).createDBColumnDataForTable((IEntityPropertyInfo) selectColumn.getLeafProperty()); 
        }
      } else {
        // Function sort columns get a SQL function column on this table and no select entry.
        SQLFunctionColumn column = _tableObject.createSQLFunctionColumnForTable(path.getSqlFunction()); 
        selectColumn = new FunctionSelectColumn(sortPath, _tableObject, column); 
      } 

      if (selectColumn != null) {
        _orderByList.put(origPath, selectColumn);
      }

    }
  }

  /**
   * After clearing, the next typelist join created here gets alias number 0 again.
   */
  public void clearTypeListAllJoinConditions()
  {
    _typeListJoinTables.clear();
  }


  /**
   * Two instances are equal when their select lists are equal, so SelectColumn equality decides
   * the result.
   */
  public boolean equals(Object obj)
  {
    if(this == obj) return true;
    if(!(obj instanceof TableSelectOrderBy)) return false;
    TableSelectOrderBy selectOrderBy = (TableSelectOrderBy) obj;
    if(!_selectList.equals(selectOrderBy._selectList)) return false;
    // for the purposes of this test, we do not compare _typeListJoinTables, which are derived anyway.
    return true;
  }

  public int hashCode()
  {
    int result = 0;
    // Hashes only the select list, matching equals.
    result = _selectList.hashCode();
    return result;
  }

  protected TableSelectOrderBy deepClone(TableObjectImpl tableObject)
  {
    // The clone's order-by list is the fresh empty HashMap from the field initializer.
    TableSelectOrderBy clone = new TableSelectOrderBy(tableObject);
    clone._typeListJoinTables = new ArrayList<TypeListJoinCondition>();
    for (int i = 0; i < _typeListJoinTables.size(); i++)
    {
      TypeListJoinCondition jc = _typeListJoinTables.get( i);
      // Joins are rebuilt against the new table with the same alias numbers, so their aliases
      // follow the new table's alias.
      TypeListJoinCondition jcClone = new TypeListJoinCondition(tableObject, jc.getTypeKeyData(), jc.getAliasNumber());
      clone._typeListJoinTables.add(jcClone);
    }
    clone._selectList = new LinkedHashMap<QueryColumnBeanPath, SelectColumn>();
    for(Map.Entry<QueryColumnBeanPath, SelectColumn> entry : _selectList.entrySet())
    {
      // Each select column is cloned so the copy and the original do not share column objects.
      SelectColumn column = (SelectColumn) entry.getValue().clone();
      clone._selectList.put(entry.getKey(), column);
    }
    return clone;
  }
}
