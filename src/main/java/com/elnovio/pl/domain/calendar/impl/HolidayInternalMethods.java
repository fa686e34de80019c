/*
 * Internal Holiday contract for deleting through the bundle, syncing zones from serialized
 * zone-key strings, and reading zone codes as a sorted array.
 */
package com.elnovio.pl.domain.calendar.impl;

import com.elnovio.pl.domain.calendar.HolidayPublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import java.util.Set;

@EntityInterface(InterfaceVisibility.INTERNAL)
public interface HolidayInternalMethods extends HolidayPublicMethods{
  public void safeDelete();

  /**
   * Zones whose key is listed stay, unlisted ones are removed, and missing keys become new zones.
   */
  public void setZonesFromCodes(Set<String> zoneKeys);
  public void setZonesFromCodes(String[] holidayZones);

  public String[] getZonesArray();

}
