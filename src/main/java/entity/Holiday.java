/*
 * Declares a holiday entity that applies either to all zones or to a list of HolidayZone entries,
 * and that carries HolidayTag entries which can be added and removed.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The Holiday entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface Holiday extends Editable, com.elnovio.pl.domain.calendar.HolidayPublicMethods {
  EntityTypeReference<Holiday> TYPE = new EntityIntrinsicTypeReference<Holiday>("entity.Holiday");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLIESTOALLZONES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AppliesToAllZones");
  /**
   * HolidayZones is exposed as an array property; callers read it through getHolidayZones and can
   * remove entries, but no add method for zones is declared here.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> HOLIDAYZONES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "HolidayZones");

  void addToHolidayTags(HolidayTag value);

  HolidayTag[] getHolidayTags();

  HolidayZone[] getHolidayZones();

  boolean isAppliesToAllZones();

  void removeFromHolidayTags(HolidayTag value);

  void removeFromHolidayZones(HolidayZone value);
}
