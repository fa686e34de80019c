package com.elnovio.pl.system.beansyncer;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IArrayPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Really, this shouldn't ever be used. It's more of a TODO reminder than a real handler. Tough call between
 * that and throwing an UnsupportedOperationException, but this seems a bit closer to correct.
 *
 * Matching by property name is fragile: an array with the same name may exist on both the source and the
 * target type but represent different relationships.
 */
public class OwnedArrayCopyHandler implements SyncHandler {

  static final SyncHandler INSTANCE = new OwnedArrayCopyHandler();

  private OwnedArrayCopyHandler(){
  }

  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property){
    // Only owned arrays are accepted.
    if (!InternalMethods.asIArrayPropInfoInternal((IArrayPropertyInfo) property).isOwned()){
      throw new IllegalArgumentException("Syncer cannot handle non-owned arrays");
    }

    String propertyName = property.getName();

    // Verify that the target has a column (or at least the same column name), and thus, may have an array. It
    //    could have the same property name and not be an array... Unlikely and the last scenario on the list of
    //    worries right now.
    IQueryablePropertyInfo targetProperty = target.getIntrinsicType().getTypeInfo_Entity().getProperty(propertyName);

    // Only sync when the target has a matching entity property
    if (targetProperty instanceof IEntityPropertyInfo){
      // The source array must be non-null, since its length sizes the copy.
      Bean[] sourceArray = (Bean[]) source.getFieldValue(property);
      Bean[] newArray = (Bean[]) property.getFeatureType().getComponentType().makeArrayInstance(sourceArray.length);
      for (int i = 0; i < sourceArray.length; i++) {
        Bean sourceArrayElement = sourceArray[i];
        // Every element is synced into a new bean, so existing target elements are never matched
        // or reused. For example, 3 source elements yield 3 fresh beans.
        newArray[i] = beanSyncer.sync(null, sourceArrayElement);
      }
      // Replaces the whole target array with the copies.
      target.setFieldValue((IEntityPropertyInfo) targetProperty, newArray);
    }

  }

}
