/*
 * CommonContactAddress implementation that hands its owner to the generated stub and adds no
 * behavior of its own.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.domain.contact.CommonContactAddress;
import com.elnovio.pl.domain.contact.gen.CommonContactAddressStub;

public class CommonContactAddressImpl
    extends CommonContactAddressStub
    implements CommonContactAddress
{

  public CommonContactAddressImpl(CommonContactAddress owner)
  {
    super(owner);
  }
}
