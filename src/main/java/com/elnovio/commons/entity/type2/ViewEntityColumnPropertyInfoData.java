/*
 * A view entity column that maps to a primary path on the view's primary type. Its query bean path
 * is built once, lazily, under the type system's global lock. Each call then adjusts it for the
 * current language: if the leaf column has a different property for that language, the leaf is
 * swapped. Subclasses change how the path is built by overriding createQueryColumnBeanPath.
 */
package com.elnovio.commons.entity.type2;

import com.elnovio.commons.metadata.schema.dm2.IViewEntityColumnNode;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.lang.reflect.TypeSystem;
import gw.util.concurrent.LockingLazyVar;

import java.util.Objects;

class ViewEntityColumnPropertyInfoData extends ColumnPropertyInfoData implements IViewEntityColumnPropertyInfoDataInternal {
  /**
   * init calls the overridable createQueryColumnBeanPath on first get, not in the constructor, so
   * subclass overrides take effect.
   */
  private final LockingLazyVar<QueryColumnBeanPath> _beanPath = new LockingLazyVar<QueryColumnBeanPath>(TypeSystem.getGlobalLock()) {
    @Override
    protected QueryColumnBeanPath init() {
      return createQueryColumnBeanPath();
    }
  };

  ViewEntityColumnPropertyInfoData(IEntityTypeInternal ownerType, IViewEntityColumnNode columnData) {
    super(ownerType, columnData);
  }

  @Override
  public QueryColumnBeanPath getQueryColumnBeanPath() {
    // The cached path is never changed; a language-specific path is built fresh on each call where
    // it differs.
    QueryColumnBeanPath beanPath = _beanPath.get();
    IQueryablePropertyInfo property = beanPath.getQueryableProperty();
    if (property instanceof IColumnPropertyInfo) {
      IQueryablePropertyInfo newProperty = InternalMethods.asIColumnPropInfoInternal((IColumnPropertyInfo) property)
              .getPropertyForCurrentLanguage();
      if (!Objects.equals(newProperty, property)) {
        // Keeps the path up to the leaf and swaps in the language property's name. For example,
        // "Account" with property "NameL2" gives "Account.NameL2".
        beanPath = new QueryColumnBeanPath(beanPath.getPathWithoutLeaf() + "." + newProperty.getName());
      }
    }
    return beanPath;
  }

  @Override
  public boolean isViewEntityName() {
    return false;
  }

  @Override
  public IViewEntityColumnNode getFieldNode() {
    return (IViewEntityColumnNode) super.getFieldNode();
  }

  protected QueryColumnBeanPath createQueryColumnBeanPath() {
    // The node's primary path is resolved against the view's primary type, not the view entity
    // itself.
    return new QueryColumnBeanPath(getOwnersType_Entity().getViewPrimaryType(), getPath());
  }

  public String getPath() {
    return getFieldNode().getPrimaryPath();
  }

  @Override
  public boolean isViewEntityColumn() {
    return true;
  }
}
