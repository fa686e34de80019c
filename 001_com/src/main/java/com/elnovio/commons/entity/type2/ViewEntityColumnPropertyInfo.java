/*
 * Describes a column of a view entity whose query path is the node's primary path, resolved
 * against the view's primary entity type. The path is built once, in the constructor, by the
 * overridable createQueryColumnBeanPath. Subclasses replace that method to build function-based
 * paths instead. When the path is read and its leaf is a column with a locale-specific
 * counterpart, a new path with that leaf's name is returned in place of the stored one.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.IViewEntityColumnNode;
import com.elnovio.commons.system.database.QueryColumnBeanPath;

import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.IPropertyInfo;

class ViewEntityColumnPropertyInfo extends ColumnPropertyInfo implements IViewEntityColumnPropInfoInternal
{
  private final QueryColumnBeanPath _beanPath;
  
  ViewEntityColumnPropertyInfo(IViewEntityColumnNode columnData, ViewEntityTypeInfo typeInfo)
  {
    super(columnData,typeInfo);
    // Built during construction, so a subclass override of createQueryColumnBeanPath runs here
    // before the subclass constructor body.
    _beanPath = createQueryColumnBeanPath();
  }

  @Override
  public QueryColumnBeanPath getQueryColumnBeanPath() {
    // The stored path is never modified; a substitute is built per call when needed.
    QueryColumnBeanPath beanPath = _beanPath;

    IPropertyInfo property = beanPath.getLeafPropertyRaw();
    if (property instanceof IColumnPropInfoInternal) {
      // For a stored path A.B.C whose leaf maps to a locale property named D, the result becomes
      // A.B.D; the rest of the path is kept.
      IQueryablePropertyInfo newProperty = ((IColumnPropInfoInternal)property).getPropertyForCurrentLocale();

      //Only build a new beanpath if absolutely necessary...
      if (newProperty != property) {
        beanPath = new QueryColumnBeanPath(
            beanPath.getPathWithoutLeaf() + "." + newProperty.getName());
      }
    }

    return beanPath;
  }

  @Override
  protected IViewEntityColumnNode getFieldNode() {
    // Narrowed to the view-column node type that this class was constructed with.
    return (IViewEntityColumnNode) super.getFieldNode();
  }

  protected QueryColumnBeanPath createQueryColumnBeanPath() {
    // The primary path is resolved starting from the view's primary entity type.
    QueryColumnBeanPath beanPath = new QueryColumnBeanPath(getOwnersType().getViewPrimaryType(), getPath());
    return beanPath;
  }

  @Override
  public boolean isViewEntityName() {
    return false;
  }

  @Override
  public String getPath() {
    // Comes from the node, so the path is defined by the schema metadata and not by this class.
    return getFieldNode().getPrimaryPath();
  }

  @Override
  public boolean isViewEntityColumn() {
    return true;
  }
}
