/*
 * Adds link queries to the generated zone entity. hasLink asks the database whether a ZoneLink
 * joins this zone and another in either direction. getLinkedZones gathers the zones on the far
 * side of this zone's forward and reverse links, optionally filtered by zone type, and returns
 * them sorted by code.
 */
package com.elnovio.pl.domain.geodata.zone.impl;

import com.elnovio.pl.domain.geodata.zone.Zone;
import com.elnovio.pl.domain.geodata.zone.ZoneKey;
import com.elnovio.pl.domain.geodata.zone.ZoneLink;
import com.elnovio.pl.domain.geodata.zone.gen.ZoneStub;
import com.elnovio.pl.domain.geodata.zone.tl.ZoneType;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.Restriction;
import com.elnovio.pl.system.database.impl.QueryImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ZoneImpl extends ZoneStub implements Zone {
  @Override
  public boolean hasLink(Zone zone) {
    // A null zone counts as unlinked, and no query is run.
    if (zone == null) {
      return false;
    }
    Query query = new QueryImpl<>(ZoneLink.TYPE.get());
    Restriction r = query.getPrimaryTableObject().getRestriction();
    // The two OR branches match either direction: this zone as ZONE1 with the other as ZONE2, or
    // the reverse.
    Restriction or1 = r.createOrRestriction();
    Restriction or2 = r.createOrRestriction();
    or1.createAndRestriction().compareEquals(ZoneLink.ZONE1_PROP.get(), this.getId(), true);
    or1.createAndRestriction().compareEquals(ZoneLink.ZONE2_PROP.get(), zone.getId(), true);
    or2.createAndRestriction().compareEquals(ZoneLink.ZONE2_PROP.get(), this.getId(), true);
    or2.createAndRestriction().compareEquals(ZoneLink.ZONE1_PROP.get(), zone.getId(), true);
    // Only existence is checked; no link rows are returned.
    return !query.getProcessor().isEmpty();
  }

  @Override
  public List<Zone> getLinkedZones(ZoneType linkedZoneType) {
    List<Zone> linkedZones = new ArrayList<Zone>();

    // Check forward first
    ZoneLink[] zoneLinks = getForwardLinkedZones();
    for (ZoneLink link : zoneLinks) {
      // A null type filter accepts every linked zone.
      if (linkedZoneType == null || link.getZone2().getZoneType().equals(linkedZoneType)) {
        linkedZones.add(link.getZone2());
      }
    }

    // And now check in reverse
    zoneLinks = getReverseLinkedZones();
    for (ZoneLink link : zoneLinks) {
      if (linkedZoneType == null || link.getZone1().getZoneType().equals(linkedZoneType)) {
        // A reverse-linked zone is added only if it is not already in the list, so a zone linked
        // both ways appears once.
        if (!linkedZones.contains(link.getZone1())) {
          linkedZones.add(link.getZone1());
        }
      }
    }

    // Sorting uses String.compareTo on codes, which is case-sensitive.
    Collections.sort(linkedZones, new Comparator<Zone>() {
      public int compare(Zone o1, Zone o2) {
        return o1.getCode().compareTo(o2.getCode());
      }
    });

    return linkedZones;
  }

  @Override
  public ZoneKey getZoneKey() {
    return new ZoneKey(getCode(), getCountry(), getZoneType());
  }
}
