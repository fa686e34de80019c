/*
 * Wraps a contact from the address book source. Two wrappers compare equal when their contacts
 * share the same address book context equality value, whichever contact instances they hold.
 */
package com.elnovio.pl.web.addressbook;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Contact;

import gw.api.contact.ExternalContact;
import gw.api.contact.ExternalContactSource;

public class AddressBookExternalContact implements ExternalContact
{
  private final Contact _contact;
  private final AddressBookContactSourceImpl _addressBookContactSource;

  AddressBookExternalContact( AddressBookContactSourceImpl addressBookContactSource, Contact contact )
  {
    _addressBookContactSource = addressBookContactSource;
    _contact = contact;
  }

  @Override
  public Contact getContact()
  {
    return _contact;
  }

  @Override
  public ExternalContactSource getSource()
  {
    return _addressBookContactSource;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    // The exact-class check means subclasses and other ExternalContact types are never equal to
    // this wrapper.
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    AddressBookExternalContact that = (AddressBookExternalContact)o;

    return InternalMethods.asContactInternal( _contact ).getAddressBookContextEqualityValue().equals( InternalMethods.asContactInternal( that._contact ).getAddressBookContextEqualityValue() );

  }

  @Override
  public int hashCode()
  {
    // Hashes the same value that equals compares, so equal wrappers hash alike; the source is part
    // of neither.
    return InternalMethods.asContactInternal( _contact ).getAddressBookContextEqualityValue().hashCode();
  }

}
