package com.elnovio.pl.domain.calendar.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.calendar.HolidayZone;
import com.elnovio.pl.domain.geodata.zone.Zone;

import gw.api.admin.ZoneSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map view whose get and put read and rewrite the holiday's HolidayZone rows; the inherited
 * HashMap storage stays unused by these overrides.
 */
@SuppressWarnings("serial")
public class HolidayMap extends HashMap<ZoneSearchCriteria, String[]> implements Map<ZoneSearchCriteria, String[]> {
    
  HolidayImpl region;

  public HolidayMap(HolidayImpl holiday) {
    region = holiday;
  }

  /**
   * Returns codes of zones with the criteria's type and, if a linked zone is set, linked to it, in
   * the holiday's zone order.
   */
  public String[] get(ZoneSearchCriteria criteria) {

    criteria.validate();

    HolidayZone[] regionZones = region.getHolidayZones();

    Zone filter = criteria.getLinkedZone();
    List<String> filteredZones = new ArrayList<String>();

    // Add the zone to the list if isn't being filtered out by type or link
    for (HolidayZone rz : regionZones)
      if (Objects.equal(rz.getZoneType(), criteria.getZoneType()))
        if (filter == null || filter.hasLink(rz.getZone()))
          filteredZones.add(rz.getCode());

    return filteredZones.toArray(new String[filteredZones.size()]);
  }

  /**
   * Replaces the matching zones with the given codes; always returns null rather than a previous
   * value.
   */
  public String[] put(ZoneSearchCriteria criteria, String[] zones) {

    criteria.validate();

    // remove any zones that match
    List<String> newZones = removeHolidayZones(criteria, zones);

    // add any zones still left in the list that didn't match existing ones
    EntityBundle bundle = region.getBundle();
    for (String zone : newZones) {
      HolidayZone rz = (HolidayZone) bundle.newBeanInstance(HolidayZone.TYPE.get());
      rz.setCode(zone);
      rz.setCountry(criteria.getCountry());
      rz.setZoneType(criteria.getZoneType());
      region.addToHolidayZones(rz);
    }    
    return null;
  }

  /**
   * Removes the current HolidayZones matching the criteria that are not among the incoming zones
   *
   * @param zones the incoming zone codes, without zone type info
   * @return the zones that didn't match so they can be added
   */
  private List<String> removeHolidayZones(ZoneSearchCriteria criteria, String[] zones) {
    // A null array means remove every matching zone. Each incoming code keeps one matching zone.
    // Example: existing A, B and incoming [B, C] removes A, keeps B and returns [C].
    Zone filter = criteria.getLinkedZone();
    List<String> zonesList = Collections.emptyList();
    if (zones != null)
      zonesList = new ArrayList<String>(Arrays.asList(zones));
    
    for (HolidayZone rz : region.getHolidayZones()) {
      if (Objects.equal(rz.getZoneType(), criteria.getZoneType())) {
        if (filter == null || filter.hasLink(rz.getZone())) {
          if (zonesList.size() == 0 || !zonesList.remove(rz.getCode()))
            region.removeFromHolidayZones(rz);
        }
      }
    }

   
    return zonesList;
  }

}
