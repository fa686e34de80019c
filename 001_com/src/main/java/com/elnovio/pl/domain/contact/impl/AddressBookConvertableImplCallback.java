/*
 * Hooks an entity must implement so that AddressBookConvertableImpl can work on it: the handler
 * maps that steer property syncing and bean matching, and the diff of syncable relationships
 * against a remote copy.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.system.beanmatcher.PropertyMatchHandlerMap;
import com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap;

import gw.entity.IEntityType;

public interface AddressBookConvertableImplCallback
    extends AddressBookConvertable
{
  PropertySyncHandlerMap getPropertySyncHandlerMap(IEntityType entityType);

  PropertyMatchHandlerMap getPropertyMatchHandlerMap();

  ContactBidiRel[] diffSyncableRelationships(AddressBookConvertable component);
}
