package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

/**
 * Copies an owned array by syncing each of its elements and setting the synced elements
 * on the target's property of the same name. The array must be owned.
 */
public class OwnedArrayCopyHandler implements SyncHandler {
  static final SyncHandler INSTANCE = new OwnedArrayCopyHandler();

  private OwnedArrayCopyHandler() {
    // only one instance
  }

  @Override
   public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {

    // The cast fails with ClassCastException for a non-array property, before the ownership check
    // runs.
    if (!((IArrayPropInfoInternal) property).isOwned()) {
      throw new IllegalArgumentException("Syncer cannot handle non-owned arrays");
    }

    String propertyName = property.getName();
    IPropertyInfo targetProperty = target.getEntityIntrinsicType().getTypeInfo().getProperty(propertyName);
    if (targetProperty instanceof IEntityPropInfoInternal) {
      Object val = source.getFieldValue(property);
      Bean[] sourceArray = (Bean[]) val;
      // A null source value fails here with NullPointerException. The new array is typed by the
      // source property's component type and keeps the source length and order.
      Bean[] newArray = (Bean[]) property.getFeatureType().getComponentType().makeArrayInstance(sourceArray.length);
      for (int i = 0; i < sourceArray.length; i += 1) {
        Bean sourceArrayElement = sourceArray[i];
        newArray[i] = beanSyncer.sync(null, sourceArrayElement);
      }
      target.setFieldValue((IEntityPropertyInfo) targetProperty, newArray);
    }
  }
}
