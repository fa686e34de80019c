/*
 * Builds dotted bean-path strings from a chain of entity properties, and checks that a query's
 * selected columns have distinct row keys. Both public path builders share one loop that walks the
 * chain in order. It starts the path with the first property's owning type name. It appends each
 * later property name only after checking that the property's owner is compatible with the
 * previous property's type. The aggregate variant also lets an array property be followed by a
 * property of its element type.
 */
package com.elnovio.pl.system.database.query.impl;

import com.google.common.base.Preconditions;
import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.api.database.IQuerySelectColumn;
import gw.api.locale.DisplayKey;
import gw.api.util.TypeUtil;
import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryColumnUtil {

  public static String getBeanPath(List<? extends IEntityPropertyInfo> columns) {
    return getBeanPathWithArrayAccessAllowedOrNot(columns, false);
  }

  public static String getBeanPathForAggregate(List<? extends IEntityPropertyInfo> columns) {
    return getBeanPathWithArrayAccessAllowedOrNot(columns, true);
  }

  private static String getBeanPathWithArrayAccessAllowedOrNot(List<? extends IEntityPropertyInfo> columns, boolean allowArrayAccess) {
    // An empty list throws IllegalArgumentException before the loop, so a returned path always has
    // at least the form Owner.Property.
    Preconditions.checkArgument(!columns.isEmpty(), "column");

    String fullPath = "";
    IEntityPropertyInfo previousLink = null;
    for (IEntityPropertyInfo info : columns) {
      if (previousLink != null) {
        if (isPathWithIncompatibleType(previousLink, info, allowArrayAccess)) {
          throw new IllegalStateException(DisplayKey.get("Java.Query.InvalidSelectColumnPath", previousLink.getOwnersType_Entity().getRelativeName() + "." + previousLink.getName(), info.getOwnersType_Entity().getRelativeName() + "." + info.getName()));
        } else {
          fullPath = fullPath + "." + info.getName();
        }
      } else {
        // Only the first property adds its owner's type name. For example, Policy.Account followed
        // by a property Name owned by Account gives Policy.Account.Name.
        fullPath = info.getOwnersType_Entity().getRelativeName() + "." + info.getName();
      }
      previousLink = info;
    }

    return fullPath;
  }

  private static boolean isPathWithIncompatibleType(IEntityPropertyInfo previousLink, IEntityPropertyInfo property, boolean allowArrayAccess) {
    IType previousType = previousLink.getFeatureType();
    IEntityType currentType = property.getOwnersType_Entity();
    if (allowArrayAccess && previousLink instanceof IArrayPropertyInfo) { // In case of aggregate function, previous property can be an element of an array column
      // An array property's feature type is the array type, so its component type is compared with
      // the next property's owner instead.
      previousType = previousType.getComponentType();
    }
    // Incompatible only if neither type is assignable to the other
    return (!TypeUtil.isNominallyOrStructurallyAssignable(previousType, currentType)
        && !TypeUtil.isNominallyOrStructurallyAssignable(currentType, previousType));
  }

  public static String getFullPath(IEntityType rootType, String pathFromRoot) {
    return rootType.getRelativeName() + '.' + pathFromRoot;
  }

  public static List<QueryColumnBeanPath> getRowQueryColumnBeanPathList(IQuerySelectColumn... columns) {
    List<QueryColumnBeanPath> queryColumns = new ArrayList<QueryColumnBeanPath>();
    Set<String> queryRowKeys = new HashSet<String>();
    for (IQuerySelectColumn column : columns) {
      QueryColumnBeanPath beanPath = column.getQueryColumnBeanPath();
      // The alias wins over the full bean path as the row key, so two columns with one path stay
      // distinct if their aliases differ; a repeated key throws.
      String queryRowKey = (column.getAlias() != null) ? column.getAlias() : beanPath.getFullPath();
      if (!queryRowKeys.add(queryRowKey)) {
        throw new IllegalStateException(DisplayKey.get("Java.Query.DuplicateQueryRowKey", queryRowKey));
      }
      queryColumns.add(beanPath);
    }
    return queryColumns;
  }

}
