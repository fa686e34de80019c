package com.elnovio.pl.system.beansyncer;

import gw.entity.IEntityPropertyInfo;

/**
 * Tells a bean syncer how to sync each property: the SyncHandler for a property, or null when no
 * handler applies.
 */
public interface PropertySyncHandlerMap {

  SyncHandler getSyncHandler(IEntityPropertyInfo property);
}
