package com.elnovio.pl.system.calendar;

import entity.Address;
import entity.Zone;

/**
 * Allows for pluggable configuration of weekday zones in the Business Calendar.
 */
public interface WeekdayModelFactory {
    /**
     * Builds a week day model for the given zone.
     *
     * @param zone the zone for which we are creating the model
     *
     * @return the builtWeekdayModel
     */
    public WeekdayModel createForZone(Zone zone);

    /**
     * Builds a week day model for the given address.
     *
     * @param address the address for which we are creating the model
     *
     * @return the builtWeekday model
     */
    public WeekdayModel createForAddress(Address address);

    /**
     * Returns the default week day model.  This is what clients should get when in the holiday
     * model implementation does not support anything other than a default model.
     *
     * @return the default Weekday model
     */
    public WeekdayModel createDefault();

}
