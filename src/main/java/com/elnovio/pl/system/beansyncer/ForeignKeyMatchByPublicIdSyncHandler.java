package com.elnovio.pl.system.beansyncer;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * This class should be used to sync a foreign key reference when the types of the objects are compatible
 * (i.e., Identical or Similar). This handler will match bean by public id and deep-copy if they don't exist.
 * <b>This implementation can be expensive.</b>
 */
public class ForeignKeyMatchByPublicIdSyncHandler implements SyncHandler {

  public static final SyncHandler INSTANCE = new ForeignKeyMatchByPublicIdSyncHandler();

  private ForeignKeyMatchByPublicIdSyncHandler() {
  }


  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    KeyableBean sourceValue = (KeyableBean) source.getFieldValue(property);
    KeyableBean newValue = null;
    if (sourceValue != null) {
      KeyableBean targetValue = (KeyableBean) target.getFieldValue(property);
      if (targetValue != null) {
        // Differing public IDs keep the existing referent untouched, and the source is synced into
        // a new bean instead.
        if (!targetValue.getPublicID().equals(sourceValue.getPublicID())) {
          // The existing target FK value doesn't match the source
          targetValue = null;
        } else if (!targetValue.getIntrinsicType().equals(sourceValue.getIntrinsicType())) {
          // The public ids match but not the types -> error
          throw new IllegalArgumentException("target and source FK referents have identical public IDs but different types");
        }
      }
      newValue = (KeyableBean) beanSyncer.sync(targetValue, sourceValue);
    }
    // A null source referent clears the target reference.
    target.setFieldValue(property, newValue);
  }

}
