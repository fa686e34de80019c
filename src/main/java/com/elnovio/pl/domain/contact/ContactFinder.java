/*
 * Query contract for contacts. It searches by criteria locally, in the address book or externally,
 * and looks up address book contacts by their address book UID. Two of the searches take a Bundle
 * alongside the criteria. The auto-sync lookup narrows results by address book contact key and
 * intrinsic type key, and takes an onlyActive flag.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;

import entity.Contact;
import entity.ContactSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

public interface ContactFinder {

  public IQueryBeanResult externalSearch(ContactSearchCriteria searchCriteria, Bundle bundle);

  public Contact findAddressBookContactByAddressBookUID(String addressBookUID, ContactRelationshipLookupType rlt, IEntityType intrinsicType);

  public IQueryBeanResult findInAddressBook(ContactSearchCriteria contactSearchCriteria, Bundle bundle);

  public IQueryBeanResult findByCriteria(ContactSearchCriteria criteria);

  public IQueryBeanResult findAutoSyncContactsByAddressBookUID(String abUID, Key abContactId, Key intrinsicTypeKey, boolean onlyActive);
}
