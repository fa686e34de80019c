/*
 * Stores the autofillable address fields as an aspect attached to an owning entity rather than on
 * the entity's own class. Each accessor resolves a dynamic property descriptor against the owner's
 * intrinsic type, then reads or writes through the AspectBase field helpers. As a result, the same
 * aspect code serves any owner type that declares these properties. The owner is fixed at
 * construction.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.IEntityType;

/**
 * Contains all entity properties for {@link AddressAutofillable}.
 * 
 */
@SuppressWarnings({"serial", "deprecation"})
abstract public class AddressAutofillableStub extends AspectBase implements AddressAutofillableStubI {

  // The owner is cast to BeanProxy, so an AddressAutofillable that is not a BeanProxy fails with a
  // ClassCastException here.
  protected AddressAutofillableStub(AddressAutofillable owner) {
    super((BeanProxy) owner);
  }

  // Reports the aspect's own type; the accessors below use the owner's type instead.
  public IEntityType getEntityIntrinsicType() {
    return AddressAutofillableStubI.TYPE.get();
  }

  // Narrows the owner kept by AspectBase back to AddressAutofillable, which holds because the
  // constructor only accepts that type.
  public AddressAutofillable getOwner() {
    return (AddressAutofillable) super.getOwner();
  }

  public String getCity() {
    // The descriptor is resolved on every call from the owner's current intrinsic type, and the
    // stored value is cast to String.
    return (String)getFieldValueForCodegen(CITY_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setCity(String value) {
    setFieldValueForCodegen(CITY_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public Country getCountry() {
    // Country and State come back as typelist values, cast from the stored field value.
    return (Country)getFieldValueForCodegen(COUNTRY_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setCountry(Country value) {
    setFieldValueForCodegen(COUNTRY_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public String getCounty() {
    return (String)getFieldValueForCodegen(COUNTY_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setCounty(String value) {
    setFieldValueForCodegen(COUNTY_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public String getPostalCode() {
    return (String)getFieldValueForCodegen(POSTALCODE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setPostalCode(String value) {
    setFieldValueForCodegen(POSTALCODE_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public State getState() {
    return (State)getFieldValueForCodegen(STATE_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setState(State value) {
    setFieldValueForCodegen(STATE_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }
}
