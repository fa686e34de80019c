/*
 * Internal contract exposing the Zone a holiday-zone link points to, which HolidayMap uses to test
 * links against a filter zone.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.calendar.HolidayZonePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Zone;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface HolidayZoneInternalMethods extends HolidayZonePublicMethods {
  public Zone getZone();
}
