/*
 * In multicurrency mode only, compares the currency codes from the currency configuration file
 * with the codes of the Currency typelist, and fails startup unless both sets are equal. Each
 * source is first gathered into a set, and any code that appears twice in the same source fails at
 * once. The configuration file must also yield at least one code. Outside multicurrency mode it
 * returns without checking anything.
 */
package com.elnovio.pl.system.sanitycheck;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWCurrencyType;
import com.elnovio.pl.domain.currency.tl.Currency;

import gw.api.util.CurrencyUtil;

import java.util.HashSet;
import java.util.Set;

public class AvailableCurrenciesMatchCurrencyTypelistSanityCheck extends PostStartupSanityCheck {
  public void sanityCheck() throws GWLifecycleException {
    // don't check anything if we aren't in multicurrency mode
    if (!CurrencyUtil.isMultiCurrencyMode()) return;

    Set<String> fromCurrenciesXml = new HashSet<String>();

    for (GWCurrencyType currencyType : MetadataDependencies.getLocaleFactory().getAllCurrencyTypes()) {
      String code = currencyType.getCode();

      if (fromCurrenciesXml.contains(code)) {
        throw new GWLifecycleException("currency \"" + code + "\" appeared twice in the currency configuration file (" +
                                       CommonsConfigResourceKeys.CURRENCIES_XML.getName() + ")");

      }
      fromCurrenciesXml.add(code);
    }

    // Needed because two empty sets would compare equal and pass the final check.
    if (fromCurrenciesXml.isEmpty()) {
      throw new GWLifecycleException("no currencies were configured");
    }

    Set<String> fromCurrencyTypelist = new HashSet<String>();

    for (Currency typekey : Currency.getAllTypeKeys()) {
      String code = typekey.getCode();
      if (fromCurrencyTypelist.contains(code)) {
        throw new GWLifecycleException("currency \"" + code + "\" appeared twice in the Currency typelist");
      }
      fromCurrencyTypelist.add(code);
    }


    // Set equality ignores order, so USD then EUR in the file matches EUR then USD in the
    // typelist, but one extra code on either side fails.
    if (!fromCurrenciesXml.equals(fromCurrencyTypelist)) {
      throw new GWLifecycleException("the currencies configured in the currency configuration file do not match the " +
          "currencies in the Currency typelist");
    }
  }
}
