package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.CommonContactAddress;

/**
 * This interface defines getter/setter for the CommonAddress field.
 */
public interface CommonContactAddressImplCallback extends CommonContactAddress {

  /**
   * Setter and getter for the CommonAddress field of the implementing entity.
   */
  public void setCommonAddress(AddressBase address);

  public AddressBase getCommonAddress();

}
