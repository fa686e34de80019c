/*
 * Holds a local contact and whether the match was made while linking or creating, and answers the
 * AddressBookMatch questions from those two values. Equality and hashing both rest on the
 * contact's address book context equality value, so they stay consistent. Subclasses supply the
 * linkable local contacts.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;

import gw.api.contact.AddressBookMatch;
import gw.entity.IEntityType;

/**
 * Base class for address book matches.
 */
abstract class AddressBookMatchImplBase implements AddressBookMatch {
  private final Contact _localContact;
  private final AddressBookMatchContextType _contextType;

  protected AddressBookMatchImplBase(Contact localContact, AddressBookMatchContextType contextType) {
    _localContact = localContact;
    _contextType = contextType;
  }

  protected Contact getLocalContact() {
    return _localContact;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass() means matches of different subclasses are never equal, even when their
    // contacts share the same equality value.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    AddressBookMatchImplBase that = (AddressBookMatchImplBase) o;

    // The context type is not compared, so a LINKING and a CREATING match of the same class over
    // contacts with equal values count as equal.
    if (!InternalMethods.asContactInternal(_localContact).getAddressBookContextEqualityValue()
        .equals(InternalMethods.asContactInternal(that._localContact).getAddressBookContextEqualityValue())) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return InternalMethods.asContactInternal(_localContact).getAddressBookContextEqualityValue().hashCode();
  }

  // implementation of getLinkableLocalContacts is provided by the subclasses
  @Override
  public boolean isLinking() {
    // Calling equals on the constant returns false, rather than throwing, when the context type is
    // null.
    return AddressBookMatchContextType.LINKING.equals(_contextType);
  }

  @Override
  public boolean isCreating() {
    return AddressBookMatchContextType.CREATING.equals(_contextType);
  }

  @Override
  public IEntityType getRootContactType() {
    return _localContact.getIntrinsicType();
  }
}
