/*
 * Declares the Holiday entity contract that HolidayStub implements, and holds the static property
 * descriptors its accessors key on. TYPE names the entity with the same string as the EntityName
 * annotation. Each descriptor pairs TYPE with one property name, and its class marks the kind of
 * property, column or array.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.calendar.HolidayTag;
import com.elnovio.pl.domain.calendar.HolidayZone;
import com.elnovio.pl.system.entity.VersionableBean;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name = "entity.Holiday")
public interface HolidayStubI extends VersionableBean {
  /**
   * Must stay above the descriptors. Interface fields initialise in textual order, and each
   * descriptor below reads TYPE by simple name, which the compiler rejects as an illegal forward
   * reference if TYPE came later.
   */
  static EntityIntrinsicTypeReference<Holiday> TYPE = new EntityIntrinsicTypeReference<>("entity.Holiday");

  static ColumnPropertyInfoCache APPLIESTOALLZONES_PROP = new ColumnPropertyInfoCache(TYPE, "AppliesToAllZones");

  static ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");

  static ArrayPropertyInfoCache HOLIDAYTAGS_PROP = new ArrayPropertyInfoCache(TYPE, "HolidayTags");

  static ArrayPropertyInfoCache HOLIDAYZONES_PROP = new ArrayPropertyInfoCache(TYPE, "HolidayZones");

  static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  static ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");

  static ColumnPropertyInfoCache NAME_PROP = new ColumnPropertyInfoCache(TYPE, "Name");

  static ColumnPropertyInfoCache OCCURRENCEDATE_PROP = new ColumnPropertyInfoCache(TYPE, "OccurrenceDate");

  Boolean isAppliesToAllZones();

  void setAppliesToAllZones(Boolean value);

  /**
   * Only the getter is declared here; HolidayStub also has setLoadCommandID, but callers typed by
   * this interface cannot reach it.
   */
  Integer getLoadCommandID();

  String getName();

  void setName(String value);

  Date getOccurrenceDate();

  void setOccurrenceDate(Date value);

  HolidayTag[] getHolidayTags();

  void addToHolidayTags(HolidayTag element);

  void removeFromHolidayTags(Key elementID);

  void removeFromHolidayTags(HolidayTag element);

  HolidayZone[] getHolidayZones();

  void addToHolidayZones(HolidayZone element);

  void removeFromHolidayZones(Key elementID);

  void removeFromHolidayZones(HolidayZone element);
}
