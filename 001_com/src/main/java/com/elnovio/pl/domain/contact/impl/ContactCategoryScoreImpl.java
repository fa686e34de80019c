/*
 * Supplies the sync and match hooks that let contact category scores take part in address book
 * conversion. Each call builds a fresh handler map, and the sync map is tied to the entity type
 * passed in.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBookConvertable;
import com.elnovio.pl.domain.contact.ContactCategoryScore;
import com.elnovio.pl.domain.contact.gen.ContactCategoryScoreStub;
import com.elnovio.pl.domain.contact.tl.ContactBidiRel;
import com.elnovio.pl.system.beanmatcher.PropertyMatchHandlerMap;
import com.elnovio.pl.system.beansyncer.PropertySyncHandlerMap;

import gw.entity.IEntityType;

/**
 * This {@code ContactCategoryScore} implementation mainly makes the type synchronizable via implementing {@code AddressBookConvertable}.
 * 
 */
public class ContactCategoryScoreImpl extends ContactCategoryScoreStub implements ContactCategoryScore, AddressBookConvertableImplCallback
{
  /* ***************************************************
   *
   *     Callbacks
   *
   * ***************************************************/

  @Override
  public PropertySyncHandlerMap getPropertySyncHandlerMap(IEntityType entityType) {
    return new AddressBookConvertablePropertySyncHandlerMap(entityType);
  }

  @Override
  public PropertyMatchHandlerMap getPropertyMatchHandlerMap()
  {
    return new AddressBookConvertablePropertyMatchHandlerMap();
  }

  @Override
  public ContactBidiRel[] diffSyncableRelationships(AddressBookConvertable item)
  {
    // An empty array means a score reports no relationships differing from the given item, so none
    // are synced alongside it.
    return new ContactBidiRel[0];
  }
}
