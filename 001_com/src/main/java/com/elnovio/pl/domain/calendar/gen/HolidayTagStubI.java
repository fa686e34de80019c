/*
 * Declares the HolidayTag entity contract and the descriptors HolidayTagStub keys on, all built
 * against TYPE. There is a link descriptor for the owning Holiday, a typekey descriptor for the
 * tag code, and column descriptors for bean version, ID and load command ID.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.calendar.HolidayTag;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

@EntityName(name = "entity.HolidayTag")
public interface HolidayTagStubI extends VersionableBean {
  /**
   * Declared before the descriptors because each one reads it by simple name while the interface
   * initialises, and that runs in textual order.
   */
  static EntityIntrinsicTypeReference<HolidayTag> TYPE = new EntityIntrinsicTypeReference<>("entity.HolidayTag");

  static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  /**
   * One link descriptor serves both getHolidayID and getHoliday; the stub tells them apart only by
   * the flag it passes to getFieldValue.
   */
  static LinkPropertyInfoCache HOLIDAY_PROP = new LinkPropertyInfoCache(TYPE, "Holiday");

  static TypekeyPropertyInfoCache HOLIDAYTAGCODE_PROP = new TypekeyPropertyInfoCache(TYPE, "HolidayTagCode");

  static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  static ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");

  Key getHolidayID();

  Holiday getHoliday();

  void setHoliday(Holiday value);

  HolidayTagCode getHolidayTagCode();

  void setHolidayTagCode(HolidayTagCode value);

  /**
   * No setter is declared here, although HolidayTagStub defines setLoadCommandID.
   */
  Integer getLoadCommandID();
}
