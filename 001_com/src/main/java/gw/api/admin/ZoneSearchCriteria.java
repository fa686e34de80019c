/*
 * Holds UI-editable criteria for a zone search (type, country and an optional linked zone) and
 * runs the search with them. performSearch follows the linked zone's links filtered by type when
 * one is set, and otherwise queries the zones of the chosen country and type.
 */
package gw.api.admin;

import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.typelist.tl.Country;

import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Criteria for searching {@link Zone}s by type, country or linked zone.
 *
 */
@PublishInGosu
public class ZoneSearchCriteria implements Serializable {

  Zone linkedZone = null;
  ZoneType zoneType = null;
  Country country = null;

  /**
   * The default country is filled in only when decentralized admin is off; otherwise country
   * starts null and has to be set before a search.
   */
  public ZoneSearchCriteria() {
    if (!BaseAdminUtil.isDecentralizedAdminEnabled()) {
      country = PLDependencies.getCommonDependencies().getDefaultCountry();
    }
  }

  public ZoneSearchCriteria(Country country) {
    this.country = country;
  }

  @Scriptable (ScriptabilityModifier.UI)
  public Zone getLinkedZone() {
    return linkedZone;
  }

  @Scriptable (ScriptabilityModifier.UI)
  public void setLinkedZone(Zone linkedZone) {
    this.linkedZone = linkedZone;
  }

  @Scriptable (ScriptabilityModifier.UI)
  public ZoneType getZoneType() {
    return zoneType;
  }

  @Scriptable (ScriptabilityModifier.UI)
  public void setZoneType(ZoneType zoneType) {
    this.zoneType = zoneType;
  }

  @Scriptable (ScriptabilityModifier.UI)
  public Country getCountry() {
    return country;
  }

  @Scriptable (ScriptabilityModifier.UI)
  public void setCountry(Country country) {
    this.country = country;
  }

  @Scriptable (ScriptabilityModifier.UI)
  public Zone[] performSearch() {
    // validate checks with Java assert statements only, so the null checks run only when
    // assertions are enabled.
    validate();

    // A linked zone takes precedence, and the country criterion is not used on this path.
    if (linkedZone != null) {
      List<Zone> linkedZones = linkedZone.getLinkedZones(zoneType);
      return linkedZones.toArray(new Zone[linkedZones.size()]);
    } else {
      // Every matching row is copied into the array; an empty query gives an empty array.
      IQueryBeanResult qp = Zone.finder.findZones(country, zoneType, (String[]) null);
      List<Zone> zones = new ArrayList<Zone>();
      for (Iterator i = qp.iterator(); i.hasNext();) {
        Zone z = (Zone) i.next();
        zones.add(z);
      }
      return zones.toArray(new Zone[zones.size()]);
    }
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void validate() {
    assert zoneType != null;
    assert country != null;
  }

}
