/*
 * Gosu-published RegionZone contract, adding a getZone accessor marked HIDDEN.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.RegionZoneStubI;
import com.elnovio.pl.domain.geodata.zone.Zone;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface RegionZone extends RegionZoneStubI {
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public Zone getZone();
}
