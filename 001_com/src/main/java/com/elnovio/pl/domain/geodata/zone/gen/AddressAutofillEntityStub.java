/*
 * Backs an address entity whose city, country, county, postal code and state are all read and
 * written through a single AddressAutofillableImpl built around this proxy. Each getter and setter
 * forwards to getAddressAutofillableDelegate. The delegate is therefore created on the first
 * property access and reused after that. This class holds no address values of its own.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.domain.geodata.zone.impl.AddressAutofillableImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

@SuppressWarnings("serial")
abstract public class AddressAutofillEntityStub extends AbstractVersionableBeanProxy implements AddressAutofillEntityStubI {

	/**
	 * Builds the delegate the first time it is asked for, passing this entity as its owner, and
	 * returns the cached instance on every later call.
	 */
	public AddressAutofillable getAddressAutofillableDelegate()
  {
    if (_addressAutofillable == null) {
      _addressAutofillable = new AddressAutofillableImpl(this);
    }
    return _addressAutofillable;
  }

  @Override
  public String getCity() {
    return getAddressAutofillableDelegate().getCity();
  }

  @Override
  public Country getCountry() {
    return getAddressAutofillableDelegate().getCountry();
  }

  @Override
  public String getCounty() {
    return getAddressAutofillableDelegate().getCounty();
  }

  @Override
  public String getPostalCode() {
    return getAddressAutofillableDelegate().getPostalCode();
  }

  @Override
  public State getState() {
    return getAddressAutofillableDelegate().getState();
  }

  @Override
  public void setCity(String value) {
    getAddressAutofillableDelegate().setCity(value);
  }

  @Override
  public void setCountry(Country value) {
    getAddressAutofillableDelegate().setCountry(value);
  }

  @Override
  public void setCounty(String value) {
    getAddressAutofillableDelegate().setCounty(value);
  }

  @Override
  public void setPostalCode(String value) {
    getAddressAutofillableDelegate().setPostalCode(value);
  }

  @Override
  public void setState(State value) {
    getAddressAutofillableDelegate().setState(value);
  }

  /**
   * Stays null until the first address getter or setter runs, and is kept for the life of this
   * instance once set.
   */
  private AddressAutofillable _addressAutofillable;
}
