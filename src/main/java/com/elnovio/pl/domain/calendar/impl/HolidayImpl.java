package com.elnovio.pl.domain.calendar.impl;

import com.google.common.base.Objects;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Holiday;
import entity.HolidayTag;
import entity.HolidayZone;
import entity.Zone;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.api.util.LocaleUtil;
import gw.pl.persistence.core.Bundle;
import gw.pl.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

import typekey.Country;
import typekey.HolidayTagCode;
import typekey.ZoneType;

/**
 * Behaviour behind the Holiday entity. It keeps AppliesToAllZones and the holiday zone links
 * exclusive: setting the flag true drops every link, and adding a link clears the flag.
 */
public class HolidayImpl extends AbstractVersionableBeanProxy implements HolidayInternalMethods {
  private static final String ZONE_DELIMITER = ",";
  static final String STRING_LIST_DELIMITER = ", ";

  @Override
  protected Holiday getOwner() {
    return (Holiday) super.getOwner();
  }

  public HolidayImpl(Holiday theOwner) {
    super(theOwner);
  }

  private ZoneSearchCriteria _filterCriteria = new ZoneSearchCriteria();

  /**
   * The field initializer runs after super(theOwner), so getOwner() already returns the holiday
   * here.
   */
  private HolidayMap map = new HolidayMap(getOwner());
  static final String ALL_ZONES_KEYWORD = "ALL";

  /**
   * Every new holiday starts with exactly one tag, GENERAL.
   */
  public void initNew() {
    HolidayTag tag = new HolidayTag(getOwner().getBundle());
    tag.setHolidayTagCode(HolidayTagCode.TC_GENERAL.get());
    getOwner().addToHolidayTags(tag);
  }

  @Override
  public void setAppliesToAllZones(Boolean value) {
    // value must not be null, since the check below unboxes it after the field is stored. Setting
    // false leaves existing links in place.
    getOwner().setFieldValue(Holiday.APPLIESTOALLZONES_PROP.get(), value);
    // do not allow associated zones to exist when a holiday set to apply to all zones
    if (value) {
      for (HolidayZone hz : getOwner().getHolidayZones()) {
        // remove all zone links in the bundle
        getOwner().removeFromHolidayZones(hz);
      }
    }
  }

  @Override
  public void addToHolidayZones(HolidayZone element) {
    // Clearing the flag here is safe from recursion, because setAppliesToAllZones removes links
    // only when set true.
    InternalMethods.asHolidayInternal(getOwner()).addArrayElement(Holiday.HOLIDAYZONES_PROP.get(), element);
    // if a holiday zone link is added, automatically set this holiday as applying to all zones to false
    if (getOwner().isAppliesToAllZones()) {
      getOwner().setAppliesToAllZones(false);
    }
  }

  @Override
  public String getTagsString() {
    return StringUtils.join(getOwner().getTagsArray(), STRING_LIST_DELIMITER);
  }

  @Override
  public void setTagsString(String tagsString) {
    // StringTokenizer splits on each character of ", ", so "A,B C" gives three tokens. Duplicates
    // collapse in the set. An empty string yields no tokens and removes every tag.
    StringTokenizer st = new StringTokenizer(tagsString, STRING_LIST_DELIMITER);
    Set<HolidayTagCode> tagCodes = new HashSet<HolidayTagCode>();

    while (st.hasMoreTokens()) {
      HolidayTagCode tc = HolidayTagCode.getTypeKey(st.nextToken());
      tagCodes.add(tc);
    }

    setTagsFromCodes(tagCodes);
  }

  @Override
  public HolidayTagCode[] getTagsArray() {
    HolidayTag[] tags = getOwner().getHolidayTags();
    HolidayTagCode[] result = new HolidayTagCode[tags.length];
    for (int i = 0; i < tags.length; i++) {
      result[i] = tags[i].getHolidayTagCode();
    }
    // Sorted so that getTagsString gives the same order whatever order the tags are stored in.
    Arrays.sort(result);
    return result;
  }

  @Override
  public void setTagsArray(HolidayTagCode[] tagArray) {
    // Duplicate codes in the array collapse into one tag.
    setTagsFromCodes(CollectionUtil.<HolidayTagCode>newHashSet(tagArray));
  }

  /**
   * Utility method to return all of the values in the HolidayTagCodeTypeKey
   * @return an array of all of the values in the HolidayTagCodeTypeKey
   */
  @Override
  public HolidayTagCode[] getTagRange() {
    final List<HolidayTagCode> typeKeyList = HolidayTagCode.TYPE.get().getTypeKeys(false);
    return typeKeyList.toArray(new HolidayTagCode[typeKeyList.size()]);
  }

  @Override
  public void safeDelete() {
    getOwner().getBundle().delete(getOwner());
  }

  /**
   * Consumes newTagCodes: codes already present are removed from it, so only missing ones are
   * added. Unchanged tags are kept rather than recreated. An empty set removes all tags.
   */
  private void setTagsFromCodes(Set<HolidayTagCode> newTagCodes) {
    // loop through existing holiday tags
    for (HolidayTag ht : getOwner().getHolidayTags()) {
      // if a tag currently exists and it is in the list
      if (newTagCodes.contains(ht.getHolidayTagCode())) {
        // remove it from the set since it already exists
        newTagCodes.remove(ht.getHolidayTagCode());
      // tag is not in the new list delete the tag
      } else {
        // remove holiday tag from the bundle
        getOwner().removeFromHolidayTags(ht);
      }
    }

    // update the database with tags in the submitted set if we have any tags in the set
    if (newTagCodes.size() > 0) {
      // add each tag in the list into the holiday
      Bundle b = getOwner().getBundle();
      for (HolidayTagCode tc : newTagCodes) {
        HolidayTag ht = new HolidayTag(b);
        ht.setHolidayTagCode(tc);
        getOwner().addToHolidayTags(ht);
      }
    }
  }

  public String getZones() {
    return StringUtils.join(getOwner().getZoneList().iterator(), STRING_LIST_DELIMITER);
  }

  public List<String> getZoneList() {
    List<String> rv = new ArrayList<String>();

    // loop through the zones
    for (HolidayZone rz : getOwner().getHolidayZones()) {
      // add this zone to the result string
      if (rz.getCode() != null) {
        rv.add(rz.getCode());  
      }      
    }

    // sort the list
    Collections.sort(rv, String.CASE_INSENSITIVE_ORDER);

    return rv;
  }

  @Override
  /**
   * Check if this holiday contains the zone, as defined by the search criteria
   */
  public boolean containsZone(Country country, ZoneType zoneType, String zone) {
    // A missing type or code never matches.
    if (zoneType == null || zone == null) {
      return false;
    }

    // With no country given, the user's default country is used.
    if (country == null) {
      country = getDefaultCountry();
    }

    // build a query of holiday zones that match the criteria, then try to find an match
    QueryImpl regionQuery = new QueryImpl(HolidayZone.TYPE.get());
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.HOLIDAY_PROP.get(), getOwner(), true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.ZONETYPE_PROP.get(), zoneType, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.COUNTRY_PROP.get(), country, true);
    // The code match ignores case, unlike the exact matches on holiday, type and country.
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(HolidayZone.CODE_PROP.get(), zone, true);
    int results = regionQuery.getProcessor().getCount();

    return (results > 0);
  }

  /**
   * Splits on "," only and does not trim, so "A, B" gives "A" and " B". Empty tokens are dropped,
   * so "" clears every zone.
   */
  public void setZones(String zones) {
    // split the zones into the list of zones
    String[] zoneList = StringUtils.split(zones, ZONE_DELIMITER);

    // populate the calendar
    getOwner().setZoneCodes(zoneList);
  }

  /**
   * Each entry replaces the zones in that criteria's scope through HolidayMap.put.
   */
  public void setZoneCodes(Map<ZoneSearchCriteria, String[]> zoneCodes) {
    for (ZoneSearchCriteria criteria : zoneCodes.keySet()) {
      map.put(criteria, zoneCodes.get(criteria));
    }
  }

  /**
   * Writes to this map change the holiday's zone links directly.
   */
  public Map<ZoneSearchCriteria, String[]> getZoneCodesInternal() {
    return map;
  }

  /**
   * Computed from the current links for the filter criteria, not stored.
   */
  public String[] getZoneCodes() {
    return map.get(_filterCriteria);
  }

  public ZoneSearchCriteria getFilterCriteria() {
    return _filterCriteria;
  }

  public void setFilterCriteria(ZoneSearchCriteria criteria) {
    _filterCriteria = criteria;
  }

  /**
   * No codes, or a single empty code, deletes every link regardless of the filter. Otherwise only
   * links in the filter's scope are replaced.
   */
  public void setZoneCodes(String[] zones) {
    // check for no zones
    if (zones.length == 0 || zones.length == 1 && zones[0].length() == 0) {
      // delete the existing holiday zones
      for (HolidayZone rz : getOwner().getHolidayZones()) {
        // remove this holiday zone
        getOwner().removeFromHolidayZones(rz);
      }
    } else {
      // update the zones
      map.put(_filterCriteria, zones);
    }
  }

  public HolidayZone[] getHolidayZones(ZoneType zt) {
    // create array list
    ArrayList<HolidayZone> rZones = new ArrayList<HolidayZone>();

    // loop through zones
    for (HolidayZone rz : getOwner().getHolidayZones()) {
      // Objects.equal lets a null zt select links that have no zone type.
      if (Objects.equal(rz.getZoneType(), zt)) {
        rZones.add(rz);
      }
    }

    // return list
    return rZones.toArray(new HolidayZone[rZones.size()]);
  }

  public IQueryBeanResult getHolidayZonesQuery(ZoneType zt) {
    // create query
    QueryImpl q = new QueryImpl(HolidayZone.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.HOLIDAY_PROP.get(), getOwner().getID(), true);
    q.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.ZONETYPE_PROP.get(), zt, true);

    // return the query result as a processor
    return q.getProcessor();
  }

  // Always reports no invalid zones.
  public HolidayZone[] validateZones() {
    return new HolidayZone[0];
  }

  /**
   * Returns the codes with no matching Zone. When the count of found zones equals the number of
   * codes, all are taken to exist. For example, with codes A, B, C and found A, C, the result is
   * [B].
   */
  public List<String> getZonesNotExist(Country country, ZoneType zoneType, String[] zoneCodes) {
    // query the zones

    IQueryBeanResult qp = Zone.finder.findZones(country, zoneType, zoneCodes);

    // check if the numbers are the same
    if (qp.getCount() == zoneCodes.length) {
      // return an empty list
      return Collections.emptyList();
    }

    // check which zones are bad
    List<String> zonesList = Arrays.asList(zoneCodes);
    // Copied because the list from Arrays.asList is fixed-size and remove would throw.
    List<String> badZoneCodes = new ArrayList<String>(zonesList);

    // loop through results and remove the zones that are in the badZoneCodes array
    Iterator i = qp.iterator();
    while (i.hasNext()) {
        Zone z = (Zone) i.next();
        // remove drops only the first occurrence of a code.
        badZoneCodes.remove(z.getCode());
    }

    return badZoneCodes;
  }

  private Country getDefaultCountry() {
    return LocaleUtil.getUserDefaultCountry();
  }

  public String[] getZonesArray() {
    HolidayZone[] zones = getOwner().getHolidayZones();
    String[] result = new String[zones.length];
    for (int i = 0; i < zones.length; i++) {
      HolidayZone zone = zones[i];
      result[i] = zone.getCode();
    }
    // Natural, case-sensitive order, unlike getZoneList. A null code makes the sort throw
    // NullPointerException.
    Arrays.sort(result);
    return result;
  }

  /**
   * Builds a fresh mutable set, since the overload removes entries from it. Duplicates collapse.
   */
  public void setZonesFromCodes(String[] holidayZones) {
    Set<String> set = new HashSet<String>();
    for (String value : holidayZones) {
      set.add(value);
    }
    setZonesFromCodes(set);  
  }

  /**
   * Entries are serialized ZoneKey strings, and a link is kept only when code, country and type
   * all match. The set is consumed: afterwards it holds only the keys that were added.
   */
  public void setZonesFromCodes(Set<String> newHolidayZones) {
    // loop through existing holiday zones
    for (HolidayZone hz : getOwner().getHolidayZones()) {
      // extract the zone key from the holiday zone using the serialize method
      String zoneKey = ZoneKey.serialize(hz);

      // if a holiday zone currently exists and it is in the list
      if (newHolidayZones.contains(zoneKey)) {
        // remove it from the set since it already exists
        newHolidayZones.remove(zoneKey);

      // holiday zone is not in the new list delete the holiday zone
      } else {
        // remove holiday zone from the bundle
        getOwner().removeFromHolidayZones(hz);
      }
    }

    // update the database with holiday zones in the submitted set if we have any zones in the set
    if (newHolidayZones.size() > 0) {
      // add each zone in the list into the holiday
      Bundle b = getOwner().getBundle();
      for (String hzKeyString : newHolidayZones) {
        // The key supplies the zone code, country code and zone type code.
        ZoneKey hzKey = new ZoneKey(hzKeyString);
        HolidayZone hz = new HolidayZone(b);
        hz.setCode(hzKey.getZoneCode());
        hz.setCountry(Country.getTypeKey(hzKey.getCountryCode()));
        hz.setZoneType(ZoneType.getTypeKey(hzKey.getZoneTypeCode()));
        // Adding a link also clears AppliesToAllZones.
        getOwner().addToHolidayZones(hz);
      }
    }
  }

    /**
   * If the code is empty quietly remove it from the zone list.
   */
  public void removeNullZones() {
    HolidayZone[] regionZones = getOwner().getHolidayZones();
    for (HolidayZone rz : regionZones) {
      // Both null and empty codes are removed.
      if ((rz.getCode() == null) || rz.getCode().isEmpty()) {
        getOwner().removeFromHolidayZones(rz);
      }
    }
  }
}
