/*
 * Read-only view of a named business week. For each of the seven days it gives a business-day flag
 * and start and end Dates. It also gives a business-day demarcation time, an applies-to-all-zones
 * flag and the BusinessWeekZone array. Apart from removing a zone, nothing declared here changes
 * state.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The BusinessWeek entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface BusinessWeek extends Editable, com.elnovio.pl.domain.calendar.BusinessWeekPublicMethods {
  EntityTypeReference<BusinessWeek> TYPE = new EntityIntrinsicTypeReference<BusinessWeek>("entity.BusinessWeek");
  /**
   * Only AppliesToAllZones, BusinessWeekZones, ID and Name have property constants. The per-day
   * flags, the start and end times and the demarcation have accessors but no constant.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLIESTOALLZONES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AppliesToAllZones");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> BUSINESSWEEKZONES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "BusinessWeekZones");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");

  java.util.Date getBusinessDayDemarcation();

  /**
   * Zones are read as a whole array. removeFromBusinessWeekZones is the only change this interface
   * offers, and it declares no add method.
   */
  BusinessWeekZone[] getBusinessWeekZones();

  java.util.Date getFridayBusinessEnd();

  java.util.Date getFridayBusinessStart();

  java.util.Date getMondayBusinessEnd();

  java.util.Date getMondayBusinessStart();

  String getName();

  java.util.Date getSaturdayBusinessEnd();

  java.util.Date getSaturdayBusinessStart();

  java.util.Date getSundayBusinessEnd();

  java.util.Date getSundayBusinessStart();

  java.util.Date getThursdayBusinessEnd();

  java.util.Date getThursdayBusinessStart();

  java.util.Date getTuesdayBusinessEnd();

  java.util.Date getTuesdayBusinessStart();

  java.util.Date getWednesdayBusinessEnd();

  java.util.Date getWednesdayBusinessStart();

  boolean isAppliesToAllZones();

  boolean isFridayBusinessDay();

  boolean isMondayBusinessDay();

  boolean isSaturdayBusinessDay();

  boolean isSundayBusinessDay();

  boolean isThursdayBusinessDay();

  boolean isTuesdayBusinessDay();

  boolean isWednesdayBusinessDay();

  void removeFromBusinessWeekZones(BusinessWeekZone value);
}
