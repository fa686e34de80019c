/*
 * Publishes an address correction to Gosu; setReference ties it to a keyable bean.
 */
package com.elnovio.pl.domain.contact;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.contact.gen.AddressCorrectionStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface AddressCorrection extends AddressCorrectionStubI {

  public void setReference(KeyableBean keyableBean);


}
