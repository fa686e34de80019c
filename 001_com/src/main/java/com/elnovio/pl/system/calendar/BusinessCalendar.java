package com.elnovio.pl.system.calendar;

import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.typelist.tl.Country;

import java.util.Date;

/**
 * Interface for the component that provides business calendar functionality that
 * accounts for business hours, weekdays, and holidays.
 *
 * The weekday information used is based on a source zone. Use {@link #findZones(com.elnovio.pl.domain.geodata.zone.tl.ZoneType, String[], com.elnovio.pl.system.typelist.tl.Country)}
 * to query the zone you need. The weekday model for the zone is returned from {@link #getWeekdayModel(Object)}
 *
 * Where there is no source zone then the default weekday model is used.
 */
public interface BusinessCalendar extends Startable
{

  /**
   * @return a worker for the general holiday tag code and the default weekday model
   */
  BusinessCalendarWorker getWorker();

  /**
   * The same zone supplies both the holiday model and the weekday model.
   */
  BusinessCalendarWorker getWorker( Zone zone );

  /**
   * Null means an address with no country. A non-null address is copied first, so the caller's
   * bean is never changed.
   */
  BusinessCalendarWorker getWorker( AddressBase address );

  /**
   * The object must be a Zone, an AddressBase or null, as for getWeekdayModel. Any other type
   * throws IllegalArgumentException.
   */
  BusinessCalendarWorker getWorker( HolidayTagCode tagCode, Object o );
  
  /**
   * @return a factory to create models for holidays based on a zone, address or holiday tag code.
   */
  HolidayModelFactory getHolidayModelFactory();

  /**
   * Get a weekday model.
   * @param sourceZoneOrServerIfNull Default if null, or either a Zone or an AddressBase.
   *
   * @return a weekday model
   */
  WeekdayModel getWeekdayModel( Object sourceZoneOrServerIfNull );

  /**
   * Find zones of the given type and codes, searching all countries if country is null.
   */
  Zone[] findZones( ZoneType zoneType, String[] preciseCodes, Country country );

  /**
   * Compare only the time of day part of the two dates. 
   * Returns same semantics as {@link Date#compareTo(Date)}
   */
  int compareTimeOfDay( Date d1, Date d2 );


}
