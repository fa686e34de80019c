/*
 * Backs a business-week zone entity that ties a zone code, country and zone type to one business
 * week, with every accessor delegating to the inherited proxy storage keyed by the property
 * constants of BusinessWeekZoneStubI.
 */
package com.elnovio.pl.domain.calendar.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.calendar.BusinessWeek;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.typelist.tl.Country;

public abstract class BusinessWeekZoneStub extends AbstractVersionableBeanProxy implements BusinessWeekZoneStubI {
    @Override
    public Key getBusinessWeekID() {
        // Reads the BusinessWeek link with the one-argument getFieldValue and casts the result to
        // Key, returning the stored reference; getBusinessWeek below reads the same property but
        // passes true and casts to BusinessWeek instead.
        return (Key) getFieldValue(BUSINESSWEEK_PROP.get());
    }

    @Override
    public BusinessWeek getBusinessWeek() {
        return (BusinessWeek) getFieldValue(BUSINESSWEEK_PROP.get(), true);
    }

    @Override
    public void setBusinessWeek(BusinessWeek v) {
        setFieldValue(BUSINESSWEEK_PROP.get(), v, true);
    }

    @Override
    public String getCode() {
        return (String) getFieldValueForCodegen(CODE_PROP.get());
    }

    @Override
    public void setCode(String v) {
        setFieldValueForCodegen(CODE_PROP.get(), v);
    }

    @Override
    public Country getCountry() {
        return (Country) getFieldValueForCodegen(COUNTRY_PROP.get());
    }

    @Override
    public void setCountry(Country v) {
        setFieldValueForCodegen(COUNTRY_PROP.get(), v);
    }

    @Override
    public Integer getLoadCommandID() {
        return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
    }

    public void setLoadCommandID(Integer v) {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), v);
    }

    @Override
    public ZoneType getZoneType() {
        return (ZoneType) getFieldValueForCodegen(ZONETYPE_PROP.get());
    }

    @Override
    public void setZoneType(ZoneType v) {
        setFieldValueForCodegen(ZONETYPE_PROP.get(), v);
    }
}
