/*
 * Publishes the holiday tag entity to Gosu, adding nothing to its stub interface.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.domain.calendar.gen.HolidayTagStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface HolidayTag extends HolidayTagStubI
{
}
