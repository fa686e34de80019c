/*
 * Implements AddressBookLinkable with nothing of its own; all behavior comes from
 * AddressBookLinkableStub, which receives the owning entity.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBookLinkable;
import com.elnovio.pl.domain.contact.gen.AddressBookLinkableStub;

public class AddressBookLinkableImpl extends AddressBookLinkableStub implements AddressBookLinkable
{
  /**
   * Constructs a {@link AddressBookLinkableImpl} object.
   */
  public AddressBookLinkableImpl( AddressBookLinkable owner )
  {
    super( owner );
  }

}
