/*
 * Declares the address autofill entity type, which combines the autofillable address properties
 * with VersionableBean. It also publishes a cached property descriptor for each of its columns and
 * typekeys. Every descriptor is built from TYPE, so TYPE must stay declared above them.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillEntity;
import com.elnovio.pl.domain.geodata.zone.AddressAutofillable;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

/**
 * An address entity whose fields can be autofilled.
 **/
@EntityName(name = "entity.AddressAutofillEntity")
@SuppressWarnings("deprecation")
public interface AddressAutofillEntityStubI extends AddressAutofillable, VersionableBean {

  /**
   * Refers to the entity by name; each descriptor below is constructed with this reference.
   */
  public static final EntityIntrinsicTypeReference<AddressAutofillEntity> TYPE = new EntityIntrinsicTypeReference<AddressAutofillEntity>("entity.AddressAutofillEntity");

  public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
  public static final ColumnPropertyInfoCache CITY_PROP = new ColumnPropertyInfoCache(TYPE, "City");
  /**
   * Country and State are typekey properties, so they use TypekeyPropertyInfoCache rather than the
   * column cache used for City, County and PostalCode.
   */
  public static final TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");
  public static final ColumnPropertyInfoCache COUNTY_PROP = new ColumnPropertyInfoCache(TYPE, "County");
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache POSTALCODE_PROP = new ColumnPropertyInfoCache(TYPE, "PostalCode");
  public static final TypekeyPropertyInfoCache STATE_PROP = new TypekeyPropertyInfoCache(TYPE, "State");

}
