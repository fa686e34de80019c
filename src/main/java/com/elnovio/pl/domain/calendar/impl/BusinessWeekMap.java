package com.elnovio.pl.domain.calendar.impl;

import com.google.common.base.Objects;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.BusinessWeek;
import entity.BusinessWeekZone;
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
 * A map view over a business week's zones. get and put read and write the zones that match a
 * criteria instead of keeping entries in the inherited HashMap.
 */
public class BusinessWeekMap extends HashMap<ZoneSearchCriteria,String[]> implements Map<ZoneSearchCriteria, String[]> {

      /**
       * the BusinessWeek array to set the data to
       */
      BusinessWeek region;

      public BusinessWeekMap( BusinessWeek region ) {
        super();
        this.region = region;
      }

      /**
       * this method gets the new codes string array
       *
       * @param criteria the filter to apply
       * @return <code>String</code> array
       */
      public String[] get( ZoneSearchCriteria criteria )
      {
        criteria.validate();

        // get the current set of region zones
        BusinessWeekZone[] regionZones = region.getBusinessWeekZones();

        // set the linked filter in another structure
        Zone filter = criteria.getLinkedZone();

        List<String> filteredZones = new ArrayList<String>();
        // A zone matches when its type and country equal the criteria's, compared null-safely. If
        // the criteria names a linked zone, that zone must also link to it.
        for( BusinessWeekZone rz : regionZones )
        {
          // see if this zone is in the type, country and linked status
          if( Objects.equal( rz.getZoneType(), criteria.getZoneType() ) &&
              Objects.equal( rz.getCountry(), criteria.getCountry() ) &&
              ( ( filter == null ) || ( InternalMethods.asZoneInternal( filter ).hasLink( InternalMethods.asBusinessWeekZoneInternal(rz).getZone() ) ) ) )
          {
            // add this zone to the the set of zones
            filteredZones.add( rz.getCode() );
          }
        }

        // return the filtered list
        return filteredZones.toArray( new String[ filteredZones.size() ] );
      }

      /**
       * this method sets the zones of the business week using the new zone code data
       *
       * @param criteria the criteria
       * @param zones     the zones data
       * @return <code>String[]</code>
       */
      public String[] put( ZoneSearchCriteria criteria, String[] zones )
      {
        // This put always returns null, unlike Map.put, which returns the prior value.
        criteria.validate();

        // remove the old unknown zones and extract remaining new zones

        List<String> newZones = removeBusinessWeekZones( criteria, zones );

        // Get the Bundle being used on the region
        Bundle bundle = region.getBundle();

        // the remaining set of unknown items could be added
        // add the new set of items to the region zone list
        for( String zone : newZones )
        {
          // Each new zone takes its country and zone type from the criteria.
          BusinessWeekZone rz = (BusinessWeekZone)bundle.newBeanInstance( BusinessWeekZone.TYPE.get() );
          rz.setCode( zone );
          rz.setCountry( criteria.getCountry() );
          rz.setZoneType( criteria.getZoneType() );
          region.addToBusinessWeekZones( rz );
        }

        // return null, as put is void and not a get
        return null;
      }

      /**
       * this method removes the BusinessWeekZones that are not in the newly sent array, and returns a list
       * of the remaining zones.
       *
       * @param criteria the criteria
       * @param zones     the zones
       * @return <code>List</code> of strings
       */
      private List<String> removeBusinessWeekZones( ZoneSearchCriteria criteria, String[] zones )
      {
        // set the linked filter
        Zone filter = criteria.getLinkedZone();

        // create a list of zones to return This is the set of zones that we could have added
        List<String> zonesList = Collections.emptyList();
        // With null or empty zones, every matching zone is removed.
        if( zones != null )
        {
          // zone list is all the zones in the set of objects (array)
          zonesList = new ArrayList<String>(Arrays.asList( zones ) );
        }

        // now remove all the business week zones that are not in this set - the set now has
        // data to be added later
        for( BusinessWeekZone rz : region.getBusinessWeekZones() )
        {
          // see if this zone is in the type, the country *and* the linked status
          if( Objects.equal( rz.getZoneType(), criteria.getZoneType() ) &&
              Objects.equal( rz.getCountry(), criteria.getCountry() ) &&
              ( ( filter == null ) || ( InternalMethods.asZoneInternal( filter ).hasLink( InternalMethods.asBusinessWeekZoneInternal(rz).getZone() ) ) ) )
          {
            // remove from zoneList and delete if necessary
            if( ( ( zonesList.size() == 0 ) ) || ( !zonesList.remove( rz.getCode() ) ) )
            {
              // delete unknown unique zones
              region.removeFromBusinessWeekZones( rz );
            }
          }
        }
        return zonesList;
      }
    }
