/*
 * Collects, for an address, one zone reference per zone type its country defines, in the
 * definition's granularity order, skipping zone types whose address expression is missing or
 * yields no code. The weekday and holiday factories walk this list, so its order decides which
 * business week wins for an address.
 */
package com.elnovio.pl.system.calendar.impl;

import com.elnovio.pl.domain.geodata.zone.CountryZonesDefinition;
import com.elnovio.pl.domain.geodata.zone.config.AddressExpression;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Address;

import java.util.ArrayList;
import java.util.List;

import typekey.Country;
import typekey.ZoneType;

/**
 * The zones an address lies in, from the zone configuration of its country, finest zone type
 * first.
 */
class AddressZones {

    /**
     * Country, zone type and code together name one zone; the factories pass them unchanged to
     * containsZone.
     */
    static class ZoneRef {
        final Country country;
        final ZoneType zoneType;
        final String code;

        ZoneRef(Country country, ZoneType zoneType, String code) {
            this.country = country;
            this.zoneType = zoneType;
            this.code = code;
        }
    }

    private AddressZones() {
    }

    static List<ZoneRef> getZones(Address address) {
        List<ZoneRef> zones = new ArrayList<ZoneRef>();
        Country country = address.getCountry();
        // A null country or a country without a zone definition gives an empty list, leaving the
        // factories to their all-zones fallbacks.
        CountryZonesDefinition definition = country == null ? null : PLDependencies.getZoneConfiguration().getCountryZonesDefinition(country);
        if (definition != null) {
            for (ZoneType zoneType : definition.getZoneTypesOrderedByGranularity()) {
                AddressExpression expression = definition.getAddressZoneValueExpression(zoneType);
                String code = expression == null ? null : expression.getValue(address);
                if (code != null) {
                    zones.add(new ZoneRef(country, zoneType, code));
                }
            }
        }
        return zones;
    }
}
