package com.elnovio.pl.system.beansyncer;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.IEntityPropertyInfo;

/**
 * Handler that sets the version of the target bean to its next version.
 * The target bean has to be a versionable bean
 */
public class SyncedVersionSyncHandler implements SyncHandler {
  public static final SyncHandler INSTANCE = new SyncedVersionSyncHandler();

  @Override
   public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    // The source value is ignored and the target gets its own next version. A target that is not a
    // VersionableBean fails the cast.
    target.setFieldValue(property, ((VersionableBean)target).calculateNextVersion());
  }

  private SyncedVersionSyncHandler() {
    //only one instance
  }
}
