/*
 * Holds the zone type, country and optional linked zone for a zone search, and runs it. When a
 * linked zone is set, the zones linked to it with the chosen type are returned. Otherwise every
 * zone matching the country and type is returned.
 */
package gw.api.admin;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Zone;

import gw.api.database.IQueryBeanResult;
import gw.api.util.LocaleUtil;
import gw.lang.PublishInGosu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import typekey.Country;
import typekey.ZoneType;

@PublishInGosu
public class ZoneSearchCriteria implements Serializable {
  Zone linkedZone = null;
  ZoneType zoneType = null;
  Country country = null;

  public ZoneSearchCriteria() {
    // The user's default country is preset only when decentralized admin is off. Otherwise country
    // stays null until it is set.
    if (!BaseAdminUtil.isDecentralizedAdminEnabled()) {
      country = LocaleUtil.getUserDefaultCountry();
    }
  }

  public ZoneSearchCriteria(Country country) {
    this.country = country;
  }

  public Zone getLinkedZone() {
    return linkedZone;
  }

  public void setLinkedZone(Zone linkedZone) {
    this.linkedZone = linkedZone;
  }

  public ZoneType getZoneType() {
    return zoneType;
  }

  public void setZoneType(ZoneType zoneType) {
    this.zoneType = zoneType;
  }

  public Country getCountry() {
    return country;
  }

  public void setCountry(Country country) {
    this.country = country;
  }

  public Zone[] performSearch() {
    // validate relies on assert, so its checks run only when assertions are enabled.
    validate();
    if (linkedZone != null) {
      // The country is not used in this path, only the linked zone and the zone type.
      List<Zone> linkedZones = InternalMethods.asZoneInternal(linkedZone).getLinkedZones(zoneType);
      return linkedZones.toArray(new Zone[linkedZones.size()]);
    }

    IQueryBeanResult qp = Zone.finder.findZones(country, zoneType, null);
    // The query result is copied into a list so that a typed array can be returned.
    List<Zone> zones = new ArrayList<Zone>();
    Iterator i = qp.iterator();
    while (i.hasNext()) {
      zones.add((Zone) i.next());
    }
    return zones.toArray(new Zone[zones.size()]);
  }

  public void validate() {
    assert zoneType != null;
    assert country != null;
  }
}
