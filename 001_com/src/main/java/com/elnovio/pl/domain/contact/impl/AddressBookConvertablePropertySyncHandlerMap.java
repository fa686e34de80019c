/*
 * Builds the sync handler map for address book convertable entities, with ColumnSyncHandler as the
 * base default. At construction, each property in the contact sync config file's ignore list for
 * the given entity type is marked skipped. The overridden getters pick handlers by property kind:
 * arrays go to AddressBookConvertableArrayPropertySyncHandler, columns and typekeys to
 * ColumnSyncHandler, and the public ID to NoOpSyncHandler.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.beansyncer.AbstractPropertyHandlerMap;
import com.elnovio.pl.system.beansyncer.ColumnSyncHandler;
import com.elnovio.pl.system.beansyncer.NoOpSyncHandler;
import com.elnovio.pl.system.beansyncer.SyncHandler;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLLoggerCategories;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.util.Collection;
import java.util.Iterator;

class AddressBookConvertablePropertySyncHandlerMap extends AbstractPropertyHandlerMap
{
  /**
   * Constructs a {@link com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap} object for the specified contact
   * type object.
   */
  public AddressBookConvertablePropertySyncHandlerMap( IEntityType localBeanType )
  {
    super( ColumnSyncHandler.INSTANCE );
    // A null type is only logged; construction continues and asks the config file for the ignore
    // list of a null type.
    if( localBeanType == null )
    {
      PLLoggerCategories.ADDRESS_SYNC.info( "AddressBookConvertablePropertySyncHandlerMap is constructed without entity type" );
    }
    Collection<IEntityPropertyInfo> propsToIgnore = PLDependencies.getContactConfiguration().getContactSyncConfigFile().getPropertiesToIgnore( localBeanType );
    // The returned collection is iterated without a null check, so the config file must return
    // one, possibly empty.
    for( Iterator<IEntityPropertyInfo> iter = propsToIgnore.iterator(); iter.hasNext(); )
    {
      IEntityPropertyInfo propertyToIgnore = iter.next();
      skipProperty( propertyToIgnore );
    }
  }

  protected SyncHandler getOwnedArraySyncHandler()
  {
    // owned and unowned arrays use the same handler
    return AddressBookConvertableArrayPropertySyncHandler.INSTANCE;
  }

  protected SyncHandler getUnownedArraySyncHandler()
  {
    // owned and unowned arrays use the same handler
    return AddressBookConvertableArrayPropertySyncHandler.INSTANCE;
  }

  protected SyncHandler getColumnSyncHandler()
  {
    return ColumnSyncHandler.INSTANCE;
  }

  protected SyncHandler getTypekeySyncHandler()
  {
    return ColumnSyncHandler.INSTANCE;
  }

  protected SyncHandler getPublicIdSyncHandler()
  {
    return NoOpSyncHandler.INSTANCE;
  }
}
