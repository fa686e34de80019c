package com.elnovio.pl.system.calendar;

import com.elnovio.pl.domain.contact.AddressBase;
import com.elnovio.pl.domain.geodata.zone.Zone;

/**
 * Implementations that are also a {@link com.elnovio.pl.system.dependency.Startable} are started and stopped
 * with the business calendar.
 */
public interface WeekdayModelFactory
{
  WeekdayModel createForZone( Zone zone );
  WeekdayModel createForAddress( AddressBase address );
  /**
   * Used when the source is null, so no zone or address drives the model.
   */
  WeekdayModel createDefault();
}
