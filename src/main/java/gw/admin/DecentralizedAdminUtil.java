package gw.admin;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Address;
import entity.Organization;
import entity.OrganizationZoneAdmin;
import entity.Zone;

import gw.api.contact.AddressAutocompleteUtil;
import gw.api.database.IQueryBeanResult;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import manifold.internal.runtime.Bootstrap;

import typekey.Country;
import typekey.ZoneType;

/**
 * Maps an address or zone to the organization that administers it; master admin organizations are
 * never returned.
 */
public class DecentralizedAdminUtil implements IGosuClassObject {
  static {
    Bootstrap.init();
  }

  /**
   * Null when the address has no country, no zone is found for it, or no organization administers
   * that zone.
   */
  public static Organization getOrgFromAddress( Address address ) {
    Zone zones = getZonesForAddress( address );
    return getOrgFromZoneSet( zones );
  }

  /**
   * Looks the zone up again by country, zone type and code against the organization zone type for
   * its country. Only an exact single match is used; zero or several matches give null.
   */
  public static Organization getOrgFromZone( Zone zone ) {
    Set<Zone> zones = new HashSet<Zone>();
    Country country = zone == null ? null : zone.getCountry();
    ZoneType zoneType = PLDependencies.getZoneConfiguration().getOrgZoneTypeForCountry( country );
    IQueryBeanResult returnZones = Zone.finder.findZones( country, zone == null ? null : zone.getZoneType(), zone == null ? null : zone.getCode(), zoneType );
    if (returnZones.getCount() == 1) {
      zones.add( (Zone) returnZones.getFirstResult() );
      return getOrgFromZoneSet( (Zone) returnZones.getFirstResult() );
    }
    return null;
  }

  /**
   * Finds the organization, other than a master admin organization, that administers the given zone. A zone matches
   * when its code, zone type and country equal those of one of the organization's admin zones.
   *
   * @param zone The zone to pass in for which we want the corresponding organization
   * @return the organization that administers the zone, or null if the zone is null or no organization is found
   */
  static Organization getOrgFromZoneSet( Zone zone ) {
    if (zone != null) {
      IQueryBeanResult orgs = PLDependencies.getOrganizationFinder().findAllOrganizations();
      if (!(orgs != null && orgs.isEmpty())) {
        Iterator orgIterator = orgs.iterator();
        while (orgIterator.hasNext()) {
          Organization org = (Organization) orgIterator.next();
          // Master admin organizations are skipped; a null flag counts as not master admin.
          if (org != null && !Boolean.TRUE.equals( org.isMasterAdmin() )) {
            OrganizationZoneAdmin[] zonesToAdmin = org.getZonesToAdmin();
            if (zonesToAdmin != null && zonesToAdmin.length > 0) {
              for (int i = 0; i < zonesToAdmin.length; i++) {
                OrganizationZoneAdmin orgZone = zonesToAdmin[i];
                // A null entry compares as all-null fields, so it matches only a zone whose code,
                // type and country are all null.
                if (Objects.equals( orgZone == null ? null : orgZone.getZoneCode(), zone.getCode() )
                    && Objects.equals( orgZone == null ? null : orgZone.getZoneType(), zone.getZoneType() )
                    && Objects.equals( orgZone == null ? null : orgZone.getCountry(), zone.getCountry() )) {
                  // The first match wins, so when several organizations administer the same zone,
                  // the finder's iteration order decides.
                  return org;
                }
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Looks up the zone of the organization zone type configured for the address's country.
   *
   * @return the zone, or null if the address has no country or no zone is found
   */
  static Zone getZonesForAddress( Address address ) {
    Country country = address == null ? null : address.getCountry();
    if (country != null) {
      ZoneType zoneType = PLDependencies.getZoneConfiguration().getOrgZoneTypeForCountry( country );
      Zone zone = AddressAutocompleteUtil.lookupZone( address, zoneType, false );
      if (zone != null) {
        return zone;
      }
    }
    return null;
  }

  public IType getIntrinsicType() {
    return GosuRuntimeMethods.getType(this);
  }
}
