package com.elnovio.pl.system.beansyncer;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * Writes one property from source to target. The implementations here hold no state and are shared
 * as singletons.
 */
public interface SyncHandler {
  /**
   * Syncs a single property in a bean
   * @param beanSyncer The bean syncer that invoked the sync operation, needed to provide context
   * @param target The entity being modified
   * @param source The entity that we are copying from in the sync operation
   * @param property The property to sync
   */
  void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property);
}
