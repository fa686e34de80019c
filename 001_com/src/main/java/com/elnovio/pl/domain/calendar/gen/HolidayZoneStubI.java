/*
 * Declares the HolidayZone entity contract and the descriptors HolidayZoneStub keys on, all built
 * against TYPE. Country and zone type have typekey descriptors, the owning Holiday has a link
 * descriptor, and code, load command ID, ID and bean version have column descriptors.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.calendar.HolidayZone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.VersionableBean;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.entity.EntityName;

@EntityName(name = "entity.HolidayZone")
public interface HolidayZoneStubI extends VersionableBean {
  /**
   * Declared first because the descriptors below read it by simple name during interface
   * initialisation, which runs in textual order.
   */
  static EntityIntrinsicTypeReference<HolidayZone> TYPE = new EntityIntrinsicTypeReference<>("entity.HolidayZone");

  static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  static ColumnPropertyInfoCache CODE_PROP = new ColumnPropertyInfoCache(TYPE, "Code");

  static TypekeyPropertyInfoCache COUNTRY_PROP = new TypekeyPropertyInfoCache(TYPE, "Country");

  /**
   * Backs both getHolidayID and getHoliday in the stub, which differ only in the flag passed to
   * getFieldValue and the type cast on the result.
   */
  static LinkPropertyInfoCache HOLIDAY_PROP = new LinkPropertyInfoCache(TYPE, "Holiday");

  static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  static ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");

  static TypekeyPropertyInfoCache ZONETYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "ZoneType");

  String getCode();

  void setCode(String value);

  Country getCountry();

  void setCountry(Country value);

  Key getHolidayID();

  Holiday getHoliday();

  void setHoliday(Holiday value);

  /**
   * Only the getter is declared here; setLoadCommandID exists on HolidayZoneStub but cannot be
   * reached through this interface.
   */
  Integer getLoadCommandID();

  ZoneType getZoneType();

  void setZoneType(ZoneType value);
}
