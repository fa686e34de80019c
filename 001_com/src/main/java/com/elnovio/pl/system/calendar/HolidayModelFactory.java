package com.elnovio.pl.system.calendar;

import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.geodata.zone.Zone;

/**
 * Implementations that are also a {@link com.elnovio.pl.system.dependency.Startable} are started and stopped
 * with the business calendar.
 */
public interface HolidayModelFactory
{
  /**
   * Each call builds a new model. The business calendar uses these to pair holidays with a weekday
   * model in each worker.
   */
  HolidayModel createForZone( Zone zone );
  HolidayModel createForAddress( AddressBase address );
  HolidayModel createForHolidayTagCode( HolidayTagCode tagCode );
}
