package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.ContactAddress;
import com.elnovio.pl.domain.contact.gen.ContactAddressStub;

public class ContactAddressImpl extends ContactAddressStub implements ContactAddress, CommonContactAddressImplCallback
{
  /* ***************************************************
   *
   *     Callbacks
   *
   * ***************************************************/

  /**
   * @param ab {@code AddressBase} address to be assigned to ContactAddress
   */
  @Override
  public void setCommonAddress(AddressBase ab)
  {
    // Maps the shared common-address setter onto this entity's own Address link, so common code
    // can assign it without knowing the concrete type.
    setAddress(ab);
  }

  /* ***************************************************
   *
   *     Extension Methods
   *
   * ***************************************************/

  /**
   * Get the Address associated with this ContactAddress.  This is normally a classic address.
   *
   * @return Address {@code AddressBase} associated with ContactAddress
   */
  @Override
  public AddressBase getCommonAddress()
  {
    // Reads the same Address link that setCommonAddress writes.
    return getAddress();
  }

}
