/*
 * Declares the Region book object as published to Gosu, adding to the generated RegionStubI
 * accessors for its zones (as a list, a string, code arrays and RegionZone rows by zone type), a
 * UI search filter, zone membership and validation checks, null-zone removal, deletion and the
 * owning organization. Each member's @Scriptable modifier sets how widely it is exposed: ALL, UI
 * or HIDDEN.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.assignment.gen.RegionStubI;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.admin.ZoneSearchCriteria;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

/**
 * Region book object
 */
@PublishInGosu
public interface Region extends RegionStubI {

  @Scriptable(ScriptabilityModifier.ALL)
  public java.util.List getZoneList();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getZones();

  @Scriptable(ScriptabilityModifier.ALL)
  public void setZones(java.lang.String value);

  /**
   * The filter criteria and setZoneCodes are exposed at the UI level only, while getZoneCodes is
   * exposed to ALL.
   */
  @Scriptable(ScriptabilityModifier.UI)
  public gw.api.admin.ZoneSearchCriteria getFilterCriteria();

  @Scriptable(ScriptabilityModifier.UI)
  public void setFilterCriteria(gw.api.admin.ZoneSearchCriteria value);

  @Scriptable(ScriptabilityModifier.UI)
  public void setZoneCodes(String[] zoneCodes);

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getZoneCodes();

  @Scriptable(ScriptabilityModifier.ALL)
  boolean containsZone( Country country, ZoneType zoneType, String zoneCode );

  /**
   * safeDelete is the only member of this interface marked HIDDEN.
   */
  @Scriptable(ScriptabilityModifier.HIDDEN)
  void safeDelete();

  @Scriptable(ScriptabilityModifier.UI)
  RegionZone[] getRegionZones( ZoneType zoneType );
  @Scriptable(ScriptabilityModifier.UI)
  IQueryBeanResult<RegionZone> getRegionZonesQuery( ZoneType zoneType );

  @Scriptable(ScriptabilityModifier.ALL)
  RegionZone[] validateZones();

  /**
   * Overrides the stub's organization accessors only to annotate them with ALL.
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  void setOrganization(OrganizationBase organization);

  @Scriptable(ScriptabilityModifier.ALL)
  void removeNullZones();

  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  OrganizationBase getOrganization();

}
