package com.elnovio.pl.system.beansyncer;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Versionable;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Sets the property on the (Versionable) target to the target's next version instead of copying the source value.
 */
public class SyncedVersionSyncHandler implements SyncHandler {

  public static final SyncHandler INSTANCE = new SyncedVersionSyncHandler();

  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    // The source value is ignored. The target must be Versionable, or the cast throws.
    target.setFieldValue(property, InternalMethods.asVersionableInternal((Versionable) target).calculateNextVersion());
  }

  private SyncedVersionSyncHandler() {}

}
