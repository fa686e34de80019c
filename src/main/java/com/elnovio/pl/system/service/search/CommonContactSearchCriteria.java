/*
 * Declares the public contract for contact search criteria: the address and proximity-search
 * inputs, plus setters for name, tax ID, vendor, location, subtype and keyword filters. The
 * annotations mark it as a public entity interface published to Gosu, and it extends Serializable
 * and BundleProvider.
 */
package com.elnovio.pl.system.service.search;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Address;
import entity.ProximitySearchParameters;

import gw.entity.TypeKey;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.BundleProvider;

import java.io.Serializable;

import typekey.State;
import typekey.VendorType;

@EntityInterface(InterfaceVisibility.PUBLIC)
@PublishInGosu
public interface CommonContactSearchCriteria extends Serializable, BundleProvider {
  public void setProximitySearchParameters(
      ProximitySearchParameters proximitySearchParameter);

  public ProximitySearchParameters getProximitySearchParameters();

  public void setProximitySearchCenter(Address proximitySearchCenter);

  public Address getProximitySearchCenter();

  public Address getAddress();

  public void setAddress(Address address);

  public void setCity(String city);

  public void setState(State state);

  public void setPostalCode(String postalCode);

  public void setKeyword(String string);

  public void setSearchableContactSubtype(TypeKey searchableContactSubtype);

  public void setPreferredVendors(Boolean preferredVendors);

  public void setTaxID(String taxID);

  public void setVendorType(VendorType vendorType);

  public void setFirstName(String firstName);

  /**
   * No matching setter is declared here, so the implementing class decides how this value is
   * produced.
   */
  public boolean isProximitySearch();
}
