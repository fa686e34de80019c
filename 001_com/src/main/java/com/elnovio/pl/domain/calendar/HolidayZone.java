/*
 * Declares one zone row of a holiday: its zone as a ZoneKey, a Zone setter, and a Zone getter
 * marked HIDDEN.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.domain.calendar.gen.HolidayZoneStubI;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public interface HolidayZone extends HolidayZoneStubI
{
    @Scriptable( ScriptabilityModifier.ALL )
    public ZoneKey getZoneKey();
    @Scriptable( ScriptabilityModifier.ALL )
    public void setZone ( Zone zone );
    @Scriptable( ScriptabilityModifier.HIDDEN )
    public Zone getZone ();
}
