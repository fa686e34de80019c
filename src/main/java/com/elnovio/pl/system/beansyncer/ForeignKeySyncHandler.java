package com.elnovio.pl.system.beansyncer;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * This class should be used to sync a foreign key reference when the types of the objects are:
 * <ul>
 * <li>Identical (Simple copy)</li>
 * <li>Similar (This implementation will deep-copy the target of the Foreign Key)</li>
 * </ul>
 * If the types of the target and source are incompatible, this class will cause a <b>ClassCastException</b> during
 * execution, which is most likely the desired result.
 */
public class ForeignKeySyncHandler implements SyncHandler {

  public static final SyncHandler INSTANCE = new ForeignKeySyncHandler();


  private ForeignKeySyncHandler() {
  }


  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    // The source value must be a KeyableBean, or the cast throws.
    KeyableBean sourceValue = (KeyableBean) source.getFieldValue(property);
    // A null source clears the reference. An existing target referent is reused as the sync
    // target, and a null one causes a new bean.
    KeyableBean newValue = sourceValue == null ? null : (KeyableBean) beanSyncer.sync((Bean) target.getFieldValue(property), sourceValue);
    property.getAccessor().setValue(target, newValue);
  }
}
