/*
 * Builds the sync handler map for one entity type. Columns and typekeys are copied by the column
 * handler, owned and unowned arrays both use the address book array handler, and public IDs are
 * left untouched. Each property in the sync configuration's ignore set for that type is registered
 * as skipped.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.beansyncer.AbstractPropertyHandlerMap;
import com.elnovio.pl.system.beansyncer.ColumnSyncHandler;
import com.elnovio.pl.system.beansyncer.NoOpSyncHandler;
import com.elnovio.pl.system.beansyncer.SyncHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Iterator;

class AddressBookConvertablePropertySyncHandlerMap extends AbstractPropertyHandlerMap {

  public AddressBookConvertablePropertySyncHandlerMap(IEntityType entityEntityType) {
    super(ColumnSyncHandler.INSTANCE);
    // A null type is only logged; construction goes on and the ignore set is still looked up with
    // null.
    if (entityEntityType == null) {
      PLLoggerCategory.ADDRESS_SYNC.info("AddressBookConvertablePropertySyncHandlerMap is constructed without entity type");
    }
    Collection<IEntityPropertyInfo> propertiesToIgnore = PLDependencies.getContactConfiguration().getContactSyncConfigFile().getPropertiesToIgnore(entityEntityType);
    Iterator<IEntityPropertyInfo> iter = propertiesToIgnore.iterator();
    while(iter.hasNext()) {
      IEntityPropertyInfo propertyToIgnore = iter.next();
      this.skipProperty(propertyToIgnore);
    }
  }

  protected SyncHandler getOwnedArraySyncHandler() {
    return AddressBookConvertableArrayPropertySyncHandler.INSTANCE;
  }

  protected SyncHandler getUnownedArraySyncHandler() {
    return AddressBookConvertableArrayPropertySyncHandler.INSTANCE;
  }

  protected SyncHandler getColumnSyncHandler() {
    return ColumnSyncHandler.INSTANCE;
  }

  protected SyncHandler getTypekeySyncHandler() {
    return ColumnSyncHandler.INSTANCE;
  }

  /**
   * The no-op handler keeps the target's public ID from being overwritten during a sync.
   */
  protected SyncHandler getPublicIdSyncHandler() {
    return NoOpSyncHandler.INSTANCE;
  }
}
