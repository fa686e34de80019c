/*
 * Implements the HolidayZone accessors on top of AbstractVersionableBeanProxy. Code, country, zone
 * type and load command ID pass HolidayZoneStubI's descriptors to the codegen get/set pair. The
 * owning Holiday link uses getFieldValue and setFieldValue instead.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;

public abstract class HolidayZoneStub extends AbstractVersionableBeanProxy implements HolidayZoneStubI {
  public String getCode() {
    return ((String) this.getFieldValueForCodegen(HolidayZoneStubI.CODE_PROP.get()));
  }

  public void setCode(String value) {
    this.setFieldValueForCodegen(HolidayZoneStubI.CODE_PROP.get(), value);
  }

  public Country getCountry() {
    return ((Country) this.getFieldValueForCodegen(HolidayZoneStubI.COUNTRY_PROP.get()));
  }

  public void setCountry(Country value) {
    this.setFieldValueForCodegen(HolidayZoneStubI.COUNTRY_PROP.get(), value);
  }

  /**
   * Uses the same link descriptor as getHoliday, read without the true flag and cast to Key, so
   * the caller gets the link's key rather than the Holiday bean.
   */
  public Key getHolidayID() {
    return ((Key) this.getFieldValue(HolidayZoneStubI.HOLIDAY_PROP.get()));
  }

  public Holiday getHoliday() {
    return ((Holiday) this.getFieldValue(HolidayZoneStubI.HOLIDAY_PROP.get(), true));
  }

  /**
   * Writes through setFieldValue with the true flag, the same flag getHoliday reads with, unlike
   * the codegen setter used for the other properties.
   */
  public void setHoliday(Holiday value) {
    this.setFieldValue(HolidayZoneStubI.HOLIDAY_PROP.get(), value, true);
  }

  public Integer getLoadCommandID() {
    return ((Integer) this.getFieldValueForCodegen(HolidayZoneStubI.LOADCOMMANDID_PROP.get()));
  }

  public void setLoadCommandID(Integer value) {
    this.setFieldValueForCodegen(HolidayZoneStubI.LOADCOMMANDID_PROP.get(), value);
  }

  public ZoneType getZoneType() {
    return ((ZoneType) this.getFieldValueForCodegen(HolidayZoneStubI.ZONETYPE_PROP.get()));
  }

  public void setZoneType(ZoneType value) {
    this.setFieldValueForCodegen(HolidayZoneStubI.ZONETYPE_PROP.get(), value);
  }
}
