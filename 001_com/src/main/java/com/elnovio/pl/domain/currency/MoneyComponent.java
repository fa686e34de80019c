/*
 * Gosu-published money component that joins its generated stub interface with
 * MoneyComponentFacade.
 */
package com.elnovio.pl.domain.currency;

import com.elnovio.pl.domain.currency.gen.MoneyComponentStubI;

import gw.api.financials.MoneyComponentFacade;
import gw.lang.PublishInGosu;

@PublishInGosu
public interface MoneyComponent extends MoneyComponentStubI, MoneyComponentFacade {
}
