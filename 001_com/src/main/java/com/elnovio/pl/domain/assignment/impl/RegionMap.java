package com.elnovio.pl.domain.assignment.impl;

import com.google.common.base.Objects;
import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.pl.domain.assignment.RegionZone;
import com.elnovio.pl.domain.geodata.zone.Zone;

import gw.api.admin.ZoneSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents the RegionZones of a region as a map from zone search criteria to zone codes, for use by the UI.
 */
public class RegionMap extends HashMap<ZoneSearchCriteria, String[]> implements Map<ZoneSearchCriteria, String[]>
{
    RegionImpl region;

    public RegionMap(RegionImpl region)
    {
        this.region = region;
    }

    /**
     * Computed from the region's RegionZones on every call. Entries stored in the HashMap itself
     * are never read.
     */
    public String[] get(ZoneSearchCriteria criteria)
    {
        // Validation runs before the zones are read.
        criteria.validate();
        RegionZone[] regionZones = this.region.getRegionZones();

        List<String> filteredZones = new ArrayList<String>();
        // If a linked zone is set, only RegionZones whose zone it links to are returned.
        Zone filter = criteria.getLinkedZone();

        for (RegionZone rz : regionZones) {
          // Match by zone type
          if (Objects.equal(rz.getZoneType(), criteria.getZoneType()))
          {
            // Exclude it if we're filtering and it doesn't overlap the region
            if( filter == null || filter.hasLink(rz.getZone()) )
              filteredZones.add(rz.getCode());
          }
        }

        return filteredZones.toArray(new String[filteredZones.size()]);
    }

    @Override
    public String[] put( ZoneSearchCriteria criteria, String[] zones )
    {
        // Validated before anything is removed or created.
        criteria.validate();

        // Remove the RegionZones, but save the ones we still need to add
        List<String> newZones = this.removeRegionZones( criteria, zones );

        EntityBundle bundle = this.region.getBundle();

        for (String zone : newZones)
        {
            // The new RegionZone is created in the region's bundle and takes its country and zone
            // type from the criteria.
            RegionZone rz = (RegionZone) bundle.newBeanInstance( RegionZone.TYPE.get() );
            rz.setCode(zone);
            rz.setCountry(criteria.getCountry());
            rz.setZoneType(criteria.getZoneType());
            this.region.addToRegionZones(rz);
        }

        // Always returns null rather than the previous value, so this map isn't a Java-compatible mapping
        return null;
    }
    
    /** Remove the RegionZones matching the given criteria whose codes are not in the given zones.
     *
     * @return A list of the zone codes that have no RegionZone yet
     */
    private List<String> removeRegionZones( ZoneSearchCriteria criteria, String[] zones )
    {
        Zone filter = criteria.getLinkedZone();

        // Null zones means every matching RegionZone is removed. The immutable empty list is
        // guarded by the size check below.
        List<String> zonesList = Collections.emptyList();
        if( zones != null )
            zonesList = new ArrayList<String>( Arrays.asList( zones ) );

        // Only RegionZones of the criteria's type that pass the linked-zone filter are touched.
        // All others are kept.
        for (RegionZone rz : region.getRegionZones()) {
          if (Objects.equal(rz.getZoneType(), criteria.getZoneType()) )
            if( filter == null || filter.hasLink(rz.getZone()) )
              // Short-circuit so the empty list is never modified
              if( zonesList.size() != 0 && zonesList.remove(rz.getCode()) )
                {} // If the zone list is nonzero and we successfully removed the zone, do nothing
                   // We need to empty the zone list anyway to prevent RegionZones from being re-added 
              else
                region.removeFromRegionZones(rz);
        }

        // Example: existing A and B, zones B and C. A is removed and [C] is returned. A duplicate
        // code in zones leaves one copy to be added.
        return zonesList;
    }
}
