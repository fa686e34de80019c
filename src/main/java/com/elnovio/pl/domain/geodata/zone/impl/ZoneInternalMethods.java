package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.pl.domain.geodata.zone.ZonePublicMethods;
import com.elnovio.pl.persistence.codegen.annotation.EntityInterface;
import com.elnovio.pl.persistence.codegen.annotation.InterfaceVisibility;

import entity.Zone;

import java.util.List;

import typekey.ZoneType;

/**
 * Internal interface entityclass Zone.
 */
@EntityInterface(InterfaceVisibility.INTERNAL)
public interface ZoneInternalMethods extends ZonePublicMethods
{
  /**
   * Tests whether two zones are linked together via a zone link in either direction.
   *
   * @param zone The zone to test a link with.
   *
   * @return True, if the two zones are linked, otherwise false.
   */
  public boolean hasLink(Zone zone);

  /**
   * Retrieves a sorted list of linked zones.  If a zone type is specified, the list will only contain zones of the
   * specified type.  Otherwise all linked zones are included in the list.  Only zones that are linked to this zone
   * are considered a "linked zone".
   *
   * @param linkedZoneType The zone type to filter by, or <code>null</code> for all types.
   *
   * @return A list of zones.
   */
  public List<Zone> getLinkedZones(ZoneType linkedZoneType);
}
