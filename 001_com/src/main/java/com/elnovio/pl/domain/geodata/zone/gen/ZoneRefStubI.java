/*
 * Declares the zone reference bean with code, country and zone type. Each property is published in
 * two descriptor forms: one bound to the ZoneRef TYPE, and one component descriptor built from the
 * property name alone. ZoneRefStub reads and writes only through the TYPE-bound forms.
 */
package com.elnovio.pl.domain.geodata.zone.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnComponentPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyComponentPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.geodata.zone.ZoneRef;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.EntityName;

/**
 * A {@link Bean Bean}&#32;that refers to a {@link Zone Zone}
 * but is not itself a type of {@link Zone Zone} entity.
 * 
 **/
@EntityName(name = "entity.ZoneRef")
@SuppressWarnings("deprecation")
public interface ZoneRefStubI extends Bean {

  /**
   * Every TYPE-bound descriptor below is constructed from this reference, so it has to stay
   * declared above them.
   */
  public static final EntityIntrinsicTypeReference<ZoneRef> TYPE = new EntityIntrinsicTypeReference<ZoneRef>("entity.ZoneRef");

  public static final ColumnPropertyInfoCache CODE_PROP = new ColumnPropertyInfoCache(TYPE, "Code");
  /**
   * Built from the name alone, with no TYPE argument, unlike CODE_PROP just above.
   */
  public static final ColumnComponentPropertyInfoCache CODE_COMPONENT_PROP = new ColumnComponentPropertyInfoCache("Code");

  public String getCode();
  public void setCode(String value);

  /**
   * Country and ZoneType are typekeys, so both of their descriptor forms use typekey classes.
   */
  public static final TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");
  public static final TypekeyComponentPropertyInfoCache COUNTRY_COMPONENT_PROP = new TypekeyComponentPropertyInfoCache("Country");

  public Country getCountry();
  public void setCountry(Country value);

  public static final TypekeyPropertyInfoCache ZONETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ZoneType");
  public static final TypekeyComponentPropertyInfoCache ZONETYPE_COMPONENT_PROP = new TypekeyComponentPropertyInfoCache("ZoneType");

  public ZoneType getZoneType();
  public void setZoneType(ZoneType value);

}
