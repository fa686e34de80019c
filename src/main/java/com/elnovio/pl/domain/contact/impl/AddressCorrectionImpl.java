/*
 * Proxy behind an AddressCorrection entity bean, whose setReference links the correction to an
 * Address. getOwner narrows the inherited owner to AddressCorrection.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.Address;
import entity.AddressCorrection;
import entity.KeyableBean;

public class AddressCorrectionImpl extends AbstractVersionableBeanProxy implements AddressCorrectionInternalMethods
{
  public AddressCorrectionImpl( AddressCorrection owner )
  {
    super( owner );
  }

  @Override
  protected AddressCorrection getOwner()
  {
    return (AddressCorrection) super.getOwner();
  }

  @Override
  public void setReference( KeyableBean aBean )
  {
    // Requires a non-null bean whose intrinsic type is exactly Address; this is checked only when
    // assertions are enabled.
    assert( aBean != null &&  aBean.getIntrinsicType().equals(Address.TYPE.get() ) );
    getOwner().setAddress((Address)aBean);
  }
}
