package gw.api.admin;

import com.elnovio.pl.domain.geodata.zone.ZoneKey;

import entity.Zone;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;

import java.util.Set;

import typekey.Country;
import typekey.ZoneType;

/**
 * Finds geographic zones by country, zone type, code, name and the links between zones. Reached
 * through Zone.finder.
 */
@PublishInGosu
public interface PublicZoneFinder {

  /**
   * @return the countries for which zone data is loaded
   */
  public Set<Country> findLoadedCountries();

  /**
   * @return the zones that can be administered
   */
  public IQueryBeanResult<Zone> findAdminZones();

  /**
   * @return the zone the key names, or null if there is none
   */
  public Zone findZone(ZoneKey key);

  /**
   * @return the zone of this country, type and code, or null if there is none
   */
  public Zone findZone(Country country, ZoneType zoneType, String zoneCode);

  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType, String[] zoneCodes);

  public IQueryBeanResult<Zone> findZonesInAllCountries(ZoneType zoneType, String[] zoneCodes);

  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType);

  /**
   * @return the codes of the zones of this country and type, limited to those linked to linkedZone when it is given
   */
  public String[] findZoneCodes(Country country, ZoneType zoneType, Zone linkedZone);

  public IQueryBeanResult<Zone> findZonesByName(Country country, ZoneType zoneType, String zoneName, boolean startsWith);

  public IQueryBeanResult<Zone> findZonesByCode(Country country, ZoneType zoneType, String zoneCode, boolean startsWith);

  /**
   * @return the zones of returnZoneType linked to the zone of this country, type and code
   */
  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType, String zoneCode, ZoneType returnZoneType);

  /**
   * @return the zones of zoneType linked to the zones of linkedZoneType with this name
   */
  public IQueryBeanResult<Zone> findZonesByName(Country linkedCountry, ZoneType linkedZoneType, String linkedZoneName, ZoneType zoneType);

  public IQueryBeanResult<Zone> findZones(Country country, ZoneType zoneType, String zoneCode, ZoneType returnZoneType, String returnZoneNameStartsWith);

  public IQueryBeanResult<Zone> findZonesByName(Country country, ZoneType zoneType, String zoneName, ZoneType returnZoneType, String returnZoneNameStartsWith);

  /**
   * @return true if the zone of zoneType and zoneCode is linked, in either direction, to the zone of linkedZoneType and linkedZoneCode
   */
  public boolean hasLink(Country country, ZoneType linkedZoneType, String linkedZoneCode, ZoneType zoneType, String zoneCode);
}
