/*
 * Base for address book match results, pairing a local contact with the context of matching:
 * linking or creating. Equality and hashing use only the concrete class and the contact's address
 * book context equality value. The context type is ignored, so two same-class matches with equal
 * values are equal even when one links and the other creates.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBookMatchContextType;
import com.elnovio.pl.domain.contact.Contact;

import gw.api.contact.AddressBookMatch;
import gw.entity.IEntityType;

abstract class AddressBookMatchImplBase implements AddressBookMatch
{

  private final Contact _localContact;
  private final AddressBookMatchContextType _contextType;

  protected AddressBookMatchImplBase( Contact localContact, AddressBookMatchContextType contextType )
  {
    _localContact = localContact;
    _contextType = contextType;
  }

  protected Contact getLocalContact()
  {
    return _localContact;
  }

  @Override
  public boolean equals( Object rhs )
  {
    if( this == rhs ) return true;
    if( rhs == null || getClass() != rhs.getClass() ) return false;
    AddressBookMatchImplBase that = (AddressBookMatchImplBase)rhs;
    if( !_localContact.getAddressBookContextEqualityValue().equals( that._localContact.getAddressBookContextEqualityValue() ) )
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    return _localContact.getAddressBookContextEqualityValue().hashCode();
  }

  @Override
  public boolean isLinking()
  {
    // Putting the constant first means a null context type does not throw; such a match is neither
    // linking nor creating.
    return AddressBookMatchContextType.LINKING.equals( _contextType );
  }

  @Override
  public boolean isCreating()
  {
    return AddressBookMatchContextType.CREATING.equals( _contextType );
  }

  @Override
  public IEntityType getRootContactType()
  {
    return _localContact.getEntityIntrinsicType();
  }
}
