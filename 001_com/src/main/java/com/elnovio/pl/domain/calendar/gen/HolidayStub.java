/*
 * Backs the Holiday entity's generated accessors. Each getter or setter takes a property
 * descriptor from a static cache on HolidayStubI and passes it, with any value, to field-access
 * methods inherited from AbstractVersionableBeanProxy. Scalar columns go through the codegen
 * get/set pair: the applies-to-all-zones flag, load command ID, name and occurrence date. The tag
 * and zone arrays are read whole with getFieldValue and changed one element at a time with
 * addArrayElement and removeArrayElement.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.calendar.HolidayTag;
import com.elnovio.pl.domain.calendar.HolidayZone;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import java.util.Date;

public abstract class HolidayStub extends AbstractVersionableBeanProxy implements HolidayStubI {
  /**
   * Declared as Boolean rather than boolean, so a caller that auto-unboxes the result gets a
   * NullPointerException if the stored value is null.
   */
  public Boolean isAppliesToAllZones() {
    return ((Boolean) this.getFieldValueForCodegen(HolidayStubI.APPLIESTOALLZONES_PROP.get()));
  }

  public void setAppliesToAllZones(Boolean value) {
    this.setFieldValueForCodegen(HolidayStubI.APPLIESTOALLZONES_PROP.get(), value);
  }

  /**
   * Reads the whole array through getFieldValue rather than the codegen getter used for columns;
   * element changes go through the add and remove methods below.
   */
  public HolidayTag[] getHolidayTags() {
    return ((HolidayTag[]) ((HolidayTag[]) this.getFieldValue(HolidayStubI.HOLIDAYTAGS_PROP.get())));
  }

  public void addToHolidayTags(HolidayTag element) {
    this.addArrayElement(HolidayStubI.HOLIDAYTAGS_PROP.get(), element);
  }

  /**
   * Resolves the key to a bean through the bundle's loadBean and then removes that bean, so
   * removing by ID and removing by element both end in the same removeArrayElement call.
   */
  public void removeFromHolidayTags(Key elementID) {
    this.removeArrayElement(HolidayStubI.HOLIDAYTAGS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  public void removeFromHolidayTags(HolidayTag element) {
    this.removeArrayElement(HolidayStubI.HOLIDAYTAGS_PROP.get(), element);
  }

  public HolidayZone[] getHolidayZones() {
    return ((HolidayZone[]) ((HolidayZone[]) this.getFieldValue(HolidayStubI.HOLIDAYZONES_PROP.get())));
  }

  public void addToHolidayZones(HolidayZone element) {
    this.addArrayElement(HolidayStubI.HOLIDAYZONES_PROP.get(), element);
  }

  public void removeFromHolidayZones(Key elementID) {
    this.removeArrayElement(HolidayStubI.HOLIDAYZONES_PROP.get(), this.getBundle().loadBean(elementID));
  }

  public void removeFromHolidayZones(HolidayZone element) {
    this.removeArrayElement(HolidayStubI.HOLIDAYZONES_PROP.get(), element);
  }

  public Integer getLoadCommandID() {
    return ((Integer) this.getFieldValueForCodegen(HolidayStubI.LOADCOMMANDID_PROP.get()));
  }

  public void setLoadCommandID(Integer value) {
    this.setFieldValueForCodegen(HolidayStubI.LOADCOMMANDID_PROP.get(), value);
  }

  public String getName() {
    return ((String) this.getFieldValueForCodegen(HolidayStubI.NAME_PROP.get()));
  }

  public void setName(String value) {
    this.setFieldValueForCodegen(HolidayStubI.NAME_PROP.get(), value);
  }

  public Date getOccurrenceDate() {
    return ((Date) this.getFieldValueForCodegen(HolidayStubI.OCCURRENCEDATE_PROP.get()));
  }

  public void setOccurrenceDate(Date value) {
    this.setFieldValueForCodegen(HolidayStubI.OCCURRENCEDATE_PROP.get(), value);
  }
}
