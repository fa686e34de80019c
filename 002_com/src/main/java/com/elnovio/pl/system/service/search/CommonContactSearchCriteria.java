/*
 * Declares the fields a contact search can be filled with: name, tax ID, vendor type and
 * preference, keyword, contact subtype, and either an address (city, state, postal code) or a
 * proximity search with its parameters and center address. It extends Serializable and Bean, and
 * the annotation publishes it to Gosu.
 */
package com.elnovio.pl.system.service.search;

import com.elnovio.commons.typelist.SubtypeKey;

import gw.lang.PublishInGosu;
import entity.Address;
import entity.ProximitySearchParameters;
import typekey.VendorType;
import typekey.State;
import gw.pl.persistence.core.Bean;

import java.io.Serializable;

/**
 * Interface that defines the common behavior of search criteria for contact objects.
 */
@PublishInGosu
public interface CommonContactSearchCriteria extends Serializable, Bean {
  void setProximitySearchParameters(ProximitySearchParameters val);

  ProximitySearchParameters getProximitySearchParameters();

  void setProximitySearchCenter(Address centralAddress);

  Address getProximitySearchCenter();

  Address getAddress();

  void setAddress(Address address);

  void setCity(String city);

  void setState(State state);

  void setPostalCode(String postalCode);

  void setKeyword(String keyword);

  void setSearchableContactSubtype(SubtypeKey searchableContactSubtype);

  /**
   * Takes a boxed Boolean, so callers can pass null as well as true or false.
   */
  void setPreferredVendors(Boolean preferredVendors);

  void setTaxID(String taxID);

  void setVendorType(VendorType vendorType);

  void setFirstName(String firstName);

  /**
   * Lets callers tell a proximity search from an address search; the rule is left to each
   * implementation.
   */
  public boolean isProximitySearch();
}
