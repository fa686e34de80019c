/*
 * Declares an organization for Gosu: removal and its safety check, its users, a name setter that
 * also covers the root group, and zones held as codes. Zones can be read or written as one string
 * or as a code array, resolved to Zone objects by type, and queried for visibility, individual
 * codes and countries.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.pl.domain.community.gen.OrganizationBaseStubI;
import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.List;

@PublishInGosu
public interface OrganizationBase extends OrganizationBaseStubI
{
  /**
   * Overrides the stub's remove to hide it from scripts, while isSafeToDelete stays open to all
   * scripts.
   */
  @Override
  @Scriptable(ScriptabilityModifier.HIDDEN)
  public void remove();

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isSafeToDelete();

  @Scriptable(ScriptabilityModifier.UI)
  public IQueryBeanResult<UserBase> getAllUsers();

  /**
   * This method sets Name and RootGroup.Name for the organization.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public void setNameAndRootGroupName(String nameAndRootGroupName);

  /**
   * Overridden here so that the temporary check is visible to all scripts.
   */
  @Override
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isTemporary();

  @Scriptable(ScriptabilityModifier.ALL)
  public String getZonesString();
  @Scriptable(ScriptabilityModifier.ALL)
  public void setZonesString(String zoneString);
  /**
   * The array form of the zones; its setter is limited to UI scripts, unlike the string setter,
   * which is open to all.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getZonesArray();

  /**
   * Set the zones array on this organization.
   *
   * @param zoneCodeArray the zone codes
   */
  @Scriptable(ScriptabilityModifier.UI)
  public void setZonesArray(String[] zoneCodeArray);

  @Scriptable(ScriptabilityModifier.UI)
  public Zone[] findZones(ZoneType zoneType, String[] zoneCodeArray);

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getZoneRange(ZoneType zoneType);
  /**
   * Returns a Query rather than a query result, as findVisibleZones does, which also narrows the
   * results by zone type.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public Query findVisibleZoneIds();
  @Scriptable(ScriptabilityModifier.ALL)
  public Query findVisibleZones(ZoneType zoneType);
  @Scriptable(ScriptabilityModifier.ALL)
  public boolean isZoneVisible(Country country, ZoneType zoneType, String zoneCode);

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] findVisibleZoneCodes(ZoneType typecode, Zone geoData);

  @Scriptable(ScriptabilityModifier.ALL)
  public boolean hasZone(String zoneCode);

  @Scriptable(ScriptabilityModifier.ALL)
  public List<Country> getCountries();
}
