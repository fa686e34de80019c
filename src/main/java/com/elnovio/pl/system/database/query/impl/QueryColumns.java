/*
 * Maps the columns a query must select onto the properties of the entity row it returns, then
 * rebuilds rows from raw value arrays. The constructor walks the return type's properties, using
 * the union over all subtypes when subtypes exist. Through addReturnPath it gives each distinct
 * selected bean path one index in _beanPathMap, and records in _returnBeanPathList which selected
 * paths feed each returned property. getBeanPathList returns the selected paths in index order, so
 * the value array later passed to generateRow must follow that order. generateRow picks the
 * concrete type from the subtype column when the type has a hierarchy, then sets each recorded
 * property through setValue.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeDataInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoDataInternal;
import com.elnovio.commons.entity.type2.IViewEntityLinkPropInfoInternal;
import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryRowImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.Subtype;
import com.elnovio.pl.system.entity.displayName.Entity;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.util.TypeUtil;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.TypeKey;
import gw.lang.reflect.IPropertyInfo;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;

public class QueryColumns {

  /**
   * Distinct selected bean paths mapped to their slot in the value array. Insertion order matches
   * the indices because each new path gets the current map size.
   */
  private LinkedHashMap<QueryColumnBeanPath, Integer> _beanPathMap
      = new LinkedHashMap<QueryColumnBeanPath, Integer>();

  /**
   * One entry per returned property, in the order added, each listing the selected paths its value
   * is built from.
   */
  private List<ReturnPath> _returnBeanPathList
      = new ArrayList<ReturnPath>();

  private IEntityTypeInternal _returnType;
  /**
   * True for a non-view type that has a supertype or subtypes; generateRow then reads the concrete
   * type from the value at _superTypePropertyPos.
   */
  private boolean _superOrSubType;
  /**
   * Slot of the subtype column in the value array. It stays -1 unless the constructor maps the
   * subtype property.
   */
  private int _superTypePropertyPos = -1;

  /**
   * @param query the query
   */
  public QueryColumns(Query query) {
    _returnType = InternalMethods.asIEntityTypeInternal(query.getReturnType());

    _superOrSubType = ((!_returnType.isViewEntity()) && ((!_returnType.getAllSubtypes().isEmpty())
        || ((IEntityTypeDataInternal) _returnType).getSupertype_Entity() != null));
    Iterator<IEntityPropertyInfo> properties;
    List<IEntityType> subtypes = _returnType.getAllSubtypes();
    if (!subtypes.isEmpty() && !_returnType.isViewEntity()) {  // Collect the props of all subtypes
      // The TreeSet with PropertyComparator keeps one copy of a property reached through several
      // subtypes, and orders properties by owner type name, then property name.
      Set<IEntityPropertyInfo> propertySet = new TreeSet(new PropertyComparator());
      for (IEntityType subtypeType : subtypes) {
        IEntityTypeInternal subtype = InternalMethods.asIEntityTypeInternal(subtypeType);
        Iterator<IEntityPropertyInfo> it = subtype.getEntityProperties();
        while (it.hasNext()) {
          propertySet.add(it.next());
        }
      }
      properties = propertySet.iterator();
    } else {
      properties = _returnType.getEntityProperties();
    }

    // For a view entity, map the return type's ID bean path to the query type's ID column.
    if (_returnType.isViewEntity()) {
      addReturnPath(new QueryColumnBeanPath(_returnType.getIDProperty()),
          new QueryColumnBeanPath(InternalMethods.asIEntityTypeInternal(query.getQueryType()).getIDProperty()));
    }

    while (properties.hasNext()) {
      IEntityPropInfoInternal entityProperty = InternalMethods.asIEntityPropInfoInternal(properties.next());

      QueryColumnBeanPath path;
      QueryColumnBeanPath returnBeanPath;

      if (entityProperty.isViewEntityColumn()) {
        returnBeanPath = new QueryColumnBeanPath(((IEntityPropertyInfo) entityProperty));
        path = entityProperty.asViewEntityColumn().getQueryColumnBeanPath();
        // A display-name column is expanded into every query column its display-name definition
        // needs, all stored under the one returned property. setValue later recombines them.
        if (entityProperty.asViewEntityColumn().isViewEntityName()) {
          Entity entity = PLDependencies.getDisplayNamesLoader().getEntity(path.getLeafProperty().getFeatureType());
          if (entity != null) {
            List<QueryColumnBeanPath> queryColumns = entity.getQueryColumns(path.getFullPath());
            addReturnPath(returnBeanPath, queryColumns.toArray(new QueryColumnBeanPath[queryColumns.size()]));
          } else {
            // Construction fails when the column's type has no display-name definition.
            throw new IllegalArgumentException("Display name not defined for type " + path.getLeafProperty().getFeatureType());

          }
        }
        else {
          addReturnPath(returnBeanPath, path);
        }
      } else {
        if (entityProperty.isViewEntityTypekey()) {
          addReturnPath(new QueryColumnBeanPath(((IEntityPropertyInfo) entityProperty)),
              entityProperty.asViewEntityTypekey().createQueryColumnBeanPath(_returnType));
        } else if (entityProperty.isViewEntityLink()) {
          String linkPath = entityProperty.asViewEntityLink().getPath();
          returnBeanPath = new QueryColumnBeanPath(((IEntityPropertyInfo) entityProperty));
          List<QueryColumnBeanPath> paths = new ArrayList<QueryColumnBeanPath>();
          path = new QueryColumnBeanPath(query.getQueryType(), linkPath);
          paths.add(path);
          if (isLinkToSupertypeEntity(entityProperty.asViewEntityLink())) {
            // Also select the subtype column of the linked entity
            String dynamicPropPath;
            if (InternalMethods.asIQueryablePropertyInfoInternal(path.getQueryableProperty()).isColumn()) {
              // For a column, the last two characters of the link path are dropped and the subtype
              // property name is appended directly, with no dot.
              dynamicPropPath = linkPath.substring(0, linkPath.length() - 2) + Subtype.SUBTYPE_DYNPROP.getPropertyName();
            } else {
              dynamicPropPath = getBasePathWithoutID(linkPath, path.getLeafProperty()) + "." + Subtype.SUBTYPE_DYNPROP.getPropertyName();
            }
            QueryColumnBeanPath subtypePath = new QueryColumnBeanPath(query.getQueryType(), dynamicPropPath);
            // The subtype path is always second, after the key path; setValue relies on this when
            // it reads slot 0 as the key and slot 1 as the subtype.
            paths.add(subtypePath);
          }
          addReturnPath(returnBeanPath, paths.toArray(new QueryColumnBeanPath[paths.size()]));
        } else if (!_returnType.isViewEntity() && entityProperty.isColumnInDb()) {
          if (!entityProperty.isDenorm()) {
            returnBeanPath = new QueryColumnBeanPath(((IEntityPropertyInfo) entityProperty));
            path = new QueryColumnBeanPath(((IEntityPropertyInfo) entityProperty));
            addReturnPath(returnBeanPath, path);
            if (_superOrSubType && ObjectUtils.equals(Subtype.SUBTYPE_DYNPROP.get(_returnType), entityProperty)) {
              // Records where the subtype column lands so generateRow can read the concrete type.
              _superTypePropertyPos = getValueIndex(path);
            }
          }
        }
      }
    }
  }

  /**
   * A path already in the map keeps its first index, so several returned properties can read the
   * same value slot. The ReturnPath still keeps every path given.
   */
  private void addReturnPath(QueryColumnBeanPath returnBeanPath, QueryColumnBeanPath... beanPaths) {
    for (QueryColumnBeanPath beanPath : beanPaths) {
      if (!_beanPathMap.containsKey(beanPath)) {
        _beanPathMap.put(beanPath, _beanPathMap.size());
      }
    }
    _returnBeanPathList.add(new ReturnPath(returnBeanPath, beanPaths));
  }

  private int getValueIndex(QueryColumnBeanPath beanPath) {
    return _beanPathMap.get(beanPath);
  }

  /**
   * Trims a two-character suffix from the last segment when that segment is exactly two characters
   * longer than the leaf property's name. For example, path A.BID with leaf B has a segment of
   * length 3 against 1, giving A.B. An equal length returns the path unchanged, and any other
   * length throws.
   */
  private String getBasePathWithoutID(String path, IPropertyInfo leafProperty) {
    int leafPropertyLength = path.length() - (path.lastIndexOf(".") + 1);

    if (leafPropertyLength == leafProperty.getName().length()) {
      return path;
    } else if (leafPropertyLength == leafProperty.getName().length() + 2) {
      return path.substring(0, path.length() - 2);
    } else {
      throw new IllegalStateException("QueryColumnBeanPath " + path + " has a leaf property " + leafProperty.getName() + " whose name doesn't match the path");
    }
  }

  /**
   * A link counts as pointing to a supertype when its target entity type has at least one
   * immediate subtype.
   */
  private boolean isLinkToSupertypeEntity(IViewEntityLinkPropInfoInternal property) {
    return !((IEntityType) property.getFeatureType()).getImmediateSubtypes().isEmpty();
  }

  public EntityRow generateRow(Object[] beanValues)
  {
    IEntityType instanceType = _returnType;
    if (_superOrSubType) {
      // The value at the recorded subtype slot is cast to TypeKey, and its entity type becomes the
      // row's concrete type.
      TypeKey subtypeKey = (TypeKey) beanValues[_superTypePropertyPos];
      instanceType = subtypeKey.getEntityType();
    }

    // A concrete type that is not assignable to the return type is rejected before any value is
    // set.
    if (!TypeUtil.isNominallyOrStructurallyAssignable(_returnType, instanceType)) {
      throw new IllegalArgumentException("Bean loaded from database is of incompatable type.  Bean type is " + instanceType + " super most acceptable type is " + _returnType);
    }


    EntityRow row = EntityRow.newInstanceForRead(instanceType);
    for (ReturnPath beanPath : _returnBeanPathList) {
      setValue(instanceType, row, beanValues, beanPath);
    }

    return row;
  }

  public QueryColumnBeanPath[] getBeanPathList() {
    return _beanPathMap.keySet().toArray(new QueryColumnBeanPath[_beanPathMap.size()]);
  }

  /**
   * Writes one returned property into the row. Nothing is written when the property's root type is
   * not assignable from the concrete type, which skips properties collected from other subtypes in
   * the merged property set.
   */
  private void setValue(IEntityType instanceType, EntityRow row, Object[] values, ReturnPath returnPath) {

    IEntityPropInfoInternal leafProperty = InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) returnPath.getPath().getQueryableProperty());

    if (TypeUtil.isNominallyOrStructurallyAssignable(returnPath.getPath().getRootType(), instanceType)) {

      Object value;
      if (leafProperty.isViewEntityColumn() && leafProperty.asViewEntityColumn().isViewEntityName()) {
        // Each selected column of a display-name property goes into a temporary query row keyed by
        // its full path. The display-name definition then builds the text from that row, and an
        // empty result is stored as null.
        QueryRowImpl qrow = new QueryRowImpl();

        QueryColumnBeanPath queryColumnBeanPath = leafProperty.asViewEntityColumn().getQueryColumnBeanPath();
        Entity entity = PLDependencies.getDisplayNamesLoader().getEntity(queryColumnBeanPath.getLeafProperty().getFeatureType());
        String rootExpression = queryColumnBeanPath.getFullPath();
        for (int i = 0; i < returnPath.getValuePaths().length; i++) {
          QueryColumnBeanPath queryColumn = returnPath.getValuePaths()[i];
          qrow.addColumn(queryColumn.getFullPath(), values[getValueIndex(queryColumn)]);
        }

        String displayName = entity.getDisplayNameFromQueryRow(rootExpression, qrow);
        value = "".equals(displayName) ? null : displayName;
      } else if (leafProperty.isViewEntityLink() && isLinkToSupertypeEntity(leafProperty.asViewEntityLink())) {
        // Slot 0 holds the link key and slot 1 the subtype, as the constructor added them. The key
        // is rebuilt with the subtype's entity type so it names the concrete linked type.
        Key key = (Key) values[getValueIndex(returnPath.getValuePaths()[0])];
        TypeKey subtype = (TypeKey) values[getValueIndex(returnPath.getValuePaths()[1])];

        //A null key means the link is not set

        if (key != null) {
          value = new Key(subtype.getEntityType(), key.getValue());
        } else {
          value = null;
        }
      } else {
        value = values[getValueIndex(returnPath.getValuePaths()[0])];
        if (value instanceof Key) {
          // The ID of a keyable row is re-keyed with the concrete row type, whatever type the raw
          // key carries.
          if (InternalMethods.asIEntityTypeInternal(instanceType).isKeyable() && leafProperty.equals(InternalMethods.asIEntityTypeInternal(instanceType).getIDProperty())) {
            value = new Key(instanceType, ((Key) value).getValue());
          } else if(leafProperty.isViewEntityLink()){
            if(((Key) value).getType() != leafProperty.getFeatureType()){
              //Re-key the value with the link property's declared type
              value = new Key((IEntityType) leafProperty.getFeatureType(), ((Key) value).getValue());
            }
          } else if (InternalMethods.asIEntityTypeInternal(instanceType).isEffDated() && leafProperty.getName().equals("Fixed")) { 
            // For effective-dated types, the property named Fixed is likewise re-keyed with the
            // concrete row type.
            value = new Key(instanceType, ((Key) value).getValue());
          }
        }
      }

      //Follow the links down to the row that holds the leaf property.
      EntityRow tempRow = row;
      for (BeanPath.Link link : returnPath.getPath().getLinks()) {
        tempRow = (EntityRow) tempRow.getColumnValue((IEntityPropertyInfo) link.getLinkProperty());
      }

      // Writes even properties marked immutable, since the row is being filled from stored values.
      tempRow.setColumnValueIgnoringImmutability(leafProperty, value);
    }
  }

  /**
   * Pairs a returned property's bean path with the selected paths whose values produce it; the
   * given array is held directly.
   */
  private static class ReturnPath {
    private final QueryColumnBeanPath _path;
    private final QueryColumnBeanPath[] _valuePaths;

    private ReturnPath(QueryColumnBeanPath path, QueryColumnBeanPath[] valuePaths) {
      _path = path;
      _valuePaths = valuePaths;
    }

    public QueryColumnBeanPath getPath() {
      return _path;
    }

    public QueryColumnBeanPath[] getValuePaths() {
      return _valuePaths;
    }
  }

  private static class PropertyComparator implements Comparator<IEntityPropInfoInternal> {
    /**
     * Orders by owner type name, then by property name.
     * Null objects sort to the less than position.
     */
    @Override
    public int compare(IEntityPropInfoInternal o1, IEntityPropInfoInternal o2) {
      if (o1 == null && o2 == null) {
        return 0;
      } else if (o1 == null) {
        return -1;
      } else if (o2 == null) {
        return 1;
      }

      int retVal = ((IQueryablePropertyInfoDataInternal) o1).getOwnersType_Entity().getName().compareTo(((IQueryablePropertyInfoDataInternal) o2).getOwnersType_Entity().getName());
      if (retVal == 0) {
        retVal = o1.getName().compareTo(o2.getName());
      }

      return retVal;
    }
  }
}
