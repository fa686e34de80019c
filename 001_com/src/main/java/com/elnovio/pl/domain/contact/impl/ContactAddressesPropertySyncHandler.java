/*
 * Synchronizes a target contact's ContactAddress list with a source contact's, pairing entries by
 * the address book UID of each entry's address rather than by position. It first drops target
 * entries whose address has no UID, then indexes both sides by UID. It then syncs or creates a
 * target entry for each source entry, and finally removes target entries left unmatched. The
 * BeanSyncer passed in does the per-entry copying, so this handler only decides which pairs it
 * sees.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.contact.Contact;
import com.elnovio.pl.domain.contact.ContactAddress;
import com.elnovio.pl.system.beansyncer.BeanSyncer;
import com.elnovio.pl.system.beansyncer.SyncHandler;

import gw.entity.IEntityPropertyInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Custom sync handler for {@code Contact#getContactAddresses()} field. Makes sure that {@code ContactAddress} {@code Bean}s are correctly paired
 * as addressbookuid is mostly what links them.
 */
class ContactAddressesPropertySyncHandler implements SyncHandler
{
  public static final ContactAddressesPropertySyncHandler INSTANCE = new ContactAddressesPropertySyncHandler();

  @Override
  public void syncProperty(BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo property) {
    Contact targetContact = (Contact) target;
    Contact sourceContact = (Contact) source;

    ContactAddress[] targetAddresses = targetContact.getContactAddresses();
    for (int i = 0; i < targetAddresses.length; i++) {
      ContactAddress targetAddress = targetAddresses[i];
      // A target entry without an address book UID can never be paired with a source entry, so it
      // is removed before pairing.
      if (targetAddress.getAddress().getAddressBookUID() == null) {
        targetContact.removeFromContactAddresses(targetAddress);
      }
    }

    Map sourceIds = mapContactAddressesByAddressBookUID(sourceContact.getContactAddresses());
    // Built after the removals, so only target entries that carry a UID are indexed.
    Map targetIds = mapContactAddressesByAddressBookUID(targetContact.getContactAddresses());

    for (Iterator it = sourceIds.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Object sourceAddressBookUid = entry.getKey();
      ContactAddress sourceContactAddress = (ContactAddress) entry.getValue();
      // Taking the match out of targetIds leaves only unmatched targets for the deletion loop.
      // Example: source UIDs {A, B} and target UIDs {B, C} give a new target entry for A, an
      // in-place sync for B and a deletion of C.
      ContactAddress targetContactAddress = (ContactAddress) targetIds.remove(sourceAddressBookUid);
      if (targetContactAddress == null) {
        //noinspection RedundantCast
        targetContactAddress = (ContactAddress) beanSyncer.sync(null, sourceContactAddress);
        targetContact.addToContactAddresses(targetContactAddress);
      } else {
        beanSyncer.sync(targetContactAddress, sourceContactAddress);
      }
    }

    // Any additional target address that didn't match with source should be deleted.
    for (Iterator it = targetIds.values().iterator(); it.hasNext();) {
      ContactAddress contactAddress = (ContactAddress) it.next();
      targetContact.removeFromContactAddresses(contactAddress);
    }

  }

  private Map mapContactAddressesByAddressBookUID(ContactAddress[] contactAddresses)
  {
    Map res = new HashMap(11);
    for (int i = 0; i < contactAddresses.length; i++) {
      ContactAddress contactAddress = contactAddresses[i];
      // Keyed by the address's address book UID; a later entry with the same UID overwrites an
      // earlier one, so only the last is seen by the caller.
      res.put(contactAddress.getAddress().getAddressBookUID(), contactAddress);
    }
    return res;
  }

  private ContactAddressesPropertySyncHandler() {
  }

}
