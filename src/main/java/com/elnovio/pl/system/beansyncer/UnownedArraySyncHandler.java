package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

import gw.entity.IEntityCollection;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Arrays;
import java.util.Collection;

/**
 * Syncs an unowned array by syncing each of its elements and setting the synced elements on the target.
 * The array must not be owned.
 */
public class UnownedArraySyncHandler implements SyncHandler {
  public static final SyncHandler INSTANCE = new UnownedArraySyncHandler();

  private UnownedArraySyncHandler() {
    // only one instance
  }

  @Override
   public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    // Owned arrays belong to a different handler
    IArrayPropInfoInternal arrayProp = property.asArray();
    // Rejecting owned arrays keeps them on OwnedArraySyncHandler. The check runs before any value
    // is read.
    if (arrayProp.isOwned()) {
      throw new IllegalArgumentException("Wrong handler used for unowned array");
    }
    // sync each element and set the synced elements on the target
    Collection<Bean> sourceArray = arrayProp.isCollection()
        ? (IEntityCollection)source.getFieldValue(arrayProp)
        : Arrays.asList((Bean[])source.getFieldValue(arrayProp));
    // The result keeps the source order and count. An empty source gives an empty array, which is
    // still set on the target.
    Bean[] newArray = (Bean[]) arrayProp.getComponentEntityType().makeArrayInstance(sourceArray.size());
    int i = 0;
    for (Bean sourceArrayElement : sourceArray) {
      newArray[i++] = beanSyncer.sync(null, sourceArrayElement);
    }
    target.setFieldValue(arrayProp, newArray);
  }
}
