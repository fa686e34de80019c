/*
 * Wraps a contact from the search adapter source. Equality and hash code delegate to the wrapped
 * Contact, so two wrappers match exactly when their contacts are equal.
 */
package com.elnovio.pl.web.addressbook;

import entity.Contact;

import gw.api.contact.ExternalContact;
import gw.api.contact.ExternalContactSource;

public class ContactSearchAdapterExternalContact implements ExternalContact
{
  private final Contact _contact;
  private final ContactSearchAdapterContactSourceImpl _contactSearchAdapterContactSource;

  ContactSearchAdapterExternalContact( ContactSearchAdapterContactSourceImpl contactSearchAdapterContactSource, Contact contact )
  {
    _contactSearchAdapterContactSource = contactSearchAdapterContactSource;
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
    return _contactSearchAdapterContactSource;
  }

  @Override
  public boolean equals( Object o )
  {
    if( this == o )
    {
      return true;
    }
    // Only wrappers of this exact class can be equal.
    if( o == null || getClass() != o.getClass() )
    {
      return false;
    }

    ContactSearchAdapterExternalContact that = (ContactSearchAdapterExternalContact)o;

    // Unlike the address book wrapper, this compares the contacts themselves rather than their
    // address book context equality values.
    return _contact.equals( that._contact );

  }

  @Override
  public int hashCode()
  {
    return _contact.hashCode();
  }

}
