/*
 * Declares one zone row of a business week. The zone is read as a ZoneKey and set and read as a
 * Zone; the Zone getter is HIDDEN while the other two are ALL.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.domain.calendar.gen.BusinessWeekZoneStubI;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface BusinessWeekZone extends BusinessWeekZoneStubI
{
    @Scriptable( ScriptabilityModifier.ALL )
    public ZoneKey getZoneKey();
    @Scriptable( ScriptabilityModifier.ALL )
    public void setZone ( Zone zone );
    @Scriptable( ScriptabilityModifier.HIDDEN )
    public Zone getZone ();
}
