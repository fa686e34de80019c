/*
 * Holiday tag entity with no behaviour beyond its generated stub.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.calendar.HolidayTag;
import com.elnovio.pl.domain.calendar.gen.HolidayTagStub;

@SuppressWarnings("serial")
public class HolidayTagImpl extends HolidayTagStub implements HolidayTag {

}
