/*
 * Backs the business week entity: it keeps its zone join records and the applies-to-all flag
 * mutually exclusive, and it validates name uniqueness, per-day hour ordering, the day demarcation
 * and the single applies-to-all week. Zone codes come in through setZones or setZoneCodes and go
 * to the BusinessWeekMap field under the current filter criteria. The map adds and removes
 * BusinessWeekZone records, and getZoneCodes reads them back for that same criteria. Callers
 * should set the filter criteria before reading or writing codes, because both calls use whatever
 * criteria is current.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.calendar.BusinessWeek;
import com.elnovio.pl.domain.calendar.BusinessWeekZone;
import com.elnovio.pl.domain.calendar.gen.BusinessWeekStub;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.calendar.BusinessCalendar;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.pl.system.util.DateTimeUtil;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import static com.elnovio.pl.system.locale.PLDisplayKeys.*;

public class BusinessWeekImpl extends BusinessWeekStub implements BusinessWeek {

  /**
   * setZones splits on this, and getZones joins with a comma and a space, so the two round-trip
   * once entries are stripped.
   */
  private static final String ZONE_DELIMITER = ",";

  /**
   * Shared by getZoneCodes and setZoneCodes(String[]); it chooses which zone type, country and
   * linked zone those calls work on.
   */
  private ZoneSearchCriteria _filterCriteria = new ZoneSearchCriteria();
  /**
   * Not a plain store: puts create or remove BusinessWeekZone records on this week, and gets
   * rebuild arrays from those records.
   */
  private BusinessWeekMap map = new BusinessWeekMap(this);

  @Override
  public void addToBusinessWeekZones(BusinessWeekZone element) {
    super.addToBusinessWeekZones(element);
    // An explicit zone makes the week zone-specific, so the flag is cleared;
    // setAppliesToAllZones(true) does the reverse.
    if (isAppliesToAllZones()) {
      setAppliesToAllZones(false);
    }
  }

  @Override
  public void setAppliesToAllZones(Boolean value) {
    super.setAppliesToAllZones(value);
    // The argument is unboxed, so a null value throws NullPointerException. Setting false keeps
    // the existing zone records, while setting true drops them all.
    if (value) {
      for (BusinessWeekZone businessWeekZone : getBusinessWeekZones()) {
        removeFromBusinessWeekZones(businessWeekZone);
      }
    }
  }

  /**
   * Returns the zones of this business week as serialized zone keys
   * built from the zone code, country code and zone type code.
   *
   * @return a sorted array of zones in string format
   */
  public String[] getZonesArray() {
    BusinessWeekZone[] businessWeekZones = getBusinessWeekZones();
    String[] zoneStrings = new String[businessWeekZones.length];
    for (int i = 0 ; i < businessWeekZones.length ; i++) {
      BusinessWeekZone businessWeekZone = businessWeekZones[i];
      zoneStrings[i] = ZoneKey.serialize(businessWeekZone.getCode(),
          businessWeekZone.getCountry().getCode(),
          businessWeekZone.getZoneType().getCode());
    }
    // The sort runs on the whole serialized key, so the order depends on ZoneKey's format and not
    // on the zone code alone.
    Arrays.sort(zoneStrings);
    return zoneStrings;
  }

  /**
   * Removes this entity from its bundle.
   */
  @Override
  public void safeDelete() {
    getBundle().remove(this);
  }

  @Override
  public String validateName() {
    // Looks for another BusinessWeek with the same name; excluding this id stops a saved week from
    // matching itself.
    Query query = new QueryImpl<>(BusinessWeek.TYPE.get());
    TableObject tableObject = query.getPrimaryTableObject();
    tableObject.getRestriction().compareEquals(BusinessWeek.NAME_PROP.get(), getName(), true);
    tableObject.getRestriction().compare(BusinessWeek.ID_PROP.get(), Relop.NE_RELOP, getId(), true);
    if (!query.getProcessor().isEmpty()) {
      return Java_Admin_BusinessWeek_DuplicateName.localize(getName());
    }
    return null;
  }

  @Override
  public String validateBusinessDayDemarcation() {
    // A day is checked only when it is a business day and has both a start and an end. The
    // demarcation fails only when compareTimeOfDay gives 1 against the start and -1 against the
    // end, so a demarcation equal to either bound passes. Days are tested from Sunday to Saturday,
    // and the first failing day's message is returned.
    Date dayDemarcation = getBusinessDayDemarcation();
    BusinessCalendar bc = PLDependencies.getBusinessCalendar();
    if (isSundayBusinessDay() && (getSundayBusinessStart() != null) && (getSundayBusinessEnd() != null) &&
        (bc.compareTimeOfDay(dayDemarcation, getSundayBusinessStart()) == 1) &&
        (bc.compareTimeOfDay(dayDemarcation, getSundayBusinessEnd()) == -1)) {
      return Java_BusinessWeek_DayDemarcationDuringSundayBusinessHours.localize();
    }
    if (isMondayBusinessDay() && (getMondayBusinessStart() != null) && (getMondayBusinessEnd() != null) &&
        (bc.compareTimeOfDay(dayDemarcation, getMondayBusinessStart()) == 1) &&
        (bc.compareTimeOfDay(dayDemarcation, getMondayBusinessEnd()) == -1)) {
      return Java_BusinessWeek_DayDemarcationDuringMondayBusinessHours.localize();
    }
    if (isTuesdayBusinessDay() && (getTuesdayBusinessStart() != null) && (getTuesdayBusinessEnd() != null) &&
        (bc.compareTimeOfDay(dayDemarcation, getTuesdayBusinessStart()) == 1) &&
        (bc.compareTimeOfDay(dayDemarcation, getTuesdayBusinessEnd()) == -1)) {
      return Java_BusinessWeek_DayDemarcationDuringTuesdayBusinessHours.localize();
    }
    if (isWednesdayBusinessDay() && (getWednesdayBusinessStart() != null) && (getWednesdayBusinessEnd() != null) &&
        (bc.compareTimeOfDay(dayDemarcation, getWednesdayBusinessStart()) == 1) &&
        (bc.compareTimeOfDay(dayDemarcation, getWednesdayBusinessEnd()) == -1)) {
      return Java_BusinessWeek_DayDemarcationDuringWednesdayBusinessHours.localize();
    }
    if (isThursdayBusinessDay() && (getThursdayBusinessStart() != null) && (getThursdayBusinessEnd() != null) &&
        (bc.compareTimeOfDay(dayDemarcation, getThursdayBusinessStart()) == 1) &&
        (bc.compareTimeOfDay(dayDemarcation, getThursdayBusinessEnd()) == -1)) {
      return Java_BusinessWeek_DayDemarcationDuringThursdayBusinessHours.localize();
    }
    if (isFridayBusinessDay() && (getFridayBusinessStart() != null) && (getFridayBusinessEnd() != null) &&
        (bc.compareTimeOfDay(dayDemarcation, getFridayBusinessStart()) == 1) &&
        (bc.compareTimeOfDay(dayDemarcation, getFridayBusinessEnd()) == -1)) {
      return Java_BusinessWeek_DayDemarcationDuringFridayBusinessHours.localize();
    }
    if (isSaturdayBusinessDay() && (getSaturdayBusinessStart() != null) && (getSaturdayBusinessEnd() != null) &&
        (bc.compareTimeOfDay(dayDemarcation, getSaturdayBusinessStart()) == 1) &&
        (bc.compareTimeOfDay(dayDemarcation, getSaturdayBusinessEnd()) == -1)) {
      return Java_BusinessWeek_DayDemarcationDuringSaturdayBusinessHours.localize();
    }
    return null;
  }

  @Override
  public String validateSundayStartAndEndTimes() {
    // Every day's ordering check is delegated the same way, each passing its own localized
    // message, which DateTimeUtil returns on failure.
    return DateTimeUtil.validateDateTimeOrdering(getSundayBusinessStart(), getSundayBusinessEnd(),
        Java_BusinessWeek_ValidateSundayStartAndEndTimes.localize());
  }

  @Override
  public String validateMondayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering(getMondayBusinessStart(), getMondayBusinessEnd(),
        Java_BusinessWeek_ValidateMondayStartAndEndTimes.localize());
  }

  @Override
  public String validateTuesdayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering(getTuesdayBusinessStart(), getTuesdayBusinessEnd(),
        Java_BusinessWeek_ValidateTuesdayStartAndEndTimes.localize());
  }

  @Override
  public String validateWednesdayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering(getWednesdayBusinessStart(), getWednesdayBusinessEnd(),
        Java_BusinessWeek_ValidateWednesdayStartAndEndTimes.localize());
  }

  @Override
  public String validateThursdayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering(getThursdayBusinessStart(), getThursdayBusinessEnd(),
        Java_BusinessWeek_ValidateThursdayStartAndEndTimes.localize());
  }

  @Override
  public String validateFridayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering(getFridayBusinessStart(), getFridayBusinessEnd(),
        Java_BusinessWeek_ValidateFridayStartAndEndTimes.localize());
  }

  @Override
  public String validateSaturdayStartAndEndTimes() {
    return DateTimeUtil.validateDateTimeOrdering(getSaturdayBusinessStart(), getSaturdayBusinessEnd(),
        Java_BusinessWeek_ValidateSaturdayStartAndEndTimes.localize());
  }

  @Override
  public String validateOnlyOneBusinessWeekAppliesToAll() {
    // A week that is not applies-to-all cannot conflict, so no query is run.
    if (!isAppliesToAllZones()) {
      return null;
    }
    QueryImpl qi = new QueryImpl<>(BusinessWeek.TYPE.get());
    TableObject tableObject = qi.getPrimaryTableObject();
    // Counts the other weeks with the flag set, leaving this one out by identity; any hit means a
    // second applies-to-all week.
    tableObject.getRestriction().compareEquals(BusinessWeek.APPLIESTOALLZONES_PROP.get(), true, false);
    tableObject.getRestriction().compare(BusinessWeek.ID_PROP.get(), Relop.NE_RELOP, this, false);
    int count = qi.getProcessor().getCount();
    if (count > 0) {
      return Java_BusinessWeek_OnlyOneApplyToAll.localize();
    }

    return null;
  }

  @Override
  public String getZones() {
    // Entries are joined with a comma and a space; setZones splits on the comma and strips the
    // surrounding whitespace of each entry.
    return StringUtils.join(getZoneList().iterator(), ", ");
  }

  /**
   * Returns a list of zone codes by looking into the {@link BusinessWeekZone} entity.
   *
   * @return A sorted list of strings.
   * @see #setZones(String)
   */
  @Override
  public List<String> getZoneList() {
    // Records with a null code are skipped. The case-insensitive sort puts "b", "A" in the order
    // "A", "b".
    List<String> zoneList = new ArrayList<>();
    BusinessWeekZone[] regionZones = getBusinessWeekZones();
    for (BusinessWeekZone rz : regionZones) {
      if (rz.getCode() != null) {
        zoneList.add(rz.getCode());
      }
    }
    Collections.sort(zoneList, String.CASE_INSENSITIVE_ORDER);
    return zoneList;
  }

  /**
   * Look to see if the BusinessWeekZones contain this zone combination.
   *
   * @param country   the country for this zone, or null for the default country
   * @param zoneType  the zone type
   * @param zone      the zone code
   * @return true if a join record can be found, false if not.
   */
  @Override
  public boolean containsZone(Country country, ZoneType zoneType, String zone) {
    // Returns false for a missing zone type or code without querying.
    if (zoneType == null || zone == null) {
      return false;
    }

    // A null country means the default country from the common dependencies, so a caller can omit
    // it.
    if (country == null) {
      country = getDefaultCountry();
    }

    QueryImpl regionQuery = new QueryImpl<>(BusinessWeekZone.TYPE.get());
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.BUSINESSWEEK_PROP.get(), this, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.ZONETYPE_PROP.get(), zoneType, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.COUNTRY_PROP.get(), country, true);
    // Only the code is compared ignoring case: "ab" matches a stored "AB" when the week, type and
    // country are equal.
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(BusinessWeekZone.CODE_PROP.get(), zone, true);
    int results = regionQuery.getProcessor().getCount();

    return results > 0;
  }

  /**
   * Removes the BusinessWeekZones whose code is null or empty.
   */
  @Override
  public void removeNullZones() {
    BusinessWeekZone[] regionZones = getBusinessWeekZones();
    for (BusinessWeekZone rz : regionZones) {
      // Whitespace-only codes are kept, and only null or exactly empty codes are removed.
      if ((rz.getCode() == null) || "".equals(rz.getCode())) {
        removeFromBusinessWeekZones(rz);
      }
    }
  }

  /**
   * Sets the zones for the current filter criteria from a list of zone codes.
   *
   * @param zones a comma separated list of zones
   * @see #getZones()
   */
  @Override
  public void setZones(String zones) {
    // StringUtils.split drops empty tokens, and stripAll trims each one, so " A , ,b" gives ["A",
    // "b"]. An empty string gives an empty array, which clears every zone in setZoneCodes.
    String[] zoneList = StringUtils.stripAll(StringUtils.split(zones, ZONE_DELIMITER));
    setZoneCodes(zoneList);
  }

  public void setZoneCodes(Map<ZoneSearchCriteria, String[]> zoneCodes) {
    // Each criteria is reconciled separately through the map, in key-set order, rather than
    // through _filterCriteria.
    for (ZoneSearchCriteria criteria : zoneCodes.keySet()) {
      map.put(criteria, zoneCodes.get(criteria));
    }
  }

  public Map<ZoneSearchCriteria, String[]> getZoneCodesInternal() {
    return map;
  }

  /**
   * Returns the zone codes matching the current filter criteria.
   *
   * @return the matching zone codes
   */
  @Override
  public String[] getZoneCodes() {
    // Computed on each call from the current records that match the criteria's zone type, country
    // and linked zone.
    return map.get(_filterCriteria);
  }

  /**
   * Returns the current filter criteria to get zones
   *
   * @return the current criteria
   */
  @Override
  public ZoneSearchCriteria getFilterCriteria() {
    return _filterCriteria;
  }

  /**
   * Sets the current filter criteria to get zones
   *
   * @param filterCriteria criteria to set
   */
  @Override
  public void setFilterCriteria(ZoneSearchCriteria filterCriteria) {
    // Later getZoneCodes and setZoneCodes(String[]) calls affect only zones that match this
    // criteria.
    _filterCriteria = filterCriteria;
  }

  /**
   * Sets the zone codes for the current filter criteria; an empty input removes all zones.
   *
   * @param zone codes
   */
  @Override
  public void setZoneCodes(String[] zones) {
    // An empty array, or one empty string, removes every zone record whatever the criteria. Any
    // other input is reconciled only within the current criteria: listed codes that already exist
    // are kept, other matching records are removed, and new codes are added. Each add also clears
    // applies-to-all.
    if ((zones.length == 0) || ((zones.length == 1) && (zones[0].length() == 0))) {
      for (BusinessWeekZone rz : getBusinessWeekZones()) {
        removeFromBusinessWeekZones(rz);
      }
    } else {
      map.put(_filterCriteria, zones);
    }
  }

  @Override
  public BusinessWeekZone[] getBusinessWeekZones(ZoneType zt) {
    ArrayList<BusinessWeekZone> rZones = new ArrayList<>();
    for (BusinessWeekZone rz : getBusinessWeekZones()) {
      // Objects.equal lets a null zt select records whose zone type is null.
      if (Objects.equal(rz.getZoneType(), zt)) {
        rZones.add(rz);
      }
    }
    return rZones.toArray(new BusinessWeekZone[rZones.size()]);
  }

  @Override
  public IQueryBeanResult getBusinessWeekZonesQuery(ZoneType zt) {
    QueryImpl q = new QueryImpl<>(BusinessWeekZone.TYPE.get());
    // Unlike containsZone, this restricts by this week's id and by zone type only, and it returns
    // the unexecuted result for the caller to iterate or count.
    q.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.BUSINESSWEEK_PROP.get(), this.getId(), true);
    q.getPrimaryTableObject().getRestriction().compareEquals(BusinessWeekZone.ZONETYPE_PROP.get(), zt, true);
    return q.getProcessor();
  }

  public BusinessWeekZone[] validateZones() {
    return new BusinessWeekZone[]{};
  }

  /**
   * Looks up the zones for a list of zone codes and returns the codes
   * so they can be added to an onscreen error.
   *
   * @return a List of all zone strings which aren't in the database.
   */
  public List<String> getZonesNotExist(Country country, ZoneType zt, String[] zoneCodes) {
    IQueryBeanResult qp = Zone.finder.findZones(country, zt, zoneCodes);
    // When the finder returns as many zones as there are codes, this is taken to mean all the
    // codes exist.
    if (qp.getCount() == zoneCodes.length) {
      return Collections.emptyList();
    }
    List<String> zoneCodesList = Arrays.asList(zoneCodes);
    // Copies the codes into a mutable list, then removes each found code once. For codes [A, B, C]
    // with A and C found, the result is [B]. For [A, A] with one A found, the result is [A].
    List<String> badZoneCodes = new ArrayList<>(zoneCodesList);
    Iterator i = qp.iterator();
    while (i.hasNext()) {
      Zone z = (Zone) i.next();
      badZoneCodes.remove(z.getCode());
    }
    return badZoneCodes;
  }

  private Country getDefaultCountry() {
    // Also used as the fallback country in containsZone.
    return PLDependencies.getCommonDependencies().getDefaultCountry();
  }

}
