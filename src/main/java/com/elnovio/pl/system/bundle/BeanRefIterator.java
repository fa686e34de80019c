package com.elnovio.pl.system.bundle;

import com.elnovio.pl.domain.persistence.core.impl.BundleInternal;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;

import java.util.stream.Stream;

/**
 * Iterates over the arrays and links on a bean or bundle
 *
 */
public abstract class BeanRefIterator {

  /**
   * Handles all the foreign keys and array fields on this bean.
   */
  public void iterateOverReferencesOnBean(KeyableBean bean) {
    // All links are handled before any array, each in the order the type info lists its
    // properties.
    Stream<ILinkPropertyInfo> links = links(bean.getIntrinsicType());
    links.forEachOrdered(link -> handleForeignKey(bean, link));

    Stream<IArrayPropertyInfo> arrays = arrays(bean.getIntrinsicType());
    arrays.forEachOrdered(array -> handleArray(bean, array));
  }

  /**
   * Handles all the foreign keys and array fields on beans in this bundle.
   *
   * @param includeMarkedForDeletion Whether to include beans marked for deletion
   */
  public void iterateOverReferencesOnBundle(final Bundle bundle, final boolean includeMarkedForDeletion) {
    BundleInternal bundleInternal = InternalMethods.asBundleInternal(bundle);
    Stream<KeyableBean> beans = bundleInternal.getBeansInBundle().stream();
    if (!includeMarkedForDeletion) {
      // Beans marked for deletion are skipped unless the caller asks for them.
      beans = beans.filter(o -> !bundleInternal.isForDelete(o.getID()));
    }
    beans.forEachOrdered(this::iterateOverReferencesOnBean);
  }

  /**
   * Handle a fk on the bean
   */
  protected abstract void handleForeignKey(KeyableBean bean, ILinkPropertyInfo link);

  /**
   * Handle an array field on the bean
   */
  protected abstract void handleArray(KeyableBean bean, IArrayPropertyInfo array);

  /**
   * Keeps only entity properties that report isArray.
   */
  private Stream<IArrayPropertyInfo> arrays(IEntityType intrinsicType) {
    return intrinsicType.getTypeInfo_Entity().getProperties().stream()
            .filter(object -> object instanceof IEntityPropertyInfo && InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) object).isArray())
            .map(IArrayPropertyInfo.class::cast);
  }

  private Stream<ILinkPropertyInfo> links(IEntityType intrinsicType) {
    // Virtual links are excluded, so handleForeignKey sees only non-virtual links.
    return intrinsicType.getTypeInfo_Entity().getProperties().stream()
            .filter(object -> object instanceof IEntityPropertyInfo && InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) object).isLink() && !InternalMethods.asIEntityPropInfoInternal((IEntityPropertyInfo) object).asLink().isVirtual())
            .map(ILinkPropertyInfo.class::cast);
  }
}
