/*
 * Declares the holiday entity contract on top of its stub interface and publishes it to Gosu. Tags
 * are exposed both as a String and as a HolidayTagCode array, alongside a separate tag range.
 * Zones appear as a List, a String, zone codes, a country-type-code check, HolidayZone rows per
 * ZoneType and a hidden array. Two hidden overloads set the zones from codes.
 */
package com.elnovio.pl.domain.calendar;

import com.elnovio.pl.domain.calendar.gen.HolidayStubI;
import com.elnovio.pl.domain.calendar.tl.HolidayTagCode;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;
import java.util.Set;

@PublishInGosu
public interface Holiday extends HolidayStubI
{
    /**
     * The tags have paired String and array accessors. getTagRange returns its own HolidayTagCode
     * array, apart from either pair.
     */
    @Scriptable( ScriptabilityModifier.ALL)
    public String getTagsString();
    @Scriptable( ScriptabilityModifier.ALL)
    public void setTagsString( String tagsString );
    @Scriptable( ScriptabilityModifier.ALL)
    public HolidayTagCode[] getTagsArray();
    @Scriptable( ScriptabilityModifier.ALL)
    public void setTagsArray(HolidayTagCode[] tagsArray);

    @Scriptable( ScriptabilityModifier.ALL)
    public HolidayTagCode[] getTagRange();

    @Scriptable( ScriptabilityModifier.HIDDEN )
    public void safeDelete();


    @Scriptable( ScriptabilityModifier.ALL )
    public List getZoneList();
    @Scriptable( ScriptabilityModifier.ALL )
    public String getZones();
    @Scriptable( ScriptabilityModifier.ALL )
    public void setZones( String zones );
    @Scriptable( ScriptabilityModifier.UI )
    public ZoneSearchCriteria getFilterCriteria();
    @Scriptable( ScriptabilityModifier.UI )
    public void setFilterCriteria( ZoneSearchCriteria filterCriteria );
    @Scriptable( ScriptabilityModifier.UI )
    public void setZoneCodes( String[] zoneCodes );
    @Scriptable( ScriptabilityModifier.ALL )
    public String[] getZoneCodes();
    @Scriptable( ScriptabilityModifier.ALL )
    public boolean containsZone( Country country, ZoneType zoneType, String zoneCode );

    /**
     * These are array and query forms of the HolidayZone lookup for one ZoneType. Keep them
     * consistent when either one changes.
     */
    @Scriptable( ScriptabilityModifier.UI )
    public HolidayZone[] getHolidayZones( ZoneType zoneType );
    @Scriptable( ScriptabilityModifier.UI )
    public IQueryBeanResult<HolidayZone> getHolidayZonesQuery( ZoneType zoneType );
    /**
     * Both overloads take zone codes, one as a Set and one as an array, so a caller holding either
     * shape need not convert it first.
     */
    @Scriptable( ScriptabilityModifier.HIDDEN )
    public void setZonesFromCodes( Set<String> codes);
    @Scriptable( ScriptabilityModifier.HIDDEN )
    public void setZonesFromCodes( String[] addArray );
    @Scriptable( ScriptabilityModifier.ALL )
    public void removeNullZones();
    @Scriptable( ScriptabilityModifier.HIDDEN )
    public String[] getZonesArray();
}
