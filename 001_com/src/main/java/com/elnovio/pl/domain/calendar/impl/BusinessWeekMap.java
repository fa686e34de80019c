package com.elnovio.pl.domain.calendar.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.calendar.BusinessWeekZone;
import com.elnovio.pl.domain.geodata.zone.Zone;

import gw.api.admin.ZoneSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map view of a business week's zones, keyed by zone search criteria and
 * backed by the business week's BusinessWeekZone entries.
 */
public class BusinessWeekMap extends HashMap<ZoneSearchCriteria, String[]> implements Map<ZoneSearchCriteria, String[]> {

  /**
   * Business week whose zone entries this map reads and changes.
   */
  BusinessWeekImpl region;

  public BusinessWeekMap(BusinessWeekImpl region) {
    this.region = region;
  }

  /**
   * Utilized to get all zone codes of the criteria's zone type that are linked to the zone in the criteria.
   */
  public String[] get(ZoneSearchCriteria criteria) {
    // Works only through a BusinessWeekMap reference; a Map reference reaches the inherited
    // get(Object). Zones come from the entries of the criteria's type. A null linked zone matches
    // every zone of that type.
    criteria.validate();

    BusinessWeekZone[] regionZones = region.getBusinessWeekZones();
    Zone filter = criteria.getLinkedZone();
    List<String> filteredZones = new ArrayList<>();
    for (BusinessWeekZone rz : regionZones) {
      if (Objects.equal(rz.getZoneType(), criteria.getZoneType())
          && Objects.equal(rz.getCountry(), criteria.getCountry())) {
        if ((filter == null) || filter.hasLink(rz.getZone())) {
          filteredZones.add(rz.getCode());
        }
      }
    }
    return filteredZones.toArray(new String[filteredZones.size()]);
  }

  /**
   * Utilized to put all zones in the zones array input, if it doesn't already exist linked to the respective zone in the criteria.
   * Zones matching the criteria that are not in the array are removed.
   */
  @Override
  public String[] put(ZoneSearchCriteria criteria, String[] zones) {
    criteria.validate();
    // Removal runs first, so codes that already exist are kept, not created again.
    List<String> newZones = removeBusinessWeekZones(criteria, zones);
    EntityBundle bundle = region.getBundle();
    for (String zone : newZones) {
      BusinessWeekZone rz = (BusinessWeekZone) bundle.newBeanInstance(BusinessWeekZone.TYPE.get());
      rz.setCode(zone);
      // New entries take their country and zone type from the criteria.
      rz.setCountry(criteria.getCountry());
      rz.setZoneType(criteria.getZoneType());
      region.addToBusinessWeekZones(rz);
    }
    // Always returns null and never stores the entry in the HashMap itself.
    return null;
  }

  /**
   * Removes the zones matching the criteria whose codes are not in the given array, keeping those that are.
   * <p/>
   * Returns the codes of the original array, except those that already existed.
   */
  private List<String> removeBusinessWeekZones(ZoneSearchCriteria criteria, String[] zones) {
    Zone filter = criteria.getLinkedZone();
    // With null zones the list stays empty and immutable. The size check short-circuits, so remove
    // is never called on it and every matching zone is removed.
    List<String> zonesList = Collections.emptyList();

    if (zones != null) {
      zonesList = new ArrayList<>(Arrays.asList(zones));
    }

    for (BusinessWeekZone rz : region.getBusinessWeekZones()) {
      if (Objects.equal(rz.getZoneType(), criteria.getZoneType())
          && Objects.equal(rz.getCountry(), criteria.getCountry())) {
        if ((filter == null) || filter.hasLink(rz.getZone())) {
          // remove takes one occurrence. For input [A, A] with A present, one A is kept and the
          // other A is created again.
          if ((zonesList.size() == 0) || !zonesList.remove(rz.getCode())) {
            region.removeFromBusinessWeekZones(rz);
          }
        }
      }
    }
    // Codes that are left over are the ones with no existing entry.
    return zonesList;
  }

}
