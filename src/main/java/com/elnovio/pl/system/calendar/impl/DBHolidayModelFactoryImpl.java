/*
 * Each factory method reads every Holiday row, keeps those that pass its filter and builds a
 * DateHolidayModel from their occurrence dates. The zone and address filters require the general
 * tag, while the tag-code filter accepts any holiday carrying the given tag regardless of zone.
 */
package com.elnovio.pl.system.calendar.impl;

import com.elnovio.pl.system.calendar.HolidayModel;
import com.elnovio.pl.system.calendar.HolidayModelFactory;

import entity.Address;
import entity.Holiday;
import entity.Zone;

import gw.api.database.Queries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import typekey.HolidayTagCode;

/**
 * Builds holiday models from the Holiday rows of the database. A holiday counts for a zone or an
 * address if it carries the general tag and applies to all zones or to that zone (for an address:
 * to one of the zones the address lies in).
 */
public class DBHolidayModelFactoryImpl implements HolidayModelFactory {

    /**
     * The occurrence date is read by this field name and cast to Date.
     */
    private static final String OCCURRENCE_DATE = "OccurrenceDate";

    public HolidayModel createForZone(Zone zone) {
        List<Date> dates = new ArrayList<Date>();
        for (Holiday holiday : Queries.createQuery(Holiday.TYPE).select()) {
            if (hasTag(holiday, HolidayTagCode.TC_GENERAL)
                && (holiday.isAppliesToAllZones()
                    || zone != null && holiday.containsZone(zone.getCountry(), zone.getZoneType(), zone.getCode()))) {
                dates.add((Date) holiday.getFieldValue(OCCURRENCE_DATE));
            }
        }
        return new DateHolidayModel(dates);
    }

    public HolidayModel createForAddress(Address address) {
        // Resolved once before the loop; an empty list leaves only holidays that apply to all
        // zones.
        List<AddressZones.ZoneRef> zones = AddressZones.getZones(address);
        List<Date> dates = new ArrayList<Date>();
        for (Holiday holiday : Queries.createQuery(Holiday.TYPE).select()) {
            if (hasTag(holiday, HolidayTagCode.TC_GENERAL) && (holiday.isAppliesToAllZones() || containsAny(holiday, zones))) {
                dates.add((Date) holiday.getFieldValue(OCCURRENCE_DATE));
            }
        }
        return new DateHolidayModel(dates);
    }

    public HolidayModel createForHolidayTagCode(HolidayTagCode tagCode) {
        List<Date> dates = new ArrayList<Date>();
        for (Holiday holiday : Queries.createQuery(Holiday.TYPE).select()) {
            if (hasTag(holiday, tagCode)) {
                dates.add((Date) holiday.getFieldValue(OCCURRENCE_DATE));
            }
        }
        return new DateHolidayModel(dates);
    }

    private static boolean hasTag(Holiday holiday, HolidayTagCode tagCode) {
        // contains compares the given tag with each entry of the holiday's tag array by equals.
        return Arrays.asList(holiday.getTagsArray()).contains(tagCode);
    }

    private static boolean containsAny(Holiday holiday, List<AddressZones.ZoneRef> zones) {
        // Returns true on the first zone the holiday contains, so any one of the address's zones
        // is enough.
        for (AddressZones.ZoneRef zone : zones) {
            if (holiday.containsZone(zone.country, zone.zoneType, zone.code)) {
                return true;
            }
        }
        return false;
    }
}
