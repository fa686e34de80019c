package com.elnovio.pl.domain.contact.impl;

import com.elnovio.pl.system.beanmatcher.BeanMatcher;
import com.elnovio.pl.system.beanmatcher.MatchHandler;
import com.elnovio.pl.system.bundle.EntityBundleImpl;

import entity.Address;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

/**
 * MatchHandler for primary address on Contact. Uses default BeanMatcher mechanism
 * with the exception of accounting for a null primary address. In this
 * instance, will populate a new (empty) Address bean with which to compare.
 * Two null primary addresses are considered equal.
 */
public class PrimaryAddressMatchHandler implements MatchHandler {

  public boolean arePropertyValuesEqual(BeanMatcher beanMatcher, Bean bean1, Bean bean2, IEntityPropertyInfo property ) {
    Address address1 = (Address) property.getAccessor().getValue(bean1);
    Address address2 = (Address) property.getAccessor().getValue(bean2);
    // Two null addresses count as equal without creating any beans.
    if (address1 == null && address2 == null) {
      return true;
    }
    // A missing address is replaced by a new empty Address in its own bundle, so a null address is
    // compared against the other address as if it were a blank one.
    if (address1 == null) {
      address1 = new Address(new EntityBundleImpl()) ;
    }
    if (address2 == null) {
      address2 = new Address(new EntityBundleImpl());
    }
    return beanMatcher.areBeansEqual(address1, address2);
  }
}
