/*
 * Declares the domain methods a holiday entity exposes to Gosu. Tags can be read and written as a
 * string or as a HolidayTagCode array, and getTagRange returns an array of tag codes. Zones are
 * handled through list, string, code and filter-criteria accessors, plus a membership check and
 * HolidayZone lookups by zone type.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.HolidayZone;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.util.List;

import typekey.Country;
import typekey.HolidayTagCode;
import typekey.ZoneType;

@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface HolidayPublicMethods {
    String getTagsString();

    void setTagsString(String tagsString);

    HolidayTagCode[] getTagsArray();

    void setTagsArray(HolidayTagCode[] value);

    HolidayTagCode[] getTagRange();

    List getZoneList();

    String getZones();

    void setZones(String zones);

    ZoneSearchCriteria getFilterCriteria();

    void setFilterCriteria(ZoneSearchCriteria filterCriteria);

    void setZoneCodes(String[] zoneCodes);

    String[] getZoneCodes();

    boolean containsZone(Country country, ZoneType zoneType, String zoneCode);

    HolidayZone[] getHolidayZones(ZoneType zoneType);

    IQueryBeanResult<HolidayZone> getHolidayZonesQuery(ZoneType zoneType);

    void removeNullZones();

    @OverridesAccessor
    void setAppliesToAllZones(Boolean value);

    @OverridesAccessor
    void addToHolidayZones(HolidayZone holidayZone);
}
