package com.elnovio.pl.domain.currency;

import com.elnovio.pl.domain.currency.gen.CurrencyAmountComponentStubI;

import gw.api.financials.IMutableMoney;
import gw.api.financials.IPairedMoney;
import gw.lang.PublishInGosu;

/**
 * CurrencyAmountComponent elements are used to represent amounts of money linked to a particular currency
 */
@PublishInGosu
public interface CurrencyAmountComponent extends CurrencyAmountComponentStubI, IPairedMoney, IMutableMoney  {

}
