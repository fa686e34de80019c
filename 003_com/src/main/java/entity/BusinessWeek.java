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
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> APPLIESTOALLZONES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AppliesToAllZones");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IArrayPropertyInfo> BUSINESSWEEKZONES_PROP = new com.elnovio.commons.metadata.types.ArrayPropertyInfoCache(TYPE, "BusinessWeekZones");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Id");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");

  java.util.Date getBusinessDayDemarcation();

  BusinessWeekZone[] getBusinessWeekZones();

  Object getFridayBusinessEnd();

  Object getFridayBusinessStart();

  Object getMondayBusinessEnd();

  Object getMondayBusinessStart();

  String getName();

  Object getSaturdayBusinessEnd();

  Object getSaturdayBusinessStart();

  Object getSundayBusinessEnd();

  Object getSundayBusinessStart();

  Object getThursdayBusinessEnd();

  Object getThursdayBusinessStart();

  Object getTuesdayBusinessEnd();

  Object getTuesdayBusinessStart();

  Object getWednesdayBusinessEnd();

  Object getWednesdayBusinessStart();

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
