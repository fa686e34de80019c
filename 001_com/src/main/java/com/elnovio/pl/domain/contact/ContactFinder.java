package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.addressbook.ContactRelationshipLookupType;

import gw.api.database.IQueryBeanResult;
import gw.entity.IEntityType;

/**
 * Contact search service layer. Locates Contacts via a variety of "search" methods.
 */
public interface ContactFinder {

  /**
   * Queries the external Address Book for Contacts matching the
   * given <code>searchCriteria</code>.
   *
   * @param searchCriteria
   * @return QueryResult of Contacts.
   */
  public IQueryBeanResult externalSearch(ContactSearchCriteriaBase searchCriteria, EntityBundle searchBundle);

  /**
   * Given an AddressBookUID, find the corresponding Contact.
   *
   * @param addressBookUID the external UID used to find this item.
   * @return the found Contact, if any.
   */
  public Contact findAddressBookContactByAddressBookUID(final String addressBookUID, final ContactRelationshipLookupType contactSubtypes, IEntityType contactType);

  /**
   * Queries the Address Book for Contacts matching the
   * given <code>criteria</code>.
   *
   * @param criteria
   * @return QueryResult of Contacts.
   */
  public IQueryBeanResult findInAddressBook(ContactSearchCriteriaBase criteria, EntityBundle searchBundle);

  /**
   * Unlike externalSearch and findInAddressBook, this takes no EntityBundle. It is also the only
   * search here without a javadoc contract, so read the implementation before depending on what it
   * searches.
   */
  public IQueryBeanResult findByCriteria(ContactSearchCriteriaBase searchCriteria);

  /**
   * Given an Address Book UID, find the auto-sync Contacts for it.
   *
   * @param addressBookUID the Address Book UID used to look up Contacts.
   * @return The matching Contacts, if any.
   */
  public IQueryBeanResult findAutoSyncContactsByAddressBookUID(String addressBookUID, Key auRoleId, Key acctId);

}
