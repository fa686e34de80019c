/*
 * Compares the primary address property of two beans. A missing address is replaced by a blank
 * address created in its own new bundle, so the matcher still compares fields. Two missing
 * addresses match at once. When only one is missing, the beans match only if the other address
 * equals a blank new one.
 */
package com.elnovio.pl.domain.contact.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.system.beanmatcher.BeanMatcher;
import com.elnovio.pl.system.beanmatcher.MatchHandler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;

import gw.entity.IEntityPropertyInfo;

/**
 * A match handler to indicate if two contacts have the same primary address. A missing
 * address is compared as a new, empty address.
 */
public class PrimaryAddressMatchHandler implements MatchHandler {
  public boolean arePropertyValuesEqual(BeanMatcher matcher, Bean bean1, Bean bean2,
                                        IEntityPropertyInfo propertyInfo) {
    AddressBase primaryAddress1 = (AddressBase) propertyInfo.getAccessor().getValue(bean1);
    AddressBase primaryAddress2 = (AddressBase) propertyInfo.getAccessor().getValue(bean2);
    // When both are null, the result is true without building placeholder addresses.
    if (primaryAddress1 == null && primaryAddress2 == null) {
      return true;
    }
    if (primaryAddress1 == null) {
      // The placeholder is created in a fresh bundle rather than in either bean's bundle.
      primaryAddress1 = AddressBase.TYPE.newInstance(new EntityBundleImpl());
    }
    if (primaryAddress2 == null) {
      primaryAddress2 = AddressBase.TYPE.newInstance(new EntityBundleImpl());
    }
    return matcher.areBeansEqual(primaryAddress1, primaryAddress2);
  }
}
