/*
 * Adds behaviour to the generated holiday stub for keeping a holiday's tag children and zone
 * children in step with incoming codes, strings or arrays, and for answering zone lookups. The tag
 * and zone setters compare the existing children with the requested set, remove the ones that
 * don't match and create new children in the holiday's own bundle for the codes left over. Zone
 * selection by filter goes through a HolidayMap bound to this holiday and keyed by the current
 * filter criteria, so setFilterCriteria must come before getZoneCodes or setZoneCodes(String[]) to
 * act on another zone type or linked zone. The all-zones flag and explicit zones exclude each
 * other.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.calendar.Holiday;
import com.elnovio.pl.domain.calendar.HolidayTag;
import com.elnovio.pl.domain.calendar.HolidayZone;
import com.elnovio.pl.domain.calendar.gen.HolidayStub;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;
import com.elnovio.util.CollectionUtil;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;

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

@SuppressWarnings("serial")
public class HolidayImpl extends HolidayStub implements Holiday {

  /**
   * Split character for setZones. StringUtils.split does not trim tokens, while getZones joins
   * with STRING_LIST_DELIMITER.
   */
  private static final String ZONE_DELIMITER = ",";
  /**
   * In setTagsString this is handed to StringTokenizer, which treats comma and space each as a
   * delimiter, so "A,B" and "A, B" both give A and B.
   */
  final static String STRING_LIST_DELIMITER = ", ";

  /**
   * Key used by getZoneCodes and setZoneCodes(String[]) until setFilterCriteria replaces it.
   */
  private ZoneSearchCriteria _filterCriteria = new ZoneSearchCriteria();
  /**
   * HolidayMap overrides get and put without storing entries; both read and change this holiday's
   * HolidayZone children directly.
   */
  private HolidayMap map = new HolidayMap(this);

  final static String ALL_ZONES_KEYWORD = "ALL";

  public HolidayImpl() {
  }

  /**
   * Every new holiday starts with one GENERAL tag, created in the holiday's bundle.
   */
  public void initNew() {
    HolidayTag tag = HolidayTag.TYPE.newInstance(this.getBundle());
    tag.setHolidayTagCode(HolidayTagCode.TC_GENERAL.get());
    this.addToHolidayTags(tag);
  }

  /**
   * The Boolean is unboxed by the if, so a null value throws NullPointerException after the super
   * call.
   */
  public void setAppliesToAllZones(Boolean value) {
    super.setAppliesToAllZones(value);

    // getHolidayZones returns an array, so removing zones while looping over it is safe.
    if (value)
      for (HolidayZone hz : getHolidayZones())
        removeFromHolidayZones(hz);
  }

  public void addToHolidayZones(HolidayZone element) {
    super.addToHolidayZones(element);

    // Adding any explicit zone turns the all-zones flag off. Passing false removes no zones.
    if (isAppliesToAllZones())
      setAppliesToAllZones(false);
  }

  /**
   * Joins the sorted codes from getTagsArray with ", ".
   */
  public String getTagsString(){
    return StringUtils.join(getTagsArray(), STRING_LIST_DELIMITER);
  }

  /**
   * Each token is mapped with getTypeKey, and the set merges duplicates before the existing tags
   * are compared.
   */
  public void setTagsString(String tagsString){
    StringTokenizer st = new StringTokenizer(tagsString, STRING_LIST_DELIMITER);
    Set<HolidayTagCode> tagCodes = new HashSet<HolidayTagCode>();
    while (st.hasMoreTokens())
      tagCodes.add(HolidayTagCode.getTypeKey(st.nextToken()));
    this.setTagsFromCodes(tagCodes);
  }

  public HolidayTagCode[] getTagsArray() {
    HolidayTag[] holidayTags = getHolidayTags();
    HolidayTagCode[] tagCodes = new HolidayTagCode[holidayTags.length];
    for(int i = 0; i<holidayTags.length; i++) {
      tagCodes[i] = holidayTags[i].getHolidayTagCode();
    }
    // Sorts in the natural order of HolidayTagCode, so output does not depend on child order.
    java.util.Arrays.sort(tagCodes);
    return tagCodes;
  }

  public void setTagsArray(HolidayTagCode[] tagCodes) {
    // Duplicates in the array collapse in the set.
    setTagsFromCodes(CollectionUtil.newHashSet(tagCodes));
  }

  public HolidayTagCode[] getTagRange(){
    // Returns the full HolidayTagCode typelist as getTypeKeys(false) lists it.
    return HolidayTagCode.TYPE.get().getTypeKeys(false).toArray(new HolidayTagCode[0]);
  }

  public void safeDelete() {
    this.getBundle().remove(this);    
  }

  /**
   * Consumes the set passed in: codes already present are taken out of it, and tags whose code is
   * absent are removed. For example, existing {A, B} with requested {B, C} keeps B, removes A and
   * creates C. Callers pass a fresh set.
   */
  private void setTagsFromCodes(Set<HolidayTagCode> tagCodes){
    for (HolidayTag ht : this.getHolidayTags()){
      if (tagCodes.contains(ht.getHolidayTagCode()))
        tagCodes.remove(ht.getHolidayTagCode());
      else
        this.removeFromHolidayTags(ht);
    }
    //anything left needs to be added
    if (tagCodes.size()>0){
      EntityBundle bundle = this.getBundle();
      for (HolidayTagCode tagCode : tagCodes){
        HolidayTag ht = HolidayTag.TYPE.newInstance(bundle);
        ht.setHolidayTagCode(tagCode);
        this.addToHolidayTags(ht);
      }
    }
  }

  /**
   * Same ordering as getZoneList: case-insensitive, with null codes left out.
   */
  public String getZones() {
    return StringUtils.join(getZoneList().iterator(), STRING_LIST_DELIMITER);
  }

  public List<String> getZoneList() {
    List<String> zoneList = new ArrayList<String>();
    
    HolidayZone[] regionZones = getHolidayZones();
    for (HolidayZone rz : regionZones){
      if (rz.getCode() != null)
        zoneList.add(rz.getCode());
    }

    Collections.sort(zoneList, String.CASE_INSENSITIVE_ORDER);
    
    return zoneList;
  }

  /**
   * Counts matching rows in the database, with the code compared ignoring case. A null type or
   * code gives false, and a null country falls back to the default country.
   */
  public boolean containsZone(Country country, ZoneType zoneType, String zone) {
    if (zoneType == null || zone == null)
      return false;

    if (country == null)
      country = getDefaultCountry();

    // look for a matching zone attached to this holiday
    QueryImpl<HolidayZone> regionQuery = new QueryImpl<HolidayZone>(HolidayZone.TYPE.get());
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.HOLIDAY_PROP.get(), this, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.ZONETYPE_PROP.get(), zoneType, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.COUNTRY_PROP.get(), country, true);
    regionQuery.getPrimaryTableObject().getRestriction().compareEqualsIgnoreCase(HolidayZone.CODE_PROP.get(), zone, true);

    int results = regionQuery.getProcessor().getCount();
    return results > 0 ? true : false;
  }

  /**
   * An empty string splits to an empty array, which makes setZoneCodes(String[]) remove every
   * zone.
   */
  public void setZones(String zones) {
    String[] zoneList = StringUtils.split(zones, ZONE_DELIMITER);
    setZoneCodes(zoneList);
  }

  /**
   * Applies each entry through HolidayMap.put, that is, one compare-and-update per criteria, in
   * key-set order.
   */
  public void setZoneCodes(Map<ZoneSearchCriteria, String[]> zoneCodes) {

    for (ZoneSearchCriteria criteria : zoneCodes.keySet())
      map.put(criteria, zoneCodes.get(criteria));
  }

  /**
   * Returns the live map itself, so calls on it change this holiday's zones.
   */
  public Map<ZoneSearchCriteria, String[]> getZoneCodesInternal() {
    return map;
  }

  /**
   * Returns codes for matching available zones
   *
   * @return array of Zone codes that match the current filter. It is a
   * snapshot of current zones
   */
  public String[] getZoneCodes() {
    // Recomputed on every call from the zones whose type equals the filter's type and, if the
    // filter has a linked zone, that link to it.
    return map.get(_filterCriteria);
  }

  public ZoneSearchCriteria getFilterCriteria() {
    return _filterCriteria;
  }

  public void setFilterCriteria(ZoneSearchCriteria filterCriteria) {
    _filterCriteria = filterCriteria;
  }

  /**
   * Method is given an array of zone names to use internally.
   *
   * This sets the zones that are selected for the current filter.
   */
  public void setZoneCodes(String[] zones) {

    // an empty array or a single empty string means no zones
    if (zones.length == 0 || (zones.length == 1 && zones[0].length() == 0)) {
      //"no zones selected"
      for (HolidayZone rz : getHolidayZones())
        removeFromHolidayZones(rz);
    } else {
      // Removes the zones of the filter's type and link that are not in the array, and creates the
      // missing ones with the filter's country and type. The empty-input branch above, by
      // contrast, removes zones of every type.
      map.put(_filterCriteria, zones);
    }
  }

  public HolidayZone[] getHolidayZones(ZoneType zt) {
    ArrayList<HolidayZone> rZones = new ArrayList<HolidayZone>();
    for (HolidayZone rz : getHolidayZones()) {
      // Objects.equal matches nulls, so a null zt selects the zones that have no type.
      if (Objects.equal(rz.getZoneType(), zt))
        rZones.add(rz);
    }

    return rZones.toArray(new HolidayZone[rZones.size()]);
  }

  /**
   * Returns a query over this holiday's zones of the given type
   */
  public IQueryBeanResult getHolidayZonesQuery(ZoneType zt) {
    // Unlike getHolidayZones(zt), this runs as a database query, restricted by holiday id and zone
    // type, rather than filtering the in-memory array.
    QueryImpl q = new QueryImpl<HolidayZone>(HolidayZone.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.HOLIDAY_PROP.get(), this.getId(), true);
    q.getPrimaryTableObject().getRestriction().compareEquals(HolidayZone.ZONETYPE_PROP.get(), zt, true);

    return q.getProcessor();
  }

  /**
   * Currently always returns an empty array
   */
  public HolidayZone[] validateZones() {
    return new HolidayZone[]{};
  }

  public List<String> getZonesNotExist(Country country, ZoneType zt, String[] zoneCodes) {
    IQueryBeanResult qp = Zone.finder.findZones(country, zt, zoneCodes);
    // Equal counts are taken to mean every code exists. The list returned in that case is
    // immutable.
    if (qp.getCount() == zoneCodes.length)
      return Collections.emptyList();

    // remove all of the good zones from the list and return the bad ones
    List<String> zoneCodesList = Arrays.asList(zoneCodes);
    // List.remove drops only one exact, case-sensitive match per found zone. For example, input
    // {A, A, B} where the finder returns A and B gives [A].
    List<String> badZoneCodes = new ArrayList<String>(zoneCodesList);

    @SuppressWarnings("rawtypes")
    Iterator i = qp.iterator();
    while (i.hasNext()) {
      Zone z = (Zone) i.next();
      badZoneCodes.remove(z.getCode());
    }

    return badZoneCodes;
  }

  private Country getDefaultCountry() {
    return PLDependencies.getCommonDependencies().getDefaultCountry();
  }
  
  /**
   * Unlike getZoneList, this sorts case-sensitively and keeps every child's code.
   */
  public String[] getZonesArray() {
    HolidayZone[] holidayZones = getHolidayZones();
    String[] zoneCodes = new String[holidayZones.length];
    for(int i = 0; i<holidayZones.length; i++) {
      HolidayZone holidayZone = holidayZones[i];
      zoneCodes[i] = holidayZone.getCode();
    }
    java.util.Arrays.sort(zoneCodes);
    return zoneCodes;
  }
  
  /**
   * Copies into a new set, because the Set overload consumes its argument.
   */
  public void setZonesFromCodes(String[] zoneCodes) {
    Set<String> codes = new HashSet<String>();
    for (String value: zoneCodes)
      codes.add(value);
    setZonesFromCodes(codes);
  }

  /**
   * Works like setTagsFromCodes, but the codes are serialized ZoneKey strings carrying country and
   * type, not bare zone codes. Leftovers are parsed back into these three parts and added through
   * addToHolidayZones, which clears the all-zones flag.
   */
  public void setZonesFromCodes(Set<String> zoneCodes){
    for (HolidayZone existingHolidayZone : getHolidayZones()){
      // convert from zone codes to serialized representation to compare
      String zoneKeyOfExistingHolidayZone = ZoneKey.serialize(existingHolidayZone);
      if (zoneCodes.contains(zoneKeyOfExistingHolidayZone))
        zoneCodes.remove(zoneKeyOfExistingHolidayZone);
      else
        removeFromHolidayZones(existingHolidayZone);
    }

    //anything left needs to be added
    if (zoneCodes.size() > 0){
      EntityBundle bundle = this.getBundle();
      for (String zoneCode : zoneCodes){
        ZoneKey zoneKey = new ZoneKey(zoneCode);
        HolidayZone holidayZone = HolidayZone.TYPE.newInstance(bundle);
        holidayZone.setCode(zoneKey.getZoneCode());
        holidayZone.setCountry(Country.getTypeKey(zoneKey.getCountryCode()));
        holidayZone.setZoneType(ZoneType.getTypeKey(zoneKey.getZoneTypeCode()));
        this.addToHolidayZones(holidayZone);
      }
    }
  }

  /**
   * Removes the zones whose code is null or empty, for example ones left by blank input.
   */
  public void removeNullZones() {
    HolidayZone[] regionZones = getHolidayZones();
    for (HolidayZone rz : regionZones){
      if(rz.getCode() == null || "".equals(rz.getCode()))
        removeFromHolidayZones(rz);
    }

  }
}
