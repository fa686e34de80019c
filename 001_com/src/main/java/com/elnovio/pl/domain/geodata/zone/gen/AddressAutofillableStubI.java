/*
 * Declares the autofillable address contract as a bean with accessors for city, country, county,
 * postal code and state. The DYNPROP constants hold only a property name and are not tied to a
 * type. AddressAutofillableStub resolves them against the owning entity's type at call time.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyDynPropertyInfo;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.typelist.tl.State;

import gw.entity.EntityName;

/**
 * An entity whose address fields can be autofilled.
 **/
@EntityName(name = "entity.AddressAutofillable")
@SuppressWarnings("deprecation")
public interface AddressAutofillableStubI extends Bean {

  /**
   * Names the aspect type itself; the property descriptors below are built without it.
   */
  public static final EntityIntrinsicTypeReference<AddressAutofillable> TYPE = new EntityIntrinsicTypeReference<AddressAutofillable>("entity.AddressAutofillable");

  /**
   * Column descriptor, the kind used for the plain string fields City, County and PostalCode.
   */
  public static final ColumnDynPropertyInfo CITY_DYNPROP = new ColumnDynPropertyInfo("City");

  public String getCity();
  public void setCity(String value);

  /**
   * Typekey descriptor, the kind used for Country and State, whose values are typelist entries.
   */
  public static final TypekeyDynPropertyInfo COUNTRY_DYNPROP = new TypekeyDynPropertyInfo("Country");

  public Country getCountry();
  public void setCountry(Country value);

  public static final ColumnDynPropertyInfo COUNTY_DYNPROP = new ColumnDynPropertyInfo("County");

  public String getCounty();
  public void setCounty(String value);

  public static final ColumnDynPropertyInfo POSTALCODE_DYNPROP = new ColumnDynPropertyInfo("PostalCode");

  public String getPostalCode();
  public void setPostalCode(String value);

  public static final TypekeyDynPropertyInfo STATE_DYNPROP = new TypekeyDynPropertyInfo("State");

  public State getState();
  public void setState(State value);

}
