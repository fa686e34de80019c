package com.elnovio.pl.domain.assignment.gen;

import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;

/**
 * Stores and returns the country, zone string and zone type of a region match criterion through
 * getFieldValueForCodegen and setFieldValueForCodegen, using the property caches from
 * RegionMatchCriteriaStubI. Each getter casts the stored object to its declared type, so a value
 * of another type under that property raises ClassCastException. The setters pass values through
 * without checks here, null included.
 */
public abstract class RegionMatchCriteriaStub extends AbstractVersionableBeanProxy implements RegionMatchCriteriaStubI {
    @Override
    public Country getCountry() {
        return (Country) getFieldValueForCodegen(COUNTRY_PROP.get());
    }

    @Override
    public void setCountry(Country value) {
        setFieldValueForCodegen(COUNTRY_PROP.get(), value);
    }

    @Override
    public String getZone() {
        return (String) getFieldValueForCodegen(ZONE_PROP.get());
    }

    @Override
    public void setZone(String value) {
        setFieldValueForCodegen(ZONE_PROP.get(), value);
    }

    @Override
    public ZoneType getZoneType() {
        return (ZoneType) getFieldValueForCodegen(ZONETYPE_PROP.get());
    }

    @Override
    public void setZoneType(ZoneType value) {
        setFieldValueForCodegen(ZONETYPE_PROP.get(), value);
    }
}
