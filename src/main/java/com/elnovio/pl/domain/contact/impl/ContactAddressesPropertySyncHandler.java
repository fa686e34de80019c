package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.beansyncer.BeanSyncer;
import com.elnovio.pl.system.beansyncer.SyncHandler;

import entity.Contact;
import entity.ContactAddress;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

  /**
   * Syncs a contact's ContactAddresses from source to target, matching entries by the
   * AddressBookUID of each address.
   */
  class ContactAddressesPropertySyncHandler implements SyncHandler {
    /**
     * Stateless singleton; the constructor is private.
     */
    public static final ContactAddressesPropertySyncHandler INSTANCE = new ContactAddressesPropertySyncHandler();

    @Override
    public void syncProperty( BeanSyncer beanSyncer, Bean target, Bean source, IEntityPropertyInfo ownerMetadata ) {
      Contact _targetContact = (Contact)target;
      Contact _sourceContact = (Contact)source;

      // If any of the contact addresses that we had point to an address with no matching address book UID,
      // just remove the contact address as we'll be adding new ones for everything that's there
      ContactAddress[] _existingContactAddresses = _targetContact.getContactAddresses();
      for ( int _i = 0; _i < _existingContactAddresses.length; _i++ ) {
        ContactAddress _contactAddress = _existingContactAddresses[_i];
        if ( _contactAddress.getAddress().getAddressBookUID() == null ) {
          _targetContact.removeFromContactAddresses( _contactAddress );
        }
      }

      // The target map is built after the null-UID removals above, so those links are never
      // matched.
      Map _sourceIds = mapContactAddressesByAddressBookUID( _sourceContact.getContactAddresses() ),
          _targetIds = mapContactAddressesByAddressBookUID( _targetContact.getContactAddresses() );

      // Each matched entry is removed from _targetIds, so after this loop the map holds only
      // target links with no source counterpart.
      for ( Iterator _entryIter = _sourceIds.entrySet().iterator(); _entryIter.hasNext(); ) {
        Map.Entry _entry = (Map.Entry)_entryIter.next();
        Object _sourceAddressBookUid = _entry.getKey();
        ContactAddress _sourceContactAddress = (ContactAddress)_entry.getValue();

        // Without a matching target address, add a synced copy of the source one; otherwise sync the existing one.
        ContactAddress _targetContactAddress = (ContactAddress)_targetIds.remove( _sourceAddressBookUid );
        if ( _targetContactAddress == null ) {
          // Syncing against a null target produces a new bean, which must then be attached to the
          // target contact.
          _targetContactAddress = (ContactAddress)beanSyncer.sync( null, _sourceContactAddress );
          _targetContact.addToContactAddresses( _targetContactAddress );
        } else {
          beanSyncer.sync( _targetContactAddress, _sourceContactAddress );
        }
      }

      // Now remove the ones that aren't present in the source bean
      for ( Iterator _contactAddressIter = _targetIds.values().iterator(); _contactAddressIter.hasNext(); ) {
        ContactAddress _contactAddress = (ContactAddress)_contactAddressIter.next();
        _targetContact.removeFromContactAddresses( _contactAddress );
      }
    }

    private Map mapContactAddressesByAddressBookUID( ContactAddress[] contactAddresses ) {
      // The initial capacity of 11 is only a sizing hint.
      Map res = new HashMap( 11 );
      for ( int i = 0; i < contactAddresses.length; i++ ) {
        ContactAddress contactAddress = contactAddresses[i];
        // Entries sharing a UID collapse to the last one put, so only that one is synced or
        // removed.
        res.put( contactAddress.getAddress().getAddressBookUID(), contactAddress );
      }
      return res;
    }

    private ContactAddressesPropertySyncHandler() {
    }
  }
