package com.elnovio.pl.system.calendar.impl;

import com.elnovio.pl.system.calendar.WeekdayModel;
import com.elnovio.pl.system.calendar.WeekdayModelFactory;

import entity.Address;
import entity.BusinessWeek;
import entity.Zone;

import gw.api.database.Queries;

/**
 * Builds weekday models from the BusinessWeek rows of the database: the business week of a zone
 * (for an address: of the finest of its zones that has one), else the business week that applies
 * to all zones.
 */
public class DBWeekdayModelFactoryImpl implements WeekdayModelFactory {

    public WeekdayModel createForZone(Zone zone) {
        if (zone != null) {
            for (BusinessWeek businessWeek : Queries.createQuery(BusinessWeek.TYPE).select()) {
                if (businessWeek.containsZone(zone.getCountry(), zone.getZoneType(), zone.getCode())) {
                    return new BusinessWeekWeekdayModel(businessWeek);
                }
            }
        }
        return createDefault();
    }

    public WeekdayModel createForAddress(Address address) {
        for (AddressZones.ZoneRef zone : AddressZones.getZones(address)) {
            for (BusinessWeek businessWeek : Queries.createQuery(BusinessWeek.TYPE).select()) {
                if (businessWeek.containsZone(zone.country, zone.zoneType, zone.code)) {
                    return new BusinessWeekWeekdayModel(businessWeek);
                }
            }
        }
        return createDefault();
    }

    public WeekdayModel createDefault() {
        for (BusinessWeek businessWeek : Queries.createQuery(BusinessWeek.TYPE).select()) {
            if (businessWeek.isAppliesToAllZones()) {
                return new BusinessWeekWeekdayModel(businessWeek);
            }
        }
        throw new IllegalStateException("No business week applies to all zones");
    }
}
