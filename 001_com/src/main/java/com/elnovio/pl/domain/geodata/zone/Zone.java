/*
 * Declares the zone entity published to Gosu, with a shared finder, queries over links to other
 * zones, and access to its composite zone key.
 */
package com.elnovio.pl.domain.geodata.zone;

import com.elnovio.pl.domain.geodata.zone.gen.ZoneStubI;
import com.elnovio.pl.domain.geodata.zone.impl.ZoneFinderImpl;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;

import gw.api.admin.PublicZoneFinder;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * Zone entity.
 */
@PublishInGosu
public interface Zone extends ZoneStubI {

  /**
   * Interface fields are implicitly static and final, so every caller shares this one finder
   * instance.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  PublicZoneFinder finder = new ZoneFinderImpl();

  boolean hasLink(Zone zone);

  /**
   * Returns the zones linked to this one, narrowed by the given zone type.
   */
  public List<Zone> getLinkedZones(ZoneType linkType);

  /**
   * Returns the zone key of the zone.  Serialized format is <code>zoneCode (countryCode-zoneTypeCode)</code>.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ZoneKey getZoneKey();

}
