package com.elnovio.pl.system.calendar;

import com.elnovio.pl.system.dependency.Startable;

import entity.Address;
import entity.Zone;

import java.util.Date;

import typekey.Country;
import typekey.HolidayTagCode;
import typekey.ZoneType;

/**
 * Defines methods to compute business days and determine open periods.
 *
 */
public interface BusinessCalendar extends Startable {

    /**
     * Returns a business calendar worker using a null zone (i.e., the
     * default values.)
     *
     * @return the business calendar worker
     */
    public BusinessCalendarWorker getWorker();

    /**
     * Returns a business calendar worker using the specified zone.
     * Either the provided zone may be null, or all values within the zone
     * may be null. Either indicates the default country values.
     *
     * @param zone the zone
     *
     * @return the business calendar worker
     */
    public BusinessCalendarWorker getWorker(Zone zone);

    /**
     * Returns a business calendar worker using the details of the specified address.
     * A null address will be processed as if an address with all null fields were
     * specified: i.e. it will use the default country values.
     *
     * @param address the address
     *
     * @return the business calendar worker
     */
    public BusinessCalendarWorker getWorker(Address address);

    /**
     * Returns a business Calendar Worker using the HolidayTagCode and the naming used
     * to find the associated {@link #getWeekdayModel(Object) weekday model}.
     *
     * @param tagCode the holiday tag code
     * @param weekdayNaming the thing acceptable to #getWeekdayModel
     *
     * @return the business calendar worker
     */
    public BusinessCalendarWorker getWorker(HolidayTagCode tagCode, Object weekdayNaming);

    /**
     * Returns the factory used to create {@link HolidayModel HolidayModels} throughout
     * the business calendar.
     *
     * @return the factory
     */
    public HolidayModelFactory getHolidayModelFactory();

    /**
     * Returns the weekday model to use for this object. This may be either a zone, an
     * address we need to extract the zone from, or null for the default model.
     *
     * @param obj a zone, an address, or null
     *
     * @return the best weekday model possible, given the input.
     * @throws IllegalArgumentException if the input is not a zone, an address or null.
     */
    public WeekdayModel getWeekdayModel(Object obj);

    /**
     * Returns the set of zones that match the zone type and codes within the optional country.
     *
     * @param zoneType the zone type, must be not be null
     * @param codes the zone codes, must not be null
     * @param country the country or null to search all countries
     *
     * @return the list of zones, may be empty
     */
    public Zone[] findZones(ZoneType zoneType, String[] codes, Country country);
    
    /**
     * Compare the time-of-day of two Date values, taking into account daylight-savings-time 
     * offsets, etc.
     * 
     * @param d1 the first date
     * @param d2 the second date
     * @return a negative integer, zero, or a positive integer as the first argument is less 
     *    than, equal to, or greater than the second.
     */
    public int compareTimeOfDay(Date d1, Date d2);

}
