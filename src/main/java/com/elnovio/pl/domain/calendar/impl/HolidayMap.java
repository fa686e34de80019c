package com.elnovio.pl.domain.calendar.impl;

import com.google.common.base.Objects;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Holiday;
import entity.HolidayZone;
import entity.Zone;

import gw.api.admin.ZoneSearchCriteria;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The zone codes are not held in the HashMap itself. get and put read and write the holiday's
 * HolidayZone links, so inherited size, keySet and containsKey see an empty map.
 */
public class HolidayMap extends HashMap<ZoneSearchCriteria, String[]> implements Map<ZoneSearchCriteria, String[]> {
  Holiday region = null;

  public HolidayMap(Holiday region) {
    super();

    // set the region
    this.region = region;
  }

  /**
   * This overloads get rather than overriding get(Object). A call through a plain Map reference
   * reaches HashMap.get and returns null. Country is not compared, only zone type and the optional
   * linked zone.
   */
  public String[] get(ZoneSearchCriteria criteria) {
    // validate the zone search criteria
    criteria.validate();

    // loop through holiday zones and return the ones that match the criteria
    HolidayZone[] regionZones = region.getHolidayZones();
    Zone filter = criteria.getLinkedZone();
    List<String> filteredZones = new ArrayList<String>();
    for (HolidayZone rz : regionZones) {
      // check if the zone type matches and if there is a filter, if the zone does not have the filter as an ancestor, skip to the next
      if (Objects.equal(rz.getZoneType(), criteria.getZoneType()) && (filter == null || InternalMethods.asZoneInternal(filter).hasLink(InternalMethods.asHolidayZoneInternal(rz).getZone()))) {
        // add zone to result
        filteredZones.add(rz.getCode());
      }
    }

    // create an array and send it back
    return filteredZones.toArray(new String[filteredZones.size()]);
  }

  /**
   * Always returns null. Links in the criteria's scope whose code is not in zones are removed,
   * matching ones are kept, and new codes are added with the criteria's country and type.
   */
  @Override
  public String[] put(ZoneSearchCriteria criteria, String[] zones) {
    // validate the zone search criteria
    criteria.validate();

    // remove the holiday zones from the entity, first
    List<String> newZones = removeHolidayZones(criteria, zones);

    // add the zones that aren't there
    Bundle b = region.getBundle();
    for (String zone : newZones) {
      // add to the bundle a new holiday zone entity
      HolidayZone rz = (HolidayZone) b.newBeanInstance(HolidayZone.TYPE.get());

      // set the zone information in the holiday zone
      rz.setCode(zone);
      rz.setCountry(criteria.getCountry());
      rz.setZoneType(criteria.getZoneType());

      // add to holiday zone the holiday
      region.addToHolidayZones(rz);
    }

    return null;
  }

  private List<String> removeHolidayZones(ZoneSearchCriteria criteria, String[] zones) {
    // loop through holiday zones and remove the ones that do not match the criteria or are not part of the submitted zones

    // if there are zones submitted add them to a list to compare against

    Zone filter = criteria.getLinkedZone();
    // A null zones array leaves this empty, so every link in scope is removed. The immutable empty
    // list is never modified, because size() == 0 short-circuits the remove.
    List<String> zonesList = Collections.emptyList();
    if (zones != null) {
      zonesList = new ArrayList<String>(Arrays.asList(zones));
    }

    // loop through the zones and delete the ones that don't match
    for (HolidayZone rz : region.getHolidayZones()) {
      // check if the zone type matches and if there is a filter, if the zone does not have the filter as an ancestor, skip to the next
      if (Objects.equal(rz.getZoneType(), criteria.getZoneType()) && (filter == null || InternalMethods.asZoneInternal(filter).hasLink(InternalMethods.asHolidayZoneInternal(rz).getZone()))) {
        // check if the zones list has any items in it and if this code doesn't match any items in it
        if (zonesList.size() == 0 || !zonesList.remove(rz.getCode())) {
          region.removeFromHolidayZones(rz);
        }
      }
    }

    // send back the zonesList
    return zonesList;
  }
}
