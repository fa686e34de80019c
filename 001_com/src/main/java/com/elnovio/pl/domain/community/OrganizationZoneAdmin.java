/*
 * Gosu-published entity interface that adds to its generated stub a zone key getter and a zone
 * setter, both exposed to all Gosu scripts.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.OrganizationZoneAdminStubI;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface OrganizationZoneAdmin extends OrganizationZoneAdminStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public ZoneKey getZoneKey();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setZone(Zone zone);

}
