/*
 * Declares the domain methods a business week entity exposes to Gosu. They cover validation, zone
 * accessors in several forms (list, string, code array, and search criteria), a zone membership
 * check, and lookups of its BusinessWeekZone rows by zone type, both as an array and as a query
 * result.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;
import com.elnovio.pl.persistence.codegen.annotation.OverridesAccessor;

import entity.BusinessWeekZone;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.util.List;

import typekey.Country;
import typekey.ZoneType;

@EntityInterface(InterfaceVisibility.DOMAIN)
@PublishInGosu
public interface BusinessWeekPublicMethods {
    /**
     * Each validate method returns a String. They cover the name, the business day demarcation,
     * each weekday's start and end times, and the rule that only one business week applies to all
     * zones.
     */
    String validateName();

    String validateBusinessDayDemarcation();

    String validateSundayStartAndEndTimes();

    String validateMondayStartAndEndTimes();

    String validateTuesdayStartAndEndTimes();

    String validateWednesdayStartAndEndTimes();

    String validateThursdayStartAndEndTimes();

    String validateFridayStartAndEndTimes();

    String validateSaturdayStartAndEndTimes();

    String validateOnlyOneBusinessWeekAppliesToAll();

    List getZoneList();

    String getZones();

    void setZones(String zones);

    ZoneSearchCriteria getFilterCriteria();

    void setFilterCriteria(ZoneSearchCriteria filterCriteria);

    void setZoneCodes(String[] zoneCodes);

    String[] getZoneCodes();

    boolean containsZone(Country country, ZoneType zoneType, String zoneCode);

    void removeNullZones();

    BusinessWeekZone[] getBusinessWeekZones(ZoneType zoneType);

    IQueryBeanResult<BusinessWeekZone> getBusinessWeekZonesQuery(ZoneType zoneType);

    @OverridesAccessor
    void addToBusinessWeekZones(BusinessWeekZone businessWeekZone);

    @OverridesAccessor
    void setAppliesToAllZones(Boolean value);
}
