/*
 * Links an address correction to its address. setReference expects a non-null bean whose intrinsic
 * type equals AddressBase and stores it as the correction's address.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.contact.AddressCorrection;
import com.elnovio.pl.domain.contact.gen.AddressCorrectionStub;

public class AddressCorrectionImpl extends AddressCorrectionStub implements AddressCorrection {

  public void setReference(KeyableBean bean) {
    assert (bean != null && bean.getEntityIntrinsicType().equals(AddressBase.TYPE.get()));
    setAddress((AddressBase) bean);
  }

}
