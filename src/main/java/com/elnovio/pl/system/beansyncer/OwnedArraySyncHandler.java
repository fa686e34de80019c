package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.type2.IArrayPropInfoInternal;

import gw.entity.IEntityCollection;
import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.Arrays;
import java.util.Collection;

/**
 * Syncs an owned array by syncing each of its elements and setting the synced elements on the target.
 * The array must be owned.
 */
public class OwnedArraySyncHandler implements SyncHandler {
  public static final SyncHandler INSTANCE = new OwnedArraySyncHandler();

  protected OwnedArraySyncHandler() {
    // only one instance
  }

  @Override
   public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    IArrayPropInfoInternal arrayProp = property.asArray();
    if (!arrayProp.isOwned()) {
      throw new IllegalArgumentException("Syncer cannot handle non-owned arrays");
    }
    // Collection and plain array properties are both read into one Collection. A null value fails
    // here or at size() with NullPointerException.
    Collection<Bean> sourceArray = arrayProp.isCollection()
        ? (IEntityCollection)source.getFieldValue(arrayProp)
        : Arrays.asList((Bean[])source.getFieldValue(arrayProp));
    // Sized up front from the collection, so the loop must yield exactly size() elements. Order
    // follows the source iteration.
    Bean[] newArray = (Bean[]) arrayProp.getComponentEntityType().makeArrayInstance(sourceArray.size());

    int i = 0;
    for (Bean sourceArrayElement : sourceArray) {
      newArray[i++] = beanSyncer.sync(null, sourceArrayElement);
    }
    target.setFieldValue(arrayProp, newArray);
  }
}
