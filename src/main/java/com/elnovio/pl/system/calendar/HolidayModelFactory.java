/*
 * Creates holiday models from one of three sources: a zone, an address or a holiday tag code.
 */
package com.elnovio.pl.system.calendar;

import entity.Address;
import entity.Zone;

import typekey.HolidayTagCode;

public interface HolidayModelFactory {

    public HolidayModel createForZone(Zone zone);

    public HolidayModel createForAddress(Address address);

    public HolidayModel createForHolidayTagCode(HolidayTagCode tagCode);
}
