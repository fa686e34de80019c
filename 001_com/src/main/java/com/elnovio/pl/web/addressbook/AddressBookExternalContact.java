/*
 * Pairs an address book contact with the source that produced it, so callers can get back to that
 * source. Equality and hash code use only the contact's address book context equality value and
 * ignore the source. Two wrappers whose contacts share that value are therefore equal even when
 * the contact objects differ.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.pl.domain.contact.Contact;

import gw.api.contact.ExternalContact;
import gw.api.contact.ExternalContactSource;

public class AddressBookExternalContact implements ExternalContact {

  private final Contact _contact;
  private final AddressBookContactSourceImpl _addressBookContactSource;

  /**
   * Package-private; wrap on AddressBookContactSourceImpl creates these.
   */
  AddressBookExternalContact(AddressBookContactSourceImpl addressBookContactSource, Contact contact) {
    _addressBookContactSource = addressBookContactSource;
    _contact = contact;
  }

  public Contact getContact() {
    return _contact;
  }

  public ExternalContactSource getSource() {
    return _addressBookContactSource;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    AddressBookExternalContact that = (AddressBookExternalContact) o;

    // A null equality value on this contact raises NullPointerException here, and also in
    // hashCode.
    if (!_contact.getAddressBookContextEqualityValue().equals(that._contact.getAddressBookContextEqualityValue())) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return _contact.getAddressBookContextEqualityValue().hashCode();
  }

}
